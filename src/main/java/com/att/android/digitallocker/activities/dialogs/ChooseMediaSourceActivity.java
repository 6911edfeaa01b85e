/*
 * A dialog-styled activity offers ways to add media (take a photo, record a video, pick from the
 * device gallery, pick from the locker, or upload everything) and reports the choice back to its
 * caller through setResult before finishing. The "requestCode" extra on the launching intent
 * decides which buttons show. Through a global layout listener it also decides how tall the window
 * is. Each button starts a child activity for result, and onActivityResult turns that child's
 * outcome into this activity's own result and a media-chosen code on the application. Upload-all
 * first runs a size and duplicate calculation, may pass through a duplicate prompt or a size
 * prompt, and ends at a confirmation dialog whose positive button sets the result.
 */
package com.att.android.digitallocker.activities.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.DLBaseActivity;
import com.att.android.digitallocker.activities.DuplicateFilePromptActivity;
import com.att.android.digitallocker.activities.MediaGridSelectActivity;
import com.att.android.digitallocker.activities.ShareFromLockerActivity;
import com.att.android.digitallocker.activities.UploadAllPromptActivity;
import com.att.android.digitallocker.activities.common.CustomGalleryActivity;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.async.disk.ImageDeviceLoaderTask;
import com.att.android.digitallocker.utils.BitmapOptimizer;
import com.att.android.digitallocker.utils.ConfigurationManager;
import com.att.android.digitallocker.utils.ConnectionMonitor;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.android.digitallocker.utils.DialogBuilder;
import com.att.android.digitallocker.utils.DigitalLockerFormatter;
import com.att.android.digitallocker.utils.ImageEventManager;
import com.att.android.digitallocker.utils.MediaDownloader;
import com.att.android.digitallocker.utils.UploadSizeCalculator;
import com.att.android.digitallocker.utils.UserPreferenceMetadata;

import java.io.File;

public class ChooseMediaSourceActivity extends
		DLBaseActivity {

	private static final String TAG = "DigitalLocker.ChooseMediaSourceActivity";

	/**
	 * Extra key for a string array of media URIs, read from the launching intent and forwarded
	 * unchanged to the gallery.
	 */
	private static final String EXTRA_KEY = "selectedMediaURI";
	/**
	 * TAKE_PHOTO, CHOOSE and DUPLICATE_PROMPT also serve as values of the incoming "requestCode"
	 * extra, where TAKE_PHOTO is the default and DUPLICATE_PROMPT selects the add-to-group layout.
	 */
	private static final int TAKE_PHOTO = 1;// request code
	private static final int TAKE_VIDEO = 2;// request code
	private static final int CHOOSE = 3;// request code
	private static final int DUPLICATE_PROMPT = 5;// request code

	/**
	 * Text size applied to both buttons of the upload-all confirmation dialog.
	 */
	private static int UPLOAD_MEDIA_DIALOG_TEXT_SIZE = 15;
	private static final int ADD_TO_ALBUM_MY_LOCKER_SELECT = 6;// request code

	private Button mTakePhotoButton;
	private Button mTakeVideoButton;
	private Button mChooseMediaButton;
	private Button mUploadAllButton;
	private Button mChooseMyLockerMediaButton;
	private Button mCancelButton;
	/**
	 * Set only by startChooseMediaActivity; it is null when the caller sent no list.
	 */
	private String[] mURIList;

	/**
	 * Built in createListeners and attached in initializeControls; referenceControls may replace
	 * the locker listener in between, so that order must hold.
	 */
	private View.OnClickListener mChooseMediaOnClickListener;
	private View.OnClickListener mUploadAllOnClickListener;
	private View.OnClickListener mChooseMyLockerOnClickListener;
	private View.OnClickListener mPhotoOnClickListener;
	private View.OnClickListener mVideoOnClickListener;
	private View.OnClickListener mCancelOnClickListener;

	private ImageEventManager mImageEventManager;

	/**
	 * Raw counts reported by the duplicate calculation; the prompts use them instead of fresh
	 * counts when "update_dups" is false.
	 */
	private int mOriginalImageCount = 0;
	private int mOriginalVideoCount = 0;
	
	/**
	 * Request code for UploadAllPromptActivity, which is shown when a large upload would go over
	 * mobile data.
	 */
	private static final int UPLOAD_ALL = 4;
	
	/**
	 * Builds the UI only when the application started normally; otherwise the activity has no
	 * layout. Listeners must exist before referenceControls can replace one and before
	 * initializeControls attaches them, and readjustHeight needs the inflated layout.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mApplication.hasAppStartedNormally()) {
			setContentView(R.layout.choose_media_source);
			adjustDialogLayout();

			createListeners();
			referenceControls();
			initializeControls();
			readjustHeight();

		}

	}

	/**
	 * Registers treeListener so that the window height is computed after the buttons are measured,
	 * since heights read before layout are zero.
	 */
	private void readjustHeight() {
		LinearLayout v = (LinearLayout) findViewById(R.id.chooseLayout);
		ViewTreeObserver vto = v.getViewTreeObserver();

		vto.addOnGlobalLayoutListener(treeListener);
	}

	private ViewTreeObserver.OnGlobalLayoutListener treeListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			View v = findViewById(R.id.chooseLayout);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Converts 15 dp to pixels, rounded to the nearest pixel: at density 2.0, 15 × 2 + 0.5
			// = 30.5, which is truncated to 30.
			int px15inDp = (int) (15 * getResources().getDisplayMetrics().density + 0.5f);
			int titleHeight = findViewById(R.id.buttonText).getHeight()
					+ px15inDp;
			int btnHeight = findViewById(R.id.chooseMediaButton).getHeight()
					+ px15inDp;
			int cancelHeight = findViewById(R.id.cancelButton).getHeight()
					+ px15inDp;

			// The listener stays registered until all three views report a non-zero height, so a
			// pass that saw zero heights is followed by a recalculation on a later pass.
			if ((findViewById(R.id.buttonText).getHeight() != 0
					&& findViewById(R.id.chooseMediaButton).getHeight() != 0 && findViewById(
					R.id.cancelButton).getHeight() != 0)) {
				v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}

			// At density 2.0, with a title of 60, buttons of 90 and a cancel button of 90, this
			// gives 90 + 120 + 4 × 120 = 690 pixels for the photo layout, or 90 + 120 + 2 × 120 =
			// 450 otherwise.
			lp.height = titleHeight + cancelHeight;
			int requestCode = getIntent().getIntExtra(
					"requestCode", TAKE_PHOTO);
			// A missing extra defaults to TAKE_PHOTO and so gets the four-button height; CHOOSE
			// and DUPLICATE_PROMPT get two.
			if (requestCode == TAKE_PHOTO) {
				// room for four buttons
				lp.height += btnHeight * 4;
			} else {
				// room for two buttons
				lp.height += btnHeight * 2;
			}

			getWindow().setAttributes(lp);
		}

	};

	/**
	 * Wires each button to the listener held in the field at call time, so a listener reassigned
	 * after this call would never reach its button.
	 */
	private void initializeControls() {
		mTakePhotoButton.setOnClickListener(mPhotoOnClickListener);
		mTakeVideoButton.setOnClickListener(mVideoOnClickListener);
		mChooseMediaButton.setOnClickListener(mChooseMediaOnClickListener);
		mUploadAllButton.setOnClickListener(mUploadAllOnClickListener);
		mChooseMyLockerMediaButton
				.setOnClickListener(mChooseMyLockerOnClickListener);
		mCancelButton.setOnClickListener(mCancelOnClickListener);
	}

	/**
	 * Looks up the buttons, then tailors the layout from the "requestCode" extra: CHOOSE means
	 * sharing, DUPLICATE_PROMPT means adding to a group, and any other value gives the default
	 * capture and upload menu.
	 */
	private void referenceControls() {
		mTakePhotoButton = (Button) findViewById(R.id.takePhotoButton);
		mTakeVideoButton = (Button) findViewById(R.id.takeVideoButton);
		mChooseMediaButton = (Button) findViewById(R.id.chooseMediaButton);
		mUploadAllButton = (Button) findViewById(R.id.uploadAllButton);
		mChooseMyLockerMediaButton = (Button) findViewById(R.id.chooseMyLockerMediaButton);
		mCancelButton = (Button) findViewById(R.id.cancelButton);

		int requestCode = getIntent().getIntExtra("requestCode",
				TAKE_PHOTO);

		if (requestCode == CHOOSE) {
			// With GLOBAL_SHARE set, the gallery opens at once without waiting for a tap, or the
			// no-storage dialog shows if external media is unavailable.
			if (getIntent().getBooleanExtra("GLOBAL_SHARE", false)) {
				if (mApplication.checkExternalMediaSource()) {
					startChooseMediaActivity(false);
				} else {
					// no storage dialog
					showDialog(DLConstants.DIALOG_NO_SD_CARD);
				}
			} else { // share from home screen
				mUploadAllButton.setVisibility(View.GONE);
				mTakePhotoButton.setVisibility(View.GONE);
				mTakeVideoButton.setVisibility(View.GONE);
				((TextView) findViewById(R.id.buttonText))
						.setText((R.string.home_page_share_button_text));
				mChooseMediaButton
						.setText(R.string.choose_media_source_from_device_button);
				((ImageView) findViewById(R.id.buttonImage))
						.setImageResource(R.drawable.modal_share);
			}
		} else if (requestCode == DUPLICATE_PROMPT) {
			mUploadAllButton.setVisibility(View.GONE);
			mTakePhotoButton.setVisibility(View.GONE);
			mTakeVideoButton.setVisibility(View.GONE);
			// The title shows the "groupName" extra with "Add to " in front.
			final String groupName = "Add to "
					+ getIntent().getStringExtra("groupName");
			final String groupId = getIntent().getStringExtra("groupId");
			// Read as an int extra and widened to long before being passed to the grid select
			// screen.
			final long groupCount = getIntent().getIntExtra("groupCount", 0);
			((TextView) findViewById(R.id.buttonText)).setText(groupName);

			mChooseMediaButton
					.setText(R.string.choose_media_source_choose_from_device_button);
			mChooseMyLockerMediaButton
					.setText(R.string.choose_media_source_choose_mylocker_media_button);

			// Replaces the listener built in createListeners; it takes effect only because
			// initializeControls runs afterwards and attaches this one.
			mChooseMyLockerOnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startMediaMultiSelectActivity(groupName, groupId, groupCount);
				}
			};

			findViewById(R.id.buttonImage).setVisibility(View.GONE);
		} else {
			// In the default menu the locker button is hidden. Upload-all is hidden too once the
			// user's preference records that upload-all was done, or when the caller was the
			// upload details screen.
			mChooseMyLockerMediaButton.setVisibility(View.GONE);
			int callingActivity = getIntent().getIntExtra(
					"UPLOAD_ALL", -1);
			if (UserPreferenceMetadata
					.getBoolean(
							this,
							mApplication.getUserID(),
							"prefUserHasUploadedAll")
					|| callingActivity == DLConstants.UPLOAD_ALL_CALLED_FROM_UPLOAD_DETAILS) {
				mUploadAllButton.setVisibility(View.GONE);
			}
		}
	}

	private void createListeners() {
		mChooseMediaOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the gallery only when external media is available; caller false marks a
				// normal pick, not a retry after a failed photo.
				if (mApplication.checkExternalMediaSource()) {
					startChooseMediaActivity(false);
				} else {
					showDialog(DLConstants.DIALOG_NO_SD_CARD);
				}

			}
		};
		mUploadAllOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Context ctx = v.getContext();
				// Upload-all flow: check storage, refuse while a previous upload-all is flagged as
				// running, and otherwise size both the image and the video stores.
				if (mApplication.checkExternalMediaSource()) {
					// The in-progress flag is read under the user name stored in preferences, not
					// under mApplication.getUserID().
					String user = UserPreferenceMetadata.getString(getApplicationContext(), "ATTLocker",
							"prefUserName");
					if (UserPreferenceMetadata.getBoolean(
							ctx,
							user,
							"prefUploadAllInProgress"))
						// upload all in progress dialog
						showDialog(DLConstants.DIALOG_UPLOAD_ALL_IN_PROGRESS);
					else {

						String[] mediaUris = {
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI
										.toString(),
								MediaStore.Video.Media.EXTERNAL_CONTENT_URI
										.toString() };
						
						// The calculator reports through two callbacks: the total size is stored
						// on the application, and the duplicate count decides the next step;
						// handleUpload reads that stored size.
						UploadSizeCalculator calculateUploadSize = new UploadSizeCalculator(
								ChooseMediaSourceActivity.this);

						// stores the calculated upload size
						UploadSizeCalculator.OnActionListener actionListener = new UploadSizeCalculator.OnActionListener() {
							
							@Override
							public void onActionComplete(long uploadSize) {
								mApplication.setUploadSize(uploadSize);
							}
						};

						// prompts about duplicates if any were found
						UploadSizeCalculator.OnDuplicateCountListener duplicateCountlistner = new UploadSizeCalculator.OnDuplicateCountListener() {
							@Override
							public void updateDuplicateCount(
									long dupFileCount,
									long uploadFileCount,
									long duplicateUploadSize,
									int originalImageCount,
									int originalVideoCount) {
								// With duplicates, the raw image and video counts are kept for the
								// prompts, used when the extras merged back from the duplicate
								// prompt set "update_dups" to false. That prompt's result returns
								// to onActivityResult as DUPLICATE_PROMPT. With no duplicates the
								// flow goes straight to handleUpload.
								if (dupFileCount > 0) {
									mOriginalImageCount = originalImageCount;
									mOriginalVideoCount = originalVideoCount;
									Intent i = new Intent(
											ChooseMediaSourceActivity.this,
											DuplicateFilePromptActivity.class);
									i.putExtra(
											"duplicate_file_count",
											dupFileCount);
									i.putExtra(
											"upload_file_count",
											uploadFileCount);
									i.putExtra(
											"dup_upload_size",
											duplicateUploadSize);
									startActivityForResult(i, DUPLICATE_PROMPT);
								} else {
									handleUpload();
								}
							}
						};
						
						// start calculating total upload size
						calculateUploadSize.setFilePathFiltering(true);
						calculateUploadSize.setOnActionListener(actionListener); 
						calculateUploadSize.setOnDuplicateCountListener(duplicateCountlistner); 
						calculateUploadSize.execute(mediaUris);
					}
				} else {
					showDialog(DLConstants.DIALOG_NO_SD_CARD);
				}

			}
		};

		// Default locker listener for sharing from the locker; in add-to-group mode
		// referenceControls replaces it.
		mChooseMyLockerOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startChooseMyLockerMediaActivity();
			}
		};

		mPhotoOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startTakePhotoActivity();
			}
		};
		mVideoOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startTakeVideoActivity();
			}
		};
		// Finishes without calling setResult, so the caller gets whatever result was last set, by
		// default canceled.
		mCancelOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		};
	}

	/**
	 * Launch activity for selecting the media type from Attlocker
	 * 
	 * @param groupName
	 * @param groupId
	 * @param groupCount
	 */
	protected void startMediaMultiSelectActivity(String groupName,
			String groupId, long groupCount) {
		// The group title and id go in a Bundle, while the count, the selectAll flag and the
		// group's existing content ids are separate extras; the content id list is forwarded as
		// received, null if absent.
		Intent i = new Intent(this, MediaGridSelectActivity.class);
		Bundle b = new Bundle();
		b.putString("groupTitle", groupName);
		b.putString("groupId", groupId);
		i.putExtras(b);
		i.putExtra("itemCount", groupCount);
		i.putExtra("selectAll", false);
		i.putExtra("groupContentIds",
				getIntent().getStringArrayListExtra("groupContentIds"));
		// The result returns to onActivityResult, which re-tags it as
		// RESULT_ADD_TO_ALBUM_FROM_LOCKER only when it is RESULT_OK with data.
		startActivityForResult(i, ADD_TO_ALBUM_MY_LOCKER_SELECT);
	}

	/**
	 * Shows the upload size prompt for large uploads on mobile data,
	 * otherwise the upload all confirmation
	 */
	private void handleUpload() {
		// The threshold is set in megabytes and scaled to bytes. A setting of 50 gives 50 ×
		// 1048576 = 52,428,800, so on mobile data a 60 MB upload goes to the size prompt and a 40
		// MB one to the confirmation dialog. In any network state other than MOBILE the
		// confirmation dialog is used.
		if (ConnectionMonitor.getNetworkState() == ConnectionMonitor.NetworkState.MOBILE
				&& mApplication.getUploadSize() > (ConfigurationManager
						.getWifiUploadPromptMb() * 1048576f)) {
			startUploadAllActivity();
		} else {
			// OK to launch upload
			if (!isFinishing())
				// upload all confirmation dialog
				showDialog(DLConstants.DIALOG_CONFIRM_UPLOAD_MEDIA);
		}

	}

	/**
	 * caller is true only when this is re-launched from onActivityResult after a photo produced no
	 * usable URI. The flag, the "fromUploadDetail" extra, the optional URI list and the incoming
	 * request code are all forwarded to the gallery.
	 */
	protected void startChooseMediaActivity(boolean caller) {

		Intent chooseIntent = new Intent(this, CustomGalleryActivity.class);

		// check if is called from detail screen
		boolean updateTotal = getIntent().getBooleanExtra(
				"fromUploadDetail", false);
		chooseIntent.putExtra("fromUploadDetail", updateTotal);
		chooseIntent.putExtra("caller", caller);
		mURIList = getIntent().getStringArrayExtra(EXTRA_KEY);
		if (mURIList != null) {
			chooseIntent.putExtra(EXTRA_KEY, mURIList);
		}

		// A missing "requestCode" extra is forwarded as 0 here, unlike elsewhere in this class,
		// where it defaults to TAKE_PHOTO.
		chooseIntent.putExtra(
				"requestCode",
				getIntent().getIntExtra(
						"requestCode", 0));
		
		startActivityForResult(chooseIntent, CHOOSE);
	}

	/**
	 * Uses the CHOOSE request code, so a locker pick returns through the same branch of
	 * onActivityResult as a gallery pick.
	 */
	protected void startChooseMyLockerMediaActivity() {
		Intent i = new Intent(this, ShareFromLockerActivity.class);
		startActivityForResult(i, CHOOSE);
	}

	/**
	 * Marks manual photo capture on the application and starts watching for new camera images
	 * before the camera opens, so the new image's URI can be found afterwards. The camera is asked
	 * to write to a fixed temporary file in the download directory.
	 */
	protected void startTakePhotoActivity() {
		mApplication.setTakingManualMedia(true, false);
		mImageEventManager = new ImageEventManager(this);
		mImageEventManager.listenForCameraEvents();

		File f = new File(MediaDownloader.getDownloadDirectory()
				+ File.separator + "test.jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		startActivityForResult(intent, TAKE_PHOTO);
	}

	/**
	 * Video capture sets no output file and creates no observer; the recorder's result intent is
	 * returned as it is.
	 */
	protected void startTakeVideoActivity() {
		mApplication.setTakingManualMedia(false, true);
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		startActivityForResult(intent, TAKE_VIDEO);
	}

	/**
	 * Unregisters the camera observer whenever one was created. The manual-media flag is reset
	 * only when the activity is really finishing, not when it is being recreated.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mImageEventManager != null) {
			// just in case there was no photo taken
			mImageEventManager.unRegisterContentObserver();
		}

		// just in case it wasn't reset to false when takePhoto returned a null
		// Uri
		if (isFinishing()) {
			mApplication.setTakingManualMedia(false, false);
		}
	}

	/**
	 * Every child result arrives here, and in most cases the method sets a result and finishes.
	 * There are two exceptions: a confirmed duplicate prompt continues to handleUpload, and a
	 * photo without a usable URI reopens the gallery.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mApplication.setTakingManualMedia(false, false);
		Uri uri = null;
		Log.d(TAG, "onActivityResult(): resultCode = " + resultCode);

		// The chosen media is passed straight through. In add-to-group mode a non-null result is
		// re-tagged as RESULT_ADD_TO_ALBUM_FROM_UPLOAD, overriding the code set just before.
		if (requestCode == CHOOSE) {
			setResult(resultCode, data);
			mApplication.setmMediaChoosen(2);

			if ((getIntent().getIntExtra("requestCode", TAKE_PHOTO) == DUPLICATE_PROMPT)
					&& data != null) {
				setResult(DLConstants.RESULT_ADD_TO_ALBUM_FROM_UPLOAD, data);
			}

		}
		if (requestCode == ADD_TO_ALBUM_MY_LOCKER_SELECT && data != null) {
			if (resultCode == RESULT_OK) {
				setResult(DLConstants.RESULT_ADD_TO_ALBUM_FROM_LOCKER, data);
			}
		}

		if (TAKE_PHOTO == requestCode) {
			mApplication.setmMediaChoosen(1);// value 1 for photo
			// On cancel, camera events are ignored and the temporary file is removed; the canceled
			// result is then set after this branch.
			if (resultCode == RESULT_CANCELED) {
				if (mImageEventManager != null) {
					mImageEventManager.ignoreCameraEvents();
				}

				deleteTempFile();
			} else if (RESULT_OK == resultCode) {
				// Finds the photo in two steps: its content URI from the observer or a saved
				// preference, then its file path in the media store; an empty path means the image
				// is not indexed.
				String imagePath = null;
				Uri imageUri = getLastCameraImageUri();
				if (imageUri != null) {
					imagePath = getRealPathFromURI(imageUri);
				}

				mApplication.setTakingManualMedia(true, false);

				File fi = null;
				Bitmap bmp = null;
				try {
					// With no indexed path, the temporary file is decoded instead, with scaled
					// options 2, and passed with its path to rotateJpegBitmap. A null pointer or
					// out-of-memory failure only leaves bmp null.
					if (imagePath != null && imagePath.length() > 0) {
						fi = new File(imagePath);
					} else {
						fi = new File(MediaDownloader.getDownloadDirectory()
								+ File.separator + "test.jpg");
					}

					if (fi != null)
						bmp = ImageDeviceLoaderTask.rotateJpegBitmap(BitmapFactory.decodeFile(
								fi.getAbsolutePath(),
								BitmapOptimizer
										.getDLScaledBitmapOptions(2)), fi.getAbsolutePath());
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}

				if (fi != null) { // Delete the file
					try {
						// If the first decode failed, a second attempt uses scaled options 8. The
						// temporary file is deleted afterwards, whichever file was decoded.
						if (bmp == null) {
							// If rotateJpegImage didn't load up the bitmap yet
							bmp = BitmapFactory
	
									.decodeFile(fi.getAbsolutePath(),
	
									BitmapOptimizer
	
											.getDLScaledBitmapOptions(8));
						}

						deleteTempFile();
					} catch (SecurityException se) {
						se.printStackTrace();
					}

				}

				// An indexed photo keeps its own URI. Otherwise the decoded bitmap is inserted
				// into the image store and the returned string is parsed; uri stays null if the
				// insert returns null.
				if (imagePath == null || imagePath.length() == 0) {
					String u = MediaStore.Images.Media.insertImage(
							getContentResolver(), bmp, null, null);

					if (u != null) {
							uri = Uri.parse(u);						
					}
				} else {
					uri = imageUri;
				}

				// Recycled once the URI is known, since nothing later in the method uses the
				// bitmap.
				if (bmp != null) {
					bmp.recycle();
					bmp = null;
				}

				// The result reuses this activity's launch intent, with its data set to the photo
				// URI.
				data = getIntent();
				mApplication.setTakingManualMedia(false, false);

				// Just in case something happened and the image wasn't set
				if (uri == null) {
					// With no URI, this falls back to the gallery with caller true and returns
					// early, so this activity stays open for that result.
					startChooseMediaActivity(true);
					return;
				} else {
					data.setData(uri);
				}
			}
			setResult(resultCode, data);
		}

		if (requestCode == TAKE_VIDEO) {
			mApplication.setmMediaChoosen(1);// value 1 for video
			setResult(resultCode, data);
		}
		// The size prompt was accepted: the result carries "update_dups" from this activity's
		// intent, which may hold values merged in from the duplicate prompt.
		if (requestCode == UPLOAD_ALL && resultCode == RESULT_OK) {
			mApplication.setmMediaChoosen(3);// value 3 for upload all
			data.putExtra("update_dups", getIntent()
					.getBooleanExtra("update_dups", true));

			setResult(resultCode, data);

		}

		// A confirmed duplicate prompt merges its extras into this activity's intent, so later
		// reads of "update_dups" see its choice, and the upload then continues. Any other outcome
		// of any request closes the activity.
		if (requestCode == DUPLICATE_PROMPT) {
			if (resultCode == RESULT_OK) {
				getIntent().putExtras(data);
				handleUpload();
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * Prefers the URI seen by the camera observer. Without an observer it falls back to a URI
	 * saved in the user's preferences and clears it, so it is used only once.
	 */
	private Uri getLastCameraImageUri() {
		Uri imageUri = null;

		if (mImageEventManager != null) {
			imageUri = mImageEventManager.getNewImageUri();
			mImageEventManager.cameraIntentComplete();
		} else {
			String imageUrl = UserPreferenceMetadata.getString(
					this.getApplicationContext(), (((DigitalLockerApplication) getApplication()).getUserID()), "takePhotoImageUrl");
			if (imageUrl != null) {
				imageUri = Uri.parse(imageUrl);
				UserPreferenceMetadata.setString(this.getApplicationContext(),
						(((DigitalLockerApplication) getApplication()).getUserID()), "takePhotoImageUrl",
						null);
			}
		}

		return imageUri;
	}

	/**
	 * Returns "" rather than null when the query yields no cursor, no data column or no rows;
	 * callers treat an empty path like null.
	 */
	private String getRealPathFromURI(Uri contentUri) {

		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor != null ? cursor.getColumnIndex(MediaStore.Images.Media.DATA) : -1;

		if (cursor == null || column_index == -1 || cursor.getCount() <= 0) {
			return "";
		}
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Deletes the fixed temporary capture file; a failed delete, including when the file does not
	 * exist, is only logged.
	 */
	private void deleteTempFile() {

		File f = new File(MediaDownloader.getDownloadDirectory()
				+ File.separator + "test.jpg");
		if (f != null && !f.delete()) {
			Log.d(TAG, "Failed to delete " + f);
		}
	}

	/**
	 * Creates a non-cancelable dialog showing the given message
	 * 
	 * @param messageId
	 * @return
	 */

	private Dialog createModalDialog(int messageId) {
		DialogBuilder dialogBuilder = new DialogBuilder(this);
		dialogBuilder.setMessage(messageId).setCancelable(false);
		return dialogBuilder.create();
	}

	/**
	 * Runs before each showing of a managed dialog, so the upload-all text is refreshed from
	 * current counts rather than kept from when the dialog was created.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle b) {
		switch (id) {
		case DLConstants.DIALOG_CONFIRM_UPLOAD_MEDIA: { // upload all confirmation
			String mesg = getConfirmUploadAllPrompt();
			if (mesg != null && mesg.length() == 0) {
				createNoMediaAvailableDialog();
			} else {
				DialogBuilder.resetDialogText(dialog, mesg,
						R.string.prompt_upload_all_title);
			}

			break;
		}
		default:
			super.onPrepareDialog(id, dialog, b);
			break;
		}
	}

	/**
	 * Picks the string by singular or plural counts. For example, 3 photos and 1 video select
	 * prompt_upload_all_device_media2p1v, while 0 photos and 0 videos give the empty string that
	 * signals no media.
	 */
	private String getConfirmUploadAllPrompt() {
		DigitalLockerApplication app = (DigitalLockerApplication) getApplication();
		int _noOfPhotos;
		int _noOfVideos;

		String prompt;

		// "update_dups" defaults to true, which gives fresh counts from the application; false
		// uses the counts saved by the duplicate callback.
		if (getIntent().getBooleanExtra("update_dups", true)) {
			_noOfPhotos = app.getNumberOfItems(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			_noOfVideos = app.getNumberOfItems(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		} else {
			_noOfPhotos = mOriginalImageCount;
			_noOfVideos = mOriginalVideoCount;
		}
		if (_noOfPhotos == 0) {
			if (_noOfVideos > 1) {
				prompt = getString(R.string.prompt_upload_all_device_videos,
						_noOfVideos);
			} else if (_noOfVideos == 1) {
				prompt = getString(R.string.prompt_upload_all_device_video,
						_noOfVideos);
			} else {
				prompt = "";
			}
		} else if (_noOfPhotos > 1) {
			if (_noOfVideos == 0) {
				prompt = getString(R.string.prompt_upload_all_device_photos,
						_noOfPhotos);
			} else if (_noOfVideos > 1) {
				prompt = getString(R.string.prompt_upload_all_device_media,
						_noOfPhotos, _noOfVideos);
			} else {
				prompt = getString(R.string.prompt_upload_all_device_media2p1v,
						_noOfPhotos, _noOfVideos);
			}
		} else {
			// _noOfPhotos == 1
			if (_noOfVideos == 0) {
				prompt = getString(R.string.prompt_upload_all_device_photo,
						_noOfPhotos);
			} else if (_noOfVideos > 1) {
				prompt = getString(R.string.prompt_upload_all_device_media1p2v,
						_noOfPhotos, _noOfVideos);
			} else { // _noOfVideos == 1
				prompt = getString(R.string.prompt_upload_all_device_media1p1v,
						_noOfPhotos, _noOfVideos);
			}
		}
		return prompt;
	}

	/**
	 * Runs once per dialog id; after that, onPrepareDialog updates the confirmation text each time
	 * the dialog is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		final DigitalLockerApplication app = (DigitalLockerApplication) getApplication();

		Dialog dialog = null;
		switch (id) {
		case DLConstants.DIALOG_NO_SD_CARD: // no storage
			dialog = createNoStorageDialog();
			break;
		case DLConstants.DIALOG_CONFIRM_UPLOAD_MEDIA: { // upload all confirmation
			String prompt = getConfirmUploadAllPrompt();
			// When there is no media to upload, an information dialog is created instead of the
			// confirmation.
			if (prompt == null || prompt.length() <= 0) {
				dialog = createNoMediaAvailableDialog();
			} else {
				dialog = createConfirmUploadDialog(prompt,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();

								// The positive action reports RESULT_OK with upload_type MANUAL on
								// mobile data and WIFI otherwise, forwards "update_dups", and
								// records media-chosen code 3.
								Intent i = new Intent();

								if (ConnectionMonitor.getNetworkState() == ConnectionMonitor.NetworkState.MOBILE) {
									i.putExtra(
											"upload_type",
											"MANUAL");
								} else {
									i.putExtra("upload_type",
											"WIFI");
								}

								i.putExtra(
										"update_dups",
										getIntent()
												.getBooleanExtra(
														"update_dups",
														true));

								setResult(RESULT_OK, i);
								finish();
								app.setmMediaChoosen(3);
							}
						});
			}
			break;
		}
		// Built by createModalDialog as a non-cancelable dialog.
		case 45: // upload all in progress
			dialog = createModalDialog(R.string.upload_all_in_progress);
			break;

		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	// Create an alert Dialogs

	private Dialog createNoStorageDialog() {

		DialogBuilder dialogBuilder = new DialogBuilder(this);
		dialogBuilder
				.setType(DialogBuilder.Type.INFORMATION_MODAL)
				.setTitle(R.string.download_no_sd_card_title)
				.setMessage(R.string.no_media_source_message)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		return dialogBuilder.create();
	}

	private Dialog createNoMediaAvailableDialog() {
		DialogBuilder dialogBuilder = new DialogBuilder(this);
		dialogBuilder
				.setType(DialogBuilder.Type.INFORMATION_MODAL)
				.setMessage(R.string.no_media_available)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		return dialogBuilder.create();
	}

	/**
	 * Builds a cancelable confirmation whose positive button runs posAction; both buttons are then
	 * resized to UPLOAD_MEDIA_DIALOG_TEXT_SIZE.
	 */
	private Dialog createConfirmUploadDialog(String message,
			DialogInterface.OnClickListener posAction) {
		DialogBuilder dialogBuilder = new DialogBuilder(this);
		dialogBuilder
				.setMessage(message)
				.setCancelable(true)
				.setTitle(R.string.prompt_upload_all_title)
				.setPositiveButton(R.string.prompt_upload_all_yes_button,
						posAction)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).setType(DialogBuilder.Type.CONFIRMATION_MODAL);

		Dialog alert = dialogBuilder.create();

		((Button) alert.findViewById(R.id.negativeButton))
				.setTextSize(UPLOAD_MEDIA_DIALOG_TEXT_SIZE);
		((Button) alert.findViewById(R.id.positiveButton))
				.setTextSize(UPLOAD_MEDIA_DIALOG_TEXT_SIZE);
		return alert;
	}

	/**
	 * Display the size of all the files that will be uploaded
	 */
	private void startUploadAllActivity() {

		// The prompt shows the formatted total from the size calculation and a count text; its
		// result returns to onActivityResult as UPLOAD_ALL.
		Intent i = new Intent(this, UploadAllPromptActivity.class);

		i.putExtra("upload_all_data_size",
				DigitalLockerFormatter.formatFileSize(mApplication
						.getUploadSize()));
		i.putExtra("add_photos_and_videos_count",
				getPhotosAndVideosCountText());
		startActivityForResult(i, UPLOAD_ALL);
	}

	/**
	 * Follows the same count rules and branches as getConfirmUploadAllPrompt but uses the
	 * over-Wi-Fi strings. For example, 1 photo and 2 videos pick
	 * prompt_upload_over_wifi_device_media1p2v, and no media gives "".
	 */
	private String getPhotosAndVideosCountText() {
		DigitalLockerApplication app = (DigitalLockerApplication) getApplication();

		int _noOfPhotos;
		int _noOfVideos;

		String prompt;

		if (getIntent().getBooleanExtra("update_dups", true)) {
			_noOfPhotos = app.getNumberOfItems(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			_noOfVideos = app.getNumberOfItems(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		} else {
			_noOfPhotos = mOriginalImageCount;
			_noOfVideos = mOriginalVideoCount;
		}
		if (_noOfPhotos == 0) {
			if (_noOfVideos > 1) {
				prompt = getString(
						R.string.prompt_upload_over_wifi_device_videos,
						_noOfVideos);
			} else if (_noOfVideos == 1) {
				prompt = getString(
						R.string.prompt_upload_over_wifi_device_video,
						_noOfVideos);
			} else {
				prompt = "";
			}
		} else if (_noOfPhotos > 1) {
			if (_noOfVideos == 0) {
				prompt = getString(
						R.string.prompt_upload_over_wifi_device_photos,
						_noOfPhotos);
			} else if (_noOfVideos > 1) {
				prompt = getString(
						R.string.prompt_upload_over_wifi_device_media,
						_noOfPhotos, _noOfVideos);
			} else {
				prompt = getString(
						R.string.prompt_upload_over_wifi_device_media2p1v,
						_noOfPhotos, _noOfVideos);
			}
		} else {
			// _noOfPhotos == 1
			if (_noOfVideos == 0) {
				prompt = getString(
						R.string.prompt_upload_over_wifi_device_photo,
						_noOfPhotos);
			} else if (_noOfVideos > 1) {
				prompt = getString(
						R.string.prompt_upload_over_wifi_device_media1p2v,
						_noOfPhotos, _noOfVideos);
			} else { // _noOfVideos == 1
				prompt = getString(
						R.string.prompt_upload_over_wifi_device_media1p1v,
						_noOfPhotos, _noOfVideos);
			}
		}
		return prompt;
	}
}
