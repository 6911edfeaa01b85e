/*
 * Shows a swipeable gallery of stream items (media, tracks and plain files) and runs the actions
 * on the selected one: preview playback, editing, adding to or removing from groups, deleting and
 * downloading. setImageAdapter picks a stream cursor from the group id, the search query or the
 * whole stream, registers each object with the Customer, and binds the gallery through
 * TimelineViewBinder, whose click callbacks start previews or the download path. Downloads go
 * through a remote download service that onResume binds and onPause unbinds; a broadcast receiver
 * registered alongside it drives the progress bar and opens the file when it completes. Most
 * overrides branch on whether the selected object is a Media, a Track or another File, and map
 * these to albums, playlists and folders.
 */
package com.att.android.digitallocker.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.edit.EditFileDetailsActivity;
import com.att.android.digitallocker.activities.edit.EditMediaDetailsActivity;
import com.att.android.digitallocker.activities.edit.EditTrackDetailsActivity;
import com.att.android.digitallocker.adapters.SectionedSimpleCursorAdapter;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.async.ImageRetrievalManager;
import com.att.android.digitallocker.bsca.cursor.BscaCursor;
import com.att.android.digitallocker.bsca.cursor.MediaCursor;
import com.att.android.digitallocker.model.CachingModelLoader;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.model.StreamItem;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.services.DownloadService;
import com.att.android.digitallocker.services.IRemoteDownloadService;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.android.digitallocker.utils.DialogBuilder;
import com.att.android.digitallocker.utils.MediaDownloader;
import com.att.android.digitallocker.utils.MimeTypeUtil;
import com.att.android.digitallocker.utils.StorageUnit;
import com.att.android.digitallocker.viewbinders.TimelineViewBinder;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.files.AddFiles;
import com.att.eds.digitallocker.bsca.actions.files.RemoveFiles;
import com.att.eds.digitallocker.bsca.actions.media.AddMediaObjects;
import com.att.eds.digitallocker.bsca.actions.media.RemoveAlbumMediaObjects;
import com.att.eds.digitallocker.bsca.actions.music.AddTracksToPlaylist;
import com.att.eds.digitallocker.bsca.actions.music.RemoveTracks;
import com.att.eds.digitallocker.bsca.model.Album;
import com.att.eds.digitallocker.bsca.model.BscaGroup;
import com.att.eds.digitallocker.bsca.model.BscaObject;
import com.att.eds.digitallocker.bsca.model.File;
import com.att.eds.digitallocker.bsca.model.Folder;
import com.att.eds.digitallocker.bsca.model.Media;
import com.att.eds.digitallocker.bsca.model.Playlist;
import com.att.eds.digitallocker.bsca.model.Track;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TimelineViewerActivity extends BaseViewerActivity {

    private static final String TAG = "DigitalLocker.TimelineViewerActivity";

    /**
     * retrieveGroups clears both flags and starts two loads at once; whichever callback finishes
     * second sees the other flag set and fills the group list.
     */
    private boolean mGroupsHaveBeenLoaded = false; // store whether all groups have been loaded        
    private boolean mItemsHaveBeenLoaded = false; // store whether all items have been loaded

    /**
     * Remote download service proxy; it is null until onServiceConnected runs and again after a
     * disconnect, so each caller checks it first.
     */
    IRemoteDownloadService mService;
    /**
     * Set only by the connection callbacks; download() queues anything only while this is true.
     */
    private boolean mBound = false;
    /**
     * Holds the result of bindService, so doUnbindService calls unbindService only for a bind that
     * was actually accepted.
     */
    private boolean mBindRequested = false;
    /**
     * Non-null exactly while registered: doBindService registers only when it is null and
     * doUnbindService nulls it after unregistering, so repeated resume and pause cycles never
     * register it twice.
     */
    private BroadcastReceiver mReceiver;
    /** index of the current music group */
    private int mCurrentMusicGroupPosition;
    /** dialog shown while a video is still transcoding */
    private Dialog transcodingDialog;
    /** true while a downloaded file is being viewed */
    private boolean mFileAlreadyOpen = false;

    /**
     * Shared button listener that only dismisses its dialog; the plain information dialogs in
     * onCreateDialog and the cancel button of the download confirmation reuse it.
     */
    private DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "onCreate()");

        // The base class inflates the given timeline layout and sets up the gallery and download
        // views that are used below.
        super.onCreate(savedInstanceState, R.layout.item_viewer_timeline);

        if (mGallery != null) {
        	mGallery.setHorizontalFadingEdgeEnabled(false);
        }

        //set up download progress dialog
        mReceiver = null;
        // The layout may lack a cancel button, hence the null check; when present it cancels the
        // current item's download.
        ImageView cancelButton = (ImageView)findViewById(R.id.dl_cancel_btn);
        if (cancelButton != null) {
	        cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//cancel the download
					try {
						if (mService != null) {
							// Only an item the service still tracks is removed. Afterwards the
							// download bar is hidden and the status text is rebuilt for the same
							// item.
							int status = mService.getQueueStatus(mItemId);
							// 2: not found in the download queue
							if (status != 2) {
								mService.removeFromQueue(mItemId);
								if (mDLDisplay != null) {
									mDLDisplay.setVisibility(View.GONE);
									// update viewport title text
									setStatusMessage(mItemId);
								}
							}
						}
					} catch (RemoteException re) { 
						// A failed remote call is only logged and leaves the progress display as
						// it was.
						Log.e(TAG, "Remote Exception: " + re.getLocalizedMessage());
					}
				} 
	        });
        }
    }

    /* (non-Javadoc)
	 * @see com.att.android.digitallocker.activities.BaseViewerActivity#setImageAdapter()
	 */
	@Override
	protected void setImageAdapter() {
		// set up the gallery image adapter

        final ImageRetrievalManager imageDownloader = mApplication.getImageRetriever();
        // The binder loads full-size images, shows the generic placeholder until they arrive, and
        // routes item clicks to the listeners set below.
        TimelineViewBinder streamListViewBinder = new TimelineViewBinder(
                imageDownloader
                , R.drawable.generic_photo_placeholder
                , ImageRetrievalManager.ImageType.FULLSIZE);
        streamListViewBinder.setOnStreamItemClickListener(
            new TimelineViewBinder.OnStreamItemClickListener() {
                // A null preview URL means the video preview isn't available yet, so the timeline
                // is refreshed to check again. The literal "invalid_video_format" is a marker for
                // an unplayable format and opens an information dialog instead of a player.
                @Override
                public void onStreameMediaItemClick(String streamUrl, String previewUrl) {
                    // handle video preview actions

                    if (previewUrl != null) {
                        if (previewUrl.equals("invalid_video_format")) {
                            showDialog(R.string.unsupported_video_file_format);
                        } else {
                            Intent intent = new Intent(TimelineViewerActivity.this, PreviewActivity.class);
                            intent.putExtra("streamUrl", streamUrl);
                            intent.putExtra("url", previewUrl);
                            startActivity(intent);
                        }
                    } else {
                        kickOffRefreshTimelineForPreviewUrl(mItemId);
                    }
                }

                @Override
                public void onStreamMusicItemClick(String streamUrl, String previewUrl) {

                    // The row to play is taken from the gallery's current selection rather than
                    // from the callback arguments; its "ID" column goes to the music preview with
                    // playSingle set.
                    int pos = mGallery.getSelectedItemPosition();
                    Object item = mGallery.getAdapter().getItem(pos);
                    Cursor c = (Cursor)item;

                    // When the adapter returns no cursor for the selection, nothing is started.
                    if (c != null) {
                        Intent intent = new Intent(TimelineViewerActivity.this, MusicPreviewActivity.class);
                        intent.putExtra("ID", c.getString(c.getColumnIndex("ID")));
                        intent.putExtra("streamUrl", streamUrl);
                        intent.putExtra("url", previewUrl);
                        intent.putExtra("playSingle", true);
                        startActivity(intent); 
                    }                    
                }
            });
        streamListViewBinder.setOnFileItemClickListener(
            new TimelineViewBinder.OnFileItemClickListener() {
                @Override
                public void onFileItemClick(File file) {
                    // Plain files are not previewed; they are opened from the local copy or queued
                    // for download.
                    downloadAndOpen(file);
                }
            });
        
        Customer customer = mApplication.getCustomer();

        Cursor c;
        
        // A group id takes precedence over a search query. Searches use the query prefixed with
        // "__SEARCH__" as the stream key; with neither set, the full stream is shown.
        if (mGroupId != null) {
            c = customer.getStreamCursor(mGroupId);
        } else if (mSearchQuery != null) {
            c = customer.getStreamCursor("__SEARCH__" + mSearchQuery);
        } else {
            c = customer.getAllStreamCursor();
        }

        // populate Media/File/Track objects
        List<BscaObject> fileList = ((BscaCursor)c).getOriginalList();
        // create and populate a global Map of Media/File/Track objects
        for (BscaObject bscaObj : fileList) {
            // Each object goes to the Customer add method chosen by the first type check that
            // matches. Anything that is neither a File nor a Track is cast to Media, so an object
            // of any other type would throw ClassCastException here.
            if (bscaObj instanceof File) {
                File file = (File) bscaObj;
                customer.addFile(file);
            } else if (bscaObj instanceof Track) {
                Track track = (Track) bscaObj;
                customer.addTrack(track);
            } else {
                Media media = (Media) bscaObj;
                customer.addMedia(media);
            }
        }

        // Column names and view ids are paired by position: LARGE_PREVIEW_URL feeds R.id.image and
        // OVERLAY feeds R.id.imageOverlay.
        String[] from = new String[] {
                "LARGE_PREVIEW_URL",
                "OVERLAY"
        };
        int[] to = new int[] { R.id.image, R.id.imageOverlay };
        
        mImageAdapter = new SectionedSimpleCursorAdapter(
                this,
                R.layout.media_viewer_gallery_item,
                c,
                from,
                to,
                0, null);        
        
        // The custom binder takes over filling the image views from those columns.
        mImageAdapter.setViewBinder(streamListViewBinder);
        
	}
    
    
    /**
     * Refreshes timeline.
     *       Asynchronously refresh timeline. Once transcoding is complete it will show the video.
     * @param itemId - file or media id
     */
    private void kickOffRefreshTimelineForPreviewUrl(String itemId) {

        // retrieve the latest Timeline from BSCA to see if transcoding is complete  
        CachingModelLoader modelLoader = new CachingModelLoader(mApplication.getCustomer());
        
        // The parameter itemId isn't final, so the anonymous listener cannot capture it; the id is
        // handed over through setItemId, which must run before loadTimeline so onLoadComplete sees
        // it.
        LoadSuccessfulListenerWithItemId successListener = new LoadSuccessfulListenerWithItemId() {
        	private String itemId;
        	
        	public void setItemId(String id) {
        		this.itemId = id;
        	}
        	
            @Override
            public void onLoadComplete() {
                Log.d(TAG, "GetTimeline has returned");

                // This stays false unless the refreshed media has a preview URL; a false value
                // leads to the transcoding dialog.
                boolean continuePlayVideo = false;
                
                // extract media data from Customer and determine whether it is time to render the video
                Media media = null;
                // media stays null when there is no customer or the id isn't found, and the dialog
                // is still built with that null.
                if (mApplication.getCustomer() != null) {
                    media = mApplication.getCustomer().getMedia(itemId);
                    if (media != null) {
                        String streamUrl = MediaCursor.getVideoStreamUrl(media);
                        String previewUrl = MediaCursor.getVideoPreviewUrl(media);

                        Log.d(TAG, "Retrieved the latest data from getTimeline, to see if transcoding is complete." +
                                " streamUrl:" + streamUrl + ", previewUrl: " + previewUrl);

                        // Only the preview URL decides readiness; the stream URL is forwarded even
                        // if it is null.
                        if (previewUrl != null) {

                            continuePlayVideo = true;

                            // open up full screen video viewer
                            Intent intent = new Intent(TimelineViewerActivity.this, PreviewActivity.class);
                            intent.putExtra("streamUrl", streamUrl);
                            intent.putExtra("url", previewUrl);
                            startActivity(intent);
                        }
                    }
                }
            
                // Showing a fresh dialog on every failed check means a repeated retry can raise
                // the dialog again until the preview is ready or the user cancels.
                if (! continuePlayVideo) {
                    // report that video is still transcoding

                    transcodingDialog = createTranscodingErrorDialog(media, itemId);
                    
                    // The dialog is kept in a field so its retry handler can dismiss it before
                    // starting the next refresh.
                    transcodingDialog.show();

                    // NOTE: the transcodingDialog handles retry and cancel
                }
            }            
        };
        
        successListener.setItemId(itemId);
                
        // Marking the timeline stale forces loadTimeline to reload the data, so a newly finished
        // transcode is picked up.
        if (mApplication.getCustomer() != null) {
            // mark Timeline as stale so it is mandatory reloaded
            mApplication.getCustomer().setModelTypeStale(Customer.ModelType.TIMELINE, true);
        }
        
        modelLoader.loadTimeline(this, successListener, null, true);                                            
    }
    
    /**
     * Displays a dialog message on the UI in case of transcoding error.
     *
     * @param media
     * 	  Video file.
     * @param itemId
     *     Video file Id.
     */
    private Dialog createTranscodingErrorDialog(final Media media, final String itemId)  {
        
        // creates and returns the transcoding error dialog
        DialogBuilder builder = new DialogBuilder(this);
        // The positive button carries the cancel label and cancels; the negative button carries
        // the retry label, dismisses the stored dialog and starts another timeline refresh for the
        // same id.
        builder.setTitle(R.string.transcoding_title_error)
            .setMessage(R.string.video_transcoding_not_completed)
            .setCancelable(true)
            .setPositiveButton(R.string.cancel, 
            		new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int id) {
            				dialog.cancel();
            			}
            		}
            ).setNegativeButton(R.string.retry, 
       			new DialogInterface.OnClickListener() {
       	            public void onClick(DialogInterface dialog, int id) {
       	 
                       	Log.d(TAG, "Retry fetching preview URL.");
                       	
                	   	// dismiss dialog
                   	   	transcodingDialog.dismiss();

                   	    // reload the timeline to get the preview data
                   	   	kickOffRefreshTimelineForPreviewUrl(itemId);
       	            }
       	        }       						
            )
            .setType(DialogBuilder.Type.CONFIRMATION_MODAL);
        
        // The dialog is created but not shown here; the caller stores it in transcodingDialog and
        // shows it.
        return builder.create();        
    }
    
    @Override
    protected void onGalleryItemSelected(BscaCursor c) {
        // The base class handles the shared selection state first; this method then adjusts the
        // controls for the item type.
        super.onGalleryItemSelected(c);

        BscaObject currentObject = c.getCurrentObject();

        // Assumes each gallery object is a File, since the type checks below all run on this cast.
        File file = (File)currentObject; 

        // Tracks get a disabled shared action button that ignores clicks; every other type
        // re-enables it, because the same button is reused as the selection changes.
        if (file instanceof Track) {
            mSharedActionButton.setImageResource(R.drawable.share_icon_disabled);
            mSharedActionButton.setClickable(false);
        } else {
            mSharedActionButton.setImageResource(R.drawable.action_bar_shared_button);
            mSharedActionButton.setClickable(true);
        }


        // Progress is hidden for each new selection and shown again below only when that item is
        // pending in the queue.
        showProgress(false);
        
        // don't set the bottom bar text if the item is a Music or a Video
        if ((file instanceof Track) || (file instanceof Media)) {
            mDLTopStatus.setVisibility(View.GONE);
        } else {
            mDLTopStatus.setVisibility(View.VISIBLE);
        }

        if (file instanceof Media) { //if the item in the gallery is a Media item
            // For media, the share icon reflects DRM protection: protected items show the disabled
            // icon.
            boolean isDRMProtected = MediaCursor.isDrmProtected(file);
            
            ImageView shareButton = (ImageView)findViewById(R.id.itemview_actionbar_share);

	        if (shareButton != null) {

	            //don't allow drm-protected files to be shared
	            shareButton.setAdjustViewBounds(isDRMProtected ? false : true);
	            shareButton.setImageResource(isDRMProtected ?
	                    R.drawable.share_icon_disabled : R.drawable.share_icon);
	        }
        } else if (!(file instanceof Track)) { // non-Media or non-Music Items
            //update the progress bar with download status
            if (mDLDisplay != null) {
                // update title text
                setStatusMessage(file);

                // check if pending downloads
    	        try { 
    	            // the download service may not be connected yet
    	            if (mService != null) {
    	    	        int status = mService.getQueueStatus(mItemId);
    	    	        // 1: pending in the download queue
    	    	        if (status == 1) {
    	    	    	    mDLStatusMessage.setText("Pending Download.");
    	            	    mDLProgressBar.setMax(100);	            	
    	            	    mDLProgressBar.setProgress(0);
    	    	    	    // show progressbar
    	    	    	    showProgress(true);
    	                }
    	            }
    	            
        	    } catch (RemoteException e) {
        	    	// A remote failure only skips the pending-state display.
        	    	Log.e(TAG, "Remote exception::" + e.getMessage());        	    
        	    }
            }
        }
    }

    @Override
    protected void startEditActivity() {
        // Reads the row under the gallery selection; nothing happens unless the adapter returns a
        // cursor there.
        int pos = mGallery.getSelectedItemPosition();
        Object item = mGallery.getAdapter().getItem(pos);

        if (item instanceof Cursor) {
            Cursor c = (Cursor)item;
            BscaCursor curCursor = (BscaCursor)item;
            BscaObject bscaObj = curCursor.getCurrentObject();

            BscaObject file = (File)bscaObj; 

            Class<?> activityClass = null;
            
            // Picks the edit screen by runtime type: Media, then Track, then any other file.
            if (file instanceof Media) {
                //set the name of the activity class appropriately
                activityClass = EditMediaDetailsActivity.class;	// File name edit activity for Photo/Video
            } else if (file instanceof Track) {
            	activityClass = EditTrackDetailsActivity.class;	// File name edit activity for Music
            } else {
            	activityClass = EditFileDetailsActivity.class;	// File name edit activity for File
            }
            Intent intent = new Intent(this, activityClass);
            // The id and small preview URL come from the same cursor row that was type-checked
            // above.
            intent.putExtra("ID", c.getString(c.getColumnIndex("ID")));
            intent.putExtra("SMALL_PREVIEW_URL", c.getString(c.getColumnIndex("SMALL_PREVIEW_URL")));

            // The group id is passed only when the viewer was opened for a group.
            if (mGroupId != null) {
                intent.putExtra("GROUP_ID", mGroupId);
            }

            // The result comes back under EDIT_ITEM, which the base class handles.
            startActivityForResult(intent, EDIT_ITEM);
        }
    }
    
    @Override
    protected String itemKeyExtra() {
        // Returns the extra key for the id list that matches the selected item's type, or null
        // when the selection isn't a cursor.
        int pos = mGallery.getSelectedItemPosition();
        Object item = mGallery.getAdapter().getItem(pos);
        String key = null;

        if (item instanceof Cursor) {
            BscaCursor cur = (BscaCursor)item;
            BscaObject bscaObj = cur.getCurrentObject();

            BscaObject file = (File)bscaObj; 

            if (file instanceof Media) {
                key = "mediaIds";
            } else if (file instanceof Track) {
                key = "trackIds";
            } else {
                key = "fileIds";
            }
        }

        return key;
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        DigitalLockerApplication app = ((DigitalLockerApplication) this.getApplication());

        // Dialog ids are a mix of DLConstants values, the literal 8, and two string resource ids;
        // anything not listed falls through to the base class.
        switch(id) {
            case DLConstants.DIALOG_COMPLETE: // download complete
                dialog = createCompleteDialog(getDownloadMessage());
                break;
            case DLConstants.DIALOG_NO_SD_CARD: // no SD card
                dialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.download_no_sd_card_message)
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok, dismissListener)
                    .create();
                break;
            // 8 is the id download() shows when the service reports the item is already queued.
            case 8: // file already queued
                dialog = new AlertDialog.Builder(this)
                .setMessage("This file has been queued for download.").setCancelable(true)
                .setPositiveButton(R.string.ok, dismissListener).create();
                break;
            case DLConstants.DIALOG_CONFIRM_DOWNLOAD_AND_VIEW: // confirm file download
                // The title set here is a placeholder; onPrepareDialog replaces it each time the
                // dialog is shown.
                dialog = createFileDownloadDialog();
                break;
            case DLConstants.DIALOG_MAX_DOWNLOAD_ERROR: // file size error
                dialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.fileviewer_size_error)
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok, dismissListener)
                    .create();
                break;
            case DLConstants.DIALOG_UNSUPPORTED_TYPE: // unsupported file type
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.fileviewer_unsupported_error_title)
                    .setMessage(R.string.fileviewer_unsupported_error_message)
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok, dismissListener)
                    .create();
                break;
            // Both string resource ids double as dialog ids, and the application builds the
            // matching information dialogs from them.
            case R.string.video_transcoding_not_completed:
                dialog = app.createInformationDialog(this, id);
                break;
            case R.string.unsupported_video_file_format:
                dialog = app.createInformationDialog(this, id);
                break;
            default:
                // show BaseViewerActivity's dialogs
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            // Created dialogs are reused, so the title is rebuilt here from the current item: its
            // name, then a newline, then the formatted size in parentheses.
            case DLConstants.DIALOG_CONFIRM_DOWNLOAD_AND_VIEW: // confirm file download
                // Assumes the Customer holds a stream item for mItemId and that it has a content
                // size; a missing one would throw here.
                StreamItem streamItem = mApplication.getCustomer().getStreamItem(mItemId);
                File file = streamItem.getBscaFile();
                StringBuilder sb = new StringBuilder(file.getName());
                sb.append("\n(")
                    .append(StorageUnit.formatString(file.getContentSize().longValue()))
                    .append(")");
                dialog.setTitle(sb.toString());
                break;
            default:
                super.onPrepareDialog(id, dialog);
        }
    }

    /** Opens a downloaded file with a chosen viewer application. */ 
    private void openFile(String filename, String filetype) {
        // mFileAlreadyOpen blocks a second chooser while one is open, for example when the
        // download-complete broadcast and a click arrive close together; onActivityResult clears
        // it for request 19.
        if (null != filename) {        	
            if (! mFileAlreadyOpen) {

                java.io.File file = new java.io.File(MediaDownloader.getDownloadDirectory(), filename);

                // The file must resolve inside the download directory and exist; otherwise nothing
                // happens and no message is shown.
                if (isInDownloadDirectory(file) && file.exists()) {
                    // set correct intent
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), filetype);                                    
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);                    

                    // Checking for a handler first avoids starting a chooser with no targets; with
                    // none found, a toast is shown instead.
                    List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
                    if (null != list && ! list.isEmpty()) {
                        // The flag is set before the chooser starts, so broadcasts that arrive
                        // while it is up don't open a second one.
                        mFileAlreadyOpen = true;
                        startActivityForResult(Intent.createChooser(intent, "Choose Application..."), 19);
                    } else {
                        // alert the user of the lack of applications to view this file
                        Toast.makeText(this.getApplicationContext(),
                                "No application available to view file.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }    

    /** Returns whether the given file lies inside the download directory. */
    private boolean isInDownloadDirectory(java.io.File file) {
        try {
            // The base is canonicalized through a "." child, and a trailing separator is added so
            // a sibling such as "/dl2/x" cannot match the prefix "/dl". For example, the name
            // "../x" resolves outside the base and gives false.
            String base = new java.io.File(MediaDownloader.getDownloadDirectory(), ".").getCanonicalPath();
            if (!base.endsWith(java.io.File.separator)) {
                base = base + java.io.File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (java.io.IOException e) {
            // Any error while resolving paths counts as outside the directory.
            return false;
        }
    }

    /** updates the download progress status. */
    private void updateProgress(int size, int progress, int messageResourceId, boolean isLoading, boolean isDebit) {
    	// Nothing is updated when the layout has no download display.
    	if (mDLDisplay != null) {
    		// update status bottom bar
    		mDLProgressBar.setMax(size);
    		mDLProgressBar.setProgress(progress);
    		// messageResourceId is a string resource, such as the in-progress or pending text.
    		mDLStatusMessage.setText(messageResourceId);
    		// show downloaded size
    		if (progress == 0)
    			mDLProgress.setText("");
    		else {
    			mDLProgress.setText(StorageUnit.formatString(progress) + " of " + StorageUnit.formatString(size));
    		}
    		// isLoading decides whether the progress bar stays visible.
    		showProgress(isLoading);
    	}
    }

    /**
     * Bind to download service.
     */
    void doBindService() {
        Intent intent = new Intent(this, DownloadService.class);			    
        // BIND_AUTO_CREATE starts the service if needed. mService is filled later by mConnection,
        // not by this call.
        mBindRequested = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        //setup broadcast receiver for download service		
        if (mReceiver == null) { 
            IntentFilter actionsFilter = new IntentFilter();
            // These four action strings must match what the download service broadcasts, or no
            // progress or completion reaches this screen.
            actionsFilter.addAction("com.att.android.digitallocker.DownloadService.Update");
            actionsFilter.addAction("com.att.android.digitallocker.DownloadService.DownloadComplete");
            actionsFilter.addAction("com.att.android.digitallocker.DownloadService.StartDownload");
            actionsFilter.addAction("com.att.android.digitallocker.DownloadService.Enqueue");

            mReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    // check the action string
                    String id = intent.getStringExtra("id");
                    // Each branch acts only when the broadcast's "id" extra equals the item on
                    // screen, so broadcasts for other queued downloads are ignored.
                    if (intent.getAction().equals("com.att.android.digitallocker.DownloadService.Update")) {
                        if (mItemId.equals(id)) {
                            // extract the progress size and status message to populate the progress dialog                           
                            int progress = intent.getIntExtra("progress", 0);
                            // The size extra falls back to a fixed default when absent, which
                            // keeps the progress bar's maximum non-zero.
                            int size = intent.getIntExtra("size", 26214400);
                            updateProgress(size, progress, R.string.fileviewer_dl_inprogress, true, true);
                        }
                    } else if (intent.getAction().equals("com.att.android.digitallocker.DownloadService.DownloadComplete")) {                            
                        // On completion the bar is hidden and reset, and the file is opened using
                        // the name and type extras the service sent.
                        if (mItemId.equals(id)) {
                            // show status bottom bar
                            showProgress(false);
                            // update viewport title text
                            setStatusMessage(id);                                
                            // clear the progressbar
                            mDLProgressBar.setProgress(0);                                
                            // get the stored file information needed to open the file
                            String filetype = intent.getStringExtra("type");
                            String filename = intent.getStringExtra("name");
                            // open file
                            openFile(filename, filetype);
                        }
                    } else if (intent.getAction().equals("com.att.android.digitallocker.DownloadService.StartDownload")) {
                        // The start broadcast only reveals the bar; the figures arrive with later
                        // Update broadcasts.
                        if (mItemId.equals(id)) {
                            // show status bottom bar
                            showProgress(true);
                        }
                    } else if (intent.getAction().equals("com.att.android.digitallocker.DownloadService.Enqueue")) {
                        if (mItemId.equals(id)) {
                            // Enqueue shows the pending message on an empty bar of 100.
                            updateProgress(100, 0, R.string.fileviewer_dl_pending, true, false);
                        }
                    }
                }
            };
            registerReceiver(mReceiver, actionsFilter);
        }
    }

    /**
     * Unbinds download service
     */
    void doUnbindService() {		
        // Unbinding happens only after an accepted bind, and both flags are cleared. mService
        // itself is left set until onServiceDisconnected runs.
        if (mBindRequested) {
            unbindService(mConnection);
            mBindRequested = false;
            mBound = false;
        }
        // Unregister here!
        if (mReceiver != null) {
            // Unregistering in the pause path pairs with registration in doBindService, so no
            // receiver outlives the visible activity.
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Handles callback connection to and disconnection from download service
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, callers see a null mService and mBound false, so they skip queue
            // checks and queuing.
            mService = null;
            mBound = false;    	
        }
        public void onServiceConnected(ComponentName name, IBinder service) {	    	 
            // asInterface wraps the binder so the queue calls go through the
            // IRemoteDownloadService interface.
            mService = IRemoteDownloadService.Stub.asInterface(service);
            mBound = true;    	
        }    	
    };
    
    @Override
    protected void onResume() {
        // Binding in onResume and unbinding in onPause tie the service connection and the receiver
        // to the time the screen is visible.
        super.onResume();    
        //bind to download service
        doBindService();
    }
        
    @Override
    protected void onPause() {
        super.onPause();
        //unbind from download service
        doUnbindService();
    }

    /** Downloads current file or file being viewed and adds it to service queue*/
    protected void download() {    	    	
        //get the item to be downloaded    	
        StreamItem streamItem = mApplication.getCustomer().getStreamItem(mItemId);
        // Queues the stream item for mItemId, not necessarily the file passed to downloadAndOpen,
        // and assumes that stream item exists.
        File file = streamItem.getBscaFile();

        String url = file.getUrl();
        String filename = file.getName();
        // The MIME type comes from the extension and is later used to pick a viewer app when the
        // download completes.
        String filetype = MimeTypeUtil.getMimeFromExt(file.getExtension());
        String id = file.getId();
        Long size = file.getContentSize();

        // Without a live service connection the request does nothing and shows no message.
        if (mBound) { // if service is bound
            try {
                int status = mService.getQueueStatus(id);
                // Any status other than 2 means the service already knows the item, so only the
                // queued notice (dialog 8) is shown.
                if (status != 2) { //if file already in queue
                    showDialog(8);
                    return;
                } else {
                    //else add it to the queue
                    mService.queueDownload(url, filename, id, filetype, size);
                }
            } catch (RemoteException re) { 
                // A remote failure is logged and nothing is queued.
                Log.e(TAG, "Remote Exception: " + re.getLocalizedMessage());
            }
        }
    }

    /**
     * Downloads file to SD card.
     * 
     * @param file
     *            BSCA file to be downloaded.
     */
    private void downloadAndOpen(File file) {
        String filename = file.getName();
        String filetype = MimeTypeUtil.getMimeFromExt(file.getExtension());
        Long size = file.getContentSize();

        DigitalLockerApplication app = ((DigitalLockerApplication) this.getApplication());
        // if SD card is not mounted
        if (! app.checkExternalMediaSource()) {
            // show SD mount dialog
            showDialog(DLConstants.DIALOG_NO_SD_CARD);
        } else {
            // check if size is same
            java.io.File fileCached = new java.io.File(MediaDownloader.getDownloadDirectory(), filename);

            // if file already exists in SD card, view it
            if (isInDownloadDirectory(fileCached) && fileCached.exists() && size == fileCached.length()) {
                openFile(filename, filetype);
            } else {
                try {
                	if (mService != null) {
	                    // An item the service already tracks is left alone with no dialog; if the
	                    // service isn't connected, the check is skipped and download() decides.
	                    int status = mService.getQueueStatus(mItemId);
	                    if (status != 2) { //if file already in queue
	                        return;
	                    }
                	}
                } catch (RemoteException re) { 
                    Log.e(TAG, "Remote Exception: " + re.getLocalizedMessage());
                }
                // download() does the second queue check and the actual queuing.
                download();
            }
        } 
    }

    /** Creates the dialog asking to confirm a file download. */ 
    protected Dialog createFileDownloadDialog() {    	
        // Initialize an alert dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // "Filename (Size)" is replaced by onPrepareDialog before display. The negative button
        // carries the download label and queues the item; the positive button carries the cancel
        // label and only dismisses.
        builder.setMessage(getString(R.string.fileviewer_dl_confirmation))
        .setCancelable(true).setTitle("Filename (Size)")
        .setPositiveButton(R.string.cancel, dismissListener)
        .setNegativeButton(R.string.download, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                download();
                dialog.dismiss();
            }
        });
        return builder.create();    	
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The base class handles its own request codes first.
        super.onActivityResult(requestCode, resultCode, data);
        
        if (requestCode == SHARE_ITEM){

            // we return from SNS API
            if (resultCode == RESULT_OK) {
                // On RESULT_OK the data intent is assumed to be present. Only the "FB" value shows
                // the completion message; any other value hides it.
                String snsType = data.getStringExtra("sns");
                TextView sharedMessage = (TextView)findViewById(R.id.sharedMessage);
                if ("FB".equalsIgnoreCase(snsType)) {
                    sharedMessage.setVisibility(View.VISIBLE);
                    sharedMessage.setText(R.string.share_via_facebook_complete);

                } else {
                    sharedMessage.setVisibility(View.GONE);
                }
            }
        }
        else if (requestCode == 19){
            // 19 is the chooser request from openFile; its return allows another file to be
            // opened.
            mFileAlreadyOpen = false;
        }

    }

    @Override
    protected Dialog createConfirmDeleteDialog() {
		// The prompt text depends on the item type, and photos are told apart from videos by media
		// format. The video prompt reuses the photo yes and no labels.
		File file = getCurrentItem(mItemId);
		
        if (file instanceof Media) { //if the item in the gallery is a Media item
            Media media = (Media)file;

            return
                MediaCursor.isPhoto(media.getFormat()) ?
                        createConfirmDeleteDialog(
                                R.string.delete_photo_prompt,
                                R.string.delete_photo_yes_label,
                                R.string.delete_photo_no_label
                                ) :
                                createConfirmDeleteDialog(
                                        R.string.delete_video_prompt,
                                        R.string.delete_photo_yes_label,
                                        R.string.delete_photo_no_label
                                        );

        } else if (file instanceof Track) { // if the item in the gallery is a Track item
            return
            	createConfirmDeleteDialog(
                        R.string.delete_track_prompt,
                        R.string.delete_track_yes_label,
                        R.string.delete_track_no_label
                );
        }
    	else {
            return
            	createConfirmDeleteDialog(
                        R.string.delete_file_prompt,
                        R.string.delete_file_yes_label,
                        R.string.delete_file_no_label
                );

        }
    }

    @Override
    protected Dialog createConfirmDownloadDialog() {
		// Chooses the title by type: photo or video for media, then music, then file. The message
		// and the yes and no labels are shared by all types.
		File file = getCurrentItem(mItemId);

        if (file instanceof Media) { //if the item in the gallery is a Media item
            Media media = (Media)file;

            return
                MediaCursor.isPhoto(media.getFormat()) ?
                    createConfirmDownloadDialog(
                            R.string.download_file_message,
                            R.string.yes,
                            R.string.no,
                            R.string.download_photo_title) :
                    createConfirmDownloadDialog(
                            R.string.download_file_message,
                            R.string.yes,
                            R.string.no,
                            R.string.download_video_title);

        } else if (file instanceof Track) { // if the item in the gallery is a Track item
            return
                createConfirmDownloadDialog(
                        R.string.download_file_message,
                        R.string.yes,
                        R.string.no,
                        R.string.download_music_title);
        }
        else {
            return
                createConfirmDownloadDialog(
                        R.string.download_file_message,
                        R.string.yes,
                        R.string.no,
                        R.string.download_file_title);
        }
    }
    
    @Override
    protected File getCurrentItem(String mediaId) {
		Customer customer = mApplication.getCustomer();
		// A media lookup is tried first; otherwise the stream item's file is used, which assumes a
		// stream item exists for that id.
		File file = customer.getMedia(mediaId) != null ? customer.getMedia(mediaId) :
        	customer.getStreamItem(mediaId).getBscaFile();
		return file;
    }
    

    @Override
    public void setGroupThumbnail(BscaGroup group, ImageView groupThumbnailImageView, int position) {
        // The icon is picked from the type of the selected gallery item, not from the group passed
        // in.
        int pos = mGallery.getSelectedItemPosition();
    	Object item = mGallery.getAdapter().getItem(pos);
        if (item instanceof Cursor) {
            BscaCursor curCursor = (BscaCursor)item;
            BscaObject bscaObj = curCursor.getCurrentObject();
            
            BscaObject file = (File)bscaObj; 
                    
            if (file instanceof Media) {
                //show Album thumbnail icons 
                groupThumbnailImageView.setImageResource(R.drawable.list_thumb_album);
            } else if (file instanceof Track) {
                //show Playlist thumbnail icons 
                groupThumbnailImageView.setImageResource(mPlaylistIcons[mCurrentMusicGroupPosition++ % mPlaylistIcons.length]);        	
            } else {
                //show Folder thumbnail icons
                groupThumbnailImageView.setImageResource(mFolderIcons[mCurrentGroupPosition++ % mFolderIcons.length]);
            }
        }
        
    }
    
    @Override
    protected BSCAAdapter.OnActionListener initBscaActionListener() {
        // Applies finished server actions to the local Customer model; failed actions change
        // nothing.
        return new BSCAAdapter.OnActionListener() {
            @Override
            public void onActionComplete(Action action) {
                // After a successful removal, RESULT_UPDATED tells the caller to refresh. The item
                // removed locally is the one on screen, looked up by mItemId, taken out of the
                // group named in the request.
                if (action instanceof RemoveAlbumMediaObjects) { // if media was deleted
                    if (action.isSuccessful()) {
                        // get the media item id so it can be removed from active list
                        final RemoveAlbumMediaObjects.Request removeRequest =
                            (RemoveAlbumMediaObjects.Request) action.getRequest();

                        setResult(DLConstants.RESULT_UPDATED);
                    	Media item = mApplication.getCustomer().getMedia(mItemId);
                    	mApplication.getCustomer().removeItemFromGroup(item, removeRequest.getAlbumId());  
                    }
                } else if (action instanceof RemoveTracks) { // if track was deleted
                    if (action.isSuccessful()) {
                        // get the track id so it can be removed from active cursor
                        final RemoveTracks.Request removeRequest =
                            (RemoveTracks.Request) action.getRequest();

                        setResult(DLConstants.RESULT_UPDATED);
                    	Track item = mApplication.getCustomer().getTrack(mItemId);
                    	mApplication.getCustomer().removeItemFromGroup(item, removeRequest.getPlaylistId());                        
                    }
                } else if (action instanceof RemoveFiles) { // if file was deleted
                    if (action.isSuccessful()) {
                        // get the file id so it can be removed from active cursor
                        final RemoveFiles.Request removeRequest =
                            (RemoveFiles.Request) action.getRequest();

                        setResult(DLConstants.RESULT_UPDATED);
                    	File item = mApplication.getCustomer().getFile(mItemId);
                    	mApplication.getCustomer().removeItemFromGroup(item, removeRequest.getFolderId());
                    }
                } else if (action instanceof AddMediaObjects) {
                    if (action.isSuccessful()) {
                        final AddMediaObjects.Request addRequest =
                            (AddMediaObjects.Request) action.getRequest();
                    	Customer customer = mApplication.getCustomer();
                    	Album album = customer.getAlbum(addRequest.getAlbumId());
                    	Media item = customer.getMedia(mItemId);
                        if (item != null && album != null) {
                        	mApplication.getCustomer().addItemToGroup(item, addRequest.getAlbumId());
                        }
                    }
                } else if (action instanceof AddTracksToPlaylist) {
                    if (action.isSuccessful()) {
                        final AddTracksToPlaylist.Request addRequest =
                            (AddTracksToPlaylist.Request) action.getRequest();
                    	Customer customer = mApplication.getCustomer();
                    	Track item = customer.getTrack(mItemId);
                        if (item != null) {
                        	mApplication.getCustomer().addItemToGroup(item, addRequest.getPlaylistId());
                        }
                    }
                } else if (action instanceof AddFiles) {
                    if (action.isSuccessful()) {
                        final AddFiles.Request addRequest =
                            (AddFiles.Request) action.getRequest();
                    	Customer customer = mApplication.getCustomer();
                    	File item = customer.getFile(mItemId);
                        if (item != null) {
                        	mApplication.getCustomer().addItemToGroup(item, addRequest.getFolderId());
                        }
                    }
                }                    
            }                    
        };
    }

    @Override
    protected int getGroupType() {
    	// Returns -1 when the selection isn't a cursor; otherwise the group type matching the item
    	// type.
    	int type = -1;
        int pos = mGallery.getSelectedItemPosition();
        Object item = mGallery.getAdapter().getItem(pos);
                
        // If the adapter is a cursor, so far so good.
        if (item instanceof Cursor)
        {
        	BscaCursor cur = (BscaCursor) item;
        	BscaObject bscaObj = cur.getCurrentObject();

            BscaObject file = (File)bscaObj; 
            
            if (file instanceof Media) {
                type = DLConstants.GROUP_TYPE_ALBUM; // album
            } else if (file instanceof Track) {
                type = DLConstants.GROUP_TYPE_PLAYLIST; // playlist
            } else {
                type = DLConstants.GROUP_TYPE_FOLDER; // folder
            }
        }
        
        return type;
    }
    
	@Override
	protected void addItemToGroup(String mediaId, String groupId) {

		// Sends the full cached object in a request matching its type; the local model is updated
		// later in the listener from initBscaActionListener.
		File currentFile = getCurrentItem(mediaId);
		
        if (currentFile instanceof Media) { //if the item in the gallery is a Media item
            // send a request to BSCA to add media to the album
            AddMediaObjects.Request addToAlbumRequest = new AddMediaObjects.Request();
            addToAlbumRequest.setAlbumId(groupId);

            addToAlbumRequest.addMedia((Media)currentFile);

            Log.d(TAG, "adding to album " + groupId);
            mBscaAdapter.addMediaObjects(addToAlbumRequest);
        } else if (currentFile instanceof Track) { // if the item in the gallery is a Track item
            // send a request to BSCA to add tracks to the playlist
            final AddTracksToPlaylist.Request addToPlaylistRequest = new AddTracksToPlaylist.Request();
            addToPlaylistRequest.setPlaylistId(groupId);

            addToPlaylistRequest.addTrack((Track)currentFile);
            Log.d(TAG, "adding to catalog " + groupId);

            mBscaAdapter.addTracksToPlaylist(addToPlaylistRequest);
        } else { // non-Media or non-Music Items)
        	// send a request to BSCA to add file to the folder
            AddFiles.Request addToFolderRequest = new AddFiles.Request();
            addToFolderRequest.setFolderId(groupId);

            addToFolderRequest.addFile(currentFile);
            Log.d(TAG, "adding to folder " + groupId);
            mBscaAdapter.addFiles(addToFolderRequest);
        }
	}

	@Override
	protected void removeItemFromGroup(String mediaId, String groupId) {
		
		File currentFile = getCurrentItem(mediaId);
		
        // Removal requests carry a new object that holds only the id, which is all the request
        // uses here.
        if (currentFile instanceof Media) { //if the item in the gallery is a Media item
            final Media media = new Media();
            media.setId(mediaId);
            // send a request to BSCA to remove it from the album
            RemoveAlbumMediaObjects.Request removeFromAlbumRequest = new RemoveAlbumMediaObjects.Request();
            removeFromAlbumRequest.setAlbumId(groupId);

            removeFromAlbumRequest.addMedia(media);

            Log.d(TAG, "removing from an album");
            
            mBscaAdapter.removeAlbumMediaObjects(removeFromAlbumRequest);
        } else if (currentFile instanceof Track) { // if the item in the gallery is a Track item
            Track track = new Track();
            track.setId(mediaId);

            // send a request to BSCA to remove the track from playlist

            RemoveTracks.Request removeFromPlaylistRequest = new RemoveTracks.Request();
            removeFromPlaylistRequest.setPlaylistId(groupId);

            removeFromPlaylistRequest.addTrack(track);

            Log.d(TAG, "removing from the current catalog");

            mBscaAdapter.removeTracks(removeFromPlaylistRequest);
            
        } else { // non-Media or non-Music Items)
            File file = new File();
            file.setId(mediaId);

            // send a request to BSCA to remove the file from the folder

            RemoveFiles.Request removeFromFolderRequest = new RemoveFiles.Request();
            removeFromFolderRequest.setFolderId(groupId);

            removeFromFolderRequest.addFile(file);

            Log.d(TAG, "removing from the current folder");

            mBscaAdapter.removeFiles(removeFromFolderRequest);
        }        
	}
	
	/**
     * Updates viewport title text.
     */
    @Override
    protected void setTitle() {
        // With a cursor selected, the title is the item name; otherwise it is a position count.
        int pos = mGallery.getSelectedItemPosition();
    	Object item = mGallery.getAdapter().getItem(pos);
                
        // If the adapter is a cursor, so far so good.
        if (item instanceof Cursor)
        {
        	BscaCursor cursor = (BscaCursor) item;
        	BscaObject bscaObj = cursor.getCurrentObject();
        	
        	// try to cast into a file object so we can get the file name
        	File file = (File) bscaObj;
        	
        	String fileName = file.getName();

            // limit title to 35 characters
            if (fileName.length() > 35) {
                fileName = fileName.substring(0, 31) + "..." + file.getExtension();
            }

            mTitlebar.setText(fileName);
        } else {
            // set title bar to "#/total"
            int total = mGallery.getAdapter().getCount();
            int selected = mGallery.getSelectedItemPosition() + 1;

            // format and set label			
            mTitlebar.setText(selected + " of " + total);
        }        
    }
	
    @Override
    protected void retrieveGroups() {
        int pos = mGallery.getSelectedItemPosition();
    	Object item = mGallery.getAdapter().getItem(pos);
    	CachingModelLoader modelLoader = new CachingModelLoader(mApplication.getCustomer());
    	
        // Both flags are cleared before the loads start, so a result left over from an earlier
        // call cannot trigger an early group list.
        mItemsHaveBeenLoaded = false;
        mGroupsHaveBeenLoaded = false;
    	
        if (item instanceof Cursor) {
            BscaCursor curCursor = (BscaCursor)item;
            BscaObject bscaObj = curCursor.getCurrentObject();
            
            BscaObject file = (File)bscaObj; 
            
            if (file instanceof Media) { 
                CachingModelLoader.LoadSuccessfulListener
                successListener = new CachingModelLoader.LoadSuccessfulListener() {
                    public void onLoadComplete() {
                        mItemsHaveBeenLoaded = true;
                        if (mGroupsHaveBeenLoaded) {
                            loadAlbums(mApplication.getCustomer().getAlbums());
                        }
                    }
                };
                // Items are requested by creation date in "dsc" order; the group list waits until
                // this and the group load have both reported.
                modelLoader.loadAllMedia(this, null, "creationdate", "dsc", successListener, null);
                
                CachingModelLoader.LoadSuccessfulListener groupListener =
                    new CachingModelLoader.LoadSuccessfulListener() {
                    public void onLoadComplete() {
                        // If items finished first, this callback fills the list; otherwise the
                        // items callback will.
                        mGroupsHaveBeenLoaded = true;
                        if (mItemsHaveBeenLoaded) {
                            loadAlbums(mApplication.getCustomer().getAlbums());
                        }
                    }
                };
                modelLoader.loadAlbums(this, groupListener, null);
            } else if (file instanceof Track) {
                CachingModelLoader.LoadSuccessfulListener
                successListener = new CachingModelLoader.LoadSuccessfulListener() {
                    public void onLoadComplete() {
                        mItemsHaveBeenLoaded = true;
                        if (mGroupsHaveBeenLoaded) {
                            loadPlaylists(mApplication.getCustomer().getPlaylists());
                        }
                    }
                };
                // Same pairing as for media, but with tracks and playlists.
                modelLoader.loadAllTracks(this, null, "creationdate", "dsc", successListener, null);
                
                CachingModelLoader.LoadSuccessfulListener groupListener =
                    new CachingModelLoader.LoadSuccessfulListener() {
                    public void onLoadComplete() {
                        mGroupsHaveBeenLoaded = true;
                        if (mItemsHaveBeenLoaded) {                            
                            loadPlaylists(mApplication.getCustomer().getPlaylists());
                        }
                    }
                };
                modelLoader.loadPlaylists(this, groupListener, null);
            } else {
                CachingModelLoader.LoadSuccessfulListener
                successListener = new CachingModelLoader.LoadSuccessfulListener() {
                    public void onLoadComplete() {
                        mItemsHaveBeenLoaded = true;
                        if (mGroupsHaveBeenLoaded) {
                            loadFolders(mApplication.getCustomer().getFolders());
                        }
                    }
                };
                // Same pairing for plain files and folders.
                modelLoader.loadAllFiles(this, null, "creationdate", "dsc", successListener, null);

                CachingModelLoader.LoadSuccessfulListener groupListener =
                    new CachingModelLoader.LoadSuccessfulListener() {
                    public void onLoadComplete() {
                        mGroupsHaveBeenLoaded = true;
                        if (mItemsHaveBeenLoaded) {
                            loadFolders(mApplication.getCustomer().getFolders());
                        }
                    }
                };
                modelLoader.loadFolders(this, groupListener, null);
            }        
        }
    }

    private void loadAlbums(Map<String, Album>albumsMap) {
        // The existing list is reused and cleared so the base class keeps the same instance.
        if (mGroups == null) {
            mGroups = new ArrayList<BscaGroup>();
        } else {
            mGroups.clear();            
        }        
        
        // check what collections this item belongs to        
        Set<String> collectionsIds = getCollectionsIds(getCurrentItem(mItemId), mGroupId);

        // get a List of all groups to sort
        for (Album album : albumsMap.values()) {
            mGroups.add(album);
            
            String id = album.getId();
            if (collectionsIds.contains(id) && ! mCheckedGroups.contains(album)) {
                mCheckedGroups.add(album);
            }
        }

        // sort alphabetically
        Collections.sort(mGroups, new Comparator<BscaGroup>() {
            @Override
            public int compare(BscaGroup a1, BscaGroup a2) {
                return a1.getName().compareTo(a2.getName());
            }
        });
        
        // The base class redraws the group list from mGroups and mCheckedGroups.
        refreshGroupList();
    }

    private void loadPlaylists(Map<String, Playlist>playlistsMap) {
        if (mGroups == null) {
            mGroups = new ArrayList<BscaGroup>();
        } else {
            mGroups.clear();            
        }
        
        // check what collections this item belongs to        
        Set<String> collectionsIds = getCollectionsIds(getCurrentItem(mItemId), mGroupId);

        // get a List of all playlists to sort
        for (Playlist playlist : playlistsMap.values()) {
            mGroups.add(playlist);
            
            String id = playlist.getId();
            if (collectionsIds.contains(id) && ! mCheckedGroups.contains(playlist)) {
                mCheckedGroups.add(playlist);
            }
        }

        // sort alphabetically
        Collections.sort(mGroups, new Comparator<BscaGroup>() {
            @Override
            public int compare(BscaGroup a1, BscaGroup a2) {
                return a1.getName().compareTo(a2.getName());
            }
        });
        
        refreshGroupList();
    }

    private void loadFolders(Map<String, Folder>foldersMap) {
        if (mGroups == null) {
            mGroups = new ArrayList<BscaGroup>();
        } else {
            mGroups.clear();            
        }
        
        // check what collections this item belongs to        
        Set<String> collectionsIds = getCollectionsIds(getCurrentItem(mItemId), mGroupId);

        // get a List of all folder to sort
        for (Folder folder : foldersMap.values()) {
            mGroups.add(folder);
            
            String id = folder.getId();
            if (collectionsIds.contains(id) && ! mCheckedGroups.contains(folder)) {
                mCheckedGroups.add(folder);
            }
        }

        // sort alphabetically
        Collections.sort(mGroups, new Comparator<BscaGroup>() {
            @Override
            public int compare(BscaGroup a1, BscaGroup a2) {
                return a1.getName().compareTo(a2.getName());
            }
        });
        
        refreshGroupList();
    }

	@Override
	protected void clearCacheOnItemDelete() {
	}

	/**
	 * Adds a setter so an anonymous load listener can be given the item id before the load starts.
	 */
	private interface LoadSuccessfulListenerWithItemId extends CachingModelLoader.LoadSuccessfulListener {
    	void setItemId( String itemId );
    }
}
