/*
 * Keeps the SDK's state for the whole process in static fields. createInstance builds the single
 * SdkInstance once, from the application context and the given id, and marks it started.
 * getInstance then creates each API instance the first time its key is asked for: it calls init
 * with the stored context and options, starts its event listening and caches it. closeInstance
 * without keepServiceRunning releases every cached instance, stops DeviceService, tells the
 * service observers it stopped and drops the SdkInstance, so createInstance must run again before
 * getInstance works. Every method that touches this shared state is synchronized on the class.
 */
package com.vallevel.api.impl;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import com.vallevel.api.ApiException;
import com.vallevel.api.ApiInstance;
import com.vallevel.api.ApiInstanceKey;
import com.vallevel.api.contactsimport.impl.DefaultContactsImport;
import com.vallevel.api.pushnotification.impl.DefaultPushNotification;
import com.vallevel.api.remotecontacts.impl.DefaultRemoteAccess;
import com.vallevel.api.sync.launcher.ServiceObserver;
import com.vallevel.api.sync.launcher.impl.DefaultSyncLauncher;
import com.vallevel.api.userdirectory.impl.DefaultUserDirectory;
import com.vallevel.app.CoreConfig;
import com.vallevel.service.DeviceService;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Creates the SDK and its API instances, one per key.
 */
public final class DefaultApiLauncher {

    private static Context sContext;
    private static int sOptions;
    private static SdkInstance sInstance;
    /**
     * The EnumMap holds at most one instance per key, and release goes through them in the enum's
     * declaration order.
     */
    private static final Map<ApiInstanceKey, BAbstractApiInstance> sInstances = new EnumMap<ApiInstanceKey, BAbstractApiInstance>(ApiInstanceKey.class);

    /** The SDK: tells its service observers when the service starts and stops. */
    static final class SdkInstance implements ApiInstance {
        /**
         * The list is copy-on-write, so an observer may register or unregister from inside a
         * callback without disturbing the pass in setStarted.
         */
        private final List<ServiceObserver> observers = new CopyOnWriteArrayList<ServiceObserver>();
        private boolean started;

        /**
         * A late observer gets the started and connected callbacks at once, so it does not miss a
         * start that came before it registered. Registering the same observer twice stores it
         * once, but calls it again while started.
         */
        public void registerServiceObserver(ServiceObserver observer) throws ApiException {
            if (observer == null) {
                throw new ApiException(3);
            }
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
            if (started) {
                observer.onServiceStarted();
                observer.onServiceConnected();
            }
        }

        public void unregisterServiceObserver(ServiceObserver observer) throws ApiException {
            if (observer == null) {
                throw new ApiException(3);
            }
            observers.remove(observer);
        }

        /**
         * started is set before the pass. An observer that registers during the pass gets its
         * callbacks from registerServiceObserver, because the pass walks a snapshot that does not
         * include it.
         */
        void setStarted(boolean value) {
            started = value;
            for (ServiceObserver observer : observers) {
                if (value) {
                    observer.onServiceStarted();
                    observer.onServiceConnected();
                } else {
                    observer.onServiceStopped();
                }
            }
        }
    }

    private DefaultApiLauncher() {
    }

    /**
     * A second call returns the existing SDK and ignores all its arguments, the context included.
     * The applicationId becomes the options handed to every API instance's init.
     */
    public static synchronized ApiInstance createInstance(Context context, int applicationId, int security) throws ApiException {
        if (context == null) {
            throw new ApiException(3);
        }
        if (sInstance == null) {
            // The application context is kept rather than the caller's, so the static field does
            // not hold on to a shorter-lived context. When getApplicationContext returns null, the
            // given context is used instead.
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            sOptions = applicationId;
            sInstance = new SdkInstance();
            sInstance.setStarted(true);
        }
        return sInstance;
    }

    public static synchronized ApiInstance getSDKInstance() throws ApiException {
        if (sInstance == null) {
            throw new ApiException(1);
        }
        return sInstance;
    }

    /** The instance of the key, created and started on first use. */
    public static synchronized Object getInstance(ApiInstanceKey key) throws ApiException {
        // Code 1 is thrown before createInstance has run or after closeInstance; code 3 is thrown
        // for a null key.
        if (sInstance == null) {
            throw new ApiException(1);
        }
        if (key == null) {
            throw new ApiException(3);
        }
        BAbstractApiInstance instance = sInstances.get(key);
        if (instance == null) {
            // A key with no case ends at code 2 and nothing is cached, so every later call for
            // that key throws again.
            switch (key) {
                case SYNC:
                    instance = new DefaultSyncLauncher();
                    break;
                case USER_DIRECTORY:
                    instance = new DefaultUserDirectory();
                    break;
                case REMOTE_ACCESS:
                    instance = new DefaultRemoteAccess();
                    break;
                case PUSH_NOTIFICATION:
                    instance = new DefaultPushNotification();
                    break;
                case CONTACTS_IMPORT:
                    instance = new DefaultContactsImport();
                    break;
                default:
                    // no implementation of this API in this build
                    throw new ApiException(2);
            }
            // init runs first because the event receiver, when there is one, registers through the
            // context that init sets. The instance is cached only after both calls return, so an
            // exception in either leaves no map entry.
            instance.init(sContext, sOptions);
            instance.onServiceStarted();
            sInstances.put(key, instance);
        }
        return instance;
    }

    public static synchronized void closeInstance(Context context, boolean keepServiceRunning) throws ApiException {
        if (keepServiceRunning) {
            // the service goes on running, and its API instances go on serving the other clients
            return;
        }
        // release closes each instance before unregistering its receiver. The map is cleared
        // afterwards, so the next getInstance builds fresh instances.
        for (BAbstractApiInstance instance : sInstances.values()) {
            instance.release();
        }
        sInstances.clear();
        if (sInstance != null) {
            if (!keepServiceRunning) {
                // Observers hear onServiceStopped after stopService has been requested. Then
                // sInstance becomes null, so getInstance and getSDKInstance throw code 1 until
                // createInstance runs again.
                sContext.stopService(new Intent(sContext, DeviceService.class));
                sInstance.setStarted(false);
            }
            sInstance = null;
        }
    }

    /** Logs of the sync layer follow CoreConfig.DEBUG, fixed at build time. */
    public static void enableLogs(Context context, boolean enable) {
        if (CoreConfig.DEBUG) {
            Log.d(CoreConfig.TAG, "DefaultApiLauncher - enableLogs " + enable);
        }
    }
}
