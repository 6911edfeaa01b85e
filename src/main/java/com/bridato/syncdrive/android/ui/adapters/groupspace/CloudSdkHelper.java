/*
 * Wraps the cloud SDK's storage, sync and search managers for the groupspace screens. Each public
 * method fetches a manager from CloudSDK.getInstance() and starts an asynchronous call with its
 * own callback object, and many return the SDK's operation id, or null when starting fails. The
 * callbacks hand their results back through the static post* and readPages entry points, which
 * wrap them in message objects and queue them on the one shared handler, so results reach
 * listeners by way of that handler. Some start-up failures go the same way, as a message with arg1
 * set to 1 or through postError, while others only show as a null return. Groupspace changes are
 * announced as local broadcasts, some of them delayed by four seconds.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.bridato.syncdrive.android.ui.util.groupspacehelper.GroupspaceNotificationHelper;
import android.os.Bundle;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDItemList;
import com.minonia.cloudsdk.api.IPDOperation;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.IPaginatedList;
import com.minonia.cloudsdk.api.pdbrowsable.IPDFolderBrowsableManager;
import com.minonia.cloudsdk.api.pdsearch.IPDSearchManager;
import com.minonia.cloudsdk.api.pdsearch.PDSearchOption;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMemberItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryStorageManager;
import com.minonia.cloudsdk.api.pdsync.EPDSyncProfile;
import com.minonia.cloudsdk.api.pdsync.EPDSyncResultCode;
import com.minonia.cloudsdk.api.pdsync.IPDSyncProgressInfo;
import com.minonia.cloudsdk.api.pdsync.PDSyncManagerException;
import com.minonia.cloudsdk.api.pdsync.media.IPDMediaSyncManager;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileCreateOption;
import com.minonia.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

public class CloudSdkHelper
{
    static final String logPrefix = CloudSdkHelper.class.getSimpleName() + " - ";

    /** Log tag of this class and its companion classes. */
    static final String TAG = CloudSdkHelper.class.getSimpleName();

    /**
     * Filled by the inject call in the constructor, as is mHelper, so neither is set before
     * construction finishes.
     */
    @Inject
    protected Log mLog;

    @Inject
    GroupspaceNotificationHelper mHelper;


    /**
     * The single handler that every post* entry point, postError and the delayed broadcast queue
     * onto; the what codes and arg1 flags set below are what it receives.
     */
    final Handler handler = new CloudSdkHelper$CloudHandler((byte) 0);

    // ------------------------------------------------------------------------------------------

    public CloudSdkHelper()
    {
        // Injection needs SyncDriveApplication.getInstance() to be non-null when the helper is
        // constructed.
        SyncDriveApplication.getInstance().inject(this);
    }



    /** Receives the answer of requestStatus. */
    public interface Callback {
        void onCallSuccess(Bundle result);

        /**
         * Receives the same bundle that onCallSuccess gets right after it.
         */
        void onStatus(Bundle result);

        void onCallFailure(Bundle result);
    }

    /**
     * Reports the cloud SDK's state ("maintenance") to the callback, with the given parameters;
     * fails when the SDK has not been created.
     */
    public final void requestStatus(Bundle params, Callback callback)
    {
        // Copying keeps the caller's params unchanged while the maintenance flag is added; null
        // params give an empty bundle.
        Bundle result = params != null ? new Bundle(params) : new Bundle();
        CloudSDK sdk = CloudSDK.getInstance();
        // Without an SDK instance only onCallFailure runs, with the copied parameters and no
        // maintenance entry.
        if (sdk == null) {
            callback.onCallFailure(result);
            return;
        }
        result.putBoolean("maintenance", sdk.isInMaintenanceMode());
        callback.onStatus(result);
        callback.onCallSuccess(result);
    }

    private void sendParameters(int what, int cancel, CloudSdkHelper$MsgParameters p)
    {
        // what selects the handler's case, cancel travels in arg1 and arg2 is always 0 here.
        Message m = handler.obtainMessage(what, cancel, 0, p);
        handler.sendMessage(m);
    }

    private void sendPagesParameters(int what, int cancel, CloudSdkHelper$MsgPagesParameters p)
    {
        Message m = handler.obtainMessage(what, cancel, 0, p);
        handler.sendMessage(m);
    }

    private void postError(final CloudSdkHelper.SDKListener<?> listener, CloudSDKException e)
    {
        // The SDK exception is wrapped, and onError is delivered later from the handler's queue
        // rather than inside the failing call.
        final PDStorageManagerException error = new PDStorageManagerException(e);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onError(error);
            }
        });
    }


    //-----------------------------------------------------------------------------------------------------

    private void scheduleChangedBroadcast(IPDRepositoryKey changedGroupspace, IPDGroupspaceItem item)
    {
        // Fires about four seconds later on the handler; each call schedules its own runnable, so
        // three changes in a row give three broadcasts.
        handler.postDelayed(new CloudSdkHelper$ChangedBroadcastRunnable(this, changedGroupspace, item), 4000L);

    }

    /**
     * Sent at once, unlike the delayed broadcast, and it carries only the groupspace name under
     * updated_item_name, not a repository key.
     */
    public static void broadcastGroupspaceChanged(Context context, String groupspaceName) {
        Intent intent = new Intent("com.bridato.syncdrive.android.groupspace.ACTION_GS_CHANGED");
        intent.putExtra("updated_item_name", groupspaceName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static void broadcastAction(String action) {
        SyncDriveApplication app = SyncDriveApplication.getInstance();
        app.getLog();
        // A bare intent with no extras goes out through the application's local broadcast manager.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action));
    }
    //-----------------------------------------------------------------------------------------------------

    // Entry points used by the listener classes to hand their results to the handler

    static void postItemParameters(CloudSdkHelper helper, int what, int cancel, CloudSdkHelper$MsgItemParameters parameters)
    {
        // Queued with what 21, arg1 0 and the parameters object in obj.
        helper.handler.sendMessage(helper.handler.obtainMessage(21, 0, 0, parameters));
    }

    static void postPageParameters(CloudSdkHelper helper, int what, int cancel, CloudSdkHelper$MsgPageParameters parameters)
    {
        // Queued with what 20, arg1 0 and the parameters object in obj.
        helper.handler.sendMessage(helper.handler.obtainMessage(20, 0, 0, parameters));
    }

    static void postPagesParameters(CloudSdkHelper helper, int what, int cancel, CloudSdkHelper$MsgPagesParameters parameters)
    {
        helper.sendPagesParameters(what, cancel, parameters);
    }

    static void postParameters(CloudSdkHelper helper, int what, int cancel, CloudSdkHelper$MsgParameters parameters)
    {
        // Queued as what 18, the same code the groupspace methods below use for their own start-up
        // failures.
        helper.sendParameters(18, cancel, parameters);
    }

    static void postListener(CloudSdkHelper helper, int what, int cancel, CloudSdkHelper.SDKListener listener)
    {
        // The listener itself is the message object, and what and cancel pass through unchanged.
        helper.handler.sendMessage(helper.handler.obtainMessage(what, cancel, 0, listener));
    }

    static void postUploadDownloadResult(CloudSdkHelper helper, int what, int cancel, CloudSdkHelper.SDKListenerUploadDownload listener)
    {
        // arg1 is 0 for a finished transfer and 1 in postUploadDownloadError, which also carries
        // the exception; the file slot stays null here.
        helper.handler.sendMessage(helper.handler.obtainMessage(what, 0, 0,
                new CloudSdkHelper$MsgUploadDownloadParameters(helper, listener, null)));
    }

    static void postUploadDownloadError(CloudSdkHelper helper, int what, int cancel, CloudSdkHelper.SDKListenerUploadDownload listener,
            PDStorageManagerException e)
    {
        helper.handler.sendMessage(helper.handler.obtainMessage(what, 1, 0,
                new CloudSdkHelper$MsgUploadDownloadParameters(helper, listener, null, e)));
    }

    static void postSyncParameters(CloudSdkHelper helper, int what, int cancel, IPDItem item, IPDSyncProgressInfo info,
            EPDSyncResultCode code, PDSyncManagerException e, CloudSdkHelper.SDKListenerSync listener)
    {
        // All the sync callback values are bundled in one parameters object so the handler gets
        // them in a single message.
        helper.handler.sendMessage(helper.handler.obtainMessage(what, cancel, 0,
                new CloudSdkHelper$MsgSyncParameters(helper, listener, item, info, code, e)));
    }

    static void postFileParameters(CloudSdkHelper helper, int what, int cancel, IPDFileItem item, CloudSdkHelper.SDKListenerFile listener)
    {
        // Always queued with what 10; cancel rides in arg1 and the file item in the parameters
        // object.
        helper.handler.sendMessage(helper.handler.obtainMessage(10, cancel, 0, new CloudSdkHelper$MsgFileParameters(helper, listener, item)));
    }

    static void postDownloadedFile(CloudSdkHelper helper, int what, int cancel, File file,
            CloudSdkHelper.SDKListenerUploadDownload listener)
    {
        // Same message shape as postUploadDownloadResult, but the downloaded file fills the file
        // slot.
        helper.handler.sendMessage(helper.handler.obtainMessage(what, 0, 0,
                new CloudSdkHelper$MsgUploadDownloadParameters(helper, listener, file)));
    }

    static void postProgress(CloudSdkHelper helper, int what, long current, long total,
            CloudSdkHelper.SDKListenerUploadDownload listener)
    {
        // current and total are packed into arg1 and arg2 as ints, with the listener as the
        // message object.
        helper.handler.sendMessage(helper.handler.obtainMessage(what, (int) current, (int) total, listener));
    }

    // Reads the remaining pages before handing the whole list to the handler
    static void readPages(CloudSdkHelper helper, int what, CloudSdkHelper.SDKListenerList listener, IPaginatedList list)
            throws CloudSDKException
    {
        // A null list skips paging and is handed over at once, followed by the list-retrieved
        // broadcast, just like a fully read list.
        if (list != null)
        {
            int numberOfPages = list.getNumberOfPages();
            IPage currentPage = list.getCurrentPage();
            // While pages remain, the next page is requested and NextPageCallback takes over. With
            // 3 pages, a current index of 2 asks for another page and an index of 3 sends the
            // list; the handler message and broadcast come only from the else branches.
            if (currentPage.getIndex() < numberOfPages)
            {
                list.nextPage(new CloudSdkHelper$NextPageCallback(helper, what, listener, list));
            }
            else
            {
                helper.sendPagesParameters(what, 0, new CloudSdkHelper$MsgPagesParameters(helper, listener, list));
                broadcastAction("com.bridato.syncdrive.android.groupspace.ACTION_GS_LIST_RETRIEVED");
            }
        }
        else
        {
            helper.sendPagesParameters(what, 0, new CloudSdkHelper$MsgPagesParameters(helper, listener, list));
            broadcastAction("com.bridato.syncdrive.android.groupspace.ACTION_GS_LIST_RETRIEVED");
        }
    }

    static void notifyGroupspaceChanged(CloudSdkHelper helper, IPDRepositoryKey key)
    {
        // Without an item, the delayed broadcast carries only the repository key.
        helper.scheduleChangedBroadcast(key, null);
    }

    static void notifyGroupspaceChanged(CloudSdkHelper helper, IPDRepositoryKey key, IPDGroupspaceItem item)
    {
        helper.scheduleChangedBroadcast(key, item);
    }

    static void sendActionBroadcast(CloudSdkHelper helper, String action)
    {
        broadcastAction(action);
    }

    //-----------------------------------------------------------------------------------------------------

    // copy files into folder
    public final String copyByName(String repositoryName, ArrayList<String> paths, IPDRepositoryKey targetRepo, IPDFolderKey targetFolder, CloudSdkHelper.SDKListenerUploadDownload listener)
    {

        String operationId = null;

        try
        {
            // The repository key is built from its name. Any CloudSDKException here or in the two
            // copy steps ends as a null operation id, and the listener is not told.
            IPDRepositoryStorageManager repoStorage = (IPDRepositoryStorageManager) CloudSDK.getInstance().getPDStorageManager(null, EDataClassKey.REPOSITORY);

            IPDRepositoryKey source = repoStorage.createKey(repositoryName);

            operationId = copyPathsToFolder(source, paths, targetRepo, targetFolder, listener);
        }
        catch (CloudSDKException e)
        {
            operationId = null;
        }
        return operationId;
    }

    // copy files into folder
    private String copyPathsToFolder(IPDRepositoryKey source, ArrayList<String> paths, IPDRepositoryKey targetRepo, IPDFolderKey targetFolder, CloudSdkHelper.SDKListenerUploadDownload listener)
    {
        String operationId = null;

        try
        {
            IPDFolderStorageManager sManager = (IPDFolderStorageManager) CloudSDK.getInstance().getPDStorageManager(source, EDataClassKey.FOLDER);

            // Each path becomes a file key in the source repository, and all the keys are then
            // copied as one operation.
            List<IPDMediaKey> sourceItems = sManager.createFileKeys(source, paths);

            operationId = copyMediaToFolder(source, sourceItems, targetRepo, targetFolder, listener);
        }
        catch (CloudSDKException e)
        {
            operationId = null;
        }

        return operationId;
    }

    // Copy source items into folder
    public final String copyMediaToFolder(IPDRepositoryKey source, List<IPDMediaKey> items, IPDRepositoryKey targetRepo, IPDFolderKey targetFolder, CloudSdkHelper.SDKListenerUploadDownload listener)
    {
        String operationId = null;

        try
        {
            IPDFolderStorageManager manager = (IPDFolderStorageManager) CloudSDK.getInstance().getPDStorageManager(source, EDataClassKey.FOLDER);

            // A null target means the root folder "/" of targetRepo; newFolderKey itself returns
            // null if that key cannot be made.
            if(targetFolder == null) {
                targetFolder = CloudSdkHelper.newFolderKey(targetRepo, "/");
            }

            // Completion is reported through CloudSdkHelper$CopyCallback, which also receives the source
            // repository.
            operationId = manager.copy(targetFolder, items, false, new CloudSdkHelper$CopyCallback(this, listener, source));
        }
        catch (CloudSDKException e)
        {
            operationId = null;
        }

        return operationId;
    }

    // ------------------------------------------------------------------------------------------

    public static void closePageItems(IPaginatedList list)
    {
        // Each link is checked, so a null list, page or item set does nothing; exceptions from
        // close are swallowed.
        if(list != null && list.getCurrentPage() != null && list.getCurrentPage().getItems() != null)
        {
            try {list.getCurrentPage().getItems().close();}
            catch (Exception e) {}// ignore
        }
    }



    // ------------------------------------------------------------------------------------------

    public static IPDFolderKey newFolderKey(IPDRepositoryKey source, String path)
    {
        IPDFolderKey repoItem = null;
        // Returns null when the SDK throws, so callers must check the result.
        try
        {
            IPDFolderStorageManager storMgr = (IPDFolderStorageManager) CloudSDK.getInstance().getPDStorageManager(source, EDataClassKey.FOLDER);
            repoItem = storMgr.createFolderKey(source, path);
        }
        catch (CloudSDKException e) {}// ignore

        return repoItem;
    }


    /**
     * Uses the album manager without a repository and returns null when the SDK throws.
     */
    public static IPDAlbumKey newAlbumKey(String storageName, String albumsName)
    {
        IPDAlbumKey albumItem = null;
        try
        {
            IPDAlbumStorageManager storageManager =
                                (IPDAlbumStorageManager) CloudSDK.getInstance().getPDStorageManager(null, EDataClassKey.ALBUM);

            albumItem = storageManager.createAlbumKey(storageName, albumsName);
        }
        catch (CloudSDKException e) {}// ignore

        return albumItem;
    }

    public static IPDGroupspaceItem getGroupspaceItem(IPDGroupspaceKey key)
    {
        IPDGroupspaceItem item = null;
        try
        {
            IPDGroupspaceStorageManager grpsStorageManager = (IPDGroupspaceStorageManager) CloudSDK.getInstance().getPDStorageManager(null, EDataClassKey.GROUPSPACE);
            // The item is fetched by the key's repository key. Only CloudSDKException is caught,
            // so a null key still throws.
            item = grpsStorageManager.getItem(key.getRepositoryKey());
        }
        catch (CloudSDKException e) {}// ignore

        return item;
    }

    public static IPDRepositoryKey newRepositoryKey()
    {
        // Returns null when the SDK throws.
        IPDRepositoryKey repoKey = null;
        try
        {
            IPDRepositoryStorageManager repoStorageManager = (IPDRepositoryStorageManager) CloudSDK.getInstance().getPDStorageManager(null, EDataClassKey.REPOSITORY);
            repoKey= repoStorageManager.createKey("1");
        }
        catch (CloudSDKException e){} // ignore

        return repoKey;
    }

    // ------------------------------------------------------------------------------------------

    public final void cancelOperation(IPDRepositoryKey repositoryKey, String operationId, EDataClassKey dataClassKey)
    {
        try
        {
            // The manager is chosen by repositoryKey and dataClassKey before cancel is asked of
            // it; a failure is silent, so the caller cannot tell whether the cancel took effect.
            CloudSDK.getInstance().getPDStorageManager(repositoryKey, dataClassKey).cancel(operationId);
        }
        catch (CloudSDKException e)
        {
            // ignore
        }

    }

    // ------------------------------------------------------------------------------------------

    // Upload source items into folder
    public final void uploadFiles(IPDRepositoryKey repository, List<File> files, IPDFolderKey parent, CloudSdkHelper.SDKListenerUploadDownload listener)
    {
        try
        {
            final IPDFileStorageManager fileManager = (IPDFileStorageManager) CloudSDK.getInstance().getPDStorageManager(repository, EDataClassKey.FILE);

            // Every callback shares this counter, which starts at the number of files. With an
            // empty list nothing is created and the listener is never called.
            final AtomicInteger completedCount = new AtomicInteger(files.size());
            final AtomicBoolean isOperationCancelled = new AtomicBoolean(false);

            PDFileCreateOption createOption = new PDFileCreateOption();
            // Every file uses this same option object, with conflict solving switched on.
            createOption.setConflictSolve(true);


            for (File file : files)
            {
                // Each item takes its modification time from the local file.
                IPDFileItem fileItem = fileManager.createItem(file, "", file.lastModified());

                // Files are started one by one. An exception stops the loop, leaves the earlier
                // creates running, and is reported to the listener's onError.
                fileManager.create(fileItem, null, createOption, new CloudSdkHelper$BatchUploadCallback(this, listener, completedCount, repository));
            }
        }
        catch (CloudSDKException e)
        {
            // A failure while getting the manager or starting a create reaches the listener
            // through postError.
            postError(listener, e);
        }

    }




    // ------------------------------------------------------------------------------------------

    // Download source items into folder
    public final String downloadFile(IPDRepositoryKey repEntity, IPDFileKey source, CloudSdkHelper.SDKListenerUploadDownload listener)
    {
        String operationId = null;

        try
        {
            IPDFileStorageManager fsMgr = (IPDFileStorageManager) CloudSDK.getInstance().getPDStorageManager(repEntity, EDataClassKey.FILE);
            // The returned id can be passed to cancelOperation; on failure null is returned and
            // the listener is not told.
            operationId = fsMgr.retrieveContent(source, new CloudSdkHelper$DownloadCallback(this, listener));
        }
        catch (CloudSDKException e)
        {
            operationId = null;
        }

        return operationId;
    }


    //-----------------------------------------------------------------------------------------------------

    public final String listGroupspaces(IPDGroupspaceKey folderKey, final CloudSdkHelper.SDKListenerList listener)
    {
        String operationId = null;
        try
        {
            // Reads through the local browsable manager, while browseGroupspaces asks the
            // groupspace storage manager; both pass 10 in the slot where listFolder passes
            // Integer.MAX_VALUE.
            operationId = CloudSDK.getInstance().getPDLocalBrowsableManager(null, EDataClassKey.GROUPSPACE)
                    .retrieveContentList(null, null, 10, null, new CloudSdkHelper$LocalGroupspaceListCallback(this, listener));
        }
        catch (CloudSDKException e)
        {
            operationId = null;
        }

        return operationId;
    }

    public final String browseGroupspaces(IPDGroupspaceKey folderKey, final CloudSdkHelper.SDKListenerList listener)
    {
        String operationId = null;
        try
        {
            IPDGroupspaceStorageManager fsMgr = (IPDGroupspaceStorageManager) CloudSDK.getInstance().getPDStorageManager(null, EDataClassKey.GROUPSPACE);

            // Same request shape as listGroupspaces, with GroupspaceBrowseCallback receiving the
            // result.
            operationId = fsMgr.retrieveContentList(null, null, 10, null, new CloudSdkHelper$GroupspaceBrowseCallback(this, listener));
        }
        catch (CloudSDKException e)
        {
            operationId = null;
        }

        return operationId;
    }

    //-----------------------------------------------------------------------------------------------------

    public final void inviteMembers(final IPDGroupspaceItem repositoryItem, List<IPDMemberItem> members, final CloudSdkHelper.SDKListenerGroupspace listener)
    {
        try
        {
            IPDGroupspaceStorageManager grpsStorageManager = (IPDGroupspaceStorageManager) CloudSDK.getInstance().getPDStorageManager(null, EDataClassKey.GROUPSPACE);

            // Every invitation carries this fixed message text.
            String text = "Invitation from Cloud Sdk Sample";

            grpsStorageManager.addMembers(repositoryItem, members, text, new CloudSdkHelper$AddMembersCallback(this, repositoryItem, listener));
        }
        catch (CloudSDKException e)
        {
            // A start-up failure is queued as what 18 with arg1 1 and the wrapped exception, the
            // same what code that postParameters uses.
            CloudSdkHelper$MsgParameters p = new CloudSdkHelper$MsgParameters(this, listener, null, new PDStorageManagerException(e));
            sendParameters(18, 1, p);
        }

    }

    //----------------------------------------------------------------------------------

    public final void updateMembers2(final IPDGroupspaceItem repositoryItem, List<IPDMemberItem> members, final CloudSdkHelper.SDKListenerGroupspace listener)
    {
        try
        {
            IPDGroupspaceStorageManager grpsStorageManager = (IPDGroupspaceStorageManager) CloudSDK.getInstance().getPDStorageManager(null, EDataClassKey.GROUPSPACE);

            grpsStorageManager.updateMembers(repositoryItem, members, new CloudSdkHelper$UpdateMembersCallback(this, repositoryItem, listener));
        }
        catch (CloudSDKException e)
        {
            // Failure handling matches inviteMembers: what 18, arg1 1, wrapped exception.
            CloudSdkHelper$MsgParameters p = new CloudSdkHelper$MsgParameters(this, listener, null, new PDStorageManagerException(e));
            sendParameters(18, 1, p);
        }

    }

    //---------------------------------------------------------------------------------------------

    public final void removeMembers(final IPDGroupspaceItem repositoryItem, List<IPDMemberItem> members, final CloudSdkHelper.SDKListenerGroupspace listener)
    {
        try
        {
            IPDGroupspaceStorageManager grpsStorageManager = (IPDGroupspaceStorageManager) CloudSDK.getInstance().getPDStorageManager(null, EDataClassKey.GROUPSPACE);

            grpsStorageManager.deleteMembers(repositoryItem, members, new CloudSdkHelper$DeleteMembersCallback(this, repositoryItem, listener));
        }
        catch (CloudSDKException e)
        {
            // Failure handling matches inviteMembers.
            CloudSdkHelper$MsgParameters p = new CloudSdkHelper$MsgParameters(this, listener, null, new PDStorageManagerException(e));
            sendParameters(18, 1, p);
        }

    }


    /**
     * Visits pending operations in list order until execute returns true, and the result only says
     * whether any were pending. With three pending and true from the second, the third is skipped
     * and true is returned; a null or empty list, or a CloudSDKException from the lookup, gives
     * false without calling r.
     */
    public static boolean forEachPendingOperation(@NonNull EDataClassKey dataClassKey, @NonNull CloudSdkHelper.PendingOperationRunnable r)
    {
        boolean ok = false;
        try {
            IPDGroupspaceStorageManager storageManager = (IPDGroupspaceStorageManager) CloudSDK.getInstance().getPDStorageManager(null, dataClassKey);
            List<IPDOperation> pendingOperations = storageManager.getPendingOperations();
            ok = pendingOperations != null && !pendingOperations.isEmpty();
            if (ok) {
                Iterator<IPDOperation> i = pendingOperations.iterator();
                while(i.hasNext()) {
                    if (r.execute(storageManager, i.next()))
                        break;
                }
            }
        } catch (CloudSDKException e) {
            // ignore
        }
        return ok;
    }


    // ------------------------------------------------------------------------------------------

    public final String listFolder(IPDRepositoryKey source, IPDFolderKey folderKey, String albumsName, final CloudSdkHelper.SDKListenerList listener)
    {
        String operationId = null;
        try
        {
            IPDFolderBrowsableManager fbm = (IPDFolderBrowsableManager) CloudSDK.getInstance().getPDLocalBrowsableManager(source, EDataClassKey.FOLDER);

            // albumsName goes in as the second argument, and Integer.MAX_VALUE in the slot where
            // the groupspace lists pass 10.
            operationId = fbm.retrieveContentList(folderKey, albumsName, Integer.MAX_VALUE, null, new CloudSdkHelper$ListFolderCallback(this, listener));
        }
        catch (CloudSDKException e)
        {
            operationId = null;
        }

        return operationId;
    }

    //-----------------------------------------------------------------------------------------------------

    /**
     * Brings the local copy of the repository up to date with the server (the vault sync of that
     * repository); the listener hears the end of the sync.
     */
    public final void repoSync(IPDRepositoryKey repositoryKey, final CloudSdkHelper.SDKListenerSync listener)
    {
        try
        {
            // The sync manager is taken for the FILE class of this repository and run with the
            // SYNC profile; MediaSyncCallback delivers the outcome.
            IPDMediaSyncManager syncManager = (IPDMediaSyncManager) CloudSDK.getInstance().getPDSyncManager(repositoryKey, EDataClassKey.FILE);

            syncManager.synchronize(EPDSyncProfile.SYNC, null, new CloudSdkHelper$MediaSyncCallback(this, listener));
        }
        catch (CloudSDKException e)
        {
            // A failure to start reaches the listener's onError through postError.
            postError(listener, e);
        }

    }

    //-----------------------------------------------------------------------------------------------------

    public final void deleteGroupspace(final IPDGroupspaceKey groupspaceKey, final CloudSdkHelper.SDKListenerGroupspace listener)
    {
        try
        {
            final IPDGroupspaceStorageManager storageManager = (IPDGroupspaceStorageManager) CloudSDK.getInstance().getPDStorageManager(null, EDataClassKey.GROUPSPACE);

            // The callback gets the key along with the listener.
            storageManager.expunge(groupspaceKey, new CloudSdkHelper$DeleteGroupspaceCallback(this, groupspaceKey, listener));
        }
        catch (CloudSDKException e)
        {
            CloudSdkHelper$MsgParameters p = new CloudSdkHelper$MsgParameters(this, listener, null, new PDStorageManagerException(e));
            sendParameters(18, 1, p);
        }

    }

    //-----------------------------------------------------------------------------------------------------


    public final void retrieveGroupspace(final IPDGroupspaceKey repositoryItem, final CloudSdkHelper.SDKListenerGroupspace listener)
    {
        try
        {
            final IPDGroupspaceStorageManager grpsStorageManager = (IPDGroupspaceStorageManager) CloudSDK.getInstance().getPDStorageManager(null, EDataClassKey.GROUPSPACE);

            grpsStorageManager.retrieve(repositoryItem, new CloudSdkHelper$RetrieveGroupspaceCallback(this, repositoryItem, listener));
        }
        catch (CloudSDKException e)
        {
            // Failure handling matches inviteMembers.
            CloudSdkHelper$MsgParameters p = new CloudSdkHelper$MsgParameters(this, listener, null, new PDStorageManagerException(e));
            sendParameters(18, 1, p);
        }

    }

    //-----------------------------------------------------------------------------------------------------

    public final IPDStorageInfo getGroupspaceStorageInfo(IPDGroupspaceItem repositoryItem)
    {
        IPDStorageInfo storageInfo = null;
        try
        {
            // Reads the folder manager's cached info for the item's repository; it is null on SDK
            // failure, and a null item is not caught.
            storageInfo = CloudSDK.getInstance().getPDStorageManager(repositoryItem.getRepositoryKey(), EDataClassKey.FOLDER)
                    .getInfoFromCache();
        }
        catch (CloudSDKException e)
        {
            storageInfo = null;
        }

        return storageInfo;
    }

    //-----------------------------------------------------------------------------------------------------

    public final void searchFilesInGroupspace(String text, String mimeTypes, IPDGroupspaceItem repositoryKeyItem, final CloudSdkHelper.SDKListenerList listener)
    {
        // A null item makes this a no-op and the listener is never called, and runtime errors
        // while starting are swallowed the same way.
        if (repositoryKeyItem != null) {
            try {
                IPDSearchManager searchManager = CloudSDK.getInstance().getPDSearchManager();
                PDSearchOption options = new PDSearchOption();
                options.addRepository(repositoryKeyItem.getRepositoryKey());

                // The search is bound to this one repository and passes 10 as its third argument.
                searchManager.search(text, mimeTypes, 10, options, new CloudSdkHelper$GroupspaceSearchCallback(this, listener));
            } catch (RuntimeException e) {
                // ignore
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------

    public final void searchFilesInGroupspaces(String text, String mimeTypes, IPDItemList groupspaceItems, final Map<String, String> groupspacesMap, final CloudSdkHelper.SDKListenerList listener)
    {
        // A null or empty list means no search and no listener call.
        if (groupspaceItems != null && groupspaceItems.getCount() > 0) {
            try {
                IPDSearchManager searchManager = CloudSDK.getInstance().getPDSearchManager();
                PDSearchOption options = new PDSearchOption();
                for (int i = 0; i < groupspaceItems.getCount(); i++) {
                    IPDGroupspaceItem repositoryKeyItem = (IPDGroupspaceItem) (groupspaceItems.getItem(i));
                    options.addRepository(repositoryKeyItem.getRepositoryKey());
                    String repositoryName = repositoryKeyItem.getRepositoryKey().getName();

                    // Fills the caller's map from repository name to groupspace name, so a
                    // repository r1 in a groupspace called Team gives r1 to Team. Repeated
                    // repository names keep the last groupspace name, and an exception part way
                    // leaves the map partly filled.
                    groupspacesMap.put(repositoryName, repositoryKeyItem.getName());
                }

                // The map is not handed to the callback; only the caller keeps it.
                searchManager.search(text, mimeTypes, 10, options, new CloudSdkHelper$MultiGroupspaceSearchCallback(this, listener));
            } catch (RuntimeException e) {
                // ignore
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------



    public interface SDKListener<T> {
        /**
         * Called through postError or the handler messages when an operation fails; onSuccess
         * carries the typed result.
         */
        void onError(final PDStorageManagerException exception);

        void onSuccess(final T result);
    }

    /**
     * Has no methods and is used to type the listener passed to postFileParameters.
     */
    public interface SDKListenerFile {
    }

    public interface SDKListenerGroupspace extends SDKListener<IPDGroupspaceItem> {
    }

    public interface SDKListenerList {
        /**
         * Used by the list, browse, folder and search methods; readPages hands over the whole
         * paginated list once its last page is read.
         */
        void onListLoaded(final int result, final IPaginatedList paginatedList);

        void onPageLoaded(final int result, final int offset, final int limit, final IPage page);

        void onRangeChanged(int startPos, int count);
    }

    public interface SDKListenerSync extends SDKListener<EPDSyncResultCode> {
    }

    public interface SDKListenerUploadDownload extends SDKListener<File> {
        /**
         * Progress arrives through postProgress, whose values travel in the message's int
         * arguments.
         */
        void onProgress(final long current, final long total);
    }

    public interface PendingOperationRunnable {
        /**
         * Returning true stops forEachPendingOperation after this operation.
         */
        boolean execute(final IPDStorageManager storageManager, final IPDOperation operation);
    }
}
