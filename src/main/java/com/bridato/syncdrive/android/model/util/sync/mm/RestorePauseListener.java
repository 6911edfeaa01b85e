/*
 * Pause listener RestoreCallable hands to the server store; on each pause it reads the task's live
 * SMS counter through the shared array and, once it is above zero, looks up the SMS parameters.
 */
package com.bridato.syncdrive.android.model.util.sync.mm;

import com.bridato.syncdrive.android.model.util.sync.mm.ServerMessageStore.PauseListener;
import com.minonia.mct.sdk.content.extraction.messages.MessageType;

class RestorePauseListener implements PauseListener {

    final RestoreCallable restoreTask;

    RestorePauseListener(RestoreCallable restoreTask) {
        this.restoreTask = restoreTask;
    }

    @Override
    public final void onPause() {
        if (restoreTask.smsCount[0] > 0) {
            restoreTask.owner.paramsByType.get(MessageType.SMS);
        }
    }

}
