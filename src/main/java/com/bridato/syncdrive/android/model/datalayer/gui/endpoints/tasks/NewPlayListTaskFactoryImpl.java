/*
 * Singleton factory that receives a log and a playlist manager once through injection. It combines
 * them with the arguments of each call to build a new NewPlaylistTask. Every createTask call
 * returns a new task instance.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.PlaylistManager;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class NewPlayListTaskFactoryImpl implements NewPlayListTaskFactory {

    private final Log log;

    private final PlaylistManager playlistManager;

    @Inject
    public NewPlayListTaskFactoryImpl(Log log,
                                      PlaylistManager playlistManager) {
        this.log = log;
        this.playlistManager = playlistManager;
    }

    /**
     * Declared final, so subclasses cannot change how tasks are assembled.
     */
    @Override
    public final NewPlaylistTask createTask(String name,
                                            String description,
                                            String[] songs, String owner, boolean isShared,
                                            GuiCallback<String[]> playlistIntentCallback) {

        // The owner becomes the task's parent id and songs become its item ids; these arguments
        // are positional, so they must follow the constructor's parameter order.
        return new NewPlaylistTask(
                log,
                playlistManager,
                name,
                description,
                songs,
                owner,
                isShared,
                playlistIntentCallback);
    }
}
