/*
 * Abstract base for items that stand for a collection of media rather than a single file. It keeps
 * the repository paths the collection spans, a share location, an element count and a
 * smart-collection flag. Subclasses supply the group type and the string key that goes with it.
 */
package com.minonia.containers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class GroupDescriptionItem extends DescriptionItem {

    private static final long serialVersionUID = -4026113109073117368L;
    public static final String GROUP_TYPE_PICTURE = "image";
    public static final String GROUP_TYPE_VIDEO = "video";
    public static final String GROUP_TYPE_MUSIC = "music";
    public static final String GROUP_TYPE_GALLERY = "image-video";
    private String mShareLocation;
    /**
     * Starts as an empty list. setReposPath stores the list it is given, including null, and
     * getReposPath returns that same list, so changes made by a caller show up here.
     */
    private List<String> mReposPath = new ArrayList<>();
    /**
     * Overrides the base count so groups keep their own total; TimeLineDescriptionItem.absorb adds
     * into it.
     */
    private int mNumberOfElements;
    private boolean mIsSmartCollection;

    public List<String> getReposPath() {
        return mReposPath;
    }

    public void setShareLocation(String shareLocation) {
        this.mShareLocation = shareLocation;
    }

    public String getShareLocation() {
        return mShareLocation;
    }

    public void setReposPath(List<String> reposPath) {
        mReposPath = reposPath;
    }

    @Override
    public int getNumberOfElements() {
        return mNumberOfElements;
    }

    @Override
    public void setNumberOfElements(int numberOfElements) {
        this.mNumberOfElements = numberOfElements;
    }

    public boolean isSmartCollection() {
        return mIsSmartCollection;
    }

    public void setSmartColection(boolean isSmartColection) {
        this.mIsSmartCollection = isSmartColection;
    }

    @Override
    public String toString() {
        // Prints the path count and the paths, for example "size[2]: [a, b]", and falls back to
        // the base text when the list has been set to null.
        return (mReposPath != null) ? "size[" + mReposPath.size() + "]: " + Arrays.toString(mReposPath.toArray()) : super.toString();

    }

    /**
     * The key is one of the GROUP_TYPE_* strings, such as "image" for picture albums.
     */
    public abstract String getKeyOfGroupDescriptionItemType();

    public abstract GroupDescriptionItemType getGroupDescriptionItemType();

    public enum GroupDescriptionItemType {
        PICTURE_ALBUM, VIDEO_PLAYLIST, MUSIC_PLAYLIST, GALLERY_ALBUM, TIME_LINE
    }

}
