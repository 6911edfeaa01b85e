/*
 * Builds the tasks that add songs to the play-now list for a screen. The three query-based entry
 * points pass the caller's query through, and createForGroup first builds a song query from a
 * group item. Every path ends in newTask, which picks the local endpoint when the query mode is 2
 * and the remote endpoint otherwise. newTask calls each provider's get() once per task, and every
 * task receives the same injected state object.
 */
package com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks;

import android.app.Activity;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.LocalDataEndPoint;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.RemoteDataEndPoint;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.util.PlayNowHandler;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.SortInfoDto;
import com.minonia.containers.SongGroupsDescriptionItem;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;

public class AddCollectionToPlayNowTaskFactoryImpl implements AddCollectionToPlayNowTaskFactory {

    private final Log log;
    /**
     * get() is called in newTask, once per task, and only for the endpoint that task will use.
     */
    private final Provider<RemoteDataEndPoint> remoteEndPointProvider;
    private final Provider<LocalDataEndPoint> localEndPointProvider;
    private final Provider<PlayNowHandler> playNowHandlerProvider;
    /**
     * Handed to every task this factory creates.
     */
    private final AddCollectionToPlayNowState state;

    @Inject
    public AddCollectionToPlayNowTaskFactoryImpl(Log log, Provider<RemoteDataEndPoint> remoteEndPointProvider,
            Provider<LocalDataEndPoint> localEndPointProvider, Provider<PlayNowHandler> playNowHandlerProvider,
            AddCollectionToPlayNowState state) {
        this.log = log;
        this.remoteEndPointProvider = remoteEndPointProvider;
        this.localEndPointProvider = localEndPointProvider;
        this.playNowHandlerProvider = playNowHandlerProvider;
        this.state = state;
    }

    @Override
    public final AddCollectionToPlayNowTask create(PagingActivity host, ListQueryDto query, boolean openPlayer) {
        // Shuffle is always false here; only createForQuery passes a caller's shuffle flag on.
        return newTask(host.getActivity(), query, false, openPlayer);
    }

    @Override
    public final AddCollectionToPlayNowTask createForQuery(PagingActivity host, ListQueryDto query, boolean shuffle,
            boolean openPlayer) {
        return newTask(host.getActivity(), query, shuffle, openPlayer);
    }

    @Override
    public final AddCollectionToPlayNowTask createForSongs(PagingActivity host, ListQueryDto songsQuery, boolean openPlayer) {
        // Same as create: the songs query goes through unchanged and unshuffled.
        return newTask(host.getActivity(), songsQuery, false, openPlayer);
    }

    /** The songs of one album, artist, genre or playlist, in the order the group lists them. */
    @Override
    public final AddCollectionToPlayNowTask createForGroup(PagingActivity host, SongGroupsDescriptionItem group,
            boolean openPlayer) {
        // For example, an album group gets type SONG_WITH_SPECIFIC_ALBUM, sorted ascending by
        // track, then title, then name, and is filtered by the group's collection name.
        ListQueryDto query = new ListQueryDto();
        String groupType = group.getTypeOfItem();
        SortInfoDto sorting = new SortInfoDto();
        // One ascending direction for each of the three comma-separated sort fields set in the
        // branches below.
        sorting.setSortType("asc,asc,asc");
        // Constant-first equals keeps a null group type from throwing; a null type falls through
        // to the playlist branch.
        if ("ALBUMS".equals(groupType)) {
            query.setTypeOfItem("SONG_WITH_SPECIFIC_ALBUM");
            sorting.setField("track,title,name");
        } else if ("ARTISTS".equals(groupType)) {
            query.setTypeOfItem("SONG_WITH_SPECIFIC_ARTIST");
            sorting.setField("album,title,name");
        } else if ("GENRES".equals(groupType)) {
            query.setTypeOfItem("SONG_WITH_SPECIFIC_GENRE");
            sorting.setField("genre,title,name");
            // Only genre groups also carry the collection name as the genre name.
            query.setGenreName(group.getCollectionName());
        } else {
            query.setTypeOfItem("SONG_WITH_SPECIFIC_PLAYLIST");
            // Playlists get no sort info, so the check below skips setSorting.
            sorting = null;
        }
        query.setCollectionName(group.getCollectionName());
        // Author narrows the query only when it is non-null and non-empty.
        if (!TextUtils.isEmpty(group.getAuthor())) {
            query.setArtistName(group.getAuthor());
        }
        if (sorting != null) {
            query.setSorting(sorting);
        }
        // Mode 1 is not 2, so newTask gives the task the remote endpoint.
        query.setMode(1);
        return newTask(host.getActivity(), query, false, openPlayer);
    }

    private AddCollectionToPlayNowTask newTask(Activity activity, ListQueryDto query, boolean shuffle, boolean openPlayer) {
        return new AddCollectionToPlayNowTask(log, activity, query,
                query.getMode() == 2 ? localEndPointProvider.get() : remoteEndPointProvider.get(),
                playNowHandlerProvider.get(), state, shuffle, openPlayer);
    }
}
