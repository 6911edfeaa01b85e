package com.bridato.syncdrive.android.model.util.sync.settings;

import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.RestoreUtils;
import android.content.Context;
import android.os.Bundle;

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

/**
 * Single app-wide owner of settings backup and restore. The backup and restore managers are built
 * once in the constructor and shared by every call, so their state and cleanUp apply across
 * operations.
 */
@Singleton
public class SettingsManager implements ISettingsBackup, ISettingsRestore,
        SettingsContentUploadManager.IBackupSettingsActionListener {
    private final Log log;
    private final Context context;
    private final SettingsRequestManager requestManager;
    private final SettingsBackupManager backupManager;
    private final SettingsRestoreManager restoreManager;
    private final MobileContentTransfer contentTransfer;

    private SettingsContentDownloadManager downloadManager;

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
        restoreManager = new SettingsRestoreManager(this.context, contentTransfer, this.log);
        backupManager = new SettingsBackupManager(this.context, contentTransfer, this.log);

    }

    /**
     * Returns the restore task without running it. Whoever gets it must run or submit it, or
     * nothing happens.
     */
    @Override
    public final FutureTask<Boolean> startRestore(final RestoreUtils.MobileFolder mobileFolder, final SettingsManager.SettingsOperationListener listener) {
        SettingsRestoreManager restoreManager = this.restoreManager;
        SettingsRequestManager requestManager = this.requestManager;
        // A one-element array lets the helper objects built below read and change the same
        // boolean.
        boolean[] flag = {false};
        new SettingsRestoreManager$1(restoreManager, flag);
        return new SettingsRestoreManager$3(restoreManager,
                new SettingsRestoreManager$2(restoreManager, requestManager, mobileFolder, listener), flag, listener);
    }

    @Override
    public final FutureTask<Boolean> startBackup(final SettingsManager.SettingsOperationListener listener, final Settings settings) {
        SettingsBackupManager backupManager = this.backupManager;
        SettingsRequestManager requestManager = this.requestManager;
        boolean[] flag = {false};
        new SettingsBackupManager$1(backupManager, listener, flag);
        return new SettingsBackupManager$3(backupManager,
                new SettingsBackupManager$2(backupManager, requestManager, listener, settings), flag, listener);
    }

    /**
     * Runs the upload on a new thread and returns at once. Any result reaches the caller only
     * through syncListener or this object's own callbacks.
     */
    @Override
    public final void uploadSettings(SyncUtils syncUtils, boolean force,
            SyncListener syncListener, SyncState syncState) {
        final SettingsContentUploadManager uploadManager;

        // This object is passed twice because it fills two roles for the upload manager.
        uploadManager = new SettingsContentUploadManager(this.log, this, this);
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

    /**
     * downloadManager stays null until startDownload runs, so this does nothing before the first
     * download.
     */
    @Override
    public final void cancelDownload() {
        if (downloadManager != null) {
            downloadManager.stopDownloads();
        }
    }

    @Override
    public final void deleteFavIcons(String cloudFolderName) {
        // The leading slash is stripped, so "/FavIcons" becomes "FavIcons". The deleting task
        // compares directory names against this bare name.
        String favIconFolderName = "/FavIcons";
        if (favIconFolderName.indexOf("/") != -1) {
            favIconFolderName = favIconFolderName
                    .substring(favIconFolderName.indexOf("/") + 1);
        }
        new StringBuilder("favIconFolderName to be deleted ").append(favIconFolderName);
        // Deletion runs on its own thread, so the files may still exist when this method returns.
        new Thread(
                new SettingsManager$3(this, cloudFolderName, favIconFolderName)).start();

    }

    @Override
    public final void deleteApplicationIcons(String cloudFolderName) {
        // Same slash stripping as for favicons: "/ApplicationIcons" becomes "ApplicationIcons".
        String appIconFolderName = "/ApplicationIcons";
        if (appIconFolderName.indexOf("/") != -1) {
            appIconFolderName = appIconFolderName
                    .substring(appIconFolderName.indexOf("/") + 1);
        }
        new StringBuilder("appIconFolderName to be deleted ").append(appIconFolderName);
        new Thread(
                new SettingsManager$4(this, cloudFolderName, appIconFolderName)).start();
    }

    /**
     * Blocks the calling thread until the restore task has finished.
     */
    @Override
    public final void restoreSettings(
            final SettingsContentDownloadManager.IRestoreSettingsActionListener serviceListener) {
        SettingsManager$2 listener = new SettingsManager$2(this, serviceListener);
        SettingsRestoreManager restoreManager = this.restoreManager;
        boolean[] flag = {false};
        new SettingsRestoreManager$10(restoreManager, flag);
        FutureTask<Boolean> ft = new SettingsRestoreManager$12(restoreManager,
                new SettingsRestoreManager$11(restoreManager, listener), flag, listener);
        // run() executes the task on this thread. get() then only collects the result.
        ft.run();
        // Interruption and task failures are swallowed, so this method returns normally either
        // way. Failure reaches serviceListener only through the wrapped listener.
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
        new SettingsManager$1(this).run();
    }

    /**
     * This method is responsible for deleting all the contents from the given
     * file/folder
     */
    final void deleteRecursively(File fileOrDirectory) {
        // Children are removed before their directory, because File.delete only removes empty
        // directories. Each delete's result is ignored.
        File[] children = fileOrDirectory.listFiles();
        if (fileOrDirectory.isDirectory() && children != null)
            for (File child : children)
                deleteRecursively(child);

        fileOrDirectory.delete();
    }

    @Override
    public final void startDownload(final SettingsContentDownloadManager.IRestoreSettingsActionListener listener) {
        SettingsRestoreManager restoreManager = this.restoreManager;
        // Each call replaces the previous manager, so cancelDownload only reaches the most recent
        // download.
        downloadManager = new SettingsContentDownloadManager(log, this, listener);
        downloadManager.startDownloads(null);
    }

    /**
     * Like startBackup, this returns an unstarted task that the caller must run.
     */
    @Override
    public final FutureTask<Boolean> startBackupByName(final SettingsManager.SettingsOperationListener listener, final String cloudFolder) {
        SettingsBackupManager backupManager = this.backupManager;
        boolean[] flag = {false};
        new SettingsBackupManager$4(backupManager, listener, flag);
        return new SettingsBackupManager$6(backupManager,
                new SettingsBackupManager$5(backupManager, listener, cloudFolder), flag, listener);
    }

    /**
     * Like startRestore, this returns an unstarted task that the caller must run.
     */
    @Override
    public final FutureTask<Boolean> startRestoreFile(final SettingsManager.SettingsOperationListener listener, final CloudFile file) {
        SettingsRestoreManager restoreManager = this.restoreManager;
        boolean[] flag = {false};
        new SettingsRestoreManager$4(restoreManager, listener, flag);
        return new SettingsRestoreManager$6(restoreManager,
                new SettingsRestoreManager$5(restoreManager, listener, file), flag, listener);
    }

	/**
	 * Always returns null, so callers must not rely on a value here.
	 */
	@Override
	public final Settings getRestoreSettings() {
		SettingsRestoreManager restoreManager = this.restoreManager;
		return null;
	}

    /**
     * The value comes from the API configuration's download folder.
     */
    @Override
    public final String getConfigCn() {
        return apiConfigManager.getDownloadFolder();
    }

    /**
     * Only fileName is URL-encoded. The configured parts and the context token are joined exactly
     * as returned.
     */
    @Override
    public final String buildUrl(String fileName) {
            return apiConfigManager.getDvUrl() + apiConfigManager.getUserPath() + authManager.getContextToken()
                            + apiConfigManager.getRepositoryPath() + "null" + apiConfigManager.getFilePath()
                            + apiConfigManager.getContentParam() + "?path=" + converter.encodeUrlDefault(fileName);
    }

    /**
     * Callbacks for one settings backup or restore run. SettingsManager$2 maps them onto a
     * restore-action listener.
     */
    public interface SettingsOperationListener {
        void onStart();

        void onStatusList(ArrayList<SettingsRequestStatus> arraylist);

        void onResult(Bundle bundle);

        void onError(int i);

        void onFinish();
    }
}
