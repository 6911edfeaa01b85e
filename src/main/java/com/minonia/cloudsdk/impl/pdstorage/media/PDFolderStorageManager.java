/*
 * Implements folder storage operations for a cloud repository: creating and deleting folders,
 * browsing folder contents page by page, and copying or moving media into folders. Each public
 * operation validates its input and then hands an OperationTask to startOperation. The task checks
 * access, reports onStart, calls a storage, browse or sync controller from
 * PDStorageControllerFactory, reports onEnd or onError, and finally calls removeOperation with its
 * own id. Copying an album or playlist expands it into its member keys, can create a uniquely
 * named destination subfolder, and ends in moveCopyMedia. moveCopyMedia checks ownership, write
 * permission and size quotas before the controller performs the transfer.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import static com.minonia.cloudsdk.api.CloudSDKException.ErrorCode.ERR_FILE_CONTENT_TOO_LARGE;
import static com.minonia.cloudsdk.api.CloudSDKException.ErrorCode.ERR_NOT_IMPLEMENTED;
import static com.minonia.cloudsdk.api.CloudSDKException.ErrorCode.ERR_PERMISSION_DENIED;
import static com.minonia.cloudsdk.api.CloudSDKException.ErrorCode.INVALID_PARAMETER;
import static com.minonia.cloudsdk.api.CloudSDKException.ErrorCode.OPERATION_FAILED;
import static com.minonia.cloudsdk.api.EPDOperationType.COPY;
import static com.minonia.cloudsdk.api.EPDOperationType.RETRIEVECONTENTLIST;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDPaginatedListCallback;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager.IPDBrowsableCallback;
import com.minonia.cloudsdk.api.pdbrowsable.PDBrowsableManagerException;
import com.minonia.cloudsdk.api.pdsearch.PDSearchManagerException;
import com.minonia.cloudsdk.api.pdsearch.PDSearchOption;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStoragePreferences;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;
import com.minonia.cloudsdk.impl.BPDManager.BPDOperationThread;
import com.minonia.cloudsdk.impl.BPDManager.OperationTask;
import com.minonia.cloudsdk.impl.IPausedData;
import com.minonia.cloudsdk.impl.PDStorageControllerFactory;
import com.minonia.cloudsdk.impl.api.PaginatedListImpl;
import com.minonia.cloudsdk.impl.authentication.AccessInfoImpl;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.pdstorage.BPDStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.IPDStorageController;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.utils.DeviceDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * Folder storage manager bound to one account by init(context, accountId). Every method shares the
 * inherited accountId, context, operation table and access helpers. It is also the IPageScrolling
 * source set on the paginated lists it returns, which is how fetchPage continues a listing.
 */
public class PDFolderStorageManager
        extends BPDStorageManager<IPDFolderKey, IPDFolderItem, IPDMediaKey, IPDStoragePreferences, IPDStorageManager.IPDStorageCallback<IPDFolderKey, IPDFolderItem>, IPDStorageManager.IPDStorageResumeCallback<IPDFolderKey, IPDFolderItem>>
        implements IPDFolderStorageManager, IPageScrolling<IPDFolderKey, IPDFolderItem> {

    /**
     * Callback proxy used when several albums or playlists are copied in one request. Each source
     * runs as its own copy operation and reports into this one proxy, which counts finished
     * sources and forwards a completion to the caller once all have ended.
     */
    private class PDStorageCallbackCopy implements IPDStorageManager.IPDStorageCallback {
        final PDFolderStorageManager manager;

        /**
         * Caller's callback; it may be null, in which case events are counted or dropped without
         * forwarding.
         */
        private IPDStorageCallback<IPDFolderKey, IPDMediaItem<IPDFolderKey>> callback;
        /**
         * Counts finished sources against the number of sources given to the constructor, and is
         * also sent to the caller as the progress payload.
         */
        private PDStorageProgressInfoImpl progressInfo;

        /**
         * Per-source progress is forwarded unchanged, with the key cast to a folder key; a key of
         * another type would fail the cast.
         */
        @Override
        public void onProgress(String operationId, IPDKey key, IPDStorageProgressInfo progressInfo) {
            IPDFolderKey folderKey = (IPDFolderKey) key;
            if (callback != null) {
                callback.onProgress(operationId, folderKey, progressInfo);
            }
        }

        /**
         * Each source copy reports its own start, so the caller may receive onStart once per
         * source.
         */
        @Override
        public void onStart(String operationId, IPDKey key) {
            IPDFolderKey folderkey = (IPDFolderKey) key;
            if (callback != null) {
                callback.onStart(operationId, folderkey);
            }
        }

        /**
         * Called when one source copy finishes, and the counter is incremented even with no caller
         * callback. Example with three sources: the first two calls send progress 1/3 and 2/3. The
         * third sends progress 3/3 and then onEnd with a null item, so the caller receives no
         * created item.
         */
        @Override
        public void onEnd(String operationId, IPDItem item) {
            IPDMediaItem currentItem = (IPDMediaItem) item;
            progressInfo.setTransferred(progressInfo.getTransferred() + 1);
            if (callback != null) {
                if (progressInfo.getTransferred() >= progressInfo.getTotal()) {
                    (new Object[1])[0] = currentItem.getName();
                    ((IPDStorageCallback) callback).onProgress(operationId, currentItem.getKey(), progressInfo);
                    callback.onEnd(operationId, null);
                } else {
                    (new Object[1])[0] = currentItem.getName();
                    ((IPDStorageCallback) callback).onProgress(operationId, currentItem.getKey(), progressInfo);
                }
            }
        }

        /**
         * Progress starts at 0 of iSize. iSize is the number of source keys, so it must equal the
         * number of onEnd calls expected before completion is reported.
         */
        public PDStorageCallbackCopy(PDFolderStorageManager folderStorageManager, int iSize, IPDStorageCallback<IPDFolderKey, IPDMediaItem<IPDFolderKey>> callback) {
            this.callback = null;
            progressInfo = null;
            manager = folderStorageManager;
            progressInfo = new PDStorageProgressInfoImpl();
            progressInfo.setTotal(iSize);
            progressInfo.setTransferred(0);
            this.callback = callback;
        }

        /**
         * Errors from one source are forwarded without touching the counter, so if a source fails
         * the total is not reached and no final onEnd is sent.
         */
        @Override
        public void onError(String operationId, IPDKey ipdKey, PDStorageManagerException exception) {
            IPDFolderKey folderKey = (IPDFolderKey) ipdKey;
            if (callback != null) {
                callback.onError(operationId, folderKey, exception);
            }
        }
    }

    /**
     * Creates folderItem under the given parent, or under the root when the parent is null, and
     * returns the operation id from startOperation. The parent must be a folder key since it is
     * cast to IPDFolderKey. The folder is created through the storage controller's renameFolder
     * with the item and parent key, and a null result is reported as onError with
     * INVALID_PARAMETER.
     */
    @Override
    public String create(final IPDFolderItem item, final IPDMediaKey ipdKey, final IPDStorageCallback<IPDFolderKey,IPDFolderItem> callback) {
        final IPDFolderItem folderItem = item;
        IPDMediaKey folderKey = ipdKey;
        if (folderKey == null) {
            folderKey = PDFolderKey.getRoot();
        }
        final IPDFolderKey key = (IPDFolderKey) folderKey;

        return startOperation(EPDOperationType.CREATE, folderItem.getKey(), callback, new OperationTask() {
            @Override
            public void run() {
                try {
                    // Access is checked before onStart, so an access failure reaches the callback
                    // as onError alone.
                    CloudSDKException accsf = getAccessError();

                    if (null != accsf) {
                        throw new PDStorageManagerException(accsf);
                    }

                    if (storageCallback != null) {
                        storageCallback.onStart(getOperationId(), folderItem.getKey());
                    }
                    // A false result from loadOperations means the account lacks rights here; the
                    // thrown error reaches the catch below and becomes onError.
                    if (!loadOperations()) {
                        throw new PDStorageManagerException(ERR_PERMISSION_DENIED, "you don't have the permission to create a new folder in the repository " + accountId);
                    }
                    PDFolderItem createdFolder = PDStorageControllerFactory.getStorageController(context)
                            .renameFolder((PDFolderItem) folderItem, key, storageCallback, getAccessInfo());
                    if (storageCallback != null) {
                        if (createdFolder != null) {
                            storageCallback.onEnd(getOperationId(), createdFolder);
                        } else {
                            storageCallback.onError(getOperationId(), folderItem.getKey(), new PDStorageManagerException(INVALID_PARAMETER));
                        }
                    }

                } catch (PDStorageManagerException ex) {
                    if (storageCallback != null) {
                        storageCallback.onError(getOperationId(), folderItem.getKey(), ex);
                    }
                } finally {
                    // Runs on both success and failure, so the finished operation does not stay
                    // registered under its id.
                    removeOperation(getOperationId());
                }
            }
        });
    }


    /**
     * Deletes a single folder, treating a null key as the root. The key is wrapped in a
     * one-element list and passed to the list form, so validation, permission checks and callbacks
     * are identical.
     */
    @Override
    public String expunge(IPDFolderKey ipdKey, IPDStorageCallback<IPDFolderKey,IPDFolderItem> callback) {
        IPDFolderKey folderKey = ipdKey;
        if (folderKey == null) {
            folderKey = PDFolderKey.getRoot();
        }
        List<IPDFolderKey> folders = new ArrayList<IPDFolderKey>(1);
        folders.add(folderKey);
        return expunge(folders, callback);
    }

    /**
     * Starts a listing of a folder's first page at offset 1, and a null key lists the root. The
     * name argument is passed to listContent as its sorting parameter, and the key must be a
     * PDFolderKey instance.
     */
    @Override
    public String retrieveContentList(IPDFolderKey ipdKey, String name, int iPageSize, String filter, IPDBrowsableCallback<IPDFolderKey,IPDFolderItem> callback) {
        IPDFolderKey f = ipdKey;
        if (f == null) {
            f = PDFolderKey.getRoot();
        }
        return listContent(((PDFolderKey) f), name, iPageSize, 1, filter, callback, null);
    }

    /**
     * init must run before any operation because it sets the context and account id that every
     * task reads.
     */
    public PDFolderStorageManager(Context context, String accoundId) {
        init(context, accoundId);
    }

    @Override
    public final void release() {
        super.release();
    }

    /**
     * Returns null when there is no configuration or its default folder name is empty. Otherwise
     * it returns a key rooted at "/", so a name "Photos" gives "/Photos".
     */
    @Override
    public com.minonia.cloudsdk.api.pdstorage.media.IPDFolderKey getDefaultFolder() {
        return (apiConfigManager == null || TextUtils.isEmpty(apiConfigManager.getDefaultFolderName())) ? null : new PDFolderKey("/" + apiConfigManager.getDefaultFolderName());
    }

    /**
     * Builds "/" plus the device model name, so a model "X100" gives "/X100"; a new DeviceDetails
     * is created on each call.
     */
    @Override
    public IPDFolderKey getDeviceFolderKey() {
        return new PDFolderKey("/" + new DeviceDetails(context, log).getDeviceModelName());
    }

    /**
     * Deletes every folder in the list in one operation. The first key stands for the whole batch:
     * it is the operation key and the key passed to onStart, onEnd and onError. SneakyThrows lets
     * the checked PDStorageManagerException be thrown for invalid input without a throws clause.
     */
    @Override
    @SneakyThrows
    public String expunge(final List<IPDFolderKey> folders, IPDStorageCallback<IPDFolderKey, IPDFolderItem> callback) {
        String operationId = null;
        // A null or empty list is rejected. With a callback, the error is reported with a null id
        // and key and null is returned; without one, it is thrown to the caller.
        if (null == folders || folders != null && folders.isEmpty()) {
            if (callback != null) {
                callback.onError(null, null, new PDStorageManagerException(INVALID_PARAMETER));
                return operationId;
            }
            throw new PDStorageManagerException(INVALID_PARAMETER);
        }
        final IPDFolderKey pkey = folders.get(0);
        operationId = startOperation(EPDOperationType.EXPUNGE, pkey, callback, new OperationTask() {
            @Override
            public void run() {
                try {

                    CloudSDKException accsf = getAccessError();

                    if (null != accsf) {
                        throw new PDStorageManagerException(accsf);
                    }

                    if (storageCallback != null) {
                        storageCallback.onStart(getOperationId(), pkey);
                    }
                    if (!loadOperations()) {
                        new StringBuilder("create: bad permission for repository ").append(accountId);
                        throw new PDStorageManagerException(ERR_PERMISSION_DENIED, "you don't have the permission to delete folders in the repository " + accountId);
                    }

                    // The list is copied before it goes to the controller, so the controller works
                    // on its own list rather than the caller's.
                    PDStorageControllerFactory.getStorageController(context)
                            .deleteFolders(new ArrayList(folders), storageCallback, getAccessInfo());

                    if (storageCallback != null) {
                        // Success is reported with an item built from the first key only.
                        storageCallback.onEnd(getOperationId(), new PDFolderItem(pkey));
                    }
                } catch (PDStorageManagerException ex) {
                    if (storageCallback != null) {
                        storageCallback.onError(getOperationId(), pkey, ex);
                    }
                } finally {
                    removeOperation(getOperationId());
                }
            }
        });
        return operationId;
    }

    /**
     * Pauses with no paused data, and rethrows runtime failures from the base class as the checked
     * storage exception so callers handle one exception type.
     */
    @Override
    public void pause(String operationId) throws PDStorageManagerException {
        try {
            super.pauseOperation(operationId, (IPausedData) null);
        } catch (RuntimeException ex) {
            throw new PDStorageManagerException(ex);
        }
    }

    /**
     * Delegates to the base resumeTask with no extra data; the returned id comes from there.
     */
    @Override
    public String resume(String operationId, IPDStorageManager.IPDStorageResumeCallback<IPDFolderKey, IPDFolderItem> resumeCallback) throws PDStorageManagerException {
        return resumeTask(operationId, resumeCallback, null, true);
    }

    /**
     * Not supported here; every call throws ERR_NOT_IMPLEMENTED.
     */
    @Override
    public String add(IPDMediaKey albumKey, IPDMediaKey mediaKey, IPDStorageCallback<IPDMediaKey, IPDMediaItem<IPDMediaKey>> callback)
            throws PDStorageManagerException {
        throw new PDStorageManagerException(ERR_NOT_IMPLEMENTED);
    }

    @Override
    public String remove(IPDMediaKey srcKey, IPDMediaKey key, IPDStorageCallback<IPDMediaKey, IPDMediaItem<IPDMediaKey>> callback)
            throws PDStorageManagerException {
        throw new PDStorageManagerException(ERR_NOT_IMPLEMENTED);
    }


    /**
     * Runs one page fetch as its own operation and returns its id, with no storage callback
     * registered for it. The browse controller's uploadToFolder receives the folder item with
     * sorting, size, offset and filter, and returns the total item count. contentsToList then
     * builds the page from that folder item. Results go to the browsable callback, the paginated
     * callback or both, and errors are wrapped as PDBrowsableManagerException for each.
     */
    private String listContent(final PDFolderKey pdfKey, final String sorting, final int size,
                               final int offset, final String filter,
                               final IPDBrowsableCallback<IPDFolderKey, IPDFolderItem> callback, final IPDPaginatedListCallback paginatedListCallback) {

        return startOperation(RETRIEVECONTENTLIST, pdfKey, null, new OperationTask() {
            @Override
            public void run() {
                try {
                    CloudSDKException accsf = getAccessError();
                    if (null != accsf) {
                        throw new PDStorageManagerException(accsf);
                    }
                    if (callback != null) {
                        callback.onStart(getOperationId(), pdfKey);
                    }

                    // A fresh folder item is made for each page, so entries from an earlier page
                    // are not carried over.
                    final PDFolderItem folder = new PDFolderItem(pdfKey);
                    final int totalItems = PDStorageControllerFactory.getBrowseController(context)
                            .uploadToFolder(null, folder, sorting, size, offset, filter, getAccessInfo());

                    PaginatedListImpl pages = contentsToList(folder, offset);
                    pages.setTotalNumberOfItems(totalItems);
                    if (totalItems > 0) {
                        // The page count rounds up. 25 items with size 10 gives 25/10 = 2, plus 1
                        // for the remainder 5, so 3 pages; 20 items gives exactly 2. size must be
                        // non-zero whenever totalItems is positive.
                        int extra = (totalItems % size > 0 ? 1 : 0);
                        pages.setNumberOfPages((totalItems / size) + extra);
                    } else {
                        pages.setNumberOfPages(0);
                    }
                    pages.setPageSize(size);
                    // Records this manager and the operation id in the list so a later fetchPage
                    // call can find the folder by that id.
                    pages.setScrolling(PDFolderStorageManager.this, getOperationId());
                    if (callback != null) {
                        callback.onEnd(getOperationId(), pdfKey, pages);
                    }
                    if (null != paginatedListCallback) {
                        paginatedListCallback.onSuccess(pages);
                    }
                } catch (PDStorageManagerException ex) {
                    if (callback != null) callback.onError(getOperationId(), pdfKey,
                            new PDBrowsableManagerException(ex));
                    if (null != paginatedListCallback) {
                        paginatedListCallback.onError(new PDBrowsableManagerException(ex));
                    }
                } finally {
                    removeOperation(getOperationId());
                }
            }
        });
    }

    /**
     * Continues a listing by looking up the operation thread under operationId and fetching the
     * page after previousPage, with no sorting or filter; a previous page with index 2 gives
     * offset 3. It returns null when no thread is registered under that id. Results go only to the
     * paginated callback.
     */
    @Override
    public final String fetchPage(String operationId, int size, IPage previousPage, IPDPaginatedListCallback callback) {
        BPDOperationThread operation = operationThreads.get(operationId);
        if (operation != null) {
            return listContent((PDFolderKey) operation.getPDKey(), null, size,
                    previousPage.getIndex() + 1, null, null, callback);
        } else return null;
    }

    /**
     * Builds an item for the folder id, tagged with the display name from the current account's
     * access info; that access info must be an AccessInfoImpl.
     */
    @Override
    public IPDFolderItem createItem(String id) {
        IAccessInfo ainfo = null;
        ainfo = super.getAccessInfo();

        PDFolderItem item = new PDFolderItem(new PDFolderKey(id));
        item.setRepository(((AccessInfoImpl) ainfo).getDisplayName());
        return item;
    }

    /**
     * Does the same as createItem(String) and also attaches the client attributes map to the item.
     */
    @Override
    public IPDFolderItem createItem(String s, Map<String, String> map) {
        IAccessInfo ainfo = super.getAccessInfo();

        PDFolderItem item = new PDFolderItem(new PDFolderKey(s));
        item.setClientAttributes(map);
        item.setRepository(((AccessInfoImpl) ainfo).getDisplayName());
        return item;
    }


    /**
     * Returns null when repositoryKey is null. Otherwise folder is used for both parts of the key,
     * and the repository is set to the display name of the access info looked up by the repository
     * key's name.
     */
    @Override
    public IPDFolderKey createFolderKey(IPDRepositoryKey repositoryKey, String folder) {

        PDFolderKey pkey = null;
        if (repositoryKey != null) {
            IAccessInfo ainfo = ((IAuthenticationManagerEx) CloudSDK.getInstance()
                    .getAuthenticationManager()).getAccessInfo(repositoryKey.getName());

            pkey = new PDFolderKey(folder, folder);
            pkey.setRepository(((AccessInfoImpl) ainfo).getDisplayName());
        }
        return pkey;
    }

    /**
     * Builds one PDFileKey per path, using the path for both key parts and the repository key's
     * name as the repository. A null repositoryKey gives an empty list, and files must not be null
     * because its size is read first.
     */
    @Override
    public List<IPDMediaKey> createFileKeys(IPDRepositoryKey repositoryKey, List<String> files) {
        List<IPDMediaKey> mkeyList = new ArrayList<IPDMediaKey>(files.size());
        PDFileKey mkey = null;
        if (repositoryKey != null) {
            for (String s : files) {
                mkey = new PDFileKey(s, s);
                mkey.setRepository(repositoryKey.getName());
                mkeyList.add(mkey);
            }
        }
        return mkeyList;
    }

    /**
     * Copies one source into the destination without creating a subfolder for albums or playlists.
     */
    @Override
    public String copy(IPDFolderKey destinationKey, IPDMediaKey srcKey, boolean excludeCopyrightedMaterials, IPDStorageCallback<IPDFolderKey,
            IPDMediaItem<IPDFolderKey>> callback) throws PDStorageManagerException {
        return copyItem(false, destinationKey, srcKey, excludeCopyrightedMaterials, callback);
    }

    /**
     * Copies one source as its own COPY operation keyed by the destination. Album and playlist
     * keys are expanded into their member media from the "image-video" or "music" repository. When
     * bAutoFolderCreation is true, those members go into a new subfolder named after the source;
     * otherwise they go into the destination. Any other key is copied as is, and invalid input is
     * reported as in moveOrCopy.
     */
    private String copyItem(final boolean bAutoFolderCreation, final IPDFolderKey destinationKey,
                            final IPDMediaKey srcKey, final boolean excludeCopyrightedMaterials,
                            final IPDStorageCallback<IPDFolderKey, IPDMediaItem<IPDFolderKey>> callback)
            throws PDStorageManagerException {
        String operationId = null;

        if (null == destinationKey || null == srcKey) {
            if (callback != null) {
                callback.onError(null, null, new PDStorageManagerException(INVALID_PARAMETER));
                return operationId;
            }
            throw new PDStorageManagerException(INVALID_PARAMETER);
        }

        // No storage callback is registered with the operation; all reporting goes through the
        // callback passed in.
        operationId = startOperation(COPY, destinationKey, null, new OperationTask() {
            @Override
            public void run() {
                List<IPDMediaKey> srckeys = new ArrayList<IPDMediaKey>();
                try {
                    String sRepositoryName = null;
                    boolean bPhotoOrMusic = false;
                    PDMediaItem pditem = null;
                    if (srcKey instanceof PDAlbumKey) {
                        bPhotoOrMusic = true;
                        sRepositoryName = "image-video";
                        pditem = new PDAlbumItem((PDAlbumKey) srcKey);
                    } else if (srcKey instanceof PDPlaylistKey) {
                        bPhotoOrMusic = true;
                        sRepositoryName = "music";
                        pditem = new PDPlaylistItem((PDPlaylistKey) srcKey);
                    } else {
                        bPhotoOrMusic = false;

                    }
                    if (bPhotoOrMusic) {
                        // The destination is copied into a new key with the same repository, which
                        // is replaced when a subfolder is created.
                        PDFolderKey fKey = new PDFolderKey(destinationKey.getPath(), destinationKey.getPath());
                        fKey.setRepository(((PDMediaKey) destinationKey).getRepository());

                        if (!TextUtils.isEmpty(sRepositoryName)) {
                            // Fills srckeys with the member keys of the album or playlist, passing
                            // excludeCopyrightedMaterials along.
                            retrieveAllContentList2(srckeys, pditem, sRepositoryName, excludeCopyrightedMaterials);

                            if (bAutoFolderCreation) {
                                String sPhotoOrMusicName = null;
                                // The name that Path.retrieveFileNameFromPath takes from the
                                // source path becomes the subfolder name, and
                                // autoCreateDestinationFolder makes it unique.
                                sPhotoOrMusicName = Path.retrieveFileNameFromPath(srcKey.getPath());
                                fKey = autoCreateDestinationFolder(sPhotoOrMusicName, destinationKey);
                            }

                        }
                        // Passing this operation's id makes moveOrCopy run the copy inline in this
                        // task instead of starting another operation.
                        moveOrCopy(getOperationId(), false, fKey, srckeys, excludeCopyrightedMaterials, callback);
                    } else {
                        srckeys.add(srcKey);
                        moveOrCopy(getOperationId(), false, destinationKey, srckeys, excludeCopyrightedMaterials, callback);
                    }
                } catch (PDStorageManagerException ex) {
                    if (callback != null) {
                        callback.onError(getOperationId(), destinationKey, ex);
                    }
                } finally {
                    removeOperation(getOperationId());
                }
            }

        });
        return operationId;
    }


    /**
     * Copies a list of sources in a new COPY operation without creating subfolders.
     */
    @Override
    public String copy(IPDFolderKey destinationKey, List<IPDMediaKey> srcKey, boolean excludeCopyrightedMaterials, IPDStorageCallback<IPDFolderKey, IPDMediaItem<IPDFolderKey>> callback) throws PDStorageManagerException {
        return moveOrCopy(null, false, destinationKey, srcKey, excludeCopyrightedMaterials, callback);
    }

    @Override
    public String move(IPDFolderKey destinationKey, List<IPDMediaKey> srcKey,
                       IPDStorageCallback<IPDFolderKey, IPDMediaItem<IPDFolderKey>> callback) throws PDStorageManagerException {
        return moveOrCopy(null, true, destinationKey, srcKey, false, callback);
    }

    /**
     * Shared entry point for move and copy. With an empty operationId it starts a new MOVE or COPY
     * operation and returns its id. With a given id it runs moveCopyMedia on the calling thread,
     * lets its exceptions propagate, and returns that id unchanged.
     */
    final String moveOrCopy(String operationId, final boolean bMove, final IPDFolderKey destinationKey,
                            final List<IPDMediaKey> srcKeys, final boolean excludeCopyrightedMaterials,
                            final IPDStorageCallback<IPDFolderKey, IPDMediaItem<IPDFolderKey>> callback)
            throws PDStorageManagerException {

        // A null destination or a null or empty list is rejected. With a callback the error is
        // reported with a null id and key and null is returned; otherwise it is thrown.
        if (null == destinationKey || null == srcKeys || srcKeys != null && srcKeys.isEmpty()) {
            if (callback != null) {
                callback.onError(null, null, new PDStorageManagerException(INVALID_PARAMETER));
                return null;
            }
            throw new PDStorageManagerException(INVALID_PARAMETER);
        }
        EPDOperationType opType = EPDOperationType.COPY;
        if (bMove) {
            opType = EPDOperationType.MOVE;
        }

        if (TextUtils.isEmpty(operationId))
            operationId = startOperation(opType, destinationKey, null, new OperationTask() {
                @Override
                public void run() {
                    try {
                        moveCopyMedia(getOperationId(), bMove, destinationKey, srcKeys, excludeCopyrightedMaterials,
                                callback);
                    } catch (PDStorageManagerException ex) {
                        if (callback != null) {
                            callback.onError(getOperationId(), destinationKey, ex);
                        }
                    } finally {
                        removeOperation(getOperationId());
                    }
                }
            });
        else
            moveCopyMedia(operationId, bMove, destinationKey, srcKeys, excludeCopyrightedMaterials,
                    callback);
        return operationId;
    }


    /**
     * Performs the transfer for a list of sources that all share one concrete key class. Albums
     * and playlists are split into separate copies, each into an automatically created folder.
     * Other keys are checked for access, ownership, write permission and space, then handed to the
     * storage controller in one call. Every failure is thrown as PDStorageManagerException for the
     * caller to report.
     */
    final void moveCopyMedia(String operationId, final boolean bMove, final IPDFolderKey destinationKey,
                             final List<IPDMediaKey> srcKeys,
                             final boolean excludeCopyrightedMaterials,
                             IPDStorageCallback<IPDFolderKey, IPDMediaItem<IPDFolderKey>> callback)
            throws PDStorageManagerException {
        String sRepositoryId = null;
        IPDMediaKey pkey = srcKeys.get(0);

        for (IPDMediaKey src : srcKeys) {
            // Compares exact class names, so a subclass of the first key's class is also rejected.
            if (!TextUtils.equals(src.getClass().getName(), pkey.getClass().getName())) {
                new StringBuilder("moveCopy () source contains incompatible Media type ").append(pkey.getClass().getName());
                throw new PDStorageManagerException(INVALID_PARAMETER, "moveCopy () source contains incompatible Media type " + pkey.getClass().getName());
            }
            // The first file key with a non-empty repository decides the source repository for the
            // whole batch.
            if (src instanceof PDFileKey) {
                if (TextUtils.isEmpty(sRepositoryId)) {
                    sRepositoryId = ((PDFileKey) src).getRepository();
                    new StringBuilder("moveCopy () set repositoryId from source ").append(sRepositoryId);
                }
            }
        }

        if (pkey instanceof PDAlbumKey || pkey instanceof PDPlaylistKey) {
            // albums and playlists are copied one by one, progress is reported per item
            PDStorageCallbackCopy callbackProxy = new PDStorageCallbackCopy(this, srcKeys.size(), callback);

            // Each source becomes a separate copyItem operation with automatic folder creation,
            // all reporting into the shared proxy; the ids they return are not kept.
            for (IPDMediaKey sk : srcKeys) {
                copyItem(true, destinationKey, sk, excludeCopyrightedMaterials, callbackProxy);
            }
        } else {

            // When no source carries its own repository, this manager's account is used.
            if (TextUtils.isEmpty(sRepositoryId)) {
                sRepositoryId = accountId;
                new StringBuilder("moveCopy () set repositoryId from manager :").append(sRepositoryId);
            }

            CloudSDKException accsf = getAccessError();

            if (null != accsf) {
                throw new PDStorageManagerException(accsf);
            }

            if (callback != null) {
                callback.onStart(operationId, destinationKey);
            }

            IPDStorageController storageController = PDStorageControllerFactory.getStorageController(context);
            final AccessInfoImpl srcAinfo = (AccessInfoImpl) ((IAuthenticationManagerEx) CloudSDK.getInstance()
                    .getAuthenticationManager()).getAccessInfo(sRepositoryId);

            String destRepositoryId = ((PDMediaKey) destinationKey).getRepository();
            final AccessInfoImpl destAinfo = (AccessInfoImpl) ((IAuthenticationManagerEx) CloudSDK.getInstance()
                    .getAuthenticationManager()).getAccessInfo(destRepositoryId);
            // At least one side must belong to the user; if both are owned by others, the transfer
            // is refused before write permissions are checked.
            if (!destAinfo.isMine() && !srcAinfo.isMine()) {
                throw new PDStorageManagerException(ERR_PERMISSION_DENIED, "you don't have the permission to copy files in the destination repository " + destRepositoryId);
            } else {

                // A move also removes items from the source, so it needs write permission on both
                // sides; a copy needs it only on the destination.
                if (bMove) {
                    if (!hasWritePermission(srcAinfo)) {
                        throw new PDStorageManagerException(ERR_PERMISSION_DENIED, "you don't have the permission to copy files in the source repository " + sRepositoryId);
                    }

                    if (!hasWritePermission(destAinfo)) {
                        throw new PDStorageManagerException(ERR_PERMISSION_DENIED, "you don't have the permission to copy files in the destination repository " + destRepositoryId);
                    }

                } else {
                    if (!hasWritePermission(destAinfo)) {
                        throw new PDStorageManagerException(ERR_PERMISSION_DENIED, "you don't have the permission to copy files in the destination repository " + destRepositoryId);
                    }
                }

                if (null != srcKeys) {
                    // For the default repository, the summed size of all sources is passed to
                    // checkFileSizeQuota with the destination's access info.
                    if (shareObject.isDefaultRepository(destRepositoryId)) {
                        long totalSize = storageController.sumMediaSize(srcKeys);
                        checkFileSizeQuota(totalSize, destAinfo);

                    } else if (null != destAinfo && destAinfo.isGroupspace()) {
                        new StringBuilder("moveCopy: check file for share repo : ").append(destRepositoryId);
                        // For group spaces, the value from getUsedSpace is used as the free space,
                        // and a value of -1 skips the size check.
                        long iFreeSize = PDStorageControllerFactory.getSyncController(context).getUsedSpace(destAinfo);
                        if (iFreeSize != -1) {
                            long iTotalFilesSize = PDStorageControllerFactory.getSyncController(context).sumMediaSize(srcKeys);
                            new StringBuilder("moveCopy: checkFileSize iFreeSize ").append(iFreeSize)
                                    .append(" iTotalFilesSize ").append(iTotalFilesSize);
                            // Refuses when that value is zero or less, or smaller than the total.
                            // For example, 1000 against 1500 bytes throws
                            // ERR_FILE_CONTENT_TOO_LARGE, while 2000 against 1500 passes.
                            if (iFreeSize <= 0 || (iFreeSize >= 0 && iFreeSize < iTotalFilesSize)) {
                                new StringBuilder("moveCopy: checkFileSize not compliant").append(iTotalFilesSize);
                                throw new PDStorageManagerException(ERR_FILE_CONTENT_TOO_LARGE, "the total size of the files to copy (" + iTotalFilesSize + " B) is greater than the repository available size (" + iFreeSize + " B).");
                            }
                        }
                    }
                }

                // onEnd is sent only when the controller returns a non-null result, with an item
                // for the destination; a null result sends neither onEnd nor onError.
                if (storageController.createMediaItem(operationId, bMove,
                        destinationKey, srcKeys, srcAinfo, destAinfo) != null) {
                    if (callback != null) {
                        callback.onEnd(operationId, new PDFolderItem(destinationKey));
                    }
                }
            }

        }

    }

    /**
     * Reports whether any row's "name" column equals fname exactly, and a null cursor gives false.
     * The cursor must have a "name" column.
     */
    private static boolean containsName(Cursor cursor, String fname) {
        if (cursor != null) {
            // scan all rows each time, independent of earlier lookups
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                if (TextUtils.equals(fname, cursor.getString(cursor.getColumnIndex("name")))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Chooses a free folder name under the destination, creates the folder, and returns its key
     * with the destination's repository. An empty name skips all of this and returns the
     * destination itself, which must then be a PDFolderKey.
     */
    @SneakyThrows
    private PDFolderKey autoCreateDestinationFolder(String folderName, final IPDFolderKey destinationKey1)
            throws PDStorageManagerException {
        PDFolderKey destinationKey = null;


        IPDStorageController storageController = PDStorageControllerFactory.getStorageController(context);

        if (!TextUtils.isEmpty(folderName)) {
            Cursor cursor = null;
            boolean bAddFolder = false;
            try {
                int number = 1;
                String fname = folderName;
                PDSearchOption searchOption = new PDSearchOption();

                searchOption.addRepository(((PDMediaKey) destinationKey1).getRepositoryKey());
                // The search matches by prefix, so rows for "Trip", "Trip (1)" and "Trip (2)" all
                // come back and one cursor serves every candidate check.
                String filter = "name:\"" + folderName + "*\"";
                cursor = storageController.searchItems(filter, null, searchOption);
                if (containsName(cursor, fname)) {
                    bAddFolder = true;
                }

                if (bAddFolder) {
                    // look for the first free name "<name> (n)"
                    while (number <= cursor.getCount()) {
                        // Example: rows "Trip" and "Trip (1)" give a count of 2; "Trip (1)" is
                        // taken and "Trip (2)" is free, so the folder becomes "Trip (2)".
                        fname = folderName + " (" + number + ")";
                        number++;
                        if (!containsName(cursor, fname)) {

                            break;
                        }

                        // Stops after 99 numbered candidates and throws OPERATION_FAILED.
                        if (number >= 100) {
                            throw new PDStorageManagerException(OPERATION_FAILED, "FolderName INDEX_LIMIT_FOLDER_NAME reached");

                        }
                    }
                    folderName = fname;
                }
            } catch (RuntimeException ex) {
                throw new PDStorageManagerException(OPERATION_FAILED, ex.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            new StringBuilder("autoCreateDestinationFolder () FolderName to be used as destination :").append(folderName);
            String destinationpath = null;

            String sRepositoryId = ((PDMediaKey) destinationKey1).getRepository();
            final AccessInfoImpl destAinfo = (AccessInfoImpl) ((IAuthenticationManagerEx) CloudSDK.getInstance()
                    .getAuthenticationManager()).getAccessInfo(sRepositoryId);
            // The new folder's path is built inside the destination path.
            destinationpath = destinationKey1.getPath();
            // Example: "/Music" and "Trip (2)" give "/Music/Trip (2)"; a destination of "/" gives
            // "/Trip (2)" without a doubled slash.
            destinationpath += (destinationpath.endsWith("/") ? "" : "/") + folderName;
            new StringBuilder("autoCreateDestinationFolder () newPath to be used as destination :").append(destinationpath);
            destinationKey = new PDFolderKey(destinationpath, destinationpath);
            destinationKey.setRepository(sRepositoryId);
            // The folder is created from a key holding only the bare name under the destination. A
            // null result aborts the copy.
            IPDFolderItem resultItem = PDStorageControllerFactory.getStorageController(context).renameFolder(
                    new PDFolderItem(new PDFolderKey(folderName, folderName)), destinationKey1, null, destAinfo);
            if (resultItem == null) {
                throw new PDStorageManagerException(OPERATION_FAILED, "unable to create the detsination folder for this album/playlist");

            }
        } else {
            destinationKey = (PDFolderKey) destinationKey1;
        }

        return destinationKey;

    }

    /**
     * Not supported; every call throws ERR_NOT_IMPLEMENTED.
     */
    @Override
    public String replace(IPDFolderItem item, IPDStorageCallback<IPDFolderKey,IPDFolderItem> callback) throws PDStorageManagerException {
        throw new PDStorageManagerException(ERR_NOT_IMPLEMENTED);
    }

    /**
     * Not supported; every call throws ERR_NOT_IMPLEMENTED.
     */
    @Override
    public String retrieve(IPDFolderKey iPDKey, IPDStorageCallback<IPDFolderKey,IPDFolderItem> iPDStorageCallback) throws PDStorageManagerException {
        throw new PDStorageManagerException(ERR_NOT_IMPLEMENTED);
    }


}
