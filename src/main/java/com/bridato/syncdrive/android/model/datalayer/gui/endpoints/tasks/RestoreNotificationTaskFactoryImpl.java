/*
 * Builds restore-notification tasks. The eight collaborators are injected once and passed,
 * together with the caller's callback, to a new RestoreNotificationTask on each create call, in
 * the order that constructor takes them; the factory itself reads none of them.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import android.content.Context;

import com.bridato.syncdrive.android.model.application.NotificationCreator;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.SearchManager;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.util.sync.mm.ServerMessageStore;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

public class RestoreNotificationTaskFactoryImpl implements RestoreNotificationTaskFactory {

    private final Log log;
    private final Context context;
    private final ApiConfigManager configManager;
    private final ServerMessageStore messageStore;
    /**
     * Held as a provider of the "sync" binding rather than an instance; the factory never calls
     * get, so it obtains no SearchManager itself.
     */
    private final Provider<SearchManager> searchManagerProvider;
    private final NotificationCreator notificationCreator;
    private final PreferencesEndPoint preferences;
    private final RestoreUtils restoreUtils;

    @Inject
    public RestoreNotificationTaskFactoryImpl(Log log, Context context, ApiConfigManager configManager,
            ServerMessageStore messageStore, @Named("sync") Provider<SearchManager> searchManagerProvider,
            NotificationCreator notificationCreator, PreferencesEndPoint preferences, RestoreUtils restoreUtils) {
        this.log = log;
        this.context = context;
        this.configManager = configManager;
        this.messageStore = messageStore;
        this.searchManagerProvider = searchManagerProvider;
        this.notificationCreator = notificationCreator;
        this.preferences = preferences;
        this.restoreUtils = restoreUtils;
    }

    @Override
    public final RestoreNotificationTask create(GuiCallback<Boolean> callback) {
        return new RestoreNotificationTask(log, context, configManager, messageStore, searchManagerProvider,
                notificationCreator, preferences, restoreUtils, callback);
    }
}
