/*
 * Binds local content items to grid cells by visiting each item type and filling a
 * ContainersViewHolder with title text, an icon or thumbnail, a selection badge and preview
 * visibility. The constructor computes one square thumbnail size from the caching config and
 * preloads the default, picture and movie placeholder drawables at that size, so every visit
 * reuses them. Text views are filled only when the holder has them, because a grid cell may lack a
 * title, type or subtitle view. The selectionEnabled flag, set through setSelectionMode, changes
 * only picture and movie cells; other items show the badge from their own selected state. Several
 * item types have empty visits and leave the holder untouched.
 */
package com.bridato.syncdrive.android.ui.description.visitor;

import android.content.Context;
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

public class LocalDescriptionGridVisitor extends CachableDescriptionVisitor {

    /**
     * Edge length in pixels used for both width and height of every thumbnail and placeholder
     * loaded here.
     */
    private final int thumbnailSize;
    private final DetailFormatter detailFormatter;
    /**
     * Read once at construction; switches the song visit between the tablet and phone text
     * layouts.
     */
    private final boolean tabletUi;
    /**
     * Format string from resources, applied to a song group's element count; a group of 12 passes
     * 12 to String.format.
     */
    private final String countFormat;
    /*
     * whether the selection badge is shown for pictures and movies
     */
    private boolean selectionEnabled = false;

    @Inject
    public LocalDescriptionGridVisitor(Context context, Log log, ApiConfigManager apiConfigManager,
                                       DetailFormatter detailFormatter, ThumbnailCacheManagerProvider cacheManagerProvider,
                                       ThumbnailCachingConfig cachingConfig, ResourcesHelper resourcesHelper, BaseActivityUtils baseActivityUtils,
                                       ThumbnailShadowsUtils thumbnailShadowsUtils,  RepositoryHelperUtils repositoryHelperUtils,ErrorListener errorListener) {
        super(context, log, apiConfigManager, cacheManagerProvider, resourcesHelper,thumbnailShadowsUtils,baseActivityUtils,repositoryHelperUtils,errorListener);
        this.detailFormatter = detailFormatter;
        tabletUi = baseActivityUtils.isTabletUi();
        Context ctx = getContext();
        // The size must be known before the placeholder loads below, since each one is scaled to
        // thumbnailSize by thumbnailSize.
        thumbnailSize = cachingConfig.getThumbnailSize(ctx, R.dimen.grid_thumbnail_size);
        // Placeholders are decoded once here and shared by all cells rather than reloaded on each
        // visit.
        this.defaultBackground = loadScaledResource(R.drawable.default_file_icon, thumbnailSize, thumbnailSize);
        this.pictureBackground = loadScaledResource(R.drawable.picture_placeholder, thumbnailSize, thumbnailSize);
        this.movieBackground = loadScaledResource(R.drawable.video_placeholder, thumbnailSize, thumbnailSize);
        countFormat = ctx.getString(R.string.song_group_count);
    }

    @Override
    public final void visitDescriptionItem(DescriptionItem item, ContainersViewHolder viewHolder) {
        // Fallback for item types without a specific visit: black background and the shared
        // default icon.
        setBackgroundBlack(viewHolder, Color.BLACK);
        setIconDrawable(viewHolder, defaultBackground);
    }

    @Override
    public final void visit(SongDescriptionItem songDescriptionItem, ContainersViewHolder viewHolder,
                                              boolean isTransfer) {
        // On tablets a null title or author becomes a single space, so the view always gets
        // non-empty text; the author goes to the type view when the holder has one and to the
        // subtitle view otherwise.
        if (tabletUi == true)
        {
            String title = songDescriptionItem.getDisplayedTitle();
            if (viewHolder.getTitleView() != null)
            {
                viewHolder.getTitleView().setText((title != null)?title:" ");
            }
            String author = songDescriptionItem.getAuthor();
            if (viewHolder.getTypeView() != null)
            {
                viewHolder.getTypeView().setText((author != null)?author:" ");
            }
            else if (viewHolder.getSubtitleView() != null)
                {
               viewHolder.getSubtitleView().setText((author != null)?author:" ");
            }
        }
        else
        {
            // The phone layout passes title and author through as they are, null included, and
            // never writes the type view.
            String title = songDescriptionItem.getDisplayedTitle();
            if (viewHolder.getTitleView() != null)
            {
                viewHolder.getTitleView().setText(title);

            }
            String author = songDescriptionItem.getAuthor();

            if (viewHolder.getSubtitleView() != null)
            {
                viewHolder.getSubtitleView().setText(author);
            }
        }
        // The icon comes from loadCloudThumbnail at the square thumbnail size, with songBackground
        // passed as its placeholder drawable.
        setIconDrawable(viewHolder,
                        loadCloudThumbnail(songDescriptionItem, viewHolder,
                                thumbnailSize, thumbnailSize, songBackground)
        );
        /*
        * always show selection badge if item is selected
        */
        setBadgeVisible(viewHolder, songDescriptionItem.isSelected());
        updatePermissionVisibility(songDescriptionItem, viewHolder);
    }

    /**
     * Video collections, folders, picture albums, gallery albums, timelines and repositories have
     * empty visits here, so this visitor changes none of their holder views.
     */
    @Override
    public final void visit(VideoCollectionsDescriptionItem videoCollectionsDescriptionItem,
                                  ContainersViewHolder viewHolder) {
    }

    @Override
    public final void visit(MovieDescriptionItem movieDescriptionItem, ContainersViewHolder viewHolder) {
        setBackgroundBlack(viewHolder, Color.BLACK);
        // loadThumbnail is given whether the holder is selectable, its thumbnail view, and
        // movieBackground as the placeholder.
        setIconDrawable(viewHolder, loadThumbnail(viewHolder.isSelectable(), viewHolder.getThumbnailView(), movieDescriptionItem,
                        thumbnailSize, movieBackground
                )
        );
        // When selection mode is off the badge is hidden, even for a selected movie.
        if (selectionEnabled == true)
        {
            /* always show selection badge if item is selected*/
            setBadgeVisible(viewHolder, movieDescriptionItem.isSelected());
        }
        else
        {
            hideBadge(viewHolder);
        }
        // Movies show the preview view and pictures hide it; holders without a preview view are
        // skipped.
        setPreviewVisibility(viewHolder, true);
    }

    @Override
    public final void visit(DocumentDescriptionItem documentDescriptionItem,
                                  ContainersViewHolder viewHolder) {
        setBackgroundBlack(viewHolder, Color.BLACK);
        if (viewHolder.getTitleView() != null)
        {
            viewHolder.getTitleView().setText(documentDescriptionItem.getDisplayedTitle());
        }
        if (viewHolder.getTypeView() != null)
        {
            // Documents show their short-form creation date in the type slot instead of a type
            // name.
            viewHolder.getTypeView().setText(detailFormatter.formatDateShort(documentDescriptionItem.getCreationDate(), true));
        }
        // The icon is chosen by setExtensionIcon, which receives the default file icon resource.
        setExtensionIcon(viewHolder, documentDescriptionItem, R.drawable.default_file_icon);
        /* always show selection badge if item is selected*/
        setBadgeVisible(viewHolder, documentDescriptionItem.isSelected());
        setViewVisible(viewHolder, false);
    }

    @Override
    public final void visit(PictureDescriptionItem pictureDescriptionItem, ContainersViewHolder viewHolder) {
        setBackgroundBlack(viewHolder, Color.BLACK);
        // Same flow as movies, with pictureBackground as the placeholder.
        setIconDrawable(viewHolder, loadThumbnail(viewHolder.isSelectable(), viewHolder.getThumbnailView(), pictureDescriptionItem,
                        thumbnailSize, pictureBackground)
        );
       if (selectionEnabled == true)
        {
            /* always show selection badge if item is selected*/
            setBadgeVisible(viewHolder, pictureDescriptionItem.isSelected());
        }
        else
        {
            hideBadge(viewHolder);
        }
        setPreviewVisibility(viewHolder, false);
    }

    @Override
    public final void visit(SongGroupsDescriptionItem songGroupsDescriptionItem,
                                      ContainersViewHolder viewHolder, boolean isTransfer) {
        setBackgroundBlack(viewHolder, Color.BLACK);
        if (viewHolder.getTitleView() != null)
        {
            viewHolder.getTitleView().setText(songGroupsDescriptionItem.getDisplayedTitle());
        }
        if (viewHolder.getTypeView() != null)
        {
            viewHolder.getTypeView().setText(String.format(countFormat, songGroupsDescriptionItem.getNumberOfElements()));
        }
        if (viewHolder.getThumbnailView() != null)
        {
            // true once a remote album art drawable has been set
            boolean isCloud = false;
            // The options are left at their defaults, so the file is decoded at full size; an
            // OutOfMemoryError during decoding is caught below and treated as no art.
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = null;
            String path = songGroupsDescriptionItem.getAlbumArtPath(false);
            // A null or empty path skips both loaders and leads straight to a placeholder.
            if (!TextUtils.isEmpty(path)) {
                boolean startWithHttp = path.startsWith("http:");
                // Paths starting with http: or https: are remote: the path is wrapped into a
                // description item, passed to createDescriptionItem as both arguments, and loaded
                // as a cloud thumbnail with songBackground as its placeholder.
                if (startWithHttp || path.startsWith("https:")) {
                    DescriptionItem item = createDescriptionItem(path, path);
                    Drawable tempDrawable = loadCloudThumbnail(item, viewHolder, thumbnailSize, thumbnailSize, songBackground);
                    setIconDrawable(viewHolder, tempDrawable);
                    isCloud = (tempDrawable != null);
                } else {
                    try {
                        // Any other path is read as a local file; decodeFile returns null when the
                        // file is missing or is not an image, and that also falls through to a
                        // placeholder.
                        bitmap = BitmapFactory.decodeFile(songGroupsDescriptionItem.getAlbumArtPath(false), options);
                    } catch (OutOfMemoryError oome) {
                        bitmap = null;
                    }
                }
            }
            // Trace: a local path that decodes yields a bitmap; a remote path whose drawable comes
            // back null leaves isCloud false and bitmap null, so the placeholder branch runs.
            if (!isCloud) {
                if (bitmap != null)
                    setIconBitmap(viewHolder, bitmap); //Set Album art
                else {
                    // Type "ALBUMS" gets the album placeholder; every other group type gets the
                    // generic song group placeholder.
                    if ("ALBUMS".equals(songGroupsDescriptionItem.getTypeOfItem())) {
                        setIconResource(viewHolder, R.drawable.album_placeholder);
                    } else
                        setIconResource(viewHolder, R.drawable.song_group_placeholder);
                }
            }

        }
        // The badge follows the selected state whatever the selection mode, and is set even when
        // the holder has no thumbnail view.
        setBadgeVisible(viewHolder, songGroupsDescriptionItem.isSelected());
    }

    @Override
    public final void visit(FolderDescriptionItem folderDescriptionItem,
                                  ContainersViewHolder viewHolder) {
    }

    @Override
    public final void visit(PictureAlbumsDescriptionItem pictureAlbumsDescriptionItem,
                                  ContainersViewHolder viewHolder) {
    }

    @Override
    public final void visit(GalleryAlbumsDescriptionItem galleryAlbumsDescriptionItem,
                                  ContainersViewHolder viewHolder) {
    }

    @Override
    public final void visit(TimeLineDescriptionItem timeLineDescriptionItem,
                                  ContainersViewHolder viewHolder) {
    }

    @Override
    public final void visit(NotSupportedDescriptionItem notSupportedDescriptionItem,
                                  ContainersViewHolder viewHolder) {
        // Unsupported items keep their title but blank the type view with a single space.
        if (viewHolder.getTitleView() != null)
        {
            viewHolder.getTitleView().setText(notSupportedDescriptionItem.getDisplayedTitle());
        }
        if (viewHolder.getTypeView() != null)
        {
            viewHolder.getTypeView().setText(" ");
        }
        setExtensionIcon(viewHolder, notSupportedDescriptionItem, R.drawable.default_file_icon);
        setViewVisible(viewHolder, false);

    }

    @Override
    public final void setSelectionMode(boolean selectionEnabled) {
        // Takes effect on the next picture or movie visit; cells already bound keep their badge
        // until they are visited again.
        this.selectionEnabled = selectionEnabled;
    }

    @Override
    public final void visit(RepositoryDescriptionItem repositoryDescriptionItem,
                                  ContainersViewHolder viewHolder) {
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden preview takes no layout space.
     */
    private static void setPreviewVisibility(ContainersViewHolder holder, boolean visible) {
        if(holder.getPreviewView() != null) {
            holder.getPreviewView().setVisibility(visible == true? View.VISIBLE: View.GONE);
        }
    }
}
