/*
 * Lets the user name a new album, playlist or folder and asks the remote adapter to create it.
 * onCreate builds the listeners, looks up the views, then wires them together. setTitle stores the
 * GROUP_TYPE extra in mGroupType, which both saveGroup and the completion listener switch on.
 * Saving trims and encodes the name, shows a dialog if it is empty or a duplicate, and otherwise
 * sends the matching create request. When the adapter reports completion, the listener updates the
 * customer's cache on success and finishes the activity either way.
 */
package com.att.android.digitallocker.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.android.digitallocker.utils.DialogBuilder;
import com.att.android.digitallocker.utils.FilenameEncoder;
import com.att.android.digitallocker.utils.GroupUtil;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.media.CreateAlbum;
import com.att.eds.digitallocker.bsca.model.Album;
import com.att.eds.digitallocker.bsca.model.Folder;
import com.att.eds.digitallocker.bsca.model.Playlist;

import java.util.ArrayList;

public class NewGroupActivity extends DLBaseActivity {

  /* Logging */
  private static final String TAG = "DigitalLocker.NewGroupActivity";

  /**
   * Shared by the Save and Cancel buttons; onClick tells them apart by comparing the clicked view
   * with each button field.
   */
  private View.OnClickListener mButtonOnClickListener;
  
  private Button mSaveButton;
  private Button mCancelButton;
  private EditText mGroupNameEditText;
  /**
   * Read from the intent extra in setTitle; a value matching none of the three group constants
   * leaves the default title and makes saving send no request.
   */
  private int mGroupType;
  /**
   * The single adapter used for every create request, so its one completion listener handles
   * albums, playlists and folders alike.
   */
  private BSCAAdapter mBSCAAdapter;
  /**
   * Called when the activity is first created.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    Log.d(TAG, "onCreate()");
    super.onCreate(savedInstanceState);

    setContentView(R.layout.new_group);

    // Order matters: createListeners must run before initializeControls attaches the listeners,
    // and referenceControls must run before setTitle sets the hint on the edit text.
    createListeners();
    referenceControls();
    initializeControls();
  }

  private void initializeControls() {
    setTitle();
    mSaveButton.setOnClickListener(mButtonOnClickListener);
    mCancelButton.setOnClickListener(mButtonOnClickListener);
    // A hardware Enter key-down or the keyboard's Done action both trigger a save; returning false
    // leaves the event unconsumed.
    mGroupNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
              && event.getAction() == KeyEvent.ACTION_DOWN) ||
              (actionId == EditorInfo.IME_ACTION_DONE)) {
            saveGroup();
          }
        return false;
      }
    });
    // Built after createListeners has run, so mOnCreateAlbumListener is already non-null when it
    // is attached here.
    this.mBSCAAdapter = new BSCAAdapter(this);
    this.mBSCAAdapter.setOnActionListener(this.mOnCreateAlbumListener);
  }

  private void referenceControls() {
    mSaveButton = (Button)findViewById(R.id.saveButton);
    mCancelButton = (Button)findViewById(R.id.cancelButton);
    mGroupNameEditText = (EditText)findViewById(R.id.groupNameEditText);
  }

  private void createListeners() {
    mButtonOnClickListener = new View.OnClickListener() {
      
      public void onClick(View view) {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is hidden before either button's action runs.
        im.hideSoftInputFromWindow(view.getWindowToken(), 0);
        if (view == mCancelButton) {
          setResult(RESULT_CANCELED);
          finish();
        } else if (view == mSaveButton) {
          saveGroup();
        }
      }      
    };
    
    this.mOnCreateAlbumListener = new BSCAAdapter.OnActionListener(){
      
      @Override
      public void onActionComplete(Action action)
      {
        // On failure no result is set and no cache is touched, but the activity still finishes
        // below, leaving Android's default RESULT_CANCELED.
        if(action.isSuccessful()){
          NewGroupActivity.this.setResult(RESULT_OK);
          Customer customer = NewGroupActivity.this.mApplication.getCustomer();

          switch(NewGroupActivity.this.mGroupType){
            case DLConstants.GROUP_TYPE_ALBUM:
              // For an album, the created album from the response is added to the customer, and an
              // empty contents list is cached under the id that addAlbum returns.
              Album item = ((CreateAlbum)action).getResponse().getAlbum();
              customer.cacheAlbumContents(customer.addAlbum(item).getId(), new ArrayList<>(), 0);
              break;
            case DLConstants.GROUP_TYPE_PLAYLIST:
              // For playlists and folders the response is not read; the customer's track or file
              // cache is cleared instead.
              customer.clearTrackCache();
              break;
            case DLConstants.GROUP_TYPE_FOLDER:
              customer.clearFileCache();
              break;
            default:
              break;
          }
        }
        NewGroupActivity.this.finish();
      }      
      
    };

  }
  
  private void setTitle() {
    // mGroupType is only assigned here, so setTitle has to run before any save or completion
    // callback.
    mGroupType = getIntent().getExtras().getInt("GROUP_TYPE");
    switch (mGroupType) {
      case DLConstants.GROUP_TYPE_ALBUM:
        setTitle(R.string.new_group_album_label);
        mGroupNameEditText.setHint(R.string.add_album_hint);
        break;
      case DLConstants.GROUP_TYPE_PLAYLIST:
        setTitle(R.string.new_group_playlist_label);
        mGroupNameEditText.setHint(R.string.add_catalog_hint);
        break;
      case DLConstants.GROUP_TYPE_FOLDER:
        setTitle(R.string.new_group_folder_label);
        mGroupNameEditText.setHint(R.string.add_folder_hint);
        break;
      default:
        break;
    }
  }

  /**
   * Validates the entered name and creates the album, playlist or folder.
   */
  protected void saveGroup() {
    // Surrounding whitespace is removed before encoding; for example "  Trip  " is encoded as
    // "Trip", and the empty check is then made on the encoded result.
    String groupName = mGroupNameEditText.getText().toString().trim();
    groupName = FilenameEncoder.encodeFilenameForUCM(groupName);
    if ((groupName != null) && "".equals(groupName)) {
      // empty name warning
      showDialog(DLConstants.DIALOG_EMPTY_TITLE);
    } else if (GroupUtil.isDuplicateCollection(this.mApplication.getCustomer(),
        this.mGroupType, groupName)) {
      // duplicate name warning
      showDialog(DLConstants.DIALOG_DUPLICATE);
    } else {
      // There is no default case, so an unknown group type sends no request and the activity stays
      // open.
      switch(this.mGroupType){
        case DLConstants.GROUP_TYPE_ALBUM:
          com.att.eds.digitallocker.bsca.model.Album album = new com.att.eds.digitallocker.bsca.model.Album();
          album.setName(groupName);
          this.mBSCAAdapter.createAlbum(album);
          break;
        case DLConstants.GROUP_TYPE_PLAYLIST:
          Playlist playlist = new Playlist();
          playlist.setName(groupName);
          this.mBSCAAdapter.createPlaylist(playlist);
          break;
        case DLConstants.GROUP_TYPE_FOLDER:
          Folder folder = new Folder();
          folder.setName(groupName);
          this.mBSCAAdapter.createFolder(folder);
          break;
      }
    }
  }

  /**
   * Maps the two dialog ids passed to showDialog onto their builders and defers any other id to
   * the superclass.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    switch (id) {
      case DLConstants.DIALOG_EMPTY_TITLE:
        dialog = createEmptyTitleDialog(this);
        break;
      case DLConstants.DIALOG_DUPLICATE:
        dialog = createDuplicateDialog(this);
        break;
      default:
        dialog = super.onCreateDialog(id);
    }
    return dialog;
  }
  
  /**
   * Both warning dialogs are cancelable and their OK button only dismisses them, leaving the
   * activity open so the name can be edited.
   */
  public Dialog createDuplicateDialog (Context ctx) {
    DialogBuilder builder = new DialogBuilder(ctx);
    builder.setMessage(R.string.err_duplicate_name)
        .setCancelable(true)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
          }
        })
        .setType(DialogBuilder.Type.INFORMATION_MODAL);

    return builder.create();
  }

  public Dialog createEmptyTitleDialog (Context ctx) {
    DialogBuilder builder = new DialogBuilder(ctx);
    builder.setMessage(R.string.add_empty_group_name_error)
        .setCancelable(true)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
          }
        })
        .setType(DialogBuilder.Type.INFORMATION_MODAL);

    return builder.create();
  }
  /**
   * Assigned in createListeners and attached to the adapter in initializeControls.
   */
  private BSCAAdapter.OnActionListener mOnCreateAlbumListener;

}
