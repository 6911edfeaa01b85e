/*
 * Renames an album and shows its thumbnail by filling in the hooks that EditGroupDetailsActivity
 * calls. saveDetails sends an UpdateAlbum request carrying only the album id and new name, then
 * changes the cached album name in the Customer at once, without waiting for the reply.
 * setThumbnail tries the application's in-memory image cache and, on a miss, starts an
 * asynchronous download. When the album has no small preview URL, it shows the default album icon
 * instead.
 */
package com.att.android.digitallocker.activities.edit;

import android.graphics.Bitmap;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.async.ImageDownloadListener;
import com.att.android.digitallocker.async.ImageRetrievalManager;
import com.att.android.digitallocker.bsca.cursor.MediaCursor;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.eds.digitallocker.bsca.actions.media.UpdateAlbum;
import com.att.eds.digitallocker.bsca.model.Album;

/**
 * Edit details activity to rename an album.
 */
public class EditAlbumDetailsActivity extends EditGroupDetailsActivity {

	/**
	 * Image retriever fetched from the application each time setThumbnail runs; it serves both the
	 * cache lookup and the download.
	 */
	private ImageRetrievalManager mImageDownloader;

	@Override
	protected void saveDetails(String newTitle) {
		// The base class builds this adapter with a listener that sets RESULT_RENAME and finishes
		// the screen once the UpdateAlbum action completes.
		BSCAAdapter bscaAdapter = initBscaAdapter();
		Album album = new Album();
		album.setId(mGroupId);
		album.setName(newTitle);
		UpdateAlbum.Request request = new UpdateAlbum.Request();
        request.setAlbum(album);
        bscaAdapter.updateAlbum(request);
        
        // The cached name changes as soon as the request is sent, not in the listener, so it holds
        // the new title whatever the server reply is.
        Customer customer = mApplication.getCustomer();
        customer.getAlbum(mGroupId).setName(newTitle);
	}

	@Override
	protected int getGroupNameHeader() {
		return R.string.edit_group_album_label;
	}

	/**
	 * Sets group/album thumbnail.
	 */
	@Override
	protected void setThumbnail() {
        // fetch the thumbnail
        Album album = mApplication.getCustomer().getAlbum(mGroupId);
        DigitalLockerApplication app = (DigitalLockerApplication)getApplication();
        mImageDownloader = app.getImageRetriever();
        
        String previewUrl = MediaCursor.getSmallPreviewUrl(album);
        if (previewUrl != null) {
        	// Check in-memory image cache
			Bitmap bitmap = mImageDownloader.getMemoryCachedImage(mGroupId, ImageRetrievalManager.ImageType.THUMBNAIL);
			
			// The cache is keyed by the album id plus the THUMBNAIL image type, so only a
			// thumbnail already fetched for this album counts as a hit.
			if (bitmap != null) {
				// Cache hit
				mThumbnail.setImageBitmap(bitmap);
			} else {
				// Cache miss.  Retrieve thumbnail asynchronously
				ImageDownloadListener listener = new ImageDownloadListener(mThumbnail, R.drawable.list_thumb_album, previewUrl);
		        // The listener is given the thumbnail view, the default album drawable and the
		        // preview URL.
		        mImageDownloader.retrieveImage(mGroupId, previewUrl, ImageRetrievalManager.ImageType.THUMBNAIL, listener);
			}
        } else {
			mThumbnail.setImageResource(R.drawable.list_thumb_album);			
        }
	}

	@Override
	protected int getGroupId() {
		// Collection kind code that the base class passes to GroupUtil.isDuplicateCollection;
		// albums use 1 and folders use 3.
		return 1;
	}	
}
