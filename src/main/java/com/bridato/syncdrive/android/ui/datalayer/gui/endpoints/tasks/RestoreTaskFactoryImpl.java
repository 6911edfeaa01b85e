/*
 * Builds RestoreTask objects from one shared set of injected collaborators plus the per-request
 * arguments. Because the factory is a singleton, every task it creates gets the same context,
 * managers, listeners and holder. The DownloadHelper is different: it is requested from its
 * provider on every create call instead of being held.
 */
package com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks;

import android.content.Context;
import android.os.PowerManager;

import com.bridato.lcc.mm.model.MessagesCounts;
import com.bridato.syncdrive.android.model.application.SettingsRestoreListener;
import com.bridato.syncdrive.android.model.transport.DownloadDescriptionItemHolder;
import com.bridato.syncdrive.android.model.util.MessageLooperThread;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.model.util.sync.mm.MessageManager;
import com.bridato.syncdrive.android.model.util.sync.settings.SettingsManager;
import com.bridato.syncdrive.android.ui.gui.fragments.DownloadHelper;
import com.minonia.containers.DescriptionItem;
import com.minonia.mct.sdk.messaging.DefaultMessagingAppUtils;
import com.minonia.util.Log;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class RestoreTaskFactoryImpl implements RestoreTaskFactory {
    private final Context context;
    private final Log log;
    private final MessageManager messageManager;
    /**
     * Held as a provider rather than an instance, so each task gets whatever the provider returns
     * at the moment the task is created.
     */
    private final Provider<DownloadHelper> downloadHelperProvider;
    private final SyncUtils syncUtils;
    private final PowerManager powerManager;
    private final DownloadDescriptionItemHolder descriptionItemHolder;
    private final MessageLooperThread messageLooperThread;
    private final RestoreTask.RestoreTaskListener taskListener;
    private final DefaultMessagingAppUtils messagingAppUtils;
    private final SettingsManager settingsManager;
    private final SettingsRestoreListener settingsRestoreListener;

    @Inject
    public RestoreTaskFactoryImpl(Context context, Log log,
                                  MessageManager messageManager, Provider<DownloadHelper> downloadHelperProvider,
                                  DownloadDescriptionItemHolder descriptionItemHolder,
                                  SyncUtils syncUtils, PowerManager powerManager,
                                  MessageLooperThread messageLooperThread, RestoreTask.RestoreTaskListener taskListener,
                                  DefaultMessagingAppUtils messagingAppUtils, SettingsManager settingsManager,
                                  SettingsRestoreListener settingsRestoreListener) {

        this.context = context;
        this.log = log;
        this.messageManager = messageManager;
        this.downloadHelperProvider = downloadHelperProvider;
        this.syncUtils = syncUtils;
        this.powerManager = powerManager;
        this.descriptionItemHolder = descriptionItemHolder;
        this.messageLooperThread = messageLooperThread;
        this.taskListener = taskListener;
        this.messagingAppUtils = messagingAppUtils;
        this.settingsManager = settingsManager;
        this.settingsRestoreListener = settingsRestoreListener;
    }

    @Override
    public final RestoreTask create(List<DescriptionItem> descriptionItems, MessagesCounts messagesCounts,
                                    boolean restoreMessages, boolean restoreCallLogs,
                                    boolean overwriteExisting, boolean restoreSettings) {
        // The argument order must match RestoreTask's constructor, which differs from this
        // method's own order. descriptionItems goes after restoreCallLogs and before
        // overwriteExisting. The four booleans sit close together, so a swap would still compile.
        // Example: passing restoreSettings where overwriteExisting belongs would silently change
        // the overwrite behaviour.
        return new RestoreTask(context, log, messagingAppUtils, messageManager, downloadHelperProvider.get(),
                syncUtils, powerManager, descriptionItemHolder, messageLooperThread, taskListener,
                messagesCounts, restoreMessages, restoreCallLogs, descriptionItems,
                overwriteExisting, restoreSettings, settingsManager, settingsRestoreListener);
    }
}
