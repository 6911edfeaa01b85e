package com.bridato.syncdrive.android.model.util.sync.mm;

import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CallogsSmsManager {

    private final ServerMessageStore serverMessageStore;

    private final Log log;

    @Inject
    public CallogsSmsManager(ServerMessageStore serverMessageStore, Log log) {
        this.serverMessageStore = serverMessageStore;
        this.log = log;
    }

    /**
     * A pause listener whose onPause returns at once, for callers that never need to pause.
     */
    static class NoOpPauseListener implements ServerMessageStore.PauseListener {
        @Override
        public final void onPause() {
        }
    }

    public enum Duration {
        TODAY, LAST_WEEK, LAST_MONTH;
    }
}
