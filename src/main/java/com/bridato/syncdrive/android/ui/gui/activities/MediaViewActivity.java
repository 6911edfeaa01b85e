/*
 * Abstract base for media viewers that gathers shared state and helpers for subclasses: injected
 * services, the current and previous item indexes and URLs, and a two-slot record pairing image
 * paths with their processed paths. It maps MIME types to media type strings and toggles
 * fullscreen in landscape. It reads screen metrics and scales image sizes to fit them, so
 * updateDisplayMetrics must run before calculateScaledSize. It also shows a blocking progress
 * dialog and tells whether the share item passed in the intent is private.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.bridato.syncdrive.android.model.adapters.RamDescriptionContainerHandler;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.DataEndPoint;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.fragments.QueryLogicHelper;
import com.bridato.syncdrive.android.model.manager.FileCacheManager;
import com.bridato.syncdrive.android.model.transport.AdHocDownloader;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DeleteFileActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.FavoriteFileActionFactory;
import com.bridato.syncdrive.android.ui.tvbeaming.chromecast.CastActivity;
import com.bridato.syncdrive.android.ui.util.FragmentMenuHelper;
import com.bridato.syncdrive.android.ui.util.ShareOptionsHelper;
import com.bridato.syncdrive.android.ui.util.ShareUploadHelper;
import com.minonia.cloudshare.api.dto.CsDtoBuilder;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.containers.DescriptionItem;
import com.minonia.storage.file.manager.LocalFileManager;
import com.minonia.thumbnails.FileContentMapper;
import com.minonia.thumbnails.ImagePreviewLoader;
import com.minonia.thumbnails.PictureHelper;

import javax.inject.Inject;

/**
 * Displays media items (pictures, videos, etc.)
 */
public abstract class MediaViewActivity extends CastActivity {
	protected String[] sharedPaths;
	protected GestureDetector gestureDetector;

	protected String thumbnailPath;
	protected String itemPath;
	protected String itemId;

    @Inject protected RamDescriptionContainerHandler mRamDescriptionContainerHandler;
    @Inject protected DeleteFileActionFactory mDeleteFileActionFactory;
    @Inject protected ShareOptionsHelper mShareOptionsHelper;
    @Inject protected ShareUploadHelper mShareUploadHelper;
    @Inject protected FavoriteFileActionFactory mFavoriteFileActionFactory;
    @Inject protected FileContentMapper mFileContentMapper;
    @Inject protected FileCacheManager mFileCacheManager;
    @Inject protected PictureHelper mPictureHelper;
    @Inject protected AdHocDownloader mAdHocDownloader;
    @Inject protected ImagePreviewLoader mImagePreviewLoader;
    @Inject protected LocalFileManager mLocalFileManager;
    @Inject protected CsDtoBuilder mCsDtoBuilder;
    @Inject protected RemoteDescriptionFactory mRemoteDescriptionFactory;
    @Inject protected QueryLogicHelper mQueryLogicHelper;
    @Inject protected FragmentMenuHelper mFragmentMenuHelper;

    protected String mimeType;

    protected String itemName;

    protected boolean isFullscreen;

    protected DataEndPoint<DescriptionItem> dataEndPoint;

    protected int retryCount;
	/**
	 * Fixed length of two; the entries are filled outside this class.
	 */
	protected final ProgressBar[] progressBars = new ProgressBar[2];
	protected String pendingPath = null;
	protected String pendingName = null;
	protected MenuItem shareMenuItem = null;
	protected boolean isLoading = false;
	protected int pendingCount = 0;
    protected String lastQuery = null;
    protected String lastUrl = null;
	protected ProgressDialog progressDialog;
	static final String CLASS_NAME = MediaViewActivity.class.getSimpleName();
	protected boolean isDestroyed = false;
	protected Bitmap defaultBitmap;

    /**
     * Pairs an image path with the path of its processed result; an empty or null processedPath
     * means processing has not finished.
     */
    protected static class ProcessingImageData {
        String path;
        String processedPath;
        public ProcessingImageData(String path, String processedPath){
            this.path = path;
            this.processedPath = processedPath;
        }
    };

	/**
	 * volatile applies to the array reference only; writes into its two slots get no extra
	 * visibility guarantees from it.
	 */
	protected volatile ProcessingImageData[] processingImageData = new ProcessingImageData[2];

    protected int currentIndex;
	protected int previousIndex;
    protected String currentUrl;
	protected String previousUrl;
	protected int totalCount;

	protected int screenWidth;
	protected int screenHeight;
	protected float screenDensity;

	/**
	 * Slot 0 is checked before slot 1. A path found in neither slot also counts as pending, so
	 * e.g. an unknown path returns true, while a match with processedPath "x" returns false.
	 */
	protected final boolean isProcessingPending(final String path) {
		if (processingImageData[0] != null
				&& TextUtils.equals(processingImageData[0].path, path)) {
			return TextUtils.isEmpty(processingImageData[0].processedPath);
		} else if (processingImageData[1] != null
				&& TextUtils.equals(processingImageData[1].path, path)) {
			return TextUtils.isEmpty(processingImageData[1].processedPath);
		}
		return true;
	}
	/**
	 * Unlike the check above, both slots are tested, so if both hold the same path both are
	 * updated.
	 */
	protected final void setProcessedPath(final String path, final String processedPath) {
		if (processingImageData[0] != null
				&& TextUtils.equals(processingImageData[0].path, path)) {
			processingImageData[0].processedPath = processedPath;
		}
		if (processingImageData[1] != null
				&& TextUtils.equals(processingImageData[1].path, path)) {
			processingImageData[1].processedPath = processedPath;
		}
	}


	/**
	 * E.g. "image/jpeg" gives "PICTURE" and "video/mp4" gives "MOVIE"; null, empty or any other
	 * type gives "" rather than null.
	 */
	protected static String getMediaTypeForMime(final String mime) {
        String mediaType = null;
        if (!TextUtils.isEmpty(mime)) {
			if (mime.startsWith("image/")) {
                mediaType = "PICTURE";
			} else if (mime.startsWith("video/")) {
                mediaType = "MOVIE";
            }
        }
        return mediaType == null ? "" : mediaType;
	}

	protected final void updateFullscreenFlags() {
		// Fullscreen follows orientation: set in landscape, cleared in every other orientation.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	protected final void updateDisplayMetrics() {
		// Uses the application context's default display; the stored width, height and density are
		// what calculateScaledSize scales against.
		Display display = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        screenDensity = displayMetrics.density;

	}

    protected final void loadDefaultBitmap() {
    	// Decoded only once; later calls reuse the cached bitmap.
    	if (defaultBitmap == null) {
    		defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.am);
    	}
    }

    // Fits the image into the screen keeping its aspect ratio; falls back to the screen size
    protected final int[] calculateScaledSize(int imageWidth, int imageHeight) {
    	// The image is scaled down along whichever side overflows most, keeping its aspect ratio.
    	// E.g. screen 1080x1920 and image 2160x1000 give ratios 2.0 and about 0.52, so width wins:
    	// 1080x500. An image that fits, such as 500x400, keeps its size. A zero or negative
    	// dimension falls back to the full screen size.
    	boolean calculated = false;
    	int dstWidth = screenWidth;
    	int dstHeight = screenHeight;
    	float widthRatio = (float) imageWidth / (float) screenWidth;
    	float heightRatio = (float) imageHeight / (float) screenHeight;
    	if (imageWidth > 0 && imageHeight > 0) {
    		if (widthRatio > 1.0f || heightRatio > 1.0f) {
    			if (widthRatio > heightRatio) {
					if (imageWidth > screenWidth) {
						dstWidth = screenWidth;
						dstHeight = (int) ((float) imageHeight / (float) imageWidth
								* screenWidth);
						calculated = true;
					}
    			} else {
					if (imageHeight > screenHeight) {
						dstHeight = screenHeight;
						dstWidth = (int) ((float) imageWidth / (float) imageHeight
								* screenHeight);
						calculated = true;
					}
    			}
    		} else {
    			dstWidth = imageWidth;
    			dstHeight = imageHeight;
    			calculated = true;
    		}
    	}
    	if (!calculated) {
    		dstWidth = screenWidth;
    		dstHeight = screenHeight;
    	}
    	Object[] args = { dstWidth, dstHeight, imageWidth, imageHeight };
    	return new int[] { dstWidth, dstHeight };
    }

    protected final void showProgressDialog(final String message) {
        // A new dialog is created on each call and replaces the stored reference; it cannot be
        // cancelled by the user, and a null message leaves the dialog without text.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setOwnerActivity(this);
        if (message != null) {
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    protected final boolean isSharePrivate() {
        // With no "share_item_dto" extra the share is treated as private; otherwise it is private
        // only when its visibility is exactly "private".
        ShareDescriptionItem shareDescriptionItem = (ShareDescriptionItem)getIntent().getSerializableExtra("share_item_dto");
        return ((shareDescriptionItem != null) ? "private".equals(shareDescriptionItem.getVisibility()) : true);
    }
}
