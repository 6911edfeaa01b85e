package com.minonia.containers;

/**
 * The entry a list shows for creating a new album; it holds no content of its own.
 */
public class NewAlbumDescriptionItem extends DescriptionItem {

    public static final String TYPE = "NEW_ALBUM";
    private static final long serialVersionUID = -2961208817331562770L;

    @Override
    public String getFileType() {
        return TYPE;
    }
}
