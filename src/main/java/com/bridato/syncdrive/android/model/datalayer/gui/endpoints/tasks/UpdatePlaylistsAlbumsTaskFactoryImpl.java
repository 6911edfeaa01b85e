/*
 * Builds UpdatePlaylistsAlbumsTask instances through dependency injection. The Log,
 * PlaylistManager, QueryMapper and FileCollector are injected once into this factory and passed to
 * every task it creates, together with the per-call arguments. Each create call constructs a new
 * task.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.PlaylistManager;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.mappers.QueryMapper;
import com.bridato.syncdrive.android.model.mappers.collectors.FileCollector;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Singleton scope means every task built through this injected factory receives the same four
 * collaborator instances.
 */
@Singleton
public class UpdatePlaylistsAlbumsTaskFactoryImpl implements UpdatePlaylistsAlbumsTaskFactory
{
    private final PlaylistManager playlistManager;

    private final Log             log;

    private final QueryMapper     queryMapper;

    private final FileCollector   fileCollector;

    @Inject
    public UpdatePlaylistsAlbumsTaskFactoryImpl(final Log log,
                                                final PlaylistManager playlistManager,
                                                final QueryMapper queryMapper,
                                                final FileCollector fileCollector) {
        this.log = log;
        this.playlistManager = playlistManager;
        this.queryMapper = queryMapper;
        this.fileCollector = fileCollector;
    }

    /**
     * Final, so subclasses cannot change how tasks are built. The argument order below must match
     * the task constructor, and parentId, albumId, playlistId and containerId are all Strings, so
     * swapping two of them would still compile.
     */
    @Override
    public final UpdatePlaylistsAlbumsTask create(final String parentId,
                                                  final String albumId,
                                                  final String playlistId,
                                                  final String[] itemIds,
                                                  final String containerId,
                                                  final ListQueryDto query,
                                                  final GuiCallback<String[]> callback) {
        return new UpdatePlaylistsAlbumsTask(log,
                                             playlistManager,
                                             queryMapper,
                                             fileCollector,
                                             parentId,
                                             albumId,
                                             playlistId,
                                             itemIds,
                                             containerId,
                                             query,
                                             callback);
    }
}
