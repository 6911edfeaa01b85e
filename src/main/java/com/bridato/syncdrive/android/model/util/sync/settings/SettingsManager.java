/*
 * Coordinates settings backup, restore, upload, download and removal of temporary icon folders on
 * external storage. Each start method builds a task and a matching FutureTask subclass from
 * SettingsBackupManager or SettingsRestoreManager, and hands the task back unstarted. Only
 * restoreSettings runs its task itself, on the calling thread, and waits for it. Upload and
 * icon-folder deletion run on new threads. The downloadManager field links startDownload to
 * cancelDownload, and remoteInterface is read by PauseAllTask.
 */
package com.bridato.syncdrive.android.model.util.sync.settings;

import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.RestoreUtils;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.application.SyncListener;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.RestoreUtils.MobileFolder;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud.CloudFile;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.sync.SyncState;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.model.util.sync.settings.request.SettingsRequestManager;
import com.bridato.syncdrive.android.model.util.sync.settings.request.SettingsRequestStatus;
import com.minonia.auth.AuthenticationManager;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;
import com.minonia.p2p.containers.settings.Settings;
import com.minonia.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SettingsManager implements ISettingsBackup, ISettingsRestore,
        SettingsContentUploadManager.IBackupSettingsActionListener {
    private final Log log;
    private final Context context;
    private final SettingsRequestManager requestManager;
    private final SettingsBackupManager backupManager;
    private final SettingsRestoreManager restoreManager;
    private final MobileContentTransfer contentTransfer;

    /**
     * Null until startDownload is first called, then replaced on every call, so it always holds
     * only the latest download manager.
     */
    private SettingsContentDownloadManager downloadManager;

  /**
   * Starts as null, and PauseAllTask does nothing while it stays null.
   */
  protected TransferServiceRemoteInterface remoteInterface = null;
  private final ApiConfigManager apiConfigManager;
  private final AuthenticationManager authManager;
  private final Converter converter;

  @Inject
  public SettingsManager(SettingsRequestManager requestManager,
        Log log,
        Context context,
        MobileContentTransfer mobileContentTransfer,
        ApiConfigManager apiConfigManager,
        AuthenticationManager authManager,
        Converter converter) {
        this.log = log;
        this.context = context;
        this.requestManager = requestManager;
        this.contentTransfer = mobileContentTransfer;
        this.apiConfigManager = apiConfigManager;
        this.authManager = authManager;
        this.converter = converter;
        // One restore manager and one backup manager serve every operation of this singleton, and
        // both share the same context, transfer and log.
        restoreManager = new SettingsRestoreManager(this.context, contentTransfer, this.log);
        backupManager = new SettingsBackupManager(this.context, contentTransfer, this.log);

    }

    @Override
    public final FutureTask<Boolean> startRestore(final RestoreUtils.MobileFolder mobileFolder, final SettingsManager.SettingsOperationListener listener) {
        SettingsRestoreManager restoreManager = this.restoreManager;
        SettingsRequestManager requestManager = this.requestManager;
        // The one-element array is a mutable boolean. The cancel handler and the future task get
        // the same array reference, so a change made through one is seen by the other.
        boolean[] flag = {false};
        new SettingsRestoreManager.RestoreCancelHandler(restoreManager, flag);
        // The returned task has not been run, so the caller must run it or submit it to an
        // executor.
        return new SettingsRestoreManager.RestoreFutureTask(restoreManager,
                new SettingsRestoreManager.RequestSettingsTask(restoreManager, requestManager, mobileFolder, listener), flag, listener);
    }

    @Override
    public final FutureTask<Boolean> startBackup(final SettingsManager.SettingsOperationListener listener, final Settings settings) {
        SettingsBackupManager backupManager = this.backupManager;
        SettingsRequestManager requestManager = this.requestManager;
        boolean[] flag = {false};
        // Unlike the restore handler, this cancel handler also receives the listener, together
        // with the shared flag array.
        new SettingsBackupManager.BackupCancelHandler(backupManager, listener, flag);
        return new SettingsBackupManager.BackupFutureTask(backupManager,
                new SettingsBackupManager.StoreSettingsTask(backupManager, requestManager, listener, settings), flag, listener);
    }

    @Override
    public final void uploadSettings(SyncUtils syncUtils, boolean force,
            SyncListener syncListener, SyncState syncState) {
        final SettingsContentUploadManager uploadManager;

        // The manager is passed twice to the upload manager, and it also implements
        // IBackupSettingsActionListener.
        uploadManager = new SettingsContentUploadManager(this.log, this, this);
        // The upload runs on a fresh thread, so this method returns before any upload work
        // finishes.
        new Thread(new SettingsUploadTask(uploadManager, syncUtils, force,
                syncListener, syncState))
                .start();
    }

    /**
     * This method returns the settings used for the backup operation
     * 
     * @return Settings
     */
    @Override
    public final Settings getBackupSettings() {
        return backupManager.getSettings();
    }

    @Override
    public final void cancelDownload() {
        if (downloadManager != null) {
            downloadManager.stopDownloads();
        }
    }

    @Override
    public final void deleteFavIcons(String cloudFolderName) {
        String favIconFolderName = "/FavIcons";
        // The check always succeeds here, and the substring drops everything up to the first
        // slash, so "/FavIcons" becomes "FavIcons". That bare name is what the cleaner compares
        // against directory names.
        if (favIconFolderName.indexOf("/") != -1) {
            favIconFolderName = favIconFolderName
                    .substring(favIconFolderName.indexOf("/") + 1);
        }
        new StringBuilder("favIconFolderName to be deleted ").append(favIconFolderName);
        // Deletion happens on a background thread, and the caller gets no completion callback.
        new Thread(
                new FavIconFolderCleaner(this, cloudFolderName, favIconFolderName)).start();

    }

    @Override
    public final void deleteApplicationIcons(String cloudFolderName) {
        String appIconFolderName = "/ApplicationIcons";
        // As in deleteFavIcons, "/ApplicationIcons" is cut to "ApplicationIcons", the directory
        // name the cleaner looks for.
        if (appIconFolderName.indexOf("/") != -1) {
            appIconFolderName = appIconFolderName
                    .substring(appIconFolderName.indexOf("/") + 1);
        }
        new StringBuilder("appIconFolderName to be deleted ").append(appIconFolderName);
        new Thread(
                new AppIconFolderCleaner(this, cloudFolderName, appIconFolderName)).start();
    }

    @Override
    public final void restoreSettings(
            final SettingsContentDownloadManager.IRestoreSettingsActionListener serviceListener) {
        // The adapter turns the operation callbacks into onRestoreCompleted or onRestoreFailed on
        // the service listener.
        RestoreActionListenerAdapter listener = new RestoreActionListenerAdapter(this, serviceListener);
        SettingsRestoreManager restoreManager = this.restoreManager;
        boolean[] flag = {false};
        new SettingsRestoreManager.RestoreDownloadedCancelHandler(restoreManager, flag);
        FutureTask<Boolean> ft = new SettingsRestoreManager.RestoreDownloadedFutureTask(restoreManager,
                new SettingsRestoreManager.RestoreDownloadedTask(restoreManager, listener), flag, listener);
        // run() executes the task on the calling thread, so this method blocks. When run() returns
        // the task is done, and get() gives the result at once or throws ExecutionException if the
        // task failed.
        ft.run();
        try {
            ft.get();
        } catch (InterruptedException e) {
            e.getMessage();
        } catch (ExecutionException e) {
            e.getMessage();
        }
    }

    /**
     * The temporary favicon folder is cleaned first, then the application icon folder.
     */
    public final void clearSettingsFolders() {
        // Runs on the caller's thread, not on a new thread.
        new ClearSettingsFoldersTask(this).run();
    }

    /**
     * This method is responsible for deleting all the contents from the given
     * file/folder
     */
    final void deleteRecursively(File fileOrDirectory) {
        // The walk is depth-first. Children are deleted before their parent because File.delete
        // removes a directory only when it is empty.
        File[] children = fileOrDirectory.listFiles();
        // listFiles returns null for a plain file or a directory that cannot be read. In that case
        // only the delete of the entry itself is tried.
        if (fileOrDirectory.isDirectory() && children != null)
            for (File child : children)
                deleteRecursively(child);

        // The return value is ignored, so entries that fail to delete stay in place without any
        // report.
        fileOrDirectory.delete();
    }

    @Override
    public final void startDownload(final SettingsContentDownloadManager.IRestoreSettingsActionListener listener) {
        SettingsRestoreManager restoreManager = this.restoreManager;
        // Replacing the field means cancelDownload can stop only this newest manager. Any earlier
        // one is no longer reachable from here.
        downloadManager = new SettingsContentDownloadManager(log, this, listener);
        downloadManager.startDownloads(null);
    }

    @Override
    public final FutureTask<Boolean> startBackupByName(final SettingsManager.SettingsOperationListener listener, final String cloudFolder) {
        SettingsBackupManager backupManager = this.backupManager;
        boolean[] flag = {false};
        // Same pattern as startBackup, but no request manager is involved. The task gets the cloud
        // folder name instead of a Settings object.
        new SettingsBackupManager.BackupByNameCancelHandler(backupManager, listener, flag);
        return new SettingsBackupManager.BackupByNameFutureTask(backupManager,
                new SettingsBackupManager.BackupByNameTask(backupManager, listener, cloudFolder), flag, listener);
    }

    @Override
    public final FutureTask<Boolean> startRestoreFile(final SettingsManager.SettingsOperationListener listener, final CloudFile file) {
        SettingsRestoreManager restoreManager = this.restoreManager;
        boolean[] flag = {false};
        // Same pattern as startRestore. The single CloudFile is handed to the task, and the
        // listener is also given to the cancel handler.
        new SettingsRestoreManager.RestoreFileCancelHandler(restoreManager, listener, flag);
        return new SettingsRestoreManager.RestoreFileFutureTask(restoreManager,
                new SettingsRestoreManager.RestoreFileTask(restoreManager, listener, file), flag, listener);
    }

	@Override
	public final Settings getRestoreSettings() {
		SettingsRestoreManager restoreManager = this.restoreManager;
		return null;
	}

    @Override
    public final String getConfigCn() {
        // Returns the configured download folder unchanged.
        return apiConfigManager.getDownloadFolder();
    }

    @Override
    public final String buildUrl(String fileName) {
            // The parts are joined with no separators except "?path=", so each config value must
            // carry its own slashes. Only fileName passes through encodeUrlDefault. The context
            // token comes from the authentication manager at call time.
            return apiConfigManager.getDvUrl() + apiConfigManager.getUserPath() + authManager.getContextToken()
                            + apiConfigManager.getRepositoryPath() + apiConfigManager.getDefaultRepositoryName() + apiConfigManager.getFilePath()
                            + apiConfigManager.getContentParam() + "?path=" + converter.encodeUrlDefault(fileName);
    }

    /**
     * Callbacks for one settings backup or restore run. RestoreActionListenerAdapter maps them onto a
     * restore-action listener.
     */
    public interface SettingsOperationListener {
        void onStart();

        void onStatusList(ArrayList<SettingsRequestStatus> arraylist);

        void onResult(Bundle bundle);

        void onError(int i);

        void onFinish();
    }

    /**
     * Deletes the two fixed temporary folders under the external storage root, favicons first and
     * application icons second.
     */
    static class ClearSettingsFoldersTask implements Runnable {
        final SettingsManager manager;

        ClearSettingsFoldersTask(SettingsManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            // The path is the external storage root followed by "/FavIcons", the same name
            // deleteFavIcons looks for.
            File tmpBookmark = new File(new StringBuilder().append(Environment.getExternalStorageDirectory()).append("/FavIcons").toString());
            this.manager.deleteRecursively(tmpBookmark);
            tmpBookmark.delete();
            File tmpAppIcon = new File(new StringBuilder().append(Environment.getExternalStorageDirectory()).append("/ApplicationIcons").toString());
            this.manager.deleteRecursively(tmpAppIcon);
            tmpAppIcon.delete();
        }
    }

    /**
     * Adapts operation callbacks to the restore-action listener. onStart and onError report failure,
     * and every other callback reports completion.
     */
    static class RestoreActionListenerAdapter implements SettingsManager.SettingsOperationListener {
        /**
         * Each onResult both reports completion and wipes the temporary icon folders, in that
         * order and on the callback's thread.
         */
        final SettingsManager manager;
        final SettingsContentDownloadManager.IRestoreSettingsActionListener serviceListener;

        RestoreActionListenerAdapter(SettingsManager manager, SettingsContentDownloadManager.IRestoreSettingsActionListener serviceListener) {
            this.manager = manager;
            this.serviceListener = serviceListener;
        }

        @Override
        public final void onStatusList(ArrayList<SettingsRequestStatus> statuses) {
            this.serviceListener.onRestoreCompleted();
        }

        @Override
        public final void onStart() {
            this.serviceListener.onRestoreFailed();
        }

        @Override
        public final void onResult(Bundle data) {
            this.serviceListener.onRestoreCompleted();
            // Cleanup runs only after a result arrives, not on finish or status callbacks.
            this.manager.clearSettingsFolders();
        }

        @Override
        public final void onFinish() {
            this.serviceListener.onRestoreCompleted();
        }

        @Override
        public final void onError(int failureCode) {
            this.serviceListener.onRestoreFailed();
        }
    }

    /**
     * Walks <external storage>/<folderName>/ and empties every directory named subFolderName at
     * any depth, leaving other directories in place.
     */
    static class FavIconFolderCleaner implements Runnable {
        final String folderName;
        final SettingsManager manager;
        final String subFolderName;

        FavIconFolderCleaner(SettingsManager manager, String folderName, String subFolderName) {
            this.manager = manager;
            this.folderName = folderName;
            this.subFolderName = subFolderName;
        }

        @Override
        public void run() {
            String root;
            StringBuilder append = new StringBuilder();
            // For example, a cloud folder name of "Backup" gives the root "<external
            // storage>/Backup/", which is searched for "FavIcons" directories.
            root = append.append(Environment.getExternalStorageDirectory()).append("/").append(this.folderName).append("/").toString();
            new StringBuilder().append("deleteTempBookmarkContents root path ").append(root);
            this.deleteRecursively(new File(root));
        }

        private void deleteRecursively(File f) {
            if(f != null) {
                if(f.isDirectory()) {
                    // listFiles is null when the directory cannot be listed.
                    File[] listFiles = f.listFiles();

                    // A null listing counts as zero children, so the loop is skipped.
                    int len = listFiles == null ? 0 : listFiles.length;
                    int i = 0;
                    // Children are handled before the name check on f, so nested matches are
                    // emptied before an outer match is processed.
                    while(i < len) {
                        File file = listFiles[i];

    					if(file != null) {
    						this.deleteRecursively(file);
    					}

    					++i;
                    }
                    // The match is exact and case-sensitive. An empty name never matches.
                    if(!TextUtils.isEmpty(f.getName()) && f.getName().equals(this.subFolderName)) {
                        StringBuilder message = new StringBuilder();
                        message.append("deleteTempRestoreFolder deleting ").append(f.getAbsolutePath());
                        // The directory is listed again because the recursive pass above may
                        // already have removed matching subdirectories.
                        File[] listFiles2 = f.listFiles();

                        int len1 = listFiles2 == null ? 0 : listFiles2.length;
                        int i1 = 0;
                        while(i1 < len1) {
                            File file2 = listFiles2[i1];

    						if(file2 != null) {
    							if(file2.isDirectory()) {
    								// Subdirectories go to the manager's deleteRecursively, which
    								// removes everything beneath them whatever their names.
    								this.manager.deleteRecursively(file2);
    							}
    							else {
    								// Plain files are deleted one at a time, and failures are
    								// ignored.
    								file2.delete();
    							}
    						}

    						++i1;
                        }
                        // f is removed only if it is now empty.
                        boolean deleted = f.delete();
                        StringBuilder message2 = new StringBuilder();
                        message2.append("deleteTempRestoreFolder deleted ").append(deleted);
                    }
                }
            }

        }
    }

    /**
     * Same walk as FavIconFolderCleaner, applied to application icons.
     */
    static class AppIconFolderCleaner implements Runnable {
        final String folderName;
        final SettingsManager manager;
        final String subFolderName;

        AppIconFolderCleaner(SettingsManager manager, String folderName, String subFolderName) {
            this.manager = manager;
            this.folderName = folderName;
            this.subFolderName = subFolderName;
        }

        @Override
        public void run() {
            String root;
            StringBuilder append = new StringBuilder();
            root = append.append(Environment.getExternalStorageDirectory()).append("/").append(this.folderName).append("/").toString();
            new StringBuilder().append("deleteTempApplicationContents root path ").append(root);
            this.deleteRecursively(new File(root));
        }

        private void deleteRecursively(File f) {
            if(f != null) {
                if(f.isDirectory()) {
                    File[] listFiles = f.listFiles();

                    // When the listing is null the loop is skipped, which matches
                    // FavIconFolderCleaner's treatment of a null listing as zero children.
                    if (listFiles != null) {
            	        int len1 = listFiles.length;
            	        int i1 = 0;
            	        while (i1 < len1) {
    						File file = listFiles[i1];

    						if (file != null) {
    							this.deleteRecursively(file);
    						}

    						++i1;
            	        }
                    }
                    // Here subFolderName is "ApplicationIcons" when started from
                    // deleteApplicationIcons.
                    if(!TextUtils.isEmpty(f.getName()) && (f.getName().equals(this.subFolderName))) {
                        StringBuilder message = new StringBuilder();
                        message.append("deleteTempApplicationContents deleting ").append(f.getAbsolutePath());
                        // Listed again for the same reason as in FavIconFolderCleaner, because the
                        // recursive pass may have changed the contents.
                        File[] listFiles2 = f.listFiles();

                        int len2;
                        int i2;
                        if(listFiles2 != null) {
            	        	len2 = listFiles2.length;
            	        	i2 = 0;
            	        	while (i2 < len2) {
    							File file2 = listFiles2[i2];

    							if (file2 != null) {
    								if (file2.isDirectory()) {
    									this.manager.deleteRecursively(file2);
    								}
    								else {
    									file2.delete();
    								}
    							}

    							++i2;
                        	}
                        }
                        // The result is written only into a message string, so a failed delete
                        // does not change the flow.
                        boolean deleted = f.delete();
                        new StringBuilder().append("deleteTempApplicationContents deleted ").append(deleted);
                    }
                }
            }

        }
    }

    /**
     * There is no constructor, so both fields start as null. manager must be assigned before run,
     * while listener may stay null.
     */
    static class PauseAllTask implements Runnable {
        SettingsManager.SettingsOperationListener listener;
        SettingsManager manager;

        @Override
        public void run() {
            try {
                // Without a connected remote interface, the run does nothing and sends no
                // callback.
                if (this.manager.remoteInterface != null) {
                    this.manager.remoteInterface.pauseAll();
                    if (this.listener != null) {
                        // onStart fires only when pauseAll returns normally. A RemoteException
                        // skips the callback, and the exception is discarded.
                        this.listener.onStart();
                    }
                }
            } catch (RemoteException e) {
                // ignored
            }
        }
    }
}
