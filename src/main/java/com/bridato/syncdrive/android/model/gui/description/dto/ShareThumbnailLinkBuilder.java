package com.bridato.syncdrive.android.model.gui.description.dto;

import com.minonia.configs.Recipe;

/**
 * Thumbnail links of a shared resource: the share's own "thumbnail" link with the size
 * parameters, where the share gives one; else the owner's media links.
 */
public class ShareThumbnailLinkBuilder extends ThumbnailLinkBuilderImpl {
    private static final long serialVersionUID = 1L;

    private final String mHref;

    public ShareThumbnailLinkBuilder(String mediaAddr, String searchTw, String searchTh, int albumArtIconSize,
            String videoTranscodeRecipe, String audioTranscodeRecipe, Recipe thumbnailRecipe, String href,
            String contentToken, int width, int height, ThumbnailLinkBuilderImpl.MediaType mediaType) {
        super(mediaAddr, searchTw, searchTh, albumArtIconSize, videoTranscodeRecipe, audioTranscodeRecipe,
                thumbnailRecipe, contentToken, width, height, mediaType);
        mHref = href;
    }

    @Override
    public String getThumbnailLink(boolean isAlbumArtUrl) {
        if (mHref == null) {
            return super.getThumbnailLink(isAlbumArtUrl);
        }
        return mHref + (mHref.indexOf('?') < 0 ? "?" : "&") + mSearchTw + "=" + getWidth() + "&" + mSearchTh + "="
                + getHeight();
    }
}
