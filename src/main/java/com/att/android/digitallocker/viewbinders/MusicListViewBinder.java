/*
 * Binds music cursor rows: artwork images, creation dates and a play overlay. For image columns it
 * shows DRM artwork for protected files. Otherwise it shows a default song square, which a
 * memory-cached image replaces, or a cached preview replaces while a retrieval starts. The overlay
 * is hidden for DRM-protected rows or rows whose overlay value is 0. Any other row gets a click
 * listener that passes the row's track stream and preview URLs to the OnMusicItemClickListener.
 */
package com.att.android.digitallocker.viewbinders;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.async.ImageDownloadListener;
import com.att.android.digitallocker.async.ImageRetrievalManager;
import com.att.android.digitallocker.bsca.cursor.BscaCursor;
import com.att.android.digitallocker.utils.DigitalLockerFormatter;
import com.att.eds.digitallocker.bsca.model.BscaObject;
import com.att.eds.digitallocker.bsca.model.File;

import java.util.Date;

public class MusicListViewBinder implements SimpleCursorAdapter.ViewBinder {

    /**
     * Also gates the overlay branch: with no listener set, the overlay column gets the adapter's
     * default binding.
     */
    private OnMusicItemClickListener onMusicItemClickListener;

    public OnMusicItemClickListener getOnMusicItemClickListener() {
        return onMusicItemClickListener;
    }

    public void setOnMusicItemClickListener(OnMusicItemClickListener onMusicItemClickListener) {
        this.onMusicItemClickListener = onMusicItemClickListener;
    }

    private ImageRetrievalManager mIRManager;
    /**
     * Used both for the memory-cache lookup and for the retrieval request.
     */
    private ImageRetrievalManager.ImageType imageType;

    public MusicListViewBinder(ImageRetrievalManager mIRManager, ImageRetrievalManager.ImageType imageType) {
        this.mIRManager = mIRManager;
        this.imageType = imageType;
    }

    @Override
    public boolean setViewValue(View view, Cursor c, int columnIndex) {
        // Handled only when bound to an ImageView; other views fall through and return false.
        if (c.getColumnIndex("LARGE_PREVIEW_URL") == columnIndex || c.getColumnIndex("SMALL_PREVIEW_URL") == columnIndex) {
            if (view instanceof ImageView) {
                ImageView i = (ImageView) view;
                // A DRM-protected file keeps its DRM artwork and never starts a download.
                if (!isDrmBackgroundSet(c, i)) {
                    // Set first, so the view shows the song square unless a cached image or
                    // preview below replaces it.
                    i.setImageResource(R.drawable.song_square);
                    String fileId = c.getString(c.getColumnIndex("ID"));
                    String urlString = c.getString(columnIndex);
                    i.setTag(urlString);
                    // Without a URL, the song square stays.
                    if (urlString != null) {  // Only download image if we have a url to retrieve it
                        if (!isImageCached(fileId, i)) {
                            setTemporaryPlaceholder(i, fileId);
                            kickoffImageDownload(i, urlString, fileId);
                        }
                    }
                }
                return true;
            }
        } else if (c.getColumnName(columnIndex) == "CREATION_DATE") {
            BscaCursor bc = (BscaCursor) c;
            Date displayDate = bc.getCurrentObject().getCreationDate();
            final Context context = view.getContext();
            final TextView field = (TextView) view;
            field.setText(DigitalLockerFormatter.formatTime(context.getResources(), displayDate));
            return true;
        } else if (c.getColumnIndex("OVERLAY") == columnIndex && onMusicItemClickListener != null) {

            // DRM state is read from the DRM_PROTECTED column here, while the image branch checks
            // the object through BscaCursor.
            final int drmProtected = c.getInt(c.getColumnIndex("DRM_PROTECTED"));

            // A nonzero DRM flag or an overlay value of 0 hides the overlay and clears its click
            // listener.
            if(drmProtected != 0 || c.getInt(columnIndex) == 0) {
                // file is protected or not yet transcoded
                view.setOnClickListener(null);
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                // The URLs are captured on each bind, so each listener reports its own row.
                final String streamUrl = c.getString(c.getColumnIndex("TRACK_STREAM_URL"));
                final String previewUrl = c.getString(c.getColumnIndex("TRACK_PREVIEW_URL"));
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ImageView imageClick = (ImageView) v;
                        imageClick.setImageResource(R.drawable.play_button_blue); //Image that is shown when the item is selected
                        imageClick.performHapticFeedback(1); //Short Haptic feedback (vibration)
                        imageClick.playSoundEffect(SoundEffectConstants.CLICK); //Sound effect

                        onMusicItemClickListener.onMusicItemClick(streamUrl, previewUrl);

                        imageClick.setImageResource(R.drawable.play_button_black); //Image that is shown in the default state
                    }
                });
            }
        }
        // The overlay branch also returns false, so the adapter still applies its default binding
        // after visibility and listener are set.
        return false;
    }

    /**
     * Only File objects are checked. It returns true after setting the DRM artwork, which tells
     * the caller to skip the download path.
     */
    private boolean isDrmBackgroundSet(Cursor c, ImageView i) {
        BscaCursor bCursor = (BscaCursor) c;
        BscaObject bObject = bCursor.getCurrentObject();
        if(bObject instanceof File) {
            if(BscaCursor.isDrmProtected((File) bObject)) {
                i.setImageResource(R.drawable.song_square_drm);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true, with the bitmap shown, when the imageType image is already in memory.
     */
    private boolean isImageCached(String fileId, ImageView i) {
        // Try to retrieve existing cached image and display it immediately.
        Bitmap bitmap = mIRManager.getMemoryCachedImage(fileId, imageType);
        if (bitmap != null) {
            i.setImageBitmap(bitmap);
            return true;
        }
        return false;
    }

    /**
     * Uses the one-argument cache lookup; if nothing is found, the song square set earlier
     * remains.
     */
    private void setTemporaryPlaceholder(ImageView i, String fileId) {
        Bitmap previewImage = mIRManager.getMemoryCachedImage(fileId);  //Get Preview Image, if it exists
        if (previewImage != null) {
            i.setImageBitmap(previewImage);
        }
    }

    /**
     * Passes 0 as the listener's resource argument, since a placeholder is already on the view.
     */
    private void kickoffImageDownload(ImageView i, String urlString, String fileId) {
        // If no image exist then chain a new url download to retrieve image
        ImageDownloadListener imgDownListener = new ImageDownloadListener(i, 0, urlString);
        mIRManager.retrieveImage(fileId, urlString, imageType, imgDownListener);
    }

    /**
     * Called with the TRACK_STREAM_URL and TRACK_PREVIEW_URL values of the clicked row.
     */
    public interface OnMusicItemClickListener {
        void onMusicItemClick(String streamUrl, String previewUrl);
    }

}
