/*
 * Receives files or text shared into the app through ACTION_SEND or ACTION_SEND_MULTIPLE and hands
 * them to an upload action. onCreate first handles the relaunch, busy and storage-permission
 * cases. startUploadFromIntent then turns each shared URI into a local file URI: it keeps file
 * URIs, maps content URIs to a real path, copies the stream into the Cache/.Temp folder, or writes
 * shared text to a .txt file. It builds DescriptionItems through DirectUploadHelper and passes
 * them to uploadItems. When the user is logged in and the device MDN and stored resolution are
 * present, uploadItems sorts the items and runs an UploadFileAction after an update check.
 * Otherwise it keeps the list in pendingItems, relaunches the app and listens to the GeneralPref
 * preferences so onSharedPreferenceChanged can retry after login.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore.MediaColumns;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.application.SyncListener;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl.SizeComparator;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionHelper;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.bridato.syncdrive.android.model.gui.nativeintegration.IntentActivityManager;
import com.bridato.syncdrive.android.model.nab.util.NabUtil;
import com.bridato.syncdrive.android.model.transport.DirectUploadHelper;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UploadFileAction;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UploadFileActionFactory;
import com.bridato.syncdrive.android.ui.nab.AppUpdateActivity;
import com.bridato.syncdrive.android.ui.permission.activities.PermissionDialogActivity;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.storage.DataStorage;
import com.minonia.storage.factory.FileFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

import javax.inject.Inject;

import org.apache.commons.io.IOUtils;

public class OneTouchUploadActivity extends RootActivity implements SharedPreferences.OnSharedPreferenceChangeListener, FileActionListener {
    /**
     * Set when a URI could neither be resolved nor copied and the raw URI is uploaded instead; it
     * is passed to createDescriptionItem and reset to false right after each item is built.
     */
    private boolean tempUploadPending;
    /**
     * Items held back while the user must log in or finish setup; uploadItems fills it and
     * onSharedPreferenceChanged uploads it and sets it back to null.
     */
    ArrayList<DescriptionItem> pendingItems;
    /**
     * Created in startUploadFromIntent and connected only when pendingPaths is non-empty; on
     * connect it scans each queued path, and the first completed scan disconnects it.
     */
    MediaScannerConnection mediaScannerConnection;
    /**
     * Paths collected by createDescriptionItem for media scanning, and also the lock object shared
     * with the scanner callback; the callback sets it to null once every path is queued.
     */
    LinkedList<String> pendingPaths;
    /**
     * Static soft reference to the instance that is processing a share, used as the preference
     * listener so the same object can be unregistered later; onCreate resets it and it is cleared
     * once the deferred upload starts.
     */
    static SoftReference<OneTouchUploadActivity> instanceRef;
    /**
     * The GeneralPref preferences the listener is registered on; onSharedPreferenceChanged
     * unregisters the listener through this same field.
     */
    SharedPreferences sharedPreferences;
    
    @Inject
    SyncListener    mSynclistener;

    @Inject
    SyncUtils mSyncUtils;

    @Inject
    AuthenticationStorage mAuthenticationStorage;

    @Inject
    PreferenceManager mPreferenceManager;

    @Inject
    DirectUploadHelper mDirectUploadHelper;

    @Inject
    ToastFactory mToastFactory;

    @Inject
    LocalDescriptionHelper mLocalDescriptionHelper;

    @Inject
    IntentActivityManager mIntentActivityManager;

    @Inject
    NabUtil mNabUtil;

    @Inject
    DataStorage mDataStorage;

    @Inject
    UploadFileActionFactory mUploadFileActionFactory;

    @Inject
    FileFactory mFileFactory;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Drops any reference left by an earlier instance before this one handles its own intent.
        instanceRef = null;

        if (!getExited()) {
            // When the activity is opened again from recents, the old share is not replayed; the
            // app's launch intent is started with a null action instead.
            boolean isRelaunch = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
            if (isRelaunch) {
                launchSelfWithAction(null);
                finish();
                return;
            }

            // While another operation is busy, a warning is shown and nothing is uploaded.
            if (mActivityRuntimeState.isBusy()) {
                showWarningActivity(getString(R.string.lC), getString(R.string.lA));
                finish();
                return;
            }
            // Must exist before startUploadFromIntent runs, because that method locks on it and
            // passes it to createDescriptionItem.
            pendingPaths = new LinkedList<String>();

            // Request code 3 marks the permission dialog; onActivityResult and
            // onRequestPermissionsResult pick up the upload from there.
            if (!mPermissionManager.hasStoragePermissions()) {
                startActivityForResult(new Intent(this, PermissionDialogActivity.class), 3);
            } else {
                startUploadFromIntent();
            }
        }
    }

    private void startUploadFromIntent() {
        try {
            mediaScannerConnection = new MediaScannerConnection(getApplicationContext(), new MediaScannerConnectionClient() {
                @Override
                public void onMediaScannerConnected() {
                    // Every queued path is handed to the scanner, then the list is set to null so
                    // a second connect would not scan the paths again.
                    synchronized (pendingPaths) {
                        for(String path : pendingPaths){
                            mediaScannerConnection.scanFile(path, null);
                        }

                        pendingPaths = null;
                    }
                }

                @Override
                public void onScanCompleted(String pathToSetau, Uri uri) {
                    // The connection is closed after the first scan that reports completion.
                    mediaScannerConnection.disconnect();
                }
            });

            Intent intent = getIntent();
            if (intent != null) {
                boolean hasStream = intent.hasExtra(Intent.EXTRA_STREAM);
                boolean hasText = intent.hasExtra(Intent.EXTRA_TEXT);
                // Kept so uploadItems can register this instance as a preference listener when the
                // upload has to wait for login.
                instanceRef = new SoftReference<OneTouchUploadActivity>(this);
                if (hasStream || hasText) {
                    String type = intent.getType();
                    if (type != null) {
                        String action = intent.getAction();
                        // For a single share, a stream extra takes priority over text, and text is
                        // first written to a temporary .txt file.
                        if (Intent.ACTION_SEND.equals(action)) {
                            Uri stream;
                            if (hasStream) {
                                stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                                // A file URI that points inside the app's own data directory is
                                // discarded, so this share goes on with a null stream.
                                if (isPrivateFileUri(stream)) {
                                    stream = null;
                                }
                            } else {
                                String extraText = intent.getStringExtra(Intent.EXTRA_TEXT);
                                stream = writeTextToTempFile(extraText);
                            }

                            // Resolution order: a file URI or a content URI mapped to an existing
                            // real path, then a copy of the stream in the temp folder, then the
                            // raw URI with tempUploadPending set.
                            Uri tempUri = resolveContentUri(stream);
                            if (tempUri == null) {
                                tempUri = copyStreamToTempFile(stream);
                            }
                            if (tempUri == null) {
                                // fall-back. upload the failed path anyway..
                                tempUri = stream;
                                tempUploadPending = true;
                            }

                            if (tempUri != null) {
                                String localPath = getPathFromUri(tempUri);
                                // createDescriptionItem receives pendingPaths and may add paths to
                                // it for media scanning, which the check just below relies on.
                                DescriptionItem di = mDirectUploadHelper.createDescriptionItem(tempUri, type, action, tempUploadPending, pendingPaths, localPath, false);
                                tempUploadPending = false;

                                // The media scanner connects only when createDescriptionItem
                                // queued at least one path.
                                synchronized (pendingPaths) {
                                    if (pendingPaths != null && !pendingPaths.isEmpty()) {
                                        mediaScannerConnection.connect();
                                    }
                                }

                                // When an MDN change is detected, the sync listener is told that
                                // step 15 started and this share is not uploaded.
                                if (mNabUtil.isMDNChangeDetected()) {
                                    mSynclistener.onStepStarted(15);
                                } else {
                                    if (di != null) {
                                        ArrayList<DescriptionItem> items = new ArrayList<DescriptionItem>();
                                        items.add(di);
                                        uploadItems(items);
                                    }
                                }
                            }
                        } else
                            if (Intent.ACTION_SEND_MULTIPLE.equals(action) && (hasStream || !hasText)) {
                                ArrayList<DescriptionItem> imageUris = new ArrayList<DescriptionItem>();
                                ArrayList<Parcelable> retrievedParcelableStreams =
                                        intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                                // Each stream goes through the same steps as a single share but
                                // without the copy step; private file URIs are skipped, and an
                                // empty list uploads nothing.
                                if (!retrievedParcelableStreams.isEmpty()) {
                                    for (Parcelable retrievedParcelableStream : retrievedParcelableStreams) {
                                        Uri stream = (Uri) retrievedParcelableStream;
                                        if (isPrivateFileUri(stream)) {
                                            continue;
                                        }

                                        Uri tempUri = resolveContentUri(stream);
                                        if (tempUri == null) {
                                            // fall-back. upload the failed path anyway..
                                            tempUri = stream;
                                            tempUploadPending = true;
                                        }

                                        String localPath = getPathFromUri(tempUri);
                                        DescriptionItem di = mDirectUploadHelper.createDescriptionItem(tempUri, type, action, tempUploadPending, pendingPaths, localPath, false);
                                        tempUploadPending = false;
                                        if (di != null) {
                                            imageUris.add(di);
                                        }
                                    }

                                    synchronized (pendingPaths) {
                                        if (pendingPaths != null && !pendingPaths.isEmpty()) {
                                            mediaScannerConnection.connect();
                                        }
                                    }

                                    if (mNabUtil.isMDNChangeDetected()) {
                                        mSynclistener.onStepStarted(15);
                                    }else {
                                        uploadItems(imageUris);
                                    }
                                }
                            }
                    }
                }
            }
        } catch (Throwable e) {
        }

        // Every path through this method ends here, including errors caught by the catch above.
        finish();
    }

    /**
     * Names the file after at most the first ten characters of the text, lowercased and trimmed,
     * with spaces and slashes turned into underscores; for example "Hello World again" becomes
     * "hello_worl.txt". Returns null on an IOException.
     */
    private Uri writeTextToTempFile(String text) {
        Uri uri = null;
        try {
            // slashes are replaced as well so the name cannot leave the temp folder
            String filename = text.substring(0, (text.length() <= 10 ? text.length() : 10)).toLowerCase().trim().replaceAll("[ /]", "_");
            filename = filename.concat(".txt");
            String apath = mDataStorage.refreshRootPath("gui.activities.OneTouchUploadActivity", mApiConfigManager.getDownloadFolder());
            String tempPath = apath + "Cache/.Temp";
            // the temp path may not exist yet
            mFileFactory.create(tempPath).mkdirs();
            File file = mFileFactory.create(tempPath + "/" + filename);
            // An existing file with the same name is replaced, so two shares starting with the
            // same ten characters overwrite each other.
            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();
            // The file is also scheduled for deletion when the VM exits.
            file.deleteOnExit();

            BufferedWriter out = new BufferedWriter(new FileWriter(file));
            try {
                out.write(text);
            } finally {
                out.close();
            }
            uri = Uri.fromFile(file);
        } catch (IOException e) {
        }
        return uri;
    }

    private Uri resolveContentUri(Uri stream) {
        Uri ret = null;
        if (stream == null) {
            // no uri
        }
        else if (!stream.toString().contains("content://")) {
            // not a content uri, it is used as it is
            ret = stream;
        } else {
            String[] filePathColumn = {MediaColumns.DATA};
            Cursor cursor = null;
            String realPath = null;
            try {
                cursor = managedQuery(stream, filePathColumn, null, null, null);
                try {
                    // Exactly one row is required; zero or several rows leave realPath null.
                    if ((cursor != null) && (cursor.getCount() == 1)) {
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(MediaColumns.DATA);
                        realPath = columnIndex != -1 ? cursor.getString(columnIndex) : null;
                    }
                } finally {
                    mLocalDescriptionHelper.closeCursor(cursor);
                }

            } catch (Exception e) {
                // the file's original path could not be retrieved
            }

            if (realPath != null && !isInsidePrivateDir(realPath)) {
                File file = mFileFactory.create(realPath);
                if (file.exists()) {
                    ret = Uri.fromFile(file);
                }
            }
        }

        return ret;
    }

    /**
     * File URIs give their path directly, and http or https URIs show a toast and give null. Any
     * other scheme reads the first column of a DATA query and falls back to the URI string when it
     * names an existing file. Results inside the app data directory become null only for these
     * other schemes.
     */
    private String getPathFromUri(Uri tempUri) {
        String scheme = tempUri.getScheme();
        String localPath = null;

        if ("file".equals(scheme)) {
            localPath = tempUri.getPath();
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            this.mToastFactory.makeText(getString(R.string.cn), Toast.LENGTH_SHORT).show();
        } else {
            Cursor cursor = managedQuery(tempUri, new String[]{MediaColumns.DATA}, null, null, null);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                localPath = cursor.getString(0);
            } else {
                // With no row returned, the URI string itself is tried as a file path and kept
                // only if such a file exists.
                localPath = tempUri.toString();
                if (TextUtils.isEmpty(localPath) || !mFileFactory.create(localPath).exists()) {
                    localPath = null;
                }
            }
            if (localPath != null && isInsidePrivateDir(localPath)) {
                localPath = null;
            }
        }
        return localPath;
    }

    private boolean isPrivateFileUri(Uri uri) {
        // Only file-scheme URIs are checked; content and other schemes always return false here.
        return uri != null && "file".equalsIgnoreCase(uri.getScheme()) && isInsidePrivateDir(uri.getPath());
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved before the prefix
     * check. The separator suffix stops a sibling such as /data/x/app2 from matching /data/x/app.
     * If either path cannot be canonicalized, the path counts as private.
     */
    private boolean isInsidePrivateDir(String path) {
        if (path == null) {
            return false;
        }
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String canonical = new File(path).getCanonicalPath();
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Copies the content into the temp folder under its DISPLAY_NAME, or "<millis>.dat" when there
     * is no single row. Returns null for null input, a null stream or an exception before the
     * copy. A read error mid-copy deletes the partial file and returns null.
     */
    private Uri copyStreamToTempFile(Uri stream) {
        if (stream == null) {
            return null;
        }

        InputStream is = null;
        try {
            is = getContentResolver().openInputStream(stream);
            if (is == null) {
                return null;
            }

            final String sdCardAbsoluteTempPath = mDataStorage.refreshRootPath("gui.activities.OneTouchUploadActivity", mApiConfigManager.getDownloadFolder());
            String tempPath = sdCardAbsoluteTempPath + "Cache/.Temp";
            // the temp path may not exist yet
            mFileFactory.create(tempPath).mkdirs();
            String filename = System.currentTimeMillis() + ".dat";
            Cursor cursor = managedQuery(stream, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            try {
                if ((cursor != null) && (cursor.getCount() == 1)) {
                    cursor.moveToFirst();
                    filename = cursor.getString(0);
                    // only the last name part is kept so the copy stays inside the temp folder
                    if (filename != null) {
                        filename = new File(filename).getName();
                    }
                }
            } finally {
                mLocalDescriptionHelper.closeCursor(cursor);
            }

            // The name comes from the provider's display name with any directory parts removed, so
            // the file is written directly into tempPath.
            File file = mFileFactory.create(tempPath + "/" + filename);
            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();
            file.deleteOnExit();

            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[16 * 1024];
                int len;
                // Copies in 16 KiB chunks until read returns -1.
                while ((len = is.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();

            } catch (Exception e) {
                // the partial file is removed and no copy is returned
                IOUtils.closeQuietly(out);
                file.delete();
                return null;
            } finally {
                IOUtils.closeQuietly(out);
            }


            return Uri.fromFile(file);
        } catch (Exception e) {
        } finally {
            IOUtils.closeQuietly(is);
        }
        return null;
    }

    private void uploadItems(final ArrayList<DescriptionItem> list) {
        // Configuration is reloaded before the UI-thread work, which reads login, MDN and
        // resolution state.
        mApiConfigManager.loadConfiguration();

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mAuthenticationStorage.isLoggedIn()) {
                    boolean mdnMissing = TextUtils.isEmpty(mNabUtil.getDeviceMdn());
                    // True when either stored dimension is 0, that is, when no resolution has been
                    // stored.
                    boolean resStored = (mPreferenceManager.getStoredResolutionWidth() == 0) || (mPreferenceManager.getStoredResolutionHeight() == 0);
                    // The upload goes ahead only with a non-empty MDN and both stored dimensions
                    // non-zero; an empty or null list then does nothing.
                    if (!mdnMissing && !resStored) {
                        if ((list != null) && (!list.isEmpty())) {
                            final Bundle bundle = new Bundle();
                            DescriptionContainer dc = new DescriptionContainer();
                            dc.setResultList(list);
                            // With several items, each one is marked as both backup and manual
                            // upload; a single item is only marked as manual upload.
                            if (list.size() > 1) {
                                for(DescriptionItem item : list) {
                                    item.setBackup(Boolean.TRUE);
                                    item.setManualUpload(true);
                                }
                            } else {
                                list.get(0).setManualUpload(true);
                            }

                            Collections.sort(list, new SizeComparator<DescriptionItem>());

                            bundle.putSerializable("description_container", dc);

                            final UploadFileAction action = mUploadFileActionFactory.create(OneTouchUploadActivity.this);
                            // The upload runs only if the update check reports that no update is
                            // needed; otherwise AppUpdateActivity opens as a mandatory update and
                            // the items are not uploaded.
                            mSyncUtils.checkForUpdate(new SyncUtils.UpdateCheckCallback() {

                                @Override
                                public final boolean onUpdateCheckResult(boolean isUpdateNeeded) {
                                    if (!isUpdateNeeded) {
                                        action.execute(bundle, OneTouchUploadActivity.this);
                                    } else {
                                        Intent intent = new Intent(getApplicationContext(), AppUpdateActivity.class);
                                        intent.putExtra("mandatory_update", true);
                                        startActivity(intent);
                                    }

                                    return isUpdateNeeded;
                                }
                            }, false);
                        }
                    } else {
                        // With the MDN or resolution missing, the list is kept, the main action is
                        // launched and the user is logged out, so the next login change can resume
                        // the upload in onSharedPreferenceChanged.
                        pendingItems = list;
                        launchSelfWithAction(mIntentActivityManager.getMainAction());
                        // Logout to trigger a sync on login
                        mAuthenticationStorage.setLoggedIn(false);
                        if (instanceRef != null && instanceRef.get() != null) {
                            sharedPreferences = getApplicationContext().getSharedPreferences("GeneralPref",
                                    Context.MODE_PRIVATE);
                            sharedPreferences.registerOnSharedPreferenceChangeListener(instanceRef.get());
                        }
                    }
                } else {
                    // When the user is not logged in, the upload is deferred the same way, but the
                    // app opens with a null action.
                    pendingItems = list;
                    launchSelfWithAction(null);
                    mAuthenticationStorage.setLoggedIn(false);
                    // the upload continues once the login status changes
                    if (instanceRef != null && instanceRef.get() != null) {
                        sharedPreferences = getApplicationContext().getSharedPreferences("GeneralPref",
                                Context.MODE_PRIVATE);
                        sharedPreferences.registerOnSharedPreferenceChangeListener(instanceRef.get());
                    }
                }
            }
        });
    }

    @Override
    public final boolean shouldConfirm(FileAction action) {
        return false;
    }

    @Override
    public final boolean onResult(FileAction action, Object result) {
        return false;
    }

    @Override
    public final boolean onInput(FileAction action, String message) {
        return false;
    }

    @Override
    public final void onProgress(FileAction action, long progressed, long total) {
        return;
    }

    @Override
    protected boolean isApplicationStateValidForActivity(ApplicationState applicationState) {
        // This activity accepts every application state.
        return true;
    }

    @Override
    protected void setInMctActivity() {
        // Override to do nothing
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 is the permission dialog started in onCreate; if storage permission is
        // still missing, the activity ends without uploading.
        if (requestCode == 3) {
            if (mPermissionManager.hasStoragePermissions()) {
                startUploadFromIntent();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        boolean startSync = false;
        if("user_login_status_key".equals(key)) {
            if(!getResources().getBoolean(R.bool.az)) {
                startSync = true;
            }else if (mPreferenceManager.isNabAuthenticated()) {
                startSync = true;
            }
        } else if ("nab_auth_status_key".equals(key) && mPreferenceManager.isNabAuthenticated()) {
            startSync = true;
        }
        if(startSync) {
            String isLoggedIn = preferences.getString("user_login_status_key", "false");

            if (Boolean.valueOf(isLoggedIn)) {
                uploadItems(pendingItems);
                pendingItems = null;
                // The listener is removed and the reference cleared, so later preference changes
                // do not start another upload.
                if (instanceRef != null && instanceRef.get() != null) {
                    sharedPreferences.unregisterOnSharedPreferenceChangeListener(instanceRef.get());
                    instanceRef.clear();
                }
            }
        }
    }

    private void launchSelfWithAction(String action) {
        // Starts the app's own launch intent with its action replaced by the given one; a null
        // action clears it.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setAction(action);
        startActivity(launchIntent);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionManager.onPermissionsResult(requestCode, grantResults);
        // Same check as onActivityResult for the runtime-permission path, except that the activity
        // is not finished while permission is still missing.
        if (requestCode == 3) {
            if (mPermissionManager.hasStoragePermissions()) {
                startUploadFromIntent();
            }
        }
    }
}
