/*
 * Shows a gallery of locker files and lets the user download and open the selected one through a
 * bound download service. onResume binds the service and registers a broadcast receiver for its
 * update, start, enqueue and completion broadcasts, and onPause releases both, so progress updates
 * only arrive while the activity is resumed. Tapping a file opens it from the download directory
 * when a copy of the expected size is already there; otherwise the download path through the
 * service is taken, and a completion broadcast for the current item opens the file through a
 * chooser. Folder membership changes are sent as AddFiles or RemoveFiles requests, and their
 * results update the customer model and refresh the gallery.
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
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.edit.EditFileDetailsActivity;
import com.att.android.digitallocker.adapters.SectionedSimpleCursorAdapter;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.bsca.cursor.BscaCursor;
import com.att.android.digitallocker.bsca.cursor.FileCursor;
import com.att.android.digitallocker.model.CachingModelLoader;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.services.DownloadService;
import com.att.android.digitallocker.services.IRemoteDownloadService;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.android.digitallocker.utils.MediaDownloader;
import com.att.android.digitallocker.utils.MimeTypeUtil;
import com.att.android.digitallocker.utils.StorageUnit;
import com.att.android.digitallocker.viewbinders.FileListViewBinder;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.files.AddFiles;
import com.att.eds.digitallocker.bsca.actions.files.RemoveFiles;
import com.att.eds.digitallocker.bsca.model.BscaGroup;
import com.att.eds.digitallocker.bsca.model.File;
import com.att.eds.digitallocker.bsca.model.Folder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements a file viewer
 */
public class FileViewerActivity extends BaseViewerActivity {

    private static final String TAG = "DigitalLocker.FileViewerActivity";

    /**
     * Remote download queue. It is set and cleared only by mConnection, so it stays null until the
     * asynchronous bind completes, and every use checks it or mBound first.
     */
    IRemoteDownloadService mService;
    /**
     * Receiver for download service broadcasts. It is non-null only between doBindService and
     * doUnbindService, which lets doBindService register it once and lets doUnbindService skip
     * unregistering when nothing was registered.
     */
    private BroadcastReceiver mReceiver;
    private boolean mBound = false;
    /**
     * True after bindService reports success. It decides whether doUnbindService calls
     * unbindService, independently of whether the connection callback has arrived.
     */
    private boolean mBindRequested = false;
    /**
     * Set when a chooser is launched with request code 19 and cleared in onActivityResult for that
     * code. While it is set, openFile does nothing, so a second chooser is not stacked over the
     * first.
     */
    private boolean mFileAlreadyOpen = false;

    /**
     * Display name of the current file, possibly shortened by setTitle. It is also used in the
     * download-complete dialog and message.
     */
    private String fileName;

    /**
     * Shared by the simple information dialogs built in onCreateDialog. It only closes the dialog.
     */
    private DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };
    
    // This function creates a connection to the service that will download the file.
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            mBound = false;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IRemoteDownloadService.Stub.asInterface(service);
            mBound = true;
        }
    };

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("DigitalLocker.FileViewerActivity", "onCreate()");

        // Protect against NPE due to killed application
        // and restore state
        Customer customer = ((DigitalLockerApplication)getApplication()).getCustomer();
        // If a customer is loaded but no cursor can be built for the requested group, search or
        // full list, the activity finishes. The isFinishing check after super.onCreate then stops
        // the rest of setup.
        if (customer != null) {
            if (getCachedCursor() == null) {
                finish();
            }
        }

        super.onCreate(savedInstanceState, R.layout.item_viewer_file);
        if (isFinishing()) {
            return;
        }

        // Cleared here so the first doBindService in onResume creates and registers a fresh
        // receiver.
        mReceiver = null;

        // Intialize and implement the cancel button.
        ImageView cancelButton = (ImageView)findViewById(R.id.dl_cancel_btn);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        if (mService != null) {
                            // Status 2 is the value the shown code treats as a finished download.
                            // Any other status lets the item be removed from the queue, after
                            // which the progress area is hidden and the status text is reset.
                            int qStatus = mService.getQueueStatus(mItemId);
                            // Protect against canceling a completed download
                            if (qStatus != 2) {
                                mService.removeFromQueue(mItemId);
                                if (mDLDisplay != null) {
                                    mDLDisplay.setVisibility(View.GONE);
                                    setStatusMessage(mItemId);
                                }
                            }
                        }
                    } catch (RemoteException re) {
                        Log.e(TAG, "Remote Exception: " + re.getLocalizedMessage());
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();

        // Make sure we're connected to the download service
        doBindService();

        // The bind requested above completes asynchronously. This check therefore only runs if
        // mService was already set by an earlier connection; otherwise the progress display is
        // left as it is.
        try {
            // If we're not currently downloading this file, and it's already
            // downloaded,
            // swap out the download progress for the opened file affordance.
            if (mService != null) {
                int qStatus = mService.getQueueStatus(mItemId);
                if ((qStatus == 2)
                        && (mDLDisplay != null)) {
                    Log.d(TAG, "Download is complete; hiding download progress bar.");
                    mDLDisplay.setVisibility(View.GONE);
                    setStatusMessage(mItemId);
                }
            }
        } catch (RemoteException re) {
            Log.e(TAG, "Remote Exception: " + re.getLocalizedMessage());
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with doBindService in onResume, so the service binding and the broadcast receiver
        // never outlive the resumed state.
        doUnbindService();
    }

    /**
     * Get thumbnails and creates an image adapter.
     */
    @Override
    protected void setImageAdapter() {
        // The binder routes a file tap to downloadAndOpen. The adapter maps the preview URL and
        // overlay columns of each cursor row onto the image and overlay views of a gallery item.
        FileListViewBinder viewBinder = new FileListViewBinder();
        viewBinder.setOnFileItemClickListener(new FileListViewBinder.OnFileItemClickListener() {

            @Override
            public void onFileItemClick(File file) {
                downloadAndOpen(file);
            }
        });
        Cursor cursor = getCachedCursor();
        String[] from = new String[] { "MEDIUM_PREVIEW_URL", "OVERLAY" };
        int[] to = new int[] { R.id.image, R.id.imageOverlay };
        mImageAdapter = new SectionedSimpleCursorAdapter(this, R.layout.item_viewer_gallery_item, cursor, from,
                to, 0, null);
        mImageAdapter.setViewBinder(viewBinder);
    }

    /**
     * Get cached cursor.
     * 
     * @return Cursor
     */
    private Cursor getCachedCursor() {
        // The group id and search query are read from the intent extras only while the fields are
        // still null, so values already set on the activity win. The cursor source is chosen in
        // order: group id first, then search query, then all files. For example, a query of "tax"
        // with no group id loads the cursor keyed "__SEARCH__tax".
        Customer customer = ((DigitalLockerApplication) getApplication()).getCustomer();
        Bundle bundle = getIntent().getExtras();
        
        if (mGroupId == null) {
            mGroupId = bundle.getString("groupId");
        }
        if (mSearchQuery == null) {
            mSearchQuery = bundle.getString("searchQuery");
        }
        Cursor cursor;
        if (mGroupId != null) {
            cursor = customer.getFileCursor(mGroupId);
        } else if (mSearchQuery != null) {
            cursor = customer.getFileCursor("__SEARCH__" + mSearchQuery);
        } else {
            cursor = customer.getAllFilesCursor();
        }
        return cursor;
    }

    @Override
    protected void onGalleryItemSelected(BscaCursor c) {
        super.onGalleryItemSelected(c);
        // The progress area is hidden first and is shown again only when the service reports
        // status 1 for the selected item. In that case the bar is reset to 0 of 100 and labeled as
        // pending.
        showProgress(false);
        if (mDLDisplay != null) {
            setStatusMessage((File) c.getCurrentObject());
            try {
                if (mService != null) {
                    int qStatus = mService.getQueueStatus(mItemId);
                    if (qStatus == 1) {
                        mDLStatusMessage.setText("Pending Download.");
                        mDLProgressBar.setMax(100);
                        mDLProgressBar.setProgress(0);
                        showProgress(true);
                    }
                }
            } catch (RemoteException e) {
                Log.e(TAG, "Remote exception::" + e.getMessage());
            }
        }
    }

    @Override
    protected void setTitle() {
        // Set the title bar text as {file-name} - Y of N
        int globalPosition = mGallery.getSelectedItemPosition();
        // A Cursor item is the cursor positioned on the selected file, so the title becomes that
        // file's name. Names longer than 35 characters keep their first 31 characters, then "..."
        // and the extension. A 50-character name therefore becomes 34 characters plus the
        // extension. Any other item shows the group title, or the all-files label, with a
        // one-based "X of N" position.
        Object item = mGallery.getAdapter().getItem(globalPosition);
        if (item instanceof Cursor) {
            BscaCursor cursor = (BscaCursor) item;
            File file = (File) cursor.getCurrentObject();
            fileName = file.getName();
            if (fileName.length() > 35) {
                fileName = fileName.substring(0, 31) + "..." + file.getExtension();
            }
            mTitlebar.setText(fileName);
        } else {
            int totalItems = mGallery.getAdapter().getCount();
            int currentItem = mGallery.getSelectedItemPosition() + 1;
            if (mGroupTitle == null) {
                mTitlebar.setText(getString(R.string.all_files) + " - " + currentItem + " of "
                        + totalItems);
            } else {
                mTitlebar.setText(mGroupTitle + " - " + currentItem + " of " + totalItems);
            }
        }
    }

    /**
     * Start EditFileDetailsActivity.
     */
    @Override
    protected void startEditActivity() {
        // ID and SMALL_PREVIEW_URL are passed only when the selected item is a cursor, and
        // GROUP_ID only when viewing a group. The result returns through onActivityResult with
        // EDIT_ITEM.
        int position = mGallery.getSelectedItemPosition();
        Object object = mGallery.getAdapter().getItem(position);
        Intent intent = new Intent(this, EditFileDetailsActivity.class);
        if (object instanceof Cursor) {
            Cursor cursor = (Cursor) object;
            intent.putExtra("ID", cursor.getString(cursor.getColumnIndex("ID")));
            intent.putExtra("SMALL_PREVIEW_URL",
                    cursor.getString(cursor.getColumnIndex("SMALL_PREVIEW_URL")));
            if (mGroupId != null) {
                intent.putExtra("GROUP_ID", mGroupId);
            }
        }
        startActivityForResult(intent, EDIT_ITEM);
    }

    protected String itemKeyExtra() {
        return "fileIds";
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        DigitalLockerApplication app = (DigitalLockerApplication) getApplication();
        switch (id) {
        case DLConstants.DIALOG_NO_SD_CARD:
            dialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.download_no_sd_card_message).setCancelable(true)
                    .setPositiveButton(R.string.ok, dismissListener).create();
            break;
        // Dialog id 8 is the one download() shows; it has no named constant.
        case 8:
            dialog = new AlertDialog.Builder(this).setMessage("This file has been queued for download.").setCancelable(true)
                    .setPositiveButton(R.string.ok, dismissListener).create();
            break;
        case DLConstants.DIALOG_CONFIRM_DOWNLOAD_AND_VIEW:
            dialog = createFileDownloadDialog();
            break;
        case DLConstants.DIALOG_COMPLETE:
            dialog = createCompleteDialog(getString(R.string.file_download_complete, fileName));
            break;
        case DLConstants.DIALOG_MAX_DOWNLOAD_ERROR:
            dialog = new AlertDialog.Builder(this).setMessage(R.string.fileviewer_size_error)
                    .setCancelable(true).setPositiveButton(R.string.ok, dismissListener).create();
            break;
        case DLConstants.DIALOG_UNSUPPORTED_TYPE:
            dialog = new AlertDialog.Builder(this).setTitle(R.string.fileviewer_unsupported_error_title)
                    .setMessage(R.string.fileviewer_unsupported_error_message).setCancelable(true)
                    .setPositiveButton(R.string.ok, dismissListener).create();
            break;
        // These two cases use string resource ids as dialog ids. The same id then selects the
        // message for the application's information dialog.
        case R.string.file_viewer_no_sd_card:
            dialog = app.createInformationDialog(FileViewerActivity.this,
                    R.string.file_viewer_no_sd_card);
            break;
        case R.string.current_file_infected_cannot_open:
            dialog = app.createInformationDialog(FileViewerActivity.this,
                    R.string.current_file_infected_cannot_open);
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case DLConstants.DIALOG_CONFIRM_DOWNLOAD_AND_VIEW:
            // Runs each time the confirmation dialog is shown. It replaces the placeholder title
            // set in createFileDownloadDialog with the current item's name, then its formatted
            // content size in parentheses on a second line.
            File file = mApplication.getCustomer().getFile(mItemId);
            StringBuilder builder = new StringBuilder(file.getName());
            builder.append("\n(").append(
                    StorageUnit.formatString(file.getContentSize().longValue())).append(")");
            dialog.setTitle(builder.toString());
            break;
        default:
            super.onPrepareDialog(id, dialog);
            break;
        }
    }

    protected Dialog createFileDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The positive button is labeled cancel and only dismisses. The negative button is labeled
        // download, calls download() and then dismisses.
        builder.setMessage(getString(R.string.fileviewer_dl_confirmation))
                .setCancelable(true)
                .setTitle("Filename (Size)")
                .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.download, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        download();
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    /**
     * This method will open the downloaded file.
     * @param filename
     *            The name of the file to open
     * @param filetype
     *            The mime type of the file
     */
    private void openFile(String filename, String filetype) {
        // The file is resolved inside the download directory. It is opened only if its canonical
        // path stays inside that directory and it exists. The view intent is sent through a
        // chooser with request code 19, which onActivityResult uses to clear mFileAlreadyOpen. If
        // no activity can handle the data and mime type, a toast is shown and the flag stays
        // clear.
        if (filename != null && !mFileAlreadyOpen) {
            java.io.File baseDir = new java.io.File(MediaDownloader.getDownloadDirectory(), ".");
            java.io.File file = new java.io.File(MediaDownloader.getDownloadDirectory(), filename);
            if (isInsideDirectory(baseDir, file) && file.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), filetype);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PackageManager pm = getPackageManager();
                List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

                if ((list == null) || (list.isEmpty())) {
                    Toast.makeText(getApplicationContext(), "No application available to view file.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    mFileAlreadyOpen = true;
                    startActivityForResult(Intent.createChooser(intent, "Choose Application..."),
                            19);
                }
            }
        }
    }

    /**
     * Both paths are canonicalized, so "." and ".." segments and symbolic links are resolved
     * before comparing. The separator appended to the base stops a sibling such as "/dl2/x" from
     * matching a base of "/dl". Any IOException counts as outside.
     */
    private static boolean isInsideDirectory(java.io.File base, java.io.File file) {
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(java.io.File.separator)) {
                basePath = basePath + java.io.File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /*
     * This method will bind this activity to the download service.
     */
    void doBindService() {
        // BIND_AUTO_CREATE starts the service if it is not running. The result only records that
        // the request was accepted; mService is set later in onServiceConnected.
        Intent intent = new Intent(this, DownloadService.class);
        // Establish a connection with the service.
        mBindRequested = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        if (mReceiver == null) {
            IntentFilter iF = new IntentFilter();
            iF.addAction("com.att.android.digitallocker.DownloadService.Update");
            iF.addAction("com.att.android.digitallocker.DownloadService.DownloadComplete");
            iF.addAction("com.att.android.digitallocker.DownloadService.StartDownload");
            iF.addAction("com.att.android.digitallocker.DownloadService.Enqueue");

            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    // Have we received a message from the download service?
                    String id = intent.getStringExtra("id");
                    if (intent.getAction().equals("com.att.android.digitallocker.DownloadService.Update")) {
                        // Is it for this activity?
                        if (mItemId.equals(id)) {
                            long scaprogress = intent.getLongExtra("progress", 0);
                            // When the broadcast carries no size, a fixed default is used as the
                            // total so the percentage can still be computed.
                            long sizebytes = intent.getLongExtra("size", 26214400L);
                            updateProgress(sizebytes, scaprogress, R.string.fileviewer_dl_inprogress, true, true);
                        }
                    } else if (intent.getAction().equals("com.att.android.digitallocker.DownloadService.DownloadComplete")) {
                        // Is it for this activity?
                        if (mItemId.equals(id)) {
                            showProgress(false);
                            setStatusMessage(id);
                            mDLProgressBar.setProgress(0);

                            // The download has completed, open the file.
                            String mimetype = intent.getStringExtra("type");
                            String fileurl = intent.getStringExtra("name");
                            // The service supplies the saved file name and mime type, and openFile
                            // still checks that the name resolves inside the download directory.
                            openFile(fileurl, mimetype);
                        }
                    } else if (intent.getAction().equals("com.att.android.digitallocker.DownloadService.StartDownload")) {
                        // Is it for this activity?
                        if (mItemId.equals(id)) {
                            showProgress(true);
                        }
                    } else if (intent.getAction().equals("com.att.android.digitallocker.DownloadService.Enqueue")) {
                        updateProgress(100, 0, R.string.fileviewer_dl_pending, true, false);
                    }
                }
            };
            registerReceiver(mReceiver, iF);
        }
    }

    /**
     * Unbind this activity from the download service...
     */
    void doUnbindService() {

        // mBindRequested records a successful bindService call, so the binding is released even
        // when the connection never arrived.
        if (mBindRequested) {
            // Detach our existing connection.
            unbindService(mConnection);
            mBindRequested = false;
            mBound = false;
        }

        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private void updateProgress(long sizebytes, long downloadProgress, int message, boolean showProgress, boolean showSize) {
        // Update the file download progress
        if (mDLDisplay != null) {
            // The bar is only updated when the total is non-zero, which avoids dividing by zero.
            // The percentage is rounded down: 512 of 2048 bytes gives floor(25.0) = 25. A progress
            // of 0 clears the byte text instead of showing "0 of N", as the Enqueue call with 100
            // and 0 does.
            if (sizebytes != 0) {
                int progress = (int)Math.floor(((double) downloadProgress / (double) sizebytes) * 100.0);
                mDLProgressBar.setMax(100);
                mDLProgressBar.setProgress(progress);
            }
            mDLStatusMessage.setText(message);
            if (downloadProgress == 0) {
                mDLProgress.setText("");
            } else {
                mDLProgress.setText(StorageUnit.formatString(downloadProgress) + " of " + StorageUnit.formatString(sizebytes));
            }
            showProgress(showProgress);
        }
    }

    /**
     * This method will get the information for the file that needs
     * to be downloaded and add the download request to the download queue.
     */
    protected void download() {
        // Get the file information from the customer model.
        File file = mApplication.getCustomer().getFile(mItemId);
        // All queue parameters come from the customer model's copy of the current item. The mime
        // type is looked up from the file extension.
        String fileurl = file.getUrl();
        String filename = file.getName();
        String filetype = MimeTypeUtil.getMimeFromExt(file.getExtension());
        String id = file.getId();
        Long sizebytes = file.getContentSize();

        // Nothing happens until the service connection has arrived; a RemoteException is only
        // logged.
        if (mBound) {
            try {
                int qStatus = mService.getQueueStatus(id);
                if (qStatus != 2) {
                    showDialog(8);
                } else {
                    mService.queueDownload(fileurl, filename, id, filetype, sizebytes);
                }
            } catch (RemoteException re) {
                Log.e(TAG, "Remote Exception: " + re.getLocalizedMessage());
            }
        }
    }

    /**
     * This method will check to see if the file has already been downloaded.
     * If it exists, it will open the file; if not, it will call the
     * download method.
     * 
     * @param file SCA Object with the file metadata
     */
    private void downloadAndOpen(File file) {
        // Needs external storage: without it the no-SD-card dialog is shown and nothing is
        // downloaded. A local copy is reused only when it exists and its length equals the
        // reported content size, so a partial file of another length takes the download path
        // instead.
        String filename = file.getName();
        String filetype = MimeTypeUtil.getMimeFromExt(file.getExtension());
        Long sizebytes = file.getContentSize();
        DigitalLockerApplication app = (DigitalLockerApplication) getApplication();

        // Does the user have a removable media source available for the
        // download?
        if (!app.checkExternalMediaSource()) {
            showDialog(DLConstants.DIALOG_NO_SD_CARD);
        } else {
            // See if the file has already been downloaded.
            java.io.File thisFile = new java.io.File(MediaDownloader.getDownloadDirectory(), filename);
            if (thisFile.exists() && (sizebytes.longValue() == thisFile.length())) {
                openFile(filename, filetype);
            } else {
                try {
                    // When mService is not connected yet, or the status call throws, this check is
                    // skipped and download() is called, which itself does nothing until mBound is
                    // true.
                    if (mService != null) {
                        if (mService.getQueueStatus(mItemId) != 2) {
                            return;
                        }
                    }
                } catch (RemoteException re) {
                    Log.e(TAG, "Remote Exception: " + re.getLocalizedMessage());
                }
                download();
            }
        }
    }

    @Override
    protected Dialog createConfirmDeleteDialog() {
        return createConfirmDeleteDialog(R.string.delete_file_prompt, R.string.delete_file_yes_label, R.string.delete_file_no_label);
    }

    @Override
    protected Dialog createConfirmDownloadDialog() {
        return createConfirmDownloadDialog(R.string.download_file_message, R.string.yes,
                R.string.no, R.string.download_file_title);
    }

    @Override
    protected BSCAAdapter.OnActionListener initBscaActionListener() {
        return new BSCAAdapter.OnActionListener() {

            @Override
            public void onActionComplete(Action action) {
                // Only AddFiles and RemoveFiles results are counted; any other action is just
                // logged. Each result, successful or not, decrements mNumberOfUpdatesToGo.
                if (action instanceof AddFiles || action instanceof RemoveFiles) {
                    if (action.isSuccessful()) {
                        mNumberOfSuccessfulUpdates++;
                        if (action instanceof RemoveFiles) {
                            RemoveFiles.Request rfifgr = (RemoveFiles.Request) action.getRequest();
                            // A successful removal from the group being viewed is recorded in
                            // mRemovedFromCurrentGroup. The gallery is then refreshed once the
                            // last pending update has arrived.
                            if (mGroupId != null && mGroupId.equals(rfifgr.getFolderId())) {
                                mAmountRemoved ++;
                                setAmountRemoved(4);
                                Log.d(TAG, "Item removed from the group");
                                mRemovedFromCurrentGroup = true;
                            }
                        } else if (action instanceof AddFiles) {
                            AddFiles.Request afifgr= (AddFiles.Request) action.getRequest();
                            Customer customer = mApplication.getCustomer();
                            // The model is updated with the current item rather than the files
                            // named in the request.
                            File file = customer.getFile(mItemId);
                            mApplication.getCustomer().addItemToGroup(file, afifgr.getFolderId());
                        }
                    }
                    mNumberOfUpdatesToGo--;
                    // Model updates for the selected gallery item happen only while the counter
                    // has not gone below zero. Removals from other groups are applied to the model
                    // here. A removal from the current group is left to the gallery refresh, which
                    // happens once when the counter reaches exactly zero.
                    if (mNumberOfUpdatesToGo >= 0) {
                        BscaCursor cursor = (BscaCursor) mGallery.getSelectedItem();
                        File item = (File) cursor.getCurrentObject();

                        if (action instanceof RemoveFiles && action.isSuccessful()) {
                            String groupId = ((RemoveFiles) action).getRequest().getFolderId();
                            if (mGroupId == null || !mGroupId.equals(groupId)) {
                                mApplication.getCustomer().removeItemFromGroup(item, groupId);
                            }
                        }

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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The selected view's image is swapped for the file-type icon that matches the new
        // orientation. Only the selected view is updated here.
        BscaCursor bscaCursor = (BscaCursor) mGallery.getSelectedItem();
        File file = (File) bscaCursor.getCurrentObject();

        View v = mGallery.getSelectedView();
        if (v != null) {
            ImageView mImageView = (ImageView) v.findViewById(R.id.image);

            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                mImageView.setImageResource(FileCursor.getFiletypeIcon(file));
            } else {
                // Is it landscape?
                mImageView.setImageResource(FileCursor.getFiletypeIconForLandscape(file));
            }
        } else {
            Log.d(TAG, "View is null");
        }
    }

    @Override
    protected void retrieveGroups() {
        // Folders are loaded through the caching loader, and on success loadFolders rebuilds the
        // group list from the customer's folder map.
        CachingModelLoader modelLoader = new CachingModelLoader(mApplication.getCustomer());
        CachingModelLoader.LoadSuccessfulListener successListener = new CachingModelLoader.LoadSuccessfulListener() {
            
            @Override
            public void onLoadComplete() {
                loadFolders(mApplication.getCustomer().getFolders());
            }
        };
        modelLoader.loadFolders(this, successListener, null);
    }
    
    private void loadFolders(Map<String, Folder> map) {
        // mGroups is rebuilt from scratch in sorted-name order. Folders that already contain the
        // current item are added to mCheckedGroups unless it already holds them, so repeated loads
        // do not add duplicates.
        mGroups = new ArrayList<BscaGroup>();
        List<Folder> sortedList = new ArrayList<Folder>();
        for (Iterator<Folder> iterator = map.values().iterator(); iterator.hasNext();) {
            Folder folder = iterator.next();
            sortedList.add(folder);
        }
        sortByName(sortedList);

        Set<String> collectionsIds = getCollectionsIds(getCurrentItem(mItemId), mGroupId);
        for (final Folder folder : sortedList) {
            mGroups.add(folder);
            if (collectionsIds.contains(folder.getId()) && !mCheckedGroups.contains(folder)) {
                mCheckedGroups.add(folder);
            }
        }

        refreshGroupList();
    }
    
    @Override
    public void setGroupThumbnail(BscaGroup folder, ImageView groupThumbnailImageView, int folderIndex) {
        // The icon index is offset by two and wraps around the icon array. With four icons, folder
        // index 3 uses icon (3 + 2) % 4 = 1.
        groupThumbnailImageView.setImageResource(
                mFolderIcons[(folderIndex + 2) % mFolderIcons.length]);
    }

    @Override
    protected File getCurrentItem(String itemId) {
        Customer customer = mApplication.getCustomer();
        return  customer.getFile(itemId);
    }

    @Override
    protected int getGroupType() {
        return DLConstants.GROUP_TYPE_FOLDER;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 19 is the chooser launched by openFile; clearing the flag lets the next
        // completed or tapped file open again.
        if (requestCode == 19) {
            mFileAlreadyOpen = false;
        }
        // A successful result from any request, such as the edit screen, redraws the group list,
        // reloads folders from the loader and resets the add-to-group layout height.
        if (resultCode == RESULT_OK) {
            refreshGroupList();
            retrieveGroups();
            super.resetAddLayoutHeight();
        }
    }

    @Override
    protected void addItemToGroup(String itemId, String groupId) {
        Customer customer = mApplication.getCustomer();
        File item = customer.getFile(itemId);
        // The request carries the full model file for the item, and its completion is handled by
        // the listener from initBscaActionListener.
        AddFiles.Request afifgr = new AddFiles.Request();
        afifgr.setFolderId(groupId);
        afifgr.addFile(item);
        Log.d(TAG, "adding to folder " + groupId);
        mBscaAdapter.addFiles(afifgr);
    }

    @Override
    protected void removeItemFromGroup(String itemId, String groupId) {
        // The removal request carries a file object with only its id set, and the target folder
        // comes from groupId.
        File item = new File();
        item.setId(itemId);
        RemoveFiles.Request rfifgr = new RemoveFiles.Request();
        rfifgr.setFolderId(groupId);
        rfifgr.addFile(item);
        Log.d(TAG, "removing from the current folder");
        mBscaAdapter.removeFiles(rfifgr);
    }

    @Override
    protected void clearCacheOnItemDelete() {
    }

    @Override
    protected String getDownloadMessage() {
        return getString(R.string.file_download_complete, fileName);
    }
}
