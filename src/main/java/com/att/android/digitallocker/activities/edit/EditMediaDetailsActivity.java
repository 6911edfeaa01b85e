/*
 * Specializes the edit screen for media items in the customer's cache, using albums as containers.
 * Initialization fills the name box without the extension, shows size and type, and loads albums
 * from the cache or through a ListAlbums request. A changed name passes a local exact-name check,
 * then a SearchMedia request, then an UpdateMediaObject request, with each later step started from
 * the action listener. On success the listener updates the cached name, the upload queue and the
 * item id, then finishes with the rename result. Tapping an album opens its list, and when that
 * list reports an update the albums are reloaded.
 */
package com.att.android.digitallocker.activities.edit;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.MediaMultiListActivity;
import com.att.android.digitallocker.bsca.cursor.MediaCursor;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.model.StreamItem;
import com.att.android.digitallocker.model.items.MediaItem;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.upload.UploadQueueItems;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.android.digitallocker.utils.DigitalLockerFormatter;
import com.att.android.digitallocker.utils.FlowLayout;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.media.ListAlbums;
import com.att.eds.digitallocker.bsca.actions.media.UpdateMediaObject;
import com.att.eds.digitallocker.bsca.actions.search.SearchMedia;
import com.att.eds.digitallocker.bsca.model.Album;
import com.att.eds.digitallocker.bsca.model.BscaGroup;
import com.att.eds.digitallocker.bsca.model.BscaObject;
import com.att.eds.digitallocker.bsca.model.File;
import com.att.eds.digitallocker.bsca.model.Media;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Activity will retrieve and store updated media name
 */
public class EditMediaDetailsActivity extends EditItemDetailsActivity {
    private static final String TAG = "DigitalLocker.EditMediaDetailsActivity";

    @Override
    protected void initializeControls() {
        // The base call runs first so mItemId and the adapter are set. customer.getMedia(mItemId)
        // must then return a media object, because it is used without a null check.
        super.initializeControls();

        Customer customer = mApplication.getCustomer();
        Media mediaInfo = customer.getMedia(mItemId);
        // The extension is stripped the same way as in kickOffSaveActivity, so leaving the text
        // unchanged compares equal and just closes the screen.
        if (mediaInfo.getName().lastIndexOf('.') > 0) {
            mEditTitleText.setText(mediaInfo.getName().substring(0, mediaInfo.getName().lastIndexOf('.')));
        } else{
            mEditTitleText.setText(mediaInfo.getName());
        }
        mEditTitleText.setSelection(mEditTitleText.getText().length());

        mContainerName.setText(R.string.albums);

        // A positive content size is shown with the suffix " in size". Otherwise the size comes
        // from the matching stream item without the suffix, and stays unchanged if there is none.
        if (mediaInfo.getContentSize() > 0) {
            mItemSize.setText(DigitalLockerFormatter.formatFileSize(mediaInfo.getContentSize()) + " in size");
        } else {
            setSizeFromMediaItem(customer);
        }

        // The photo and video checks are independent. A format that matches neither keeps the
        // layout's default label and type text.
        if (MediaCursor.isPhoto(mediaInfo.getFormat())) {
            mTitleLabel.setText(R.string.edit_photo_title_label);
            mItemType.setText(mediaInfo.getFormat() + " Image");
        }

        if (MediaCursor.isVideo(mediaInfo.getFormat())) {
            mTitleLabel.setText(R.string.edit_video_title_label);
            mItemType.setText(mediaInfo.getFormat() + " File");
        }
    }

    @Override
    protected File getCurrentItem(String itemId) {
        Customer customer = mApplication.getCustomer();
        return customer.getMedia(itemId);
    }

    /**
     * The cached media is renamed once the server confirms the update. The request carries only the
     * id and the full name with its extension.
     */
    @Override
    protected void renameItem(String itemId, String mediaName) {
        Media item = new Media();
        String newMediaName = addExtension(itemId, mediaName);
        item.setId(itemId);
        item.setName(newMediaName);
        UpdateMediaObject.Request rq = new UpdateMediaObject.Request();
        rq.setMedia(item);
        mBscaAdapter.updateMediaObject(rq);
    }

    @Override
    protected BSCAAdapter.OnActionListener initBscaActionListener() {
        // Dispatches on the completed action's type. An unsuccessful ListAlbums or SearchMedia
        // leaves the screen as it is with no message.
        return new BSCAAdapter.OnActionListener() {
            @Override
            public void onActionComplete(Action action) {
                if (action instanceof ListAlbums) {
                    if (action.isSuccessful()) {
                        ListAlbums listAlbum = (ListAlbums) action;
                        Log.d(TAG, "got the list of albums");
                        // The albums are stored in the customer first, so later calls to
                        // retrieveGroups use the cache instead of a new request.
                        saveAlbumsInCustomer(listAlbum.getResponse().getAlbums());
                        loadAlbums(listAlbum.getResponse().getAlbums());
                    }
                } else if (action instanceof UpdateMediaObject) {
                    if (action.isSuccessful()) {
                        UpdateMediaObject.Request request = (UpdateMediaObject.Request) action.getRequest();
                        UpdateMediaObject.Response response = (UpdateMediaObject.Response) action.getResponse();

                        if (mReturnData == null) {
                            mReturnData = new Intent();
                        }
                        // The new name comes from the request and includes the extension, the new
                        // id from the response, the old id from the request, and the old full name
                        // from kickOffSaveActivity.
                        mReturnData.putExtra(NEW_ITEM_NAME, request.getMedia().getName());
                        mReturnData.putExtra(NEW_ITEM_ID, response.getMedia().getId());
                        mReturnData.putExtra(OLD_ITEM_ID, request.getMedia().getId());
                        mReturnData.putExtra(OLD_ITEM_NAME, mOldItemName);

                        // The cached media is looked up by mItemId, which is still the old id.
                        // updateUcmId reads mediaInfo.getId() before updateItemId replaces it, so
                        // the two calls must stay in this order.
                        Media mediaInfo = mApplication.getCustomer().getMedia(mItemId);
                        mediaInfo.setName(request.getMedia().getName());

                        // The server assigns a new id on rename; keep the upload queue and customer in step
                        UploadQueueItems.updateUcmId(mApplication.getApplicationContext(), mApplication.getLastUserIdHash(), mediaInfo.getId(), response.getMedia().getId());
                        mApplication.getCustomer().updateItemId(mediaInfo, response.getMedia().getId());

                        Log.d(TAG, "Item renamed");

                        mRenamed = true;
                    }
                    // Only a successful update sets mRenamed, so a failed update leaves the screen
                    // open without a result.
                    if (mRenamed) {
                        setResult(DLConstants.RESULT_ITEM_RENAMED, mReturnData);
                        finish();
                    }
                } else if (action instanceof SearchMedia) {
                    if (action.isSuccessful()) {
                        SearchMedia.Response mediaResult = (SearchMedia.Response) action.getResponse();
                        SearchMedia.Request rq = (SearchMedia.Request) action.getRequest();
                        List<Media> duplicateNameCheckMediaItems = mediaResult.getMedia();
                        // The name with its extension is compared case-insensitively against every
                        // search result. A match shows the duplicate dialog; otherwise the update
                        // request is sent.
                        if (isInSearchResults(duplicateNameCheckMediaItems,
                                              addExtension(mItemId, mNewItemName))) {
                            showDuplicateNameDialog();
                        } else {
                            renameItem(mItemId, mNewItemName);
                        }
                    }
                } else {
                    Log.d(TAG, "unknown action " + String.valueOf(action.getClass()));
                }
            }
        };
    }

    private void saveAlbumsInCustomer(Map<String, Album> albums) {
        Customer customer = mApplication.getCustomer();
        customer.setAlbums(albums);
    }

    @Override
    protected void retrieveGroups() {
        Log.i(TAG,"retrieve groups");

        Customer mCustomer = mApplication.getCustomer();
        Map<String, Album> albums = mCustomer.getAlbums();
        if ( albums == null || albums.isEmpty() ) {
            Log.i(TAG,"customer.getAlbums() == null");
            ListAlbums.Request rqst = new ListAlbums.Request();
            mBscaAdapter.listAlbums(rqst);
        } else {
            Log.i(TAG,"customer.getAlbums() != null");
            loadAlbums(mCustomer.getAlbums());
        }
    }

    /**
     * Clears the list and adds a small button for each album whose id is in the container set. The
     * "none" label appears only when that set is empty, so a non-empty set that matches no album
     * leaves the list blank.
     */
    private void loadAlbums(Map<String, Album> albums) {
        Log.i(TAG, "loadAlbums");
        Button btnAlbumButton;
        TextView mDisplayNone;
        FlowLayout.LayoutParams flowLP = new FlowLayout.LayoutParams(5, 5);
        Set<String> containerSet = getCollectionsIds(getCurrentItem(mItemId), mGroupId);

        mContainerGroupList.removeAllViews();

        Iterator<Album> iter = albums.values().iterator();
        while (iter.hasNext()) {
            Album album = iter.next();
            if (containerSet.contains(album.getId() )) {
                btnAlbumButton = new Button(EditMediaDetailsActivity.this, null, android.R.attr.buttonStyleSmall);
                btnAlbumButton.setText(album.getName());
                // The album is stored in the button tag so the click handler can read it back
                // without capturing the loop variable.
                btnAlbumButton.setTag(album);
                btnAlbumButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.black_container));
                btnAlbumButton.setTextColor(getResources().getColor(R.drawable.att_blue));

                btnAlbumButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startMediaListActivity((Album) v.getTag());
                    }
                });
                mContainerGroupList.addView(btnAlbumButton, flowLP);
            }
        }

        if (containerSet.size() == 0) {
            mDisplayNone = new TextView(this);
            mDisplayNone.setText(getResources().getString(R.string.none));
            mDisplayNone.setTextColor(getResources().getColor(R.drawable.black));
            mContainerGroupList.addView(mDisplayNone, flowLP);
        }
    }

    @Override
    public void setGroupThumbnail(BscaGroup group, ImageView view, int thumbnailSize) {
        view.setImageResource(R.drawable.list_thumb_album);
    }

    @Override
    protected int getGroupType() {
        return DLConstants.GROUP_TYPE_ALBUM;
    }

    /**
     * Request code 20 is matched in onActivityResult. groupId and groupTitle travel in a bundle,
     * and itemCount is set directly. A null album sends only itemCount 0.
     */
    protected void startMediaListActivity(Album album) {
        Bundle b;
        Intent intent = new Intent(this, MediaMultiListActivity.class);
        if (album != null) {
            b = new Bundle();
            b.putString("groupId", album.getId());
            b.putString("groupTitle", album.getName());
            intent.putExtra("itemCount", album.getCount());

            intent.putExtras(b);
        } else {
            intent.putExtra("itemCount", 0);
        }
        startActivityForResult(intent, 20);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An update reported by the album list sends a fresh ListAlbums, whose response replaces
        // the cached albums and redraws the buttons. Other request codes go to the superclass.
        if (requestCode == 20) {
            if (resultCode == DLConstants.RESULT_UPDATED) {
                // refresh the album list
                ListAlbums.Request rqst = new ListAlbums.Request();
                mBscaAdapter.listAlbums(rqst);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void renameIfUnique(String itemId, String mediaName) {
            String fullNewMediaName = addExtension(itemId, mediaName);
            boolean isAnyMediaItemHasPotentialNewMediaName = isInCustomer(fullNewMediaName);
            if ( isAnyMediaItemHasPotentialNewMediaName ) {
                SearchMedia.Request rq = new SearchMedia.Request();

                // Names shorter than three characters get "*.*" appended; for example, "ab" is
                // sent as "ab*.*" and "abc" is sent unchanged. Results are sorted by creation
                // date, newest first.
                if (mediaName.length() < 3) {
                    rq.setQuery(mediaName + "*.*");
                } else {
                    rq.setQuery(mediaName);
                }
                rq.setSort("creationdate");
                rq.setOrder("dsc");
                mBscaAdapter.searchMedia(rq);
            } else {
                showDuplicateNameDialog();
            }
    }

    /**
     * Returns false at the first cached media whose name equals mediaName exactly, including case.
     * It returns true when none matches or when there is no media cursor.
     */
    private boolean isInCustomer(String mediaName) {
        Customer customer = mApplication.getCustomer();
        MediaCursor mediaCursor = customer.getAllMediaCursor();
        if ( mediaCursor != null ) {
            List<BscaObject> allMedia = mediaCursor.getOriginalList();
            for ( BscaObject mediaItem : allMedia ) {
                if ( mediaItem.getName().equals(mediaName) ) return false;
            }
            return true;
        }
        // have to allow to rename when no media cursor is available
        return true;
    }

    /**
     * Compares names without regard to case and returns true on the first match; an empty result
     * list gives false.
     */
    private boolean isInSearchResults(List<Media> searchResults, String mediaName) {
        for ( Media m : searchResults ) {
            if ( m.getName().toLowerCase().equals(mediaName.toLowerCase()) ) return true;
        }
        return false;
    }

    private void setSizeFromMediaItem(Customer customer) {
        // Used only when the media object reports no positive size. A missing stream item leaves
        // the size text unchanged, while the stream item's media item is used without a check.
        StreamItem streamItem =  customer.getStreamItem(mItemId);
        if ( streamItem != null ) {
            MediaItem mediaItem = streamItem.getMediaItem();
            mItemSize.setText(DigitalLockerFormatter.formatFileSize(mediaItem.getSize()));

        }
    }
}
