package com.vallevel.service;

import android.content.Intent;
import android.content.Context;
import com.vallevel.service.ServiceParserConfig.TServiceParameters;
import com.vallevel.service.pushnotification.INotificationListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A manager of the service that forwards the commands it receives to its observers and listeners.
 */
public abstract class BAbstractObserversManager {

    /** Something that follows the commands a manager receives. */
    public interface INotificationObserver {
        void onNewCommand(Intent intent);
    }

    protected Context _context;
    protected IServiceManager _serviceManager;
    protected String _apiLauncherClass;
    protected ShareObject _observersManagerShareObject;
    protected Map<String, ShareObject> _mapShareObjects;
    /** Listeners by the ordinal of the command they listen to. */
    protected Hashtable<Integer, ArrayList<INotificationListener>> _listeners;
    protected final Map<String, INotificationObserver> _observers = new LinkedHashMap<String, INotificationObserver>();

    public void onCreate(IServiceManager serviceManager, TServiceParameters serviceParameters,
            Map<String, ShareObject> mapShareObjects) {
        _serviceManager = serviceManager;
        _context = serviceManager.getContext();
        _apiLauncherClass = serviceParameters != null ? serviceParameters.apiLauncherClass : null;
        _mapShareObjects = mapShareObjects;
    }

    public void onDestroy() {
        _observers.clear();
    }

    /** The object this manager shares with the others. */
    public final ShareObject getShareObject() {
        return _observersManagerShareObject;
    }

    public final void addObserver(String name, INotificationObserver observer) {
        _observers.put(name, observer);
    }

    public final void removeObserver(String name) {
        _observers.remove(name);
    }

    /** Adds a listener of the command with the given ordinal. */
    public final void addListener(int command, INotificationListener listener) {
        if (_listeners != null && _listeners.get(command) != null && !_listeners.get(command).contains(listener)) {
            _listeners.get(command).add(listener);
        }
    }

    public final void removeListener(int command, INotificationListener listener) {
        if (_listeners != null && _listeners.get(command) != null) {
            _listeners.get(command).remove(listener);
        }
    }

    /** True when the manager has to keep the service running. */
    public abstract boolean backGroundRequired();

    /** A command sent to this manager. */
    public abstract void onNewCommand(Intent intent);
}
