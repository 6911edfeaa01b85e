/*
 * Shares items picked in the launching activity to one social network account, whose app id and
 * user id arrive as intent extras. onCreate wires the buttons and then runs configureViews, which
 * reads the share type and counts from the intent, picks a panel and message limit for the FB or
 * TW type, and loads a thumbnail. Pressing send runs share: it checks pending uploads for files
 * already uploaded and may go through a duplicate prompt, whose answer resumes the flow in
 * onActivityResult. handleShare then either sends a ShareContentViaSNS request through BSCAAdapter
 * or, when the intent is marked deferred, hands the request back to the caller as JSON. An FB
 * authentication failure leads through a login screen and a fresh account lookup, and then share
 * runs again.
 */
package com.att.android.digitallocker.activities.sharing;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.DuplicateFilePromptActivity;
import com.att.android.digitallocker.activities.account.FacebookLoginActivity;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.async.ImageDownloadListener;
import com.att.android.digitallocker.async.ImageRetrievalManager;
import com.att.android.digitallocker.bsca.cursor.FileCursor;
import com.att.android.digitallocker.bsca.cursor.MediaCursor;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.model.UploadItem;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.upload.UploadQueueItems;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.android.digitallocker.utils.DialogBuilder;
import com.att.android.digitallocker.utils.DigitalLockerFormatter;
import com.att.android.digitallocker.utils.Uploader;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.account.GetSNSAccounts;
import com.att.eds.digitallocker.bsca.actions.sharing.ShareContentViaSNS;
import com.att.eds.digitallocker.bsca.model.BscaError;
import com.att.eds.digitallocker.bsca.model.Recipient;
import com.att.eds.digitallocker.bsca.model.SNSAccount;
import com.att.eds.digitallocker.bsca.model.ShareObject;
import com.att.eds.digitallocker.bsca.model.ShareSNSTarget;
import com.google.gson.Gson;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShareViaSnsActivity extends Activity {
	/**
	 * Intent extra keys that callers fill in. The app id is parsed with Recipient.Type.fromString
	 * to choose between the FB, TW and MS behavior below.
	 */
	public static final String SNS_APP_ID = "SNS_APP_ID";
	public static final String SNS_USER_ID = "SNS_USER_ID";
	private String mSnsAppId;
	/**
	 * Starts as the extra's value, but kickOffGetSnsAccounts replaces it with the FB account found
	 * after a re-login.
	 */
	private String mSnsUserId;

	private TextView mCharacterCount;
	private EditText mMessageEditText;
	private Button mSendButton;
	/**
	 * One of the DLConstants SHARE_TYPE values. It is read once in configureViews and then drives
	 * the item count, thumbnail, prompt and request contents.
	 */
	private int mShareType;
	private TextView itemCount;

	/**
	 * True only after makeShareLinkVisible runs. It is sent as the target's as-link flag, and for
	 * MS it decides whether a failed share opens the failure dialog.
	 */
	private boolean mAsLink = false;
	/**
	 * Only ever assigned false in this class, so onBackPressed always falls through to the default
	 * back behavior.
	 */
	private boolean mShowLinkVsUploadOption = false;
	/**
	 * Assigned in setItemThumbnail rather than onCreate. validateDuplicates, performRequest and
	 * handleDuplicates rely on that call having run first.
	 */
	private DigitalLockerApplication mApplication;
	private ImageView mThumbnail;
	private RelativeLayout mRelativeLayout;
	private CheckBox mVideosPrivateCheckBox;
	private TextView mVideosPrivateText;
	private TextView mVideosPrivateTextMessage;
	private boolean isVideosPrivateChecked = false;
	private TextView title;
	
	/**
	 * Number of selected items from the "count" extra, 0 when absent. groupItemCount is the item
	 * total of an album or folder and falls back to count when missing.
	 */
	long count = 0;
	long groupItemCount = 0;
	
	// Facebook max character count of 420
	private static final int MAX_FACEBOOK_MESSAGE_LENGTH = 420;
	// Twitter max character count of 65
	private static final int MAX_TWITTER_MESSAGE_LENGTH = 65;
	/**
	 * Set at the end of onCreate and used only inside the share callback to start the login
	 * activity.
	 */
	private Activity mContext = null;
	/**
	 * Ids for showDialog and onCreateDialog. They are a separate number space from the request
	 * codes below, so sharing the values 0 and 1 does not clash.
	 */
	private static final int DIALOG_SUCCESSFUL_SHARE_ID = 0;
	private static final int DIALOG_FAILURE_SHARE_ID = 1;
	/**
	 * Last failure message, kept so onCreateDialog can build the failure dialog from it.
	 */
	private String mErrorText;
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the two answers apart by
	 * them.
	 */
	private static int ADD_FACEBOOK_ACCOUNT = 1;
	private static int DUPLICATE_PROMPT = 2;
	/**
	 * How many pending uploads remain after duplicates are removed. It is returned only in the
	 * deferred result.
	 */
	int mUploadFileCount = 0;
	
	/**
	 * Null until handleDuplicates runs with false. handleShare attaches the duplicate extras only
	 * when these lists exist.
	 */
	private ArrayList<String> mDuplicatesFileDisplayNames;
	private ArrayList<String> mDuplicateFileNames;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_via_sns);

		mSnsAppId = getIntent().getStringExtra(SNS_APP_ID);
		mSnsUserId = getIntent().getStringExtra(SNS_USER_ID);

		mRelativeLayout = (RelativeLayout) findViewById(R.id.keep_video_private);
		mVideosPrivateCheckBox = (CheckBox) findViewById(R.id.chkVideoPvt);
		mVideosPrivateText = (TextView) findViewById(R.id.videos_pvt_text);
		mVideosPrivateTextMessage = (TextView)findViewById(R.id.videos_pvt_text_message);
		itemCount = (TextView)findViewById(R.id.itemCount);
		title = (TextView)findViewById(R.id.title);
		// configureButtons has to run before configureViews, because the panel methods call
		// mSendButton.setText and mSendButton is assigned there.
		configureButtons();
		configureViews();
		mContext = this;
	}


	protected void configureViews() {
		Intent intent = getIntent();
		count = getIntent().getLongExtra("count", 0);
		groupItemCount = getIntent().getLongExtra("totalItemCount", 0);
		mShareType = getShareType();
		configureItemCount();
		setItemThumbnail(intent);
		configureShareThisPrompt(count);

		// The first switch picks the visible panel; the second one below sets texts, the limit and
		// the counter for the same type.
		Recipient.Type type = Recipient.Type.fromString(mSnsAppId);
		mShowLinkVsUploadOption = false;

		switch (type) {
		case FB:
			makeFacebookShareVisible();
			break;
		case TW:
			makeShareLinkVisible();
			break;
		default:
			break;
		}

		// Default message box. The FB branch replaces it with the comment box.
		mMessageEditText = (EditText) findViewById(R.id.message);
		mCharacterCount = (TextView) findViewById(R.id.charCount);
		TextView prompt = (TextView) findViewById(R.id.prompt);

		TextView optionLinkText = (TextView) findViewById(R.id.option_link)
				.findViewById(R.id.menuItem);
		TextView optionUploadText = (TextView) findViewById(R.id.option_upload)
				.findViewById(R.id.menuItem);
		TextView uploadTextPrompt = (TextView) findViewById(R.id.upload_text);
		
		// Stays 0 for any type other than FB or TW, and a LengthFilter of 0 then accepts no typed
		// characters.
		int maxMessageLength = 0;
		
		switch (type) {
		case FB:
			prompt.setText(R.string.share_via_facebook_prompt);
			optionLinkText.setText(R.string.option_link_facebook);
			optionUploadText.setText(R.string.option_upload_facebook);
			uploadTextPrompt.setText(R.string.upload_to_facebook);
			maxMessageLength = MAX_FACEBOOK_MESSAGE_LENGTH;
			setTitle(R.string.share_to_facebook);
			// Once mMessageEditText is swapped here, the length filter below and prepareRequest
			// both act on the comment box rather than the default box.
			mMessageEditText = (EditText) findViewById(R.id.commentBox);
			mMessageEditText.setHint(R.string.share_via_facebook_hint);
			final TextView characters = (TextView) findViewById(R.id.maxChar);
			mMessageEditText.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start, int before,
						int count) {

				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				// Shows the characters remaining, e.g. 15 typed gives 420 - 15 = 405. The length
				// filter keeps the value from going below 0.
				public void afterTextChanged(Editable s) {
					int charsEntered = mMessageEditText.getText().length();
					int charsLeft = MAX_FACEBOOK_MESSAGE_LENGTH - charsEntered;
					characters.setText("" + charsLeft);
				}
			});
			break;
		case TW:
			makeShareLinkVisible();
			prompt.setText(R.string.share_via_twitter_prompt);
			mCharacterCount.setVisibility(View.VISIBLE);
			maxMessageLength = MAX_TWITTER_MESSAGE_LENGTH;
			setTitle(R.string.share_to_twitter);
			mMessageEditText.setHint(R.string.share_via_twitter_hint);
			mMessageEditText.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start, int before,
						int count) {

				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				// Same countdown with the TW limit: 10 typed gives 65 - 10 = 55 in
				// mCharacterCount.
				public void afterTextChanged(Editable s) {
					int charsEntered = mMessageEditText.getText().length();
					int charsLeft = MAX_TWITTER_MESSAGE_LENGTH - charsEntered;
					mCharacterCount.setText("" + charsLeft);
				}
			});
			break;
		default:
			break;
		}
		// setFilters replaces any filters already on the box with this single length cap.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(maxMessageLength);
		mMessageEditText.setFilters(FilterArray);
	}

	private void configureItemCount() {
		// The title is shown for every share type that is not one of the four plural types,
		// including an unknown type.
		if (mShareType != DLConstants.SHARE_TYPE_ALBUMS
				&& mShareType != DLConstants.SHARE_TYPE_FOLDERS
				&& mShareType != DLConstants.SHARE_TYPE_FILES
				&& mShareType != DLConstants.SHARE_TYPE_MEDIA_ITEMS) {
			// set the name of the Album/Folder 
			title.setText(getIntent().getStringExtra("groupTitle"));
			title.setVisibility(View.VISIBLE);
			
		}
		
		if (mShareType == DLConstants.SHARE_TYPE_ALBUM
				|| mShareType == DLConstants.SHARE_TYPE_FOLDER) {
			String itemCountText = "";
			// Example: groupItemCount 0 and count 3 gives 3, which is more than 1, so the plural
			// string is used.
			if(groupItemCount == 0) {
				// Possible the groupItemCount is not send. Hence assign the count
				// from Share Activity.
				groupItemCount = count;
			}
			// single or multiple image
			if (groupItemCount > 1) {
				itemCountText = getResources().getString(
						R.string.share_number_of_items);
			} else {
				itemCountText = getResources().getString(
						R.string.share_number_of_item);
			}
			// MessageFormat formats the long with locale grouping, so 1234 appears as "1,234" in
			// an English locale.
			itemCount.setText(MessageFormat.format(itemCountText, groupItemCount));
			itemCount.setVisibility(View.VISIBLE);
		}
		
		if(mShareType == DLConstants.SHARE_TYPE_ALBUMS
				|| mShareType == DLConstants.SHARE_TYPE_FOLDERS) {
			String itemCountText = "";
			itemCountText = getResources().getString(
					R.string.share_number_multiple_items);
			itemCount.setText(MessageFormat.format(itemCountText, groupItemCount));
			itemCount.setVisibility(View.VISIBLE);
		}
		
		// Item selections use count, the number picked, rather than groupItemCount.
		if(mShareType == DLConstants.SHARE_TYPE_MEDIA_ITEMS || 
				mShareType == DLConstants.SHARE_TYPE_FILES) {
			String itemCountText = "";
			itemCountText = getResources().getString(
					R.string.share_number_of_media_files_items);
			itemCount.setText(MessageFormat.format(itemCountText, count));
			itemCount.setVisibility(View.VISIBLE);
		}
	}

	protected void setItemThumbnail(Intent intent) {
		mThumbnail = (ImageView) findViewById(R.id.thumbnail);
		mApplication = (DigitalLockerApplication) getApplication();
		ArrayList<String> thumbUrls = intent.getStringArrayListExtra("url");
		mThumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
		// The placeholder is set first, so any branch below that finds no image leaves it showing.
		mThumbnail.setImageResource(R.drawable.generic_photo_placeholder);

		if (mShareType == DLConstants.SHARE_TYPE_FOLDERS
				|| mShareType == DLConstants.SHARE_TYPE_FOLDER) {
			mThumbnail.setImageResource(R.drawable.folder_001);
		} else if (mShareType == DLConstants.SHARE_TYPE_FILE
				|| mShareType == DLConstants.SHARE_TYPE_FILES) {
			ArrayList<String> fileItemIds = intent
					.getStringArrayListExtra("fileIds");

			// The icon comes only from the first file id, looked up through the customer model.
			if (fileItemIds != null && !fileItemIds.isEmpty()
					&& fileItemIds.get(0) != null) {
				mThumbnail
						.setImageResource(FileCursor.getFiletypeIcon(mApplication
								.getCustomer().getFile(fileItemIds.get(0))));

			}
		} else {
			ArrayList<String> itemIds = intent
					.getStringArrayListExtra("mediaIds");

			if (thumbUrls != null && !thumbUrls.isEmpty()
					&& thumbUrls.get(0) != null) {
				String url = thumbUrls.get(0);
				mThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);

				// A leading "/" marks a local path: the bitmap comes from the pending upload
				// queue, and the name after the last slash, e.g. "/sdcard/DCIM/a.jpg" gives
				// "a.jpg", becomes the title for a single-item share.
				if (url != null && url.startsWith("/")) {
					// Thumb nail is part of the thumb nail view, display the
					// same
					mThumbnail.setImageBitmap(getShareThumbnail());
					String imgName = url.substring(url.lastIndexOf("/") + 1,
							url.length());
					if(count == 1) {
						title.setText(imgName);
						title.setVisibility(View.VISIBLE);
					}
				} else if ((itemIds != null) && !itemIds.isEmpty()
						&& itemIds.get(0) != null) {
					String id = itemIds.get(0);
					// The memory cache is tried first. On a miss the image is fetched
					// asynchronously, and the listener fills the view later, keeping the
					// placeholder until then.
					Bitmap bitmap = mApplication
							.getImageRetriever()
							.getMemoryCachedImage(id,
									ImageRetrievalManager.ImageType.THUMBNAIL);

					if (bitmap != null) {
						mThumbnail.setImageBitmap(bitmap);
					} else {
						ImageDownloadListener listener = new ImageDownloadListener(
								mThumbnail,
								R.drawable.generic_photo_placeholder, url);
						mApplication
								.getImageRetriever()
								.retrieveImage(
										id,
										url,
										ImageRetrievalManager.ImageType.THUMBNAIL,
										listener);
					}
				}
			}
		}
	}

	/**
	 * Takes the first pending upload's thumbnail. The placeholder is decoded only when the
	 * uploader returns a null list.
	 */
	private Bitmap getShareThumbnail() {
		List<UploadItem> uploadItems = mApplication.getUploader()
				.getPendingUploadItems();
		Bitmap retBitmap = null;
		if (uploadItems != null) {
			retBitmap = uploadItems.get(0).getMediaItem().getThumbnail();
		} else {
			retBitmap = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.generic_photo_placeholder);
		}
		return retBitmap;
	}

	/**
	 * Shows the link-or-upload choice and hides the prompt, upload text and buttons. The only
	 * caller is onBackPressed.
	 */
	private void makeLinkVsUploadVisible() {
		View linkVsUpload = findViewById(R.id.link_vs_upload);
		linkVsUpload.setVisibility(View.VISIBLE);

		View shareThis = findViewById(R.id.share_text);
		shareThis.setVisibility(View.GONE);

		View uploadPrompt = findViewById(R.id.upload_prompt);
		uploadPrompt.setVisibility(View.GONE);

		View buttons = findViewById(R.id.buttons);
		buttons.setVisibility(View.GONE);
	}

	/**
	 * Link mode: sets mAsLink, shows the "share this" text and a Share button, and hides the other
	 * panels.
	 */
	private void makeShareLinkVisible() {
		mAsLink = true;

		View linkVsUpload = findViewById(R.id.link_vs_upload);
		linkVsUpload.setVisibility(View.GONE);

		View facebookShare = findViewById(R.id.facebook_share);
		facebookShare.setVisibility(View.GONE);

		View shareThis = findViewById(R.id.share_text);
		shareThis.setVisibility(View.VISIBLE);

		View uploadPrompt = findViewById(R.id.upload_prompt);
		uploadPrompt.setVisibility(View.GONE);

		View buttons = findViewById(R.id.buttons);
		buttons.setVisibility(View.VISIBLE);

		mSendButton.setText(R.string.share);
	}

	/**
	 * Upload mode: clears mAsLink, and shows the keep-private row only when isVideoShared finds a
	 * video name.
	 */
	private void makeUploadPromptVisible() {
		mAsLink = false;

		View linkVsUpload = findViewById(R.id.link_vs_upload);
		linkVsUpload.setVisibility(View.GONE);

		View shareThis = findViewById(R.id.share_text);
		shareThis.setVisibility(View.GONE);
		View facebookShare = findViewById(R.id.facebook_share);
		facebookShare.setVisibility(View.GONE);
		View uploadPrompt = findViewById(R.id.upload_prompt);
		uploadPrompt.setVisibility(View.VISIBLE);
		if (isVideoShared()) {
			mRelativeLayout.setVisibility(View.VISIBLE);
		}
		View buttons = findViewById(R.id.buttons);
		buttons.setVisibility(View.VISIBLE);

		mSendButton.setText(R.string.upload);
	}

	/**
	 * FB mode: shares without a link and resets the remaining-count label to the full 420 before
	 * any typing.
	 */
	private void makeFacebookShareVisible() {
		mAsLink = false;
		View linkVsUpload = findViewById(R.id.link_vs_upload);
		linkVsUpload.setVisibility(View.GONE);
		View shareThis = findViewById(R.id.share_text);
		shareThis.setVisibility(View.GONE);
		View facebookShare = findViewById(R.id.facebook_share);
		facebookShare.setVisibility(View.VISIBLE);
		final TextView prompt = (TextView) findViewById(R.id.enterCommentPrompt);
		prompt.setText(R.string.share_via_sns_generic_prompt);
		final TextView maxChar = (TextView) findViewById(R.id.maxChar);
		maxChar.setText(Integer.valueOf(MAX_FACEBOOK_MESSAGE_LENGTH)
				.toString());
		final TextView sharingInfo = (TextView) findViewById(R.id.sharingInfo);
		sharingInfo.setText(R.string.upload_to_facebook);
		View buttons = findViewById(R.id.buttons);
		buttons.setVisibility(View.VISIBLE);
		mSendButton.setText(R.string.share);
	}

	@Override
	public void onBackPressed() {
		View buttons = findViewById(R.id.buttons);

		// Returns to the choice panel only when that option is enabled and the buttons are
		// showing; otherwise the activity closes normally.
		if (mShowLinkVsUploadOption && buttons.getVisibility() == View.VISIBLE) {
			makeLinkVsUploadVisible();
		} else {
			super.onBackPressed();
		}
	}

	protected void configureShareThisPrompt(long mShareCount) {
		TextView shareThisPrompt = (TextView) findViewById(R.id.share_this);
		// The album prompt is the default, so unknown types fall back to it.
		String prompt = getResources().getString(R.string.share_this_album);

		int shareType = getShareType();

		switch (shareType) {
		case DLConstants.SHARE_TYPE_ALBUM:
			prompt = getResources().getString(R.string.share_this_album);
			break;
		case DLConstants.SHARE_TYPE_MEDIA_ITEM:
		case DLConstants.SHARE_TYPE_FILE:
			prompt = getResources().getString(R.string.share_this_item);
			break;
		case DLConstants.SHARE_TYPE_MEDIA_ITEMS:
		case DLConstants.SHARE_TYPE_FILES:
			prompt = getResources().getString(R.string.share_these_items);
			break;
		case DLConstants.SHARE_TYPE_FOLDER:
			prompt = getResources().getString(R.string.share_this_folder);
			break;
		case DLConstants.SHARE_TYPE_ALBUMS:
			// Plural album and folder prompts take the count as a format argument; the other
			// prompts have none.
			prompt = getResources().getString(R.string.share_these_albums, mShareCount);
			break;
		case DLConstants.SHARE_TYPE_FOLDERS:
			prompt = getResources().getString(R.string.share_these_folders, mShareCount);
			break;
		default:
			break;
		}

		shareThisPrompt.setText(prompt);
	}

	protected int getShareType() {
		Intent startIntent = getIntent();
		// Reads the intent on every call and gives SHARE_TYPE_UNKNOWN when the extra is absent.
		return startIntent.getIntExtra("SHARE_TYPE", DLConstants.SHARE_TYPE_UNKNOWN);
	}

	protected void configureButtons() {
		Button cancelButton = (Button) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Cancel reports RESULT_CANCELED to the caller without sending anything.
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});

		mSendButton = (Button) findViewById(R.id.shareButton);
		mSendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				share();
			}
		});
	}

	/**
	 * Runs on the Share button and again after an FB re-login, so the duplicate check repeats each
	 * time.
	 */
	protected void share() {
		// The duplicate prompt continues the share once answered
		boolean dup = validateDuplicates();

		if (!dup) {
			handleShare();			
		}
	}
	protected ShareContentViaSNS.Request prepareRequest() {
		// Builds one ShareSNSTarget from the current app id, user id and link flag, plus every id
		// list the intent carries.
		String message = mMessageEditText.getText().toString();

		List<ShareSNSTarget> snsList = new ArrayList<ShareSNSTarget>();
		ShareSNSTarget sns = new ShareSNSTarget();
		sns.setSnsAppId(mSnsAppId);
		sns.setSnsUserId(mSnsUserId);
		sns.setAsLink(mAsLink);
		snsList.add(sns);

		ShareObject share = new ShareObject();
		share.setTitle("AT&T Locker Uploads");
		share.setSns(snsList);

		share.setAlbums(getIntent().getStringArrayListExtra("albumId"));
		share.setPlaylists(getIntent().getStringArrayListExtra("playlistId"));
		share.setFolders(getIntent().getStringArrayListExtra("folderId"));
		// Media ids are left out for album share types; only the album ids are sent.
		if (mShareType != DLConstants.SHARE_TYPE_ALBUMS
				&& mShareType != DLConstants.SHARE_TYPE_ALBUM) {
			share.setMedia(getIntent().getStringArrayListExtra("mediaIds"));
		}
		share.setTracks(getIntent().getStringArrayListExtra("trackIds"));
		share.setFiles(getIntent().getStringArrayListExtra("fileIds"));
		share.setShareMessage(message);

		// Privacy follows the checkbox even when its row was never shown, in which case its
		// checked state is sent.
		if (mVideosPrivateCheckBox != null) {
			isVideosPrivateChecked = mVideosPrivateCheckBox.isChecked();
			if (isVideosPrivateChecked) {
				share.setPrivacy(ShareObject.PrivacyType.PRIVATE);
			} else {
				share.setPrivacy(ShareObject.PrivacyType.PUBLIC);
			}
		}

		ShareContentViaSNS.Request request = new ShareContentViaSNS.Request();
		request.setShare(share);
		return request;
	}

	protected void performRequest(ShareContentViaSNS.Request request) {
		// Marks the SHARE_HISTORY model type stale before the request is sent.
		mApplication.getCustomer().setModelTypeStale(
				Customer.ModelType.SHARE_HISTORY, true);

		// Fire off share request to the BSCA
		final TextView fbError = (TextView) findViewById(R.id.fbError);
		final TextView error = (TextView) findViewById(R.id.error);

		BSCAAdapter bscaAdapter = new BSCAAdapter(this, false);
		// This progress dialog is dismissed only when a ShareContentViaSNS action completes; other
		// action types pass through the listener untouched.
		final ProgressDialog dialog = ProgressDialog.show(this, "",
				DigitalLockerFormatter.getShareProgressString(getResources(),
						mSnsAppId));
		bscaAdapter.setOnActionListener(new BSCAAdapter.OnActionListener() {
			public void onActionComplete(Action action) {
				if (action instanceof ShareContentViaSNS) {
					dialog.dismiss();

					if (action.isSuccessful()) {
						setResult(RESULT_OK);
						showDialog(DIALOG_SUCCESSFUL_SHARE_ID);
					} else {
						// Only an FB target with the FACEBOOK_AUTHENTICATION_ERROR code goes to
						// the login screen. Its answer arrives as ADD_FACEBOOK_ACCOUNT in
						// onActivityResult.
						if ((Recipient.Type.fromString(mSnsAppId) == Recipient.Type.FB)
								&& (action.getError() != null)
								&& (action.getError().getErrorCode() == BscaError.FACEBOOK_AUTHENTICATION_ERROR)) {
							// Facebook account's credentials have expired
							Intent addFBIntent = new Intent(mContext,
									FacebookLoginActivity.class);
							mContext.startActivityForResult(addFBIntent,
									ADD_FACEBOOK_ACCOUNT);
						} else {
							// For other failures the message is shown in both error views, so the
							// FB panel and the other panels each have one.
							ShareContentViaSNS shareAction = (ShareContentViaSNS) action;
							error.setVisibility(View.VISIBLE);
							fbError.setVisibility(View.VISIBLE);
							if (shareAction.getError() != null) {
								String errorMsg;
								if (shareAction.getError().isErrorMsgDisplayable()) {
									errorMsg = shareAction.getError()
											.getErrorMsg();
								} else {
									// A message not marked displayable is replaced by its code,
									// e.g. code 500 becomes "Error encountered: 500".
									errorMsg = "Error encountered: "
											+ shareAction.getError().getErrorCode();
								}
								error.setText(errorMsg);
								fbError.setText(errorMsg);
								mErrorText = errorMsg;
							} else {
								error.setText("Unknown error");
								mErrorText = new String("Unknown error");
							}
							// Only an MS upload, not a link share, opens the failure dialog.
							// Otherwise the error stays inline and the activity stays open.
							if (Recipient.Type.fromString(mSnsAppId) == Recipient.Type.MS
									&& !mAsLink) {
								showDialog(DIALOG_FAILURE_SHARE_ID);
							}
						}
					}
				}
			}
		});

		bscaAdapter.share(request);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case DIALOG_SUCCESSFUL_SHARE_ID:
			dialog = createInformationDialog(DigitalLockerFormatter
					.getShareConfirmationStringId(getResources(), mSnsAppId));
			break;
		case DIALOG_FAILURE_SHARE_ID:
			dialog = createInformationDialog(mErrorText);
			break;
		default:
			dialog = createInformationDialog(R.string.unexpected_error);
			break;
		}

		return dialog;
	}

	private boolean isVideoShared() {
		// Several URLs count as a video share if any one of them has a video extension. A single
		// selection checks groupTitle when present, otherwise the first URL.
		boolean isVideoShared = false;
		/**
		 * if type of video to keep private
		 * 
		 */
		String mediaName = null;
		ArrayList<String> thumbUrls = getIntent().getStringArrayListExtra("url");
		if (thumbUrls != null) {
			if (thumbUrls.size() > 1) {
				for (String thumbUrl : thumbUrls) {
					isVideoShared = checkForVideoShare(thumbUrl);
					if (isVideoShared) {
						break;
					}
				}
			} else {
				mediaName = getIntent().getStringExtra("groupTitle");

				if (mediaName != null) {
					isVideoShared = checkForVideoShare(mediaName);
				} else {
					mediaName = thumbUrls.get(0);
					isVideoShared = checkForVideoShare(mediaName);
				}

			}
		}
		return isVideoShared;
	}

	private boolean checkForVideoShare(String mediaName) {
		// The extension is the text after the last dot, e.g. "clip.mp4" gives "mp4". A name with
		// no dot, or only a leading dot, passes null to MediaCursor.isVideo.
		boolean isVideoShared = false;
		String ext = null;
		final int index = mediaName.lastIndexOf('.');
		if (index > 0) {
			ext = mediaName.substring(index + 1);
		}
		isVideoShared = MediaCursor.isVideo(ext);
		return isVideoShared;
	}

	/**
	 * The resource-id overload sets the modal information type and cannot be dismissed without
	 * pressing OK.
	 */
	private Dialog createInformationDialog(int messageStringId) {
		final Dialog dialog;
		DialogBuilder builder = new DialogBuilder(this);

		builder.setMessage(Integer.valueOf(messageStringId))
				.setType(DialogBuilder.Type.INFORMATION_MODAL)
				.setCancelable(false)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog, int id) {
								dialog.dismiss();
								finish();
							}
						});

		dialog = builder.create();
		return dialog;
	}

	/**
	 * The string overload takes mErrorText, leaves the dialog type unset and also cannot be
	 * cancelled.
	 */
	private Dialog createInformationDialog(String messageString) {
		final Dialog dialog;
		DialogBuilder builder = new DialogBuilder(this);

		builder.setMessage(messageString)
				.setCancelable(false)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog, int id) {
								dialog.dismiss();
								finish();
							}
						});

		dialog = builder.create();
		return dialog;
	}

	/**
	 * Counts pending uploads already recorded as completed for the last user hash, matched by
	 * display name and MIME type. Any hit opens the prompt with the total and duplicate counts and
	 * returns true, so share waits for the answer.
	 */
	private boolean validateDuplicates() {
		long duplicatesCount = 0;
		ArrayList<UploadItem> pendingUplItems = mApplication.getUploader()
				.getPendingUploadItems();
		for (UploadItem uItem : pendingUplItems) {
			boolean uploadedBefore = UploadQueueItems.queryItemCompleted(
					getApplicationContext(), mApplication.getLastUserIdHash(),
					uItem.getMediaItem().getDisplayName(), uItem.getMediaItem()
							.getMimeType());
			if (uploadedBefore) {
				duplicatesCount++;
			}
		}
		if (duplicatesCount > 0) {
			Intent start = new Intent(this,
					DuplicateFilePromptActivity.class);
			start.putExtra("upload_file_count",
					(long) pendingUplItems.size());
			start.putExtra("duplicate_file_count",
					duplicatesCount);

			startActivityForResult(start, DUPLICATE_PROMPT);
		}
		return duplicatesCount > 0 ? true : false;
	}

	/**
	 * Deferred shares are not sent here. The request is returned as JSON with RESULT_DEFERRED, and
	 * the caller gets it once the success dialog's OK finishes the activity.
	 */
	private void handleShare() {

		ShareContentViaSNS.Request gcMgmtReq = prepareRequest();
		boolean isSNSDeferred = getIntent().getBooleanExtra(
				"DEFERRED", false);

		if (!isSNSDeferred) {
			performRequest(gcMgmtReq);
		} else {
			Intent result = new Intent();
			Gson gson = new Gson();
			// Gson serializes the request object so it can travel as a String extra.
			String request = gson.toJson(gcMgmtReq);
			result.putExtra("REQUEST", request);
			result.putExtra("SNS", true);

			// Duplicate extras are attached only if the user chose to skip duplicates in the
			// prompt.
			if (mDuplicateFileNames != null) {
				result.putExtra("dup_file_names", mDuplicateFileNames);
				result.putExtra("dup_file_display_names",
						mDuplicatesFileDisplayNames);
				result.putExtra("upload_file_count", mUploadFileCount);
			}

			setResult(DLConstants.RESULT_DEFERRED, result);

			showDialog(DIALOG_SUCCESSFUL_SHARE_ID);
		}

	}

	/**
	 * Passing false drops every already-uploaded item from the uploader's pending list and records
	 * its title and display name. Passing true keeps all items and leaves the lists null.
	 */
	private void handleDuplicates(boolean updateDuplicates) {
		if (!updateDuplicates) {
			mDuplicateFileNames = new ArrayList<String>();
			mDuplicatesFileDisplayNames = new ArrayList<String>();

			Uploader uploader = mApplication.getUploader();
			ArrayList<UploadItem> pendingUplItems = uploader
					.getPendingUploadItems();
			Iterator<UploadItem> iterator = pendingUplItems.iterator();
			while (iterator.hasNext()) {
				UploadItem uItem = iterator.next();
				boolean uploadedBefore = UploadQueueItems.queryItemCompleted(
						getApplicationContext(), mApplication
								.getLastUserIdHash(), uItem.getMediaItem()
								.getDisplayName(), uItem.getMediaItem()
								.getMimeType());
				if (uploadedBefore) {
					// Removing through the iterator lets the list shrink while it is being walked
					// without a ConcurrentModificationException.
					iterator.remove();

					mDuplicateFileNames.add(uItem.getMediaItem().getTitle());
					mDuplicatesFileDisplayNames.add(uItem.getMediaItem()
							.getDisplayName());
				}
			}
			mUploadFileCount = pendingUplItems.size();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == DUPLICATE_PROMPT) {
			// Duplicates handling
			if (resultCode == Activity.RESULT_OK) {
				// Defaults to true when the extra is missing, which keeps duplicates in the
				// upload.
				boolean updateDuplicates = data.getBooleanExtra(
						"update_dups", true);
				handleDuplicates(updateDuplicates);
				handleShare();
			} else {
				// Any answer other than OK from the prompt cancels the whole share.
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		} else if (requestCode == ADD_FACEBOOK_ACCOUNT) {
			// The login result code is ignored; the account lookup decides whether the share is
			// retried.
			kickOffGetSnsAccounts();
		}

	}

	private void kickOffGetSnsAccounts() {
		// Fetches the SNS accounts, takes the first FB one as the new user id and calls share
		// again. If none is found, nothing further happens.
		BSCAAdapter bscaAdapter = new BSCAAdapter(this);
		bscaAdapter.setOnActionListener(new BSCAAdapter.OnActionListener() {
			public void onActionComplete(Action action) {
				if (action instanceof GetSNSAccounts) {
					GetSNSAccounts.Response response = ((GetSNSAccounts) action)
							.getResponse();

					List<SNSAccount> snsAccounts = response.getSnsAccounts();
					boolean foundFacebookAccount = false;

					if (snsAccounts != null) {
						for (SNSAccount acct : snsAccounts) {
							Recipient.Type type = Recipient.Type.valueOf(acct
									.getSnsAppId());
							if (Recipient.Type.FB == type) {
								foundFacebookAccount = true;
								mSnsUserId = acct.getSnsUserId();
								break;
							}
						}
					}

					if (foundFacebookAccount) {
						share();
					}
				}
			}
		});
		bscaAdapter.getSNSAccounts();
	}
}
