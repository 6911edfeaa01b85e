/*
 * Turns playlist definitions into Playlist containers and files each one under the time interval
 * of its date. For each definition, loadAlbums fills a fresh element list through addElements and
 * passes that list to createPlaylist. Each playlist it gets back is added to a map that persists
 * between calls, is counted, and is reported to the callback. getPlaylistsByInterval returns that
 * same live map rather than a copy.
 */
package com.bridato.syncdrive.android.model.homescreen.engine.cog;

import android.content.Context;

import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.PlaylistDefinitionManager;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.PlaylistManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinition;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistElement;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.homescreen.containers.Playlist;
import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;
import com.bridato.syncdrive.android.model.homescreen.engine.Utils;
import com.bridato.syncdrive.android.model.mappers.QueryMapper;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultContract;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultContract.File;
import com.minonia.containers.SongGroupsDescriptionItem;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaylistCog extends CollectionCog {
    static final String TAG = "Homescreen." + PlaylistCog.class.getSimpleName();
    /**
     * Buckets are created on demand and only ever added to here, so results pile up across
     * successive loadAlbums calls on one instance.
     */
    final Map<TimeInterval, List<Playlist>> playlistsByInterval =
            new HashMap<TimeInterval, List<Playlist>>();

    public PlaylistCog(Context context,
            Log log, PlaylistDefinitionManager playlistService,
            QueryMapper queryMapper, VaultContract vaultContract,
            ApiConfigManager apiConfManager,
            ThumbnailCacheManagerProvider thumbnailCacheManagerProvider,
            RemoteDescriptionFactory remoteDescriptionFactory,
            int pageSize, PlaylistManager playlistManager) {
        super(context, log, playlistService, queryMapper,
                vaultContract, apiConfManager, thumbnailCacheManagerProvider,
                remoteDescriptionFactory,
                pageSize, playlistManager);
    }

    /**
     * Returns how many playlists were built, at most itemCount. The limit is checked after every
     * definition, including skipped ones. Example: itemCount 2 with definitions A (valid), B (no
     * paths), C (valid) gives result 1, 1, 2, and the loop stops after C.
     */
    @Override
    protected final int loadAlbums(List<PlaylistDefinition> collections, VaultContract.File queryFile, int itemCount,
            Cog.Callback callback) {
        int result = 0;
        for(PlaylistDefinition collection : collections) {
            ArrayList<PlaylistElement> audiosDto = new ArrayList<PlaylistElement>();
            addElements(collection, audiosDto);
            Playlist playlist = createPlaylist(collection, audiosDto, queryFile);
            if(playlist != null) {
                StringBuilder sb = new StringBuilder();
                sb.append("process, playlist ").append(playlist.toString());
                TimeInterval interval = Utils.intervalOf(playlist.getDate());
                // A playlist whose date falls in no interval is not stored, but it is still
                // counted and still reported to the callback.
                if(interval != null) {
                    if(!playlistsByInterval.containsKey(interval)) {
                        playlistsByInterval.put(interval, new ArrayList<Playlist>());
                    }
                    playlistsByInterval.get(interval).add(playlist);
                }
                ++result;
                if(callback != null) {
                    callback.onItemLoaded();
                }
            }
            if(result == itemCount) {
                break;
            }
        }
        return result;
    }

    /**
     * Returns null when the definition has no repository paths or when countOf reports zero songs.
     * The same audiosCollection list goes both to buildThumbnails and to the PlaylistDetail. The
     * factory result is cast to SongGroupsDescriptionItem, so any other type throws
     * ClassCastException.
     */
    public final Playlist createPlaylist(PlaylistDefinition collection,
            List<PlaylistElement> audiosCollection, VaultContract.File queryFile) {
        if(collection.getRepositoryPaths().isEmpty()) {
            return null;
        }
        int songCount = countOf(collection);
        if(songCount == 0) {
            return null;
        }
        Date creationDate = collection.getCreationDate();
        String uid = collection.getUid();
        SongGroupsDescriptionItem viewDescription = (SongGroupsDescriptionItem) remoteDescriptionFactory
                .createPlaylistItem(collection);
        return new Playlist(uid, songCount, creationDate, collection.getName(),
                buildThumbnails(songCount, audiosCollection, collection.getRepositoryPaths(), queryFile),
                viewDescription, new PlaylistDetail(audiosCollection));
    }

    @Override
    protected final String getTypeOfItem() {
        return "PLAYLISTS";
    }

    public final Map<TimeInterval, List<Playlist>> getPlaylistsByInterval() {
        return playlistsByInterval;
    }
}
