/*
 * Records a crash in preferences when an uncaught exception reaches the JVM, cancels all
 * notifications, then passes the thread and throwable on to the handler given at construction. All
 * four collaborators come from the constructor and are never replaced.
 */
package com.bridato.syncdrive.android.model.application;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.minonia.storage.preferences.PreferencesEndPoint;

/**
 * A handler for uncaught exception by the JVM, this handler will record the crash in the preferences.
 */
public class ApplicationUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler defaultHandler;

    private final NotificationCreator notificationCreator;

    private final PreferencesEndPoint preferences;

    private final ApiConfigManager apiConfigManager;

    public ApplicationUncaughtExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler,
            NotificationCreator notificationCreator, PreferencesEndPoint preferences,
            ApiConfigManager apiConfigManager) {
        this.defaultHandler = defaultHandler;
        this.notificationCreator = notificationCreator;
        this.preferences = preferences;
        this.apiConfigManager = apiConfigManager;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable t) {

        // A crash while the application is still starting does not set applicationCrashed; the two
        // flags below are set in every state.
        if (apiConfigManager.getApplicationState() != ApplicationState.STARTING) {
            preferences.putBoolean("applicationCrashed", true);
        }

        preferences.putBoolean("applicationCrashedSaveScore", true);
        preferences.putBoolean("client_crash_score_sent", true);

        notificationCreator.cancelAllNotifications();

        // Delegating last means the flags are written and the notifications cancelled before
        // control passes to the wrapped handler.
        defaultHandler.uncaughtException(thread, t);
    }
}
