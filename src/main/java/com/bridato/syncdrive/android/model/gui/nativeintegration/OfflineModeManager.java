/*
 * Keeps the app's view of network reachability and sign-in stage, and passes changes on to
 * registered listeners. The online flag comes from WifiStatusProvider at construction, from
 * setOnline and from the connectivity receiver. That receiver is created lazily, by setOnline when
 * offline or by dispatchAppOnline, and is removed by unregisterTelephonyListener. Offline and
 * blocked decisions combine the flag with the auth stage from IntentActivityManager and the
 * account-deactivated flag, and several of them call applyBlockedState as a side effect. While
 * signed out it listens to the "GeneralPref" preferences so it learns of a login, then stops
 * listening shortly after.
 */
package com.bridato.syncdrive.android.model.gui.nativeintegration;

import static com.bridato.syncdrive.android.model.Constants.AuthResponseStage.ALL_BLOCKED;
import com.bridato.syncdrive.android.model.Constants;
import static com.bridato.syncdrive.android.model.Constants.AuthResponseStage.ALL_PASS;
import static com.bridato.syncdrive.android.model.Constants.AuthResponseStage.OFFLINE_MODE_ONLY;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.bridato.syncdrive.android.model.Constants.AuthResponseStage;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class OfflineModeManager implements SharedPreferences.OnSharedPreferenceChangeListener {
    final Context context;

    final WifiStatusProvider wifiStatusProvider;

    private final Log log;

    final Provider<IntentActivityManager> intentActivityManagerProvider;

    private final boolean quietOfflineMode;

    private final Handler handler;

    final AuthenticationStorage authenticationStorage;

    /**
     * Volatile because the receiver and setOnline write it while the state checks read it. It
     * starts as true until the constructor queries the provider.
     */
    volatile boolean online = true;

    /**
     * Seeded from storage, then kept current by logout and by the login-status preference;
     * applyBlockedState branches on it.
     */
    private boolean loggedIn = false;

    /**
     * Guards against registering the preference listener twice. Only the delayed task posted on
     * login clears it.
     */
    volatile boolean prefListenerRegistered = false;

    /**
     * Listeners are held weakly, so registering one does not keep it alive. Every read and write
     * of this list happens under a lock on the list itself.
     */
    private final List<WeakReference<OfflineModeManager.OnAppNetworkChangedListener>> networkListeners;

    /**
     * Null while no connectivity receiver exists; it is read and replaced only under a lock on
     * this manager.
     */
    private OfflineModeManager$TelephonyStateListener telephonyListener;

    /**
     * Holds the result of the last updateOfflineState call, so a connected event is dispatched
     * only when that result turns from false to true. isOfflineMode resets it whenever it reports
     * offline.
     */
    private volatile boolean offlineModeActive = false;

    @Inject
    public OfflineModeManager(Context context, Provider<IntentActivityManager> intentActivityManagerProvider, 
            WifiStatusProvider wifiStatusProvider, AuthenticationStorage authenticationStorage,
            Log log, @Named("quietOfflineMode") boolean quietOfflineMode) {
        super();
        this.context = context;
        networkListeners = new ArrayList<WeakReference<OfflineModeManager.OnAppNetworkChangedListener>>();
        this.intentActivityManagerProvider = intentActivityManagerProvider;
        this.wifiStatusProvider = wifiStatusProvider;
        this.log = log;
        this.authenticationStorage = authenticationStorage;
        loggedIn = authenticationStorage.isLoggedIn();
        this.quietOfflineMode = quietOfflineMode;
        // A signed-out user has to be watched for a later login; a signed-in one is only watched
        // again after logout.
        if (!loggedIn) {
            registerPrefListener();
        }
        // This main-thread handler runs the delayed unregister posted from
        // onSharedPreferenceChanged.
        handler = new Handler(Looper.getMainLooper());
        online = wifiStatusProvider.isNetworkConnected();
    }

    private void registerPrefListener() {
        Object[] logArgs = {prefListenerRegistered};
        if (!prefListenerRegistered) {
            authenticationStorage.registerPreferenceListener("GeneralPref", this);
            prefListenerRegistered = true;
        }
    }

    /**
     * Re-registering the preference listener lets the next login be noticed.
     */
    public final void logout() {
        loggedIn = false;
        registerPrefListener();
    }

    /**
     * Compares by identity with each live referent, so adding the same object twice keeps a single
     * entry.
     */
    public final void addNetworkListener(OfflineModeManager.OnAppNetworkChangedListener netListener) {
        synchronized (networkListeners) {
            for (WeakReference<OfflineModeManager.OnAppNetworkChangedListener> listener : networkListeners) {
                if (listener != null && listener.get() == netListener) {
                    return;
                }
            }
            networkListeners.add(new WeakReference<OfflineModeManager.OnAppNetworkChangedListener>(netListener));
        }

    }

    /**
     * Removes only the first entry whose referent is the same object. Passing null matches, and
     * removes, the first cleared reference.
     */
    public final void removeNetworkListener(OfflineModeManager.OnAppNetworkChangedListener netListener) {
        synchronized (networkListeners) {
            int i = 0;
            WeakReference<OfflineModeManager.OnAppNetworkChangedListener> listener;
            while (i < networkListeners.size()) {
                listener = networkListeners.get(i);
                if (listener != null && listener.get() == netListener) {
                    networkListeners.remove(i);
                    break;
                }
                i++;
            }
        }
    }

    /**
     * Calls each still-reachable listener on the caller's thread while holding the list lock.
     * Cleared references are skipped, not removed.
     */
    public final void dispatchNetworkError(Exception e) {
        synchronized (networkListeners) {
            for (WeakReference<OfflineModeManager.OnAppNetworkChangedListener> listener : networkListeners) {
                OfflineModeManager.OnAppNetworkChangedListener listenr = listener.get();
                if (listenr != null) {
                    listenr.notifyNetworkError(e);
                }
            }
        }
    }

    /**
     * Walks the list the same way as dispatchNetworkError. The stage is null when
     * updateOfflineState reports a regained connection.
     */
    public final void dispatchNetworkConnected(Constants.AuthResponseStage stage) {
        synchronized (networkListeners) {
            for (WeakReference<OfflineModeManager.OnAppNetworkChangedListener> listener : networkListeners) {
                OfflineModeManager.OnAppNetworkChangedListener listenr = listener.get();
                if (listenr != null) {
                    listenr.notifyNetworkConnected(stage);
                }
            }
        }
    }

    /**
     * Notifies the listeners first. Then, under a separate lock on this manager, it makes sure a
     * connectivity receiver exists so later drops are heard.
     */
    public final void dispatchAppOnline() {
        synchronized (networkListeners) {
            for (WeakReference<OfflineModeManager.OnAppNetworkChangedListener> listener : networkListeners) {
                OfflineModeManager.OnAppNetworkChangedListener listenr = listener.get();
                if (listenr != null) {
                    listenr.notifyAppOnline();
                }
            }
        }
        synchronized (this) {
            if (telephonyListener == null) {
                startTelephonyListener();
            }
        }
    }

    /**
     * Reports offline for stage OFFLINE_MODE_ONLY, for ALL_PASS or a null stage while offline, or
     * for a deactivated account; for example, ALL_PASS with online false gives true. It also
     * applies the blocked state when online with a null or ALL_BLOCKED stage. A true result clears
     * offlineModeActive, so the next successful updateOfflineState dispatches a connected event.
     */
    public final boolean isOfflineMode() {
        final Constants.AuthResponseStage stage = intentActivityManagerProvider.get().getAuthStage();
        final boolean result = (stage == OFFLINE_MODE_ONLY
                || (stage == ALL_PASS && !online)
                || (stage == null && !online) 
                || authenticationStorage.isAccountDeactivated());
        Object[] logArgs = {result, stage, online, authenticationStorage.isAccountDeactivated()};
        if (online && (stage == null || stage == ALL_BLOCKED)) {
            applyBlockedState();
        }
        if (result) {
            offlineModeActive = false;
        }
        return result;
    }

    /**
     * Uses the same test as isOfflineMode but touches neither the blocked state nor
     * offlineModeActive.
     */
    public final boolean shouldShowOffline() {
        final Constants.AuthResponseStage stage = intentActivityManagerProvider.get().getAuthStage();
        return (stage == OFFLINE_MODE_ONLY || (stage == ALL_PASS && !online) ||
                (stage == null && !online) ||
                authenticationStorage.isAccountDeactivated());
    }
    
    /**
     * True only when the stage is OFFLINE_MODE_ONLY, the device is online and the activity manager
     * reports the offline fallback.
     */
    public final boolean isOfflineModeOnly() {
        final Constants.AuthResponseStage stage = intentActivityManagerProvider.get().getAuthStage();
        final boolean result = (stage == OFFLINE_MODE_ONLY && online &&
                intentActivityManagerProvider.get().isOfflineFallback());
        Object[] logArgs = {result, stage, online};
        return result;
    }

    /**
     * Returns true only for ALL_PASS, online and an active account. Blocked stages come first:
     * OFFLINE_MODE_ONLY while online, null or ALL_BLOCKED apply the blocked state and never
     * dispatch. Otherwise a true result after a false one dispatches connected with a null stage;
     * two calls in a row with ALL_PASS online dispatch once, on the first call.
     */
    public final boolean updateOfflineState() {
        final Constants.AuthResponseStage stage = intentActivityManagerProvider.get().getAuthStage();
        final boolean result = (stage == ALL_PASS && online && 
                !authenticationStorage.isAccountDeactivated());
        if ((stage == OFFLINE_MODE_ONLY && online) || stage == null || stage == ALL_BLOCKED) {
            applyBlockedState();
        } else if (result && !offlineModeActive) {
            dispatchNetworkConnected(null);
        }
        Object[] logArgs = {result, offlineModeActive, stage, online,
                authenticationStorage.isAccountDeactivated()};
        // Stored after the dispatch check, so that check compares against the previous call's
        // result.
        offlineModeActive = result;
        return result;
    }

    /**
     * ALL_PASS is never blocked. OFFLINE_MODE_ONLY is blocked only when offline mode cannot be
     * used, and every other stage, null included, counts as blocked.
     */
    public final boolean isAccountBlocked() {
        final Constants.AuthResponseStage stage = intentActivityManagerProvider.get().getAuthStage();
        return stage == ALL_PASS ? false : (stage != OFFLINE_MODE_ONLY
                || !intentActivityManagerProvider.get().canUseOfflineMode());
    }

    /**
     * Forcing online sets the flag without asking the provider and starts no receiver. Otherwise
     * the provider is asked and, if offline, a receiver is started so the reconnection is heard.
     */
    public final boolean setOnline(boolean forceOnline) {
        synchronized (this) {
            if (forceOnline) {
                online = true;
            } else {
                online = wifiStatusProvider.isNetworkConnected();
                if (!online && telephonyListener == null) {
                    startTelephonyListener();
                }
            }
            return online;
        }
    }

    /**
     * Creating the receiver also registers it. Callers already hold this lock, which Java lets the
     * same thread take again.
     */
    private void startTelephonyListener() {
        synchronized (this) {
            telephonyListener = new OfflineModeManager$TelephonyStateListener(this);
        }
    }

    /**
     * Clearing the field lets a later setOnline or dispatchAppOnline create and register a fresh
     * receiver.
     */
    public final void unregisterTelephonyListener() {
        synchronized (this) {
            if (telephonyListener != null) {
                try {
                    context.unregisterReceiver(telephonyListener);
                } catch (Exception e) {
                    // receiver was not registered
                }
                telephonyListener = null;
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("user_login_status_key".equals(key)) {
            loggedIn = Boolean.valueOf(prefs.getString("user_login_status_key", "false"));
            // Stop listening shortly after the login has been stored
            if (loggedIn && prefListenerRegistered) {
                // The flag is cleared only when the delayed task runs, so a registerPrefListener
                // call within those 10 ms sees it still set and does not register again. The task
                // keeps the listener if the user has logged out again by then.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!loggedIn) {
                            return;
                        }
                        authenticationStorage.unregisterPreferenceListener("GeneralPref", OfflineModeManager.this);
                        prefListenerRegistered = false;
                    }
                }, 10L);
            }
        }
    }

    public final boolean isQuietOfflineMode() {
        return quietOfflineMode;
    }

    /**
     * Shows the blocked state for a signed-in user with an active account, or for a signed-out
     * user when the stage is ALL_BLOCKED. A deactivated account never triggers it.
     */
    final void applyBlockedState() {
        if (loggedIn && !authenticationStorage.isAccountDeactivated()) {
            intentActivityManagerProvider.get().showBlockedState();
        } else if (!loggedIn && !authenticationStorage.isAccountDeactivated()
                && intentActivityManagerProvider.get().getAuthStage() == ALL_BLOCKED) {
            intentActivityManagerProvider.get().showBlockedState();
        }
    }

    /** Hears when the app goes online, connects with a sign-in answer, or meets a network error. */
    public interface OnAppNetworkChangedListener {
        /**
         * The connectivity receiver passes null here.
         */
        void notifyNetworkError(Exception e);

        /**
         * The stage is null when sent from updateOfflineState; from the receiver it is the current
         * auth stage, which may also be null.
         */
        void notifyNetworkConnected(Constants.AuthResponseStage stage);

        void notifyAppOnline();
    }
}
