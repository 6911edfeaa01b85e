/*
 * Fills list-row view holders from description items, one visit method per item kind, with a
 * shared tail that sets the favorite overlay, permission and offline indicators. Each visit picks
 * which text goes into which of the holder's title, size, date, owner and type views. That choice
 * depends on compactLayout, which is fixed from the tablet-UI flag at construction. Icons come
 * from extension defaults, cloud thumbnails, fixed resources or, for song groups, album art. For
 * playlists with no art path, image tokens are looked up through a content-resolver query,
 * thumbnail links are built from them, and loadAlbumArt tries each link until one loads. Every
 * text setter checks that its target view exists, so a holder that lacks a view is simply skipped.
 */
package com.bridato.syncdrive.android.ui.description.visitor;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bridato.syncdrive.android.model.application.ErrorListener;
import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.device.DeviceDetails;
import com.bridato.syncdrive.android.model.gui.description.dto.ThumbnailLinkBuilderImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultContract;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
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
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Icon setters, cloud-thumbnail loading, scaled resource loading and the permission, favorite and
 * offline updaters are inherited from CachableDescriptionVisitor.
 */
public class DescriptionVisitorImpl extends CachableDescriptionVisitor {
	private final DetailFormatter detailFormatter;
	/**
	 * True on tablet UI. In that mode document and unsupported rows put the size in the size view
	 * and the date in the type view, song rows drop the duration from the detail text, and
	 * setTitle keeps a bold title bold.
	 */
	private boolean compactLayout = false;
	/**
	 * Format string filled with a song group's element count as its only argument.
	 */
	private final String itemCountFormat;
	/**
	 * Static, so each new instance's constructor overwrites it for all instances. It is the
	 * requested width and height for remote album art.
	 */
	private static int albumArtSize;
	/**
	 * When true, a song with a non-null track gets a numbered title, so track 3 "Intro" shows as
	 * "3. Intro".
	 */
	private boolean showTrackNumber;
	private String deviceId;
	/**
	 * Field-injected. It must be set before a playlist group without art is visited, because its
	 * file URI is the target of the token query.
	 */
	@Inject
	VaultContract vaultContract;

	private final int thumbnailWidth;

	/**
	 * Reads every resource-derived setting once, so a layout or density change needs a new
	 * instance.
	 */
	@Inject
	public DescriptionVisitorImpl(Context context, Log log, ApiConfigManager apiConfigManager,
			ThumbnailCacheManagerProvider thumbnailCacheManagerProvider, DetailFormatter detailFormatter,
			DeviceDetails deviceDetails, ResourcesHelper resourcesHelper, BaseActivityUtils baseActivityUtils,
			ThumbnailShadowsUtils thumbnailShadowsUtils, RepositoryHelperUtils repositoryHelperUtils,
			ErrorListener errorListener) {
		super(context, log, apiConfigManager, thumbnailCacheManagerProvider, resourcesHelper, thumbnailShadowsUtils,
				baseActivityUtils, repositoryHelperUtils, errorListener);
		this.detailFormatter = detailFormatter;
		compactLayout = baseActivityUtils.isTabletUi();
		deviceId = deviceDetails.getAndroidId();
		// A missing Android id is stored as an empty string rather than null.
		if (deviceId == null) {
			deviceId = "";
		}
		itemCountFormat = getContext().getString(R.string.item_count_format);
		// getDimensionPixelSize rounds while thumbnailWidth below truncates. At 25dp and density
		// 1.5 (37.5 px) this gives 38 and thumbnailWidth gives 37.
		albumArtSize = getContext().getResources().getDimensionPixelSize(R.dimen.thumbnail_size);
		
		Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Pixel width used for both sides of square thumbnails. For example, a dimension of 40dp at
		// density 1.5 gives 60; the cast drops any fraction.
		thumbnailWidth = (int) getContext().getResources().getDimension(R.dimen.thumbnail_size);
	}

	public final void setShowTrackNumber(boolean value) {
		this.showTrackNumber = value;
	}

	/**
	 * Builds the fallback icon that loadCloudThumbnail gets for movies and pictures. The extension
	 * icon is looked up with resourceId as the default and scaled to a square of thumbnailWidth.
	 * It returns null when the holder has no thumbnail view or the item is null.
	 */
	private BitmapDrawable loadThumbnail(ContainersViewHolder holder, DescriptionItem item, int resourceId) {
		BitmapDrawable drawable = null;
		if (holder.getThumbnailView() != null && item != null) {
			int ext_icon_id = SyncDrive.getExtensionIcon(item.getExtension(),
														 resourceId);
			drawable = loadScaledResource(ext_icon_id, thumbnailWidth,
												  thumbnailWidth);
		}
		return drawable;
	}

	/**
	 * Used in non-list mode for songs and song groups. It clears the icon and collapses the
	 * thumbnail view to zero width with a fixed placeholder height and left margin. Callers in
	 * list mode set an icon again, but they do not restore these layout params.
	 */
	private void applyThumbnailPlaceholder(ContainersViewHolder holder) {
		setIconDrawable(holder, (Drawable) null);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				resourcesHelper.getDimensionPixelSize(R.dimen.thumbnail_placeholder_height));
		params.setMargins(resourcesHelper.getDimensionPixelSize(R.dimen.thumbnail_placeholder_margin), 0, 0, 0);
		holder.getThumbnailView().setLayoutParams(params);
	}

	/**
	 * Outside compact layout the typeface is always reset to the default. In compact layout a bold
	 * title stays bold and any other or missing typeface becomes the default.
	 */
	private void setTitle(ContainersViewHolder holder, String title, boolean isFolder) {
		if (holder.getTitleView() != null) {
			holder.getTitleView().setText(title);
			if (compactLayout) {
				if (holder.getTitleView()
														  .getTypeface() == null
						|| holder.getTitleView()
																  .getTypeface()
																  .getStyle() != Typeface.BOLD) {
					holder.getTitleView()
												  .setTypeface(Typeface.DEFAULT);
				}
			} else {
				holder.getTitleView()
											  .setTypeface(Typeface.DEFAULT);
			}
		}
	}

	/**
	 * A size of -1 marks an unknown size and clears the date view. Callers pass 0 to force the
	 * given text to show.
	 */
	private static void setSizeText(ContainersViewHolder holder, long size, String text) {
		if (holder.getDateView() != null) {
			if (size != -1) {
				holder.getDateView()
											 .setText(text);
			} else {
				holder.getDateView()
											 .setText("");
			}
		}
	}
	
	/**
	 * Writes the same date view as setSizeText, so whichever of the two runs last in a visit wins.
	 */
	private static void setDetailText(ContainersViewHolder holder, String text) {
		if (holder.getDateView() != null) {
			holder.getDateView()
										 .setText(text);
		}
	}

	/**
	 * Writes the size view, not an artist view; a null text clears it.
	 */
	private static void setArtistText(ContainersViewHolder holder, String text) {
		if (holder.getSizeView() != null) {
			{
				if (text != null) {
					holder.getSizeView()
												 .setText(text);
				} else {
					holder.getSizeView()
												 .setText("");
				}
			}
		}
	}

    /**
     * Writes the owner view.
     */
    private static void setAlbumText(ContainersViewHolder holder, String collectionName) {
        if (holder.getOwnerView() != null) {
            holder.getOwnerView().setText(collectionName);
        }
    }

    /**
     * Writes the type view.
     */
    private static void setExtraText(ContainersViewHolder holder, String text) {
		if (holder.getTypeView() != null) {
			holder.getTypeView()
										 .setText(text);
		}
	}

	/**
	 * For a generic item the short creation date lands in the size view and the formatted size in
	 * the date view. The extension icon falls back to the default file icon.
	 */
	@Override
	public final void visitDescriptionItem(final DescriptionItem descriptionItem, final ContainersViewHolder holder) {
		setTitle(holder, descriptionItem.getDisplayedTitle(), false);
		setArtistText(holder, detailFormatter.formatDateShort(
				descriptionItem.getCreationDate(), true));

		setSizeText(holder, descriptionItem.getSize(),
				descriptionItem.getFormattedSize(detailFormatter));

        setAlbumText(holder, "");
        setExtraText(holder, "");
		setExtensionIcon(holder, descriptionItem, R.drawable.file_icon_default);
		setFavoriteVisibility(holder, descriptionItem.isSelected());
		updatePermissionVisibility(descriptionItem, holder);
		updateOfflineIcon(descriptionItem, holder);
	}

	/**
	 * Callers pass isSelected(), and the overlay ends up visible only when that is true and gone
	 * otherwise.
	 */
	private void setFavoriteVisibility(ContainersViewHolder holder, boolean isFavorite) {
		if (holder.getOverlayView() != null) {
			holder.getOverlayView().setVisibility(View.VISIBLE);
			if (isFavorite) {
				holder.getOverlayView().setVisibility(View.VISIBLE);
			} else {
				holder.getOverlayView().setVisibility(View.GONE);
			}
		}else if (holder.getOverlayView() != null) {
			if (compactLayout) {
				holder.getOverlayView().setVisibility(View.INVISIBLE);
			} else {
				holder.getOverlayView().setVisibility(View.GONE);
			}
		}
	}

	/**
	 * In list mode the row gets an extension icon. Otherwise a collapsed placeholder is used,
	 * which is the only case where isListMode matters.
	 */
	@Override
	public final void visit(SongDescriptionItem mediaItem, final ContainersViewHolder holder, boolean isListMode) {
		String title = mediaItem.getDisplayedTitle();		
		
		if (showTrackNumber && mediaItem.getTrack() != null) {
			title = mediaItem.getTrack() + ". " + mediaItem.getDisplayedTitle();			
		}				
		setTitle(holder, title, false);
		
		setArtistText(holder, mediaItem.getAuthor());

		// Known size with a duration outside compact layout gives "size, duration". Known size
		// otherwise gives the size alone. Unknown size gives the duration or nothing, passing 0 so
		// setSizeText does not clear it.
		if (mediaItem.getSize() != -1) {
			if (!TextUtils.isEmpty(mediaItem.getLenghtTime()) && compactLayout == false) {
				setDetailText(holder, String.format("%s, %s",
						mediaItem.getFormattedSize(detailFormatter), detailFormatter.formatDisplayName(mediaItem.getLenghtTime())));
			} else {
				setDetailText(holder, String.format(
						mediaItem.getFormattedSize(detailFormatter)));
			}
		} else if (!TextUtils.isEmpty(mediaItem.getLenghtTime()) && compactLayout == false) {
			setSizeText(holder, 0, detailFormatter.formatDisplayName(mediaItem.getLenghtTime()));
		} else {
			setSizeText(holder, 0, "");
		}
		// The type view shows the formatted duration whatever the layout.
		setExtraText(holder, detailFormatter.formatDisplayName(mediaItem.getLenghtTime()));
		
		// Compact rows that have a size view leave the owner view empty. Others show "Collection -
		// Author", or the author alone when the collection name is empty.
		if(compactLayout && holder.getSizeView() != null){
			setAlbumText(holder, "");
		}else{
			if (TextUtils.isEmpty(mediaItem.getCollectionName())) {
				setAlbumText(holder, mediaItem.getAuthor());
			} else {
				setAlbumText(holder, String.format("%s - %s", mediaItem.getCollectionName(), mediaItem.getAuthor()));
			}
		}
		if (holder.getThumbnailView() != null) {
			if (isListMode) {
				setExtensionIcon(holder, mediaItem, R.drawable.song_icon_default);
			} else {
				applyThumbnailPlaceholder(holder);
			}
		}

		setFavoriteVisibility(holder, mediaItem.isSelected());
		updatePermissionVisibility(mediaItem, holder);
		updateFavoriteVisibility(mediaItem, holder);
		updateOfflineIcon(mediaItem, holder);
	}

	/**
	 * The scaled extension icon serves as the fallback drawable while the cloud thumbnail is
	 * requested at thumbnailWidth square.
	 */
	@Override
	public final void visit(MovieDescriptionItem movieItem, final ContainersViewHolder holder) {
		setTitle(holder, movieItem.getDisplayedTitle(), false);

		setArtistText(holder, detailFormatter.formatDateShort(
				movieItem.getCreationDate(), true));

		setSizeText(holder, movieItem.getSize(),
				movieItem.getFormattedSize(detailFormatter));
		setAlbumText(holder, movieItem.getAuthor());
        setExtraText(holder, "");

		BitmapDrawable iconDrawable = loadThumbnail(holder, movieItem, R.drawable.video_icon_default);
		setIconDrawable(holder, loadCloudThumbnail(movieItem, holder, thumbnailWidth,
											thumbnailWidth, iconDrawable));

		setFavoriteVisibility(holder, movieItem.isSelected());
		updatePermissionVisibility(movieItem, holder);
		updateFavoriteVisibility(movieItem, holder);
		updateOfflineIcon(movieItem, holder);
	}

	@Override
	public final void visit(DocumentDescriptionItem documentItem, final ContainersViewHolder holder) {
		setTitle(holder, documentItem.getDisplayedTitle(), false);
        setAlbumText(holder, "");
		// Compact: size in the size view, date view cleared, short date in the type view.
		// Otherwise the date goes in the size view and the size in the date view.
		if (compactLayout) {
						
			if (documentItem.getSize() != -1) {
				setArtistText(holder, documentItem.getFormattedSize(detailFormatter));
			} else {
				setArtistText(holder, "");
			}
			setDetailText(holder, "");
            setExtraText(holder, detailFormatter.formatDateShort(documentItem.getCreationDate(), true));
		} else {
    		setArtistText(holder, detailFormatter.formatDateShort(
    				documentItem.getCreationDate(), true));
    
    		setSizeText(holder, documentItem.getSize(),
    				documentItem.getFormattedSize(detailFormatter));
            setExtraText(holder, "");
		}
		setExtensionIcon(holder, documentItem, R.drawable.file_icon_default);
		setFavoriteVisibility(holder, documentItem.isSelected());
		updatePermissionVisibility(documentItem, holder);
		updateFavoriteVisibility(documentItem, holder);
		updateOfflineIcon(documentItem, holder);
	}

	@Override
	public final void visit(PictureDescriptionItem pictureItem, final ContainersViewHolder holder) {
		setTitle(holder, pictureItem.getDisplayedTitle(), false);
		setArtistText(holder, detailFormatter.formatDateShort(
				pictureItem.getCreationDate(), true));

		// A known size gives "size, WxH", such as "2 MB, 1920x1080"; an unknown size gives only
		// "1920x1080".
		if (pictureItem.getSize() != -1) {
			setDetailText(holder, String.format(
					"%s, %dx%d", pictureItem.getFormattedSize(detailFormatter),
					pictureItem.getWidth(), pictureItem.getHeight()));
		} else {
			setDetailText(holder, String.format(
					"%dx%d", pictureItem.getWidth(), pictureItem.getHeight()));
		}
        setAlbumText(holder, "");
        setExtraText(holder, "");

		BitmapDrawable iconDrawable = loadThumbnail(holder, pictureItem, R.drawable.picture_icon_default);
		setIconDrawable(holder, loadCloudThumbnail(pictureItem, holder,
											thumbnailWidth,
											thumbnailWidth, iconDrawable));
		setFavoriteVisibility(holder, pictureItem.isSelected());
		updatePermissionVisibility(pictureItem, holder);
		updateFavoriteVisibility(pictureItem, holder);
		updateOfflineIcon(pictureItem, holder);
	}

	/**
	 * Clears the size view, date view and type view, and shows the element count in the owner
	 * view.
	 */
	@Override
	public final void visit(SongGroupsDescriptionItem mediaItemGroup, final ContainersViewHolder holder, boolean isListMode)
	{
		setTitle(holder, mediaItemGroup.getDisplayedTitle(), false);
		setArtistText(holder, "");
		setSizeText(holder, -1, "");
		setAlbumText(holder, String.format(itemCountFormat,
				mediaItemGroup.getNumberOfElements()));
        setExtraText(holder, "");
		// playlists always show artwork
		if ("PLAYLISTS".equals(mediaItemGroup.getTypeOfItem())) {
			isListMode = true;
		}
		if (isListMode) {
			if (holder.getThumbnailView() != null) {
				// An art path that is present, or a group that is not a playlist, goes straight to
				// loadAlbumArt. An empty path there falls back to the default album or playlist
				// icon.
				String artPath = mediaItemGroup.getAlbumArtPath(false);
				if (TextUtils.isEmpty(artPath) && mediaItemGroup.isPlaylists()) {
					VaultContract.File vaultFile = new VaultContract.File(vaultContract);

					List<String> repoPathList = new ArrayList<String>();
					String imageCuid = "";
					// Each repository path is split at its last slash. The characters from index
					// 10 up to that slash form the parent path (queried as "/" when empty), and
					// the rest forms the name. The matching row's contentToken is kept if it is
					// non-empty.
					if (!mediaItemGroup.getReposPath().isEmpty()) {
						for (int i = 0; i < mediaItemGroup.getReposPath().size(); i++) {
							String endsWithImage = mediaItemGroup.getReposPath().get(i);

							String imagePath = endsWithImage.substring(10, endsWithImage.lastIndexOf("/"));
							String imageName = endsWithImage.substring(endsWithImage.lastIndexOf("/") + 1);

							String[] selectionArgs = {imageName, TextUtils.isEmpty(imagePath) ? "/" : imagePath};

							Cursor cursor = getContext().getContentResolver().query(vaultFile.getFileUri(), null,
									"name = ? AND parentPath = ?", selectionArgs, null);
							// Only the first matching row is read; the cursor is closed even when
							// no row matched.
							if (cursor != null) {
								if (cursor.moveToFirst()) {
									imageCuid = cursor.getString(cursor.getColumnIndex("contentToken"));
									if (!TextUtils.isEmpty(imageCuid)) {
										repoPathList.add(imageCuid);
									}
								}
								cursor.close();
							}
						}
					}
					boolean albumArt = false;
					if (!repoPathList.isEmpty()) {
						// Tries tokens in order. Only the last attempt is flagged as the last
						// iteration, so a failed earlier attempt leaves the icon untouched and the
						// next token is tried. The loop stops at the first successful load.
						for (int i = 0; i < repoPathList.size(); i++) {
							imageCuid = repoPathList.get(i);

							ThumbnailLinkBuilderImpl thumbnailLinkBuilder =
									new ThumbnailLinkBuilderImpl(apiConfigManager.getMediaUrl(),
											apiConfigManager.getTwParam(), apiConfigManager.getThParam(),
											apiConfigManager.getChunkRetryCount(),
											apiConfigManager.getVideoTranscodeRecipe(), apiConfigManager.getVideoTranscodeRecipeString(),
											apiConfigManager.getThumbnailRecipe(), imageCuid, apiConfigManager.getDownloadSizeOverride(),
											apiConfigManager.getTranscodeSizeOverride(), ThumbnailLinkBuilderImpl.MediaType.PHOTO);

							String imagePath = thumbnailLinkBuilder.getThumbnailLink(false);
							albumArt = loadAlbumArt(imagePath, holder, mediaItemGroup, repoPathList.size()-1  == i);
							if (albumArt) {
								break;
							}
						}
					} else {
						// No token was found, so the playlist default icon is shown directly.
						setIconResource(holder, R.drawable.playlist_icon_default);
					}
				} else {
					loadAlbumArt(artPath,holder, mediaItemGroup, true);
				}
			}
		} else {
			applyThumbnailPlaceholder(holder);
		}

		setFavoriteVisibility(holder, mediaItemGroup.isSelected());
		updatePermissionVisibility(mediaItemGroup, holder);
		updateOfflineIcon(mediaItemGroup, holder);
	}

	// Returns false only when a remote image could not be loaded and further candidates remain.
	private boolean loadAlbumArt(String imagePath, final ContainersViewHolder holder, final SongGroupsDescriptionItem mediaItemGroup, boolean isLastIteration) {

		// Stays false unless a remote drawable was actually obtained; the default-icon fallback
		// below depends on it.
		boolean isImagePathValid = false;
		Bitmap bm = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (!TextUtils.isEmpty(imagePath)) {

			// Only http: and https: links are loaded as cloud thumbnails; anything else is decoded
			// as a local file.
			boolean isRemote = imagePath.startsWith("http:") ||
					imagePath.startsWith("https:");
			if (isRemote) {
				Drawable iconDrawable = loadCloudThumbnail(createDescriptionItem(imagePath, imagePath), holder,
						albumArtSize, albumArtSize, null);
				// A failed remote load that is not the last candidate returns false and sets
				// nothing, so the caller's loop moves on.
				if (!isLastIteration && iconDrawable == null) {
					return isImagePathValid;
				}
				setIconDrawable(holder, iconDrawable);
				isImagePathValid = iconDrawable != null;
			} else {
				// Decodes the group's own getAlbumArtPath(false), not imagePath; in the direct
				// call those are the same value.
				bm = BitmapFactory.decodeFile(mediaItemGroup.getAlbumArtPath(false), options);
			}
		}

		// Fallback order: decoded local bitmap, then the album icon for "ALBUMS" groups, otherwise
		// the playlist icon. A failed last remote attempt also ends here.
		if (!isImagePathValid) {
			if (bm != null) {
				setIconBitmap(holder, bm);
			} else {
				if ("ALBUMS".equals(mediaItemGroup.getTypeOfItem())) {
					setIconResource(holder, R.drawable.album_icon_default);
				} else {
					setIconResource(holder, R.drawable.playlist_icon_default);
				}
			}

		}
		return true;
	}

	 
	/**
	 * The video collection, picture album and gallery album rows are filled the same way. Each
	 * shows the short date in the size view and the size in the date view, uses the collection
	 * icon, and updates smart-collection visibility instead of favorite visibility.
	 */
	@Override
	public final void visit(VideoCollectionsDescriptionItem videoCollectionsDescriptionItem, final ContainersViewHolder holder) {
		setTitle(holder, videoCollectionsDescriptionItem.getDisplayedTitle(), false);

		setArtistText(holder, detailFormatter.formatDateShort(
				videoCollectionsDescriptionItem.getCreationDate(), true));

		setSizeText(holder, videoCollectionsDescriptionItem.getSize(),
				videoCollectionsDescriptionItem.getFormattedSize(detailFormatter));
        setAlbumText(holder, "");
        setExtraText(holder, "");
		setIconResource(holder, R.drawable.collection_icon);

		setFavoriteVisibility(holder, videoCollectionsDescriptionItem.isSelected());

		updatePermissionVisibility(videoCollectionsDescriptionItem, holder);
		updateSmartCollectionVisibility(videoCollectionsDescriptionItem, holder);
		updateOfflineIcon(videoCollectionsDescriptionItem, holder);
	}

	@Override
	public final void visit(PictureAlbumsDescriptionItem pictureAlbumsDescriptionItem, final ContainersViewHolder holder) {
		setTitle(holder, pictureAlbumsDescriptionItem.getDisplayedTitle(), false);

		setArtistText(holder, detailFormatter.formatDateShort(
				pictureAlbumsDescriptionItem.getCreationDate(), true));

		setSizeText(holder, pictureAlbumsDescriptionItem.getSize(),
				pictureAlbumsDescriptionItem.getFormattedSize(detailFormatter));
        setAlbumText(holder, "");
        setExtraText(holder, "");
		setIconResource(holder, R.drawable.collection_icon);

		setFavoriteVisibility(holder, pictureAlbumsDescriptionItem.isSelected());

		updatePermissionVisibility(pictureAlbumsDescriptionItem, holder);
		updateSmartCollectionVisibility(pictureAlbumsDescriptionItem, holder);
		updateOfflineIcon(pictureAlbumsDescriptionItem, holder);
	}

	@Override
	public final void visit(GalleryAlbumsDescriptionItem galleryAlbumsDescriptionItem, final ContainersViewHolder holder) {
		setTitle(holder, galleryAlbumsDescriptionItem.getDisplayedTitle(), false);

		setArtistText(holder, detailFormatter.formatDateShort(
				galleryAlbumsDescriptionItem.getCreationDate(), true));

		setSizeText(holder, galleryAlbumsDescriptionItem.getSize(),
				galleryAlbumsDescriptionItem.getFormattedSize(detailFormatter));
        setAlbumText(holder, "");
        setExtraText(holder, "");
		setIconResource(holder, R.drawable.collection_icon);
		setFavoriteVisibility(holder, galleryAlbumsDescriptionItem.isSelected());

		updatePermissionVisibility(galleryAlbumsDescriptionItem, holder);
		updateSmartCollectionVisibility(galleryAlbumsDescriptionItem, holder);
		updateOfflineIcon(galleryAlbumsDescriptionItem, holder);
	}

	@Override
	public final void visit(TimeLineDescriptionItem timeLineDescriptionItem, final ContainersViewHolder holder) {
	}

	/**
	 * Mode 1 shows the collection icon and always forces the default typeface. Other folders use
	 * the folder icon and setTitle, which can keep a bold title in compact layout.
	 */
	@Override
	public final void visit(FolderDescriptionItem folderItem, final ContainersViewHolder holder) {
		setArtistText(holder, detailFormatter.formatDateShort(
				folderItem.getCreationDate(), true));

		setSizeText(holder, folderItem.getSize(),
				folderItem.getFormattedSize(detailFormatter));
        setAlbumText(holder, "");
        setExtraText(holder, "");

		// mode 1: collection folder
		if (folderItem
				.getMode() == 1) {
			setIconResource(holder, R.drawable.collection_icon);
			// for collection remove fat font
			String title = folderItem.getDisplayedTitle();
			if (holder.getTitleView() != null) {
				holder.getTitleView()
										  .setText(title);
				holder.getTitleView()
										  .setTypeface(Typeface.DEFAULT);
			}
		} else {
			setIconResource(holder, R.drawable.folder_icon);
			setTitle(holder, folderItem.getDisplayedTitle(), false);
		}

		setFavoriteVisibility(holder, folderItem.isSelected());
		updatePermissionVisibility(folderItem, holder);
		updateFavoriteVisibility(folderItem, holder);
		updateOfflineIcon(folderItem, holder);
	}

	@Override
	public final void visit(NotSupportedDescriptionItem notSupportedDescriptionItem, final ContainersViewHolder holder) {
		setTitle(holder, notSupportedDescriptionItem.getDisplayedTitle(), false);
		// These first writes are overwritten by the compact or non-compact branch below, which
		// sets the same views again.
		setArtistText(holder, detailFormatter.formatDateShort(
				notSupportedDescriptionItem.getCreationDate(), true));

		setSizeText(holder, notSupportedDescriptionItem.getSize(),
				notSupportedDescriptionItem.getFormattedSize(detailFormatter));
        setAlbumText(holder, "");
        if (compactLayout) {
            
            if (notSupportedDescriptionItem.getSize() != -1) {
                setArtistText(holder, notSupportedDescriptionItem.getFormattedSize(detailFormatter));
            } else {
                setArtistText(holder, "");
            }
            setDetailText(holder, "");
            setExtraText(holder, notSupportedDescriptionItem.getFormattedCreationDate(detailFormatter));
        } else {
    		// Outside compact layout the size view shows the item's own formatted creation date
    		// rather than the short date.
    		setArtistText(holder, notSupportedDescriptionItem.getFormattedCreationDate(detailFormatter));
    
    		setSizeText(holder, notSupportedDescriptionItem.getSize(),
    				notSupportedDescriptionItem.getFormattedSize(detailFormatter));
            setExtraText(holder, "");
        }

		setExtensionIcon(holder, notSupportedDescriptionItem, R.drawable.unsupported_file_icon);
		setFavoriteVisibility(holder, notSupportedDescriptionItem.isSelected());
		updatePermissionVisibility(notSupportedDescriptionItem, holder);
		updateFavoriteVisibility(notSupportedDescriptionItem, holder);
		updateOfflineIcon(notSupportedDescriptionItem, holder);
	}

	public final void setTabletUi(boolean tabletUi) {
	}

	/**
	 * Only the title is localized. No favorite overlay is updated, and the size view (date view)
	 * is cleared through setDetailText.
	 */
	@Override
	public final void visit(RepositoryDescriptionItem item, final ContainersViewHolder holder) {
		setArtistText(holder, "");
		setAlbumText(holder, "");
        setExtraText(holder, "");
		setDetailText(holder, "");
		setIconResource(holder, R.drawable.collection_icon);
		setTitle(holder, localizeString(item.getDisplayedTitle()), false);

		updatePermissionVisibility(item, holder);
		updateOfflineIcon(item, holder);
	}
}
