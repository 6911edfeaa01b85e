/*
 * Collects recipient addresses and a message for sharing the items named in the launching Intent
 * by email. onCreate reads the share type, counts, size and thumbnail data from the Intent extras
 * and builds the form. The Send button first checks pending uploads for items already uploaded. If
 * any are found, a prompt activity is started and the share resumes in onActivityResult. Otherwise
 * handleShare runs at once. handleShare builds a ShareContentViaEmail request and either sends it
 * through BSCAAdapter or, when the DEFERRED extra is set, returns it to the caller as JSON.
 */
package com.att.android.digitallocker.activities.sharing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.DLBaseActivity;
import com.att.android.digitallocker.activities.DuplicateFilePromptActivity;
import com.att.android.digitallocker.adapters.ContactAdapter;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.async.ImageDownloadListener;
import com.att.android.digitallocker.async.ImageRetrievalManager;
import com.att.android.digitallocker.bsca.cursor.FileCursor;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.model.UploadItem;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.upload.UploadQueueItems;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.android.digitallocker.utils.DialogBuilder;
import com.att.android.digitallocker.utils.InputValidator;
import com.att.android.digitallocker.utils.Uploader;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.sharing.ShareContentViaEmail;
import com.att.eds.digitallocker.bsca.model.ShareEmailTarget;
import com.att.eds.digitallocker.bsca.model.ShareObject;
import com.google.gson.Gson;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ShareViaEmailActivity extends DLBaseActivity {
  /**
   * Delimiter for splitting lists of entries in the Email field.
   */
  private static final String EMAIL_DELIMITER = ";";

  /**
   * Id passed to showDialog after a successful share; onCreateDialog maps it to the confirmation
   * dialog.
   */
  private static final int DIALOG_SUCCESSFUL_SHARE_ID = 0;

  private EditText mEmailEditText;
  private TextView mError;
  private TextView title;
  private TextView itemCount;
  /**
   * Number of shared items, read from the "count" extra; groupItemCount comes from
   * "totalItemCount" and is used for album and folder counts.
   */
  long count = 0;
  long groupItemCount = 0;
  private int mShareType;

  /**
   * Maximum size of an attachment in a shared email.
   */
  private static final long MAX_ATTACHMENT_SIZE = 10 * 1024 * 1024;
  /**
   * Request code for DuplicateFilePromptActivity, matched in onActivityResult.
   */
  private static int DUPLICATE_PROMPT = 1;

  /**
   * Stays null until handleDuplicates runs with updateDup false; handleShare only adds the
   * duplicate extras when this is non-null.
   */
  private ArrayList<String> mDuplicateFileNames;
  private ArrayList<String> mDuplicatesFileDisplayNames;
  /**
   * Pending uploads left after duplicates were removed; only set by handleDuplicates.
   */
  int mUploadFileCount = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // When the app did not start normally, no layout is set and none of the setup below runs.
    if (!mApplication.hasAppStartedNormally()) {
      return;
    }

    if (!isCustomerValid()) {
      finishWithSessionExpiredNotice();
    } else {

      setContentView(R.layout.share_via_email);

      // Order matters: referenceControls must run before createListeners and configureItemCount,
      // which use the fields it sets. mShareType must be read before configureItemCount and
      // setItemThumbnail, and count before setItemThumbnail, which checks count == 1.
      configureButtons();
      referenceControls();
      createListeners();
      checkSizeLimits();
      count = getIntent().getLongExtra("count", 0);
      groupItemCount = getIntent().getLongExtra("totalItemCount", 0);
      mShareType = getShareType();

      configureItemCount();
      configureShareThisPrompt(count);
      setItemThumbnail(getIntent());

      MultiAutoCompleteTextView emailView = (MultiAutoCompleteTextView)findViewById(R.id.email);
      emailView.setAdapter(new ContactAdapter(this));
      emailView.setTokenizer(new SemiColonTokenizer());
      InputFilter filter = new InputFilter() {
          @Override
          public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
              for (int i = start; i < end; i++) {
                  if(!Character.isLetterOrDigit(source.charAt(i)) && source.charAt(i) != ';' && source.charAt(i) !='.'
                      && source.charAt(i) != '@' && source.charAt(i) != '_' && source.charAt(i) !='-') {
                      return "";
                  }
              }
              return null;
          }
      };
      emailView.setFilters(new InputFilter[] { filter });
    }
  }


  /**
   * Sets the item count for multiple item share.
   */
  private void configureItemCount() {
    // show the group title unless several albums, folders or items are shared
    if ( mShareType != DLConstants.SHARE_TYPE_ALBUMS &&
        mShareType != DLConstants.SHARE_TYPE_FOLDERS &&
        mShareType != DLConstants.SHARE_TYPE_MEDIA_ITEMS &&
        mShareType != DLConstants.SHARE_TYPE_FILES){
        title.setText(getIntent().getStringExtra("groupTitle"));
        title.setVisibility(View.VISIBLE);
    }
    if( mShareType == DLConstants.SHARE_TYPE_ALBUM ||
        mShareType == DLConstants.SHARE_TYPE_FOLDER) {
      // A missing "totalItemCount" falls back to count. For example, 0 and a count of 1 give 1,
      // which selects the singular string below.
      if(groupItemCount == 0) {
        groupItemCount = count;
      }

      String itemCountText = getResources().getString(R.string.share_number_of_items);
      if(groupItemCount <= 1) {
        itemCountText = getResources().getString(R.string.share_number_of_item);
      }
      itemCount.setText(MessageFormat.format(itemCountText, groupItemCount));
      itemCount.setVisibility(View.VISIBLE);
    }
    // Multi-album and multi-folder shares format groupItemCount, while multi-item and multi-file
    // shares below format count.
    if ( mShareType == DLConstants.SHARE_TYPE_ALBUMS ||
         mShareType == DLConstants.SHARE_TYPE_FOLDERS) {
      String itemCountText = getResources().getString(R.string.share_number_multiple_items);
      itemCount.setText(MessageFormat.format(itemCountText, groupItemCount));
      itemCount.setVisibility(View.VISIBLE);
    }

    if ( mShareType == DLConstants.SHARE_TYPE_MEDIA_ITEMS ||
         mShareType == DLConstants.SHARE_TYPE_FILES) {
      String itemCountText = getResources().getString(R.string.share_number_of_media_files_items);
      itemCount.setText(MessageFormat.format(itemCountText, count));
      itemCount.setVisibility(View.VISIBLE);
    }

  }

  /**
   * Checks if any of the items have a size greater than 10 MB.  If so photo/video/track attachment
   * option is disabled and link is checked.
   */
  private void checkSizeLimits() {
    long size = getIntent().getLongExtra("size",0);
    if( size > MAX_ATTACHMENT_SIZE) {
      RadioButton b = (RadioButton)findViewById(R.id.asLink);
      b.setChecked(true);
      b = (RadioButton)findViewById(R.id.asAttachment);
      b.setEnabled(false);
    }
  }

  protected void configureButtons() {

    Button cancelButton = (Button)this.findViewById(R.id.cancelButton);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Cancel reports RESULT_CANCELED so the caller can tell it apart from a completed or
        // deferred share.
        ShareViaEmailActivity.this.setResult(RESULT_CANCELED);
        ShareViaEmailActivity.this.finish();
      }
    });

    Button sendButton = (Button)this.findViewById(R.id.sendButton);
    sendButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendEmail();
      }
    });

  }

  private void referenceControls() {
    title = (TextView)findViewById(R.id.title);
    itemCount = (TextView)findViewById(R.id.itemCount);

    mEmailEditText = (EditText)findViewById(R.id.email);
    mError = (TextView)findViewById(R.id.error);
  }


  private void createListeners() {
    // Hides any validation or server error as soon as the user edits the address field.
    mEmailEditText.addTextChangedListener( new TextWatcher() {

      @Override
      public void afterTextChanged(Editable s) {
        mError.setVisibility(View.GONE);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // no implementation needed
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // no implementation needed
      }
    } );

  }

  /**
   * Returns true only when the array is non-empty and every entry validates, because ok is reset
   * for each entry and the loop stops at the first failure. That failure sets the matching error
   * text and focuses the field. A null or empty array returns false without changing the error
   * view.
   */
  protected boolean validateInput(String[] emailList) {

    boolean ok = false;

    if(emailList != null) {
      for (int i = 0; i < emailList.length; i++) {
        switch (InputValidator.validateEmailAddress(emailList[i].toString())) {
          case VALID:
            ok = true;

            mError.setVisibility(View.GONE);
            break;


          case EMPTY:
            ok = false;

            mError.setVisibility(View.VISIBLE);
            mError.setText(R.string.create_id_page_email_required);

            break;

          case TOO_LONG:
            ok = false;

            mError.setVisibility(View.VISIBLE);
            // The value is passed as the format argument of the too-long message.
            int maxPlusOne = 61;
            String message = getString(R.string.create_id_page_email_too_long);
            mError.setText(String.format(message, maxPlusOne));
            break;

          case INVALID:
            ok = false;

            mError.setVisibility(View.VISIBLE);
            mError.setText(R.string.create_id_page_email_invalid);
            break;

        } // end switch

        // if not valid, notify user
        if (!ok) {
          mEmailEditText.requestFocus();
          break; // for-loop
        }
      }
    }

    return ok;
  }



  /**
   * validateDuplicates returns true when it has launched the duplicate prompt. In that case the
   * share continues from onActivityResult instead of here.
   */
  protected void sendEmail() {

    if (!validateDuplicates()) {
        handleShare();
    }

  }

  /**
   * Returns null when an address is invalid or the message is blank, with the error view already
   * set. Callers treat null as "do nothing".
   */
  protected ShareContentViaEmail.Request prepareRequest() {

    ShareContentViaEmail.Request request = null;

    String[] toEmailList = mEmailEditText.getText().toString().split(EMAIL_DELIMITER);

    if(validateInput(toEmailList)) {

      EditText messageEditText = (EditText)findViewById(R.id.message);
      String message = messageEditText.getText().toString();

      if ((message == null) || (message.trim().length() == 0)) {
        mError.setVisibility(View.VISIBLE);
        mError.setText(R.string.share_via_email_error_message);

      } else {

        RadioGroup sendType = (RadioGroup)findViewById(R.id.sendType);
        // Stays false if neither radio button is checked, so the share is then sent as an
        // attachment.
        Boolean asLink = false;
        switch (sendType.getCheckedRadioButtonId()) {
        case R.id.asLink:
          asLink = true;
          break;

        case R.id.asAttachment:
          asLink = false;
          break;
        }

        // get the customer
        DigitalLockerApplication app = (DigitalLockerApplication)getApplication();
        Customer customer = app.getCustomer();
        String from = customer.getEmailAddress();

        // create the transport objects
        ShareEmailTarget emailTarget = new ShareEmailTarget();
        emailTarget.setAsLink(asLink);

        // set the email entries
        emailTarget.setTo(Arrays.asList(toEmailList));

        // set the rest of the elements from this activity or global state
        emailTarget.setBody(message);
        emailTarget.setFrom(from);
        emailTarget.setSubject("has shared something with you using Acme Drive");


        ShareObject share = new ShareObject();

        share.setTitle("Acme Drive Share");
        share.setDescription("Acme Drive Share");
        share.setEmail(emailTarget);
        share.setShareMessage(message);
        share.setAlbums(getIntent().getStringArrayListExtra("albumId"));
        share.setPlaylists(getIntent().getStringArrayListExtra("playlistId"));
        share.setFolders(getIntent().getStringArrayListExtra("folderId"));
        // Media ids are left out for single and multiple album shares; all other id lists are
        // copied from their extras as given.
        if( mShareType != DLConstants.SHARE_TYPE_ALBUMS && mShareType != DLConstants.SHARE_TYPE_ALBUM) {
          share.setMedia(getIntent().getStringArrayListExtra("mediaIds"));
        }
        share.setTracks(getIntent().getStringArrayListExtra("trackIds"));

        share.setFiles(getIntent().getStringArrayListExtra("fileIds"));

        // set it up
        request = new ShareContentViaEmail.Request();
        request.setShare(share);
      }
    }

    return request;

  }


  /**
   * Marks share history stale before sending so it is reloaded later. It shows a progress dialog
   * until a ShareContentViaEmail action completes. Completion events for other action types are
   * ignored and leave the dialog up.
   */
  protected void performRequest(ShareContentViaEmail.Request request) {

    mApplication.getCustomer().setModelTypeStale(Customer.ModelType.SHARE_HISTORY, true);

    BSCAAdapter bscaAdapter = new BSCAAdapter(this, false);

    /** Progress Dialog */
      final ProgressDialog dialog = ProgressDialog.show(
          this, "",
          getResources().getString(R.string.share_via_email_progress));

    bscaAdapter.setOnActionListener(new BSCAAdapter.OnActionListener() {

      @Override
      public void onActionComplete(Action action) {

        if (action instanceof ShareContentViaEmail) {

          // turn the progress dialog off
          dialog.dismiss();

          // On success the result is RESULT_OK, and the confirmation dialog's OK button finishes
          // the activity.
          if (action.isSuccessful()) {
            setResult(RESULT_OK);
            showDialog(DIALOG_SUCCESSFUL_SHARE_ID);
          } else {
            // notify user of error
            ShareContentViaEmail shareAction = (ShareContentViaEmail)action;
            mError.setVisibility(View.VISIBLE);

            // The server's message is shown only when flagged displayable. Otherwise the error
            // code is shown, and with no error object, a generic text.
            if (shareAction.getError() != null) {

              if (shareAction.getError().isErrorMsgDisplayable()) {
                mError.setText(shareAction.getError().getErrorMsg());
              }
              else {
                mError.setText(
                  "Error encountered: " + shareAction.getError().getErrorCode());

              }
            }
            else {
              mError.setText("Unknown error.");
            }

          }

        }

      }

    });

    bscaAdapter.share(request);
  }


  /**
   * Updates the name under the "Share this" prompt
   */
  protected void configureShareThisPrompt(long mShareCount) {
    TextView shareThisPrompt = (TextView)findViewById(R.id.share_this);

    // The album prompt is the default, so SHARE_TYPE_UNKNOWN and any unlisted type show it.
    String prompt = getResources().getString(R.string.share_this_album);

    int shareType = getShareType();
    switch(shareType) {
    case DLConstants.SHARE_TYPE_ALBUM:

      prompt = getResources().getString(R.string.share_this_album);
      break;

    case DLConstants.SHARE_TYPE_MEDIA_ITEM:

      prompt = getResources().getString(R.string.share_this_item);
      break;

    case DLConstants.SHARE_TYPE_FILE:
        prompt = getResources().getString(R.string.share_this_item);
        break;
    case DLConstants.SHARE_TYPE_MEDIA_ITEMS:

        prompt = getResources().getString(R.string.share_these_items);
        break;

    case DLConstants.SHARE_TYPE_FILES:

        prompt = getResources().getString(R.string.share_these_items);
        break;

        case DLConstants.SHARE_TYPE_FOLDER:

            prompt = getResources().getString(R.string.share_this_folder);
            break;

    case DLConstants.SHARE_TYPE_ALBUMS:

      // Multi-album and multi-folder prompts format the passed share count into the string.
      prompt = getResources().getString(R.string.share_these_albums, mShareCount);
      break;

    case DLConstants.SHARE_TYPE_FOLDERS:
        prompt = getResources().getString(R.string.share_these_folders, mShareCount);
        break;

    }
    shareThisPrompt.setText(prompt);
}

  protected int getShareType() {
    return getIntent().getIntExtra("SHARE_TYPE", DLConstants.SHARE_TYPE_UNKNOWN);
  }

  /**
   * Called through the Activity showDialog mechanism; any id other than the success id yields an
   * unexpected-error dialog.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;

    switch (id) {
    case DIALOG_SUCCESSFUL_SHARE_ID:
      dialog = createInformationDialog(R.string.share_via_email_confirmation);

      break;

    default:
      dialog = createInformationDialog(R.string.unexpected_error);

      break;
    }

    return dialog;
  }

  /**
   * Starts from the generic placeholder. Folder types switch to the folder icon, and file types to
   * the file-type icon of the first "fileIds" entry looked up on the customer. Other types use the
   * first "url" entry, with a path starting with "/" treated as a local file.
   */
  protected void setItemThumbnail(Intent intent){
    ImageView mThumbnail = (ImageView) this.findViewById(R.id.thumbnail);
    // mApplication is reassigned here from getApplication() before use below.
    mApplication = (DigitalLockerApplication)this.getApplication();

    ArrayList<String> thumbUrls = intent.getStringArrayListExtra("url");

    mThumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
    mThumbnail.setImageResource(R.drawable.generic_photo_placeholder);
    if (mShareType == DLConstants.SHARE_TYPE_FOLDER || mShareType == DLConstants.SHARE_TYPE_FOLDERS) {
      mThumbnail.setImageResource(R.drawable.folder_001);
    } else if (mShareType == DLConstants.SHARE_TYPE_FILE || mShareType == DLConstants.SHARE_TYPE_FILES) {
      ArrayList<String> fileItemIds = intent.getStringArrayListExtra("fileIds");
      if( fileItemIds != null && !fileItemIds.isEmpty() && fileItemIds.get(0) != null ) {
        String rowId = fileItemIds.get(0);
        mThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mThumbnail.setImageResource(FileCursor.getFiletypeIcon(mApplication.getCustomer().getFile(rowId)));
      }
    } else {
      ArrayList<String> itemIds = intent.getStringArrayListExtra("mediaIds");
      if( thumbUrls != null && !thumbUrls.isEmpty() && thumbUrls.get(0) != null ) {
        String url = thumbUrls.get(0);

        mThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (url != null && url.startsWith("/")) {
          Bitmap shareThumbnail = getShareThumbnail();
          mThumbnail.setImageBitmap(shareThumbnail);
          // use the last path segment of the local file as the name
          String name = url.substring(url.lastIndexOf("/")+1,url.length());

          if (count == 1) {
            title.setText(name);
            title.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (itemIds != null && !itemIds.isEmpty() && itemIds.get(0) != null ) {
              String rowId = itemIds.get(0);
              // The in-memory thumbnail cache is tried first. On a miss, the retriever fetches the
              // url by the first media id, and the listener is given the view, the placeholder and
              // the url.
              Bitmap thumbnail = mApplication.getImageRetriever().getMemoryCachedImage(rowId, ImageRetrievalManager.ImageType.THUMBNAIL);
              if ( thumbnail != null ) {
                mThumbnail.setImageBitmap(thumbnail);
              } else {
                  ImageDownloadListener listener = new ImageDownloadListener(mThumbnail, R.drawable.generic_photo_placeholder, url);
                  mApplication.getImageRetriever().retrieveImage(rowId, url, ImageRetrievalManager.ImageType.THUMBNAIL, listener);
              }
          }

        }

      }
    }
  }

  /**
   * Uses the thumbnail of the first pending upload item, or decodes the placeholder when the
   * uploader returns no list.
   */
  private Bitmap getShareThumbnail(){
    Uploader uploader = mApplication.getUploader();
    List<UploadItem> pending = uploader.getPendingUploadItems();

    Bitmap thumbnail;
    if (pending != null) {
      thumbnail = pending.get(0).getMediaItem().getThumbnail();
    }
    else {
      thumbnail = BitmapFactory.decodeResource(this.getResources(), R.drawable.generic_photo_placeholder);
    }

    return thumbnail;
  }


  /**
   * Builds a non-cancelable modal whose OK button closes both the dialog and this activity.
   */
  private Dialog createInformationDialog(int message) {
    DialogBuilder builder = new DialogBuilder(this);

    builder.setType(DialogBuilder.Type.INFORMATION_MODAL)
           .setMessage(message)
           .setCancelable(false)
           .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int id) {
                  dialog.dismiss();
                ShareViaEmailActivity.this.finish();
              }
            });

    return builder.create();

  }

  /**
   * Counts pending upload items that UploadQueueItems reports as completed for the current user
   * hash, matched by display name and MIME type. If the count is above zero, it starts the prompt
   * with the total and duplicate counts and returns true. Otherwise it returns false.
   */
  private boolean validateDuplicates () {
      boolean dupCheckDisplayed = true;
      long dupFileCount = 0;
      String displayName = null;
      String mimeType = null;
      ArrayList<UploadItem> uploadItems = mApplication.getUploader().getPendingUploadItems();
      Iterator<UploadItem> iter = uploadItems.iterator();
      while (iter.hasNext()) {
          UploadItem uItem = iter.next();
          displayName = uItem.getMediaItem().getDisplayName();
          mimeType = uItem.getMediaItem().getMimeType();
          if (UploadQueueItems.queryItemCompleted(this.getApplicationContext(),
                  mApplication.getLastUserIdHash(), displayName, mimeType)) {
              dupFileCount++;
          }
      }

      if (dupFileCount > 0) {
           Intent startDupChk = new Intent(this, DuplicateFilePromptActivity.class);
           startDupChk.putExtra("upload_file_count", (long) uploadItems.size());
           startDupChk.putExtra("duplicate_file_count", dupFileCount);
           startActivityForResult(startDupChk, DUPLICATE_PROMPT);
      } else {
          dupCheckDisplayed = false;
      }

      return dupCheckDisplayed;
  }

  /**
   * DEFERRED shares are not sent here. The request is serialized with Gson into the "REQUEST"
   * extra, "SNS" is set to false, and the activity finishes with RESULT_DEFERRED so the caller can
   * send it later.
   */
  private void handleShare () {
      ShareContentViaEmail.Request request = prepareRequest();
      if (request != null) {
          if (!getIntent().getBooleanExtra("DEFERRED", false)) {
              performRequest(request);
          } else {
              Intent requestParcel = new Intent();
              Gson gson = new Gson();
              String json = gson.toJson(request);
              requestParcel.putExtra("REQUEST", json);
              requestParcel.putExtra("SNS", false);
              // Duplicate details are only present after the prompt returned update_dups false, in
              // which case they describe the trimmed upload list.
              if (mDuplicateFileNames != null) {
                  requestParcel.putExtra("dup_file_names", mDuplicateFileNames);
                  requestParcel.putExtra("dup_file_display_names", mDuplicatesFileDisplayNames);
                  requestParcel.putExtra("upload_file_count", mUploadFileCount);
              }
              setResult(DLConstants.RESULT_DEFERRED, requestParcel);
              finish();
          }
      }
  }

  /**
   * With updateDup true nothing changes. With false, each pending item reported as already
   * completed is removed through the iterator, and its title and display name are recorded.
   * mUploadFileCount is then set to the number of items left.
   */
  private void handleDuplicates(boolean updateDup) {
      if (!updateDup) {
          mDuplicateFileNames = new ArrayList<String>();
          mDuplicatesFileDisplayNames = new ArrayList<String>();
          Uploader uploader = mApplication.getUploader();
          ArrayList<UploadItem> mUploadItems = uploader.getPendingUploadItems();
          String displayName = null;
          String mimeType = null;
          Iterator<UploadItem> iter = mUploadItems.iterator();
          while (iter.hasNext()) {
              UploadItem uploadItem = iter.next();
              displayName = uploadItem.getMediaItem().getDisplayName();
              mimeType = uploadItem.getMediaItem().getMimeType();
              if (UploadQueueItems.queryItemCompleted(this.getApplicationContext(),
                      mApplication.getLastUserIdHash(), displayName, mimeType)) {
                  iter.remove();
                  mDuplicateFileNames.add(uploadItem.getMediaItem().getTitle());
                  mDuplicatesFileDisplayNames.add(uploadItem.getMediaItem().getDisplayName());
              }
          }
          mUploadFileCount = mUploadItems.size();
      }
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
      if (requestCode == DUPLICATE_PROMPT) {
          if (resultCode == RESULT_OK) {
              // A missing "update_dups" extra reads as true, which keeps the pending list
              // unchanged.
              boolean updateDup = data.getBooleanExtra("update_dups", true);
              handleDuplicates(updateDup);
              handleShare();
          } else {
              // Any result other than RESULT_OK from the prompt cancels the whole share.
              setResult(RESULT_CANCELED);
              finish();
          }
      }
  }

  /**
   * Splits the address field into tokens at ';' for MultiAutoCompleteTextView, matching
   * EMAIL_DELIMITER so completed addresses split the same way in prepareRequest.
   */
  private class SemiColonTokenizer implements MultiAutoCompleteTextView.Tokenizer {

      @Override
    public int findTokenStart(CharSequence text, int cursor) {
      int i = cursor;

      while (i > 0 && text.charAt(i - 1) != ';') {
          i--;
      }
      while (i < cursor && text.charAt(i) == ';') {
          i++;
      }

      return i;
  }

      @Override
    public int findTokenEnd(CharSequence text, int cursor) {
      // Returns the index of the first ';' at or after the cursor, or the text length when there
      // is none.
      int i = cursor;
      int len = text.length();

      while (i < len) {
        if (text.charAt(i) == ';') {
            return i;
        } else {
            i++;
        }
      }

      return len;
    }


      @Override
      public CharSequence terminateToken(CharSequence text) {
        int i = text.length();

        while (i > 0 && text.charAt(i - 1) == ';') {
            i--;
        }

        if (i > 0 && text.charAt(i - 1) == ';') {
            return text;
        } else {
            if (text instanceof Spanned) {
                SpannableString sp = new SpannableString(text + ";");
                TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
                      Object.class, sp, 0);
                return sp;
            } else {
                return text + ";";
            }
        }
    }

  }

}
