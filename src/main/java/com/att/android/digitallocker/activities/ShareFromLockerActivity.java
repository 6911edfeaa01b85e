/*
 * Lets the user choose albums or folders from the locker to share. A radio group switches the
 * ShareFromLockerBscaAdapter between the album and folder group types. Tapping a row opens the
 * matching multi-share screen for that group. The adapter calls back through refreshScreen, which
 * shows either the list or an empty-state panel and sets the title. Any launched share screen that
 * returns RESULT_OK closes this one too. Each lifecycle entry point first checks that the app
 * started normally and that the customer session is still valid.
 */
package com.att.android.digitallocker.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.sharing.SelectShareMethodActivity;
import com.att.android.digitallocker.adapters.ShareFromLockerBscaAdapter;
import com.att.android.digitallocker.bsca.cursor.MediaCursor;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.android.digitallocker.utils.DialogBuilder;
import com.att.android.digitallocker.utils.TextFormatter;
import com.att.eds.digitallocker.bsca.model.Album;
import com.att.eds.digitallocker.bsca.model.BscaGroup;
import com.att.eds.digitallocker.bsca.model.Folder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class ShareFromLockerActivity extends DLBaseActivity {
	private static final String TAG                 ="DigitalLocker.ShareFromLockerActivity";

	private ListView mListView;
	private ScrollView mEmptylayout;
	private ImageView mEmptyImagelayout;
	private TextView mEmptyInfoText;
	private TextView mEmptyDetailInfoText;
	private TextView mEmptyButtonInfoText;

	private AdapterView.OnItemClickListener mListItemClickListener;
	private RadioGroup.OnCheckedChangeListener mMediaTypeRadioGroupOnCheckChangedListener;
	private RadioGroup mMediaTypeRadioGroup;
	/**
	 * Holds the current group type and the selection state. Handlers read these from the adapter
	 * instead of keeping their own copies.
	 */
	private ShareFromLockerBscaAdapter mListAdapter;
	private TextFormatter mTextFormat;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "ShareFromLockerActivity - onCreate");
		
		super.onCreate(savedInstanceState);
		
		// If the app did not start normally, no layout or controls are built and the fields stay
		// null. onResume applies the same guard, so it never touches the missing adapter.
		if (mApplication.hasAppStartedNormally()) {
			if (!isCustomerValid()) {
				finishWithSessionExpiredNotice();			
			} else {
				setContentView(R.layout.share_from_mylocker);
				referenceControls();
				createListeners();
				initializeControls();
			}
		}
	}

	protected void referenceControls() {
		mListView = (ListView) findViewById(R.id.listView);

		mMediaTypeRadioGroup = (RadioGroup) findViewById(R.id.mediaTypeRadioGroup);
		mEmptylayout = (ScrollView) findViewById(R.id.empty_listView);
		mEmptyImagelayout = (ImageView) findViewById(R.id.empty_button_media);
		mEmptyInfoText = (TextView) findViewById(R.id.empty_list_info);
		mEmptyDetailInfoText = (TextView) findViewById(R.id.empty_list_detail_text);
		mEmptyButtonInfoText = (TextView) findViewById(R.id.empty_list_button_info);

		// Both views start hidden, and refreshScreen later decides which one to reveal once the
		// adapter knows whether the group is empty.
		mEmptylayout.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		mTextFormat = TextFormatter.getTextformater(mApplication);
		mEmptyDetailInfoText.setTypeface(mTextFormat.getBrandingFontItalic());
		// Highlights the app URL inside the detail text with the branding colour.
		mTextFormat.changeSubstringColor(mEmptyDetailInfoText, getResources().getString(R.string.app_url), R.drawable.att_blue_highlight);

	}

	protected void createListeners() {
		mListItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) { 
				Object item = adapterView.getAdapter().getItem(position);
				// group types: 1 = albums, 3 = folders
				switch (mListAdapter.getGroupType()) {
				case DLConstants.GROUP_TYPE_ALBUM:
					// A null item passes this check and reaches startMediaMultiShareActivity as
					// null. That opens the share screen for all media, using the adapter's media
					// count instead of one album's count.
					if (item != null && !(item instanceof Album)) {
						return;
					}
					Album album = (Album) item;
					startMediaMultiShareActivity(album);
					break;				
				case DLConstants.GROUP_TYPE_FOLDER:
					// As with albums, a null item opens the file share screen for all files, using
					// the adapter's file count.
					if (item != null && !(item instanceof Folder)) {
						return;
					}
					Folder folder = (Folder) item;
					startFileMultiShareActivity(folder);
					break;
				// Taps under any other group type are ignored.
				default:
					return;
				}
			}
		};

		mMediaTypeRadioGroupOnCheckChangedListener = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the two known buttons switch the adapter, and other ids are ignored. The
				// false argument is passed through as empty_upload.
				switch (checkedId) {
				case R.id.media:
					changeAdapterType(DLConstants.GROUP_TYPE_ALBUM, false);
					break;
				case R.id.files:
					changeAdapterType(DLConstants.GROUP_TYPE_FOLDER, false);
					break;
				}
			}
		};
	}

	protected void initializeControls() {
		// The adapter is built from the current customer, and refreshScreen and startShareActivity
		// query it later.
		mListAdapter = new ShareFromLockerBscaAdapter(this, mApplication.getCustomer());
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(mListItemClickListener);
		mMediaTypeRadioGroup.setOnCheckedChangeListener(mMediaTypeRadioGroupOnCheckChangedListener);

		mListView.setSelection(0);
	}
	
	public void updateSelectedItemsTitle() {
		// Any group type other than album gets the folders prefix.
		String prefix = mListAdapter.getGroupType()==DLConstants.GROUP_TYPE_ALBUM?getString(R.string.albums_share_title_prefix):getString(R.string.folders_share_title_prefix);
		setTitle(prefix);
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	//  Events
	//////////////////////////////////////////////////////////////////////////////////

	private void startShareActivity() {
		// Sums the selection for whichever group type is active. IDs the customer cannot resolve
		// are skipped and not counted. For example, selected albums A (size 10, count 2), B
		// (missing) and C (size 5, count 3) give albumId [A, C], size 15, count 2 and
		// totalItemCount 5, with groupId A. If nothing is selected, no activity starts.
		Intent intentShare = new Intent(this, SelectShareMethodActivity.class);
		Customer customer = mApplication.getCustomer();
		String albumID;
		Album album;
		Folder folder;
		String folderID;
		long size = 0;
		long folders = 0;
		long totalItemCount = 0;
		boolean first=true;
		if (mListAdapter.getGroupType() == DLConstants.GROUP_TYPE_ALBUM && mListAdapter.getSelectedAlbumsCount() > 0) {
			ArrayList<String> selectedAlbums = new ArrayList<String>();
			for (Iterator<String> iterator = mListAdapter.getSelectedAlbumIds().iterator(); iterator.hasNext();) {
				albumID = iterator.next();
				if(customer.getAlbum(albumID)!=null) {
					album = customer.getAlbum(albumID);
					// Only the first resolved album supplies the preview URL, the mediaIds list,
					// groupId and groupTitle.
					if(first) {
						String url = MediaCursor.getSmallPreviewUrl(album);
						ArrayList<String> urllist = new ArrayList<String>(Arrays.asList(url));
						intentShare.putStringArrayListExtra("url", urllist);
						ArrayList<String> actualList = new ArrayList<String>(Arrays.asList(album.getId()));
		                intentShare.putStringArrayListExtra("mediaIds",actualList);
		                intentShare.putExtra("groupId", album.getId());
		                intentShare.putExtra("groupTitle", album.getName());
						first=false;
					}
					selectedAlbums.add(album.getId());
					size += album.getSize();
					totalItemCount += album.getCount();
					// Despite its name, this counter counts albums here, and it becomes the count
					// extra.
					folders++;
					
				} 
			}
			intentShare.putStringArrayListExtra("albumId", selectedAlbums);
			intentShare.putExtra("size", size);
			intentShare.putExtra("count", folders);
			intentShare.putExtra("totalItemCount", totalItemCount);
			// Request code 1 marks the album share, and onActivityResult closes this screen when
			// it returns RESULT_OK.
			startActivityForResult(intentShare,1);
		} 
		else if (mListAdapter.getGroupType() == DLConstants.GROUP_TYPE_FOLDER && mListAdapter.getSelectedFoldersCount() > 0) {
			ArrayList<String> selectedFolders = new ArrayList<String>();                 
			for (Iterator<String> iterator = mListAdapter.getSelectedFolderIds().iterator(); iterator.hasNext();) {
				folderID = iterator.next();
				if(customer.getFolder(folderID)!=null) {
					folder = customer.getFolder(folderID);
					selectedFolders.add(folder.getId());
					size += folder.getSize();
					folders++;
					totalItemCount += folder.getCount();
					if(first) {
						intentShare.putExtra("groupId", folder.getId());
		                intentShare.putExtra("groupTitle", folder.getName());
		                first=false;
					}

				} 

			}
			intentShare.putStringArrayListExtra("folderId", selectedFolders);
			intentShare.putExtra("size", size);
			intentShare.putExtra("count", folders);
			intentShare.putExtra("totalItemCount", totalItemCount);
			// Request code 4 marks the folder share.
			startActivityForResult(intentShare,4);
		}
		
	}

	/**
	 * Both views are hidden here and stay hidden until the adapter's reload leads to
	 * refreshScreen, which reveals one of them again.
	 */
	private void changeAdapterType(int groupType, boolean empty_upload) {
		mEmptylayout.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);

		mListAdapter.setGroupType(groupType, true,empty_upload);
		updateSelectedItemsTitle();
	}

	/**
	 * With a group, the screen opens on that album with nothing preselected. With null, only the
	 * adapter-wide media count is sent.
	 */
	protected void startMediaMultiShareActivity(BscaGroup group) {
		Intent browseMediaAlbum = new Intent(this, MediaMultiShareActivity.class);
		if (group != null) {
			Bundle b = new Bundle();
			b.putString("groupId", group.getId());
			b.putString("groupTitle", group.getName());
			browseMediaAlbum.putExtra("itemCount", group.getCount());
			browseMediaAlbum.putExtra("selectAll", false);
			browseMediaAlbum.putExtras(b);
		} else {
			browseMediaAlbum.putExtra("itemCount", (long) mListAdapter.getMediaCount());
		}
		// Request code 3, and a RESULT_OK from it closes this screen.
		startActivityForResult(browseMediaAlbum, 3);
	}

	protected void startFileMultiShareActivity(BscaGroup group) {
		Intent browsefileAlbum = new Intent(this, FileMultiShareActivity.class);
		if (group != null) {
			Bundle b = new Bundle();
			b.putString("groupId", group.getId());
			b.putString("groupTitle", group.getName());
			browsefileAlbum.putExtra("itemCount", group.getCount());
			browsefileAlbum.putExtra("selectAll", false);
			browsefileAlbum.putExtras(b);
		} else {
			browsefileAlbum.putExtra("itemCount", (long) mListAdapter.getFileCount());
		}
		// Request code 6, and a RESULT_OK from it closes this screen.
		startActivityForResult(browsefileAlbum, 6);
	}

	protected void startUploadAll() {
		// Only one bulk upload runs at a time. While the uploader is busy, the user gets the
		// in-progress dialog instead.
		if (mApplication.getUploader().isContentUploading()) {					
			showDialog(DLConstants.DIALOG_UPLOAD_IN_PROGRESS);
			return;
		} else {
			mApplication.uploadAllMedia(true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each of the four request codes (1, 4, 3 and 6) finishes this screen on RESULT_OK. Any
		// other result leaves it open so the user can choose again.
		switch (requestCode) {

		case 1:
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		case 4:
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		case 3:
			if(resultCode == RESULT_OK){
				finish();	
			}
			break;
		case 6:
			if(resultCode == RESULT_OK){
				finish();	
			}
			break;
		}
	}

	//////////////////////////////////////////////////////////////////////////////////
	//  Overrides of Activity methods
	//////////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the onCreate guard, because the session can expire while another screen is on
		// top.
		if (mApplication.hasAppStartedNormally()) {
			if (!isCustomerValid()) {
				finishWithSessionExpiredNotice();			
			} else {
				reloadCurrentGroupIfRequired();
			}
		}
	}

	protected void reloadCurrentGroupIfRequired() {
		// Reloads on every resume, so the list reflects changes made while a share screen was
		// open.
		mListAdapter.reloadCurrentGroup(true);
	}

	/////////////////////////////////////////////////////////////////////////
	//  Dialogs 
	/////////////////////////////////////////////////////////////////////////

	@Override
	protected Dialog onCreateDialog(int id) {
		Log.d(TAG, "onCreateDialog() called: id = " + id);
		Dialog dialog = null;
		switch (id) {
		case DLConstants.DIALOG_SIGNOUT:
			dialog = mApplication.createConfirmSignoutDialog(this);
			break;
		case DLConstants.DIALOG_UPLOAD_IN_PROGRESS:
			dialog = createUploadInProgressDialog();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	//  Other event handlers
	//////////////////////////////////////////////////////////////////////////////////

	public void refreshScreen(int mediaType) {
		// The values 1 and 3 match the album and folder group types. Any other value only updates
		// the title. A zero count shows the empty panel, and otherwise the list is shown.
		if (mediaType == 1) {
			if (mListAdapter.getMediaCount() < 1) {
				setEmptyListMedia();
			} else {
				setListViewVisibleMedia();
			}
		} else if (mediaType == 3) {
			if (mListAdapter.getFileCount() < 1) {
				setEmptyListFile();
			} else {
				setListViewVisibleFile();
			}
		}
		updateSelectedItemsTitle();
	}

	private void setListViewVisibleMedia() {
		mEmptylayout.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}

	private void setListViewVisibleFile() {
		mEmptylayout.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}

	private void setEmptyListMedia() {
		// The typefaces and the URL highlight are applied again after setText, because the new
		// text replaces the text that referenceControls styled.
		mEmptyInfoText.setText(R.string.empty_media_info_text);
		mEmptyDetailInfoText.setText(R.string.empty_media_info_detail_text);
		mEmptyInfoText.setTypeface(mTextFormat.getBrandingFontMediumBold());
		mEmptyDetailInfoText.setTypeface(mTextFormat.getBrandingFontItalic());
		mTextFormat.changeSubstringColor(mEmptyDetailInfoText, getResources().getString(R.string.app_url), R.drawable.att_blue_highlight);
		mEmptyImagelayout.setImageResource(R.drawable.empty_media);
		// The button hint is shown for media only, and setEmptyListFile hides it.
		mEmptyButtonInfoText.setVisibility(TextView.VISIBLE);
		mEmptylayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}

	private void setEmptyListFile() {
		mEmptyInfoText.setText(R.string.empty_file_info_text);
		mEmptyDetailInfoText.setText(R.string.empty_file_info_detail_text);
		mEmptyInfoText.setTypeface(mTextFormat.getBrandingFontMediumBold());
		mEmptyDetailInfoText.setTypeface(mTextFormat.getBrandingFontItalic());
		mTextFormat.changeSubstringColor(mEmptyDetailInfoText, getResources().getString(R.string.app_url), R.drawable.att_blue_highlight);
		mEmptyImagelayout.setImageResource(R.drawable.empty_files);
		mEmptyButtonInfoText.setVisibility(TextView.GONE);
		mEmptylayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		mTextFormat = TextFormatter.getTextformater(mApplication);
	}

	private Dialog createUploadInProgressDialog() {
		DialogBuilder builder = new DialogBuilder(this);
		// Not cancelable, so the back key cannot dismiss this dialog.
		builder.setMessage(R.string.upload_details_dialog_text).setCancelable(false);
		return builder.create();
	}


}
