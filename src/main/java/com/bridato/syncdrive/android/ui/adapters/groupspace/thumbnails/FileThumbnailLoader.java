/*
 * Fills image views with thumbnails for the file items of a page. populateThumbnails walks the
 * page's items and skips any with an empty content token. It hands each remaining item to
 * setThumbnail with the next free button, then hides the buttons it did not use. setThumbnail
 * first shows a default icon chosen by file extension. When the view can draw, it picks a media
 * type from the MIME type, builds a thumbnail link from configuration values and asks the playlist
 * helper for a drawable, passing the response listener along; if none is returned, the default
 * icon stays, with a shadow when shadow utils exist.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace.thumbnails;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.dto.ThumbnailLinkBuilderImpl;
import com.bridato.syncdrive.android.model.homescreen.engine.cog.PlaylistThumbnailHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.util.ShareIconsHelper;
import com.bridato.syncdrive.android.ui.util.ThumbnailShadowsUtils;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileItem;
import com.minonia.thumbnails.ThumbnailCacheManager;
import com.minonia.util.Log;

import org.apache.commons.io.FilenameUtils;

public class FileThumbnailLoader {

    protected final ThumbnailShadowsUtils shadowsUtils;
    protected final ApiConfigManager apiConfigManager;
    protected final ThumbnailCacheManagerProvider thumbnailCacheManagerProvider;
    protected final Log log;
    protected final PlaylistThumbnailHelper playlistThumbnailHelper;
    protected final ShareIconsHelper shareIconsHelper;
    /**
     * Fixed in the constructor from whether shadow utils were supplied, since the constructor
     * accepts null for them.
     */
    protected final boolean hasShadowUtils;

    public FileThumbnailLoader(Log log, ApiConfigManager apiConfigManager,
                               ThumbnailCacheManagerProvider thumbnailCacheManagerProvider,
                               ShareIconsHelper shareIconsHelper,
                               @Nullable ThumbnailShadowsUtils thumbnailShadowsUtils,
                               PlaylistThumbnailHelper playlistThumbnailHelper) {
        this.shareIconsHelper = shareIconsHelper;
        this.apiConfigManager = apiConfigManager;
        this.thumbnailCacheManagerProvider = thumbnailCacheManagerProvider;
        this.shadowsUtils = thumbnailShadowsUtils;
        this.hasShadowUtils = this.shadowsUtils != null;
        this.log = log;
        this.playlistThumbnailHelper = playlistThumbnailHelper;
    }

    /**
     * Returns how many buttons received a thumbnail, never more than buttons.length, while size
     * bounds which item indices are read. Example: size 5, three buttons, items 0 and 2 with empty
     * tokens: items 1, 3 and 4 fill buttons 0 to 2 and the result is 3.
     */
    public final int populateThumbnails(IPage mItemBoard, int size, ImageButton[] buttons,
                               ThumbnailCacheManager.OnLoadResponseListener responseListener) {
        int filled = 0;
        try {
            for (int i = 0; i < size && filled < buttons.length; i++) {
                IPDFileItem aItem = (IPDFileItem) mItemBoard.getItems().getItem(i);
                // An item with an empty content token is treated as a folder and skipped without
                // using up a button.
                if (TextUtils.isEmpty(aItem.getContentToken())) {
                    new StringBuilder("skip folder ").append(aItem);
                } else {
                    // Passing false means a view not yet attached to a window keeps only its
                    // default icon.
                    setThumbnail(aItem, buttons[filled++], responseListener, false);
                }
            }
        } catch (Exception e) {
            new StringBuilder("Unable to populate thumbnails : ").append(e.getMessage());
        }

        // Buttons not filled in this pass are hidden, including all of them when an exception
        // stopped the loop before anything was set.
        for (int i = filled; i < buttons.length; i++) {
            buttons[i].setVisibility(View.GONE);
        }

        return filled;
    }


    /**
     * Does nothing for a null item; ignoreViewIsAttachedState forces the thumbnail load even when
     * the view is not attached.
     */
    public final void setThumbnail(IPDFileItem item, ImageView thumbnailButton,
                                   ThumbnailCacheManager.OnLoadResponseListener responseListener,
                                   boolean ignoreViewIsAttachedState) {
        if (item != null) {
            String filename = item.getName();
            String extension = FilenameUtils.getExtension(filename);
            // The icon is looked up from the file extension and falls back to default_file_icon.
            int defaultIcon = shareIconsHelper.getIconForExtension(extension, R.drawable.default_file_icon, false);
            final String file = item.getContentToken();
            Object[] nameArgs = new Object[]{item.getName()};
            thumbnailButton.setImageResource(defaultIcon);
            thumbnailButton.setVisibility(View.VISIBLE);

            thumbnailButton.setImageResource(defaultIcon);
            thumbnailButton.setVisibility(View.VISIBLE);

            // View.isAttachedToWindow exists only from API 19 (KitKat), so older devices are
            // always treated as able to draw.
            boolean thumbnailCanDraw = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || thumbnailButton.isAttachedToWindow();
            if (thumbnailCanDraw || ignoreViewIsAttachedState) {
                // The item must be a PDFileItem at runtime, otherwise this cast throws.
                final String mimeType = ((PDFileItem) item).getMimeType();
                // Captured after the default icon was set, so this is the fallback drawable used
                // below.
                Drawable d = thumbnailButton.getDrawable();
                ThumbnailLinkBuilderImpl.MediaType mediaType;
                // Matching is case-insensitive on the prefix: "Audio/mpeg" gives AUDIO,
                // "video/mp4" gives VIDEO, and "image/jpeg", "application/pdf" or a null MIME type
                // give PHOTO.
                if (mimeType != null) {
                    final String mimeLowerCase = mimeType.toLowerCase();
                    if (mimeLowerCase.startsWith("audio")) {
                        mediaType = ThumbnailLinkBuilderImpl.MediaType.AUDIO;
                    } else if (mimeLowerCase.startsWith("video")) {
                        mediaType = ThumbnailLinkBuilderImpl.MediaType.VIDEO;
                    } else {
                        mediaType = ThumbnailLinkBuilderImpl.MediaType.PHOTO;
                    }
                } else {
                    mediaType = ThumbnailLinkBuilderImpl.MediaType.PHOTO;
                }

                // Each dimension is raised to at least 128 px; a configured 96x200 becomes
                // 128x200.
                int thumbnailWidth = Math.max(128, apiConfigManager.getThumbnailWidth());
                int thumbnailHeight = Math.max(128, apiConfigManager.getThumbnailHeight());

                ThumbnailLinkBuilderImpl thumbnailLinkBuilder = new ThumbnailLinkBuilderImpl(apiConfigManager.getMediaUrl(),
                        apiConfigManager.getTwParam(), apiConfigManager.getThParam(),
                        apiConfigManager.getChunkRetryCount(), apiConfigManager.getVideoTranscodeRecipe(),
                        apiConfigManager.getVideoTranscodeRecipeString(), apiConfigManager.getThumbnailRecipe(),
                        file, thumbnailWidth, thumbnailHeight, mediaType);
                Drawable thumbnail = playlistThumbnailHelper.loadThumbnailWithBuilder(thumbnailButton, file, thumbnailLinkBuilder, responseListener);
                // With no drawable from the helper, the default icon is shown again, shadowed only
                // when shadow utils were given.
                if (thumbnail == null) {
                    if (shadowsUtils != null && hasShadowUtils) {
                        d = shadowsUtils.createShadowDrawable(d, false);
                    }
                    thumbnail = d;
                }
                thumbnailButton.setVisibility(View.VISIBLE);
                thumbnailButton.setImageDrawable(thumbnail);
            }
        }
    }
}
