/*
 * Provides the shared base for full-screen item viewers that page through a cursor-backed gallery
 * of the customer's files and act on the selected one. onCreate reads the group id, start
 * position, group title and search query from the intent extras. It then calls referenceControls,
 * initializeControls and initializeActionBar in that order to wire the views, the subclass adapter
 * and an auto-hiding action bar. Action-bar touches and menu items all go through handleSelection,
 * which opens the share, edit, add-to-group, download or delete flow; delete and download pass
 * through dialogs into BSCAAdapter and MediaDownloader callbacks. The add-to-group panel lists the
 * groups the subclass retrieves and keeps the ticked ones in mCheckedGroups; on Done,
 * kickOffSaveActivity issues one add or remove call per changed membership. The animtype field
 * records which panel animation is running, so configuration changes and the back key can complete
 * or restore it.
 */
package com.att.android.digitallocker.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.sharing.SelectShareMethodActivity;
import com.att.android.digitallocker.adapters.SectionedSimpleCursorAdapter;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.bsca.cursor.BscaCursor;
import com.att.android.digitallocker.bsca.cursor.FileCursor;
import com.att.android.digitallocker.bsca.cursor.MediaCursor;
import com.att.android.digitallocker.model.CachingModelLoader;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.upload.UploadQueueItems;
import com.att.android.digitallocker.utils.BscaGroupAdapterFactory;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.android.digitallocker.utils.DialogBuilder;
import com.att.android.digitallocker.utils.MediaDownloader;
import com.att.android.digitallocker.utils.MimeTypeUtil;
import com.att.android.digitallocker.utils.UserPreferenceMetadata;
import com.att.android.digitallocker.views.SlowFlingGallery;
import com.att.android.digitallocker.views.ZoomImageView;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.data.DeleteFile;
import com.att.eds.digitallocker.bsca.model.Album;
import com.att.eds.digitallocker.bsca.model.BscaGroup;
import com.att.eds.digitallocker.bsca.model.BscaObject;
import com.att.eds.digitallocker.bsca.model.File;
import com.att.eds.digitallocker.bsca.model.Media;
import com.att.eds.digitallocker.bsca.model.Metadata;
import com.att.eds.digitallocker.bsca.model.Track;
import com.att.eds.digitallocker.json.GsonBuilderFactory;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses supply the gallery adapter, the group list, the group type, the title, the edit
 * screen and the add and remove calls. The group-list adapter callback is declared here only as
 * the abstract setGroupThumbnail.
 */
public abstract class BaseViewerActivity extends DLBaseActivity implements BscaGroupAdapterFactory.BscaGroupAdapterListener {
	
	/**
	 * Extra keys read from the edit activity's result data when it reports RESULT_ITEM_RENAMED.
	 */
	public static final String NEW_ITEM_NAME = "NEW_ITEM_NAME";
	public static final String NEW_ITEM_ID = "NEW_ITEM_ID";
	private static final String TAG = "DigitalLocker.BaseViewerActivity";
	protected static final String DASH = "-";
	/**
	 * Milliseconds the action bar stays up after the last tap before mRunnable hides it.
	 */
	private static final int ACTION_BAR_DISPLAY_TIME = 3000;
	/**
	 * Request codes for startActivityForResult; onActivityResult handles EDIT_ITEM and NEW_GROUP,
	 * and startShareActivity passes SHARE_ITEM.
	 */
	protected static final int EDIT_ITEM = 1;
	protected static final int SHARE_ITEM = 2;
	protected static final int NEW_GROUP = 3;
	protected static final int PLAY_ITEM = 4;
	protected Gallery mGallery;
	protected Intent mReturnData;
	protected String mItemId;
	protected String mGroupId; // this is the current group id, not one we are assigning this item to
	/**
	 * Gallery index taken from the "itemId" extra and selected by setInitialSelection and
	 * setAdapterContent; it is 0 when the intent has no extras.
	 */
	protected int mPosition;
	protected String mGroupTitle;

	protected String mSearchQuery;

	/**
	 * Groups shown in the add panel, sorted by name in loadGroups; rebuilt in place rather than
	 * replaced once it exists.
	 */
	protected List<BscaGroup> mGroups;
	/**
	 * Groups the user has ticked in the panel; kickOffSaveActivity compares them with the item's
	 * current collections to decide what to add and remove.
	 */
	protected Set<BscaGroup> mCheckedGroups;
	private View mActionBarContainer;
	protected ImageView mDownloadActionButton;
	protected ImageView mDeleteActionButton;
	protected ImageView mSharedActionButton;
	protected ImageView mAddToAlbumActionButton;
	protected TextView mTitlebar;
	private View mActionbarView;
	private View mAddToGroupView;
	protected SectionedSimpleCursorAdapter mImageAdapter;
	/**
	 * Both flags are recomputed by onGalleryItemSelected for each newly selected file;
	 * handleSelection refuses share and download while the file is infected or DRM protected.
	 */
	protected boolean mCurrentFileAvStatusOk = true;
	protected boolean mCurrentFileDrmProtected = false;
	protected ListView mGroupListView;
	protected BSCAAdapter mBscaAdapter;
	protected Button mNewGroupButton;
	protected Button mDoneButton;
	protected TextView mDrawerHandleActionText;
	/**
	 * mAmountRemoved and mRemovedItemIds accumulate over every delete or removal in this session
	 * and are returned to the caller by setAmountRemoved.
	 */
	protected boolean mRemovedFromCurrentGroup = false;
	protected int mAmountRemoved = 0;
	protected ArrayList<String> mRemovedItemIds = new ArrayList<String>();
	/**
	 * kickOffSaveActivity sets mNumberOfUpdatesToGo and mNumberOfUpdatesTotal to the number of add
	 * and remove calls it issues, and resets mNumberOfSuccessfulUpdates to 0.
	 */
	protected int mNumberOfUpdatesToGo;
	protected int mNumberOfUpdatesTotal;
	protected int mNumberOfSuccessfulUpdates;
	protected int mCurrentGroupPosition;
	/**
	 * Number of list rows the add panel is sized to show in resetAddLayoutHeight.
	 */
	private static int NO_OF_VISIBLE_ROWS = 3;
	/**
	 * Text size applied to both buttons of the delete confirmation dialog.
	 */
	private static int DELETE_DIALOG_TEXT_SIZE = 15;
	/**
	 * Extra margin in dp added to the panel height in resetAddLayoutHeight; it is scaled down in
	 * landscape.
	 */
	private static int ADD_LAYOUT_MARGIN_FACTOR = 13;
	private Handler mAnimationHandler;
	private Animation mShowActionBar;
	private Animation mHideActionBar;
	private Runnable mRunnable;
	private Animation mShowTitleBar;
	private Animation mHideTitleBar;
	protected LinearLayout mDLDisplay;
	protected LinearLayout mDLTopStatus;
	protected TextView mDLStatusMessage;
	protected ProgressBar mDLProgressBar;
	protected TextView mDLProgress;
	private Animation mshowaddlayout;
	private Animation mhideaddlayout;
	/**
	 * Records which panel animation is in progress; NONE means idle. The animation listeners,
	 * handleAddToFolder, the Done button and onKeyDown set it.
	 */
	enum ANIMATION_TYPE{
		ACTIONLAYOUT_HIDE,ADDLAYOUT_SHOW,ADDLAYOUT_HIDE,NONE;
	};

	/**
	 * Stays null until the first animation listener or handler sets it, which is why
	 * onConfigurationChanged checks for null first.
	 */
	private ANIMATION_TYPE animtype;
	private File mDownloadFile;
	private String mDownloadUrl;
	private View mRequestFilenameView;
	private String mDownloadFilename;
	private static final int ADD_LAYOUT_ANIMATION_TIME = 1000;
	/**
	 * When true, the next resetAddLayoutHeight sizes the panel to three rows; every layout pass
	 * clears it. Being static, it is shared by all instances of this class.
	 */
	private static boolean mAddLayoutRedraw = false;
	/**
	 * Delay in milliseconds before the panel is redisplayed after a configuration change that
	 * arrives while no animation is running.
	 */
	private static final int REDRAW_ADD_LAYOUT_ON_ORRIENTATION = 100;
	/**
	 * Id of the download confirmation while it is showing, 0 otherwise; onConfigurationChanged
	 * rebuilds that dialog, and the dialog's button and cancel handlers reset this to 0.
	 */
	private int mShowDialogId = 0;
	/**
	 * Maps a file id to whether the app can open that file; setStatusMessage fills it lazily so
	 * each id is checked only once.
	 */
	private HashMap<String, Boolean> resultCache = new HashMap<String, Boolean>();

	protected int[] mFolderIcons = new int[]{
			R.drawable.folder_001,
			R.drawable.folder_002,
			R.drawable.folder_003,
			R.drawable.folder_004,
			R.drawable.folder_005,
			R.drawable.folder_006,
			R.drawable.folder_007,
			R.drawable.folder_010,
			R.drawable.folder_012};

	protected int[] mPlaylistIcons = new int[]{
			R.drawable.playlist_001,
			R.drawable.playlist_002,
			R.drawable.playlist_003,
			R.drawable.playlist_004,
			R.drawable.playlist_005,
			R.drawable.playlist_006,
			R.drawable.playlist_007,
			R.drawable.playlist_008,
			R.drawable.playlist_009,
			R.drawable.playlist_010,
			R.drawable.playlist_011,
			R.drawable.playlist_012};
	
	/**
	 * 25 * 1024 * 1024 = 26,214,400 bytes.
	 */
	public static final int DOWNLOAD_SIZE_THRESHOLD = 25 * 1024 * 1024;
	public static final int FILE_TITLE_DISPLAY_MAX_LENGTH = 35;
	
	/**
	 * Extended onCreate that takes the layout id from the subclass. It returns early, before any
	 * view is touched, when the activity is already finishing or the customer session is invalid.
	 * referenceControls must run before initializeControls, because that method dereferences the
	 * looked-up views. initializeActionBar needs the share button's parent, so it runs last.
	 */
	public void onCreate(Bundle savedInstanceState, int layout) {
		super.onCreate(savedInstanceState);
		
		if (isFinishing()) {
			return;
		}

		if (!isCustomerValid()) {
			finishWithSessionExpiredNotice();
			return;
		}
		
		Bundle bundle = getIntent().getExtras();
		// Without extras, mGroupId, mGroupTitle and mSearchQuery stay null and mPosition stays 0.
		if (bundle != null) {
			mGroupId = bundle.getString("groupId");
			mPosition = bundle.getInt("itemId");
			mGroupTitle = bundle.getString("groupTitle");
			mSearchQuery = bundle.getString("searchQuery");
		}
		setContentView(layout);

		referenceControls();
		initializeControls();
		initializeActionBar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		//prevent any misuse of a stale dialog ID.
		mShowDialogId = 0;

		// Releases drawable callbacks under the scroll view so its views can be collected, then
		// requests a garbage collection.
		unbindDrawables(findViewById(R.id.scrollView));
		System.gc();
	}

	/**
	 * Walks the view tree depth first, clearing each background drawable's callback and then
	 * emptying every ViewGroup. AdapterView is skipped because its removeAllViews throws
	 * UnsupportedOperationException. A null view, for example when the layout has no scrollView,
	 * ends the walk at once.
	 */
	private void unbindDrawables(View view) {
		if (view == null) {
			return;
		}

		if (view.getBackground() != null){
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			if (!(view instanceof AdapterView<?>)) {
				((ViewGroup) view).removeAllViews();
			}
		}
	}

	/**
	 * Loads the show and hide animations, attaches listeners that keep animtype current, and
	 * creates the auto-hide runnable. The container is taken as the share button's parent so all
	 * four action buttons hide together. It starts GONE, so the final
	 * handleActionBarDisplay(false) animates it in and schedules the first hide.
	 */
	private void initializeActionBar() {
		mAnimationHandler =  new Handler();
		mActionBarContainer = (View)mSharedActionButton.getParent();
		mActionBarContainer.setVisibility(View.GONE);

		mShowActionBar = AnimationUtils.loadAnimation(this, R.anim.show_action_bar);
		mShowActionBar.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation pArg0) {
			}
			public void onAnimationRepeat(Animation pArg0) {
			}
			public void onAnimationEnd(Animation pArg0) {
				animtype = ANIMATION_TYPE.NONE;
			}
		});
		mHideActionBar =  AnimationUtils.loadAnimation(this, R.anim.hide_action_bar);
		// The hide listener sets ACTIONLAYOUT_HIDE when the animation starts so that a
		// configuration change mid-animation can clear it; when it ends, each button and the
		// container are set to GONE.
		mHideActionBar.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation pArg0) {
				animtype = ANIMATION_TYPE.ACTIONLAYOUT_HIDE;
			}

			public void onAnimationRepeat(Animation pArg0) {
			}

			public void onAnimationEnd(Animation pArg0) {
				mAddToAlbumActionButton.setVisibility(View.GONE);
				mSharedActionButton.setVisibility(View.GONE);
				mDeleteActionButton.setVisibility(View.GONE);
				mDownloadActionButton.setVisibility(View.GONE);
				mActionBarContainer.setVisibility(View.GONE);
				animtype = ANIMATION_TYPE.NONE;
			}
		});

		mShowTitleBar = AnimationUtils.loadAnimation(this, R.anim.show_title_bar);
		mHideTitleBar =  AnimationUtils.loadAnimation(this, R.anim.hide_title_bar);

		// The add panel uses the same animation resources as the action bar, but as separate
		// Animation objects, so their listeners only ever set animtype back to NONE for the panel.
		mshowaddlayout = AnimationUtils.loadAnimation(this, R.anim.show_action_bar);
		mshowaddlayout.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation pArg0) {
			}
			public void onAnimationRepeat(Animation pArg0) {
			}
			public void onAnimationEnd(Animation pArg0) {
				animtype = ANIMATION_TYPE.NONE;
			}
		});
		mhideaddlayout =  AnimationUtils.loadAnimation(this, R.anim.hide_action_bar);
		mhideaddlayout.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation pArg0) {

			}

			public void onAnimationRepeat(Animation pArg0) {
			}

			public void onAnimationEnd(Animation pArg0) {
				animtype = ANIMATION_TYPE.NONE;
			}
		});
		// Posted by handleActionBarDisplay; it hides the title and action bar only if they are
		// still visible when it runs.
		mRunnable = new Runnable() {
			public void run() {
				if(mActionBarContainer.getVisibility() == View.VISIBLE) {
					mTitlebar.startAnimation(mHideTitleBar);
					mActionBarContainer.startAnimation(mHideActionBar);
					mActionBarContainer.setVisibility(View.GONE);
				}
			}
		};

		//initialize with action bar displayed
		handleActionBarDisplay(false);
	}

	/**
	 * A tap (pIsFling false) toggles the action bar with matching title-bar animations; a fling
	 * leaves visibility unchanged. Either way the auto-hide timer restarts. Example: a tap at 0 ms
	 * shows the bar and schedules a hide at 3000 ms; a second tap at 1000 ms hides it and
	 * reschedules, so the runnable at 4000 ms finds it GONE and does nothing.
	 */
	public void handleActionBarDisplay(boolean pIsFling) {
		if(mActionBarContainer.getVisibility() == View.GONE) {
			if(!pIsFling ) {
				mActionBarContainer.startAnimation(mShowActionBar);
				mTitlebar.startAnimation(mShowTitleBar);
				mActionBarContainer.setVisibility(View.VISIBLE);
				mAddToAlbumActionButton.setVisibility(View.VISIBLE);
				mSharedActionButton.setVisibility(View.VISIBLE);
				mDeleteActionButton.setVisibility(View.VISIBLE);
				mDownloadActionButton.setVisibility(View.VISIBLE);
			}
		}
		else {
			if(!pIsFling ) {
				mTitlebar.startAnimation(mHideTitleBar);
				mActionBarContainer.startAnimation(mHideActionBar);
				mActionBarContainer.setVisibility(View.GONE);
			}
		}
		// Removing the pending runnable first keeps at most one hide scheduled, so each tap or
		// fling restarts the 3000 ms count.
		mAnimationHandler.removeCallbacks(mRunnable);
		mAnimationHandler.postDelayed(mRunnable, ACTION_BAR_DISPLAY_TIME);
	}

	/**
	 * Sends a DeleteFile request for mItemId through a new BSCAAdapter. The gallery position and
	 * item id are captured now, because the selection can change before the response arrives. On
	 * success, the listener reselects the captured row, updates usage and caches, and removes the
	 * row through updateActivityItem. A failed action changes nothing.
	 */
	protected void performDelete() {
		BSCAAdapter bscaAdapter = new BSCAAdapter(this);
		DeleteFile.Request request = new DeleteFile.Request();
		request.setFileId(mItemId);
		final int deletePosition = mGallery.getSelectedItemPosition();
		final String deleteItemId = mItemId;
		bscaAdapter.setOnActionListener(new BSCAAdapter.OnActionListener() {
			/**
			 * Processes the delete response after verifying the delete action completed successfully.
			 *
			 * @param action        The BSCA action command that was performed on the server.
			 */
			@Override
			public void onActionComplete(Action action) {
				if (action.isSuccessful()) {

					File file = null;
					// The selection and mItemId recorded when the request was sent are restored
					// here.
					mItemId = deleteItemId;
					// Reselecting the captured position makes getSelectedItem return the cursor
					// positioned on the deleted file.
					mGallery.setSelection(deletePosition);
					Object cursor = mGallery.getSelectedItem();
					// The removal is counted before the cursor type is checked, so it is recorded
					// even when the selected item is not a Cursor.
					mAmountRemoved++;
					mRemovedItemIds.add(mItemId);

					if (cursor instanceof Cursor) {
						final BscaCursor curCursor = (BscaCursor) cursor;
						BscaObject bObj = curCursor.getCurrentObject();
						file = (File) bObj;

						if(file!=null){
							// The file's size is taken off the customer's usage, and the updated
							// usage is stored as JSON under "prefOverQuota" in this user's
							// preferences.
							mApplication.getCustomer().getUsage().subtractUsage(file);
							Gson gson = GsonBuilderFactory.getGsonBuilder().create();
							String customerId = mApplication.getUserID();
							UserPreferenceMetadata.setString(mApplication, customerId, "prefOverQuota", gson.toJson(mApplication.getCustomer().getUsage()));

							//update the cache to reflect deletes from collections.
							List<BscaGroup> colList = file.getCollections();
							if(colList!=null){
								for(BscaGroup grp : colList){
									// For each collection holding the file, the group thumbnail is
									// dropped from the caches when it shows this file.
									BaseViewerActivity.this.removeThumbnailFromCache(file,grp.getId());
								}
							}
						}
						if(file instanceof Media)
                        {
                            // Media files are also removed from the upload queue by name and id.
                            UploadQueueItems.deleteItem(mApplication, file.getName(), file.getId());
                        }
					}

					// Removes the row from the gallery and the customer model; 3 is passed on as
					// the result code that setAmountRemoved hands to setResult.
					updateActivityItem(3);
				}
			}
		});
		bscaAdapter.deleteFiles(request);
	}


	/**
	 * The positive button carries noLabel and only dismisses the dialog; the negative button
	 * carries yesLabel, dismisses and calls performDelete. Both buttons are looked up by id after
	 * create(), so the dialog built by DialogBuilder must contain negativeButton and
	 * positiveButton views.
	 */
	protected Dialog createConfirmDeleteDialog(int confirmationPrompt,
			int yesLabel, int noLabel) {
		DialogBuilder builder = new DialogBuilder(this);
		builder.setMessage(confirmationPrompt)
		.setCancelable(true)
		.setTitle(R.string.delete_photo_button)
		.setPositiveButton(noLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		}) 
		.setNegativeButton(yesLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				performDelete();
			}
		})
		.setType(DialogBuilder.Type.CONFIRMATION_MODAL);
		Dialog alert = builder.create();
		((Button) alert.findViewById(R.id.negativeButton)).setTextSize(DELETE_DIALOG_TEXT_SIZE);
		((Button) alert.findViewById(R.id.positiveButton)).setTextSize(DELETE_DIALOG_TEXT_SIZE);
		return alert;
	}

	/**
	 * Formats the prompt with the selected file's name. Confirming starts downloadMedia. Every way
	 * out (yes, no, or cancel) calls removeDialog and resets mShowDialogId to 0, so the managed
	 * dialog is discarded and rebuilt for the next file, and onConfigurationChanged no longer
	 * re-shows it.
	 */
	protected Dialog createConfirmDownloadDialog(int confirmationPrompt,
			int yesLabel, int noLabel, int title) {
		DialogBuilder builder = new DialogBuilder(this);
		String message = getString(confirmationPrompt);
		BscaCursor bscaCursor = (BscaCursor) mGallery.getSelectedItem();
		String filename = bscaCursor.getCurrentObject().getName();
		builder.setMessage(String.format(message, filename))
                .setCancelable(true)
                .setTitle(title)
                .setPositiveButton(yesLabel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // downloadMedia reads the gallery selection, so it runs before the dialog
                        // is dismissed.
                        downloadMedia();
                        dialog.dismiss();
                        removeDialog(mShowDialogId);
                        mShowDialogId = 0;
                    }
                })
                .setNegativeButton(noLabel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        removeDialog(mShowDialogId);
                        mShowDialogId = 0;
                    }
                }) 
                .setType(DialogBuilder.Type.CONFIRMATION_MODAL);

        Dialog alert = builder.create();
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            	 removeDialog(mShowDialogId);
            	 mShowDialogId = 0;
            }
        });
        return alert;
	}


	/**
	 * Maps each dialog id to its builder. The infected and DRM download refusals are keyed by
	 * their string resource ids and built by the application's information dialog. Every other id,
	 * including the share refusals shown by handleSelection, goes to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		DigitalLockerApplication app = (DigitalLockerApplication) getApplication();
		Dialog dialog;
		switch(id) {

		case DLConstants.DIALOG_CONFIRM_DELETE:
			dialog = createConfirmDeleteDialog();
			break;
		case DLConstants.DIALOG_NO_SD_CARD:
			dialog = createNoStorageDialog();
			break;
		case DLConstants.DIALOG_REQUEST_FILENAME:
			dialog = createRequestFilenameDialog();
			break;
		case DLConstants.DIALOG_CONFIRM_DOWNLOAD:
			dialog = createConfirmDownloadDialog();
			break;
		case DLConstants.DIALOG_COMPLETE:
			dialog = createCompleteDialog(getString(R.string.downloaded_notification));
			break;
		case R.string.current_file_infected_cannot_download:
			dialog = app.createInformationDialog(this, id);
			break;
		case R.string.current_file_drm_protected_cannot_download:
			dialog = app.createInformationDialog(this, id);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override  
	protected void onPrepareDialog(int id, Dialog dialog) {  
		// Managed dialogs are created once and reused, so the filename field is refilled here
		// before each showing with the name chosen in downloadMedia.
		if (id == 2) {                                
			if (mRequestFilenameView != null) {  
				TextView view = (TextView)mRequestFilenameView.findViewById(R.id.filename);  
				if (view != null) {  
					view.setText(mDownloadFilename);  
				}  
			}  
		} else if (id == 18) {
			// Reset the download message in case the selected file has changed
			resetDownloadDialogText(dialog);
		} else if (id == 21 ) {
			// Rewrites the completion text on each showing, because the reused dialog would
			// otherwise keep the previous file's message.
			resetDownloadCompleteText( dialog);
		}
		super.onPrepareDialog(id, dialog);  
	}  

	/**
	 * Sets the message from getDownloadMessage and the title to the empty_string resource.
	 */
	private void resetDownloadCompleteText(Dialog dialog) {
		DialogBuilder.resetDialogText(dialog, getDownloadMessage(), R.string.empty_string);
	}

	/**
	 * Chooses the dialog title from the selected file's type: Track gives the music title, a Media
	 * whose format MediaCursor treats as a photo gives the photo title, any other Media gives the
	 * video title, and everything else gives the file title. The message is download_file_message
	 * formatted with the file name in every case. Nothing changes when the selection is not a
	 * Cursor or has no current object.
	 */
	protected void resetDownloadDialogText(Dialog dialog) {
		Object cursor = mGallery.getSelectedItem();

		File file = null;
		if (cursor instanceof Cursor) {
			final BscaCursor curCursor = (BscaCursor) cursor;
			BscaObject bObj = curCursor.getCurrentObject();
			file = (File) bObj;
			if(file!=null){
				List<BscaObject> itemsToDownload = new ArrayList<BscaObject>();
				itemsToDownload.addAll(Arrays.asList(file));
				String fileName = file.getName();
				if (file instanceof Track) {
					String message = getString(R.string.download_file_message);

					String newText = String.format(message, fileName);
					DialogBuilder.resetDialogText(dialog, newText, R.string.download_music_title);
					
				} else if (file instanceof Media){
					Media fileMedia = (Media)file;
					if (MediaCursor.isPhoto(fileMedia.getFormat())) {
						
						String message = getString(R.string.download_file_message);
						String newText = String.format(message, fileName);
						DialogBuilder.resetDialogText(dialog, newText, R.string.download_photo_title);
						
					} else {
						String message = getString(R.string.download_file_message);
						
						String newText = String.format(message, fileName);
						DialogBuilder.resetDialogText(dialog, newText, R.string.download_video_title);
					}
				} else {
					String message = getString(R.string.download_file_message);
					
					String newText = String.format(message, fileName);
					DialogBuilder.resetDialogText(dialog, newText, R.string.download_file_title);
					
				}
			}
		}
	}

	// Removes the selected item from the gallery and the customer model after a delete, move or copy.
	private void updateActivityItem(int resultCode) {
		// The selected cursor is positioned on the item being removed; that object is kept in item
		// so the customer model can be updated at the end.
		BscaCursor bscaCursor = (BscaCursor) mGallery.getSelectedItem();
		BscaObject item = bscaCursor.getCurrentObject();
		Log.d(TAG, "Deleting id:" + bscaCursor.getCurrentObject().getId() + ", name:" + bscaCursor.getCurrentObject().getName() + ", pos:" + bscaCursor.getPosition());
		setTitle();

		// After deleteObject, the same index holds the next item. adjustGalleryWithinBounds then
		// clamps the selection. Example: with 5 rows, deleting index 4 leaves 4 rows, so selection
		// 4 is moved to 3. When no rows remain it returns true and the activity finishes.
		int currentPos = bscaCursor.getPosition();
		bscaCursor.deleteObject(bscaCursor.getCurrentObject());
		mGallery.setSelection(currentPos);
		final boolean cursorOutOfIndex = adjustGalleryWithinBounds();
		Log.d(TAG, "cursorOutOfIndex:" + cursorOutOfIndex);

		// onGalleryItemSelected reads the current object, so it is called only while rows remain.
		if (bscaCursor.getCount() > 0) {
			onGalleryItemSelected(bscaCursor);
		}
		bscaCursor.requery();
		// The result is set after every removal, so the caller receives the running totals
		// whenever the activity closes.
		setAmountRemoved(resultCode);
		
		if (cursorOutOfIndex) {
			finish();
		}

		// mItemId follows the row that is now selected, so later actions target it rather than the
		// removed item.
		bscaCursor = (BscaCursor) mGallery.getSelectedItem();
		if (bscaCursor != null) {
			mItemId = bscaCursor.getCurrentObject().getId();
		}

		mApplication.getCustomer().deleteItem(item);
	}

	/**
	 * For EDIT_ITEM, deletion or removal results drop the row. A rename updates the in-memory
	 * object: its URL has every occurrence of the old name replaced by the new one (".../a.jpg"
	 * with old "a.jpg" and new "b.jpg" becomes ".../b.jpg"), and the image cache entry is moved
	 * from the old id. Other results only refresh the selection state. For NEW_GROUP with
	 * RESULT_OK, the matching group kind is reloaded and fed to loadGroups.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == EDIT_ITEM) {
			BscaCursor bscaCursor = (BscaCursor) mGallery.getSelectedItem();
			switch (resultCode) {
			
			case DLConstants.RESULT_ITEM_DELETED:
			case DLConstants.RESULT_ITEM_REMOVED_FROM_GROUP:
			case DLConstants.RESULT_ITEM_RENAMED_AND_REMOVED_FROM_GROUP:
				updateActivityItem(resultCode);
				break;
				
			case DLConstants.RESULT_ITEM_RENAMED:
				String newName = data.getStringExtra(NEW_ITEM_NAME);
				String oldName = data.getStringExtra("OLD_ITEM_NAME");
				String oldId = data.getStringExtra("OLD_ITEM_ID");
				BscaObject renamedObject = bscaCursor.getCurrentObject();
				if (renamedObject instanceof File) {
					String oldUrl = ((File) renamedObject).getUrl();
					if ((oldName != null) && (oldUrl != null)) {
                        ((File) renamedObject).setUrl(oldUrl.replace(oldName, newName));
					}
				}
				renamedObject.setName(newName);
				if(mApplication != null && mApplication.getImageRetriever() != null) {
					mApplication.getImageRetriever().updateCachedImageId(mApplication.getCustomer(), oldId, renamedObject.getId());
				}
				onGalleryItemSelected(bscaCursor);
				bscaCursor.requery();
				setResult(resultCode);
				// mItemId is taken from the NEW_ITEM_ID extra, since a rename can give the item a
				// new id.
				mItemId = data.getStringExtra(NEW_ITEM_ID);
				setTitle();
				break;
			default:
				// Any other result re-runs selection handling, which recomputes the virus and DRM
				// flags and the title.
				onGalleryItemSelected(bscaCursor);
			}
		} else if (requestCode == NEW_GROUP && resultCode == RESULT_OK) {
			BscaCursor bscaCursor = (BscaCursor) mGallery.getSelectedItem();
			// The list is refreshed at once from the current mGroups; the reload below rebuilds it
			// after the new group arrives.
			refreshGroupList();
			com.att.eds.digitallocker.bsca.model.BscaObject.FileType mediaType = bscaCursor.getCurrentObject().getFileType();
			CachingModelLoader loader = new CachingModelLoader(mApplication.getCustomer());
			// FILE items reload folders, TRACK items reload playlists, and every other type
			// reloads albums. Each completion sets mAddLayoutRedraw so that loadGroups resizes the
			// open panel.
			if (mediaType == com.att.eds.digitallocker.bsca.model.BscaObject.FileType.FILE) {
	            loader.loadFolders(this, new CachingModelLoader.LoadSuccessfulListener() {
	                @Override
	                public void onLoadComplete() {
	                    // Update the group list
						mAddLayoutRedraw = true;
						loadGroups(mApplication.getCustomer().getFolders());
	                }
	            }, null);
			} else if (mediaType == com.att.eds.digitallocker.bsca.model.BscaObject.FileType.TRACK) {
	            loader.loadPlaylists(this, new CachingModelLoader.LoadSuccessfulListener() {
	                @Override
	                public void onLoadComplete() {
	                    // Update the group list
						mAddLayoutRedraw = true;
						loadGroups(mApplication.getCustomer().getPlaylists());
	                }
	            }, null);
			} else {
	            loader.loadAlbums(this, new CachingModelLoader.LoadSuccessfulListener() {
	                @Override
	                public void onLoadComplete() {
	                	 // Update the group list
						mAddLayoutRedraw = true;
						loadGroups(mApplication.getCustomer().getAlbums());
	                }
	            }, null);
			}
		}
	}
	
	/**
	 * Rebuilds mGroups from the map values and pre-ticks each group that already holds the current
	 * item or is the group being viewed, since getCollectionsIds adds mGroupId. Sorting uses
	 * String.compareTo, which is case sensitive, so "Zoo" sorts before "apple". The adapter is
	 * then rebuilt and the panel shown or resized.
	 */
	private void loadGroups(Map<String, ? extends BscaGroup> updatedGroups){
		if (mGroups == null) {
			mGroups = new ArrayList<BscaGroup>();
		} else {
			mGroups.clear();
		}
		File currentItem = getCurrentItem(mItemId);
		Set<String> collectionsIds = getCollectionsIds(currentItem, mGroupId);
		for (BscaGroup group : updatedGroups.values()) {
			mGroups.add(group);
			if (collectionsIds.contains(group.getId())) {
				if (!mCheckedGroups.contains(group)) {
					mCheckedGroups.add(group);
				}
			}
		}
		Collections.sort(mGroups, new Comparator<BscaGroup>() {
			@Override
			public int compare(BscaGroup o1, BscaGroup o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
		refreshGroupList();
		// A hidden panel is animated in; a visible one is only resized, and only when
		// mAddLayoutRedraw is set.
		if((!mAddToGroupView.isShown()| mAddLayoutRedraw)){ 
			if(!mAddToGroupView.isShown()){
				startAniamtion();
			}else{
				resetAddLayoutHeight();
			}
		}
	}

	/**
	 * Same show sequence as handleAddToFolder, but without clearing the ticks or refetching the
	 * groups.
	 */
	private void startAniamtion(){
		animtype=ANIMATION_TYPE.ADDLAYOUT_SHOW;
		mAddToGroupView.startAnimation(mshowaddlayout);
		mAddToGroupView.setVisibility(View.VISIBLE);
		mNewGroupButton.setVisibility(View.VISIBLE);
		mDoneButton.setVisibility(View.VISIBLE);
		mGroupListView.setVisibility(View.VISIBLE);
		resetAddLayoutHeight();
	}

	/**
	 * Sometimes the gallery's position is beyond the bounds of the adapter
	 * So we need to adjust and make sure we are within bounds so we don't get a crash!
	 */
	protected boolean adjustGalleryWithinBounds() {
		// Returns true only when the adapter is empty. A selection past the end is clamped to the
		// last row: with total 3 and current 3, the selection becomes 2.
		int total = mGallery.getAdapter().getCount();
		int current = mGallery.getSelectedItemPosition();
		boolean outOfBounds = false;
		if (total == 0) {
			outOfBounds = true;
		} else {
			if (current >= total) {
				mGallery.setSelection(mGallery.getAdapter().getCount() - 1);
			}
		}
		return outOfBounds;
	}

	@Override
	public void onBackPressed() {
		// Takes the image view from the selected gallery cell; it is a ZoomImageView only for
		// zoomable content.
		ImageView mImageView = (ImageView) mGallery.getSelectedView().findViewById(R.id.image);
		if ((mImageView instanceof ZoomImageView) && (((ZoomImageView)mImageView).isDraggable())) {
			//back press in this case refresh the image to center at default zoom level 
			mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mImageView.setScaleType(ImageView.ScaleType.MATRIX);
			((ZoomImageView)mImageView).setDragged(false);
		} else {
			finish();
			super.onBackPressed();
		}
	}

	/**
	 * Share and download are disabled only for DRM-protected files; infected files keep these
	 * items enabled, and handleSelection refuses them instead.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shareMenu = menu.findItem(R.id.share);
		MenuItem downloadMenu = menu.findItem(R.id.downloadToDevice);
		if (shareMenu != null) {
			shareMenu.setEnabled(!mCurrentFileDrmProtected);
		}
		if (downloadMenu != null) {
			downloadMenu.setEnabled(!mCurrentFileDrmProtected);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.item_view_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// viewInfo opens the editor, and other ids are passed to handleSelection.
		if (item.getItemId() == R.id.viewInfo) {
			startEditActivity();
			return true;
		}
		// handleSelection returns false for unknown ids, so those fall through as unhandled.
		return handleSelection(item.getItemId());
	}

	/**
	 * If the group list has no adapter yet (groups not yet delivered), a loading toast is shown.
	 * Otherwise gallery scrolling stops, and if the panel is hidden, the ticks are cleared, the
	 * groups are requested again and the panel animates in with a three-row resize.
	 */
	private void handleAddToFolder(){
		if (mGroupListView.getAdapter() == null) {
			Toast.makeText(this, getString(R.string.loading), Toast.LENGTH_LONG).show();
		} else {
			mAddLayoutRedraw=true;
			((SlowFlingGallery) mGallery).setScrollState(false);
			if (!mAddToGroupView.isShown()) {
				updateCurrentItemId();
				mCheckedGroups.clear();
				retrieveGroups();
				animtype=ANIMATION_TYPE.ADDLAYOUT_SHOW;
				mAddToGroupView.startAnimation(mshowaddlayout);
				mAddToGroupView.setVisibility(View.VISIBLE);
				mNewGroupButton.setVisibility(View.VISIBLE);
				mDoneButton.setVisibility(View.VISIBLE);
				mGroupListView.setVisibility(View.VISIBLE);
				resetAddLayoutHeight();
			} 
		}
	}

	/*
	 * Handles screen orientation changes and the animation of the add_layout.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		//retaining the dialog status, if any.
		if (mShowDialogId != 0) {
			// Removing and then showing the dialog again rebuilds it under the new configuration
			// while it keeps the same content.
			removeDialog(mShowDialogId);
			showDialog(mShowDialogId);
		}
		super.onConfigurationChanged(newConfig);

		// ADDLAYOUT_SHOW restarts the show animation and resizes the panel. ACTIONLAYOUT_HIDE only
		// clears the running animation. ADDLAYOUT_HIDE clears the animation and hides the panel.
		// NONE with a visible panel hides and reshows it after 100 ms and resizes it for the new
		// screen size.
		if(animtype != null) {
			if(animtype.equals(ANIMATION_TYPE.ADDLAYOUT_SHOW)) {
				mAddToGroupView.clearAnimation();	
				mAddToGroupView.setVisibility(View.GONE);
				mAddToGroupView.startAnimation(mshowaddlayout);
				mAddToGroupView.setVisibility(View.VISIBLE);
				mNewGroupButton.setVisibility(View.VISIBLE);
				mDoneButton.setVisibility(View.VISIBLE);
				mGroupListView.setVisibility(View.VISIBLE);
				mAddLayoutRedraw = true;
				resetAddLayoutHeight();
			} else if(animtype.equals(ANIMATION_TYPE.ACTIONLAYOUT_HIDE)) {
				mActionBarContainer.clearAnimation();
			} else if(animtype.equals(ANIMATION_TYPE.ADDLAYOUT_HIDE)) {
				mAddToGroupView.clearAnimation();	
				mAddToGroupView.setVisibility(View.GONE);
			} else if((animtype.equals(ANIMATION_TYPE.NONE))) {
				if(mAddToGroupView.isShown()) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							mAddToGroupView.setVisibility(View.GONE);
							mAddToGroupView.setVisibility(View.VISIBLE);
							mNewGroupButton.setVisibility(View.VISIBLE);
							mDoneButton.setVisibility(View.VISIBLE);
							mGroupListView.setVisibility(View.VISIBLE);
							mAddLayoutRedraw = true;
							resetAddLayoutHeight();
						}
					}, REDRAW_ADD_LAYOUT_ON_ORRIENTATION); 
				}
			}
		}
	}

	/**
	 * Registers a one-shot global layout listener, removed on its first callback, so row heights
	 * are read after the list is laid out. With at least 3 rows and mAddLayoutRedraw set, the
	 * height becomes the first three row heights plus the button bar and title heights plus the
	 * margin; otherwise it returns to WRAP_CONTENT. The flag is cleared in both cases.
	 */
	protected void resetAddLayoutHeight(){
		ViewTreeObserver vto = mAddToGroupView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				mAddToGroupView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int count = mGroupListView.getAdapter().getCount();
				if((count >=NO_OF_VISIBLE_ROWS) && (mAddLayoutRedraw)) {
					//Dynamic resizing of the add_layout to show the first three rows.
					mAddLayoutRedraw = false;
					//There are always atleast 3 rows.
					int rowheight_first = mGroupListView.getChildAt(0).getHeight();
					int rowheight_second = mGroupListView.getChildAt(1).getHeight();
					int rowheight_third = mGroupListView.getChildAt(2).getHeight();
					int addbtnlayoutheight = findViewById(R.id.add_btn_layout).getHeight()+findViewById(R.id.add_layout_title).getHeight();
					// The 13 dp margin in pixels, truncated to int: at density 1.5, 19.5 becomes
					// 19. In landscape it is scaled by height/width: on 800x480, 19*480/800 gives
					// 11.
					int marginfactor =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,ADD_LAYOUT_MARGIN_FACTOR,getResources().getDisplayMetrics());
					Display getOrient = getWindowManager().getDefaultDisplay();   
					if(getOrient.getWidth() > getOrient.getHeight())  {    
					     marginfactor = marginfactor*getOrient.getHeight()/getOrient.getWidth();
					} 
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mAddToGroupView.getLayoutParams();
                    lp.height = rowheight_first + rowheight_second + rowheight_third + addbtnlayoutheight + marginfactor;
					mAddToGroupView.requestLayout();
				}
				else {
					mAddLayoutRedraw = false;
					//Code to Reset the add_layout height.
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mAddToGroupView.getLayoutParams();
                    lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					mAddToGroupView.requestLayout();
				}   
			} 
		}); 
	}

	/**
	 * Handles action-bar ids and menu ids alike. Share checks the virus status before DRM.
	 * Download records DIALOG_CONFIRM_DOWNLOAD in mShowDialogId before showing it, so a
	 * configuration change can re-show the dialog; the delete dialog is not recorded. Unknown ids
	 * return false.
	 */
	private boolean handleSelection(int itemId) {
		boolean result = true;
		switch (itemId) {
		case R.id.itemview_actionbar_share:
		case R.id.share:
			if(!mCurrentFileAvStatusOk) {
				showDialog(R.string.current_file_infected_cannot_share);
			} else if (mCurrentFileDrmProtected)  {
				showDialog(R.string.current_file_drm_protected_cannot_share);
			} else {
				startShareActivity(); 
			}
			break;
		case R.id.itemview_actionbar_add:
			handleAddToFolder();

			break;
		case R.id.itemview_actionbar_download:
		case R.id.downloadToDevice:
			// The virus status and then the DRM status are checked before the download confirmation.
			if(!mCurrentFileAvStatusOk) {
				showDialog(R.string.current_file_infected_cannot_download);
			} else if (mCurrentFileDrmProtected) {
				showDialog(R.string.current_file_drm_protected_cannot_download);
			} else {
				mShowDialogId = DLConstants.DIALOG_CONFIRM_DOWNLOAD;
				showDialog(DLConstants.DIALOG_CONFIRM_DOWNLOAD);
			}
			break;
		case R.id.itemview_actionbar_delete:
		case R.id.delete:
			showDialog(DLConstants.DIALOG_CONFIRM_DELETE);
			break;
		case R.id.editDetails:
			startEditActivity();
			break;
		default:
			result = false;
		}
		return result;
	}



	/**
	 * Sets up the gallery, the action buttons and the add-to-group controls.
	 */
	protected void initializeControls() {
		setImageAdapter();
		setAdapterContent();
		mGallery.setAdapter(mImageAdapter);
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Each new selection updates the title and the virus and DRM state, and hides the
			// shared message if it is showing.
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				setTitle();
				Object item = parent.getAdapter().getItem(position);
				if (item instanceof BscaCursor) {
					onGalleryItemSelected((BscaCursor)item);
				}

				// if the shared message is showing, make it go aways.
				View sharedMsg = findViewById(R.id.sharedMessage);
				if ((sharedMsg != null) && (sharedMsg.getVisibility() == View.VISIBLE)) {
					sharedMsg.setVisibility(View.GONE);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		}); // end of setOnItemSelectedListener
		

		// Acts on ACTION_UP and returns false, so the event stays unconsumed and the view's own
		// touch handling still runs.
		mSharedActionButton.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP) {
					handleSelection(v.getId());
				}
				return false;
			}
		});
		
		mAddToAlbumActionButton.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP) {
					handleSelection(v.getId());
				}
				return false;
			}
		});
		
		mDownloadActionButton.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP) {
					// Unlike the other buttons, download returns handleSelection's result on
					// ACTION_UP, so the release is consumed when the id is recognised.
					return handleSelection(v.getId());
				}
				return false;
			}
		});

		mDeleteActionButton.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP) {
					handleSelection(v.getId());
				}
				return false;
			}
		});
		
		mNewGroupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting the redraw flag makes the panel resize to three rows once the new group
				// is loaded after NewGroupActivity returns.
				mAddLayoutRedraw = true;
				startNewGroupActivity();
			}
		});
		// Done re-enables gallery scrolling and, if the panel is visible, starts the hide
		// animation and schedules the child views to be hidden after it. The saving then runs
		// whether or not the panel was showing.
		mDoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SlowFlingGallery) mGallery).setScrollState(true);
				if (mAddToGroupView.isShown()) {
					animtype=ANIMATION_TYPE.ADDLAYOUT_HIDE;
					mAddToGroupView.startAnimation(mhideaddlayout);
					mAddToGroupView.setVisibility(View.GONE);

					handleAddtoGroupVisibility();
				}
				kickOffSaveActivity();
			}
		});
		setInitialSelection();

		mCheckedGroups = new HashSet<BscaGroup>();
		
		mBscaAdapter = new BSCAAdapter(this);
		mBscaAdapter.setOnActionListener(initBscaActionListener());
		updateCurrentItemId();
		retrieveGroups();
		setTitle();
		setAddLayoutTitle();
	}
	
	/**
	 * Sets the panel title and the new-group button text for album, playlist or folder; any other
	 * group type leaves both texts unchanged.
	 */
	private void setAddLayoutTitle(){
		TextView layouttitle = (TextView) findViewById(R.id.add_layout_title);
		TextView addNewGroup = (TextView) findViewById(R.id.addlayout_newfolder_btn);
		
		switch(getGroupType()){
		case DLConstants.GROUP_TYPE_ALBUM:
			layouttitle.setText(getResources().getString(R.string.add_layout_album_title));
			addNewGroup.setText(getResources().getString(R.string.new_group_plus_album_label));
			break;
		case DLConstants.GROUP_TYPE_PLAYLIST:
			layouttitle.setText(getResources().getString(R.string.add_layout_catalog_title));
			addNewGroup.setText(getResources().getString(R.string.new_group_plus_playlist_label));
			break;
		case DLConstants.GROUP_TYPE_FOLDER:
			layouttitle.setText(getResources().getString(R.string.add_layout_folder_title));
			addNewGroup.setText(getResources().getString(R.string.new_group_plus_folder_label));
			break;
		}
	}
	
	/**
	 * Leaves mItemId unchanged when nothing is selected or the cursor has no current object.
	 */
	protected void updateCurrentItemId() {
		BscaCursor bscaCursor = (BscaCursor) mGallery.getSelectedItem();
		if ((bscaCursor != null) && (bscaCursor.getCurrentObject() != null)) {
			mItemId = bscaCursor.getCurrentObject().getId();
		}
	}

	/**
	 * Case-sensitive sort by group name, the same ordering loadGroups uses.
	 */
	protected void sortByName(List<? extends BscaGroup> list) {
		Collections.sort(list, new Comparator<BscaGroup>() {
			@Override
			public int compare(BscaGroup object1, BscaGroup object2) {
				return object1.getName().compareTo(object2.getName());
			}
		});
	}

	abstract protected void retrieveGroups();

	/**
	 * This and setAdapterContent both select mPosition; subclasses can override either one to
	 * select by other means.
	 */
	protected void setInitialSelection() {
		mGallery.setSelection(this.mPosition);
	}

	protected void setAdapterContent() {
		mGallery.setSelection(this.mPosition);
	}

	/**
	 * Looks up every view in the layout passed to onCreate. The download status views can be
	 * absent, which is why showProgress and the setStatusMessage overloads check for null.
	 */
	protected void referenceControls() {
		mGallery = (Gallery) findViewById(R.id.gallery);
		mSharedActionButton = (ImageView)findViewById(R.id.itemview_actionbar_share);
		mAddToAlbumActionButton = (ImageView)findViewById(R.id.itemview_actionbar_add);
		mDownloadActionButton = (ImageView)findViewById(R.id.itemview_actionbar_download);
		mDeleteActionButton = (ImageView) findViewById(R.id.itemview_actionbar_delete);
		mTitlebar = (TextView)findViewById(R.id.titlebar);
		mActionbarView = findViewById(R.id.itemview_actionbar_layout);
		mAddToGroupView = findViewById(R.id.add_layout);
		mGroupListView  = (ListView) findViewById(R.id.add_album_list);
		mNewGroupButton = (Button) findViewById(R.id.addlayout_newfolder_btn);
		mDoneButton = (Button) findViewById(R.id.addlayout_done_btn);
		mDLDisplay = (LinearLayout)findViewById(R.id.downloadInfoSection);
		mDLTopStatus = (LinearLayout)findViewById(R.id.downloadStatusSection);
		mDLStatusMessage = (TextView)findViewById(R.id.dl_statusMessage);
		mDLProgressBar = (ProgressBar)findViewById(R.id.dl_overallProgressBar);
		mDLProgress = (TextView)findViewById(R.id.dl_progress);
	}

	/**
	 * Does nothing when the layout has no view with this id.
	 */
	protected void setText(int viewId, String value) {
		TextView view = (TextView)findViewById(viewId);
		if (view != null) {
			view.setText(value);
		}
	}

	protected void startNewGroupActivity() {
		Intent intent = new Intent(this, NewGroupActivity.class);
		// The GROUP_TYPE extra tells NewGroupActivity which kind of group to create; the result
		// comes back to onActivityResult as NEW_GROUP.
		intent.putExtra("GROUP_TYPE", getGroupType());
		startActivityForResult(intent, NEW_GROUP);
	}
	
	abstract protected int getGroupType();

	protected void setText(int viewId, int valueResId) {
		setText(viewId, getString(valueResId));
	}

	protected void setText(int viewId, EnumMap<Metadata.Key, String>metadata, Metadata.Key key) {
		// Shows DASH when the metadata has no value for the key.
		setText(viewId, metadata.containsKey(key) ? metadata.get(key): DASH);
	}

	abstract protected void setTitle();

	/**
	 * Assumes the current object is a File. It updates mItemId and the title, marks the gallery
	 * image as not yet loaded, recomputes the virus and DRM flags, and toggles their warning views
	 * where the layout has them.
	 */
	protected void onGalleryItemSelected(BscaCursor cursor) {
		File file = (File)cursor.getCurrentObject();
		updateCurrentItemId();

		setTitle();
		((SlowFlingGallery)mGallery).setImageLoaded(false);

		mCurrentFileAvStatusOk = !FileCursor.isInfected(file);
		View warning = findViewById(R.id.virus_warning);
		if (warning != null) {
			warning.setVisibility(mCurrentFileAvStatusOk ? View.GONE : View.VISIBLE);
		}

		mCurrentFileDrmProtected = FileCursor.isDrmProtected(file);
		warning = findViewById(R.id.drm_warning);
		if (warning != null) {
			warning.setVisibility(mCurrentFileDrmProtected ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Sends the selected item to SelectShareMethodActivity with a one-element URL list that uses
	 * the small preview URL, or the medium one when the small is null. It also passes the item id
	 * both as "ID" and as "groupId", the file name as "groupTitle", the viewed group as "GROUP_ID"
	 * when set, the id list under the subclass key, and "size" only when the cursor has a
	 * CONTENT_SIZE column.
	 */
	protected void startShareActivity() {
		int position = mGallery.getSelectedItemPosition();
		Object item = mGallery.getAdapter().getItem(position);
		Intent intent = new Intent(this, SelectShareMethodActivity.class);
		Cursor c = (Cursor)item;
		String url = c.getString(c.getColumnIndex("SMALL_PREVIEW_URL"));
		if (url == null) {
			url = c.getString(c.getColumnIndex("MEDIUM_PREVIEW_URL"));
		}
		List<String>urls = Arrays.asList(url);
		intent.putStringArrayListExtra("url", new ArrayList<String>(urls));
		if (item instanceof Cursor) {
			intent.putExtra("ID", c.getString(c.getColumnIndex("ID")));
			if (mGroupId != null) {
				intent.putExtra("GROUP_ID", mGroupId);
			}

			String itemId = c.getString(c.getColumnIndex("ID"));
			intent.putExtra("groupId", itemId);
			intent.putExtra("groupTitle", c.getString(c.getColumnIndex("FILE_NAME")));
			intent.putExtra(itemKeyExtra(), new ArrayList(Arrays.asList(itemId)));
			
			int sizeColumnIndex = c.getColumnIndex("CONTENT_SIZE");
			if (sizeColumnIndex >= 0) {
				long size = c.getLong(sizeColumnIndex);
				intent.putExtra("size", size);
			}
			
		}
		startActivityForResult(intent, SHARE_ITEM);
	}
	
	/**
	 * One-button dialog showing the given message; the ok button only dismisses it.
	 */
	protected Dialog createCompleteDialog(String message) {
		DialogBuilder builder = new DialogBuilder(this);		
		builder.setMessage(message)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}

		});
		
		return builder.create();
	}
	/**
	 * Chooses the completion text from the downloaded file's type: MEDIA and FILE messages include
	 * mDownloadFilename, while TRACK and other types use the generic notice. Before any download,
	 * mDownloadFile is null and is treated as TRACK.
	 */
	protected String getDownloadMessage() {
		String message;
		com.att.eds.digitallocker.bsca.model.BscaObject.FileType ft;
		if (mDownloadFile != null) {
			 ft = mDownloadFile.getFileType();
		} else {
			ft = com.att.eds.digitallocker.bsca.model.BscaObject.FileType.TRACK;
		}

		switch (ft) {
		case MEDIA:
			message = getString(R.string.media_download_complete, mDownloadFilename);
			break;
		case TRACK:
			message = getString(R.string.downloaded_notification);
			break;
		case FILE:
			message = getString(R.string.file_download_complete, mDownloadFilename);
			break;
		default:
			message = getString(R.string.downloaded_notification);
			break;
		}
		return message;
	}
	
	/**
	 * Shown, or replaced by a toast, when MediaDownloader reports no local storage.
	 */
	private Dialog createNoStorageDialog() {
		DialogBuilder builder = new DialogBuilder(this);		
		builder.setTitle(R.string.download_no_sd_card_title)
		.setMessage(R.string.download_no_sd_card_message)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}

		});
		
		return builder.create();
	}

	/**
	 * The inflated view is kept in a field so onPrepareDialog can prefill the filename on each
	 * showing. Continue reads the edited name into mDownloadFilename and downloads only when it is
	 * non-empty; Cancel just dismisses.
	 */
	private Dialog createRequestFilenameDialog() {
		LayoutInflater factory = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  
		mRequestFilenameView = factory.inflate(R.layout.request_filename, null);
		DialogBuilder builder = new DialogBuilder(this);
		builder.setTitle(R.string.download_dialog_title)
		.setIcon(0)
		.setView(mRequestFilenameView)
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setPositiveButton(R.string.continue_with_download, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				TextView view = (TextView)mRequestFilenameView.findViewById(R.id.filename);  
				mDownloadFilename = view.getText().toString();
				if (mDownloadFilename.length() > 0) {
					download(mDownloadFilename);
				}
			}
		})
		.setType(DialogBuilder.Type.DECISION_POINT_MODAL);
		return builder.create();
	}
	
	/**
	 * A null or empty name opens the filename dialog; otherwise the file at mDownloadUrl is
	 * downloaded under that name.
	 */
	private void download(String filename) {
		if ((filename == null) || (filename.length() == 0)) {
			showDialog(DLConstants.DIALOG_REQUEST_FILENAME); // Show a dialog asking for a filename
		} else {
			download(mDownloadUrl, filename);
		}
	}

	/**
	 * Starts MediaDownloader for mItemId. Success, missing storage and an existing file each map
	 * to a dialog, or to a toast if the window has no focus; progress and any other result are
	 * ignored.
	 */
	private void download(String url, String filename) {
		Log.i(TAG, "requesting download: filename=\"" + filename + "\", url=" + url);
		MediaDownloader.MediaDownloaderClient client = new MediaDownloader.MediaDownloaderClient() {
			@Override
			public void onMediaDownloadStarted(String id, String url) {
				Log.i(TAG, "downloaded started for " + id);
			}

			@Override
			public void onMediaDownloadProgress(String id, String url, int bytesTransferred) {
				
			}

			@Override
			public void onMediaDownloadComplete(String id, String url, MediaDownloader.Result result) {
				if (result == MediaDownloader.Result.SUCCESS) {
					attemptDialog(DLConstants.DIALOG_COMPLETE);
				} else if (result == MediaDownloader.Result.NO_LOCAL_STORAGE) {
					attemptDialog(DLConstants.DIALOG_NO_SD_CARD);
				} else if (result == MediaDownloader.Result.FILE_ALREADY_EXISTS) {
					attemptDialog(DLConstants.DIALOG_FILE_EXISTS);
				}
			}
		};
		MediaDownloader.download(getApplicationContext(), mItemId, url, filename, true, client);
	}
	
	/**
	 * Fills mDownloadFile, mDownloadUrl and mDownloadFilename from the selected row, adjusting the
	 * name's extension with BscaCursor.checkExtensionWithFormat, then downloads. Nothing happens
	 * when the selected item is not a BscaCursor.
	 */
	private void downloadMedia() {
		int position = mGallery.getSelectedItemPosition();
		Object item = mGallery.getAdapter().getItem(position);
		if (item instanceof BscaCursor) {
			BscaCursor c = (BscaCursor)item;
			mDownloadFile = (File)c.getCurrentObject();
			mDownloadUrl = mDownloadFile.getUrl();
			mDownloadFilename = mDownloadFile.getName();
			mDownloadFilename= BscaCursor.checkExtensionWithFormat(mDownloadFilename, mDownloadFile);
			download(mDownloadFilename);
		}
	}

	/**
	 * Joins the collection names with separator between them: "Trips" and "Family" with ", " give
	 * "Trips, Family"; an empty list gives "". The capacity of 5 characters per group is only an
	 * initial size hint.
	 */
	protected String joinCollectionsNames(File file, String separator) {
		Iterator<BscaGroup> iter = file.getCollections().iterator(); 
		StringBuffer sb = new StringBuffer(file.getCollections().size() * 5);
		while (iter.hasNext()) {
			BscaGroup group = iter.next();
			sb.append(group.getName());
			
			if (iter.hasNext()) {
				sb.append(separator);
			}
		} 
		return sb.toString();
	}
	
	abstract protected void startEditActivity();

	abstract protected void setImageAdapter();
	
	/**
	 * Hides the panel and its controls after 1000 ms, letting the hide animation finish first.
	 */
	private void handleAddtoGroupVisibility() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				mAddToGroupView.setVisibility(View.GONE);
				mNewGroupButton.setVisibility(View.GONE);
				mDoneButton.setVisibility(View.GONE);
				mGroupListView.setVisibility(View.GONE);
			}
		}, ADD_LAYOUT_ANIMATION_TIME); 
	}

	/*
	 * Handles the back key before confirmation of the add_to_folder operation.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			mAddToAlbumActionButton.setVisibility(View.VISIBLE);
			if(mAddToGroupView.isShown() && (animtype.equals(ANIMATION_TYPE.NONE))) {
				Animation hideaddlayout =  AnimationUtils.loadAnimation(this, R.anim.hide_action_bar);
				animtype=ANIMATION_TYPE.ADDLAYOUT_HIDE;
				mAddToGroupView.startAnimation(hideaddlayout);
				if(!mActionbarView.isShown()) {
					handleAddtoGroupVisibility();
				}
				((SlowFlingGallery) mGallery).setScrollState(true);
				return true;
			}else if(mAddToGroupView.isShown() && !(animtype.equals(ANIMATION_TYPE.NONE))) {
				((SlowFlingGallery) mGallery).setScrollState(true);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds a new adapter on each call from the current mGroups and mCheckedGroups, with this
	 * activity as the thumbnail listener.
	 */
	protected void refreshGroupList() {
		ListAdapter adapter = BscaGroupAdapterFactory.getGroupListAdapter(this, mGroups, mCheckedGroups, this);
		mGroupListView.setAdapter(adapter);
	}	
	
	@Override
	abstract public void setGroupThumbnail(BscaGroup group, ImageView view, int index);
	
	/**
	 * Collects the ids of the item's collections and adds the viewed group's id: an item in {A, B}
	 * viewed from group C gives {A, B, C}. Null collections give only the current id, or an empty
	 * set when that is also null.
	 */
	protected Set<String> getCollectionsIds(File item, String currentGroupId) {
		List<BscaGroup> collections = item.getCollections();
		Set<String> collectionsIds = new HashSet<String>();
		if (collections != null) {
			for (BscaGroup group : collections) {
				collectionsIds.add(group.getId());
			}
		}
		if (currentGroupId != null) {
			collectionsIds.add(currentGroupId);
		}
		return collectionsIds;
	}
	
	/**
	 * Diffs the ticked groups against the item's memberships. With memberships {A, B} and ticks
	 * {B, C}, it adds the item to C and removes it from A, so both counters become 2. Because
	 * getCollectionsIds includes mGroupId, unticking the viewed group removes the item from it as
	 * well. Each removed group also has its thumbnail dropped from the caches when it shows this
	 * item.
	 */
	protected void kickOffSaveActivity() {
		Log.d(TAG, "kickOffSaveActivity()");
		mNumberOfUpdatesToGo = 0;
		mNumberOfSuccessfulUpdates = 0;
		File item = getCurrentItem(mItemId);
		Set<String> collectionsIds = getCollectionsIds(item,mGroupId);
		Set<String> checkedGroupsIds = new HashSet<String>();

		for (BscaGroup group : mCheckedGroups) {
			checkedGroupsIds.add(group.getId());
			if (!collectionsIds.contains(group.getId())) {		
				mNumberOfUpdatesToGo++;
				addItemToGroup(mItemId, group.getId());
			} else {
				Log.d(TAG, "keeping in the current album");
			}
		}
		
		for (String groupId : collectionsIds) {
			if (!checkedGroupsIds.contains(groupId)) {	
				mNumberOfUpdatesToGo++;
				removeItemFromGroup(mItemId, groupId);
				removeThumbnailFromCache(item,groupId);
			}
		}
		mNumberOfUpdatesTotal = mNumberOfUpdatesToGo;
	}
	
	/**
	 * Subclass hooks: membership changes, the BSCA result listener, the intent key for item ids in
	 * sharing, and a lookup of the File for an id.
	 */
	protected abstract void addItemToGroup(String itemId, String groupId);
	protected abstract void removeItemFromGroup(String itemId, String groupId);
	protected abstract BSCAAdapter.OnActionListener initBscaActionListener();
	protected abstract String itemKeyExtra();
	protected abstract File getCurrentItem(String itemId);

	/**
	 * Shows or hides the download info section when the layout has one.
	 */
	protected void showProgress(boolean b) {
		if (mDLDisplay != null) {
			mDLDisplay.setVisibility(b ? View.VISIBLE :  View.GONE);
		}
	}
	
	/**
	 * Uses a dialog while the window has focus; otherwise, for example when another screen is in
	 * front, it uses a toast.
	 */
	private void attemptDialog(int id) {
		if (hasWindowFocus()) {
			showDialog(id);
		} else {
			showToast(id);
		}
	}

	/**
	 * Sets "tap to view" or "preview not available" from the cached openability of the file with
	 * this id; the first call for an id looks the file up in the customer model.
	 */
	protected void setStatusMessage(String itemId) {
		if  (mDLStatusMessage != null) {
			Boolean isOpenable = resultCache.get(itemId);
			if (isOpenable == null) {
                File file = mApplication.getCustomer().getFile(itemId);
				isOpenable = MimeTypeUtil.isAppOpenable(file.getName(), MimeTypeUtil.getMimeFromExt(file.getExtension()));
				resultCache.put(itemId, isOpenable);
			}
			mDLStatusMessage.setText((isOpenable.booleanValue())? R.string.tap_to_view: R.string.preview_not_available);
		}
	}
	
	/**
	 * Same as the id-based overload, but reads the name and extension from the given file instead
	 * of looking it up.
	 */
	protected void setStatusMessage(File item) {
		if  (mDLStatusMessage != null) {
			Boolean isOpenable = resultCache.get(item.getId());
			if (isOpenable == null) {
				isOpenable = MimeTypeUtil.isAppOpenable(item.getName(), MimeTypeUtil.getMimeFromExt(item.getExtension()));
				resultCache.put(item.getId(), isOpenable);
			}
			mDLStatusMessage.setText((isOpenable.booleanValue())? R.string.tap_to_view: R.string.preview_not_available);
		}
	}
		
	/**
	 * Short toast placed 20 pixels above the bottom; its text is chosen by dialog id, and unknown
	 * ids get the generic download notice.
	 */
	private void showToast(int id) {
		Toast toast = Toast.makeText(getApplication(), R.string.downloaded_notification, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 20);
		toast.setDuration(Toast.LENGTH_SHORT);
		switch (id) {
		case DLConstants.DIALOG_NO_SD_CARD:
			toast.setText(R.string.download_no_sd_card_message);
			break;
		case DLConstants.DIALOG_FILE_EXISTS:
			toast.setText(R.string.download_file_exists);
			break;
		case DLConstants.DIALOG_COMPLETE:
			toast.setText(getDownloadMessage());
			break;
		default:
			toast.setText(R.string.downloaded_notification);
			break;
		}
		toast.show();		
	}

	/**
	 * Removes the selected item from the cursor and from the viewed group in the customer model,
	 * and drops that group's thumbnail from the caches when it shows this item. It then reselects
	 * the same index, clamps it, refreshes the title and flags while rows remain, finishes when
	 * none remain, and moves mItemId to the new selection. Unlike updateActivityItem, it does not
	 * update the returned result.
	 */
	protected void refreshGallery() {
		BscaCursor bscaCursor = (BscaCursor) mGallery.getSelectedItem();
		File item = (File) bscaCursor.getCurrentObject();
		int currentPos = bscaCursor.getPosition();
		bscaCursor.deleteObject(bscaCursor.getCurrentObject());
		mApplication.getCustomer().removeItemFromGroup(item, mGroupId);
		removeThumbnailFromCache(item,mGroupId);
		mGallery.setSelection(currentPos);
		final boolean cursorOutOfIndex = adjustGalleryWithinBounds();
		if (bscaCursor.getCount() > 0) {
			setTitle();
			onGalleryItemSelected(bscaCursor);
		}

		if (cursorOutOfIndex) {
			finish();
		}

		bscaCursor = (BscaCursor) mGallery.getSelectedItem();
		if (bscaCursor != null) {
			mItemId = bscaCursor.getCurrentObject().getId();
		}
	}

	// Drops the album thumbnail from the caches when it shows the given item.
	private void removeThumbnailFromCache(File item,String groupId) {
		// Only Media items are checked. The group thumbnail is dropped only when the album's first
		// preview URL equals the item's first preview URL; the memory cache entry for the group is
		// then replaced with nulls and the disk entry deleted, so neither cache keeps serving that
		// image.
		if(item instanceof Media) {
			Album album = mApplication.getCustomer().getAlbum(groupId);

			if(album!=null && 
					album.getPreviews()!=null && 
					!album.getPreviews().isEmpty() && 
					album.getPreviews().get(0).getUrl() !=null &&
					item.getPreviews()!=null &&
					!item.getPreviews().isEmpty() &&
					 album.getPreviews().get(0).getUrl().equals(item.getPreviews().get(0).getUrl())){

				mApplication.getImageRetriever().getThumbMemCache().addImageToCache(groupId,null,null);
				mApplication.getImageRetriever().getThumbDiskCache().deleteItemFromCache(groupId);
			}
		}
	}

	/**
	 * Sets the activity result with the given code and the running removal count and id list.
	 */
	protected void setAmountRemoved(int resultCode) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("amountRemoved", mAmountRemoved);
		resultIntent.putExtra("removedItemIds", mRemovedItemIds);
		setResult(resultCode, resultIntent);
	}

	/**
	 * Subclasses provide the cache clean-up and the no-argument delete and download confirmation
	 * dialogs that onCreateDialog uses.
	 */
	protected abstract void clearCacheOnItemDelete();
	protected abstract Dialog createConfirmDeleteDialog();
	protected abstract Dialog createConfirmDownloadDialog();

}
