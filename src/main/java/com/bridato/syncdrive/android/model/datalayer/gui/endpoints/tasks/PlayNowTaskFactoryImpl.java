/*
 * Builds play-now tasks from an injected logger and a provider of the play-now handler, adding the
 * caller's callback and command number to a new PlayNowTask on each call.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.util.PlayNowHandler;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;

public class PlayNowTaskFactoryImpl implements PlayNowTaskFactory {

    private final Log log;
    /**
     * The factory never calls get on this provider; it passes the provider itself to each task.
     */
    private final Provider<PlayNowHandler> handlerProvider;

    @Inject
    public PlayNowTaskFactoryImpl(Log log, Provider<PlayNowHandler> handlerProvider) {
        this.log = log;
        this.handlerProvider = handlerProvider;
    }

    @Override
    public final PlayNowTask create(GuiCallback<Object> callback, int command) {
        return new PlayNowTask(log, handlerProvider, callback, command);
    }
}
