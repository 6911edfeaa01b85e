/*
 * Answers user directory commands from intents, keeping the authentication state as a name under
 * the "state" key of its own preferences. Most commands update that state and broadcast one event
 * to DefaultUserDirectory with a state position and an error code; updateuserparameters instead
 * replies through the ResultReceiver in the intent. Login only succeeds after setauthentication
 * has stored AUTHENTICATING, or when already AUTHENTICATED, so the order of commands matters.
 */
package com.vallevel.service.userdirectory;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.vallevel.api.sync.launcher.SyncDatabase;
import com.vallevel.api.sync.launcher.impl.DefaultSyncLauncher;
import com.vallevel.api.userdirectory.impl.DefaultUserDirectory;
import com.vallevel.service.BAbstractObserversManager;
import com.vallevel.service.DeviceServiceApi;
import com.vallevel.service.remoteaccess.RemoteAccessManager;
import com.vallevel.tools.ParcelableUtil;
import com.vallevel.tools.SharedPreferencesManager;

/**
 * The user directory side of the service; its states are sent to the API (DefaultUserDirectory).
 * The user signs in with the token and address that the application gives (the contacts sync
 * server checks the token in each session); the storage is what the last sync left on the server.
 */
public final class UserDirectoryManager extends BAbstractObserversManager {

    public static final String NAME = "UserDirectoryManager";

    /** Authentication state of the user, as the service keeps it. */
    public enum AuthenticationState {
        NONE, AUTHENTICATING, AUTHENTICATED, AUTHENTICATION_FAILED
    }

    /** Positions of the states in UserDirectoryApiTools. */
    private static final int LOGIN = 1, LOGOUT = 2, SET_AUTHENTICATION = 7, SET_PUSH_TOKEN = 8, RETRIEVE_STORAGE = 9,
            RETRIEVE_REMOTE_ACCOUNTS = 10;
    private static final String PREFS = NAME + ".state";

    @Override
    public boolean backGroundRequired() {
        return false;
    }

    @Override
    public void onNewCommand(Intent intent) {
        String command = intent.getStringExtra(DeviceServiceApi.EXTRA_COMMAND);
        // Opened anew per command; each change is followed by commit so the next command reads it.
        SharedPreferencesManager state = new SharedPreferencesManager(_context, PREFS);
        if ("service.user.command.updateuserparameters".equals(command)) {
            ResultReceiver receiver = intent.getParcelableExtra("result_receiver_param");
            // Without a receiver the command has no effect.
            if (receiver != null) {
                Bundle result = new Bundle();
                result.putSerializable("authentication_state_param",
                        AuthenticationState.valueOf(state.getString("state", AuthenticationState.NONE.name())));
                result.putString("authentication_state_login", RemoteAccessManager.getUserParameter(_context, "login"));
                result.putString("authentication_state_token", RemoteAccessManager.getUserParameter(_context, "authtoken"));
                result.putByteArray("storage_param", ParcelableUtil.marshall(storage()));
                receiver.send(1, result);
            }
        } else if ("service.user.command.setauthentication".equals(command)) {
            // Both url and authtoken must be set. Example: an empty token stores
            // AUTHENTICATION_FAILED and sends error 3; otherwise AUTHENTICATING with 0.
            boolean valid = !TextUtils.isEmpty(RemoteAccessManager.getUserParameter(_context, "url"))
                    && !TextUtils.isEmpty(RemoteAccessManager.getUserParameter(_context, "authtoken"));
            state.putString("state", (valid ? AuthenticationState.AUTHENTICATING : AuthenticationState.AUTHENTICATION_FAILED).name());
            state.commit();
            sendEvent(SET_AUTHENTICATION, valid ? 0 : 3, null);
        } else if ("service.user.command.login".equals(command)) {
            // Example: after setauthentication stored AUTHENTICATING, login gives AUTHENTICATED
            // and 0; from NONE or AUTHENTICATION_FAILED it stores AUTHENTICATION_FAILED and sends
            // 401.
            boolean valid = AuthenticationState.AUTHENTICATING.name().equals(state.getString("state", null))
                    || AuthenticationState.AUTHENTICATED.name().equals(state.getString("state", null));
            state.putString("state", (valid ? AuthenticationState.AUTHENTICATED : AuthenticationState.AUTHENTICATION_FAILED).name());
            state.commit();
            sendEvent(LOGIN, valid ? 0 : 401, null);
        } else if ("service.user.command.logout".equals(command)) {
            // Clears every key, so the state then reads as NONE and a later login fails until
            // setauthentication runs again.
            state.clear();
            state.commit();
            sendEvent(LOGOUT, 0, null);
        } else if ("service.user.command.retievestorage".equals(command)) {
            sendEvent(RETRIEVE_STORAGE, 0, storage());
        } else if ("service.user.command.setpsuhtoken".equals(command)) {
            // This command and the next change no state and always report 0.
            sendEvent(SET_PUSH_TOKEN, 0, null);
        } else if ("service.user.command.retieveremoteaccounts".equals(command)) {
            sendEvent(RETRIEVE_REMOTE_ACCOUNTS, 0, null);
        }
    }

    /** The contacts that the last sync left on the server. */
    private UserStorage storage() {
        UserStorage storage = new UserStorage();
        // One entry, at index 0: the contact total recorded for the server.
        storage.add(0, DefaultSyncLauncher.getServerTotal(_context, SyncDatabase.CONTACT));
        return storage;
    }

    private void sendEvent(int userState, int errorCode, UserStorage storage) {
        Intent event = new Intent();
        event.putExtra("ApiLauncherClass", DefaultUserDirectory.class.getName());
        event.putExtra("user_directory_verb", "verb_event_user_directory");
        event.putExtra("userdirectory_state", userState);
        event.putExtra("userdirectory_error_code", errorCode);
        // Only storage events carry the storage extra.
        if (storage != null) {
            event.putExtra("userdirectory_storage", storage);
        }
        DeviceServiceApi.sendBroadcast(_context, "send_api_event", event);
    }
}
