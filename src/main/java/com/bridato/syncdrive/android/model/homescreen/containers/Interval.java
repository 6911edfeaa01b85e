/*
 * Collects the home screen entries of one time interval and presents them, with a heading, as a
 * single indexed sequence. Position 0 is a fresh Heading, followed by counts, albums, playlists,
 * shares and groupspaces in that order. The getters return the live lists, so callers fill them
 * directly and getItemCount and getItem follow at once.
 */
package com.bridato.syncdrive.android.model.homescreen.containers;

import com.bridato.syncdrive.android.model.homescreen.containers.counts.Count;
import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;

import java.util.ArrayList;
import java.util.List;

public class Interval {

    private final TimeInterval timeInterval;

    private final List<Count> counts = new ArrayList<Count>();

    private final List<Album> albums = new ArrayList<Album>();

    private final List<Playlist> playlists = new ArrayList<Playlist>();

    private final List<Share> shares = new ArrayList<Share>();

    private final List<Groupspace> groupspaces = new ArrayList<>();

    public Interval(TimeInterval timeInterval) {
        this.timeInterval = timeInterval;
    }

    public final TimeInterval getTimeInterval() {
        return timeInterval;
    }

    public final List<Album> getAlbums() {
        return albums;
    }

    public final List<Count> getCounts() {
        return counts;
    }

    public final List<Playlist> getPlaylists() {
        return playlists;
    }

    public final List<Share> getShares() {
        return shares;
    }

    public final List<Groupspace> getGroupspaces() {
        return groupspaces;
    }

    public final int getItemCount() {
        // 1 for the heading
        return albums.size() + playlists.size() + shares.size() + counts.size() + groupspaces.size() + 1;
    }

    /**
     * Walks the lists in display order, subtracting each list's size until the index falls inside
     * one. With 2 counts and 3 albums, index 4 gives i = 3, which misses counts; then i = 1 picks
     * the second album. An index past the end, or below 0, yields null.
     */
    public final Base getItem(int index) {
        Base base;

        if (index == 0) {
            base = new Heading(timeInterval);
        } else {
            int i = index - 1;

            base = itemAt(counts, i);
            if (base == null) {
                i -= counts.size();
                base = itemAt(albums, i);
            }

            if (base == null) {
                i -= albums.size();
                base = itemAt(playlists, i);
            }

            if (base == null) {
                i -= playlists.size();
                base = itemAt(shares, i);
            }

            if (base == null) {
                i -= shares.size();
                base = itemAt(groupspaces, i);
            }
        }

        return base;
    }

    /**
     * Returns null rather than throwing when the index is out of range; each element is cast to
     * Base.
     */
    private static Base itemAt(List<?> items, int index) {
        return index < 0 || index >= items.size() ? null : (Base) items.get(index);
    }
}
