/*
 * Shows the device's images and videos as a grid of thumbnails, lets the user tick items, and
 * returns the chosen content URIs to the caller. onCreate seeds a shared selection set from the
 * "selectedMediaURI" extra, builds the grid, opens one MediaStore cursor for images and one for
 * videos, each newest first, and starts an ImageLoader task. The task merges both cursors into
 * Item thumbnails that reach the ImageAdapter in batches, and scrolling to the end of the grid
 * starts the next batch. The adapter's click listeners, the header text and the upload button all
 * read or change that selection set, and the loader and closeCursors both synchronize on
 * mCursorLock.
 */
package com.att.android.digitallocker.activities.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.DLBaseActivity;
import com.att.android.digitallocker.activities.UploadAllPromptActivity;
import com.att.android.digitallocker.async.disk.ImageDeviceLoaderTask;
import com.att.android.digitallocker.model.UploadItem;
import com.att.android.digitallocker.model.items.MediaItem;
import com.att.android.digitallocker.utils.BitmapOptimizer;
import com.att.android.digitallocker.utils.ConfigurationManager;
import com.att.android.digitallocker.utils.ConnectionMonitor;
import com.att.android.digitallocker.utils.DigitalLockerFormatter;
import com.att.android.digitallocker.utils.UploadSizeCalculator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * This activity lists all the videos and images from the gallery with thumbnail images.
 * <p/>
 * Allows user to select single or multiple items. The selected media items are returned to the caller for upload.
 */
public class CustomGalleryActivity extends DLBaseActivity {
    private static final String TAG = "DigitalLocker.CustomGalleryActivity";
    /**
     * Request code used when the Wi-Fi upload prompt is started with startActivityForResult.
     */
    private static final int WIFI_PROMPT = 1;
    private GridView mGridView;
    private Intent mIntent;
    private ImageAdapter mImageAdapter;
    private Button mUploadButton;
    private TextView mHeaderText;
    /**
     * Raw URI array from the launching intent; it is used only to seed the selection set.
     */
    private String[] mURIList;
    /**
     * When true, getView attaches no click listeners to items whose URI is already in the
     * selection set, so those items can't be toggled.
     */
    private boolean mIsFromUploadDetail = false;
    /**
     * Selected content URI strings. A HashSet collapses duplicates but keeps no order, so the URIs
     * handed back follow no particular order.
     */
    private HashSet<String> set = new HashSet<String>();
    /**
     * Decode options for the default thumbnail resource, set up in onCreate.
     */
    private BitmapFactory.Options mOptions = new BitmapFactory.Options();
    private final Object mCursorLock = new Object();
    /**
     * Set by onRetainNonConfigurationInstance so that onDestroy skips recycling the thumbnails.
     */
    private boolean mThumbnailsRetained = false;
    /** Uris of the thumbnails retained across a configuration change; the loader skips them. */
    private HashSet<String> mRetainedUris = new HashSet<String>();

    /**
     * Cursors and their _ID column indices are filled by initialize and read by ImageLoader;
     * closeCursors sets both cursors to null.
     */
    protected Cursor imageCursor;
    protected int imageColumnIndex;
    protected Cursor videoCursor;
    protected int videoColumnIndex;
    private final String[] videoColumns = {
            MediaStore.Video.Media._ID, // Video ID for later lookup
            MediaStore.Video.Media.DATA, // Path on disk
            MediaStore.Video.Media.DATE_ADDED
    };
    private final String[] imageColumns = {
            MediaStore.Images.Media._ID, // Image ID for later lookup
            MediaStore.Images.Media.DATA, // Path on disk
            MediaStore.Images.Media.DATE_ADDED
    };
    private final String orderVideoBy = MediaStore.Video.Media.DATE_ADDED + " DESC";
    private final String orderImageBy = MediaStore.Images.Media.DATE_ADDED + " DESC";
    /**
     * Stay at -1 until initialize runs; the scroll listener compares their sum with the grid's
     * item count.
     */
    protected int imageCount = -1;
    protected int videoCount = -1;
    /**
     * True while the matching cursor sits on a row; the loader updates them with moveToNext.
     */
    protected boolean hasVideo = false;
    protected boolean hasImage = false;

    /**
     * Opens both cursors and caches their counts. The cursors are moved to their first rows only
     * when at least one row exists overall; with 0 images and 0 videos both flags stay false and
     * the loader adds nothing.
     */
    public void initialize() {
        imageCursor = getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                imageColumns, null, null, orderImageBy);
        videoCursor = getContentResolver().query(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                videoColumns, null, null, orderVideoBy);
        imageColumnIndex = imageCursor.getColumnIndex(MediaStore.Images.Media._ID);
        videoColumnIndex = videoCursor.getColumnIndex(MediaStore.Video.Media._ID);
        imageCount = imageCursor.getCount();
        videoCount = videoCursor.getCount();
        // Example: 10 images and 0 videos give hasImage true from moveToFirst and hasVideo false.
        if ((imageCount + videoCount) > 0) {
            hasVideo = videoCursor.moveToFirst();
            hasImage = imageCursor.moveToFirst();
        }
    }

    private void setupViews() {
        mGridView = (GridView) findViewById(R.id.selectImageGrid);
        // Four columns is only a start value; onCreate calls adjustGridColumnCount right after
        // this.
        mGridView.setNumColumns(4);
        mGridView.setClipToPadding(false);
        if (mImageAdapter == null) {
            mImageAdapter = new ImageAdapter(this);
        }
        mGridView.setAdapter(mImageAdapter);
        mHeaderText = (TextView) findViewById(R.id.galleryHeader);
        // Shows the count of the seeded selection, because the header view is found only here.
        updateHeaderText(set.size());
        mGridView.setAdapter(mImageAdapter);
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            }

            /**
             * Offset is the current start position in the list, visible count is the number of items
             * which are visible for the user to see and total count is the number of items that
             * are in the list.  If offset + visible count = total count then we are at the end of the
             * list.  If fewer items are shown than all the images and videos, another batch is loaded.
             */
            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem,
                                 final int visibleItemCount, final int totalItemCount) {
                // Example: first visible item 12, 13 visible and 25 in total gives 12 + 13 = 25,
                // so the grid is at its end.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    Log.d(TAG,
                            "Last item hit on the scroll:" + firstVisibleItem
                                    + ":" + visibleItemCount + ":"
                                    + totalItemCount);
                    int count = imageCount + videoCount;
                    Log.d(TAG, "Stuff:" + totalItemCount + ":" + count);
                    // Starts the next batch only when fewer items are shown than both cursors
                    // hold, and only when no other loader is running, so two loaders never
                    // walk the cursors at once.
                    if ((totalItemCount < (imageCount + videoCount)) && (mImageLoader != null)) {
                        if (mImageLoader.getStatus() != AsyncTask.Status.RUNNING) {
                            Log.d(TAG, "*** Reloading the image loader for next batch");
                            mImageLoader = new ImageLoader();
                            mImageLoader.execute();
                        }
                    }
                }
            }
        });
        mUploadButton = (Button) findViewById(R.id.selectGalleryButton);
        mUploadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {

                // With more than one selection the URIs go into the "CustomGalleryURIs" extra;
                // with exactly one, into the intent data. With none, mIntent keeps its earlier
                // value, which is null unless an earlier click set it.
                int nSelected = set.size();
                if (nSelected > 1) {
                    String[] uris = set.toArray(new String[nSelected]);
                    // The launching intent itself is reused as the result intent.
                    mIntent = getIntent();
                    mIntent.putExtra("CustomGalleryURIs", uris);
                } else if (nSelected == 1) {
                    mIntent = getIntent();
                    mIntent.setData(Uri.parse(set.iterator().next()));
                }
                // Runs before the size check, so pending uploads keep only media that is still
                // selected.
                removeDeselectedItemFromPendingUploadList();
                // Only request code 3 sizes the selection first; any other code returns the result
                // at once.
                if (getIntent().getIntExtra("requestCode", 0) == 3) {
                    UploadSizeCalculator calculateUploadSize = new UploadSizeCalculator(
                            CustomGalleryActivity.this);
                    UploadSizeCalculator.OnActionListener actionListener = new UploadSizeCalculator.OnActionListener() {
                        @Override
                        public void onActionComplete(long totalKb) {
                            mApplication.setUploadSize(totalKb);
                            if (ConnectionMonitor.getNetworkState() == ConnectionMonitor.NetworkState.MOBILE
                                    && mApplication.getUploadSize() > ConfigurationManager.getWifiUploadPromptMb() * 1.048576E06F) {
                                startUploadPromptActivity();
                            } else {
                                setResult(RESULT_OK, mIntent);
                                finish();
                            }
                        }
                    };
                    calculateUploadSize.setOnActionListener(actionListener);
                    // The size is computed asynchronously, so the activity stays open until the
                    // listener runs or the prompt returns.
                    calculateUploadSize.execute(set.toArray(new String[set.size()]));
                } else {
                    setResult(RESULT_OK, mIntent);
                    finish();
                }
            }
        });
    }

    /**
     * Closes under mCursorLock so a running loader batch finishes first. Nulling the fields ends
     * the loader's loop and makes repeated calls do nothing.
     */
    public void closeCursors() {
        Log.w(TAG, "Cleaning up the cursor.");
        synchronized (mCursorLock) {
            if (imageCursor != null) {
                imageCursor.close();
                imageCursor = null;
            }
            if (videoCursor != null) {
                videoCursor.close();
                videoCursor = null;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Starting activity - onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_gallery);
        // True when launched from the upload detail screen; see mIsFromUploadDetail.
        mIsFromUploadDetail = getIntent().getBooleanExtra("fromUploadDetail", false);
        mOptions.inDither = false;
        mOptions.inPurgeable = true;
        mOptions.inInputShareable = true;
        // Empty strings are not added to the set. The header call here does nothing, because
        // mHeaderText is still null until setupViews runs.
        if ((mURIList = getIntent().getStringArrayExtra("selectedMediaURI")) != null) {
            updateHeaderText(mURIList.length);
            for (String uri : mURIList) {
                if (!"".equals(uri)) {
                    set.add(uri);
                }
            }
        }
        // Order matters: setupViews creates the adapter that addItem fills, and initialize must
        // open the cursors before loadImages starts the loader.
        setupViews();
        adjustGridColumnCount();
        initialize();
        loadImages();
    }

    /**
     * Column count is the screen width divided by 78dp in pixels, truncated. Example: 1080 px at
     * density 3 gives 78dp = 234 px, and 1080 / 234 = 4.6, so 4 columns.
     */
    private void adjustGridColumnCount() {
        float pCount;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if (mGridView != null) {
            pCount = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    78f, getResources().getDisplayMetrics());
            mGridView.setNumColumns((int) (dm.widthPixels / pCount));
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the columns for the new width when the activity handles the configuration
        // change itself.
        adjustGridColumnCount();
    }

    /**
     * The current batch loader; the scroll listener replaces it with a fresh instance, since an
     * AsyncTask runs only once.
     */
    private ImageLoader mImageLoader;

    /**
     * Load Images into the gallery view
     */
    private void loadImages() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader();
        }
        // The value comes from onRetainNonConfigurationInstance of the previous instance. A
        // non-empty array is shown directly and no loader starts until the grid is scrolled to its
        // end.
        Object data = getLastNonConfigurationInstance();
        if (data == null) {
            mImageLoader.execute();
        } else {
            Item[] items = (Item[]) data;
            if (items.length == 0) {
                mImageLoader.execute();
            } else {
                addItem(items);
            }
        }
    }

    /**
     * Add item into image GridView
     *
     * @param items - Array of Items
     */
    private void addItem(final Item... items) {
        Log.d(TAG, "Adding " + items.length + " items by array!");
        for (Item item : items) {
            mImageAdapter.addItem(item);
            // Records each retained URI so that the list overload of addItem skips it when the
            // loader reaches it again.
            mRetainedUris.add(item.uri);
        }

        // Tells the grid to rebind so the new items appear.
        mImageAdapter.notifyDataSetChanged();
    }

    /**
     * Add item into image GridView
     *
     * @param items - A list of Items
     */
    private void addItem(final List<Item> items) {
        Log.d(TAG, "Adding " + items.size() + " items by list!");
        for (Item item : items) {
            // The loader starts again at the newest item; those already retained are not added twice.
            if (!mRetainedUris.contains(item.uri)) {
                mImageAdapter.addItem(item);
            }
        }

        mImageAdapter.notifyDataSetChanged();
    }

    /**
     * Update the items selected description header
     *
     * @param count - number of items selected
     */
    private void updateHeaderText(int count) {
        // Counts of 0 and 1 both use the singular, e.g. "0 Item Selected".
        String pDesc = (count > 1) ? " Items Selected" : " Item Selected";

        if (mHeaderText != null) {
            mHeaderText.setText(count + pDesc);
        }
    }

    /**
     * Invoked when device back button is pressed. Cancels the running image loader, closes the cursors and finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Only a running loader is cancelled; closeCursors then waits on mCursorLock for the batch
        // in progress.
        if (mImageLoader != null && mImageLoader.getStatus() == AsyncTask.Status.RUNNING) {
            mImageLoader.cancel(true);
        }
        closeCursors();
        finish();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Only the currently visible child views are saved, each with its bitmap, uri, id and
        // video flag.
        final GridView grid = mGridView;
        // Only the visible children are saved. Example: with 20 cells on screen out of 200 items,
        // 20 Items are retained and the rest are reloaded by later batches.
        final int count = grid.getChildCount();
        final Item[] list = new Item[count];
        ViewHolder v;
        for (int i = 0; i < count; i++) {
            v = (ViewHolder) grid.getChildAt(i).getTag();
            // Reuses the Bitmap object already on screen rather than decoding a new one.
            list[i] = new Item(((BitmapDrawable) v.mImageView.getDrawable()).getBitmap());
            // The image view's id was set to its adapter position in getView, so it indexes the
            // adapter's list.
            Item source = mImageAdapter.images.get(v.mImageView.getId());
            list[i].id = source.id;
            list[i].isVideo = source.isVideo;
            list[i].uri = source.uri;
        }
        // The retained bitmaps are still in use by the next activity.
        mThumbnailsRetained = true;

        return list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling with true also interrupts the background thread if it is running.
        if (mImageLoader != null) {
            mImageLoader.cancel(true);
        }

        // Detaches each visible drawable's callback from its view.
        GridView grid = (GridView) findViewById(R.id.selectImageGrid);
        final int count = grid.getChildCount();
        ViewHolder holder;
        for (int i = 0; i < count; i++) {
            holder = (ViewHolder) grid.getChildAt(i).getTag();
            final Drawable d = holder.mImageView.getDrawable();
            ((BitmapDrawable) d).setCallback(null);
        }
        closeCursors();
        // Recycles every thumbnail, so no Item bitmap may be drawn after this. Thumbnails retained
        // for the next activity are left to the garbage collector instead.
        if (!mThumbnailsRetained) {
            // Recycles each thumbnail bitmap; this happens only when
            // onRetainNonConfigurationInstance did not run.
            mImageAdapter.clear();
        }
    }

    /**
     * Starts the Wi-Fi prompt with the formatted upload size and an empty item count; its answer
     * arrives in onActivityResult.
     */
    private void startUploadPromptActivity() {
        Intent i = new Intent(this, UploadAllPromptActivity.class);

        i.putExtra("upload_all_data_size",
                DigitalLockerFormatter.formatFileSize(mApplication.getUploadSize()));
        i.putExtra("add_photos_and_videos_count", "");
        startActivityForResult(i, WIFI_PROMPT);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK leaves the gallery open. "upload_type" is copied into the
        // result only when it equals "WIFI".
        if (resultCode == RESULT_OK) {
            if (data.getStringExtra("upload_type") != null
                    && data.getStringExtra("upload_type").equals("WIFI")) {
                mIntent.putExtra("upload_type", data.getStringExtra("upload_type"));
            }
            setResult(resultCode, mIntent);
            finish();
        }

    }

    /**
     * Drops pending uploads whose media URI is not selected; items with a null URI stay. Example:
     * pending A and B with only A selected removes B. Iterator.remove avoids a
     * ConcurrentModificationException while iterating.
     */
    private void removeDeselectedItemFromPendingUploadList() {
        Iterator<UploadItem> it = mApplication.getUploader().getPendingUploadItems().iterator();
        Uri mediaUri;
        UploadItem uploadItem;
        while (it.hasNext()) {
            uploadItem = it.next();
            mediaUri = uploadItem.getMediaItem().getMediaUri();
            if ( mediaUri != null && !set.contains(mediaUri.toString())) {
                Log.i(TAG, "removed:: " + mediaUri.toString());
                it.remove();
            }
        }
    }


    /**
     * One batch of thumbnails per instance. Because the cursors are activity fields, each new
     * loader continues from the rows the previous one stopped at.
     */
    class ImageLoader extends AsyncTask<Object, Item, Object> {
        final int LISTSIZE = 25;
        /**
         * Filled on the background thread and drained on the UI thread in onProgressUpdate; both
         * sides lock on the list.
         */
        public ArrayList<Item> itemList = new ArrayList<Item>(LISTSIZE);
        public void cleanUp() {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            cleanUp();
        }

        @Override
        protected Object doInBackground(final Object... params) {

            Log.d(TAG, "Number of images = " + imageCount + "; Number of video = " + videoCount);
            // A new loader starts with an empty list, so in practice this skips work only when
            // both cursors are empty.
            if (itemList.size() < LISTSIZE && (imageCount + videoCount) > 0) {
                int count = 0;
                // The cursors are walked under mCursorLock, so closeCursors waits for the current
                // item and the loop then stops on the null cursor fields.
                synchronized (mCursorLock) {
                // The loop stops on cancellation or once closeCursors has nulled either cursor.
                while (!isCancelled() && videoCursor != null && imageCursor != null) {
                    Uri videoUri = null;
                    Uri imageUri = null;
                    if (hasVideo) {
                        videoUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media._ID)));
                    }
                    if (hasImage) {
                        imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media._ID)));
                    }
                    if (videoUri == null && imageUri == null) {
                        // No more video or images left
                        break;
                    }
                    if (videoUri == null && imageUri != null) {
                        // ############################## Image ###############################
                        addImageItem(imageCursor, imageColumnIndex, imageUri);
                        hasImage = imageCursor.moveToNext();
                    } else if (videoUri != null && imageUri == null) {
                        // ############################## Video ###############################
                        addVideoItem(videoCursor, videoColumnIndex, videoUri);
                        hasVideo = videoCursor.moveToNext();
                    } else { // Have both video and image; take the more recently added one
                        String dateImage = imageCursor.getString(imageCursor
                                .getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                        String dateVideo = videoCursor.getString(videoCursor
                                .getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                        // DATE_ADDED values are compared as strings; a greater image value picks
                        // the image, and equal values pick the video.
                        if (dateImage.compareTo(dateVideo) > 0) {
                            // ############################## Image ###############################
                            addImageItem(imageCursor, imageColumnIndex, imageUri);
                            hasImage = imageCursor.moveToNext();
                        } else {
                            // ############################## Video ###############################
                            addVideoItem(videoCursor, videoColumnIndex, videoUri);
                            hasVideo = videoCursor.moveToNext();
                        }
                    }
                    // Example: after 25 items the first progress update shows them; the loop stops
                    // at 100 items or when both cursors run out, and the final update shows the
                    // other 75.
                    count++;
                    if ( count == LISTSIZE) {
                        publishProgress(new Item[]{});
                    }
                    if ( count >= (LISTSIZE*4) || (!hasVideo && !hasImage)) {
                        break;
                    }
                } // end of while
                }
            }
            // This update always runs after the loop, so the last partial batch reaches the grid.
            publishProgress(new Item[]{});
            cleanUp();
            return null;
        }

        @Override
        public void onProgressUpdate(final Item... items) {
            super.onProgressUpdate(items);
            int count = itemList.size();
            if (count > 0) {
                synchronized (itemList) {
                    addItem(itemList);
                    itemList.clear();
                }
            }
        }

        @Override
        protected void onPostExecute(final Object result) {
            super.onPostExecute(result);
            cleanUp();
        }

        /**
         * Builds a video Item from the cursor's current row. It uses the MediaStore MICRO_KIND
         * thumbnail or falls back to the default resource, then passes the bitmap through
         * rotateJpegBitmap with the file path.
         */
        private void addVideoItem(Cursor videoCursor, int videoColumnIndex, Uri videoUri) {
            if (videoCursor != null) {
                int pThumbId;
                String pPath;
                // The parameter shadows the field, and the lock is the field's cursor object.
                synchronized (CustomGalleryActivity.this.videoCursor) {
                    pThumbId = videoCursor.getInt(videoColumnIndex);
                    pPath = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                }
                Item pItem = new Item();
                pItem.id = pThumbId;
                pItem.isVideo = true;
                pItem.uri = videoUri.toString();
                pItem.img = MediaStore.Video.Thumbnails.getThumbnail(getApplicationContext()
                        .getContentResolver(), pItem.id, MediaStore.Video.Thumbnails.MICRO_KIND,
                        BitmapOptimizer.getDLBitmapOptions());
                // Fall back to a default thumbnail
                if (pItem.img == null) {
                    pItem.img = BitmapFactory.decodeResource(getResources(),
                            R.drawable.list_thumb_photo, mOptions);
                }
                pItem.img = ImageDeviceLoaderTask.rotateJpegBitmap(pItem.img, pPath);
                synchronized (itemList) {
                    itemList.add(pItem);
                }
            }
        }

        /**
         * Same as addVideoItem for images, except that a missing MediaStore thumbnail is first
         * built from the file, and the default resource is used only if that also fails.
         */
        private void addImageItem(Cursor imageCursor, int imageColumnIndex, Uri imageUri) {
            if (imageCursor != null) {
                int pThumbId;
                String pPath;
                synchronized (CustomGalleryActivity.this.imageCursor) {
                    pThumbId = imageCursor.getInt(imageColumnIndex);
                    pPath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
                Item pItem = new Item();
                pItem.id = pThumbId;
                pItem.isVideo = false;
                pItem.uri = imageUri.toString();
                pItem.img = MediaStore.Images.Thumbnails.getThumbnail(getApplicationContext()
                        .getContentResolver(), pItem.id, MediaStore.Images.Thumbnails.MICRO_KIND,
                        BitmapOptimizer.getDLBitmapOptions());
                // No thumbnail from the media store, build one from the file
                if (pItem.img == null) {
                    if (pPath != null) {
                        pItem.img = MediaItem.getThumbnailFromFile(pPath);
                    }
                    /* if we still don't have a thumb then use a default */
                    if (pItem.img == null) {
                        pItem.img = BitmapFactory.decodeResource(getResources(),
                                R.drawable.list_thumb_photo, mOptions);
                    }
                }
                pItem.img = ImageDeviceLoaderTask.rotateJpegBitmap(pItem.img, pPath);
                synchronized (itemList) {
                    itemList.add(pItem);
                }
            }
        }

    } // end of the ImageLoader class

    /**
     * An Image Item
     */
    protected static class Item {
        /**
         * Thumbnail, MediaStore row id, video flag and content URI string of one grid cell.
         */
        Bitmap img;
        int id;
        boolean isVideo;
        String uri;
        public Item() {
        }
        /**
         * Used when retaining visible thumbnails; the other fields are set afterwards.
         */
        public Item(Bitmap b) {
            img = b;
        }
        public Bitmap getBitmap() {
            return img;
        }
    }

    /**
     * A container for an image and checkbox
     */
    protected static class ViewHolder {

        /**
         * Checkbox
         */
        CheckBox mCheckbox;

        /**
         * ImageView
         */
        ImageView mImageView;
        /**
         * Video badge, visible only for video items.
         */
        ImageView mIndicator;
    }

    /**
     *
     * Image Adapter for the GridView
     *
     */
    public class ImageAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        /**
         * The index in this list equals the grid position; getView, the click listener and the
         * retain logic all rely on this.
         */
        public List<Item> images = new ArrayList<Item>();
        /**
         * Adapter constructor
         *
         * @param context - App Context
         */
        public ImageAdapter(final Context context) {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Recycles the thumbnails and clears the list
         */
        public void clear() {
            // Recycles each bitmap, so none of them may be drawn afterwards.
            for (Item item : images) {
                item.img.recycle();
            }
            images.clear();
        }

        /**
         * Add an item to the list
         *
         * @param item - An item to add
         */
        public void addItem(final Item item) {
            images.add(item);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getCount() {
            return images.size();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object getItem(final int position) {
            return images.get(position);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public long getItemId(final int position) {
            // The position doubles as the item id.
            return position;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public View getView(final int position, final View convertView, final ViewGroup viewGroup) {
            ViewHolder holder;
            View view = convertView;
            // A ViewHolder keeps references to children views to avoid unnecessary calls
            if (convertView == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.custom_gallery_item, null);
                holder.mImageView = (ImageView) view.findViewById(R.id.itemThumbnail);
                holder.mCheckbox = (CheckBox) view.findViewById(R.id.itemCheckbox);
                holder.mIndicator = (ImageView) view.findViewById(R.id.videoIndicator);
                view.setTag(holder);
            } else { // Get the ViewHolder back to get fast access to the
                // CheckBox and the ImageViews
                holder = (ViewHolder) convertView.getTag();
            }
            // A new listener is made on each bind, tied to this holder's checkbox.
            OnClickListener onClickListener = new OnClickListener(holder);

            Item item = images.get(position);

            // Bind the data efficiently with the holder
            holder.mImageView.setId(position);
            holder.mImageView.setImageBitmap(item.img);
            holder.mCheckbox.setId(position);

            // Listeners are removed for already selected items only when the screen was opened
            // from upload detail.
            if (!mIsFromUploadDetail || !set.contains(item.uri)) {
                holder.mImageView.setOnClickListener(onClickListener);
                holder.mCheckbox.setOnClickListener(onClickListener);
            } else {
                holder.mImageView.setOnClickListener(null);
                holder.mCheckbox.setOnClickListener(null);
            }
            // Called after setOnClickListener, which makes the view clickable, so the checkbox
            // ends up not clickable on its own.
            holder.mCheckbox.setClickable(false);
            // The checked state comes from the set, so a recycled view never shows the previous
            // item's state.
            holder.mCheckbox.setChecked(set.contains(item.uri));
            holder.mIndicator.setVisibility(item.isVideo? View.VISIBLE : View.GONE);
            // With the "caller" extra, the first item is selected every time position 0 is bound;
            // the set ignores the repeat.
            if (getIntent().getBooleanExtra("caller", false) && position == 0
                    && images.size() > 0) {
                holder.mCheckbox.setChecked(true);
                set.add(images.get(0).uri);
                updateHeaderText(set.size());
            }

            return (view);
        }

        /**
         *
         * On Click Listener for checkbox
         *
         */
        public class OnClickListener implements View.OnClickListener {
            private ViewHolder mViewHolder;

            public OnClickListener(final ViewHolder holder) {
                mViewHolder = holder;
            }

            public void onClick(final View view) {
                // The view id is the adapter position set in getView.
                String uri = images.get(view.getId()).uri;
                // add returns false when the URI is already present, so a second tap removes it.
                if (!set.add(uri)) {
                    set.remove(uri);
                }

                mViewHolder.mCheckbox.setChecked(!mViewHolder.mCheckbox.isChecked());
                updateHeaderText(set.size());
            }
        }

    }

}
