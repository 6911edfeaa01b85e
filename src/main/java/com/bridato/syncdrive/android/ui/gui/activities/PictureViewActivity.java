/*
 * Full-screen viewer that shows one picture or movie from a list at a time, in two image slots
 * that alternate inside a view flipper as the user swipes. The list comes from a paging mechanism
 * built from the launch query, or from the description container in the launch intent when there
 * is no list query; toDescriptionItem turns either kind of entry into a DescriptionItem. showItem
 * looks for a local file of the current item (file cache, localPathCache, offline copy) and
 * loadCurrentImage decodes it through the image preview loader. When there is no file, a cloud
 * thumbnail fills the slot while a thumbnail-cache value request, or an ad-hoc download started by
 * loadItemAt, fetches the picture; the value and download callbacks store the path in
 * localPathCache and call loadCurrentImage again. currentIndex (list position), currentIndex2
 * (slot 0 or 1), contentToken and idPathFile are shared by all these paths and decide which item
 * and slot a late result belongs to.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.widget.ProgressBar;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.adapters.paging.PagingAdapter;
import com.bridato.syncdrive.android.model.application.ErrorListener;
import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.SortInfoDto;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractListGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.LocalDataEndPoint;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.RemoteDataEndPoint;
import com.bridato.syncdrive.android.model.gui.description.dto.IconItem;
import com.bridato.syncdrive.android.model.gui.description.dto.PermissionController;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.SearchQueryDto;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDetailDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.fragments.QueryLogicHelper;
import com.bridato.syncdrive.android.model.manager.dto.FileCacheInfo;
import com.bridato.syncdrive.android.model.transport.AdHocDownloader$AdHocDownloaderCallback;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.sync.dv.VaultSyncManager;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.AbstractListPagingMechanism;
import com.bridato.syncdrive.android.ui.adapters.DynamicListsPagingMechanismFactory;
import com.bridato.syncdrive.android.ui.adapters.ShareResourceListPagingMechanismFactory;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.description.visitor.DescriptionFilesVisitor;
import com.bridato.syncdrive.android.ui.description.visitor.DescriptionFilesVisitorFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.AlertActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DeleteFileAction;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.FavoriteFileAction;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.RetrieveDetailsActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UpdateItemInfoAction;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UpdateItemInfoActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UpdatePlaylistsAlbumsAction;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UpdatePlaylistsAlbumsActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.filedetails.DetailsActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.DownloadHelper;
import com.bridato.syncdrive.android.ui.gui.views.Files;
import com.bridato.syncdrive.android.ui.gui.views.FilesFactory;
import com.bridato.syncdrive.android.ui.offline.OfflineAccessManager;
import com.bridato.syncdrive.android.ui.util.FragmentMenuHelper;
import com.bridato.syncdrive.android.ui.util.NewAlbumHelperFactory;
import com.slidingmenu.lib.SlidingMenu;
import com.minonia.android.ui.widgets.CustomViewFlipper;
import com.minonia.android.ui.widgets.ZoomableImageView;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.User;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.containers.AbstractDescriptionItem;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.FolderDescriptionItem;
import com.minonia.containers.GalleryAlbumsDescriptionItem;
import com.minonia.containers.GroupDescriptionItem;
import com.minonia.containers.MediaDescriptionItem;
import com.minonia.containers.MovieDescriptionItem;
import com.minonia.containers.PictureAlbumsDescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.containers.VideoCollectionsDescriptionItem;
import com.minonia.thumbnails.ImagePreviewLoader;
import com.minonia.thumbnails.ImagePreviewRequest;
import com.minonia.thumbnails.ThumbnailCacheManager;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl;
import com.minonia.thumbnails.ThumbnailCachingConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * T is the entry type the paging mechanism delivers (plain description items or share resources);
 * the activity is its own PagingAdapter, preview-loader listener, flipper view listener and
 * sliding-menu listener, so list pages, decoded previews and menu events all come back through
 * methods of this class.
 */
public class PictureViewActivity<T extends AbstractDescriptionItem> extends MediaViewActivity implements
        Constants, PagingAdapter<T>, PagingActivity, SlidingMenu.OnCloseListener, SlidingMenu.OnOpenListener,
        CustomViewFlipper.ViewListener, ImagePreviewLoader.PreviewLoaderListener {

	/**
	 * Holds the two slots; navigateItem flips it forward or backward with slide animations after
	 * drawing into the new slot.
	 */
	private CustomViewFlipper viewFlipper;
	/**
	 * Slot index, 0 or 1, into imageViews, overlayViews, progressBars and processingImageData;
	 * navigateItem wraps it, so going forward from 1 gives 0 and going back from 0 gives 1.
	 */
	int currentIndex2 = 0;
	/**
	 * The two slots; the one not at currentIndex2 is the adjacent slot that refreshAdjacentView
	 * empties before a swipe.
	 */
	final ZoomableImageView[] imageViews = new ZoomableImageView[2];
	/**
	 * Play marks over the slots; made visible only when the current item is a
	 * MovieDescriptionItem.
	 */
	private final View[] overlayViews = new View[2];
	/**
	 * Set by showItem; while false, onTouchEvent does not pass unconsumed touches on to the
	 * zoomable image view.
	 */
	private boolean isPictureItem = true;
	/**
	 * Receives the single-item query results that loadItemAt issues when an item is not a media
	 * item.
	 */
	AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> listCallback;

	/**
	 * Null when the launch query is not a list query; the item getters then fall back to the
	 * intent's description container.
	 */
	protected AbstractListPagingMechanism<T> pagingMechanism;
	/**
	 * Maps a content token to the local file path of that item's picture. Filled by onCreate,
	 * showItem, onValueLoaded and the download callback; read by loadCurrentImage and
	 * getSelectedItem; entries are removed when their file is gone or a preview reload is
	 * requested. Hashtable methods are synchronized.
	 */
	final Hashtable<String, String> localPathCache = new Hashtable<String, String>();
	/**
	 * Hides the overlay of the slot that is not shown.
	 */
	final Runnable hideOverlayRunnable = new Runnable() {
		@Override
		public void run() {
            // With currentIndex2 at 0 this picks slot 1, and with 1 it picks slot 0.
            int idx = PictureViewActivity.this.currentIndex2 == 1 ? 0
                    : 1;
			overlayViews[idx].setVisibility(View.GONE);
		}
	};
	/**
	 * Shows the overlay on each slot whose image view is not playing and hides it on a playing
	 * one.
	 */
	final Runnable showOverlayRunnable = new Runnable() {
		@Override
		public void run() {
			for (int i = 0; i < imageViews.length; i++) {
				if (imageViews[i].isPlaying()) {
					overlayViews[i].setVisibility(View.GONE);

				} else {
					overlayViews[i].setVisibility(View.VISIBLE);
				}
			}
		}
	};
	/**
	 * Posted by showItem when there is no item; the pending dialog is dismissed only while no
	 * progress dialog is showing, with isLoading passed on.
	 */
	final Runnable noItemRunnable = new Runnable() {
		@Override
		public void run() {
			if (progressDialog == null || !progressDialog.isShowing()) {
				mDialogFactory.dismissPendingDialog(isLoading);
			}
		}
	};
    /**
     * Item type of the launch QueryDto; it picks the paging mechanism in onCreate, the menu
     * layout, the delete behaviour and whether swiping is allowed.
     */
    private String typeOfItem;

    /**
     * Redraws the current item; postRefresh posts it, for example from notifyAppOnline.
     */
    public Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			showItem(getCurrentItem());
		}
	};
	/**
	 * True between onPause and onResume; ImageSetter sets no bitmap while it is true.
	 */
	private boolean paused;
	/**
	 * Built in onCreate together with filesVisitor; processFilesVisitor opens the current item
	 * with the pair.
	 */
	private Files files = null;
	private DescriptionFilesVisitor filesVisitor = null;

	/**
	 * Set when a swipe reaches a new item and filled lazily in onPrepareOptionsMenu; the offline
	 * menu items and the offline action read its state.
	 */
	DescriptionItem currentItem = null;
	/**
	 * Used only to reopen the options menu 250 ms after a configuration change.
	 */
	private final Handler handler = new Handler();
	private final OpenOptionsMenuRunnable openOptionsMenuRunnable = new OpenOptionsMenuRunnable();
	/**
	 * One callback for every ad-hoc download; it compares the result's token with contentToken so
	 * a finished download of an item no longer shown is cached but not drawn.
	 */
	private final PictureAdHocDownloaderCallback adHocDownloaderCallback = new PictureAdHocDownloaderCallback();

	/**
	 * True when the activity was recreated from saved state; the next loadCurrentImage then keeps
	 * the restored localPath instead of the item's own path, and clears the flag.
	 */
	private boolean restoringState;
	/**
	 * Created on first use in loadCurrentImage and released in onDestroy.
	 */
	protected PermissionController permissionController;
    /**
     * Launch flag passed along in every download bundle.
     */
    private boolean recentlyUploaded;

    @Inject
    Provider<RemoteDataEndPoint> mRemoteDataEndPointProvider;

    @Inject
    ThumbnailCacheManagerProvider mThumbnailCacheManagerProvider;

    @Inject
    ThumbnailCachingConfig mThumbnailCachingConfig;

    @Inject
	Provider<LocalDataEndPoint> mLocalDataEndPointProvider;

	@Inject
	LocalDetailDescriptionFactory mLocalDetailDescriptionFactory;

	@Inject
	DescriptionFilesVisitorFactory mDescriptionFilesVisitorFactory;

	@Inject
	OfflineAccessManager mOfflineAccessManager;

    @Inject
    UpdatePlaylistsAlbumsActionFactory mUpdatePlaylistsAlbumsFactory;

    @Inject
    FilesFactory mFilesFactory;

    @Inject
    ErrorListener mErrorListener;

    @Inject
    NewAlbumHelperFactory mNewAlbumHelperFactory;

    @Inject
    DownloadHelper mDownloadHelper;

    @Inject
    RetrieveDetailsActionFactory mRetrieveDetailsActionFactory;

    @Inject
    DynamicListsPagingMechanismFactory mDynamicListsPagingMechanismFactory;

    @Inject
    ShareResourceListPagingMechanismFactory mShareResourceListPagingMechanismFactory;

    @Inject
    UpdateItemInfoActionFactory mUpdateItemInfoActionFactory;

    /**
     * The local file last handed to the preview loader; onSaveInstanceState saves it and onCreate
     * restores it into localPath. loadItemAt clears it when a new fetch starts.
     */
    String displayedLocalPath;
    /**
     * True when the launch intent has a "group_space" extra; onPrepareOptionsMenu then hides the
     * favorite, add, share and offline items.
     */
    private boolean groupSpace = false;

    // The item shown: set from the launch extras (onCreate, initMedia), then by getSelectedItem
    // and loadCurrentImage. mode 1 is the cloud, 2 the device.
    int mode;
    /**
     * Launch "total count"; passed into delete and album bundles and downloads, and used as the
     * album item limit when the query is not a picture query.
     */
    int itemCount;
    long fileSize;
    /**
     * lastContentToken is the token of the last download loadItemAt started; the same token is not
     * downloaded twice in a row until onError or setUpViews clears it.
     */
    String localPath, filePath, idPathFile, title, collectionName, contentToken, lastContentToken;
    String contentMimeType, contentType;
    boolean copyrighted, pending;
    /** The last file action started here, and whether it closes its progress dialog later. */
    FileAction fileAction;
    boolean dismissDialogDelayed;

    @Inject
    VaultSyncManager mVaultSyncManager;

	// Loads the item at the given position: media items are downloaded, otherwise a single-item query is issued
	private void loadItemAt(final DescriptionItem item, final int position) {
		// The shown path is forgotten so saved state will not restore a file that is about to be
		// replaced.
		displayedLocalPath = null;
		if (item != null && item instanceof MediaDescriptionItem) {
			String token = item.getContentToken();
			// loadItemAt runs from onLoadFailed, which can fire repeatedly for one item; comparing
			// with the last token keeps one download per item.
			if (!TextUtils.equals(token, lastContentToken)) {
				startAdHocDownload((MediaDescriptionItem) item);
			}
			lastContentToken = token;
		} else {
			// A non-media item is fetched with a one-item query. Query positions are 1-based:
			// position 4 asks for items 5 to 5, and listCallback.onSuccess subtracts 1 from the
			// container's start item to get back to 4.
			ListQueryDto dto;
			// With a search string the list query is wrapped in a search query scoped to
			// localPath.
			if (itemName != null) {
				dto = new SearchQueryDto(new ListQueryDto(), itemName, localPath, "");
			} else {
				dto = new ListQueryDto();
			}
			dto.setCollectionName(collectionName);
			dto.setStartItem(position + 1);
			dto.setEndItem(position + 1);
			dto.setMode(mode);
			dto.setTypeOfItem("PICTURE_ITEM");
			SortInfoDto sortInfo = new SortInfoDto();
			// Sort field and direction come from the launch "field" and "direction" extras, so the
			// single item is taken from the same ordering as the list.
			sortInfo.setField(currentUrl);
			sortInfo.setSortType(previousUrl);
			dto.setSorting(sortInfo);
			// A non-empty collection name asks for playlist pictures; otherwise the plain picture
			// list is queried.
			if (collectionName != null && !collectionName.equals("")) {
				dto.setTypeOfItem("PICTURE_ITEM_FROM_PLAYLIST");
				dataEndPoint.requestPlaylistPictures(dto, listCallback);
			} else {
				dto.setTypeOfItem("PICTURE_ITEM");
				dataEndPoint.requestPictures(dto, listCallback);
			}
		}
	}

	/**
	 * Opens AlertActivity with errorId; the click listener registered under the same id finishes
	 * this viewer. The transcoding error gets its own title and message, any other code the
	 * general pair.
	 */
	private void showErrorAlert(final String errorId) {
		Intent intent = new Intent(this, AlertActivity.class);
		intent.putExtra("id", errorId);
		if (errorId.equals("err_file_not_found_transcoded")) {
			intent.putExtra("title", R.string.oY);
			intent.putExtra("message", R.string.oX);
		} else {
			intent.putExtra("title", R.string.sC);
			intent.putExtra("message", R.string.sV);
		}
		intent.putExtra("actionbuttontext", R.string.oc);
		AlertActivity.putListeners(errorId, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);
		startActivity(intent);
	}

	/**
	 * Draws the current item's cloud thumbnail into the current slot. The item comes from the
	 * paging mechanism, or from getItemAtPosition when there is none or it returns null; only
	 * media items are drawn, and loadCloudThumbnail itself acts only in mode 1.
	 */
	private void reloadCurrentThumbnail() {
		final ProgressBar progressBar = progressBars[currentIndex2];
		final ZoomableImageView view = imageViews[currentIndex2];
		DescriptionItem item = null;
		if (pagingMechanism != null) {
			item = toDescriptionItem(pagingMechanism.getItem(currentIndex));
		}
		if (item == null) {
			item = getItemAtPosition();
		}
		if (item instanceof MediaDescriptionItem) {
			loadCloudThumbnail((MediaDescriptionItem) item, getItemWidth(item), getItemHeight(item), view, progressBar);
		}
	}

	/**
	 * Puts the default bitmap into the current slot and leaves its progress bar visible;
	 * showDownloadErrorRunnable hides the bar afterwards when a download failed.
	 */
	private void showDefaultImage() {
		final ProgressBar progressBar = progressBars[currentIndex2];
		final ZoomableImageView view = imageViews[currentIndex2];
		loadDefaultBitmap();
		setBitmapOnView(view, defaultBitmap, false, true, false, -1);
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns 0 for anything that is not a PictureDescriptionItem; loadCurrentImage treats 0 as
	 * unknown and reads the size from the file instead.
	 */
	protected static int getItemHeight(final DescriptionItem dsi) {
		int width = 0;
		if (dsi instanceof PictureDescriptionItem) {
            width = ((PictureDescriptionItem)dsi).getHeight();
		}
        return width;
	}

	protected static int getItemWidth(final DescriptionItem dsi) {
        int width = 0;
        if (dsi instanceof PictureDescriptionItem) {
            width = ((PictureDescriptionItem)dsi).getWidth();
        }
		return width;
	}

	/**
	 * Reads the launch extras, binds the two slots, creates the list callback and the paging
	 * mechanism, shows the first media item of the intent container at once and starts loading the
	 * pages around the launch position.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Setup runs only while getExited() is false; onDestroy checks the same flag before
		// releasing, so both sides stay paired.
		if (!getExited()) {
			updateFullscreenFlags();
			setContentView(R.layout.cH);
			setTouchModeForSlidingMenu(0);
			setOnOpenOnCloseSlidingMenuListeners(this, this);

			updateDisplayMetrics();
			// retryCount receives the thumbnail size for R.dimen.d and is passed twice into each
			// cloud thumbnail request set up by loadCloudThumbnail.
			retryCount = mThumbnailCachingConfig.getThumbnailSize(getApplicationContext(), R.dimen.d);

			// Recreation is detected from a non-null saved bundle; the flag makes the saved
			// position and path win over the launch extras below.
			restoringState = (savedInstanceState != null);

            // Touches reach this detector through onTouchEvent; its listener turns flings into
            // navigation and single taps into control toggling.
            gestureDetector = new GestureDetector(getApplicationContext(),
					new SwipeAndSingleTapGestureDetector(), new Handler(), true);


			final Intent intent = getIntent();

			// itemPath holds the launch "content_type" and is returned as the query key.
			itemPath = intent.getStringExtra("content_type");
			localPath = intent.getStringExtra("localPath");
			// lastUrl keeps the launch path even when restoring; further down it lets the first
			// item be shown straight from that file if it exists.
			lastUrl = localPath;
			// On recreation the file shown before (displayedLocalPath) replaces the launch path.
			if (restoringState) {
				localPath = savedInstanceState.getString("saved_local_path");
			}
			filePath = intent.getStringExtra("path");
            // idPathFile is the launch item's id path; onPageLoaded searches the loaded pages for
            // it to find the item's real position.
            idPathFile = intent.getStringExtra("path");
			mode = intent.getIntExtra("MODE", 0);
			currentIndex = intent.getIntExtra("position", 0);
			if (restoringState) {
				currentIndex = savedInstanceState.getInt("saved_state_position");
			}
			// previousIndex and totalCount take the "Width" and "Height" extras and serve as the
			// fallback picture size for the first thumbnail and in loadCurrentImage.
			previousIndex = intent.getIntExtra("Width", 0);
			totalCount = intent.getIntExtra("Height", 0);
			// currentUrl and previousUrl hold the sort field and direction for single-item queries
			// and download bundles.
			currentUrl = intent.getStringExtra("field");
			previousUrl = intent.getStringExtra("direction");
			itemCount = intent.getIntExtra("total count", 0);
			title = intent.getStringExtra("title");
			fileSize = intent.getLongExtra("orginal_size", 0L);
			recentlyUploaded = intent.getBooleanExtra("recently uploaded", false);

			itemName = intent.getStringExtra("search string");
			collectionName = intent.getStringExtra("collection_name");
			contentToken = intent.getStringExtra("content_token");
			// mimeType takes the parent share uid when present, else the share uid; non-empty
			// means shared content, which sets the logo, lets home finish the activity and is used
			// to build share items in toDescriptionItem.
			if (intent.getStringExtra("parent_share_uid") != null) {
				mimeType = intent.getStringExtra("parent_share_uid");
			} else {
				mimeType = intent.getStringExtra("share_uid");
			}

			groupSpace = intent.getStringExtra("group_space") != null;
			if (!TextUtils.isEmpty(mimeType)) {
                final ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                	actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setLogo(R.drawable.A);
				}
			}
			lockNavigationMenu();
			getSupportActionBar().setHomeAsUpIndicator(null);
			// sharedPaths holds the paging links used to load the first shared page; isFullscreen
			// takes the launch favorite flag and tracks the favorite state for the favorite menu
			// icon.
			thumbnailPath = intent.getStringExtra("server");
			sharedPaths = intent.getStringArrayExtra("paging_links");
			isFullscreen = intent.getBooleanExtra("is_favorite", false);

			// Index 0 and 1 of progressBars, imageViews and overlayViews form the two slots.
			viewFlipper = ((CustomViewFlipper) findViewById(R.id.pv));
			viewFlipper.setViewListener(this);
			progressBars[0] = (ProgressBar) findViewById(R.id.fp);
			progressBars[1] = (ProgressBar) findViewById(R.id.fq);
			imageViews[0] = (ZoomableImageView) findViewById(R.id.fn);
			imageViews[1] = (ZoomableImageView) findViewById(R.id.fo);
			overlayViews[0] = findViewById(R.id.kx);
			overlayViews[1] = findViewById(R.id.ky);

			// A touch that starts on an overlay (the play mark of a movie) is marked, so that a single
			// tap opens the movie; the touch still reaches onTouchEvent for swipes.
			final View.OnTouchListener touchListener = new PictureViewActivity$OverlayTouchListener(this);
			overlayViews[0].setOnTouchListener(touchListener);
			overlayViews[1].setOnTouchListener(touchListener);
			// setUpViews only redraws once this is set.
			mUIInitialised = true;

			mImagePreviewLoader.setListener(this);
			mImagePreviewLoader.resetQueueLimit(2);

			// Mode 1 reads from the remote end point, mode 2 from the local one; any other mode
			// leaves no end point.
			if (1 == mode) {
				dataEndPoint = mRemoteDataEndPointProvider.get();
			} else if (2 == mode) {
				dataEndPoint = mLocalDataEndPointProvider.get();
			} else {
				dataEndPoint = null;
			}
			// Only onSuccess and onPageLoaded act; the other list callback methods return fixed
			// values or do nothing.
			AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> tmp = new AbstractListGuiCallback<DescriptionContainer<DescriptionItem>>(mLog) {

				@Override
				public void onSuccess(DescriptionContainer<DescriptionItem> container) {
					onPageLoaded(false, container.getStartItem() - 1, container, container.isFinalContainer());
				}

				public String getQueryKey() {
					return itemPath;
				}

				public void reset() {
				}

				public void refresh() {

				}

				public void onLoadError(final Exception e, final boolean fromRam) {

				}

				public boolean hasMore() {
					return false;
				}

				public boolean onProgressAction(ListGuiCallback.ProgressAction action, String pagingKey, Object data) {
					return false;
				}

				public void onPageLoaded(boolean add, int start, DescriptionContainer<DescriptionItem> container, boolean finalContainer) {
					if (dismissDialogDelayed) {
						mDialogFactory.dismissPendingDialog(true);
						dismissDialogDelayed = false;
					}
					// A page counts only when it is not from the RAM cache and is final, or when
					// offline; pendingCount counts the loads started in onCreate, and once it
					// reaches 0 later pages no longer change the shown item.
					if (pendingCount > 0 && !container.isFromRamCache() && (finalContainer || mOfflineModeManager.isOfflineMode())) {
						pendingCount--;
						// With a token the launch item is located by idPathFile, so the position
						// is right even if the list shifted: launched at position 7 but found at 6
						// gives currentIndex 6. item is reset after each miss, so only a match
						// survives the loop.
						if (contentToken != null) {
							MediaDescriptionItem item = null;
                            DescriptionItem loadedItem;
							for (int i2 = 0; i2 < pagingMechanism.getCount(); i2++) {
								loadedItem = toDescriptionItem((pagingMechanism.getLoadedItem(i2)));
								if (loadedItem instanceof MediaDescriptionItem) {
									item = (MediaDescriptionItem) loadedItem;
									if (TextUtils.equals(item.getIdPathFile(),
											idPathFile)) {
										currentIndex = i2;
										break;
									}
								}
								item = null;
							}
							if (item != null) {
								showItem(item);
								// Found: no further page may re-select the item.
								pendingCount = 0;
							}
						} else {
							// Without a token whatever media item sits at currentIndex is shown.
							DescriptionItem item = toDescriptionItem((pagingMechanism.getLoadedItem(currentIndex)));
							if (item instanceof MediaDescriptionItem) {
								PictureViewActivity.this
										.showItem((MediaDescriptionItem) item);
							}
						}
					}
				}

				public QueryDto createQuery(String pagingKey) {
					return null;
				}

				public String getPagingKey() {
					return null;
				}

				public Activity getActivity() {
					return PictureViewActivity.this;
				}

				public void refreshAll() {

				}

				public void setLoading(boolean loading) {

				}

				public int indexOfItem(DescriptionItem item) {
					return 0;
				}
			};
			tmp.setContext(getApplicationContext());
			listCallback = tmp;
			// The QueryDto extra decides the item type and which paging mechanism is built below.
			QueryDto queryDto = (QueryDto) intent.getSerializableExtra("query_dto_key");
			if (queryDto != null) {
				typeOfItem = queryDto.getTypeOfItem();
			}

			files = mFilesFactory.createFiles(this);
			filesVisitor = mDescriptionFilesVisitorFactory.create(this, mode,
					-1, this, mInstrumentationManager);
			// The first media item of the intent container is drawn before any page arrives.
			final DescriptionItem item = findFirstMediaItem();

			// b: a list query of a picture or gallery type; c: a shared album or shared folder
			// list. Shared types use the share resource paging mechanism, all others the dynamic
			// list one.
			final boolean b = queryDto instanceof ListQueryDto && isPictureOrGalleryQuery();
			final boolean c = isSharedAlbumQuery(typeOfItem) || (isSharedFolderQuery(typeOfItem));
			if (b || c) {
				if (!(isSharedAlbumQuery(typeOfItem))
						&& !(isSharedFolderQuery(typeOfItem))) {
					pagingMechanism = (AbstractListPagingMechanism<T>) (AbstractListPagingMechanism) mDynamicListsPagingMechanismFactory.create(this, (PagingAdapter<DescriptionItem>) (PagingAdapter) this, (ListQueryDto) queryDto, false, true);
					// The page holding currentIndex is loaded, plus the neighbouring page when the
					// position sits at a page edge, so a swipe across the edge finds its item;
					// each load adds one to pendingCount.
					pagingMechanism.loadPage(pagingMechanism.getPageOffset(currentIndex));
					pendingCount++;
					final AbstractListPagingMechanism.PositionType pos = pagingMechanism
							.getPositionType(currentIndex);
					if (pos == AbstractListPagingMechanism.PositionType.LEFT_EDGE) {
						if (currentIndex >= 0) {
							pagingMechanism.loadPage(pagingMechanism.getPageOffset(currentIndex - 1));
						}
						pendingCount++;
					} else if (pos == AbstractListPagingMechanism.PositionType.RIGHT_EDGE) {
						pagingMechanism.loadPage(pagingMechanism.getPageOffset(currentIndex + 1));
						pendingCount++;
					}
				} else {
					pagingMechanism = (AbstractListPagingMechanism<T>) (AbstractListPagingMechanism) mShareResourceListPagingMechanismFactory
							.create(this,
									(PagingAdapter<ShareResourceDescriptionItem>) (PagingAdapter) this,
									(ListQueryDto) queryDto, false);
					// Share paging starts from the first two paging links of the launch when
					// given, otherwise from the first page.
					if (sharedPaths != null) {
						pagingMechanism.loadPageWithLinks(pagingMechanism.getPageOffset(currentIndex),
										sharedPaths[0], sharedPaths[1]);
					} else {
						pagingMechanism.loadFirstPage();
					}
					pendingCount++;
				}

				// If the launch file exists it is cached under the item's token and shown
				// directly; lastUrl is cleared so it is used only once. Otherwise slot 0 gets the
				// cloud thumbnail at the launch size, and a null item is ignored by
				// loadCloudThumbnail.
				if (item != null && !TextUtils.isEmpty(lastUrl)
						&& mFileFactory.create(lastUrl).exists()) {
					localPathCache.put(item.getContentToken(), lastUrl);
					showItem(item);
					lastUrl = null;
				} else {
					loadCloudThumbnail(((MediaDescriptionItem) item),
							previousIndex, totalCount, imageViews[0],
							progressBars[0]);
				}
			} else if (item != null) {
				showItem(item);
				if ((queryDto instanceof ListQueryDto)) {
					pagingMechanism = (AbstractListPagingMechanism<T>) (AbstractListPagingMechanism) mDynamicListsPagingMechanismFactory.create(this, (PagingAdapter<DescriptionItem>) (PagingAdapter) this, (ListQueryDto) queryDto, false, true);
					pagingMechanism.loadPage(pagingMechanism.getPageOffset(currentIndex));
					pendingCount++;
					final AbstractListPagingMechanism.PositionType pos = pagingMechanism.getPositionType(currentIndex);
					if (pos == AbstractListPagingMechanism.PositionType.LEFT_EDGE) {
						if (currentIndex >= 0) {
							pagingMechanism.loadPage(pagingMechanism.getPageOffset(currentIndex - 1));
						}
						pendingCount++;
					} else if (pos == AbstractListPagingMechanism.PositionType.RIGHT_EDGE) {
						pagingMechanism.loadPage(pagingMechanism.getPageOffset(currentIndex + 1));
						pendingCount++;
					}
				}
			}

			// The title gains the extension of the item's media type before it goes into the
			// action bar.
			if (item != null && item.getContentType() != null) {
				title = ApiConfigManager.appendExtension(title,
						getMediaTypeForMime(item.getContentType().getType()));
			}
			// The item fields start from the launch extras; getSelectedItem overwrites them once a
			// listed item is selected.
			initMedia(
					filePath,
					mode,
					intent.getStringExtra("content_token"),
					fileSize,
					title,
					intent.getBooleanExtra("content_permission", false),
					intent.getBooleanExtra("permission_detail", false),
					intent.getStringExtra(("mime_type")));
			setActionBarTitle(title);
			refreshSlidingMenu();
		}
	}

	@Override
	protected final int getOptionsMenuResId() {
		return R.menu.ac;
	}

	/**
	 * Sets the menu for the current item and the launch item type: album lists, favorite icon,
	 * offline pair, share types and group space each change which items are visible.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        // In album lists R.id.dZ runs the album update action instead of delete, so it gets
        // another title and icon.
        if ("PICTURES_WITH_SPECIFIC_ALBUM".equals(typeOfItem) || "GALLERY_WITH_SPECIFIC_ALBUM".equals(typeOfItem))
        {
        	MenuItem item = menu.findItem(R.id.dZ);
            if(item != null)
            {
				item.setTitle(R.string.dU);
				item.setIcon(R.drawable.cs);
            }
        }

		// R.id.fh is the favorite toggle; its icon follows the shown item's favorite state, kept
		// in isFullscreen.
		shareMenuItem = menu.findItem(R.id.fh);
		final DescriptionItem item = getItemAtPosition();
		if (item != null) {
			isFullscreen = item.isFavorite();
		}
		if (shareMenuItem != null) {
			if (isFullscreen) {
				shareMenuItem.setIcon(R.drawable.aE);
			}
		}
		// findFirstMediaItem returns only media items or null, so the cast holds.
		if(currentItem == null) {
			currentItem = (MediaDescriptionItem)findFirstMediaItem();
		}

        // DOWNLOADED or PENDING shows R.id.dv, which removes the offline copy, and hides R.id.dw,
        // which makes one; any other state shows the opposite pair.
        final boolean isOfflineMarked = currentItem != null && ((currentItem.getOfflineAccessState() == DescriptionItem.OfflineAccessItemState.DOWNLOADED)
                || (currentItem.getOfflineAccessState() == DescriptionItem.OfflineAccessItemState.PENDING));
        if (isOfflineMarked) {
            setMenuItemVisible(menu, R.id.dv, true);
            setMenuItemVisible(menu, R.id.dw, false);
        }
        else {
            setMenuItemVisible(menu, R.id.dv, false);
            setMenuItemVisible(menu, R.id.dw, true);
        }

        // The share item is shown by default and hidden for selection lists.
        mFragmentMenuHelper.showMenuItem(menu,R.id.dF);
        if ("PICTURE_SELECTED".equals(typeOfItem) || "GALLERY_SELECTED".equals(typeOfItem)) {
            MenuItem item1 = menu.findItem(R.id.dF);
            if (item1 != null) {
				item1.setVisible(false);
			}
		}

		// Offline mode hides the menu items that need the network.
		if ( mOfflineModeManager.isOfflineMode()) {
			FragmentMenuHelper.setKnownItemsHidden(menu, mOfflineModeManager.isOfflineMode());
		}

		// A share counts as private when it has neither owner nor sharer, or when that user has a
		// non-empty uid; private shares keep only dZ and du next to R.id.im, others get du and lL
		// plus the R.menu.ao items.
		if("SHARE".equals(typeOfItem)) {
			ShareDescriptionItem item1 = (ShareDescriptionItem)getIntent().getSerializableExtra("share_item_dto");
			User owner = item1.getOwner();
			if(owner == null) {
				owner = item1.getSharer();
			}
			boolean isSharePrivate = owner == null || !TextUtils.isEmpty(owner.getUid());
			if(isSharePrivate) {
				mFragmentMenuHelper.hideItemsExcept(menu, new int[]{R.id.im});
				mFragmentMenuHelper.showItem(menu, R.id.dZ);
				mFragmentMenuHelper.showItem(menu, R.id.du);
				MenuItem item2 = menu.findItem(R.id.dZ);
				if(item2 != null) {
					item2.setTitle(R.string.sW);
				}
			} else {
				mFragmentMenuHelper.hideItemsExcept(menu, new int[]{R.id.im});
				mFragmentMenuHelper.showItem(menu, R.id.du);
				mFragmentMenuHelper.showItem(menu, R.id.lL);
				getMenuInflater().inflate(R.menu.ao, menu);
			}
		} else if ("SHARE_BY_ME".equals(typeOfItem) || QueryLogicHelper.isShareByMeType(typeOfItem)) {
			mFragmentMenuHelper.hideItemsExcept(menu, new int[]{R.id.im});

			if(isSharePrivate()) {
				mFragmentMenuHelper.showItem(menu, R.id.dZ);
				mFragmentMenuHelper.showItem(menu, R.id.du);
				MenuItem item2 = menu.findItem(R.id.dZ);
				if(item2 != null) {
					item2.setTitle(R.string.sW);
				}
			}
		} else if ("SHRE_WITH_ME".equals(typeOfItem)
				|| QueryLogicHelper.isShareWithMeType(typeOfItem)
				|| "FILES_WITH_SPECIFIC_FOLDER_SHARE_WITH_ME"
						.equals(typeOfItem)|| "SHARE".equals(typeOfItem)) {
			// Shares with the user show du and lL; R.menu.ao is added only when R.bool.m is true.
			mFragmentMenuHelper.hideItemsExcept(menu, new int[]{R.id.im});
			mFragmentMenuHelper.showItem(menu, R.id.du);
			mFragmentMenuHelper.showItem(menu, R.id.lL);
            final boolean isIt = getResources().getBoolean(R.bool.m);
            if (isIt) {
				getMenuInflater().inflate(R.menu.ao, menu);
			}
		} else if ("PICTURE_WITH_SPECIFIC_ALBUM_SHARE_BY_ME".equals(typeOfItem)
				|| "FILES_WITH_SPECIFIC_FOLDER_SHARE_BY_ME".equals(typeOfItem)) {
			mFragmentMenuHelper.hideItemsExcept(menu, new int[]{R.id.im});
			mFragmentMenuHelper.showItem(menu, R.id.lL);
			mFragmentMenuHelper.showItem(menu, R.id.du);
		} else if ("PICTURE_WITH_SPECIFIC_ALBUM_SHARE_BY_ME".equals(typeOfItem)
				|| "FILES_WITH_SPECIFIC_FOLDER_SHARE_BY_ME".equals(typeOfItem)) {
			mFragmentMenuHelper.hideItemsExcept(menu, new int[]{R.id.im});
			mFragmentMenuHelper.showItem(menu, R.id.lL);
			mFragmentMenuHelper.showItem(menu, R.id.du);
		}
        // Group space hides favorite, add, share and both offline items; dZ stays only when the
        // launch allows editing with "GroupSpaceEdit".
        if (groupSpace) {
            setMenuItemVisible(menu, R.id.fh, false);
			setMenuItemVisible(menu, R.id.y, false);
			setMenuItemVisible(menu, R.id.dF, false);
            setMenuItemVisible(menu, R.id.dw, false);
            setMenuItemVisible(menu, R.id.dv, false);
            if(!getIntent().getBooleanExtra("GroupSpaceEdit",false)) {
                setMenuItemVisible(menu, R.id.dZ, false);
            }
        }
		return super.onPrepareOptionsMenu(menu);

	}

	/**
	 * Runs the action of the chosen menu item on the selected item; unknown ids go to the
	 * superclass, and every other branch reports the event as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		boolean handled = true;

		// With shared content, home closes the viewer.
		if (item.getItemId() == android.R.id.home && !TextUtils.isEmpty(mimeType)) {
            finish();
        } else if (item.getItemId() == R.id.du) {
            // In group space the details are built locally: capture date, size through
            // Converter.toUnitValue, width by height such as "1920x1080" and the upper-cased
            // extension, each "-" when missing.
            if("group_space".equals(getIntent().getStringExtra("group_space"))) {
                DescriptionItem dsi = getSelectedItem();
				if(dsi instanceof MediaDescriptionItem) {
					MediaDescriptionItem mdi = (MediaDescriptionItem)dsi;
					new Converter(this, mLog);
					ArrayList<IconItem> list = new ArrayList<IconItem>();
					String fileDimension = mdi.getWidth() + "x" + mdi.getHeight();
					IconItem iconItem = new IconItem(getString(R.string.er),
							(mdi.getCaptureDate() != null ? mdi.getCaptureDate().toString()
									: "-"), -1);
					list.add(iconItem);
					String fileSize = Converter.toUnitValue(mdi.getSize()).toString();
					iconItem = new IconItem(getString(R.string.iA), fileSize, -1);
					list.add(iconItem);
					iconItem = new IconItem(getString(R.string.en), fileDimension, -1);
					list.add(iconItem);
					String type = (mdi.getExtension() != null ? mdi.getExtension().toUpperCase()
							: "-");
					iconItem = new IconItem(getString(R.string.ek), type, -1);
					list.add(iconItem);
					Bundle details = new Bundle();
					details.putSerializable("serializable_list_of_icon_items", list);
					details.putString("name",
							(mdi.getTitle() != null ? mdi.getTitle() : "-"));
					Intent intent = new Intent(this, DetailsActivity.class);
					intent.putExtras(details);
					this.startActivity(intent);
				}
            } else {
				// Otherwise the details are fetched with the retrieve-details action; the item's
				// share uid is swapped for the parent share uid while the bundle is built and
				// executed, then put back.
				final DescriptionItem dsi = getSelectedItem();
				boolean shareUid = false;
				if(null != dsi) {
					String shareUidOld = dsi.getShareUid();
					shareUid = null != getIntent().getStringExtra("parent_share_uid") ? true : false;
					if(shareUid) {
						dsi.setShareUid(getIntent().getStringExtra("parent_share_uid"));
					}
					progressBars[currentIndex2].setVisibility(View.INVISIBLE);
					final Bundle detailsBundle = mBundleHelperProvider.get().buildPreviewBundle(dsi,
							mode, false, dsi.getFileType());
					ShareDescriptionItem shareDescriptionItem = (ShareDescriptionItem) getIntent().getSerializableExtra("share_item_dto");
					if (shareDescriptionItem != null) {
						detailsBundle.putSerializable("share_item_dto", shareDescriptionItem);
					}
					fileAction = mRetrieveDetailsActionFactory.create(this);
					fileAction.execute(detailsBundle, this);
					if(shareUid) {
						dsi.setShareUid(shareUidOld);
					}
				}
            }
        } else if (item.getItemId() == R.id.lL) {
            // R.id.lL downloads the selected item through the download helper.
            final DescriptionItem item1 = getSelectedItem();
			if (item1 != null) {
				final List<DescriptionItem> downloadItems = new ArrayList<DescriptionItem>();
				downloadItems.add(item1);
				mDownloadHelper.download(downloadItems, false, false);
			}
		} else if (item.getItemId() == R.id.dZ) {
			if (getSelectedItem() != null) {
				final DescriptionItem dsi = getCurrentItem();
				// For "SHARE" and "SHARE_BY_ME" the launch "adapter_type" decides which branch
				// runs. Album lists run the album update action with the group item re-read by
				// key, shared albums and folders ask for confirmation and set RESULT_CODE_DELETED
				// when confirmed, all others run the delete action.
				String am = typeOfItem;
				if("SHARE".equalsIgnoreCase(am) || "SHARE_BY_ME".equalsIgnoreCase(am)) {
					am = getIntent().getStringExtra("adapter_type");
				}
				if (dsi != null) {
					if ("PICTURES_WITH_SPECIFIC_ALBUM".equals(am) || "GALLERY_WITH_SPECIFIC_ALBUM".equals(am)) {
						if (groupDescriptionItemKey != null) {
							groupDescriptionItem = mGroupDescriptionItemManager.get(groupDescriptionItemKey);
						}
						Bundle updateAlbumBundle = createItemBundle(dsi,currentIndex,itemCount);
						fileAction = mUpdatePlaylistsAlbumsFactory.create(this,groupDescriptionItem, true);
						fileAction.execute(updateAlbumBundle,this);
					} else if (isSharedAlbumQuery(am) || isSharedFolderQuery(am)) {
						final ArrayList<DescriptionItem> arrayList = new ArrayList<DescriptionItem>();
						arrayList.add(dsi);
						Intent intent = new Intent(this,
								AlertActivity.class);
						intent.putExtra("id", "" + R.id.dH);
						intent.putExtra("title", R.string.pN);
						intent.putExtra("message",
                                R.string.pM);
						intent.putExtra("actionbuttontext",
								R.string.ck);
						intent.putExtra("cancelbuttontext",
								R.string.px);
						AlertActivity.putListeners("" + R.id.dH,
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										setResult(
												Constants.RESULT_CODE_DELETED,
												getIntent());
									}
								}, new View.OnClickListener() {

									@Override
									public void onClick(View v) {
									}
								});

						startActivity(intent);
					} else {
						final Bundle deleteItemBundle = mBundleHelperProvider.get().buildItemBundle(dsi,
								getMediaTypeForMime(dsi.getMimeType()),
								itemCount, true);
						fileAction = mDeleteFileActionFactory.create(this);
						fileAction.execute(deleteItemBundle,this);
					}
				}
				// RESULT_OK is set whenever a selected item exists, so the caller reloads its
				// list.
				setResult(RESULT_OK, getIntent());
			}
		} else if (item.getItemId() == R.id.y) {
			// The menu title becomes the picker type; the item is stored in the intent as
			// "add_to_item" so onActivityResult request 5 can still find it.
			CharSequence text = item.getTitle();
			String type = text.toString();
			final DescriptionItem item1 = getSelectedItem();
			if (item1 != null) {
				getIntent().putExtra(
						"add_to_item",
						item1);
				PickerGridActivity.startGalleryAlbums(this, type);
			}
		} else if (item.getItemId() == R.id.dw) {
			// The offline state is set to DOWNLOADED at once and the menu is rebuilt, so the
			// removal item shows without waiting for the download.
			final DescriptionItem item1 = getSelectedItem();
			if (item1 != null) {
				final List<DescriptionItem> listOfItems = new ArrayList<DescriptionItem>();
				listOfItems.add(item1);
				if (!listOfItems.isEmpty()) {
					mOfflineAccessManager.downloadItems(listOfItems);
					currentItem.setOfflineAccessItemState(DescriptionItem.OfflineAccessItemState.DOWNLOADED);
					this.invalidateOptionsMenu();
				}

			}
		} else if (item.getItemId() == R.id.dv) {
			// The offline copy is removed on a background task from a one-item list.
			final AsyncTask<List<DescriptionItem>, Void, Void> task = new AsyncTask<List<DescriptionItem>, Void, Void>(
					mLog) {
				@SuppressWarnings("unchecked")
				@Override
				protected Void doInBackground(List<DescriptionItem>... listOfItems) {
					if (listOfItems != null) {
						final List<DescriptionItem> listToProcess = listOfItems[0];
						for (DescriptionItem offlineItem : listToProcess) {
							mOfflineAccessManager.removeOfflineItem(offlineItem);
						}
					}
					return null;
				}
			};
			final DescriptionItem item1 = getSelectedItem();
			if (item1 != null) {
				final ArrayList<DescriptionItem> listToDelete = new ArrayList<DescriptionItem>();
				listToDelete.add(item1);
				task.execute(listToDelete);
			}
		} else if (item.getItemId() == R.id.fh) {
			// isFullscreen holds the favorite state: a favorite is unset, anything else is set;
			// onResult flips the icon when the action returns.
			if (isFullscreen) {
				if (getSelectedItem() != null) {
					toggleFavorite(false);
					setResult(RESULT_OK, getIntent());
				}
			} else {
				if (getSelectedItem() != null) {
					toggleFavorite(true);
					setResult(RESULT_OK, getIntent());
				}
			}
		} else if (item.getItemId() == R.id.dF) {
			// Only when R.bool.F is false: the short-url sub item is hidden and sharing is offered
			// unless the item forbids sharing; the item shared is the one already loaded at
			// currentIndex.
			final boolean isIt = getResources().getBoolean(R.bool.F);
			if (!isIt) {
				SubMenu shareSubMenu = item.getSubMenu();
				MenuItem shareFileViaShortUrlItem = shareSubMenu
						.findItem(R.id.kZ);
				shareFileViaShortUrlItem.setVisible(false);
				if (getSelectedItem() != null && !getSelectedItem().getShareForbidden()) {
					DescriptionItem descriptionItem = getItemAtPosition();
					if (descriptionItem != null) {
						mShareOptionsHelper.share(this, descriptionItem);
					}
				}
			}
		} else if (item.getItemId() == R.id.lC) {
			// Abuse reports use the sample of the share's first summary group; for playlist and
			// folder shares the selected item's file name is sent as well.
			ShareDescriptionItem descriptionItem = (ShareDescriptionItem) getIntent()
					.getSerializableExtra("share_item_dto");
			if (descriptionItem != null && descriptionItem.getTotalResourceCount() > 0) {
				ShareResourceDescriptionItem resourceDescriptionItem = descriptionItem
						.getResourceSummaryGroups().get(0).getSample();
				if (resourceDescriptionItem != null) {
					if (!"playlist".equalsIgnoreCase(resourceDescriptionItem
							.getType())
							&& !"folder"
									.equalsIgnoreCase(resourceDescriptionItem
											.getType())) {
						reportAbusiveContent(resourceDescriptionItem, null);
					} else {
						reportAbusiveContent(resourceDescriptionItem,
								getSelectedItem().getFileName());
					}
				}
			}
		} else if (item.getItemId() == R.id.kZ) {
			DescriptionItem descriptionItem = getSelectedItem();
			mShareOptionsHelper.share(getActivity(), descriptionItem);
		} else if (item.getItemId() == R.id.gg) {
			DescriptionItem descriptionItem = getSelectedItem();
            List<DescriptionItem> descriptionItems = new ArrayList<DescriptionItem>();
            descriptionItems.add(descriptionItem);
			mShareUploadHelper.startShare(getActivity(), descriptionItems);
		} else if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * First MediaDescriptionItem in the intent's "description_container" extra; null when the
	 * extra is missing, of another type or holds no media item.
	 */
	private DescriptionItem findFirstMediaItem() {
		final Intent intent = getIntent();
		if (intent.getExtras().containsKey("description_container")
				&& intent.getExtras().getSerializable(
						"description_container") instanceof DescriptionContainer) {
			@SuppressWarnings("unchecked")
			final DescriptionContainer<DescriptionItem> c = ((DescriptionContainer<DescriptionItem>) intent
					.getExtras().getSerializable("description_container"));
			for (int i = 0; i < c.getResultList().size(); i++) {
				final DescriptionItem item = c.getResultList().get(i);
				if (item instanceof MediaDescriptionItem) {
					return item;
				}
			}
		}
		return null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops ImageSetter from drawing until onResume.
		paused = true;
	}

	@Override
	public void onResume() {
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		mTriggerNetworkErrorWarningActivity = false;
		super.onResume();
		paused = false;
		visitScreen("PhotoDetail");
		mInstrumentationManager.sendTypedEvent("a", "OnOpeningPhotos", "2");
	}

	/**
	 * A DescriptionItem passes through unchanged; a share resource, or a share with exactly one
	 * resource, is built into an item with the share uid held in mimeType. A ModelException from
	 * the factory, any other type or null gives null.
	 */
	private DescriptionItem toDescriptionItem(final T item) {
        DescriptionItem dsi = null;
		if (item instanceof DescriptionItem) {
            dsi = (DescriptionItem)item;
        } else {
			if (item instanceof ShareResourceDescriptionItem) {
				try {
					dsi = mRemoteDescriptionFactory.buildShareItem(mimeType,
                            (ShareResourceDescriptionItem) item, mCsDtoBuilder);
					return dsi;
				} catch (ModelException dVException) {
				}
			} else if (item instanceof ShareDescriptionItem
                    && ((ShareDescriptionItem) item).getResources() != null
                    && ((ShareDescriptionItem) item).getResources().size() == 1) {
				try {
					dsi = mRemoteDescriptionFactory.buildShareItem(
							mimeType,
							((ShareDescriptionItem)item).getResources().get(0),
							mCsDtoBuilder);
					return dsi;
				} catch (ModelException dVException) {
				}
			}
		}
		return dsi;
	}

    /**
     * Paging item at currentIndex when a paging mechanism exists, otherwise the first media item
     * of the intent container.
     */
    private DescriptionItem getCurrentItem() {
        AbstractListPagingMechanism<T> tmp = pagingMechanism;
        DescriptionItem item;
        if(tmp != null) {
            item = toDescriptionItem(tmp.getItem(currentIndex));
        } else {
            item = findFirstMediaItem();
        }
        return item;
    }

    /**
     * Besides returning the current media item, copies its name, size, paths, mime type and token
     * into the item fields that the actions and the download callback read. A missing local path
     * falls back to localPathCache; a non-media item gives null and leaves the fields alone.
     */
    protected final DescriptionItem getSelectedItem() {
        final DescriptionItem item = getCurrentItem();
        if (item instanceof MediaDescriptionItem) {
            final MediaDescriptionItem mdsi = (MediaDescriptionItem) item;
            title = mdsi.getFileName();
            fileSize = mdsi.getFileSize();
            filePath = mdsi.getIdPathFile();
            copyrighted = mdsi.getCopyrighted();
            pending = mdsi.getPending();
            contentMimeType = mdsi.getMimeType();
            contentType = getMediaTypeForMime(contentMimeType);
            contentToken = mdsi.getContentToken();
            localPath = mdsi.getLocalFilePath();
            if (localPath == null && filePath != null) {
                localPath = localPathCache.get(mdsi.getContentToken());
            }
            return mdsi;
        }

        return null;
    }

	/**
	 * Runs the favorite action on the current item with a dismiss bundle; onResult later flips the
	 * icon and isFullscreen.
	 */
	private void toggleFavorite(final boolean favorite) {
		final DescriptionItem item = getCurrentItem();
		if (item != null) {
			final List<DescriptionItem> items = new ArrayList<DescriptionItem>();
			items.add(item);
            fileAction = mFavoriteFileActionFactory.create(this, items, favorite);
            fileAction.execute(mBundleHelperProvider.get().buildDismissBundle(true),this);
		}
	}

    /**
     * Empties the adjacent slot, measures the display again and redraws the current item for the
     * new size.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        refreshAdjacentView();
        updateDisplayMetrics();
        showItem(getCurrentItem());
        supportInvalidateOptionsMenu();
        updateFullscreenFlags();
        final boolean isCurrentActionCancellable = fileAction instanceof DeleteFileAction
                && ((DeleteFileAction)fileAction).isDialogShowing();

        // When the window has no focus while resumed and no delete confirmation is showing, the
        // options menu is closed and reopened 250 ms later.
        if (!hasWindowFocus() && !paused && !isCurrentActionCancellable) {
			closeOptionsMenu();
			handler.postDelayed(openOptionsMenuRunnable, 250L);
		}
	}

	/**
	 * One instance is kept and reused for every delayed reopen.
	 */
	private class OpenOptionsMenuRunnable implements Runnable {
		@Override
		public void run() {
			openOptionsMenu();
		}
	}

	/**
	 * onCreate restores both values: the position into currentIndex and the path into localPath.
	 */
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		outState.putInt("saved_state_position", currentIndex);
		outState.putString("saved_local_path", displayedLocalPath);
		super.onSaveInstanceState(outState);
	}

	@Override
	public final String getQueryKey() {
		return itemPath;
	}

	/**
	 * Releases only when onCreate ran its setup (same getExited check). The preview loader is
	 * nulled, so setImageFromSource enqueues nothing afterwards.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!getExited()) {
			mDialogFactory.dismissPendingDialog(false);
			localPathCache.clear();
			if (permissionController != null) {
				permissionController.clearContext();
				permissionController = null;
			}
			if (pagingMechanism != null) {
				pagingMechanism.release();
			}
			pagingMechanism = null;
			if (mImagePreviewLoader != null) {
				mImagePreviewLoader.release();
				mImagePreviewLoader = null;
			}
		}
	}

	/**
	 * Back sets result 11 when isLoading is true (set after a favorite change in onResult) and 1
	 * otherwise; menu opens the sliding menu. Both keys still go to the superclass.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isLoading) {
				setResult(11);
			} else {
				setResult(1);
			}
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (!isSlidingMenuDrawerOpen()) {
				toggleSlidingMenu();
			}
		}
		return super.onKeyDown(keyCode, msg);
	}

	/**
	 * While true, onTouchEvent stamps events with the marker 37277 that onSingleTapConfirmed
	 * checks; it is cleared at ACTION_UP or ACTION_CANCEL, so the mark lasts one gesture.
	 */
	boolean edgeFlagsActive = false;

	/**
	 * The flipper always gets the touch; the gesture detector sees it with the marker applied, and
	 * the original edge flags are put back before the zoom view and the superclass see it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		// An open sliding menu leaves the touch to the superclass.
		if (isSlidingMenuShowing()) {
			result = false;
		} else {
			viewFlipper.handleTouchEvent(event);
			int origFlags = event.getEdgeFlags();
			event.setEdgeFlags(edgeFlagsActive ? 37277 : 0);
			final boolean gestureResult = gestureDetector.onTouchEvent(event);
			event.setEdgeFlags(origFlags);
			// Only pictures pass unconsumed touches to the zoom view, so a recognised fling or tap
			// does not also pan the image.
			if (isPictureItem && !gestureResult) {
				imageViews[currentIndex2].handleTouchEvent(event);
			}
			result = gestureResult;
		}

		final int actionType = event.getActionMasked();
		if (actionType == MotionEvent.ACTION_UP
				|| actionType == MotionEvent.ACTION_CANCEL) {
			edgeFlagsActive = false;
		}
		return result || super.onTouchEvent(event);

	}

    /**
     * Item types whose lists get dynamic paging in onCreate; onActivityResult also uses it to
     * choose the item limit for album actions.
     */
    private boolean isPictureOrGalleryQuery() {
        return "PICTURE".equals(typeOfItem)
				|| "GALLERY".equals(typeOfItem)
                || "PICTURES_WITH_SPECIFIC_ALBUM"
                        .equals(typeOfItem)
				|| "PICTURES_WITH_SPECIFIC_TIMELINE"
						.equals(typeOfItem)
                || "MONTH_TIMELINE_IMAGES".equals(typeOfItem)
				|| "PICTURE_ALBUMS"
						.equals(typeOfItem) || "PICTURE_FAVORITES".equals(typeOfItem)
				|| "GALLERY_WITH_SPECIFIC_ALBUM"
                        .equals(typeOfItem)
                || "GALLERY_WITH_SPECIFIC_TIMELINE"
                        .equals(typeOfItem)
                || "MONTH_TIMELINE_GALLERY".equals(
                        typeOfItem)
				|| "GALLERY_ALBUMS".equals(typeOfItem) || "GALLERY_FAVORITES".equals(typeOfItem)
                || "PICTURES_WITH_SPECIFIC_ALBUM_SHARE_WITH_ME".equals(typeOfItem)
				|| isSharedAlbumQuery(typeOfItem)
                || "MOVIE".equals(typeOfItem);
    }

	/**
	 * currentItem changes only when navigation reached an item; each step sends the same typed
	 * event.
	 */
	protected final void showNextItem() {
		final DescriptionItem nextItem = navigateItem(true);
		if (nextItem != null) {
			currentItem = nextItem;
			mInstrumentationManager.sendTypedEvent("a", "OnOpeningPhotos", "3");
		}
	}

	protected final void showPreviousItem() {
		final DescriptionItem nextItem = navigateItem(false);
		if (nextItem != null) {
			currentItem = nextItem;
			mInstrumentationManager.sendTypedEvent("a", "OnOpeningPhotos", "3");
		}
	}

	/**
	 * Moves currentIndex to the next media item in the given direction and shows it in the other
	 * slot. Returns null without paging, with an index out of range, or for the share list types,
	 * which do not swipe.
	 */
	private DescriptionItem navigateItem(final boolean forward) {
        DescriptionItem resultItem = null;
        if (pagingMechanism != null && currentIndex >= 0 && currentIndex < pagingMechanism.getCount()) {
            boolean isShareScenario = "SHARE".equals(typeOfItem) || "SHRE_WITH_ME".equals(typeOfItem) || "SHARE_BY_ME".equals(typeOfItem);
            if(!isShareScenario) {
                final int m = forward ? 1 : -1;
                // The direction flag is true when going backward, as in onPageLoaded, where the
                // left edge uses true.
                pagingMechanism.setScrollDirection(!forward);
                // Non-media entries are skipped: at index 3 going forward with a folder at 4 and a
                // picture at 5, currentIndex ends at 5.
                do {
                    currentIndex += m;
                    resultItem = getCurrentItem();
                } while (!(resultItem instanceof MediaDescriptionItem) && currentIndex < pagingMechanism.getCount() && currentIndex >= 0);
                // The loop ended without an item, so its last step is undone and nothing changes
                // on screen.
                if (resultItem == null) {
                    currentIndex -= m;
                    return null;
                }
                // With paging, an item at a page edge (not the list ends) asks for the entry one
                // step further so that page loads ahead; without paging, moving forward onto the
                // last item loads the following page.
                if (pagingMechanism.isPagingEnabled()) {
                    if (pagingMechanism.getPositionType(currentIndex) == AbstractListPagingMechanism.PositionType.LEFT_EDGE && currentIndex > 0
                            || pagingMechanism.getPositionType(currentIndex) == AbstractListPagingMechanism.PositionType.RIGHT_EDGE && currentIndex < pagingMechanism.getCount() - 1) {
                        final int newIndex = currentIndex + m;
                        if (pagingMechanism.getLoadedItem(newIndex) == null) {
                            pagingMechanism.getItem(newIndex);
                        }
                    }
                } else {
                    if (forward && currentIndex == pagingMechanism.getCount() - 1) {
                        pagingMechanism.loadPage(pagingMechanism.offsetPosition(currentIndex - 1, 1));
                    }
                }
                // currentIndex2 must change before showItem, which draws into slot currentIndex2;
                // two slots wrap forward from 1 to 0 and backward from 0 to 1.
                final int count = imageViews.length;
                currentIndex2 += m;
                if (currentIndex2 < 0) {
                    currentIndex2 = count - 1;
                } else if (currentIndex2 >= count) {
                    currentIndex2 = 0;
                }
                showItem(resultItem);
                // Forward uses animations e and f with showNext, backward g and h with
                // showPrevious.
                if (forward) {
                    viewFlipper.setInAnimation(PictureViewActivity.this,
                            R.anim.e);
                    viewFlipper.setOutAnimation(PictureViewActivity.this,
                            R.anim.f);
                    viewFlipper.showNext();
                } else {
                    viewFlipper.setInAnimation(PictureViewActivity.this,
                            R.anim.g);
                    viewFlipper.setOutAnimation(PictureViewActivity.this,
                            R.anim.h);
                    viewFlipper.showPrevious();
                }
                return resultItem;
            }
            resultItem = null;
        }
        return resultItem;
	}

	/**
	 * Unlike getCurrentItem, reads only entries already loaded, and falls back to the container
	 * entry at currentIndex rather than the first media item; null when the index is past the
	 * container.
	 */
	final DescriptionItem getItemAtPosition() {
        if (pagingMechanism != null) {
			return toDescriptionItem((pagingMechanism.getLoadedItem(currentIndex)));
		}
		DescriptionContainer<DescriptionItem> container;
		container = (DescriptionContainer<DescriptionItem>) getIntent().getExtras().getSerializable("description_container");
		return ((container != null) && (container.getResultList() != null) && (currentIndex < container.getResultList().size())) ? container.getResultList().get(currentIndex) : null;
	}

	/**
	 * Draws the current item into the current slot. Items not permitted or not transcoded get the
	 * default image; a local file is decoded through the preview loader; otherwise a value request
	 * and the cloud thumbnail fill in until the file arrives.
	 */
	final void loadCurrentImage() {
		final ProgressBar progressBar = progressBars[currentIndex2];
		final ZoomableImageView defaultZoomableImageView = imageViews[currentIndex2];
		final View playerView = overlayViews[currentIndex2];
		boolean notPermitted = false;
		final DescriptionItem item = getCurrentItem();
		if (item != null) {
			playerView.setVisibility(item instanceof MovieDescriptionItem ? View.VISIBLE
					: View.GONE);
			// onLinkFound starts the download when the update action reports back with this id.
			final int actionId = R.id.dx;
			if (permissionController == null) {
				permissionController = new PermissionController(this, mLog, mErrorListener);
			}
            // NOT_TRANSCODED also starts an update of the item's info; both refusals end here with
            // the default image and the progress bar showing.
            final PermissionController.PermissionType permission = permissionController.checkOpenPermission(
					item, mode);
            if (PermissionController.PermissionType.NOT_PERMITTED.equals(permission)) {
				notPermitted = true;
			} else if (PermissionController.PermissionType.NOT_TRANSCODED.equals(permission)) {
				notPermitted = true;
				final UpdateItemInfoAction updateAction = mUpdateItemInfoActionFactory.create(this, item, actionId);
				final Bundle updateActionBundle = mBundleHelperProvider.get().buildPreviewBundle(item, mode, item instanceof FolderDescriptionItem, item.getFileType());
				updateAction.execute(updateActionBundle,this);
			}
			if (notPermitted) {
				loadDefaultBitmap();
				setBitmapOnView(defaultZoomableImageView, defaultBitmap, false,
						true, false, -1);
				progressBar.setVisibility(View.VISIBLE);
				return;
			}
		} else {
			playerView.setVisibility(View.GONE);
		}

		// These launch values stand when the current item is not a media item.
		String pendingToken = contentToken;
		String pendingPath = localPath;
        String pendingId = idPathFile;
        String pendingName = title;
        int width = previousIndex;
        int height = totalCount;
		int index = currentIndex;

        String contentMimeType = null;

        if (item instanceof MediaDescriptionItem) {
            final MediaDescriptionItem mdsi = (MediaDescriptionItem) item;
            if (mdsi.getContentType() != null) {
                contentMimeType = mdsi.getContentType().getType();
            }
            pendingToken = mdsi.getContentToken();
            // Right after recreation the restored localPath is kept for this one call;
            // restoringState is cleared below.
            if (!restoringState) {
                pendingPath = mdsi.getLocalFilePath();
            }
            pendingId = mdsi.getIdPathFile();
            pendingName = mdsi.getTitle();
            width = getItemWidth(mdsi);
            height = getItemHeight(mdsi);
            // The content number goes into the request tag as the item's position.
            index = mdsi.getContentNumber();
            // On the device (mode 2) an unknown size is read from the file's bounds and written
            // back to the picture item, so later calls skip the read.
            if ((width == 0 || height == 0) && mode == 2) {
                final BitmapFactory.Options imageBounds = LocalDetailDescriptionFactory
                        .getImageBounds(getApplicationContext(), Uri.parse(
                                mdsi.getIdPathFile()));
                if (imageBounds != null) {
                    width = imageBounds.outWidth;
                    height = imageBounds.outHeight;
                }
                if (mdsi instanceof PictureDescriptionItem) {
                    final PictureDescriptionItem pdsi = (PictureDescriptionItem)mdsi;
                    pdsi.setWidth(width);
                    pdsi.setHeight(height);
                }
            }
        }

		// Updated before any request, so the download callback and onDrawableLoaded compare their
		// results with this item.
		this.contentToken = pendingToken;
        idPathFile = pendingId;
		restoringState = false;

        setActionBarTitle(ApiConfigManager.appendExtension(pendingName,
                getMediaTypeForMime(contentMimeType)));

        // A path whose file is gone is dropped from the item as well.
        if (pendingPath != null) {
            if (!mLocalFileManager.fileExists(pendingPath)) {
				if (item != null) {
					item.setLocalFilePath(null);
				}
                pendingPath = null;
            }
        }
		boolean cachedIgnore = false;
		// A cached path is used only while its file exists; a stale entry is removed, an IGNORE
		// value request is sent with the old path, and cachedIgnore stops the GET request below.
		if (pendingToken != null && pendingPath == null
				&& localPathCache.containsKey(pendingToken)) {
			pendingPath = localPathCache.get(pendingToken);
			if (mLocalFileManager.fileExists(pendingPath)) {
				cachedIgnore = false;
			} else {
				localPathCache.remove(pendingToken);
				cachedIgnore = true;
				requestIgnoredValueLoad(pendingToken, new ImageRequestTag(item, index), pendingPath);
				pendingPath = null;
 			}
 		}

        if (pendingPath != null) {
            // Remembered so onSaveInstanceState can save the file actually shown.
            displayedLocalPath = pendingPath;
            final int rotation = getExifRotation(pendingPath);

            // The file's own size replaces an unknown width or height.
            int[] sizes = mPictureHelper.getImageSize(pendingPath, null);
            if (width <= 0 || height <= 0) {
                width = sizes[0];
                height = sizes[1];
            }
            if (rotation == 0) {
                // Example: the item says 4000x3000 but the file decodes to 3000x4000; 3000/4000 −
                // 4000/3000 = 0.75 − 1.33 ≈ 0.58, above 0.05, so width and height are swapped to
                // 3000x4000.
                double diff = Math
                        .abs(sizes[0] / (double) width - sizes[1]
                                / (double) height);
                // sides ratio differs: assume the image is rotated
                if (diff > 0.05) {
                    int dummy = height;
                    height = width;
                    width = dummy;
                }
            }
			// The preview request is sized by screen density; its bitmap arrives in
			// onPreviewLoaded. If the file vanished in between, the method falls through to the
			// thumbnail.
			if (setImageFromSource(defaultZoomableImageView, pendingPath, null,
                    (int) (screenDensity * width),
                    (int) (screenDensity * height), rotation, true, true)) {
				return;
			}
		} else {
			// No file: a GET request fetches the picture's path unless the IGNORE request was just
			// sent, and the progress bar shows.
			if (!cachedIgnore && item instanceof MediaDescriptionItem) {
				requestValueLoad(item.getContentToken(), new ImageRequestTag(item, index));
			}
			progressBar.setVisibility(View.VISIBLE);
		}
		// The cloud thumbnail covers the wait; loadCloudThumbnail acts only in mode 1.
		if (item instanceof MediaDescriptionItem) {
			loadCloudThumbnail((MediaDescriptionItem) item, width, height, defaultZoomableImageView, progressBar);
		}
	}

	/**
	 * Maps the EXIF orientation to 90, 180 or 270 degrees; every other value, and any failure
	 * reading the file, gives 0.
	 */
	private int getExifRotation(final String filePath) {
		try {
            final ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
            default:
                return 0;
			}
		} catch (Exception ioe) {
			return 0;
		}
	}

	/**
	 * Asks the thumbnail cache for the item's cloud thumbnail, in mode 1 with a content token
	 * only. Returns true only when the thumbnail was already in memory and was drawn.
	 */
	private boolean loadCloudThumbnail(final MediaDescriptionItem dsi,
			final int width, final int height,
            final ZoomableImageView defaultZoomableImageView, final ProgressBar progressBar) {
		boolean loadedFromCache = false;
		if (mode == 1 && dsi != null
				&& !TextUtils.isEmpty(dsi.getContentToken())) {
            final ThumbnailCacheManagerImpl.CloudLoadRequest thumbnailLoadRequest = ThumbnailCacheManagerImpl.CloudLoadRequest.create(mLog);
			// A null request means nothing is loaded and false is returned.
			if (thumbnailLoadRequest != null) {
                thumbnailLoadRequest.setup(dsi.getContentToken(),
						dsi.getThumbnailUrl(), null, retryCount, retryCount,
						thumbnailLoadListener);
                thumbnailLoadRequest.setThumbnailSize(dsi.getThumbnailWidth(),
						dsi.getThumbnailHeight());
                // A thumbnail in memory comes back at once; otherwise it arrives later in
                // thumbnailLoadListener.onDrawableLoaded. Any exception counts as a cache miss, and
                // false is returned.
                thumbnailLoadRequest.setTag(dsi);
				BitmapDrawable thumbnail = null;
				try {
                    thumbnail = (BitmapDrawable) mThumbnailCacheManagerProvider
                            .getThumbnailCacheManager().load(thumbnailLoadRequest);
				} catch (Exception e) {
				}
				if (thumbnail != null && thumbnail.getBitmap() != null) {
					// The progress bar stays visible over the thumbnail; ImageSetter hides it only
					// for calls that carry a slot index.
					if (setBitmapWithSize(defaultZoomableImageView,
                            thumbnail.getBitmap(), width, height, false)
							|| isDestroyed) {
						progressBar.setVisibility(View.VISIBLE);
					}
					loadedFromCache = true;
				}
			}
		}
		return loadedFromCache;
	}

    /**
     * Queues a GET request for the IMAGE value under the token; the answer comes to onValueLoaded
     * with a path or to onLoadFailed. A null token queues nothing.
     */
    private void requestValueLoad(final String contentToken, final Object tag) {
        if (contentToken != null) {
            final ThumbnailCacheManagerImpl.ValueLoadRequest valueRequest = new ThumbnailCacheManagerImpl.ValueLoadRequest(
					contentToken, ThumbnailCacheManagerImpl.ValueLoadRequest.ValueType.IMAGE,
                    ThumbnailCacheManagerImpl.ValueLoadRequest.ValueRequestMode.GET, null,
					thumbnailLoadListener);
            valueRequest.setTag(tag);
			mThumbnailCacheManagerProvider.getThumbnailCacheManager().enqueue(
					valueRequest);
		}
	}

	/**
	 * Finds a local file for the item and draws it, or starts fetching it: first the file cache
	 * entry, then localPathCache, then the offline copy; otherwise a value request.
	 */
	private void showItem(final DescriptionItem item) {
		// mode is read from the launch again on each call, undoing the mode 2 set for cached items
		// below.
		mode = getIntent().getIntExtra("MODE", mode);
		if (item instanceof PictureDescriptionItem) {
			isPictureItem = true;
		} else {
			isPictureItem = false;
		}
		if (item != null) {
			String itemMime = item.getContentType() != null ? item
					.getContentType().getType() : null;
			String fileName = ApiConfigManager.appendExtension(
					item.getFileName(), getMediaTypeForMime(itemMime));
			// A name without an extension uses "tmp", so the cache key becomes the mapped token
			// plus ".tmp".
			String ext = Path.retrieveExtension(fileName);
			if (TextUtils.isEmpty(ext)) {
				ext = "tmp";
			}
			String path;
			FileCacheInfo info = null;
			if (!TextUtils.isEmpty(item.getContentToken())
					&& (info = mFileCacheManager.getFileCacheInfo(mFileContentMapper
							.map(item.getContentToken()) + "." + ext)) != null) {
				// A cache entry with a path is copied to the item and to localPathCache before
				// drawing; an entry without a path is removed (a failure is ignored) and the
				// picture is requested again.
				if (info.getLocalPath() != null) {
					item.setLocalFilePath(info.getLocalPath());
					localPathCache.put(item.getContentToken(), info.getLocalPath());
					localPath = item.getLocalFilePath();
					loadCurrentImage();
				} else {
					try {
						mFileCacheManager.removeFileCacheInfo(info);
					} catch (Exception e) {
					}
					requestValueLoad(item.getContentToken(), new ImageRequestTag(item, currentIndex));
					processingImageData[currentIndex2] = new ProcessingImageData(
							item.getContentToken(), null);
					progressBars[currentIndex2].setVisibility(View.VISIBLE);
				}
			} else {
				if (!TextUtils.isEmpty(item.getContentToken())
						&& (path = localPathCache.get(item.getContentToken())) != null) {
					item.setLocalFilePath(path);
					localPath = item.getLocalFilePath();
					loadCurrentImage();
					// Until the next item is shown, mode is 2, so loadCloudThumbnail no longer
					// fetches from the cloud.
					mode = 2;
				} else {
					// An UNDEFINED offline state is refreshed before it is checked.
					if (item.getOfflineAccessState() == DescriptionItem.OfflineAccessItemState.UNDEFINED) {
                        mOfflineAccessManager.refreshOfflineState(item);
					}

                    // Use the offline copy if available, otherwise request the image
					if (item.getOfflineAccessState() == DescriptionItem.OfflineAccessItemState.DOWNLOADED ) {
						// A launch "USE_PROVIDED_PATH" overrides the offline manager's path.
						final String itemFile = getIntent().getStringExtra("USE_PROVIDED_PATH");
						if (itemFile == null) {
							item.setLocalFilePath(mOfflineAccessManager.getLocalPath(item));
						} else {
							item.setLocalFilePath(itemFile);
						}
						localPath = item.getLocalFilePath();
						loadCurrentImage();
					} else {
						// The thumbnail is drawn first, so something shows while the value request
						// runs.
						loadCurrentImage();
						requestValueLoad(item.getContentToken(), new ImageRequestTag(item, currentIndex));
						processingImageData[currentIndex2] = new ProcessingImageData(
								item.getContentToken(), null);
						progressBars[currentIndex2].setVisibility(View.VISIBLE);
						localPath = item.getLocalFilePath();
					}

				}
			}
			// pendingName holds the token of the item last shown.
			pendingName = item.getContentToken();
			setActionBarTitle(fileName);
		} else {
			// No item: pendingCount 1 lets the next final page re-select, and clearing the token
			// makes onPageLoaded take the item at currentIndex.
			pendingCount = 1;
			contentToken = null;
			runOnUiThread(noItemRunnable);
		}

        // The overlay follows getCurrentItem, not the argument.
        View playerView = overlayViews[currentIndex2];
        DescriptionItem myIitem = getCurrentItem();
        if (myIitem != null) {
            playerView.setVisibility(myIitem instanceof MovieDescriptionItem ? View.VISIBLE
                    : View.GONE);
        } else {
            playerView.setVisibility(View.GONE);
        }
		// Rebuilt so the favorite and offline items follow the new item.
		invalidateOptionsMenu();
	}

	/**
	 * The first argument is the request key; callers pass a content token. IGNORE mode carries the
	 * file name along; a null key queues nothing.
	 */
	private void requestIgnoredValueLoad(final String path,
			final Object ctx, final String fileName) {
        if (path != null) {
            final ThumbnailCacheManagerImpl.ValueLoadRequest vlr = new ThumbnailCacheManagerImpl.ValueLoadRequest(
					path, ThumbnailCacheManagerImpl.ValueLoadRequest.ValueType.IMAGE,
                    ThumbnailCacheManagerImpl.ValueLoadRequest.ValueRequestMode.IGNORE, fileName,
					thumbnailLoadListener);
            vlr.setTag(ctx);
			mThumbnailCacheManagerProvider.getThumbnailCacheManager().enqueue(vlr);
		}
	}

	/**
	 * Shared by every thumbnail and value request of this activity; requests are told apart by
	 * type and tag.
	 */
	private ThumbnailCacheManager.OnLoadResponseListener thumbnailLoadListener = new ThumbnailCacheManager.OnLoadResponseListener() {
		@Override
		public void onLoadFailed(final ThumbnailCacheManager.LoadRequest request, Throwable e) {
			// Listener callbacks touch views, so all view work is posted to the UI thread. A value
			// request without a file downloads the picture (when online) and shows the thumbnail
			// meanwhile; a thumbnail that failed shows the default image.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only value requests carry an ImageRequestTag; any other failure is a
					// thumbnail that could not load.
					if (!(request instanceof ThumbnailCacheManagerImpl.ValueLoadRequest)) {
						showDefaultImage();
						return;
					}
					final Object tag = request.getTag();
					// Offline, no download is tried and only the thumbnail is drawn again.
					if (tag instanceof ImageRequestTag && !mOfflineModeManager.isOfflineMode()) {
						loadItemAt(((ImageRequestTag) tag).item, ((ImageRequestTag) tag).position);
					}
					reloadCurrentThumbnail();
				}
			});
		}

		@Override
		public void onValueLoaded(ThumbnailCacheManager.LoadRequest loadRequest, String value) {
			// The file path is cached under the request's key (the content token) before the
			// reload, so loadCurrentImage finds it.
			localPathCache.put(loadRequest.getKey(), value);
			// No redraw is posted while isDestroyed is true.
			if (!isDestroyed) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadCurrentImage();
					}
				});
			}
		}

		@Override
		public void onDrawableLoaded(ThumbnailCacheManager.LoadRequest request, Drawable drawable) {
			// A cloud thumbnail (tagged with its item by loadCloudThumbnail) is shown while its
			// item is still current and its picture file is not known yet.
			final Object item = request.getTag();
			if (drawable instanceof BitmapDrawable && item instanceof DescriptionItem
					&& contentToken != null && contentToken.equals(((DescriptionItem) item).getContentToken())
					&& !localPathCache.containsKey(contentToken)) {
				setBitmapWithSize(imageViews[currentIndex2], ((BitmapDrawable) drawable).getBitmap(),
						getItemWidth((DescriptionItem) item), getItemHeight((DescriptionItem) item), false);
			}
		}

		@Override
		public Drawable processDrawable(Drawable drawable, ThumbnailCacheManager.LoadRequest request) {
			return drawable;
		}
	};

	/**
	 * Posts an ImageSetter on the UI thread and always returns true; update becomes its
	 * keepAspect, and index -1 leaves the slot's visibility and progress bar alone.
	 */
	final boolean setBitmapOnView(ZoomableImageView view, Bitmap bitmap,
			boolean update, boolean forceExact, boolean retainUserProperties, int index) {
		runOnUiThread(new ImageSetter(view, bitmap, update,
				retainUserProperties, index, forceExact));
		return true;
	}

	/**
	 * The empty path sends setImageFromSource straight to its bitmap branch with rotation 0.
	 */
	protected final boolean setBitmapWithSize(ZoomableImageView view,
            Bitmap bitmap, int width, int height,
            boolean retainUserProperties) {
		return setImageFromSource(view, "", bitmap, width, height, 0, false,
				false);
	}

	/**
	 * An existing file is queued on the preview loader for the current slot, bounded by the screen
	 * size, and returns true even when the loader is gone. Without file or bitmap the default
	 * image is set, isDestroyed becomes true and false is returned; a bitmap is posted as it is.
	 */
	private boolean setImageFromSource(final ZoomableImageView view,
			final String imagePath, final Bitmap bitmap, final int width,
			final int height, final int rotation, final boolean update,
			final boolean retainUserProperties) {
		isDestroyed = false;
        if (!TextUtils.isEmpty(imagePath) && mFileFactory.create(imagePath).exists()) {
            if (mImagePreviewLoader != null) {
                mImagePreviewLoader.enqueue(new ImagePreviewRequest(currentIndex2, imagePath, bitmap, width,
                        height, screenWidth, screenHeight, rotation, update, retainUserProperties));
            }
            return true;
        }
		if (bitmap == null) {
			loadDefaultBitmap();
			setBitmapOnView(view, defaultBitmap, false, true, false, -1);
			isDestroyed = true;
			return false;
		}
		setBitmapOnView(view, bitmap, update, retainUserProperties, false, -1);
		return true;
	}

	/**
	 * Builds the downloader bundle for the item and starts the download; adHocDownloaderCallback
	 * handles the result.
	 */
	private void startAdHocDownload(final MediaDescriptionItem item) {
		final Bundle b = new Bundle();
		final String url;
        final long fileSize = item.getFileSize();
		// small pictures are downloaded in original quality
		if (item instanceof PictureDescriptionItem
				&& fileSize <= 800 * 1024) {
			// 800 * 1024 is 819,200 bytes: a 500 KB picture comes in original quality, a 2 MB one
			// as a preview at screen size.
			url = item.getDownloadUrl();
			b.putBoolean("download_original", true);
		} else {
			url = item.getPreviewUrl(screenWidth, screenHeight);
		}
		b.putString("path", url);
		b.putInt("position", item.getContentNumber());
		b.putInt("MODE", mode);
		final int width = getItemWidth(item);
		final int height = getItemHeight(item);
		// The expected size is the item's size scaled by calculateScaledSize.
		final int[] previewSizeDownload = calculateScaledSize(width,
				height);
		b.putInt("expected_image_width", previewSizeDownload[0]);
		b.putInt("expected_image_height", previewSizeDownload[1]);
		b.putString("field", currentUrl);
		b.putString("direction", previousUrl);
		b.putInt("total count", itemCount);
		b.putString("title", item.getTitle());
		// Non-picture items download a preview image, so ".jpg" is added to their name.
		b.putString(
				"name",
                item instanceof PictureDescriptionItem ? item.getFileName()
                        : item.getFileName() + ".jpg");
		b.putLong("size", item.getContentType().getSize());
        b.putBoolean("recently uploaded", recentlyUploaded);
		b.putString("item_type", "PICTURE");

		if (item instanceof PictureDescriptionItem) {
			b.putString("orientation", item.getOrientation());
		}

		b.putString("search string", itemName);
		b.putString("collection_name", collectionName);
		b.putString("content_type", itemPath);
        b.putString("content_token", item.getContentToken());
		b.putString("mime_type", item.getContentType().getType());
		// "SharedByMe" is true when the item type contains "SHARE_BY_ME".
		if (!TextUtils.isEmpty(typeOfItem)) {
			b.putBoolean("SharedByMe", typeOfItem.contains("SHARE_BY_ME"));
		}
		if (!TextUtils.isEmpty(item.getShareUid())) {
			b.putString("share_uid", item.getShareUid());
		}
		mAdHocDownloader.download(b, adHocDownloaderCallback);
	}

	/**
	 * The update started in loadCurrentImage (R.id.dx), or R.id.ds, ends here with a download of
	 * the media item.
	 */
	@Override
	protected final void onLinkFound(final int actionId, final DescriptionItem dsi) {
		if (actionId == R.id.dx || actionId == R.id.ds) {
			if (dsi instanceof MediaDescriptionItem) {
				startAdHocDownload((MediaDescriptionItem) dsi);
			}
		}
	}

	private class SwipeAndSingleTapGestureDetector extends GestureDetector.SimpleOnGestureListener {

		/**
		 * A marked tap (started on an overlay) opens the item through processFilesVisitor; any
		 * other single tap toggles the action bar.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (e.getEdgeFlags() == 37277) {
				processFilesVisitor();
			} else {
				try {
					if (areControlsVisible()) {
						hideControls();
					} else {
						showControls();
					}
				} catch (Exception e2) {
					// Failing to toggle the controls is ignored.
				}
			}
			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean handled = false;
			// Swipes only change the picture while the image is not zoomed.
			if (e1 != null && e2 != null && imageViews[currentIndex2].getScale() == 1.0f) {
				// A fling changes the picture when vertical drift is at most 250 px, horizontal
				// travel exceeds 120 px and horizontal speed exceeds 200 px/s; 300 px right to
				// left at 800 px/s shows the next item. The adjacent slot is emptied first because
				// navigation moves into it.
				if (Math.abs(e1.getY() - e2.getY()) <= 250.0f) {
					if (e1.getX() - e2.getX() > 120.0f && Math.abs(velocityX) > 200.0f) {
						hideControls();
						refreshAdjacentView();
						showNextItem();
						return true;
					}
					if (e2.getX() - e1.getX() > 120.0f && Math.abs(velocityX) > 200.0f) {
						hideControls();
						refreshAdjacentView();
						showPreviousItem();
						return true;
					}
				}
				handled = super.onFling(e1, e2, velocityX, velocityY);
			}
			return handled;
		}
	}

	/** The controls over the picture are the action bar. */
	private boolean areControlsVisible() {
		// Mirrors hideControls; a missing action bar counts as hidden.
		return getSupportActionBar() != null && getSupportActionBar().isShowing();
	}

	private void hideControls() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
	}

	private void showControls() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().show();
		}
	}

	/**
	 * Results for every download started by startAdHocDownload.
	 */
	private class PictureAdHocDownloaderCallback extends AdHocDownloader$AdHocDownloaderCallback<Path> {

		/**
		 * The path is cached under the token whatever item is shown; only when that token is still
		 * current is the picture redrawn.
		 */
		@Override
		public final void onSuccess(Path result, Bundle bundle) {
			String destinationPath = bundle.getString("localPath");
			String id = bundle.getString("content_token");
			if (!TextUtils.isEmpty(destinationPath) && id != null) {
				localPathCache.put(id, destinationPath);
				if (TextUtils.isEmpty(contentToken) || !TextUtils.equals(id, contentToken)) {
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadCurrentImage();
					}
				});
				// The path goes into the value index, where requestValueLoad finds it next time.
				mThumbnailCacheManagerProvider.getThumbnailCacheManager().enqueue(new ThumbnailCacheManagerImpl.ValueLoadRequest(id,
						ThumbnailCacheManagerImpl.ValueLoadRequest.ValueType.IMAGE,
						ThumbnailCacheManagerImpl.ValueLoadRequest.ValueRequestMode.SAVE, destinationPath, null));
			}
		}

		/**
		 * The default image shows only when the failed URL is the current item's preview URL; a
		 * transcoding or "500" error also opens the alert that finishes the viewer. Returns false
		 * in every case.
		 */
		@Override
		public final boolean onError(Exception e, Bundle bundle) {
			if (bundle != null) {
				String path = bundle.getString("path");
				String tag = bundle.getString("content_token");
				// Lets the next loadItemAt for this token download again.
				if (TextUtils.equals(lastContentToken, tag)) {
					lastContentToken = null;
				}
				DescriptionItem toView = getItemAtPosition();
				if (toView instanceof MediaDescriptionItem) {
					String previewUrl = ((MediaDescriptionItem) toView).getPreviewUrl(screenWidth, screenHeight);
					if (previewUrl != null && TextUtils.equals(previewUrl, path)) {
						runOnUiThread(showDownloadErrorRunnable);
					}
					if (e instanceof ModelException) {
						String errorCode = ((ModelException) e).getCode();
						if ("err_file_not_found_transcoded".equals(errorCode) || "500".equals(errorCode)) {
							runOnUiThread(showDownloadErrorRunnable);
							showErrorAlert(errorCode);
						}
					}
				}
			}
			return false;
		}
	}

	/** The picture could not be downloaded: the default image, without the loading indicator. */
	final Runnable showDownloadErrorRunnable = new Runnable() {
		@Override
		public void run() {
			showDefaultImage();
			progressBars[currentIndex2].setVisibility(View.GONE);
		}
	};

	/**
	 * Tag on value requests: the item and its list position, which onLoadFailed uses to fetch the
	 * item again.
	 */
	static class ImageRequestTag {
		ImageRequestTag(DescriptionItem item, int position) {
			this.item = item;
			this.position = position;
		}
		DescriptionItem item;
		int position;
	}

	/**
	 * Sets a bitmap on a slot on the UI thread, keeping the user's zoom and rotation when asked.
	 */
	private class ImageSetter implements Runnable {

		private final ZoomableImageView view;
		private final Bitmap bitmap;
		private final boolean keepAspect;
		private final boolean retainUserProperties;
		private final int index;
        private final boolean forceExact;

		ImageSetter(ZoomableImageView view, Bitmap bitmap,
				boolean keepAspect, boolean retainUserProperties, int index, boolean forceExact) {
			this.view = view;
			this.bitmap = bitmap;
			this.keepAspect = keepAspect;
			this.retainUserProperties = retainUserProperties;
			this.index = index;
            this.forceExact = forceExact;
        }

		@Override
		public void run() {
			// Nothing is drawn while paused or isDestroyed; a slot index reveals that slot and
			// hides its progress bar.
			if (!paused && !isDestroyed) {
				if (index != -1) {
					imageViews[index].setVisibility(View.VISIBLE);
					progressBars[index].setVisibility(View.GONE);
				}
				// Keeps zoom, minimum zoom, rotation and keep-screen-on across the bitmap swap, so
				// a decoded preview replaces a thumbnail without resetting the view.
				if (retainUserProperties) {
					final float defaultMinZoom = view.getMinZoom();
					final float zoom = view.getZoom();
					final float rotation = view.getRotation();
					final boolean keepScreenOn = view.isKeepScreenOn();
					view.setBitmap(bitmap, ZoomableImageView.ImageFitMode.NONE);
					view.setZoom(zoom, defaultMinZoom, 1f, null);
					view.setRotation(rotation);
					view.setKeepScreenOn(keepScreenOn);
				} else {
                    // keepAspect with a sensor or unspecified orientation fits strictly,
                    // keepAspect with any other orientation fits to the maximum, and no keepAspect
                    // stretches strictly.
                    ZoomableImageView.ImageFitMode fitMode = ZoomableImageView.ImageFitMode.FIT_MAX;
                    if (keepAspect) {
						switch (getRequestedOrientation()) {
							case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
                            case ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR:
							case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
								if (keepAspect) {
                                    fitMode = ZoomableImageView.ImageFitMode.FIT_STRICT;
                                }
								break;
                            default:
                                break;
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                        fitMode = ZoomableImageView.ImageFitMode.STRETCH_STRICT;
                    }
                    view.setBitmap(bitmap, fitMode);
				}
				// If the view still has no bitmap the slot is hidden behind its progress bar.
				if (!paused && !isDestroyed && index != -1) {
					if (!view.isBitmapSet()) {
						view.setVisibility(View.GONE);
						progressBars[index].setVisibility(View.VISIBLE);
					} else {
						progressBars[index].setVisibility(View.GONE);
                    }
				}
			}
		}
	}

	/**
	 * Posts refreshRunnable on the UI thread.
	 */
	protected final void postRefresh() {
		runOnUiThread(refreshRunnable);
	}

	/**
	 * Puts a null bitmap into the slot not shown.
	 */
	final void refreshAdjacentView() {
		int index = currentIndex2 == 1 ? 0 : 1;
        setBitmapOnView(imageViews[index], null, false,
				true, false, -1);
	}

	/**
	 * Same selection as the list callback's onPageLoaded: a counted page locates the launch item
	 * by idPathFile or shows the item at currentIndex. With paging disabled each counted page also
	 * loads the neighbouring page, the previous one at a left edge and the next one otherwise.
	 */
	@Override
    public final void onPageLoaded(final boolean ramCahceUpdated, final int position,
                                   DescriptionContainer<T> result,
                                   final boolean appDataUpdated) {
		if (dismissDialogDelayed) {
			mDialogFactory.dismissPendingDialog(true);
			dismissDialogDelayed = false;
		}
		if (pendingCount > 0 && !result.isFromRamCache()
                && (result.isFinalContainer() || mOfflineModeManager
						.isOfflineMode())) {
			pendingCount--;
			MediaDescriptionItem item = null;
            DescriptionItem loadedItem;
            if (!pagingMechanism.isPagingEnabled()) {
				if (pagingMechanism.getPositionType(currentIndex) == AbstractListPagingMechanism.PositionType.LEFT_EDGE) {
                    pagingMechanism.setScrollDirection(true);
					pagingMechanism.loadPage(pagingMechanism.getPageOffset(currentIndex - 1));
				} else {
                    pagingMechanism.setScrollDirection(false);
					pagingMechanism.loadPage(pagingMechanism.getPageOffset(currentIndex + 1));
				}
			}
			if (contentToken != null) {
				for (int i2 = 0; i2 < pagingMechanism.getCount(); i2++) {
					loadedItem = toDescriptionItem((pagingMechanism.getLoadedItem(i2)));
					if (loadedItem instanceof MediaDescriptionItem) {
						item = (MediaDescriptionItem)loadedItem;
						if (TextUtils.equals(item
								.getIdPathFile(), idPathFile)) {
							currentIndex = i2;
							break;
						}
					}
					item = null;
				}
				if (item != null) {
					showItem(item);
					pendingCount = 0;
				}
			} else {
				loadedItem = toDescriptionItem((pagingMechanism.getLoadedItem(currentIndex)));
				if (loadedItem instanceof MediaDescriptionItem) {
					showItem((MediaDescriptionItem) loadedItem);
				}
			}
		}
	}

	/**
	 * These adapter callbacks do nothing or return fixed values; the viewer reacts only to
	 * onPageLoaded.
	 */
	@Override
	public final void refresh() {

	}

	@Override
    public final void onLoadError(final Exception exception, final boolean b) {
	}

	@Override
	public final boolean onProgressAction(final ListGuiCallback.ProgressAction action,
			final String key, final Object result) {
		return false;
	}

	@Override
	public final void reset() {

	}

	@Override
	public Activity getActivity() {
		return this;
	}

	public final void refreshAll() {
	}

	@Override
	public final String getPagingKey() {
		return null;
	}

	@Override
	public final QueryDto createQuery(final String pagingKey) {
		return null;
	}

	@Override
	public final void setLoading(final boolean loading) {
	}

	/**
	 * Finds the token whose cached path equals the request path, drops that cache entry and the
	 * file cache info, and sends an IGNORE value request for the matching item. With cache
	 * directory "/c/" and path "/c/ab.jpg" the file name is "ab.jpg"; no matching token does
	 * nothing.
	 */
	@Override
    public final void onPreviewReloadRequested(final ImagePreviewRequest request) {
		String path = request.getPath();
        String key = null;
		if (localPathCache != null) {
			Enumeration<String> en = localPathCache.keys();
			while (en.hasMoreElements()) {
				key = en.nextElement();
				String value = localPathCache.get(key);
				if (value != null && TextUtils.equals(path, value)) {
					break;
				} else {
					key = null;
				}
			}
		}
		if (key != null) {
			localPathCache.remove(key);
			final FileCacheInfo cacheInfo = new FileCacheInfo();
			cacheInfo.setLocalPath(path);
			final String cachePath = cacheInfo.getCacheDirectory();
			if (cachePath != null) {
				cacheInfo.setFileName(path.substring(cachePath.length()));
				mFileCacheManager.removeFileCacheInfo(cacheInfo);
			}
			MediaDescriptionItem item = null;
			if (pagingMechanism != null) {
				for (int i = 0; i < pagingMechanism.getCount(); i++) {
					final DescriptionItem loadedItem = toDescriptionItem(pagingMechanism.getLoadedItem(i));
					if (loadedItem instanceof MediaDescriptionItem) {
						item = (MediaDescriptionItem) loadedItem;
						if (TextUtils.equals(item.getContentToken(), key)) {
							break;
						}
					}
				}
			} else {
				item = (MediaDescriptionItem) findFirstMediaItem();
			}
			if (item != null) {
				requestIgnoredValueLoad(key, new ImageRequestTag(item, item.getContentNumber()), path);
			}
		}
	}

	/**
	 * An OutOfMemoryError first clears the RAM container cache; then the slot named by the
	 * request, 0 or 1 only, gets the default bitmap, keeping user properties when the request had
	 * a path.
	 */
	@Override
    public final void onPreviewFailed(final ImagePreviewRequest request, final Throwable t) {
		if (t instanceof OutOfMemoryError && mRamDescriptionContainerHandler != null) {
			mRamDescriptionContainerHandler.clear();
		}
		loadDefaultBitmap();
		final int fvIndex = request.getFvIndex();
		if (fvIndex >= 0 && fvIndex <= 1) {
            setBitmapOnView(imageViews[fvIndex], defaultBitmap, false,
					true, !TextUtils.isEmpty(request.getPath()), fvIndex);
		}
	}

	/**
	 * The path is remembered in pendingPath, the success recorded and the bitmap set; passing the
	 * slot index reveals the slot and hides its progress bar.
	 */
	@Override
	public final void onPreviewLoaded(ImagePreviewRequest request) {
		final int index = request.getFvIndex();
		if (index >= 0 && index <= 1) {
			pendingPath = TextUtils.isEmpty(request.getPath()) ? pendingPath
					: request.getPath();
			appFeedback.recordSuccess("view_picture");
			Bitmap bitmap = request.getBitmap();
			setBitmapOnView(imageViews[index], bitmap,
					request.getForceExact(), request.getKeepAspect(),
					!TextUtils.isEmpty(request.getPath()), index);
		}
	}

	@Override
	public final void onDisplayedChildChanged(int position) {
	}

	@Override
	public final void onPreviewStarted(ImagePreviewRequest request) {
	}

	/**
	 * True at any index but 0, even without a paging mechanism.
	 */
	@Override
	public final boolean hasPrevious() {
		return currentIndex != 0;
	}

	/**
	 * Needs a paging mechanism; true until the last loaded position.
	 */
	@Override
	public final boolean hasNext() {
		return (pagingMechanism != null && currentIndex < pagingMechanism.getCount()
				- 1);
	}

    /**
     * Opens the drawer when the sliding menu opens; any exception is ignored, as in onClose.
     */
    @Override
    public final void onOpen() {
		try {
			if (!isSlidingMenuDrawerOpen()) {
				toggleSlidingMenu();
			}
		} catch (Exception e) {
		}
	}

    @Override
    public final void onClose() {
		try {
			refreshSlidingMenu();
		} catch (Exception e) {
		}

	}

	@Override
	public final boolean onInput(FileAction action, String input) {
		return false;
	}

	/**
	 * The action's "delayed_dismiss_dialog" argument decides whether the pending dialog is
	 * dismissed here or when the next page loads. Album updates record a timestamp and stop here;
	 * favorites sync the vault when enabled, reload the current page, flip the icon and
	 * isFullscreen and set isLoading; the rest go to the superclass.
	 */
	@Override
	public final boolean onResult(FileAction t, Object result) {
		if (t.getArguments() != null) {
			dismissDialogDelayed = t.getArguments().getBoolean("delayed_dismiss_dialog");
		}
        boolean handled;
		if (t instanceof UpdatePlaylistsAlbumsAction) {
			mPep.putLong("data_change_type_album_timestamp",
					System.currentTimeMillis());
			handled = true;
        } else {
			if (t instanceof FavoriteFileAction) {
				if (mApiConfigManager.isVaultSyncEnabled()) {
					mVaultSyncManager.requestSync(VaultSyncManager.RequestSyncType.DATA_CHANGED);
				}
				mPep.putLong("data_change_type_favorite_timestamp",
						System.currentTimeMillis());
				if (pagingMechanism != null) {
					pagingMechanism.loadPage(pagingMechanism.getPageOffset(currentIndex));
				}
				if (dismissDialogDelayed) {
					mDialogFactory.dismissPendingDialog(true);
					dismissDialogDelayed = false;
				}
				if (shareMenuItem != null) {
					if (!isFullscreen) {
						shareMenuItem.setIcon(R.drawable.aE);
						isFullscreen = true;
					} else {
						shareMenuItem.setIcon(R.drawable.aC);
						isFullscreen = false;
					}
				}
				isLoading = true;
			} else if (t instanceof DeleteFileAction && dismissDialogDelayed) {
				mDialogFactory.dismissPendingDialog(true);
				dismissDialogDelayed = false;
			}
			handled = super.onResult(t, result);
		}
		return handled;

	}

	@Override
	public final void onProgress(FileAction action, long done, long total) {
	}

	/**
	 * 4: a new playlist from the result. 5: the picked album, built as a picture album, video
	 * collection or gallery album from "item_type", gets the selected (or stored "add_to_item")
	 * item. 12: bundle keys containing R.string.rB are uploads, the key equal to R.string.hN the
	 * repository key.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DescriptionItem item;
		final Intent o = data;
		if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
			mNewAlbumHelperFactory.create(getActivity()).addToNewPlaylist(o, "image", this);
		} else if (requestCode == 5) {
			Object folder = null;
			if (resultCode == Activity.RESULT_OK) {
				item = getSelectedItem();
				if (item == null) {
					item = (DescriptionItem) getIntent().getSerializableExtra(
							"add_to_item");
				}
				if (item != null) {
					String typeofItem = o.getStringExtra("item_type");
					if ("image".equals(typeofItem)) {
						folder = new PictureAlbumsDescriptionItem();
					} else if ("video".equals(typeofItem)) {
						folder = new VideoCollectionsDescriptionItem();
					} else if ("image-video".equals(typeofItem)) {
						folder = new GalleryAlbumsDescriptionItem();
					}
					if (folder != null) {
						if (o.hasExtra("repos_path")) {
							((GroupDescriptionItem) folder)
									.setReposPath(o
											.getStringArrayListExtra("repos_path"));
						}
						String collectionName = o
								.getStringExtra("collection_name");
						((GroupDescriptionItem) folder)
								.setCollectionName(collectionName);
						if (o.hasExtra("group_number")) {
							((GroupDescriptionItem) folder)
									.setGroupUID(o
											.getStringExtra("group_number"));
						}
					}
					if (folder != null) {
                        // Picture queries limit the album action to the loaded count, others to
                        // the launch total.
                        final int max = isPictureOrGalleryQuery() ? pagingMechanism.getCount() : itemCount;
                        mNewAlbumHelperFactory.create(getActivity()).showItemActions(item,
								(GroupDescriptionItem) folder, max, this);
					}
				}
			}
		} else if (requestCode == 12 && resultCode == 12) {
            final List<DescriptionItem> uploadItems = new ArrayList<DescriptionItem>();
            Bundle bundle = data.getExtras();
            IPDRepositoryKey localPdRepoKey = null;
            for (String key : bundle.keySet()) {
                if (key.contains(getActivity().getString(
                        R.string.rB))) {
                    uploadItems.add((DescriptionItem)bundle.get(key));
                } else if (key.equals(getActivity().getString(
                        R.string.hN))) {
                    localPdRepoKey = (IPDRepositoryKey) bundle.getSerializable(key);
                }
            }
            mShareUploadHelper.startAddToGroupspace(localPdRepoKey, uploadItems);
        } else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * After full authentication lastContentToken is cleared, so the current item may download
	 * again; it is redrawn, or when nothing is loaded the page at a positive offset is requested
	 * again.
	 */
	@Override
	protected void setUpViews(Constants.AuthResponseStage source,
			boolean isExternalTransaction) {
		if (mUIInitialised && source == Constants.AuthResponseStage.ALL_PASS) {
			lastContentToken = null;
			DescriptionItem item = getCurrentItem();
			if (item != null) {
				showItem(item);
			} else {
				if (pagingMechanism != null) {
					final int offset = pagingMechanism
							.getPageOffset(currentIndex);
					if (pagingMechanism.getCount() == 0 && offset > 0) {
						pagingMechanism.loadPage(offset);
					}
				}
			}
		}
	}

	/**
	 * Redraws the current item once the app is online.
	 */
	public void notifyAppOnline() {
		postRefresh();
	}

	@Override
	protected void refreshViews(boolean isExternalTransaction) {
	}

	@Override
    public final String[] getItemNames(int index) {
		return null;
	}

	@Override
	public final int indexOfItem(T item) {
		return -1;
	}

	/**
	 * Always reports more items to load.
	 */
	@Override
	public final boolean hasMore() {
		return true;
	}

	/**
	 * Opens the current item with the visitor built in onCreate.
	 */
	public final void processFilesVisitor() {
		files.openWithVisitor(getCurrentItem(), filesVisitor);
	}

	@Override
	protected final String getShowcaseKey() {
		return "showcase_showed_for_pva";
	}

	@Override
	protected final boolean isShowcaseEnabled() {
		return true;
	}

	/** Lists of a shared album's or shared folder's own items. */
	private static boolean isSharedAlbumQuery(final String typeOfItem) {
		return QueryLogicHelper.isSpecificShareByMeType(typeOfItem) || QueryLogicHelper.isSpecificShareWithMeType(typeOfItem);
	}

	/**
	 * The two folder-share list types; together with isSharedAlbumQuery they select share resource
	 * paging.
	 */
	private static boolean isSharedFolderQuery(final String typeOfItem) {
		return "FILES_WITH_SPECIFIC_FOLDER_SHARE_BY_ME".equals(typeOfItem)
				|| "FILES_WITH_SPECIFIC_FOLDER_SHARE_WITH_ME".equals(typeOfItem);
	}

	@Override
	public final void refresh2() {
	}

	@Override
	public final void onPageSelected(final int position) {
	}

	/** Takes the launch details of the item shown, as getSelectedItem does for a listed item. */
	private void initMedia(final String path, final int itemMode, final String token, final long size,
			final String name, final boolean isCopyrighted, final boolean isPending, final String mime) {
		filePath = path;
		mode = itemMode;
		contentToken = token;
		fileSize = size;
		title = name;
		copyrighted = isCopyrighted;
		pending = isPending;
		contentMimeType = mime;
		contentType = getMediaTypeForMime(mime);
	}

	/**
	 * Ids not in the menu are skipped.
	 */
	private static void setMenuItemVisible(final Menu menu, final int itemId, final boolean visible) {
		final MenuItem menuItem = menu.findItem(itemId);
		if (menuItem != null) {
			menuItem.setVisible(visible);
		}
	}

}
