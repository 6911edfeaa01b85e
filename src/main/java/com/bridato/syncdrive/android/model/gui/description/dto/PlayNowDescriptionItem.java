package com.bridato.syncdrive.android.model.gui.description.dto;

import com.minonia.containers.DescriptionItem;
import com.minonia.containers.SongDescriptionItem;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One entry of the play-now queue: a song and the entry's own hash code, which identifies the
 * queue row (the same song can be queued twice). The song's details are read through the entry.
 */
public class PlayNowDescriptionItem extends DescriptionItem {

    private static final long serialVersionUID = 1L;
    private static final AtomicInteger NEXT_HASH = new AtomicInteger((int) System.nanoTime() & 0x3fffffff);

    private final SongDescriptionItem songDescriptionItem;
    private final int hash;

    /** A new queue entry, with a hash code of its own. */
    public PlayNowDescriptionItem(SongDescriptionItem songDescriptionItem) {
        this(songDescriptionItem, NEXT_HASH.incrementAndGet());
    }

    /** The entry stored under the given hash code. */
    public PlayNowDescriptionItem(SongDescriptionItem songDescriptionItem, int hashCode) {
        this.songDescriptionItem = songDescriptionItem;
        this.hash = hashCode;
    }

    public SongDescriptionItem getSongDescriptionItem() {
        return songDescriptionItem;
    }

    @Override
    public String getTitle() {
        return songDescriptionItem.getTitle();
    }

    @Override
    public String getLocalFilePath() {
        return songDescriptionItem.getLocalFilePath();
    }

    @Override
    public String getAuthor() {
        return songDescriptionItem.getAuthor();
    }

    @Override
    public String getFileType() {
        return songDescriptionItem.getFileType();
    }

    @Override
    public boolean isFavorite() {
        return songDescriptionItem.isFavorite();
    }

    @Override
    public void setFavorite(boolean favorite) {
        songDescriptionItem.setFavorite(favorite);
    }

    public String getAlbumArtPath() {
        return songDescriptionItem.getAlbumArtPath();
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof PlayNowDescriptionItem && ((PlayNowDescriptionItem) object).hash == hash;
    }
}
