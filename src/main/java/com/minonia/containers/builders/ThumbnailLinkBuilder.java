package com.minonia.containers.builders;

/**
 * Builds the thumbnail and preview addresses of a description item.
 */
public interface ThumbnailLinkBuilder {
    String getThumbnailLink(boolean isAlbumArtUrl);

    String getPreviewLink(int width, int height);

    int getWidth();

    int getHeight();
}
