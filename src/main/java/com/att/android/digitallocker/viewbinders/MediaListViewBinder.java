/*
 * Binds media cursor rows to item views: preview images, creation dates and a play-button overlay.
 * An image column is served from the ImageRetrievalManager memory cache when possible. Otherwise a
 * cached preview or the default resource is shown while a retrieval starts, and items near the
 * bound position are pre-cached. The overlay branch hides the overlay for photos; for other media
 * it installs a touch listener that reports the stream and preview URLs to the
 * OnMediaItemClickListener. The cursor is cast to BscaCursor, and to MediaCursor for pre-caching,
 * so it must be backed by those types.
 */
package com.att.android.digitallocker.viewbinders;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.async.ImageDownloadListener;
import com.att.android.digitallocker.async.ImageRetrievalManager;
import com.att.android.digitallocker.bsca.cursor.BscaCursor;
import com.att.android.digitallocker.bsca.cursor.MediaCursor;
import com.att.android.digitallocker.utils.ConfigurationManager;
import com.att.android.digitallocker.utils.DigitalLockerFormatter;
import com.att.eds.digitallocker.bsca.model.BscaObject;
import com.att.eds.digitallocker.bsca.model.File;
import com.att.eds.digitallocker.bsca.model.Media;

import java.util.Date;
import java.util.List;

public class MediaListViewBinder implements SimpleCursorAdapter.ViewBinder {

    private OnMediaItemClickListener onMediaItemClickListener;


    /**
     * The image size requested from the manager and used for the memory-cache lookup; FULLSIZE
     * also switches cached bitmaps to MATRIX scaling.
     */
    ImageRetrievalManager.ImageType imageType;
    /**
     * One value per binder, not per row. Both are written on each overlay bind; the touch listener
     * uses the row's own values captured at bind time.
     */
    private String mVideoMimeType;

    private String mVideoExtension;


    public OnMediaItemClickListener getOnMediaItemClickListener() {
        return onMediaItemClickListener;
    }

    public void setOnMediaItemClickListener(OnMediaItemClickListener onMediaItemClickListener) {
        this.onMediaItemClickListener = onMediaItemClickListener;
    }

    /**
     * The one image source for cache lookups, retrievals and pre-caching.
     */
    private ImageRetrievalManager mImageDownloader;
    /**
     * Shown when a row has no URL, and passed to the download listener when no cached preview is
     * shown.
     */
    private int mDefaultResource;

    private static final String TAG = "DigitalLocker.MediaListViewBinder";

    /**
     * imageType fixes the image size for every row this instance binds.
     */
    public MediaListViewBinder(ImageRetrievalManager imageDownloader, int defaultResource,
            ImageRetrievalManager.ImageType imageType) {
        mImageDownloader = imageDownloader;
        mDefaultResource = defaultResource;
        this.imageType = imageType;
    }

    @Override
    public boolean setViewValue(View view, Cursor c, int columnIndex) {

        if (c.getColumnName(columnIndex) == "SMALL_PREVIEW_URL" 
                || c.getColumnName(columnIndex) == "MEDIUM_PREVIEW_URL" 
                || c.getColumnName(columnIndex) == "LARGE_PREVIEW_URL"
                || c.getColumnName(columnIndex) == "URL") {
            ImageView i = (ImageView) view;
            // The row ID is the cache key; the column value is the URL to fetch.
            String fileId = c.getString(c.getColumnIndex("ID"));
            String urlString = c.getString(columnIndex);
            // The view is tagged with this row's URL, which may be null, before any image is set.
            i.setTag(urlString);
            if (urlString != null) {
                // Try to retrieve existing cached image and display it immediately.
                Bitmap bitmap = mImageDownloader.getMemoryCachedImage(
                        fileId, imageType);

                if (bitmap != null) {
                    if (imageType == ImageRetrievalManager.ImageType.FULLSIZE) {
                        i.setScaleType(ImageView.ScaleType.MATRIX);
                    }
                    i.setImageBitmap(bitmap);
                } else {
                    int defaultResource = mDefaultResource;
                    // If no cached image is present then start retrieving it.

                    // preview image be used as place holder before the image to load
                    Bitmap previewImage = mImageDownloader
                            .getMemoryCachedImage(fileId);
                    // MATRIX scaling is used when both the one-argument cached image and a
                    // full-size image for this id are in memory.
                    if (previewImage != null
                            && mImageDownloader.getMemoryCachedImage(
                                    fileId, ImageRetrievalManager.ImageType.FULLSIZE) != null) {
                        i.setScaleType(ImageView.ScaleType.MATRIX);
                    }
                    if (previewImage != null) {
                        // With a preview already on the view, the listener gets 0 instead of the
                        // default resource.
                        defaultResource = 0;
                        i.setImageBitmap(previewImage);
                    }
                    ImageDownloadListener previewListener = new ImageDownloadListener(i, defaultResource, urlString);

                    // A retrieval starts on every cache miss, even when a preview is shown. The
                    // listener is built with the view, the resource chosen above and the URL.
                    mImageDownloader.retrieveImage(fileId, urlString, imageType, previewListener);
                }

                int currentPosition = c.getPosition();
                if (c.getColumnName(columnIndex) == "SMALL_PREVIEW_URL" && c instanceof MediaCursor) {
                    List<BscaObject> cursorList = ((MediaCursor) c).getOriginalList();
                    // Thumbnails 30 rows ahead and 30 rows behind are pre-cached, each only if
                    // that position is in range. At position 40 of 100 items, rows 70 and 10 are
                    // requested; at position 80, only row 50.
                    int preCacheCheckValue = 30;
                    if (currentPosition + preCacheCheckValue < cursorList.size()) {
                        BscaObject preCacheObject = cursorList.get(currentPosition + preCacheCheckValue);
                        String preCacheId = preCacheObject.getId();
                        // The cast assumes every object in the original list is Media.
                        String preCacheUrl = MediaCursor.getSmallPreviewUrl((Media) preCacheObject);
                        this.mImageDownloader.preCacheImage(preCacheId, preCacheUrl,
                                ImageRetrievalManager.ImageType.THUMBNAIL);

                    }
                    if (currentPosition - preCacheCheckValue >= 0) {
                        BscaObject preCacheObject = cursorList.get(currentPosition - preCacheCheckValue);
                        String preCacheId = preCacheObject.getId();
                        String preCacheUrl = MediaCursor.getSmallPreviewUrl((Media) preCacheObject);
                        this.mImageDownloader.preCacheImage(preCacheId, preCacheUrl,
                                ImageRetrievalManager.ImageType.THUMBNAIL);
                    }
                }
                // When the large preview is bound, the full-size images of the rows just before
                // and just after are pre-cached.
                if (c.getColumnName(columnIndex).equals("LARGE_PREVIEW_URL") && c instanceof MediaCursor) {
                    preCacheFullSizeMedia(c, currentPosition + 1);
                    preCacheFullSizeMedia(c, currentPosition - 1);
                }
            } else {
                // no preview url exists
                i.setImageResource(mDefaultResource);
            }
            // Image columns are always reported as handled, so the adapter does not bind them
            // itself.
            return true;
        } else if (c.getColumnName(columnIndex) == "CREATION_DATE") {
            BscaCursor bc = (BscaCursor) c;
            // The date comes from the current object, not from the column value.
            Date displayDate = (bc.getCurrentObject()).getCreationDate();

            final Context context = view.getContext();
            final TextView field = (TextView) view;
            field.setText(DigitalLockerFormatter.formatTime(context.getResources(), displayDate));

            // Return true because the binding has been handled.
            return true;
        } else if (c.getColumnIndex("OVERLAY") == columnIndex) {

            BscaCursor bc = (BscaCursor) c;
            BscaObject bo = bc.getCurrentObject();

            view.setVisibility(View.VISIBLE);

            //For photos always need to hide so that it does not  cover the clicking areas.
            //For videos, overlay will be used as the play button and the logic below sets the touch listener

            if (bo instanceof Media) {
                Media mediaObj = (Media) bo;
                // This needs both a photo format and the imageOverlay view id; a photo's overlay
                // with any other id goes on to the logic below.
                if (MediaCursor.isPhoto(mediaObj.getFormat()) && view.getId() == R.id.imageOverlay){
                    view.setVisibility(View.GONE);
                    return true;
                }
            }
            // Without a click listener, nothing below runs and the overlay is only made visible.
            if (onMediaItemClickListener != null) {
                // The cast assumes the current object is a File.
                final File fileObj = (File) bo;

                final boolean mFileIsInfected = MediaCursor.isInfected(fileObj);
                // Handle play button overlay based on field value
                final boolean mFileIsDrmProtected = MediaCursor.isDrmProtected(fileObj);

                final String finalMimeType = fileObj.getMimeType();

                if (finalMimeType != null) {
                    // Parameters after the first ';' are dropped, so "video/mp4;codecs=avc1"
                    // becomes "video/mp4".
                    mVideoMimeType = finalMimeType.substring(0, 
                            finalMimeType.indexOf(";") == -1 ? finalMimeType.length() 
                                    : finalMimeType.indexOf(";"));
                } else {
                    mVideoExtension = fileObj.getFormat();
                }
                // These are per-row copies: one of MIME type or extension is set and the other is
                // null. Later binds that overwrite the shared fields leave this row's listener
                // unchanged.
                final String rowMimeType = finalMimeType != null ? mVideoMimeType : null;
                final String rowExtension = finalMimeType != null ? null : mVideoExtension;


                if (!mFileIsInfected) {

                    // An overlay column value of 0, like DRM protection, leaves the view with no
                    // click or touch handling.
                    if (mFileIsDrmProtected || c.getInt(columnIndex) == 0) {
                        // file is protected or not yet transcoded
                        view.setOnClickListener(null);
                        view.setOnTouchListener(null);


                    } else {
                        // set touch listener for the play button
                        final String streamUrl = c.getString(c
                                .getColumnIndex("VIDEO_STREAM_URL"));
                        final String previewUrl = c.getString(c
                                .getColumnIndex("VIDEO_PREVIEW_URL"));
                        // The action runs on ACTION_DOWN, which is consumed; every other action
                        // returns false.
                        view.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {


                                    // Evaluated as (MIME type present and valid) or (extension
                                    // valid). For rows with a MIME type, the extension is null.
                                    if (rowMimeType != null && ConfigurationManager.getValidVideoMimeTypes().contains(rowMimeType)
                                            || ConfigurationManager.getValidVideoFileExtensions().contains(rowExtension)) {
                                        ImageView imageClick = (ImageView) v;
                                        imageClick.setImageResource(R.drawable.play_button_blue); //Image that is shown when the item is selected
                                        imageClick.performHapticFeedback(1); //Short Haptic feedback (vibration)
                                        imageClick.playSoundEffect(SoundEffectConstants.CLICK); //Sound effect
                                        onMediaItemClickListener.onMediaItemClick(streamUrl,
                                                previewUrl);
                                        imageClick.setImageResource(R.drawable.play_button_black); //Image that is shown in the default state
                                    } else {
                                        // An unsupported format still calls the listener, with
                                        // "invalid_video_format" in place of the preview URL.
                                        onMediaItemClickListener.onMediaItemClick(streamUrl,
                                                "invalid_video_format");
                                    }
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        });
                        // Moves the overlay to the end of its parent's child order, drawn above
                        // its siblings.
                        view.bringToFront();
                    }
                } else {
                    // do not show play button when file is infected
                    view.setVisibility(View.GONE);
                }
            }
            // Return false because the column index is not the image index, and
            // hence not handled.
            return false;

        }
        // Any other column falls back to the adapter's default binding.
        return false;
    }

    /**
     * offset is an absolute list position, not a delta, and positions outside the list, such as -1
     * or the list size, are skipped. The URL argument is the FULLSIZE constant's string joined to
     * the id.
     */
    private void preCacheFullSizeMedia(Cursor c, int offset) {
        List<BscaObject> cursorList = ((MediaCursor) c).getOriginalList();
        if (offset >= 0 && offset < cursorList.size()) {
            String id = cursorList.get(offset).getId();
            this.mImageDownloader.preCacheImage(id,
                    ImageRetrievalManager.ImageType.FULLSIZE + id, ImageRetrievalManager.ImageType.FULLSIZE);
        }
    }

    /**
     * streamUrl and previewUrl come from the row's VIDEO_STREAM_URL and VIDEO_PREVIEW_URL columns;
     * previewUrl may instead be "invalid_video_format".
     */
    public interface OnMediaItemClickListener {
        void onMediaItemClick(String streamUrl, String previewUrl);
    }

}
