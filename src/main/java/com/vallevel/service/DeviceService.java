/*
 * Routes each start command to the manager named by its EXTRA_MANAGER extra, creating a manager on
 * first use and caching it by name. Each new manager gets this service, its parameters and the
 * shared-object map. A manager's share object is added to that map, so managers can reach one
 * another through getShareObject. onDestroy shuts down every cached manager and empties both maps.
 */
package com.vallevel.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import com.vallevel.api.pushnotification.impl.DefaultPushNotification;
import com.vallevel.api.remotecontacts.impl.DefaultRemoteAccess;
import com.vallevel.app.CoreConfig;
import com.vallevel.service.ServiceParserConfig.TServiceParameters;
import com.vallevel.service.pushnotification.PushNotificationManager;
import com.vallevel.service.remoteaccess.RemoteAccessManager;
import com.vallevel.service.request.RequestManager;
import com.vallevel.service.userdirectory.UserDirectoryManager;
import java.util.HashMap;
import java.util.Map;

/**
 * The service of the sync layer: runs its managers and hands each the commands sent to it.
 */
public class DeviceService extends Service implements IServiceManager {

    private final Map<String, BAbstractObserversManager> managers = new HashMap<String, BAbstractObserversManager>();
    private final Map<String, ShareObject> shareObjects = new HashMap<String, ShareObject>();

    @Override
    public IBinder onBind(Intent intent) {
        // Nothing binds: commands arrive only through startService intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String name = intent != null ? intent.getStringExtra(DeviceServiceApi.EXTRA_MANAGER) : null;
        if ("UserDirectoryManager".equals(name)) {
            // Commands for this manager have their server URL and sign-in saved before routing, so
            // a later contact activity refresh can read them.
            RemoteAccessManager.saveUserParameters(this, intent);
        }
        BAbstractObserversManager manager = name != null ? getManager(name) : null;
        if (manager != null) {
            manager.onNewCommand(intent);
        } else {
            Log.w(CoreConfig.LOG_TAG, "DeviceService - no manager for " + name);
        }
        // Commands are not redelivered if the system kills the service.
        return START_NOT_STICKY;
    }

    private BAbstractObserversManager getManager(String name) {
        BAbstractObserversManager manager = managers.get(name);
        // Only these four names make a manager; any other name returns null and is logged as
        // having no manager.
        if (manager == null && PushNotificationManager.NAME.equals(name)) {
            manager = new PushNotificationManager();
        } else if (manager == null && RequestManager.NAME.equals(name)) {
            manager = new RequestManager();
        } else if (manager == null && RemoteAccessManager.NAME.equals(name)) {
            manager = new RemoteAccessManager();
        } else if (manager == null && UserDirectoryManager.NAME.equals(name)) {
            manager = new UserDirectoryManager();
        }
        // Only a manager made just now is set up; a cached one is returned as it is.
        if (manager != null && !managers.containsKey(name)) {
            TServiceParameters parameters = new TServiceParameters();
            parameters.name = name;
            // The remote access manager reports to DefaultRemoteAccess, every other manager to
            // DefaultPushNotification.
            parameters.apiLauncherClass = (RemoteAccessManager.NAME.equals(name) ? DefaultRemoteAccess.class
                    : DefaultPushNotification.class).getName();
            manager.onCreate(this, parameters, shareObjects);
            managers.put(name, manager);
            if (manager.getShareObject() != null) {
                // The map is the one passed to every onCreate, so managers created earlier also
                // see this object.
                shareObjects.put(manager.getShareObject().getName(), manager.getShareObject());
            }
        }
        return manager;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public ShareObject getShareObject(String name) {
        return shareObjects.get(name);
    }

    @Override
    public void onDestroy() {
        for (BAbstractObserversManager manager : managers.values()) {
            manager.onDestroy();
        }
        managers.clear();
        shareObjects.clear();
        super.onDestroy();
    }
}
