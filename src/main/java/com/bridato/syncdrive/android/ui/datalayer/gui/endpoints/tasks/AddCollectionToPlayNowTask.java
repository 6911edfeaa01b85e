/*
 * Fetches a song query page by page and then hands the songs to play-now. playFrom resets the
 * state, registers this task with AddCollectionToPlayNowState and requests page 1. Each onSuccess
 * adds the page and either asks for the next page or calls play. onError plays whatever was read
 * so far. The songs list, the cancelled flag and pageTask are shared between these callbacks, and
 * query is changed in place on every request.
 */
package com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks;

import android.app.Activity;
import android.content.Intent;
import com.bridato.syncdrive.android.model.util.AsyncTask;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.DataEndPoint;
import com.bridato.syncdrive.android.model.gui.description.dto.PlayNowDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.util.PlayNowHandler;
import com.bridato.syncdrive.android.ui.gui.activities.PlayNowActivity;
import com.bridato.syncdrive.android.ui.musicplayer.MusicService;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads every song of a query page by page, appends them to play-now and asks the music service
 * to play from a position of the list (the first song by default).
 */
public class AddCollectionToPlayNowTask implements ListGuiCallback<DescriptionContainer<DescriptionItem>> {

    /**
     * Pages cover items 1 to 100, then 101 to 200, and so on.
     */
    private static final int PAGE_SIZE = 100;

    private final Log log;
    private final Activity activity;
    private final ListQueryDto query;
    private final DataEndPoint<DescriptionItem> endPoint;
    private final PlayNowHandler playNowHandler;
    private final AddCollectionToPlayNowState state;
    private final boolean shuffle;
    private final boolean openPlayer;
    /**
     * Songs gathered across every page. playFrom clears it, so a restart does not mix in songs
     * from an earlier run.
     */
    private final List<DescriptionItem> songs = new ArrayList<DescriptionItem>();
    private int startPosition;
    /**
     * cancel writes it and the callbacks read it. volatile makes the write visible on whatever
     * thread a callback runs on.
     */
    private volatile boolean cancelled;
    /**
     * The page request that is running, as handed in through setTask. cancel interrupts it.
     */
    private AsyncTask pageTask;

    AddCollectionToPlayNowTask(Log log, Activity activity, ListQueryDto query, DataEndPoint<DescriptionItem> endPoint,
            PlayNowHandler playNowHandler, AddCollectionToPlayNowState state, boolean shuffle, boolean openPlayer) {
        this.log = log;
        this.activity = activity;
        this.query = query;
        this.endPoint = endPoint;
        this.playNowHandler = playNowHandler;
        this.state = state;
        this.shuffle = shuffle;
        this.openPlayer = openPlayer;
    }

    public final void start() {
        playFrom(0);
    }

    /** Plays from the given position of the list; -1 plays the whole list from its first song. */
    public final void playFrom(int position) {
        // A position of -1, or any negative value, becomes 0. A value past the end is clamped
        // later in play.
        startPosition = Math.max(position, 0);
        songs.clear();
        cancelled = false;
        // Any other task held by the state is cancelled before this one takes its place.
        state.setTask(this);
        // Start items are 1-based.
        requestPage(1);
    }

    @Override
    public final void cancel() {
        cancelled = true;
        if (pageTask != null) {
            pageTask.cancel(true);
        }
    }

    @Override
    public final boolean isCancelled() {
        return cancelled;
    }

    @Override
    public final void setTask(AsyncTask task) {
        pageTask = task;
    }

    private void requestPage(int startItem) {
        // The caller's query object is changed here. For example, startItem 101 gives end item 200
        // and page size 100.
        query.setStartItem(startItem);
        query.setEndItem(startItem + PAGE_SIZE - 1);
        query.setPageSize(PAGE_SIZE);
        String type = query.getTypeOfItem();
        // A type that is null or not listed falls through to getSongs.
        if ("SONG_WITH_SPECIFIC_ALBUM".equals(type)) {
            endPoint.getSongsOfAlbum(query, this);
        } else if ("SONG_WITH_SPECIFIC_ARTIST".equals(type)) {
            endPoint.getSongsOfArtist(query, this);
        } else if ("SONG_WITH_SPECIFIC_GENRE".equals(type)) {
            endPoint.getSongsOfGenre(query, this);
        } else if ("SONG_WITH_SPECIFIC_PLAYLIST".equals(type)) {
            endPoint.getSongsOfPlaylist(query, this);
        } else if ("SONG_FAVORITES".equals(type)) {
            endPoint.getSongFavorites(query, this);
        } else {
            endPoint.getSongs(query, this);
        }
    }

    @Override
    public final void onSuccess(DescriptionContainer<DescriptionItem> page) {
        // A page that arrives after cancel is dropped without playing and without clearing the
        // state.
        if (cancelled) {
            return;
        }
        List<DescriptionItem> items = page != null ? page.getResultList() : null;
        if (items != null) {
            songs.addAll(items);
        }
        // Another page follows while this one was full and the server reports more songs.
        if (items != null && items.size() >= PAGE_SIZE && !page.isFinalContainer()
                && (page.getTotalCount() <= 0 || songs.size() < page.getTotalCount())) {
            // Pages continue only while each one is full, the page is not final, and the total is
            // unknown (0 or less) or not yet reached. For example, with a total of 250 the pages
            // hold 100, 100 and 50 songs, and the short last page leads to play. After 200 songs,
            // the next request starts at 201.
            requestPage(songs.size() + 1);
        } else {
            play();
        }
    }

    @Override
    public final void onError(Exception e) {
        log.e("AddCollectionToPlayNowTask", "songs of %s not read", e, query.getTypeOfItem());
        // the songs read so far are still played
        if (!cancelled && !songs.isEmpty()) {
            // Songs read before the failure are still played.
            play();
        } else if (!cancelled) {
            // If nothing was read, the state is only cleared and nothing plays.
            state.setTask(null);
        }
    }

    private void play() {
        // The state is cleared first, so it stops holding this task even when the checks below
        // return early.
        state.setTask(null);
        // For example, startPosition 5 with 3 songs gives first = 2. An empty list gives -1, and
        // play then returns.
        int first = Math.min(startPosition, songs.size() - 1);
        // Nothing is queued unless the chosen item is a SongDescriptionItem.
        if (first < 0 || !(songs.get(first) instanceof SongDescriptionItem)) {
            return;
        }
        PlayNowDescriptionItem firstItem = playNowHandler.addSongs(songs, first);
        if (shuffle) {
            // The shuffle runs after the songs are added, so it covers the new songs.
            playNowHandler.shuffle();
        }
        if (firstItem != null && activity != null) {
            Intent songIntent = new Intent("com.bridato.syncdrive.android.ui.musicplayer.action.PLAY_SONG_BY_HASHCODE")
                    .setClass(activity, MusicService.class);
            // The music service is told which play-now item to play by that item's hash code, sent
            // as a string.
            songIntent.putExtra("playNowHashCode", Integer.toString(firstItem.hashCode()));
            activity.startService(songIntent);
            if (openPlayer) {
                activity.startActivity(new Intent(activity, PlayNowActivity.class));
            }
        }
    }
}
