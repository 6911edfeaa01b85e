/*
 * Observer list for remote-access events: notifyObserver calls onStateChanged on an object that is
 * a RemoteAccessObserver, casting the state and map without checks, and logs an error for any
 * other object instead of calling it.
 */
package com.vallevel.api.remotecontacts.impl;

import android.util.Log;

import com.vallevel.api.impl.AbstractObserverList;
import com.vallevel.api.remoteaccess.RemoteAccessObserver;
import com.vallevel.api.remoteaccess.RemoteAccessState;
import com.vallevel.app.CoreConfig;

import java.util.Map;

/**
 * Remote Activity ObserverList
 * 
 */
public class RemoteAccessObserverList extends AbstractObserverList {
    private final static boolean debug = DefaultRemoteAccess.debug;

    @Override
    public final void notifyObserver(final Object observer, final Object state,
	    final Map<? extends Object, Object> map) {
	if (observer instanceof RemoteAccessObserver) {
	    ((RemoteAccessObserver) observer).onStateChanged(
		    (RemoteAccessState) state, (Map) map);
	} else {
	    Log.e(CoreConfig.TAG,
	    "RemoteAccessObserverList - notify - The observer is not of the good class.");
	}
    }
}
