/*
 * Push intents reach listeners synchronously from onReceive, but only while the state is
 * registered and the current user has not turned notifications off. The registration ID is written
 * to and removed from preferences under one key, and reads go back to preferences rather than the
 * in-memory field. After disable, set and clear calls and incoming pushes are ignored, since
 * nothing in this class turns the flag back on.
 */
package com.bridato.syncdrive.android.model.util.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.minonia.auth.AuthenticationStorage;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Forwards received push intents to GcmState.Listener objects and keeps the registration ID in
 * preferences.
 */
@Singleton
public class GcmState extends AbstractStateReceiver {
    /**
     * Starts true; only disable changes it.
     */
    private boolean registered = true;
    private String registrationId = null;

    private final Context context;
    private final PreferencesEndPoint preferencesEndPoint;
    private final AuthenticationStorage authenticationStorage;

    @Inject
    public GcmState(Context applicationContext, Log log, PreferencesEndPoint preferencesEndPoint, AuthenticationStorage authenticationStorage) {
        super(log);
        context = applicationContext;
        this.preferencesEndPoint = preferencesEndPoint;
        this.authenticationStorage = authenticationStorage;
    }

    /**
     * Dispatches synchronously on the calling thread.
     */
    @Override
    protected final void notifyListeners(Object command, Object value) {
        Runnable runnable = createNotifyRunnable(command, value);
        // The list walk runs on the thread that called notifyListeners, not on the main looper,
        // while registration still goes through the handler.
        runnable.run();
    }

    public final void setRegistrationId(String regId) {
        if (!registered) {
            return;
        }
        registrationId = regId;
        preferencesEndPoint.putString("gcm_reg_id", regId);
    }

    public final void clearRegistrationId() {
        if (!registered) {
            return;
        }
        registrationId = null;
        preferencesEndPoint.remove("gcm_reg_id");
    }

    public final String getRegistrationId() {
        String gcmRegId = preferencesEndPoint.getString2("gcm_reg_id");
        // An empty stored value is reported as null, so callers need only a null check.
        if (TextUtils.isEmpty(gcmRegId)) {
            gcmRegId = null;
        }
        return gcmRegId;
    }

    public final void disable() {
        registered = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String userName = authenticationStorage.loadUserId();
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("PushNotificationPrefs",
                Context.MODE_PRIVATE);
        // The per-user key joins "notification" with the loaded user ID. A user with no stored
        // value gets notifications by default.
        boolean isGCMEnabled = sharedPreferences.getBoolean("notification" + userName, true);
        if (registered && isGCMEnabled) {
            this.notifyListeners(Command.MESSAGE, intent);
        }
    }

    @Override
    protected final void notifyListener(AbstractStateReceiver$StateListener listener) {
    }

    @Override
    protected final void dispatchEvent(AbstractStateReceiver$StateListener listener, Object cmd, Object evt) {
        // A null intent sends no callback.
        if (evt != null) {
            switch ((Command) cmd) {
                case MESSAGE:
                    ((GcmState.Listener) listener).onMessageReceived((Intent) evt);
                    break;
                default:
                    break;
            }
        }
    }

    /** Hears the push messages that arrive while registered. */
    public interface Listener extends AbstractStateReceiver$StateListener {
        void onMessageReceived(Intent intent);
    }

    enum Command {
        MESSAGE
    }
}
