/*
 * Checks whether anything can be restored, posts a notification if so, and reports the answer to a
 * GUI callback. onPreExecute records in preferences that a check was attempted. checkRestorable
 * first asks RestoreUtils for restorable items. Only if none are found does it ask the server
 * message store whether any SMS, MMS or call count is above zero. Cancellation is checked before
 * each of these stages. onPostExecute posts the notification on true, and reports success only
 * when no exception was recorded.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.bridato.lcc.mm.model.MessagesCounts;
import com.bridato.syncdrive.android.model.application.NotificationCreator;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.SearchManager;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.util.sync.mm.ServerMessageStore;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

public class RestoreNotificationTask extends AbstractRestoreTask<Void, Void, Boolean> {

    @Inject
    public RestoreNotificationTask(Log log, Context context,
            ApiConfigManager configManager,
            ServerMessageStore messageStore,
            Provider<SearchManager> searchManagerProvider,
            NotificationCreator notificationCreator,
            PreferencesEndPoint preferences,
            RestoreUtils restoreUtils,
            GuiCallback<Boolean> callback) {
        // The API config manager goes to the base restore task.
        super(log, configManager);
        this.searchManagerProvider = searchManagerProvider;
        this.messageStore = messageStore;
        this.preferences = preferences;
        this.restoreUtils = restoreUtils;
        this.callback = callback;
        this.notificationCreator = notificationCreator;
        // The notification manager is looked up once from the given context.
        this.notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    protected void onPreExecute() {
        // The flag is written before the check runs, so it stays set even if the check later
        // fails.
        preferences.putBoolean("restore_notif_chk_attempted", true);
    }

    @Override
    protected void onPostExecute(Boolean canRestore) {
        // The null test guards the unboxing of canRestore.
        if (canRestore != null && canRestore) {
            // The same number is the creator's key and the notify id, so notifying again with it
            // replaces this notification.
            Notification notification =
                    notificationCreator.createNotification(20750);
            notificationManager.notify(20750, notification);
        } else if (lastException != null) {
            Object[] arr = new Object[1];
            arr[0] = lastException;
        }
        if (callback != null) {
            // A failed check still returns FALSE rather than null, so lastException is what routes
            // it to onError. Example: if restoreUtils throws, the result is FALSE and
            // lastException is set, so onError is called.
            if (canRestore != null && lastException == null) {
                callback.onSuccess(canRestore);
            } else {
                callback.onError(lastException);
            }
        }
    }

    @Override
    protected Boolean doInBackground(Void[] params) {
        return checkRestorable();
    }

    private Boolean checkRestorable() {
        // Starts as FALSE, so a cancelled or failed check returns FALSE rather than null.
        Boolean result = Boolean.FALSE;
        try {
            if (!isCancelled()) {
                // The list must not be null; size() on null would throw and be treated as a
                // failure.
                List<?> changes = restoreUtils.getRestorableItems();
                if (changes.size() > 0) {
                    result = Boolean.TRUE;
                }
            }

            // The server counts are consulted only when no restorable item was found and the task
            // is not cancelled.
            if (!isCancelled() && (result == null || !result)) {
                MessagesCounts counts = messageStore.getCounts();
                // The counts are unboxed in these comparisons, so a null count throws and is
                // caught below. Example: 0 SMS, 0 MMS and 2 calls give TRUE.
                if ((counts != null) &&
                        (counts.getSmsCount() > 0 || counts.getMmsCount() > 0
                                || counts.getCallCount() > 0)) {
                    result = Boolean.TRUE;
                }
            }
        } catch (Exception e) {
            // The exception is kept for onPostExecute, and the result keeps whatever value it had
            // already reached.
            lastException = e;
        }
        return result;
    }

    private final PreferencesEndPoint preferences;
    private final ServerMessageStore messageStore;
    private final RestoreUtils restoreUtils;
    private final Provider<SearchManager> searchManagerProvider;

    private final GuiCallback<Boolean> callback;
    private final NotificationManager notificationManager;
    private final NotificationCreator notificationCreator;
    private Exception lastException;
}
