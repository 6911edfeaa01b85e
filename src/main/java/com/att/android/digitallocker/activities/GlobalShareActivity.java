package com.att.android.digitallocker.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.dialogs.ChooseMediaSourceActivity;
import com.att.android.digitallocker.activities.sharing.SelectShareMethodActivity;
import com.att.android.digitallocker.adapters.UploadItemsImageAdapter;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.model.UploadItem;
import com.att.android.digitallocker.upload.UploadQueueItems;
import com.att.android.digitallocker.utils.ConfigurationManager;
import com.att.android.digitallocker.utils.ConnectionMonitor;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.android.digitallocker.utils.DialogBuilder;
import com.att.android.digitallocker.utils.HttpMultipartClient;
import com.att.android.digitallocker.utils.Uploader;
import com.att.eds.digitallocker.bsca.model.Recipient;

import java.io.File;
import java.util.ArrayList;

/**
 * UI for uploading and sharing the pending upload items
 *
 * Present an UI UX based off of SelectShareMethodActivity
 * with an upload selection bar on top
 */
public class GlobalShareActivity extends SelectShareMethodActivity implements Uploader.Listener {
  private static final String TAG = "DigitalLocker.GlobalShareActivity";

  private DigitalLockerApplication mApplication;

  /** {@link Gallery} view in our view hierarchy */
  private Gallery mGallery;

  /** {@link UploadItemsImageAdapter} bound to the {@link Gallery} */
  private UploadItemsImageAdapter mImageAdapter;

  private UploadItem mFocusedUploadItem;


  private LayoutInflater mInflater;

  /** Add more media items button */
  private Button mAddMoreButton;

  /** Media Items TextView container */
  private TextView mMediaItemsTextView;
  
  /** Gallery on item selected listener */
  private AdapterView.OnItemSelectedListener mGalleryOnItemSelectedListener;

  /**
   * Creates the activity
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This is set before super.onCreate so that overridden methods which use it, such as
    // getShareType, work if the parent's onCreate calls them.
    mApplication = (DigitalLockerApplication) getApplication();
    super.onCreate(savedInstanceState);
    mInflater = getLayoutInflater();
    // The bar must be loaded first, because it assigns mMediaItemsTextView, which
    // updateMediaItemsTitle writes to.
    loadUploadSelectionBar();
    updateMediaItemsTitle();
  }

  /**
   * Load the top half of the global sharing dialog
   */
  private void loadUploadSelectionBar() {
    // Inflate the upload selection bar
    View uploadSelectionBar = mInflater.inflate(R.layout.upload_selection_bar, null);
    // Get our list view
    final ListView listView = getListView();
    // Remove any items it had
    listView.setAdapter(null);
    // Attach our header
    listView.addHeaderView(uploadSelectionBar);
    // Make the 'how to share instructions visible'
    uploadSelectionBar.findViewById(R.id.howToShare).setVisibility(View.VISIBLE);

    // Set our references
    mMediaItemsTextView = (TextView) uploadSelectionBar.findViewById(R.id.mediaItemsTextView);
    mGallery = (Gallery) uploadSelectionBar.findViewById(R.id.gallery);
    mAddMoreButton = (Button) uploadSelectionBar.findViewById(R.id.addMoreButton);

    // Add listener for 'add more' button
    mAddMoreButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        startChooseMediaSourceActivity();
      }
    });

    // A null view leaves the focused item unchanged. A view whose tag is not an UploadItem clears
    // the focus.
    mGalleryOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (view != null) {
          if (view.getTag() != null && view.getTag() instanceof UploadItem) {
            setFocusedUploadItem((UploadItem) view.getTag());
          } else {
            setFocusedUploadItem(null);
          }
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
        setFocusedUploadItem(null);
      }
    };

    mGallery.setOnItemSelectedListener(mGalleryOnItemSelectedListener);
    mImageAdapter = new UploadItemsImageAdapter(
        GlobalShareActivity.this,
        getLayoutInflater(),
        mApplication.getUploader(),
        // On touch listener to remove the touched item from the pending uploads
        new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            // Touching an item removes it from the pending uploads and lowers the "count" extra by
            // one. If the extra was never set, the count starts at 0 and becomes -1. Returning
            // false leaves the touch unconsumed.
            mApplication.getUploader().getPendingUploadItems().remove(v.getTag());

            long count = getIntent().getLongExtra("count", 0);
            count--;
            getIntent().putExtra("count", count);
            refresh();
            return false;
          }
        });
    mGallery.setAdapter(mImageAdapter);
    registerForContextMenu(mGallery);

    // Listen to upload notifications
    mApplication.getUploadMonitor().addListener(this);
  }

  @Override
  protected void startShareActivity(final Recipient.Type snsType, final String userId) {
    Intent i = createShareIntent(snsType, userId);
    // Nothing starts when the share intent is null or no items are pending.
    if (i != null && mApplication.getUploader().getPendingUploadItems().size() > 0) {
      // Set the paths of all pending items
      i.putStringArrayListExtra("url", getUploadItemUrls());
      i.putExtra("DEFERRED", true);
      i.putExtra("GLOBAL_SHARE", true);
      // The total is the sum of the file lengths in bytes; for example, files of 1,500,000 and
      // 500,000 bytes give 2,000,000. A missing file counts as 0, and "size" is only added when
      // the total is above zero.
      long totalSize = 0;
      for (UploadItem uploadItem : mApplication.getUploader().getPendingUploadItems()) {
        File f = new File(uploadItem.getMediaItem().getPath());
        totalSize += f.length();
      }
      if (totalSize > 0) {
        i.putExtra("size", totalSize);
      }
      startActivityForResult(i, 1);
    }
  }
  
  @Override
  protected int getShareType() {
    // This returns 2 for exactly one pending item and 3 for any other count, including zero.
    return mApplication.getUploader().getPendingUploadItems().size() == 1 ? DLConstants.SHARE_TYPE_MEDIA_ITEM : DLConstants.SHARE_TYPE_MEDIA_ITEMS;
  }
  
  protected ArrayList<String> getUploadItemUrls() {
    ArrayList<String> uploadItemUrls = new ArrayList<String>();
    for (UploadItem uploadItem : mApplication.getUploader().getPendingUploadItems()) {
      Log.d(TAG, "Found upload item url of: " + uploadItem.getMediaItem().getPath());
      uploadItemUrls.add(uploadItem.getMediaItem().getPath());
    }
    
    return uploadItemUrls;
  }

  @Override
  public void onBackPressed() {
    cancelUploadAndFinish();
  }

  /**
   * Cancel the uploader and finish.
   */
  private void cancelUploadAndFinish() {
    // Leaving by Back also cancels the uploader, not just this screen.
    mApplication.getUploader().cancel();
    finish();
  }

  /**
   * Update the media items title, singular for exactly one item
   */
  private void updateMediaItemsTitle() {
    Uploader uploader = mApplication.getUploader();
    ArrayList<UploadItem> pendingUploadItems = uploader.getPendingUploadItems();
    int itemCount = pendingUploadItems.size();
    String itemsText = getString(R.string.upload_details_media_items);

    // If there is only one media item then automatically set the focused item to it as well
    if (itemCount == 1) {
      setFocusedUploadItem(pendingUploadItems.get(0));
      itemsText = getString(R.string.upload_details_media_item);
    }
    mMediaItemsTextView.setText(itemCount + " " + itemsText);

    // No items left, so clear the focused item
    if (itemCount == 0) {
      setFocusedUploadItem(null);
    }
  }

  /**
   * Set the focused upload item and save any state on previously focused one.
   *
   * @param uploadItem
   *          new focused item.
   */
  private void setFocusedUploadItem(final UploadItem uploadItem) {
    // The name is written back onto the item losing focus before the new item replaces it.
    updateFocusedUploadItem();
    mFocusedUploadItem = uploadItem;
  }

  /** Set the focused upload item's name to its media display name */
  private void updateFocusedUploadItem() {
    if (mFocusedUploadItem != null) {
      mFocusedUploadItem.setName(mFocusedUploadItem.getMediaItem().getDisplayName());
    }
  }

  /**
   * Start the upload of the pending items.
   */
  protected void kickOffUploadActivity() {
    startUploadActivity();
  }

  /**
   * Enqueues the pending items for upload, then finishes.
   */
  protected void startUploadActivity() {
    // The name for the currently focused item is flushed, because no focus change happens before
    // enqueueing.
    updateFocusedUploadItem();
    Uploader uploader = mApplication.getUploader();
    ArrayList<UploadItem> pendingUploadItems = uploader.getPendingUploadItems();
	    
    // Store the upload items
    if (pendingUploadItems.size() < 1) {
      // With nothing pending, the screen simply finishes without enqueueing anything.
      finish();
    } else {
      float size = mApplication.getUploadSize();
      // The threshold is in bytes; for example, 10 MB gives 10 × 1024 × 1024 = 10,485,760. A size
      // equal to the threshold still counts as small.
      float thresholdSize = ConfigurationManager.getWifiUploadPromptMb()*1024f*1024f;
      // Large uploads wait for Wi-Fi unless already on a mobile connection
      UploadQueueItems.UploadType type = UploadQueueItems.UploadType.WIFI;
      if ((size <= thresholdSize) || ConnectionMonitor.getNetworkState() == ConnectionMonitor.NetworkState.MOBILE){
    	  type = UploadQueueItems.UploadType.MANUAL;
      }
      for(UploadItem uItem :pendingUploadItems) {
    	  UploadQueueItems.enqueueItem(this, mApplication.getLastUserIdHash(), uItem.getMediaItem(), type);
      }	  
      finish();
    }
  }

  /**
   * starts the {@link ChooseMediaSourceActivity}
   */
  protected void startChooseMediaSourceActivity() {
    updateFocusedUploadItem();
    // At 20 pending items the picker is not opened; id 5 here must match the case in
    // onCreateDialog.
    if (mApplication.getUploader().getPendingUploadItems().size() >= 20) {
      showDialog(DLConstants.DIALOG_MAX_UPLOAD_ERROR);
    } else {
      final Intent addMoreIntent = new Intent(this, ChooseMediaSourceActivity.class);
      // Request code 3 is sent as an extra and also used for the result, where onActivityResult
      // matches on it. The URIs already pending are passed along under "selectedMediaURI".
      addMoreIntent.putExtra("requestCode", 3);
      ArrayList<UploadItem> pendingUploadItems =
          mApplication.getUploader().getPendingUploadItems();
      String[] selectedUris = new String[pendingUploadItems.size()];
      int idx = 0;
      for (UploadItem u : pendingUploadItems) {
        selectedUris[idx++] = u.getMediaItem().getMediaUri().toString();
      }
      addMoreIntent.putExtra("selectedMediaURI", selectedUris);
      addMoreIntent.putExtra("GLOBAL_SHARE",true);
      startActivityForResult(addMoreIntent, 3);
    }
  }

  /**
   * Items are compared by media URI equality and used to skip duplicates when adding results.
   */
  private boolean contains(ArrayList<UploadItem> list, Uri uri) {
    for (UploadItem u : list) {
      if (u.getMediaItem().getMediaUri().equals(uri)) {
        return true;
      }
    }
    return false;
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 3) {
      if (resultCode == RESULT_OK) {
        ArrayList<UploadItem> list = mApplication.getUploader().getPendingUploadItems();
        // A multi-select result arrives as a string array; otherwise a single URI comes from
        // getData. URIs already pending are not added again.
        String[] uris = data.getStringArrayExtra("CustomGalleryURIs");
        
        // If the activity provided multiple uris
        if (uris != null) {
          for (String u : uris) {
            Uri uri = Uri.parse(u);
            if (!contains(list, uri)) {
              mApplication.getUploader().addUploadItem(uri, getContentResolver());
            }
          }
        } else {
          // Get the single item and add to the upload queue
          Uri uri = data.getData();
          if (!contains(list,uri)) {
            mApplication.getUploader().addUploadItem(uri, getContentResolver());
          }
        }
        // The adapter is refreshed first so the gallery count includes the new items before the
        // last one is selected. The second refresh updates the title after the selection changes
        // focus.
        refresh();
        // Move the gallery to the item just inserted
        mGallery.setSelection(mGallery.getCount() - 1, true);
        refresh();
      }
    } else if (requestCode == 1) {
      // The share result is passed on to the caller. A cancel drops the whole upload, and any
      // other result enqueues the pending items.
      setResult(resultCode, data);

      if (resultCode == RESULT_CANCELED) {
        // Sharing was canceled, so drop the upload
        cancelUploadAndFinish();
      } else {
        kickOffUploadActivity();
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * @see Uploader.Listener#onUploadCanceled(Uploader)
   */
  @Override
  public void onUploadCanceled(final Uploader uploader) {
    refresh();
  }

  /**
   * @see Uploader.Listener#onAllUploadsComplete(Uploader)
   */
  @Override
  public void onAllUploadsComplete(final Uploader uploader) {
    Log.d(TAG, "all uploads finished");
  }

  /**
   * @see Uploader.Listener#onUploadComplete(UploadItem)
   */
  @Override
  public void onUploadComplete(final UploadItem uploadItem) {
    refresh();
  }



  /**
   * @see Uploader.Listener#onUploadProgress(HttpMultipartClient.Progress)
   */
  @Override
  public void onUploadProgress(final HttpMultipartClient.Progress progress) {}

  /**
   * @see Uploader.Listener#onUploadStarted(UploadItem)
   */
  @Override
  public void onUploadStarted(final UploadItem uploadItem) {}
  
  /**
   *  Refresh image adapter and media title in upload dialog
   */
  private void refresh() {
    mImageAdapter.notifyDataSetChanged();
    updateMediaItemsTitle();
  }

  /**
   * onCreateDialog for creating Upload specific dialogs
   * 
   * @see DialogBuilder
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    Log.d(TAG, "onCreateDialog() called: id = " + id);

    switch (id) {
    case DLConstants.DIALOG_MAX_UPLOAD_ERROR:
      dialog = createMaxUploadsDialog();
      break;
    default:
      dialog = super.onCreateDialog(id);
      break;
    }
    return dialog;
  }

  /**
   * Create a dialog to warn that maximum number of items to upload is 20
   * 
   *
   * @return dialog to warn about the maximum number of items.
   */
  private Dialog createMaxUploadsDialog() {
    // The limit of 20 in this message is hard-coded and must match the check in
    // startChooseMediaSourceActivity.
    DialogBuilder builder = new DialogBuilder(this);
    // Construct dialog prompt
    String message =
        getString(R.string.upload_details_max_dialog_1) + " 20 " +
            getString(R.string.upload_details_max_dialog_2);

    builder.setMessage(message).setCancelable(false);

    return builder.create();
  }
}
