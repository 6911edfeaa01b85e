/*
 * Restores backed-up data on a worker thread. Message and call-log restores run one after the
 * other on that thread, then settings and media downloads are started. A partial wake lock is held
 * for the run, and a restore-in-progress flag is kept on the shared description item holder. While
 * messages and call logs run, the task listens on the message looper thread, so a restore action
 * begun there cancels the running future. Events from the message manager reach the task listener
 * through an adapter that maps finish, error, cancel and progress callbacks.
 */
package com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks;

import android.content.Context;
import android.os.PowerManager;

import com.bridato.lcc.mm.model.MessagesCounts;
import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.application.SettingsRestoreListener;
import com.bridato.syncdrive.android.model.transport.DownloadDescriptionItemHolder;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.MessageLooperThread;
import com.bridato.syncdrive.android.model.util.MessageLooperThread$RestoreActionListener;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.model.util.sync.mm.MessageManager;
import com.bridato.syncdrive.android.model.util.sync.settings.SettingsContentDownloadManager.IRestoreSettingsActionListener;
import com.bridato.syncdrive.android.model.util.sync.settings.SettingsManager;
import com.bridato.syncdrive.android.ui.gui.fragments.DownloadHelper;
import com.minonia.containers.DescriptionItem;
import com.minonia.mct.sdk.content.extraction.messages.MessageType;
import com.minonia.mct.sdk.messaging.DefaultMessagingAppUtils;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.inject.Inject;

public class RestoreTask extends AsyncTask implements Constants, MessageLooperThread$RestoreActionListener,
        IRestoreSettingsActionListener {
    /**
     * Set while its restore runs so that onRestoreActionBegin, called from the looper thread, can
     * cancel it. It is set back to null only after a normal finish.
     */
    FutureTask<Boolean> messageTask;
    FutureTask<Boolean> callLogTask;
    /**
     * One random id per task, passed to both the message restore and the call-log restore.
     */
    private final String taskUuid;
    private final Context context;
    private final DefaultMessagingAppUtils messagingAppUtils;
    private final MessageManager messageManager;
    private final SyncUtils syncUtils;
    private final DownloadHelper downloadHelper;
    private final DownloadDescriptionItemHolder descriptionItemHolder;
    private final MessageLooperThread messageLooperThread;
    private final RestoreTaskListener taskListener;
    private final MessagesCounts messagesCounts;
    private final boolean restoreMessages;
    private final boolean restoreCallLogs;
    private final List<DescriptionItem> descriptionItems;
    private final boolean overwriteExisting;
    private final boolean restoreSettings;
    private final SettingsManager settingsManager;
    private final SettingsRestoreListener settingsRestoreListener;
    /**
     * Created here but acquired and released only inside runRestore, so it is held for the run and
     * not for the task's whole life.
     */
    private final PowerManager.WakeLock wakeLock;

    @Inject
    public RestoreTask(Context context, Log log,
                       DefaultMessagingAppUtils messagingAppUtils,
                       MessageManager messageManager,
                       DownloadHelper downloadHelper,
                       SyncUtils syncUtils,
                       PowerManager powerManager,
                       DownloadDescriptionItemHolder descriptionItemHolder,
                       MessageLooperThread messageLooperThread,
                       RestoreTaskListener taskListener,
                       MessagesCounts messagesCounts,
                       boolean restoreMessages,
                       boolean restoreCallLogs,
                       List<DescriptionItem> descriptionItems,
                       boolean overwriteExisting,
                       boolean restoreSettings,
                       SettingsManager settingsManager,
                       SettingsRestoreListener settingsRestoreListener) {
        super(log);
        taskUuid = UUID.randomUUID().toString();
        this.context = context;
        this.messagingAppUtils = messagingAppUtils;
        this.messageManager = messageManager;
        this.syncUtils = syncUtils;
        this.downloadHelper = downloadHelper;
        this.descriptionItemHolder = descriptionItemHolder;
        this.messageLooperThread = messageLooperThread;
        this.taskListener = taskListener;
        this.messagesCounts = messagesCounts;
        this.restoreMessages = restoreMessages;
        this.restoreCallLogs = restoreCallLogs;
        this.descriptionItems = descriptionItems;
        this.overwriteExisting = overwriteExisting;
        this.restoreSettings = restoreSettings;
        this.settingsManager = settingsManager;
        this.settingsRestoreListener = settingsRestoreListener;
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RESTORE");
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Returns true once every requested stage has been started, and false on failure or
        // cancellation.
        return runRestore();
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate((Integer[]) values);
    }

    @Override
    protected void onPostExecute(Object result) {

    }

    @Override
    public final void onRestoreStarted() {
        // Tells the settings listener before marking the restore as running on the holder.
        settingsRestoreListener.onRestoreStarted();
        descriptionItemHolder.setRestoreInProgress(true);
    }

    @Override
    public final void onRestoreFailed() {
        descriptionItemHolder.setRestoreInProgress(false);
        settingsRestoreListener.onRestoreProgress();
    }

    @Override
    public final void onRestoreCompleted() {
        descriptionItemHolder.setRestoreInProgress(false);
        settingsRestoreListener.onRestoreFinished();
    }

    @Override
    public final void setRestoreInProgress(boolean restoreInProgress) {
        descriptionItemHolder.setRestoreInProgress(restoreInProgress);
    }

    @Override
    public final void onApplicationRestored() {
        descriptionItemHolder.notifyRestoreSettingsListener();
    }

    private Boolean runRestore() {
        try {
            syncUtils.acquireWakeLock(wakeLock, "RestoreTask");
            descriptionItemHolder.setRestoreInProgress(true);

            messageLooperThread.addListener(this);

            // Holds the kinds still to run. Each stage removes its own kind before calling
            // onRestoreStarted, so the listener gets only the remaining kinds. Example: messages,
            // settings and media requested gives [MSG, SETTINGS, MEDIA], and the message stage
            // reports MSG with [SETTINGS, MEDIA].
            List<RestoreType> list = new ArrayList<>();

            if (restoreMessages) {
                list.add(RestoreType.MSG);
            }

            if (restoreCallLogs) {
                list.add(RestoreType.CALLLOGS);
            }

            if (restoreSettings) {
                list.add(RestoreType.SETTINGS);
            }

            if (descriptionItems != null && !descriptionItems.isEmpty()) {
                list.add(RestoreType.MEDIA);
            }

            if (restoreMessages) {
                list.remove(RestoreType.MSG);
                taskListener.onRestoreStarted(RestoreType.MSG, list);
                // A failed or cancelled message restore ends the run, so call logs, settings and
                // media are skipped.
                if (!restoreMessages()) {
                    descriptionItemHolder.setRestoreInProgress(false);
                    return false;
                }
            }

            if (restoreCallLogs) {
                list.remove(RestoreType.CALLLOGS);
                taskListener.onRestoreStarted(RestoreType.CALLLOGS, list);
                if (!restoreCallLogs()) {
                    descriptionItemHolder.setRestoreInProgress(false);
                    return false;
                }
            }

            // Stops listening before settings and media, so a restore action from the looper
            // thread no longer cancels anything past this point. The finally removes the listener
            // again to cover the early-return paths.
            messageLooperThread.removeListener(this);

            if (restoreSettings) {
                descriptionItemHolder.setRestoreInProgress(true);
                settingsRestoreListener.onRestoreStarted();
                list.remove(RestoreType.SETTINGS);

                // The settings download gets this task as its listener. Favicons are deleted and
                // settings folders cleared only after the download has been started.
                settingsManager.startDownload(this);

                settingsManager.deleteFavIcons(settingsManager.getConfigCn());

                settingsManager.clearSettingsFolders();
            }

            if (descriptionItems != null && !descriptionItems.isEmpty()) {
                // The list is cleared because media is the last stage and no onRestoreStarted is
                // sent for it.
                list.clear();
                descriptionItemHolder.setRestoreInProgress(true);
                downloadHelper.download(descriptionItems, true, overwriteExisting);
            }
            return true;
        } catch (Throwable e) {
            descriptionItemHolder.setRestoreInProgress(false);
            return false;
        } finally {
            // The wake lock is always released. The in-progress flag is cleared only when there
            // were no media items, so it stays set once media has been handed to the download
            // helper.
            syncUtils.releaseWakeLock(wakeLock, "RestoreTask");
            messageLooperThread.removeListener(this);
            if (descriptionItems == null || descriptionItems.isEmpty()) {
                descriptionItemHolder.setRestoreInProgress(false);
            }
        }
    }

    private boolean restoreMessages() {
        List<MessageType> list = new ArrayList<>();
        list.add(MessageType.SMS);
        list.add(MessageType.MMS);

        // Restores SMS and MMS in one future, passing !overwriteExisting and totals of 0 calls and
        // SMS plus MMS messages. Example: 10 SMS and 5 MMS give totals of 0 and 15.
        messageTask = messageManager.startRestore(new MessageRestoreAdapter(taskListener), !overwriteExisting, list, taskUuid,
                0, messagesCounts.getSmsCount() + messagesCounts.getMmsCount());

        boolean result = false;

        try {
            // run executes the future on this worker thread, so get returns at once with its
            // result. An ExecutionException caused by cancellation yields false, and any other
            // cause is rethrown wrapped.
            messageTask.run();
            result = messageTask.get();
            messageTask = null;
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            if (!(e.getCause() instanceof CancellationException)) {
                throw new RuntimeException(e.getCause());
            }
        }
        return result;
    }

    private boolean restoreCallLogs() {
        List<MessageType> list = new ArrayList<>();
        list.add(MessageType.CALL);
        // Same pattern as restoreMessages, with the call count as the first total and 0 messages.
        callLogTask = messageManager.startRestore(new MessageRestoreAdapter(taskListener), !overwriteExisting, list, taskUuid,
                messagesCounts.getCallCount(), 0);

        boolean result = false;

        try {
            callLogTask.run();
            result = callLogTask.get();
            callLogTask = null;
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            if (!(e.getCause() instanceof CancellationException)) {
                throw new RuntimeException(e.getCause());
            }
        }
        return result;
    }

    @Override
    public final void onRestoreActionBegin() {
        // Cancels whichever future is still running, interrupting it. The finally makes sure the
        // listener hears of a user cancel and the flag is cleared even if cancel throws.
        try {
            if (messageTask != null && !messageTask.isDone()) {
                messageTask.cancel(true);
            }
            if (callLogTask != null && !callLogTask.isDone()) {
                callLogTask.cancel(true);
            }
        } finally {
            taskListener.onCancelRequested(true);
            descriptionItemHolder.setRestoreInProgress(false);
        }
    }

    @Override
    public final void onRestoreActionEnd() {
        descriptionItemHolder.setRestoreInProgress(false);
    }

    /** Kinds of restore, run in the order MSG, CALLLOGS, SETTINGS, MEDIA. */
    public enum RestoreType {
        MSG,
        CALLLOGS,
        MEDIA,
        SETTINGS
    }

    /** Hears how a restore goes: the kind that starts (with the kinds still to come), progress and the end. */
    public interface RestoreTaskListener {
        void onCancelRequested(boolean calledByUser);

        void onCancelled();

        void onRestoreCompleted();

        void onRestoreFailed();

        void onRestoreStarted(RestoreType type, List<RestoreType> types);

        void onProgress(int callLogsCount, int msgCount, int totalCallLogsCount, int totalMsgsCount);

        boolean isRestoreRunning();

        boolean shouldReportProgress();
    }

    /** Passes the message restore's events to the task listener. */
    static class MessageRestoreAdapter implements MessageManager.MessageRestoreListener {
        private final RestoreTaskListener listener;

        MessageRestoreAdapter(RestoreTaskListener listener) {
            this.listener = listener;
        }

        /**
         * Start and update callbacks are ignored, so progress reaches the listener only through
         * onProgress.
         */
        @Override
        public void onRestoreStarted() {
        }

        @Override
        public void onRestoreUpdated(int progress) {
        }

        @Override
        public void onRestoreFinished(boolean success) {
            // The outcome picks the listener call. onComplete and onError below map to the same
            // two calls.
            if (success) {
                listener.onRestoreCompleted();
            } else {
                listener.onRestoreFailed();
            }
        }

        @Override
        public void onCancelled() {
            listener.onCancelled();
        }

        @Override
        public void onProgress(int calls, int messages, int callTotal, int messageTotal) {
            listener.onProgress(calls, messages, callTotal, messageTotal);
        }

        @Override
        public void onComplete() {
            listener.onRestoreCompleted();
        }

        @Override
        public void onError() {
            listener.onRestoreFailed();
        }
    }
}
