/*
 * Delivers a state and its info map to one observer by casting it to UserDirectoryObserver; an
 * observer of any other class only causes an error log line, so a wrong registration fails quietly
 * instead of with a ClassCastException.
 */
package com.vallevel.api.userdirectory.impl;

import android.util.Log;
import com.vallevel.api.impl.AbstractObserverList;
import com.vallevel.api.userdirectory.UserDirectoryObserver;
import com.vallevel.api.userdirectory.UserState;
import com.vallevel.app.CoreConfig;
import java.util.Map;

/**
 * Delivers user directory states to UserDirectoryObserver instances.
 */
public class UserDirectoryObserverList extends AbstractObserverList {

    @Override
    public final void notifyObserver(Object observer, Object state, Map<? extends Object, Object> map) {
        if (observer instanceof UserDirectoryObserver) {
            ((UserDirectoryObserver) observer).onUserState((UserState) state, (Map) map);
        } else {
            Log.e(CoreConfig.TAG, "UserDirectoryObserverList - notify - The observer is not of the good class.");
        }
    }
}
