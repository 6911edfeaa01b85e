/*
 * Describes one song entry with its length text, album art path, image path, track and an
 * artist-item flag. Identity rests on the id path file: it drives both a cached hash code and
 * equality. Album art comes from the thumbnail link builder when one is set, and otherwise from
 * the stored path. The two-argument acceptVisitor forwards to the visitor with the data flag set
 * to false.
 */
package com.minonia.containers;

import android.text.TextUtils;

import com.minonia.containers.visitors.DescriptionVisitor;

public class SongDescriptionItem extends DescriptionItem {

    public static final String TYPE = "SONG";
    private static final long serialVersionUID = 2515110184580528888L;
    private String mLenghtTime;
    private String mAlbumArtPath;
    private String mImagePath;
    private String mTrack;
    /**
     * Holds the cached path-based hash; 0 means it has not been computed yet, so a path whose hash
     * is 0 is recomputed on every call.
     */
    private int mHashCode;
    private boolean mArtistItem;

    public String getLenghtTime() {
        return mLenghtTime;
    }

    public void setLenghtTime(String lenghtTime) {
        this.mLenghtTime = lenghtTime;
    }

    public void setImagePath(String imagePath) {
        this.mImagePath = imagePath;
    }

    public String getImagePath() {
        return mImagePath;
    }

    @Override
    public String getFileType() {
        return TYPE;
    }

    @Override
    public String getDisplayedTitle() {
        return getTitle();
    }

    public void setAlbumArtPath(String albumArtPath) {
        this.mAlbumArtPath = albumArtPath;
    }

    public String getAlbumArtPath() {
        // A set thumbnail link builder takes priority, asked with true, and the value given to
        // setAlbumArtPath is ignored in that case.
        if (getThumbnailLinkBuilder() != null) {
            return getThumbnailLinkBuilder().getThumbnailLink(true);
        }
        return mAlbumArtPath;
    }

    public void setTrack(String track) {
        this.mTrack = track;
    }

    public String getTrack() {
        return this.mTrack;
    }

    @Override
    public void acceptVisitor(DescriptionVisitor visitorItem, ContainersViewHolder viewHolder) {
        // Same as the three-argument form with showDatafor set to false.
        visitorItem.visit(this, viewHolder, false);
    }

    @Override
    public void acceptVisitor(DescriptionVisitor visitorItem, ContainersViewHolder viewHolder, boolean showDatafor) {
        visitorItem.visit(this, viewHolder, showDatafor);
    }

    @Override
    public int hashCode() {
        if (mHashCode == 0) {
            // An empty path skips caching, so once the path is set a later call computes and keeps
            // its hash instead of reusing the base value.
            if (TextUtils.isEmpty(getIdPathFile())) {
                // not cached: the path may still be set later
                return super.hashCode();
            }
            mHashCode = getIdPathFile().hashCode();
        }
        return mHashCode;
    }

    /**
     * Two songs count as equal when their id paths match; if either id path is empty, their hash
     * codes are compared instead. Other types use the base comparison.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof SongDescriptionItem) {
            SongDescriptionItem other = (SongDescriptionItem) o;
            if (!TextUtils.isEmpty(getIdPathFile()) && !TextUtils.isEmpty(other.getIdPathFile())) {
                result = TextUtils.equals(getIdPathFile(), other.getIdPathFile());
            } else {
                // Used when at least one side has no id path. The result then depends on hashCode,
                // which for an empty path is the base class value.
                result = o.hashCode() == hashCode();
            }
        } else {
            result = super.equals(o);
        }
        return result;
    }

    public void setArtistItem(boolean artistItem) {
        this.mArtistItem = artistItem;
    }

    public boolean isArtistItem() {
        return mArtistItem;
    }
}
