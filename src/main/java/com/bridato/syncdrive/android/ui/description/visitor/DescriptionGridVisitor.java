/*
 * Binds each kind of container item to a grid cell's view holder through visitor callbacks, with
 * one overload per item type. The constructor sizes thumbnails from configuration and pre-scales
 * four placeholder drawables. Most visit methods then fall back on those placeholders when no
 * cloud thumbnail, album art or element count is available. Most visits fill the title and
 * subtitle views the holder has, pick an icon (cloud thumbnail, extension icon, resource or
 * placeholder), then refresh badge, permission, favorite and offline indicators. On tablet
 * layouts, song, movie and picture cells get extra text, with null titles replaced by a single
 * space. Collections get thumbnails through synthetic URIs built from the group UID and the
 * repository path hash.
 */
package com.bridato.syncdrive.android.ui.description.visitor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.bridato.syncdrive.android.model.application.ErrorListener;
import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.util.RepositoryHelperUtils;
import com.bridato.syncdrive.android.ui.util.ResourcesHelper;
import com.bridato.syncdrive.android.ui.util.ThumbnailShadowsUtils;
import com.minonia.containers.ContainersViewHolder;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.DetailFormatter;
import com.minonia.containers.DocumentDescriptionItem;
import com.minonia.containers.FolderDescriptionItem;
import com.minonia.containers.GalleryAlbumsDescriptionItem;
import com.minonia.containers.MovieDescriptionItem;
import com.minonia.containers.NotSupportedDescriptionItem;
import com.minonia.containers.PictureAlbumsDescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.containers.RepositoryDescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.containers.SongGroupsDescriptionItem;
import com.minonia.containers.TimeLineDescriptionItem;
import com.minonia.containers.VideoCollectionsDescriptionItem;
import com.minonia.thumbnails.ThumbnailCachingConfig;
import com.minonia.util.Log;

import javax.inject.Inject;

/**
 * Grid-cell visitor for holders whose views may be absent depending on layout, so every title,
 * subtitle, type and thumbnail view access is null-checked first.
 */
public class DescriptionGridVisitor extends CachableDescriptionVisitor {

    private final DetailFormatter detailFormatter;
    private final ThumbnailCachingConfig thumbnailCachingConfig;
    /**
     * True on tablet UI; switches song, movie and picture cells to the detailed text layout, where
     * null text becomes " ".
     */
    private final boolean detailed;
    /**
     * Format string read once in the constructor and applied with String.format to song-group
     * element counts.
     */
    private final String elementCountFormat;
    /**
     * Used for plural item-count strings and for the timeline fallback collection name.
     */
    private final Resources resources;

    @Inject
    public DescriptionGridVisitor(Context context,
            Log log,
            ApiConfigManager configManager,
            ThumbnailCacheManagerProvider thumbnailCacheManagerProvider,
            ThumbnailCachingConfig thumbnailConfig,
            ResourcesHelper resourcesHelper,
            BaseActivityUtils activityUtils,
            DetailFormatter detailformatter,
            Resources resources,
            ThumbnailShadowsUtils thumbnailShadowsUtils,
            RepositoryHelperUtils repositoryHelperUtils,
            ErrorListener errorListener) {
        super(context,
                log,
                configManager,
                thumbnailCacheManagerProvider,
                resourcesHelper,
                thumbnailShadowsUtils,
                activityUtils,
                repositoryHelperUtils,
                errorListener);
        thumbnailCachingConfig = thumbnailConfig;
        detailFormatter = detailformatter;
        this.resources = resources;

        // Evaluated once at construction, so a visitor keeps the layout mode it was created with.
        detailed = activityUtils.isTabletUi();

        // Must run before the placeholder loads below, which scale each drawable to a
        // thumbnailSize square.
        thumbnailSize = thumbnailCachingConfig.getThumbnailSize(getContext(), R.dimen.grid_thumbnail_size);
        // 16:9 of the thumbnail size
        itemPadding = (int) (1.7777777778 * thumbnailSize);
        // Placeholders are decoded and scaled once here and shared by every bind, so visits never
        // reload these resources per cell.
        defaultBackground =
                loadScaledResource(R.drawable.generic_file_thumbnail, thumbnailSize, thumbnailSize);
        pictureBackground =
                loadScaledResource(R.drawable.picture_placeholder, thumbnailSize, thumbnailSize);
        movieBackground =
                loadScaledResource(R.drawable.video_placeholder, thumbnailSize, thumbnailSize);
        songBackground =
                loadScaledResource(R.drawable.song_placeholder, thumbnailSize, thumbnailSize);
        elementCountFormat = getContext().getString(R.string.song_count_format);
    }

    @Override
    public final void visitDescriptionItem(DescriptionItem item, ContainersViewHolder holder) {
        setBackgroundBlack(holder, Color.BLACK);
        setIconDrawable(holder, defaultBackground);
        setFavoriteVisibility(holder, false);
        updateOfflineIcon(item, holder);
    }

    @Override
    public final void visit(SongDescriptionItem item, final ContainersViewHolder holder,
            boolean isGroup) {

        // Tablet branch puts the author in the subtitle view when present, otherwise in the type
        // view; the " " substitution keeps a null title or author from clearing the text.
        if (detailed) {
            final String songTitle = item.getDisplayedTitle();
            if (holder.getTitleView() != null) {
                holder.getTitleView().setText(songTitle != null ? songTitle : " ");
            }
            final String authorText = item.getAuthor();
            if (holder.getSubtitleView() != null) {
                holder.getSubtitleView().setText(authorText != null ? authorText : " ");
            } else if (holder.getTypeView() != null) {
                holder.getTypeView().setText(authorText != null ? authorText : " ");
            }
        } else {
            // Phone branch writes title and author exactly as returned, null included, and uses
            // only the type view for the author.
            final String songTitle = item.getDisplayedTitle();
            if (holder.getTitleView() != null) {
                holder.getTitleView().setText(songTitle);
            }
            final String authorText = item.getAuthor();
            if (holder.getTypeView() != null) {
                holder.getTypeView().setText(authorText);
            }
        }
        // Requests the cloud thumbnail at thumbnailSize square, with songBackground as the
        // fallback drawable.
        setIconDrawable(holder, loadCloudThumbnail(item, holder, thumbnailSize, thumbnailSize,
                songBackground));
        setBadgeVisible(holder, item.isSelected());
        updatePermissionVisibility(item, holder);
        // updateFavoriteVisibility runs before setFavoriteVisibility(holder, false) sets the
        // preview view to GONE.
        updateFavoriteVisibility(item, holder);
        setFavoriteVisibility(holder, false);
        updateOfflineIcon(item, holder);
    }

    @Override
    public final void visit(MovieDescriptionItem item,
            final ContainersViewHolder holder) {
        setBackgroundBlack(holder, Color.BLACK);
        // Non-tablet movie cells get no title or subtitle text here; only the thumbnail and
        // indicators are set.
        if (detailed) {
            final String movieTitle = item.getDisplayedTitle();
            if (holder.getTitleView() != null) {
                holder.getTitleView().setText(movieTitle != null ? movieTitle : " ");
            }
            if (holder.getSubtitleView() != null) {
                holder.getSubtitleView().setText(item.getFormattedSize(detailFormatter));
            }
        }
        setIconDrawable(holder, loadCloudThumbnail(item, holder, thumbnailSize, thumbnailSize,
                movieBackground));
        setBadgeVisible(holder, item.isSelected());
        updatePermissionVisibility(item, holder);
        updateFavoriteVisibility(item, holder);
        // Movies are the only items here that pass true, so the preview view is shown only on
        // movie cells.
        setFavoriteVisibility(holder, true);
        updateOfflineIcon(item, holder);
    }

    @Override
    public final void visit(DocumentDescriptionItem item,
            final ContainersViewHolder holder) {
        setBackgroundBlack(holder, Color.BLACK);
        // Document title is set without the null-to-space substitution, whatever the detailed
        // flag.
        if (holder.getTitleView() != null) {
            holder.getTitleView().setText(item.getDisplayedTitle());
        }
        if (holder.getSubtitleView() != null) {
            holder.getSubtitleView().setText(detailFormatter.formatDateShort(item.getCreationDate(), true));
        }
        // Icon is chosen by file extension with generic_file_thumbnail as the default resource; no
        // cloud thumbnail is requested for documents.
        setExtensionIcon(holder, item, R.drawable.generic_file_thumbnail);
        setBadgeVisible(holder, item.isSelected());
        // Documents, unsupported items and repositories are the only items that call
        // setViewVisible with false.
        setViewVisible(holder, false);
        updateFavoriteVisibility(item, holder);
        setFavoriteVisibility(holder, false);
        updateOfflineIcon(item, holder);
    }

    @Override
    public final void visit(PictureDescriptionItem item,
            final ContainersViewHolder holder) {
        setBackgroundBlack(holder, Color.BLACK);
        if (detailed) {
            final String imageTitle = item.getDisplayedTitle();
            if (holder.getTitleView() != null) {
                holder.getTitleView().setText(imageTitle != null ? imageTitle : " ");
            }
            if (holder.getSubtitleView() != null) {
                // Subtitle combines the file size and image resolution as formatted by
                // detailFormatter.
                holder.getSubtitleView().setText(item.getFormattedSizeAndResolution(detailFormatter));
            }
        }
        setIconDrawable(holder, loadCloudThumbnail(item, holder, thumbnailSize, thumbnailSize,
                pictureBackground));
        setBadgeVisible(holder, item.isSelected());
        updatePermissionVisibility(item, holder);
        updateFavoriteVisibility(item, holder);
        setFavoriteVisibility(holder, false);
        updateOfflineIcon(item, holder);
    }

    @Override
    public final void visit(SongGroupsDescriptionItem item,
            final ContainersViewHolder holder, boolean firstItemBound) {
        setBackgroundBlack(holder, Color.BLACK);
        if (holder.getTitleView() != null) {
            holder.getTitleView().setText(item.getDisplayedTitle());
        }
        if (holder.getSubtitleView() != null) {
            // The count goes through String.format and is not pluralized, unlike the album and
            // collection counts below, which use getQuantityString.
            holder.getSubtitleView().setText(String.format(elementCountFormat, item.getNumberOfElements()));
        }
        // Album art is resolved only when the layout has a thumbnail view; otherwise the icon is
        // left as it was.
        if (holder.getThumbnailView() != null) {
            final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            boolean loaded = false;
            Bitmap bitmap = null;
            final String file = item.getAlbumArtPath(false);
            // An empty or null path skips both branches, leaving loaded false and bitmap null, so
            // the cell ends on songBackground.
            if (!TextUtils.isEmpty(file)) {
                // Remote album art goes through the thumbnail cache, local files are decoded directly
                if (file.startsWith("http:") || file.startsWith("https:")) {
                    // The prefix match is case-sensitive, so a path starting "HTTPS:" takes the
                    // local decode branch; the URL is wrapped with createDescriptionItem(file,
                    // file) so it is fetched like any cloud item.
                    Drawable drawable =
                            loadCloudThumbnail(createDescriptionItem(file, file), holder,
                                    thumbnailSize, thumbnailSize, songBackground);
                    setIconDrawable(holder, drawable);
                    // A null drawable leaves loaded false, and because bitmap stays null in this
                    // branch, the fallback below replaces it with songBackground.
                    loaded = drawable != null;
                } else {
                    // decodeFile returns null when the file is missing or cannot be decoded, which
                    // also ends on songBackground; the options set no sampling, so the bitmap is
                    // decoded at full size.
                    bitmap = BitmapFactory.decodeFile(item.getAlbumArtPath(false), bitmapOptions);
                }
            }
            if (!loaded) {
                if (bitmap != null) {
                    setIconBitmap(holder, bitmap);
                } else {
                    setIconDrawable(holder, songBackground);
                }
            }
        }
        setBadgeVisible(holder, item.isSelected());
        setFavoriteVisibility(holder, false);
        updatePermissionVisibility(item, holder);
        updateOfflineIcon(item, holder);
    }

    @Override
    public final void visit(FolderDescriptionItem item,
            final ContainersViewHolder holder) {

        if (holder.getTitleView() != null) {
            holder.getTitleView().setText(item.getDisplayedTitle());
        }
        if (holder.getSubtitleView() != null) {
            // A single space overwrites any earlier subtitle on this holder; folders get a fixed
            // resource icon and no thumbnail lookup.
            holder.getSubtitleView().setText(" ");
        }
        setIconResource(holder, R.drawable.folder_icon);
        setBadgeVisible(holder, item.isSelected());
        setFavoriteVisibility(holder, false);
        updatePermissionVisibility(item, holder);
        updateOfflineIcon(item, holder);
        updateFavoriteVisibility(item, holder);
    }

    @Override
    public final void visit(PictureAlbumsDescriptionItem item,
            final ContainersViewHolder holder) {
        setBackgroundBlack(holder, Color.BLACK);
        if (holder.getTitleView() != null) {
            holder.getTitleView().setText(item.getDisplayedTitle());
        }
        if (holder.getSubtitleView() != null) {
            // getQuantityString picks the plural form from the count and also passes the count as
            // the format argument, so 1 selects the locale's singular form.
            final String formattedElementsCount = resources.getQuantityString(R.plurals.item_count, item.getNumberOfElements(), item.getNumberOfElements());
            holder.getSubtitleView().setText(formattedElementsCount);
        }
        // Empty albums skip the cache lookup and show the placeholder directly.
        if (item.getNumberOfElements() > 0) {
            // A null repository path hashes as 0; String.hashCode can be negative, which shows up
            // in the URI as a leading minus sign.
            final int reposPathHashCode = item.getReposPath() == null ? 0 : item.getReposPath().hashCode();
            final String urlString = buildContainerUri("playlist://picture/", item.getGroupUID(), reposPathHashCode);
            setIconDrawable(holder, loadCloudThumbnail(createDescriptionItem(urlString, urlString), holder, thumbnailSize, thumbnailSize, pictureBackground));
        } else {
            setIconDrawable(holder, pictureBackground);
        }
        setBadgeVisible(holder, item.isSelected());
        setFavoriteVisibility(holder, false);
        updatePermissionVisibility(item, holder);
        // Smart-collection visibility is updated only for picture albums, gallery albums and video
        // collections.
        updateSmartCollectionVisibility(item, holder);
        updateOfflineIcon(item, holder);

    }

    @Override
    public final void visit(GalleryAlbumsDescriptionItem item,
            final ContainersViewHolder holder) {
        setBackgroundBlack(holder, Color.BLACK);
        if (holder.getTitleView() != null) {
            holder.getTitleView().setText(item.getDisplayedTitle());
        }
        if (holder.getSubtitleView() != null) {
            final String formattedElementsCount = resources.getQuantityString(R.plurals.item_count, item.getNumberOfElements(), item.getNumberOfElements());
            holder.getSubtitleView().setText(formattedElementsCount);
        }
        if (item.getNumberOfElements() > 0) {
            final int reposPathHashCode = item.getReposPath() == null ? 0 : item.getReposPath().hashCode();
            final String urlString =  buildContainerUri("gallery://picture/", item.getGroupUID(), reposPathHashCode);
            setIconDrawable(holder, loadCloudThumbnail(createDescriptionItem(urlString, urlString), holder, thumbnailSize, thumbnailSize, pictureBackground));
        } else {
            setIconDrawable(holder, pictureBackground);
        }
        setBadgeVisible(holder, item.isSelected());
        setFavoriteVisibility(holder, false);
        updatePermissionVisibility(item, holder);
        updateSmartCollectionVisibility(item, holder);
        updateOfflineIcon(item, holder);
    }

    @Override
    public final void visit(VideoCollectionsDescriptionItem item,
            final ContainersViewHolder holder) {
        setBackgroundBlack(holder, Color.BLACK);
        if (holder.getTitleView() != null) {
            holder.getTitleView().setText(item.getDisplayedTitle());
        }
        if (holder.getSubtitleView() != null) {
            final String formattedElementsCount = resources.getQuantityString(R.plurals.item_count, item.getNumberOfElements(), item.getNumberOfElements());
            holder.getSubtitleView().setText(formattedElementsCount);
        }
        if (item.getNumberOfElements() > 0) {
            final int pathHashCode = item.getReposPath() == null ? 0 : item.getReposPath().hashCode();
            final String urlString = buildContainerUri("playlist://video/", item.getGroupUID(), pathHashCode);
            setIconDrawable(holder, loadCloudThumbnail(createDescriptionItem(urlString, urlString), holder, thumbnailSize, thumbnailSize, movieBackground));
        } else {
            setIconDrawable(holder, movieBackground);
        }
        setBadgeVisible(holder, item.isSelected());
        setFavoriteVisibility(holder, false);
        updatePermissionVisibility(item, holder);
        updateSmartCollectionVisibility(item, holder);
        updateOfflineIcon(item, holder);
    }

    // Builds "<protocol><pathHashCode>/<groupUid>"
    private String buildContainerUri(String protocol, String groupUid, int pathHashCode) {
        return String.format("%s%d/%s", protocol, pathHashCode, groupUid);
    }

    @Override public final void visit(final TimeLineDescriptionItem item,
            final ContainersViewHolder holder) {
        setBackgroundBlack(holder, Color.BLACK);
        if (holder.getTitleView() != null) {
            // Title comes from the item's own formatter, given detailFormatter and the localized
            // timeline_collection_name string.
            holder.getTitleView().setText(item.getFormattedCollectionName(detailFormatter, resources.getString(com.bridato.syncdrive.android.ui.R.string.timeline_collection_name)));
        }
        if (holder.getSubtitleView() != null) {
            final String formattedElementsCount = resources.getQuantityString(R.plurals.item_count, item.getNumberOfElements(), item.getNumberOfElements());
            holder.getSubtitleView().setText(formattedElementsCount);
        }
        // PHOTOS and MIX timelines fall back to the picture placeholder, every other type to the
        // movie placeholder; the timeline item itself is passed to the thumbnail lookup.
        if (item.getType() == TimeLineDescriptionItem.TimelineType.PHOTOS
                || item.getType() == TimeLineDescriptionItem.TimelineType.MIX) {
            setIconDrawable(holder, loadCloudThumbnail(item, holder, thumbnailSize, thumbnailSize, pictureBackground));
        } else {
            setIconDrawable(holder, loadCloudThumbnail(item, holder, thumbnailSize, thumbnailSize, movieBackground));
        }
        setBadgeVisible(holder, item.isSelected());
        setFavoriteVisibility(holder, false);
        updatePermissionVisibility(item, holder);
        updateOfflineIcon(item, holder);
    }

    /**
     * Empty body: the animate flag has no effect on grid cells.
     */
    @Override
    public final void visitFlag(boolean animate) {
    }

    @Override
    public final void visit(NotSupportedDescriptionItem item,
            ContainersViewHolder holder) {
        if (holder.getTitleView() != null) {
            holder.getTitleView().setText(item.getDisplayedTitle());
        }
        if (holder.getSubtitleView() != null) {
            holder.getSubtitleView().setText(" ");
        }
        // Icon is chosen by extension with the generic file resource as default; unlike documents,
        // no selection badge or background colour is set here.
        setExtensionIcon(holder, item, R.drawable.generic_file_thumbnail);
        setViewVisible(holder, false);
        updateFavoriteVisibility(item, holder);
        setFavoriteVisibility(holder, false);
        updateOfflineIcon(item, holder);
    }

    @Override
    public final void visit(RepositoryDescriptionItem item,
            ContainersViewHolder holder) {
        if (holder.getTitleView() != null) {
            // Repository titles pass through localizeString before display, and the icon is the
            // same folder resource used for plain folders.
            holder.getTitleView().setText(localizeString(item.getDisplayedTitle()));
        }
        if (holder.getSubtitleView() != null) {
            holder.getSubtitleView().setText(" ");
        }
        setIconResource(holder, R.drawable.folder_icon);
        setViewVisible(holder, false);
        updateFavoriteVisibility(item, holder);
        setFavoriteVisibility(holder, false);
        updateOfflineIcon(item, holder);
    }

    /**
     * Toggles the holder's preview view: VISIBLE when true, GONE (removed from layout, not just
     * hidden) when false; does nothing if the layout has no preview view.
     */
    private static void setFavoriteVisibility(ContainersViewHolder holder, boolean videoItem) {
        if (holder.getPreviewView() != null) {
            holder.getPreviewView().setVisibility(videoItem ? View.VISIBLE : View.GONE);
        }
    }
}
