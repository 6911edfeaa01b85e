/*
 * Holds five maps from TimeInterval to lists of home-screen items: counts, albums, playlists,
 * shares and groupspaces. merge folds another Matrix's first four maps into these through the
 * CountsMerge, AlbumsMerge, PlaylistsMerge and SharesMerge helpers while holding the write lock.
 * Groupspaces are never merged and can only be replaced through their setter. getOrderedIntervals
 * passes the current map references to OrderedIntervals, which builds a sorted, flat view over
 * them. The setters swap whole maps by reference and do not copy them.
 */
package com.bridato.syncdrive.android.model.homescreen.containers;

import com.bridato.syncdrive.android.model.homescreen.containers.counts.Count;
import com.bridato.syncdrive.android.model.homescreen.containers.merge.AlbumsMerge;
import com.bridato.syncdrive.android.model.homescreen.containers.merge.CountsMerge;
import com.bridato.syncdrive.android.model.homescreen.containers.merge.PlaylistsMerge;
import com.bridato.syncdrive.android.model.homescreen.containers.merge.SharesMerge;
import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;
import com.minonia.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class Matrix {
    /**
     * Tag passed to log.e when merge fails.
     */
    static final String tag = Matrix.class.getSimpleName();

    final Log log;

    private Map<TimeInterval, List<Count>> counts = new HashMap<TimeInterval, List<Count>>();
    private Map<TimeInterval, List<Album>> albums = new HashMap<TimeInterval, List<Album>>();
    private Map<TimeInterval, List<Playlist>> playlists = new HashMap<TimeInterval, List<Playlist>>();
    private Map<TimeInterval, List<Share>> shares = new HashMap<TimeInterval, List<Share>>();
    private Map<TimeInterval, List<Groupspace>> groupspaces = new HashMap<TimeInterval, List<Groupspace>>();
    /**
     * Only the write side of this lock is taken, by merge and mergeShares; the getters, setters
     * and clear do not touch it.
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock();

    public Matrix(Log log) {
        this.log = log;
    }

    public final Map<TimeInterval, List<Count>> getCounts() { return counts; }
    /**
     * Replaces the reference only, so an OrderedIntervals built earlier still reads the previous
     * map.
     */
    public final synchronized void setCounts(Map<TimeInterval, List<Count>> counts) { this.counts = counts; }

    public final Map<TimeInterval, List<Album>> getAlbums() { return albums; }
    public final void setAlbums(final Map<TimeInterval, List<Album>> albums) { this.albums = albums; }
    public final Map<TimeInterval, List<Playlist>> getPlaylists() { return playlists; }
    public final synchronized void setPlaylists(Map<TimeInterval, List<Playlist>> playlists) { this.playlists = playlists; }
    public final Map<TimeInterval, List<Share>> getShares() { return shares; }
    public final synchronized void setShares(Map<TimeInterval, List<Share>> shares) { this.shares = shares; }
    public final Map<TimeInterval, List<Groupspace>> getGroupspaces() { return groupspaces; }
    public final synchronized void setGroupspaces(Map<TimeInterval, List<Groupspace>> groupspaces) { this.groupspaces = groupspaces; }

    /**
     * Merges the other matrix's counts, albums, playlists and shares into this one under the write
     * lock. Returns true if any of the four merges reported true. If an exception is thrown, it
     * is logged and true is returned, as the matrix may be half merged, and finally still releases
     * the lock.
     */
    public final boolean merge(final Matrix other, final boolean isDeviceContacts) {
        boolean res = false;
        final Lock writeLock = this.lock.writeLock();
        try {
            writeLock.lock();
            // The non-short-circuit |= runs all four merges even after an earlier one returns
            // true. For example, results false, true, false, false give res true, and every map
            // has still been merged.
            res |= new CountsMerge(log, this.counts, other.counts, isDeviceContacts).mergeCounts();
            res |= new AlbumsMerge(log, this.albums, other.albums).mergeAlbums();
            res |= new PlaylistsMerge(log, this.playlists, other.playlists).mergePlaylists();
            res |= new SharesMerge(log, this.shares, other.shares).mergeShares();

            String sres = "merge result is ";
            String s = String.valueOf(res);
            sres += s;
        }
        catch(Exception e) {
            log.e(tag, "merge failed: ", e);
            return true;
        }
        finally {
            writeLock.unlock();
        }
        return res;
    }

    /**
     * Merges only the shares map, holding this object's monitor and the write lock.
     */
    public final synchronized boolean mergeShares(final Matrix other) {
        final Lock writeLock = this.lock.writeLock();
        writeLock.lock();
        try {
            // The merge result is computed before finally releases the write lock, so the unlock
            // does not affect the returned value.
            return new SharesMerge(log, this.shares, other.shares).mergeShares();
        }
        finally {
            writeLock.unlock();
        }
    }

    /**
     * The maps are emptied in place rather than replaced. An OrderedIntervals already built over
     * them keeps its interval list, but its isEmpty will now report true.
     */
    public final void clear() {
        this.albums.clear();
        this.counts.clear();
        this.playlists.clear();
        this.shares.clear();
        this.groupspaces.clear();
    }

    /**
     * Builds a new view on every call. The intervals are computed once in that constructor, so
     * later changes to the maps are not reflected in them.
     */
    public final OrderedIntervals getOrderedIntervals() {
    	return new OrderedIntervals(this.counts, this.albums, this.playlists,
                                    this.shares, this.groupspaces);
    }
}
