package com.vallevel.api.remoteaccess;

import java.util.Map;

/**
 * Listener of remote access states.
 */
public interface RemoteAccessObserver {

    void onStateChanged(RemoteAccessState state, Map<RemoteAccessStateKey, Object> map);
}
