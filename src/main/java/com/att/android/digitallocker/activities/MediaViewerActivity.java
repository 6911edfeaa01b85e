/*
 * Shows one account's photos and videos in a swipeable gallery, fed by the customer's cached
 * cursor for a group, a search query or all media. Tapping a video opens a preview screen when a
 * preview URL is known; otherwise it forces a timeline reload and checks again, showing a
 * transcoding dialog with a retry button if the URL is still missing. Album membership edits go
 * out as add or remove requests through the remote adapter, and the action listener tallies their
 * completions in counters shared with the base class, refreshing the gallery after the last update
 * once the item has left the group on screen. Delete and download prompts pick photo or video
 * wording from the item's format.
 */
package com.att.android.digitallocker.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.edit.EditMediaDetailsActivity;
import com.att.android.digitallocker.adapters.SectionedSimpleCursorAdapter;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.async.ImageRetrievalManager;
import com.att.android.digitallocker.bsca.cursor.BscaCursor;
import com.att.android.digitallocker.bsca.cursor.MediaCursor;
import com.att.android.digitallocker.model.CachingModelLoader;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.android.digitallocker.utils.DialogBuilder;
import com.att.android.digitallocker.viewbinders.MediaListViewBinder;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.media.AddMediaObjects;
import com.att.eds.digitallocker.bsca.actions.media.RemoveAlbumMediaObjects;
import com.att.eds.digitallocker.bsca.model.Album;
import com.att.eds.digitallocker.bsca.model.BscaGroup;
import com.att.eds.digitallocker.bsca.model.File;
import com.att.eds.digitallocker.bsca.model.Media;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MediaViewerActivity extends BaseViewerActivity {
    private static final String TAG = "DigitalLocker.MediaViewerActivity";

    private Dialog transcodingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        // This runs before super.onCreate, so it is also what first reads the group id and search
        // query from the intent; finish() does not return, so setup carries on and later steps
        // must check isFinishing().
        if (getCachedCursor() == null) {
            //if cursor is null we may have been demoted out of recents and are coming back with no data
            //just go back to the list activity
            finish();
        }
        super.onCreate(savedInstanceState, R.layout.item_viewer_media);
        // Skips gallery styling when the activity is already finishing because no cursor could be
        // found, or when the base class provided no gallery.
        if (!isFinishing() && mGallery != null) {
            mGallery.setHorizontalFadingEdgeEnabled(false);
        }
    }

    @Override
    protected void setImageAdapter() {
        ImageRetrievalManager imageDownloader =
            mApplication.getImageRetriever();
        MediaListViewBinder mediaListViewBinder = new MediaListViewBinder(
                imageDownloader, R.drawable.generic_photo_placeholder, ImageRetrievalManager.ImageType.FULLSIZE);
        // The binder reports a null url when the item has no preview yet, for example while a
        // video is still transcoding, and the literal "invalid_video_format" for a file that
        // cannot be played; only a real URL goes straight to the preview screen.
        mediaListViewBinder.setOnMediaItemClickListener(new MediaListViewBinder.OnMediaItemClickListener() {
            @Override
            public void onMediaItemClick(String streamUrl, String url) {
                if (url != null) {
                    if (url.equals("invalid_video_format")) {
                        showDialog(R.string.unsupported_video_file_format);
                    } else {
                        Intent previewIntent = new Intent(MediaViewerActivity.this,
                                PreviewActivity.class);
                        previewIntent.putExtra("streamUrl", streamUrl);
                        previewIntent.putExtra("url", url);
                        startActivity(previewIntent);
                    }
                } else {
                    // mItemId is the currently shown item, so the reload looks up the video the
                    // user just tapped.
                    kickOffRefreshTimelineForPreviewUrl(mItemId);
                }
            }
        }
        );
        Cursor cursor = getCachedCursor();
        // Each cursor column feeds the view at the same index: LARGE_PREVIEW_URL fills R.id.image
        // and OVERLAY fills R.id.imageOverlay, with the media binder deciding how each value is
        // drawn.
        String[] from = new String[] { "LARGE_PREVIEW_URL", "OVERLAY" };
        int[] to = new int[] {R.id.image, R.id.imageOverlay};
        mImageAdapter = new SectionedSimpleCursorAdapter(this,
                R.layout.media_viewer_gallery_item, cursor, from, to, 0, null);
        mImageAdapter.setViewBinder(mediaListViewBinder);
    }

    /**
     * Picks the data source in a fixed order: a group id wins, then a search query, then all
     * media. A search for "beach" is looked up under the key "__SEARCH__beach". The fields are
     * only filled from the extras while still null, so values already set are kept, and the result
     * is null when no customer is loaded.
     */
    private Cursor getCachedCursor() {
        Cursor cursor = null;
        Customer customer = ((DigitalLockerApplication)getApplication()).getCustomer();
        Bundle extras = getIntent().getExtras();
        if (mGroupId == null) {
            mGroupId = extras.getString("groupId");
        }
        if (mSearchQuery == null) {
            mSearchQuery = extras.getString("searchQuery");
        }
        if (customer != null) {
            if (mGroupId != null) {
                cursor = customer.getMediaCursor(mGroupId);
            } else if (mSearchQuery != null) {
                cursor = customer.getMediaCursor("__SEARCH__" + mSearchQuery);
            } else {
                cursor = customer.getAllMediaCursor();
            }
        }
        return cursor;
    }

    /**
     * Gives the anonymous load listener a setter for the item id, because the method parameter is
     * not final and so cannot be captured directly.
     */
    private interface LoadSuccessfulListenerWithItemId extends CachingModelLoader.LoadSuccessfulListener {
        public void setItemId(String itemId);
    }


    /**
     * Goes to the back end and gets the most recent Timeline so that the latest data is being viewed
     * If the transcoding is complete it will obtain the preview url, otherwise it will be null
     * @param itemId
     */
    private void kickOffRefreshTimelineForPreviewUrl(String itemId) {
    	CachingModelLoader modelLoader = new CachingModelLoader(mApplication.getCustomer());
        LoadSuccessfulListenerWithItemId successListener = new LoadSuccessfulListenerWithItemId() {
            private String itemId;

            @Override
            public void setItemId(String itemId) {
                this.itemId = itemId;
            }

    		// Runs after the forced timeline reload, then reads the media again from the refreshed
    		// customer cache. If a preview URL now exists it opens the preview; in every other
    		// case, including a missing customer or media, it shows the transcoding dialog, which
    		// may therefore receive a null media.
    		@Override
    		public void onLoadComplete() {
    			Log.d(TAG, "GetTimeline has returned");
                Media media = null;
                boolean refreshedPreviewUrl = false;
                if (mApplication.getCustomer() != null) {
    				media = mApplication.getCustomer().getMedia(itemId);
    				if (media != null) {
        				String streamUrl = MediaCursor.getVideoStreamUrl(media);
        				String url = MediaCursor.getVideoPreviewUrl(media);
        				Log.d(TAG, "Retrieved the latest data from getTimeline, to see if transcoding is complete."
                                + " streamUrl:" + streamUrl + ", previewUrl: " + url);
        				if (url != null) {
                            refreshedPreviewUrl = true;
                            Intent previewIntent = new Intent(MediaViewerActivity.this,
    	                			PreviewActivity.class);
    	                	previewIntent.putExtra("streamUrl", streamUrl);
    	                    previewIntent.putExtra("url", url);
    	                    startActivity(previewIntent);
        				}
    				}
                }
    			if (!refreshedPreviewUrl) {
    				transcodingDialog = createTranscodingErrorDialog(media, itemId);
    				transcodingDialog.show();
    			}
    		}
    	};
        // The id must be set before loading starts, since onLoadComplete reads it.
        successListener.setItemId(itemId);
        //invalidate the cache, as loadTimeline will first check if the cache is stale to determine
    	// if it needs to go to the backend
        if (mApplication.getCustomer() != null) {
        	mApplication.getCustomer().setModelTypeStale(Customer.ModelType.TIMELINE, true);
        }
    	modelLoader.loadTimeline(this, successListener, null, true);
    }

    /**
     * The positive button, labelled cancel, only cancels the dialog, while the negative one,
     * labelled retry, starts another reload. A failed retry builds a fresh dialog and stores it in
     * transcodingDialog.
     */
    private Dialog createTranscodingErrorDialog(final Media media, final String itemId) {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(Integer.valueOf(R.string.transcoding_title_error))
        .setMessage(Integer.valueOf(R.string.video_transcoding_not_completed))
        .setCancelable(true)
        .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        })
        .setNegativeButton(R.string.retry, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.d(TAG, "Retry fetching preview URL.");
                // Dismisses through the field rather than the callback's dialog argument; this
                // relies on the field still holding the dialog that was shown.
                transcodingDialog.dismiss();
                kickOffRefreshTimelineForPreviewUrl(itemId);
            }
        })
        .setType(DialogBuilder.Type.CONFIRMATION_MODAL);

        return builder.create();
    }

    @Override
    protected void onGalleryItemSelected(BscaCursor c) {
        super.onGalleryItemSelected(c);
        // disable the share button if this media is DRM protected
        boolean isDRMProtected = MediaCursor.isDrmProtected((File)c.getCurrentObject());

        // Only the overlay's clickability is blocked for DRM-protected files; the share icon
        // merely changes its image and its adjustViewBounds flag.
        ImageView o = (ImageView) findViewById(R.id.imageOverlay);
        if (o != null) {
            o.setClickable(!isDRMProtected);
        }
        ImageView i = (ImageView) findViewById(R.id.itemview_actionbar_share);
        if (i != null) {
            i.setAdjustViewBounds(!isDRMProtected);
            i.setImageResource(isDRMProtected ? R.drawable.share_icon_disabled : R.drawable.share_icon);
        }
    }

    /**
     * The selected position is zero-based, so the third of ten items in an album titled "Trip"
     * reads "Trip - 3 of 10"; with no group title the all-media label is used instead.
     */
    @Override
    protected void setTitle() {
        int count = mGallery.getAdapter().getCount();
        int position = mGallery.getSelectedItemPosition() + 1;
        if (mGroupTitle == null) {
            mTitlebar.setText(getString(R.string.all_media) + " - "
                    + position + " of " + count);
        } else {
            mTitlebar.setText(mGroupTitle + " - " + position + " of " + count);
        }
    }

    @Override
    protected void startEditActivity() {
        // Sends the selected row's ID and small preview URL, plus GROUP_ID when a group is being
        // shown. If the adapter item is not a cursor, the edit screen is still started but gets
        // none of these extras.
        int position = mGallery.getSelectedItemPosition();
        Object item = mGallery.getAdapter().getItem(position);
        Intent intent = new Intent(this, EditMediaDetailsActivity.class);
        if (item instanceof Cursor) {
            Cursor cursor = (Cursor)item;
            intent.putExtra("ID", cursor.getString(cursor.getColumnIndex("ID")));
            intent.putExtra("SMALL_PREVIEW_URL", cursor.getString(cursor.getColumnIndex("SMALL_PREVIEW_URL")));
            if (mGroupId != null) {
                intent.putExtra("GROUP_ID", mGroupId);
            }
        }

        startActivityForResult(intent, EDIT_ITEM);
    }

    @Override
    protected String itemKeyExtra() {
        return "mediaIds";
    }

    /**
     * Two of the dialog ids are string resource ids, such as the one passed to showDialog for
     * unsupported videos, and each becomes an information dialog showing that string. The
     * completion dialog names the current item, and every other id goes to the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        DigitalLockerApplication application = ((DigitalLockerApplication) getApplication());
        Dialog dialog;
        switch (id) {
            case DLConstants.DIALOG_COMPLETE:
                String completedMsg = getString(R.string.media_download_complete, getCurrentItem(mItemId).getName());
                dialog = createCompleteDialog(completedMsg);
                break;
            case R.string.video_transcoding_not_completed:
                dialog = application.createInformationDialog(this, id);
                break;
            case R.string.unsupported_video_file_format:
                dialog = application.createInformationDialog(this, id);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful share shows the Facebook confirmation only when the returned network is
        // "FB" in any case; any other or missing value hides it, since equalsIgnoreCase is called
        // on the literal.
        if (requestCode == SHARE_ITEM) {
            if (resultCode == RESULT_OK) {
                String sns = data.getStringExtra("sns");
                TextView txt = (TextView) findViewById(R.id.sharedMessage);
                if ("FB".equalsIgnoreCase(sns)) {
                    txt.setVisibility(View.VISIBLE);
                    txt.setText(R.string.share_via_facebook_complete);
                } else {
                    txt.setVisibility(View.GONE);
                }
            }
        } else if (requestCode == NEW_GROUP) {
            // After a new album is created, the group list is redrawn, the album list is loaded
            // again and the add area's height is reset.
            if (resultCode == RESULT_OK) {
                refreshGroupList();
                retrieveGroups();
                super.resetAddLayoutHeight();
            }
        }
    }

    @Override
    protected Dialog createConfirmDeleteDialog() {
        Customer customer = mApplication.getCustomer();
        Media m = customer.getMedia(mItemId);
        // The prompt text differs for photos and videos, but both branches use the photo yes and
        // no labels.
        return MediaCursor.isPhoto(m.getFormat()) ?
                createConfirmDeleteDialog(R.string.delete_photo_prompt,
                        R.string.delete_photo_yes_label, R.string.delete_photo_no_label)
                      : createConfirmDeleteDialog(R.string.delete_video_prompt,
                        R.string.delete_photo_yes_label, R.string.delete_photo_no_label);
    }

    @Override
    protected Dialog createConfirmDownloadDialog() {
        Customer customer = mApplication.getCustomer();
        Media m = customer.getMedia(mItemId);
        // Both branches share the message and buttons; only the title switches between photo and
        // video.
        return MediaCursor.isPhoto(m.getFormat()) ?
                createConfirmDownloadDialog(R.string.download_file_message,
                        R.string.yes, R.string.no, R.string.download_photo_title)
                : createConfirmDownloadDialog(R.string.download_file_message,
                        R.string.yes, R.string.no, R.string.download_video_title);
    }

    @Override
    protected void retrieveGroups() {
        CachingModelLoader modelLoader = new CachingModelLoader(mApplication.getCustomer());
        // Loading finishes asynchronously, so the album list is rebuilt in this callback from the
        // customer's album map rather than right after the call.
        CachingModelLoader.LoadSuccessfulListener successListener = new CachingModelLoader.LoadSuccessfulListener() {
            @Override
            public void onLoadComplete() {
                loadAlbums(mApplication.getCustomer().getAlbums());

            }
        };
        modelLoader.loadAlbums(this, successListener, null);
    }

    /**
     * populates mGroups with all albums sorted by name, and populates mCheckedGroups
     * with the groups this file does belong to
     * @param albums A map of album ids to albums from the group cursor
     */
    private void loadAlbums(Map<String, Album> albums) {
        // mGroups is rebuilt from scratch on each load, but mCheckedGroups is kept and only added
        // to. The contains check stops an album that is already checked from being added a second
        // time when albums are reloaded, for example after a new group is created.
        mGroups = new ArrayList<BscaGroup>();
        List<Album> medialist = new ArrayList<Album>();
        for (Album album : albums.values()) {
            medialist.add(album);
        }
        sortByName(medialist);

        // Holds the ids of the albums the current item already belongs to; an album whose id is in
        // this set starts out checked.
        Set<String> collectionsIds =
                        getCollectionsIds(getCurrentItem(mItemId), mGroupId);

        //construct the primary list of groups and the "Checked" list of groups
        for (Album album : medialist) {
            mGroups.add(album);
            //if collectionsIds contains the id add the media to the checked list
            //but only if it hasn't been added already
            if (collectionsIds.contains(album.getId())
                    && !mCheckedGroups.contains(album)) {
                mCheckedGroups.add(album);
            }
        }
        refreshGroupList();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected File getCurrentItem(String itemID) {
        Customer customer = mApplication.getCustomer();
        // Looks the item up in the customer's cache, so it depends on a customer being loaded and
        // may return null for an unknown id.
        return customer.getMedia(itemID);
    }

    @Override
    public void setGroupThumbnail(BscaGroup group, ImageView groupThumbnailImageView, int position) {
        groupThumbnailImageView.setImageResource(R.drawable.list_thumb_album);
    }

    @Override
    protected BSCAAdapter.OnActionListener initBscaActionListener() {
        return new BSCAAdapter.OnActionListener() {

            @Override
            public void onActionComplete(Action action) {
                // Only album add and remove results are counted; any other action is just logged.
                if ( action instanceof AddMediaObjects || action instanceof RemoveAlbumMediaObjects) {
                    if (action.isSuccessful()) {
                        mNumberOfSuccessfulUpdates++;
                        if (action instanceof RemoveAlbumMediaObjects) {
                            RemoveAlbumMediaObjects.Request req =
                                    (RemoveAlbumMediaObjects.Request)action.getRequest();
                            // A removal from the album currently on screen is only recorded here;
                            // the gallery is refreshed once the last pending update completes.
                            if (mGroupId != null && mGroupId.equals(req.getAlbumId())) {
                                mAmountRemoved++;
                                setAmountRemoved(4);
                                Log.d(TAG, "Item removed from the group");
                                mRemovedFromCurrentGroup = true;
                            }
                        } else if (action instanceof AddMediaObjects) {
                            AddMediaObjects.Request req =
                                    (AddMediaObjects.Request)action.getRequest();
                            Customer customer = mApplication.getCustomer();
                            Media m = customer.getMedia(mItemId);
                            // After the server confirms the add, the local cache is updated to
                            // match, using the album id taken from the request.
                            mApplication.getCustomer().addItemToGroup(m, req.getAlbumId());
                        }
                    }
                    // Each completed action, whether it worked or not, lowers the pending count.
                    // With two updates queued, the first leaves 1 and the second leaves 0, and
                    // only at 0 can the gallery be refreshed.
                    if (--mNumberOfUpdatesToGo >= 0) {
                        Log.d(TAG, "Done with all updates, " + mNumberOfSuccessfulUpdates + " of " + mNumberOfUpdatesTotal);
                        BscaCursor bc = (BscaCursor) mGallery.getSelectedItem();
                        File g = (File) bc.getCurrentObject();
                        if (action instanceof RemoveAlbumMediaObjects && action.isSuccessful()) {
                            String albumId = ((RemoveAlbumMediaObjects) action).getRequest().getAlbumId();
                            // Removals from other albums are applied to the local cache here; a
                            // removal from the displayed album is left to the gallery refresh
                            // below.
                            if (mGroupId == null || !mGroupId.equals(albumId)) {
                                mApplication.getCustomer().removeItemFromGroup(g, albumId);
                            }
                        }

                        // Refreshes once, after the final update and only if the item left the
                        // current group, then clears the flag so the next batch starts fresh.
                        if (mRemovedFromCurrentGroup && mNumberOfUpdatesToGo == 0) {
                            mRemovedFromCurrentGroup = false;
                            refreshGallery();
                        }
                    }
                } else {
                    Log.d(TAG, "unknown action " + action.getClass());
                }
            }
        };
    }

    @Override
    protected int getGroupType() {
        return DLConstants.GROUP_TYPE_ALBUM;
    }

    @Override
    protected void addItemToGroup(String itemId, String groupId) {
        // add to collection
        Customer customer = mApplication.getCustomer();
        // The add request carries the full cached Media object, so the item has to be in the
        // customer's cache.
        Media m = customer.getMedia(itemId);
        AddMediaObjects.Request req = new AddMediaObjects.Request();
        req.setAlbumId(groupId);
        req.addMedia(m);
        setResult(4);
        Log.d(TAG, "adding to album " + groupId);
        mBscaAdapter.addMediaObjects(req);
    }

    @Override
    protected void removeItemFromGroup(String itemId, String groupId) {
        // The remove request only needs the item's id, so a bare Media object holding just that id
        // is enough.
        Media m = new Media();
        m.setId(itemId);
        RemoveAlbumMediaObjects.Request req = new RemoveAlbumMediaObjects.Request();
        req.setAlbumId(groupId);
        req.addMedia(m);
        Log.d(TAG, "removing from an album");
        mBscaAdapter.removeAlbumMediaObjects(req);
    }

    @Override
    protected void clearCacheOnItemDelete() {
        // No cache for media.
    }

    @Override
    protected String getDownloadMessage() {
        // Names the current item in the message, so it needs mItemId to resolve in the customer's
        // cache.
        return getString(R.string.media_download_complete, getCurrentItem(mItemId).getName());
    }
}
