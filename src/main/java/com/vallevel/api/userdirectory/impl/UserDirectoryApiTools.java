/*
 * Static helpers that map the service layer's user directory values onto the API types:
 * authentication state by enum name, user state by position in a fixed table, numeric error codes
 * by a switch, and storage and device records field by field. Null inputs give NONE or null rather
 * than an exception.
 */
package com.vallevel.api.userdirectory.impl;

import com.vallevel.api.userdirectory.AuthenticationState;
import com.vallevel.api.userdirectory.Device;
import com.vallevel.api.userdirectory.Storage;
import com.vallevel.api.userdirectory.UserDirectoryRetCode;
import com.vallevel.api.userdirectory.UserState;
import com.vallevel.service.userdirectory.UserDirectoryDeviceAgent;
import com.vallevel.service.userdirectory.UserDirectoryManager;
import com.vallevel.service.userdirectory.UserStorage;

/**
 * Converts the service's user directory data to the API's.
 */
public final class UserDirectoryApiTools {

    /**
     * Indexed by the service's integer state code, so entry order is the mapping: code 1 gives
     * LOGIN, code 10 RETRIEVE_REMOTE_ACCOUNTS; reordering or inserting entries shifts every later
     * code.
     */
    private static final UserState[] USER_STATES = {
        UserState.NONE, UserState.LOGIN, UserState.LOGOUT, UserState.CREATE_ACCOUNT, UserState.FINALIZE_ACCOUNT,
        UserState.FORGOT_PASSWORD, UserState.REQUEST_SMS_CODE, UserState.SET_AUTHENTICATION, UserState.SET_PUSH_TOKEN,
        UserState.RETRIEVE_STORAGE, UserState.RETRIEVE_REMOTE_ACCOUNTS
    };

    private UserDirectoryApiTools() {
    }

    public static AuthenticationState toAuthenticationState(UserDirectoryManager.AuthenticationState state) {
        // Matches by constant name, so each service state needs a same-named constant in the API
        // enum; valueOf throws IllegalArgumentException for any other name.
        return state == null ? AuthenticationState.NONE : AuthenticationState.valueOf(state.name());
    }

    /** The state of the service's code (its position in USER_STATES), or null when unknown. */
    public static UserState toUserState(int state) {
        // The bounds check turns codes such as -1 or 11 into null instead of an
        // ArrayIndexOutOfBoundsException, so callers must handle a null state.
        return state >= 0 && state < USER_STATES.length ? USER_STATES[state] : null;
    }

    /** 0 is no error; 401 and 403 are authentication errors; 20 and 26 are network errors; 40000012 is too many devices. */
    public static UserDirectoryRetCode toErrorCode(int errorCode) {
        // Code 3 matches the invalid-parameter code of UserDirectoryException; any unlisted code,
        // such as 500, falls to ERROR_INTERNAL.
        switch (errorCode) {
            case 0:
                return UserDirectoryRetCode.NO_ERROR;
            case 401:
            case 403:
                return UserDirectoryRetCode.ERROR_AUTHENTICATION;
            case 20:
                return UserDirectoryRetCode.ERROR_NETWORK_UNAVAILABLE;
            case 26:
                return UserDirectoryRetCode.ERROR_COMMUNICATION;
            case 3:
                return UserDirectoryRetCode.ERROR_INVALID_PARAMETER;
            case 40000012:
                return UserDirectoryRetCode.ERROR_TOO_MANY_DEVICES;
            default:
                return UserDirectoryRetCode.ERROR_INTERNAL;
        }
    }

    /** Type 0 is contacts, 1 contacts without account; other types are skipped. */
    public static Storage toStorage(UserStorage userStorage) {
        if (userStorage == null) {
            return null;
        }
        Storage storage = new Storage();
        // types and numbers are parallel lists read at the same index, so numbers must be at least
        // as long as types; types [0, 2, 1] with numbers [5, 7, 3] give CONTACT 5 and
        // CONTACT_NO_ACCOUNT 3.
        for (int i = 0; i < userStorage.types.size(); i++) {
            int type = userStorage.types.get(i);
            if (type == 0 || type == 1) {
                storage._datas.add(new Storage.Data(type == 0 ? Storage.Type.CONTACT : Storage.Type.CONTACT_NO_ACCOUNT,
                        userStorage.numbers.get(i)));
            }
        }
        return storage;
    }

    public static Device toDevice(UserDirectoryDeviceAgent agent) {
        return agent == null ? null : new Device(agent.id, agent.name, agent.model);
    }
}
