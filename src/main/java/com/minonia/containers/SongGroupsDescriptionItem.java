/*
 * Describes a music group: an artist, album, playlist or genre, chosen by a fixed type string at
 * construction. Only albums show an icon, and that flag travels into the visitor call. Equality
 * tries the group UID first, then the collection name, then the base comparison. Album art comes
 * from the thumbnail link builder when one is set.
 */
package com.minonia.containers;

import android.text.TextUtils;

import com.minonia.containers.visitors.DescriptionVisitor;

public class SongGroupsDescriptionItem extends GroupDescriptionItem {

    public static final String TYPE_ARTISTS = "ARTISTS";
    public static final String TYPE_ALBUMS = "ALBUMS";
    public static final String TYPE_PLAYLISTS = "PLAYLISTS";
    public static final String TYPE_GENRES = "GENRES";

    private static final long serialVersionUID = -8784912608168753490L;

    private String mAlbumArtPath;
    private String mImagePath;
    /**
     * Expected to be one of the TYPE_* constants. Any other string is accepted, yields no icon and
     * is not a playlist.
     */
    private final String mTypeOfItem;
    private final boolean mShowIcon;

    public SongGroupsDescriptionItem(String typeOfItem) {
        mTypeOfItem = typeOfItem;
        // Fixed here once, so only a group built with "ALBUMS" passes true to the visitor.
        mShowIcon = TYPE_ALBUMS.equals(typeOfItem);
    }

    public String getTypeOfItem() {
        return mTypeOfItem;
    }

    public void setAlbumArtPath(String albumArtPath) {
        this.mAlbumArtPath = albumArtPath;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof SongGroupsDescriptionItem) {
            SongGroupsDescriptionItem other = (SongGroupsDescriptionItem) o;
            // UIDs win when both are non-empty. Collection names are used only when a UID is
            // missing on either side, and only when both names are non-empty. Any other type of
            // argument gives false.
            if (!TextUtils.isEmpty(getGroupUID()) && !TextUtils.isEmpty(other.getGroupUID())) {
                result = getGroupUID().equals(other.getGroupUID());
            } else if (!TextUtils.isEmpty(getCollectionName()) && !TextUtils.isEmpty(other.getCollectionName())) {
                result = getCollectionName().equals(other.getCollectionName());
            } else {
                result = super.equals(o);
            }
        }
        return result;
    }

    @Override
    public String getDisplayedTitle() {
        return getCollectionName();
    }

    public String getImagePath() {
        return mImagePath;
    }

    public void setImagePath(String imagePath) {
        this.mImagePath = imagePath;
    }

    public String getAlbumArtPath(boolean fromAllItems) {
        if (getThumbnailLinkBuilder() != null) {
            // A set builder takes priority and receives fromAllItems; otherwise the stored album
            // art path is returned.
            return getThumbnailLinkBuilder().getThumbnailLink(fromAllItems);
        }
        return mAlbumArtPath;
    }

    public boolean isPlaylists() {
        // Genres count as playlists here as well, so both "PLAYLISTS" and "GENRES" return true.
        return TYPE_PLAYLISTS.equals(mTypeOfItem) || TYPE_GENRES.equals(mTypeOfItem) ;
    }

    @Override
    public void acceptVisitor(DescriptionVisitor visitorItem, ContainersViewHolder viewHolder) {
        visitorItem.visit(this, viewHolder, mShowIcon);
    }

    @Override
    public GroupDescriptionItemType getGroupDescriptionItemType() {
        return GroupDescriptionItemType.MUSIC_PLAYLIST;
    }

    @Override
    public String getKeyOfGroupDescriptionItemType() {
        return GroupDescriptionItem.GROUP_TYPE_MUSIC;
    }
}
