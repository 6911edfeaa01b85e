/*
 * Tracks the one restore of call logs, messages or media at a time and mirrors its progress in a
 * notification. onRestoreStarted marks it running, and onProgress turns counts into a percentage
 * and text for the MmNotificationHandler. onRestoreCompleted, onRestoreFailed or onCancelled end
 * it. A cancel request only sets a flag, which onRestoreCompleted turns into the cancel path. The
 * idle and cancelled flags are volatile so other threads see current values.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks.RestoreTask.RestoreTaskListener;
import com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks.RestoreTask.RestoreType;
import com.bridato.syncdrive.android.ui.gui.activities.TransferStatusActivityUtils;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.util.Log;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
public class RestoreTaskListenerImpl implements RestoreTaskListener, Constants {
    private final Log log;
    private volatile boolean idle = true;
    private volatile boolean cancelled = false;
    private RestoreType restoreType;
    private List<RestoreType> restoreTypes;
    /**
     * Hold the last totals seen by showProgress, so onRestoreCompleted can redraw a final 100
     * percent. For example, messageCount 40 gives showProgress(0, 40, 0, 40, false), and 40/40*100
     * = 100.
     */
    private int callLogCount = 0;
    private int messageCount = 0;
    private final TransferStatusActivityUtils transferStatusActivityUtils;
    private final InstrumentationManager instrumentationManager;
    private final MmNotificationHandler mmNotificationHandler;
   
    private final Context context;

    @Inject
    public RestoreTaskListenerImpl(Log log, Context context, MmNotificationHandlerFactory mmNotificationHandlerFactory, @Named("download") TransferStatusActivityUtils transferStatusActivityUtils, InstrumentationManager instrumentationManager) {
        this.log = log;
        // The handler and its restore notification are created once, in the constructor, and
        // shared for every restore this singleton tracks.
        this.mmNotificationHandler = mmNotificationHandlerFactory.create();
        mmNotificationHandler.createRestoreNotification();
        this.context = context;
        this.transferStatusActivityUtils = transferStatusActivityUtils;
        this.instrumentationManager = instrumentationManager;
    }
    
    @Override
    public final void onCancelRequested(boolean calledByUser) {
        // calledByUser is ignored; the request only sets the flag, and the restore ends later
        // through onCancelled or onRestoreCompleted.
        cancelled = true;
    }
    
    @Override
    public final void onCancelled() {
        instrumentationManager.sendAction("RestoreCancelled");
        idle = true;
        cancelled = false;
        mmNotificationHandler.cancelNotification();
        transferStatusActivityUtils.finishActivity();
        Bundle extras = new Bundle();
        extras.putInt("TITLE", R.string.qj);
        extras.putInt("HEAD", R.string.qi);
        Intent intent = new Intent(context, WarningActivity.class);
        intent.putExtras(extras);
        // setFlags replaces any flags already set, so it must come before addFlags.
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Context that may not be an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public final void onRestoreCompleted() {
        // idle is set before showProgress runs, so the final update is shown only if the restore
        // types alone pass shouldReportProgress.
        idle = true;
        if (cancelled) {
            onCancelled();
        } else {
            cancelled = false;
            if (restoreTypes != null && restoreTypes.size() != 0) {
                // With a non-empty type list, a MEDIA restore matches neither branch and shows no
                // final update or ticker. If no progress ever arrived the counts are 0, and
                // showProgress skips both of its branches.
                if (restoreType == RestoreType.MSG) {
                    showProgress(0, messageCount, 0, messageCount, false);
                } else if (restoreType == RestoreType.CALLLOGS) {
                    showProgress(callLogCount, 0, callLogCount, 0, false);
                }
            } else {
                // The success ticker is shown only when no type list was given or the list was
                // empty.
                instrumentationManager.sendTypedEvent("r", "RestoreCompleted", "succeeded");
                mmNotificationHandler.showTicker(context.getString(R.string.nK));
            }
        }
    }

    @Override
    public final void onRestoreFailed() {
        instrumentationManager.sendTypedEvent("r", "RestoreCompleted", "failed");
        idle = true;
        cancelled = false;
        mmNotificationHandler.showTicker(context.getString(R.string.nL));
    }

    @Override
    public final void onRestoreStarted(RestoreType type, List<RestoreType> types) {
        restoreType = type;
        restoreTypes = types;
        idle = false;
    }

    /**
     * Live updates pass true, so a count equal to its total is held one short of 100 percent until
     * completion.
     */
    @Override
    public final void onProgress(int callLogsCount, int msgCount, int totalCallLogsCount, int totalMsgsCount) {
        Object[] logArgs = {callLogsCount, totalCallLogsCount, msgCount, totalMsgsCount};
        showProgress(callLogsCount, msgCount, totalCallLogsCount, totalMsgsCount, true);
    }

    /** A restore has started and not yet completed, failed or been cancelled. */
    public final boolean isRestoreRunning() {
        return !idle;
    }

    @Override
    public final boolean shouldReportProgress() {
        // False once a cancel is requested. Otherwise true while running, or afterwards when the
        // list has a type other than a single MEDIA. For example, [MEDIA] after completion gives
        // false, and [MSG] gives true.
        return !cancelled && ((restoreTypes != null && !restoreTypes.isEmpty() && (restoreTypes.size() != 1 || restoreTypes.get(0) != RestoreType.MEDIA))
                || !idle);
    }
   
    private void showProgress(int callLogsCount, int msgCount, int totalCallLogsCount, int totalMsgsCount, boolean showPartialMessage) {
        if (shouldReportProgress()) {
            int percentage;
            String message;
            // Messages take precedence: when both totals are positive only message progress is
            // shown, and callLogCount is not updated.
            if (totalMsgsCount > 0) {
                messageCount = totalMsgsCount;
                if (showPartialMessage && msgCount >= totalMsgsCount) {
                    // With partial display, 40 of 40 becomes 39, and (int)(39/40.0*100) gives 97,
                    // so only the completion call can show 100.
                    msgCount = totalMsgsCount - 1;
                }
                // The double division avoids integer division, which would give 0 for any count
                // below the total. The cast then truncates rather than rounds.
                percentage = (int) (msgCount/(double)totalMsgsCount*100);
                message = context.getString(R.string.nN, String.valueOf(msgCount), String.valueOf(totalMsgsCount));
                Object[] logArgs = {percentage, message};
                mmNotificationHandler.updateProgress(percentage, message, getProgressMessage());
            } else if (totalCallLogsCount > 0) {
                callLogCount = totalCallLogsCount;
                if (showPartialMessage && callLogsCount >= totalCallLogsCount) {
                    callLogsCount = totalCallLogsCount - 1;
                }
                percentage = (int) (callLogsCount/(double)totalCallLogsCount*100);
                message = context.getString(R.string.nH, String.valueOf(callLogsCount), String.valueOf(totalCallLogsCount));
                Object[] logArgs = {percentage, message};
                mmNotificationHandler.updateProgress(percentage, message, getProgressMessage());
            }
        }
    }

    /**
     * Returns null when cancelled, when there is no list, when the list has more than two types,
     * or when the single type is MSG. Any two types share one combined text.
     */
    private String getProgressMessage() {
        String progressMessage = null;
        if (!cancelled && restoreTypes != null) {
            if (restoreTypes.size() == 1) {
                if (restoreTypes.get(0) == RestoreType.CALLLOGS) {
                    progressMessage = context.getString(R.string.nJ);
                } else if (restoreTypes.get(0) == RestoreType.MEDIA) {
                    progressMessage = context.getString(R.string.nM);
                }
            } else if(restoreTypes.size() == 2) {
                progressMessage = context.getString(R.string.nI);
            }
        }
        return progressMessage;
    }
}
