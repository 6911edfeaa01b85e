package com.vallevel.api.userdirectory;

import java.util.Map;

/**
 * Listener of user directory states.
 */
public interface UserDirectoryObserver {

    void onUserState(UserState state, Map<UserStateKey, Object> infos);
}
