/*
 * Builds thumbnail, album-art and preview addresses for one stored item by joining the media
 * address, a path segment, the content token and size parameters or a recipe name. Each address is
 * wrapped in a Link and only that Link's path is returned. The thumbnail recipe, when present,
 * takes precedence over the stored width and height both in getThumbnailLink and in getWidth and
 * getHeight, so the reported size matches the address built.
 */
package com.bridato.syncdrive.android.model.gui.description.dto;

import android.text.TextUtils;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Link;
import com.minonia.configs.Recipe;
import com.minonia.containers.builders.ThumbnailLinkBuilder;

import java.io.Serializable;

public class ThumbnailLinkBuilderImpl implements ThumbnailLinkBuilder, Serializable {

    private static final long serialVersionUID = 9018135311661961975L;

    private final String mMediaAddr;
    protected final String mSearchTw;
    protected final String mSearchTh;
    private final int mAlbumArtIconSize;
    private final String mVideoTranscodeRecipe;
    private final String mAudioTranscodeRecipe;
    protected Recipe mThumbnailRecipe;
    protected final String mContentToken;
    protected final boolean mIsContentTokenNull;
    protected final int mWidth;
    protected final int mHeight;
    protected final ThumbnailLinkBuilderImpl.MediaType mMediaType;

    public ThumbnailLinkBuilderImpl(String mediaAddr, String searchTw, String searchTh,
            int albumArtIconSize, String videoTranscodeRecipe, String audioTranscodeRecipe,
            Recipe thumbnailRecipe, String contentToken, int width, int height,
            ThumbnailLinkBuilderImpl.MediaType mediaType) {
        super();
        this.mMediaAddr = mediaAddr;
        this.mSearchTw = searchTw;
        this.mSearchTh = searchTh;
        this.mAlbumArtIconSize = albumArtIconSize;
        this.mVideoTranscodeRecipe = videoTranscodeRecipe;
        this.mAudioTranscodeRecipe = audioTranscodeRecipe;
        this.mThumbnailRecipe = thumbnailRecipe;
        this.mContentToken = contentToken;
        // Set once at construction from TextUtils.isEmpty, so it is true for both a null and an
        // empty token.
        this.mIsContentTokenNull = TextUtils.isEmpty(contentToken);
        this.mWidth = width;
        this.mHeight = height;
        this.mMediaType = mediaType;
    }

    @Override
    public String getThumbnailLink(boolean isAlbumArtUrl) {
        String path = null;
        // Album art always asks for a square image, using the icon size for both the width and
        // height parameters, whatever the recipe or stored size.
        if (isAlbumArtUrl) {
            path = new Link(mMediaAddr + "thumbnail/" + mContentToken + "?" +
                    mSearchTw + "=" + mAlbumArtIconSize +
                    "&" + mSearchTh + "=" + mAlbumArtIconSize, "content.alternate",
                    "image/jpeg", String.valueOf(mAlbumArtIconSize), String.valueOf(mAlbumArtIconSize)).getPath();
        } else if (mThumbnailRecipe != null) {
            // With a recipe, the address names the recipe after the token, and the recipe also
            // supplies the mime type and dimensions given to the Link.
            path = new Link(mMediaAddr + "alternate/" + mContentToken +
                    "/" + mThumbnailRecipe.getName(), "content.alternate",
                    mThumbnailRecipe.getMimeType(), String.valueOf(mThumbnailRecipe.getWidth()),
                    String.valueOf(mThumbnailRecipe.getHeight())).getPath();
        } else {
            // Without a recipe, the stored size goes into the query, for example width 320 and
            // height 240 give "thumbnail/<token>?<tw>=320&<th>=240".
            path = new Link(mMediaAddr + "thumbnail/" + mContentToken + "?" + mSearchTw + "=" + mWidth +
                    "&" + mSearchTh + "=" + mHeight, "content.alternate", 
                    "image/jpeg", String.valueOf(mWidth), String.valueOf(mHeight)).getPath();
        }
        return path;
    }

    @Override
    public String getPreviewLink(int width, int height) {
        // Video and audio previews ignore the width and height arguments and point at the stored
        // transcode recipe, while photo previews put the arguments into the thumbnail query.
        if (mMediaType == ThumbnailLinkBuilderImpl.MediaType.VIDEO) {
            return new Link(mMediaAddr + "alternate/" + mContentToken + "/" + mVideoTranscodeRecipe,
                    "content.alternate", "video/mp4").getPath();
        } else if (mMediaType == ThumbnailLinkBuilderImpl.MediaType.PHOTO) {
            return new Link(mMediaAddr + "thumbnail/" + mContentToken + "?" +
                    mSearchTw + "=" + width + 
                    "&" + mSearchTh + "=" + height, "content.alternate", "image/jpeg").getPath();
        } else if (mMediaType ==  ThumbnailLinkBuilderImpl.MediaType.AUDIO) {
            return new Link(mMediaAddr + "alternate/" + mContentToken + "/" + mAudioTranscodeRecipe,
                    "content.alternate", "audio/mpeg").getPath();
        }
        // Reached only when the media type is null, since each of the three enum values returns
        // above.
        return null;
    }

    @Override
    public int getWidth() {
        // Reports the recipe's width when a recipe is set, matching the size used by
        // getThumbnailLink.
        return mThumbnailRecipe != null ? mThumbnailRecipe.getWidth() : mWidth;
    }

    @Override
    public int getHeight() {
        return mThumbnailRecipe != null ? mThumbnailRecipe.getHeight() : mHeight;
    }

    public boolean isContentTokenNull() {
        return mIsContentTokenNull;
    }

    public enum MediaType {
        PHOTO,
        VIDEO,
        AUDIO
    }
}
