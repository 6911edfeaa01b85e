/*
 * Wraps the storage controller that PDStorageControllerFactory returns and keeps a local vault
 * cache in step with it. Most calls are forwarded to that controller, fetched fresh for every
 * call. After a change succeeds, the class asks VaultSyncManager for a DATA_CHANGED sync, or
 * removes the deleted entries from VaultCache and adjusts the in-memory file or folder counts of a
 * groupspace. Several reads are answered from VaultCache alone, with no remote call: single files,
 * search cursors, folder listings and file sizes. The paused flag is shared by every method; once
 * reset() sets it, storage info lookups return null and syncIfChanged requests no sync.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDOperation;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdsearch.PDSearchOption;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageInfo;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageResumeCallback;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.EPDSystemAttributesKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDPlaylistItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDPlaylistKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;
import com.minonia.cloudsdk.impl.IPausedData;
import com.minonia.cloudsdk.impl.PDStorageControllerFactory;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.cloudsdk.impl.authentication.AccessInfoImpl;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;
import com.minonia.cloudsdk.impl.pdstorage.IPDStorageController;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.CloudShareControllerFactory;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.ICloudShareController;
import com.minonia.cloudsdk.impl.pdstorage.media.BPDPausableOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.PDAlbumItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDAlbumKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDContentPermission;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileCreateOption;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDMediaItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDMediaKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDPlaylistItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDPlaylistKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDRepositoryItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDRepositoryKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDStorageInfoImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.ServiceUnavailableHandler;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvPDStorageController;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Repository;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.ModelToItemConverter;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultContract;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.ItemRepositoryQuery;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.SearchQueryItem;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FolderDetailQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.SortInfoDto;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.FolderNode;
import com.minonia.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements IPDStorageController by forwarding to another IPDStorageController and adding vault
 * cache bookkeeping before returning that controller's result.
 */
public class DvSyncPDStorageController implements IPDStorageController {

    /**
     * Application context passed to PDStorageControllerFactory.getController on every forwarded
     * call.
     */
    private final Context context;

    protected CloudSDKConfigurationManager configurationManager;

    protected ApiConfigManager apiConfigManager;

    private final Log log;

    /**
     * Starts false and becomes true only in reset(); nothing shown sets it back. While true,
     * fetchStorageInfo returns null, refreshStorageInfo does nothing and syncIfChanged sends no
     * request. loadAlbum and loadPlaylist call notifyDataChanged directly, so they still request a
     * sync.
     */
    private boolean paused = false;

    /**
     * Local store that answers getFile, searchItems, getAllItemsCursor, uploadToFolder and
     * sumMediaSize, and that loses entries after a successful delete.
     */
    private final VaultCache vaultCache;

    /**
     * Receives the DATA_CHANGED sync requests that notifyDataChanged sends.
     */
    private final VaultSyncManager vaultSyncManager;

    private final VaultContract vaultContract;

    private final DvPDStorageController dvStorageController;

    /**
     * Given the deletion time after a groupspace delete, so its last-modified value matches the
     * time used to remove the cache rows.
     */
    private ICloudShareController cloudShareController;

    /**
     * Constructor
     * @param appContext Android Application Context
     */
    public DvSyncPDStorageController(final Context appContext) {
        // The log, vault contract, vault cache and sync manager all come from this one share
        // object rather than being built here.
        ICloudSDKShareObject cloudSdkShareObject = CloudSDKShareObjectImpl.getInstance();
        context = appContext;
        log = cloudSdkShareObject.getLog();
        // The cast requires the SDK configuration manager to be a CloudSDKConfigurationManager;
        // any other type throws ClassCastException at construction.
        configurationManager = (CloudSDKConfigurationManager) CloudSDK.getInstance()
            .getConfigurationManager();
        apiConfigManager = configurationManager.getConfigManager();
        vaultContract = cloudSdkShareObject.getVaultContract();
        vaultCache = cloudSdkShareObject.getVaultCache();
        vaultSyncManager = cloudSdkShareObject.getVaultSyncManager();
        dvStorageController = new DvPDStorageController(context);
        cloudShareController = CloudShareControllerFactory.create(context, log, cloudSdkShareObject);
        paused = false;
    }

    @Override
    public final void reset() {
        // Sets the paused flag and nothing else; no delegate or cache call is made.
        paused = true;
    }

    @Override
    public final PDRepositoryItem updateRepository(
        final PDRepositoryItem item,
        final IPDStorageCallback<IPDRepositoryKey, IPDRepositoryItem> listener,
        final IAccessInfo accessInfo) throws PDStorageManagerException {
        // Same as updateRepositoryForced with setAsDefault fixed to true.
        return updateRepositoryForced(item, listener, accessInfo, true);
    }

    @Override
    public final PDRepositoryItem updateRepositoryForced(
        final PDRepositoryItem item,
        final IPDStorageCallback<IPDRepositoryKey, IPDRepositoryItem> listener,
        final IAccessInfo accessInfo,
        final boolean setAsDefault) throws PDStorageManagerException {
        // The controller is looked up again on each call instead of being stored in a field, so
        // every method uses whatever the factory returns at that moment.
        final IPDStorageController storageController =
            PDStorageControllerFactory.getController(context);
        return storageController.updateRepositoryForced(item, listener, accessInfo, setAsDefault);
    }

    @Override
    public final boolean deleteRepository(
        final PDRepositoryKey key,
        final IPDStorageCallback<IPDRepositoryKey, IPDRepositoryItem> listener,
        final IAccessInfo accessInfo) throws PDStorageManagerException {
        final IPDStorageController storageController =
            PDStorageControllerFactory.getController(context);
        // The three steps short-circuit. A failed remote delete returns false without touching the
        // cache. A successful delete still returns false when vault sync is not available for this
        // accessInfo, or when the cache removed no rows. Example: remote true, sync available, one
        // cached row removed gives true; the same with zero rows removed gives false.
        boolean result = storageController.deleteRepository(key, listener, accessInfo);
        result = result && VaultSyncManager.isVaultSyncAvailable(accessInfo);
        result = result && (vaultCache.removeRepository(key.getName()) > 0);
        return result;
    }

    // /////////////////////// PDGroupspaceItem ///////////////////////

    @Override
    public final IPDGroupspaceItem updateGroupspaceAsync(final PDGroupspaceItem pdItem,
                                                         final IPDStorageCallback<IPDGroupspaceKey, IPDGroupspaceItem> listener,
                                                         final IAccessInfo accessInfo)
        throws PDStorageManagerException {
        final IPDStorageController storageController =
            PDStorageControllerFactory.getController(context);
        return storageController.updateGroupspaceAsync(pdItem, listener, accessInfo);
    }

    @Override
    public final IPDGroupspaceItem createGroupspace(
        final PDGroupspaceItem pdItem,
        final IPDStorageCallback<IPDGroupspaceKey, IPDGroupspaceItem> listener,
        final IAccessInfo accessInfo) throws PDStorageManagerException {
        final IPDStorageController storageController =
            PDStorageControllerFactory.getController(context);
        return storageController.createGroupspace(pdItem, listener, accessInfo);
    }

    @Override
    public final boolean deleteGroupspace(final PDGroupspaceKey pdKey,
                                          final IPDStorageCallback<IPDGroupspaceKey, IPDGroupspaceItem> listener,
                                          final IAccessInfo accessInfo) throws PDStorageManagerException {
        final IPDStorageController storageController =
            PDStorageControllerFactory.getController(context);
        // Same chain as deleteRepository, except the cache entry is removed by the key's
        // repository id rather than by a name.
        boolean result = storageController.deleteGroupspace(pdKey, listener, accessInfo);
        result = result && VaultSyncManager.isVaultSyncAvailable(accessInfo);
        result = result && (vaultCache.removeRepository(pdKey.getRepositoryId()) > 0);
        return result;
    }

    /**
     * Rename the passed album
     * @param pdAlbumItem album to rename
     * @param name new name
     * @param listener listener
     * @param accessInfo credentials and location
     * @return the resulting album item
     * @throws CloudSDKException in case of error
     */
    @Override
    public final PDAlbumItem renameAlbum(final PDAlbumItem pdAlbumItem,
                                         final String name,
                                         final IPDStorageCallback<IPDAlbumKey, IPDAlbumItem> listener,
                                         final IAccessInfo accessInfo) throws CloudSDKException {
        final IPDStorageController storageController =
            PDStorageControllerFactory.getController(context);
        // A sync is requested only if the delegate returned a non-null album and the controller is
        // not paused.
        final PDAlbumItem result = storageController
            .renameAlbum(pdAlbumItem, name, listener, accessInfo);
        syncIfChanged(result, accessInfo);
        return result;
    }

    /**
     * Update a field of the MediaItem
     * @param pdFileItem to be updated
     * @param albumId id of the album
     * @param version current dv version of the item
     * @param value the field value
     * @param accessInfo credentials and location
     * @return dv version after updating the field
     * @throws CloudSDKException in case of error
     */
    @Override
    public final int updateMediaItemField(final PDMediaItem pdFileItem,
                                          final Integer albumId,
                                          final int version,
                                          final String value,
                                          final IAccessInfo accessInfo) throws CloudSDKException {
        // No need for sync
        final IPDStorageController storageController =
            PDStorageControllerFactory.getController(context);
        // The result is the version number the delegate returns; no cache sync follows this field
        // update.
        return storageController
            .updateMediaItemField(pdFileItem, albumId, version, value, accessInfo);
    }

    /**
     * Insert the MediaItem to the given album
     * @param pdFileItem to insert
     * @param albumId id of the album
     * @param version current dv version of the item
     * @param value the field value
     * @param accessInfo credentials and location
     * @return dv version after inserting the item
     * @throws CloudSDKException in case of error
     */
    @Override
    public final int insertMediaItem(final PDMediaItem pdFileItem,
                                     final Integer albumId,
                                     final int version,
                                     final String value,
                                     final IAccessInfo accessInfo) throws CloudSDKException {
        // No need for sync
        final IPDStorageController storageController =
            PDStorageControllerFactory.getController(context);
        // Forwarded without a sync request, like updateMediaItemField.
        return storageController
            .insertMediaItem(pdFileItem, albumId, version, value, accessInfo);
    }

    /**
     * Load album items
     * @param pdAlbumKey key of the album
     * @param listener notifications listener notify item load operation status
     * @param accessInfo credentials and location
     * @throws CloudSDKException in case of error
     */
    @Override
    public final void loadAlbum(final PDAlbumKey pdAlbumKey,
                                final IPDStorageCallback<IPDAlbumKey, IPDAlbumItem> listener,
                                final IAccessInfo accessInfo) throws CloudSDKException {
        final IPDStorageController storageController =
            PDStorageControllerFactory.getController(context);
        // The sync request follows the load even after reset(), because notifyDataChanged does not
        // check the paused flag; it checks only whether vault sync is available.
        storageController.loadAlbum(pdAlbumKey, listener, accessInfo);
        notifyDataChanged(accessInfo);
    }

    /**
     * Rename the passed playlist
     * @param pdPlaylistItem playlist to rename
     * @param name new name
     * @param listener listener
     * @param accessInfo credentials and location
     * @return the resulting playlist item
     * @throws CloudSDKException in case of error
     */
    @Override
    public final PDPlaylistItem renamePlaylist(final PDPlaylistItem pdPlaylistItem,
                                               final String name,
                                               final IPDStorageCallback<IPDPlaylistKey, IPDPlaylistItem> listener,
                                               final IAccessInfo accessInfo) throws CloudSDKException {
        final IPDStorageController storageController =
            PDStorageControllerFactory.getController(context);
        // Renamed playlists follow the same sync rule as renameAlbum.
        final PDPlaylistItem result = storageController
            .renamePlaylist(pdPlaylistItem, name, listener, accessInfo);
        syncIfChanged(result, accessInfo);
        return result;
    }

    @Override
    public final void loadPlaylist(final PDPlaylistKey pdPlaylistKey,
                                   final IPDStorageCallback<IPDPlaylistKey, IPDPlaylistItem> listener,
                                   final IAccessInfo accessInfo) throws CloudSDKException {
        final IPDStorageController storageController =
            PDStorageControllerFactory.getController(context);
        // Like loadAlbum, always asks for a sync when vault sync is available, whatever the paused
        // state.
        storageController.loadPlaylist(pdPlaylistKey, listener, accessInfo);
        notifyDataChanged(accessInfo);
    }

    @Override
    public final void setMediaDescription(final PDMediaKey key, final String description, final IAccessInfo accessInfo)
        throws CloudSDKException {
        final IPDStorageController storageController = PDStorageControllerFactory.getController(context);
        // Description and tag changes are forwarded with no cache sync and no storage info
        // refresh.
        storageController.setMediaDescription(key, description, accessInfo);
    }

    @Override
    public final void setMediaTags(final PDMediaKey key,
                                   final String tag,
                                   final String[] tags,
                                   final IAccessInfo accessInfo) throws CloudSDKException {
        final IPDStorageController storageController = PDStorageControllerFactory.getController(context);
        storageController.setMediaTags(key, tag, tags, accessInfo);
    }

    // /////////////////////// PDFolderItem ///////////////////////

    @Override
    public final PDFolderItem renameFolder(final PDFolderItem pdFolderItem,
                                           final IPDFolderKey recentPdFolderKey,
                                           final IPDStorageCallback<IPDFolderKey, IPDFolderItem> listener,
                                           final IAccessInfo accessInfo) throws PDStorageManagerException {
        // Forwards with changesCallbacks fixed to true.
        return renameFolderRecursive(pdFolderItem, recentPdFolderKey, listener, accessInfo, true);
    }

    @Override
    public final PDFolderItem renameFolderRecursive(final PDFolderItem pdFolderItem,
                                           final IPDFolderKey recentPdFolderKey,
                                           final IPDStorageCallback<IPDFolderKey, IPDFolderItem> listener,
                                           final IAccessInfo accessInfo,
                                           final boolean changesCallbacks) throws PDStorageManagerException {
        final IPDStorageController storageController =
            PDStorageControllerFactory.getController(context);
        // After the rename, a sync is requested through syncIfChanged. Then, only for the caller's
        // own storage and a non-null result, the cached groupspace folder count goes up by one and
        // the storage info is refreshed. accessInfo must be non-null, because isMine is called on
        // it directly.
        PDFolderItem result = storageController.renameFolderRecursive(
            pdFolderItem, recentPdFolderKey, listener, accessInfo, changesCallbacks);
        syncIfChanged(result, accessInfo);
        if (accessInfo.isMine() && result != null) {
            // The casts require accessInfo to be an AccessInfoImpl and its storage info a
            // PDStorageInfoImpl. The count is edited in place on the object held by accessInfo,
            // which is what fetchStorageInfo later returns for a groupspace.
            if (((AccessInfoImpl) accessInfo).isGroupspace()
                && ((AccessInfoImpl) accessInfo).getStorageInfo() != null) {
                ((PDStorageInfoImpl) ((AccessInfoImpl) accessInfo).getStorageInfo()).setFoldersCount(
                    ((AccessInfoImpl) accessInfo).getStorageInfo().getFoldersCount() + 1L);
            }
            refreshStorageInfo(accessInfo);
        }
        return result;
    }

    @Override
    public final boolean deleteFolders(final List<IPDMediaKey> mediaKeys,
                                       final IPDStorageCallback<IPDFolderKey, IPDFolderItem> listener,
                                       final IAccessInfo accessInfo) throws PDStorageManagerException {
        final IPDStorageController storageController =
            PDStorageControllerFactory.getController(context);
        // Cache work happens only when the remote delete succeeded and vault sync is available.
        // Otherwise the delegate's failure, or false when sync is unavailable, is returned as is.
        boolean result = storageController.deleteFolders(mediaKeys, listener, accessInfo);
        result = result && VaultSyncManager.isVaultSyncAvailable(accessInfo);
        if (result) {
            // One timestamp is taken so the cache removal and the share controller's last-modified
            // update record the same time.
            long currentTime = System.currentTimeMillis();
            int deleteCount = vaultCache.removeFilesFolders(
                ((AccessInfoImpl) accessInfo).getDisplayName(),
                mediaKeys, currentTime);
            // The method's result now depends on whether the cache removed at least one row, not
            // on the remote result.
            result = deleteCount > 0;
            if (result) {
                // The groupspace folder count drops by the number of keys requested, not by
                // deleteCount. Example: 3 keys and a count of 10 gives 7, even if the cache
                // removed only 2 rows.
                if (((AccessInfoImpl) accessInfo).isGroupspace()
                    && ((AccessInfoImpl) accessInfo).getStorageInfo() != null) {
                    ((PDStorageInfoImpl) ((AccessInfoImpl) accessInfo).getStorageInfo())
                        .setFoldersCount(((AccessInfoImpl) accessInfo)
                            .getStorageInfo().getFoldersCount() - mediaKeys.size());
                    // Recomputes the cached repository size after the removals, then stamps the
                    // share's last-modified time under the display name.
                    vaultCache.updateRepositorySize(accessInfo);
                    cloudShareController.updateLastModified(((AccessInfoImpl) accessInfo).getDisplayName(), currentTime);
                }
                // Runs for both groupspace and personal storage; only the personal case reaches
                // the delegate.
                refreshStorageInfo(accessInfo);
            }
        }
        return result;
    }

    // /////////////////////// PDFileItem ///////////////////////

    @Override
    public final PDFileItem getFile(final PDFileKey pdFileKey, final IAccessInfo accessInfo) {
        // Reads only from the vault cache and never calls the delegate. The key's id must be
        // non-empty for the lookup to run, but the node is found by the key's path. Returns null
        // when sync is unavailable, when the id is empty or when no node exists at that path.
        if (VaultSyncManager.isVaultSyncAvailable(accessInfo) && !TextUtils.isEmpty(pdFileKey.getId())) {
            final FileNode fetchedFile =
                vaultCache.getFileNodeByPath(new Path(pdFileKey.getPath()));
            if (fetchedFile != null) {
                // The item carries the caller's key plus content token, MIME type, name and size
                // copied from the cached node; no other fields are set.
                final PDFileItem pdItem = new PDFileItem(pdFileKey);
                pdItem.setContentToken(fetchedFile.getContentToken());
                pdItem.setMimeType(fetchedFile.getMimeType());
                pdItem.setName(fetchedFile.getName());
                pdItem.setSize(fetchedFile.getSize());
                return pdItem;
            }
        }
        return null;
    }

    @Override
    public final Repository getRepository(final String repositoryName, final IAccessInfo accessInfo)
        throws PDStorageManagerException {
        final IPDStorageController storageController =
            PDStorageControllerFactory.getController(context);
        // A fetched repository is also written into the vault cache, but only when vault sync is
        // available; a null result is returned without caching.
        Repository fetched = storageController.getRepository(repositoryName, accessInfo);
        if (fetched != null && VaultSyncManager.isVaultSyncAvailable(accessInfo)) {
            vaultCache.saveRepository(fetched);
        }
        return fetched;
    }

    @Override
    public final List<Repository> listRepositories(final IAccessInfo accessInfo, final boolean shareable)
        throws PDStorageManagerException {
        final IPDStorageController storageController =
            PDStorageControllerFactory.getController(context);
        // The list is returned from the delegate without being written to the cache.
        return storageController.listRepositories(accessInfo, shareable);
    }

    @Override
    public final Cursor getAllItemsCursor() {
        // The cursor comes straight from the vault cache; as with any Android Cursor, whoever
        // receives it has to close it.
        return vaultCache.queryRepositories();
    }

    @Override
    public final Cursor searchItems(final String query,
                                    final String sortType,
                                    final PDSearchOption options) {
        // The repository filter stays null when there are no options, or when options list no
        // repositories.
        List<ItemRepositoryQuery> repositos = null;
        if (options != null) {
            List<IPDRepositoryKey> repositoryKeys = options.getRepositories();
            if (repositoryKeys != null && !repositoryKeys.isEmpty()) {
                repositos = new ArrayList<>();
                for (IPDRepositoryKey key : repositoryKeys) {
                    ItemRepositoryQuery repo = new ItemRepositoryQuery();
                    // Keys with a null or empty name are skipped. If every key is skipped, an
                    // empty list rather than null is passed to the cache query.
                    if (key.getName() != null && !key.getName().isEmpty()) {
                        repo.setRepositoryName(key.getName());
                        repositos.add(repo);
                    }
                }
            }
        }
        FolderDetailQueryParameters params = new FolderDetailQueryParameters();

        // The query text is wrapped as given; it is not checked for null or emptiness.
        params.setSearchQuery(new SearchQueryItem(query));
        // Sorting is set only for a non-empty sort type, and its field is always null, so only the
        // type selects the order.
        if (!TextUtils.isEmpty(sortType)) {
            SortInfoDto sort = new SortInfoDto();
            sort.setSortType(sortType);
            sort.setField(null);
            params.setSort(sort);
        }
        // The result limit comes from the options, or is null without options; the page is always
        // null, so no page offset is requested.
        if (options != null) {
            params.setCount(options.getLimit());
        } else {
            params.setCount(null);
        }
        params.setPage(null);

		return vaultCache.queryItems(repositos, params);
    }

    @Override
    public final PDFileItem getFileAsync(final PDFileKey pdFileKey,
                                         final IPDStorageCallback<IPDFileKey, IPDFileItem> listener,
                                         final IAccessInfo accessInfo) throws PDStorageManagerException {
        final IPDStorageController storageController =
            PDStorageControllerFactory.getController(context);
        return storageController.getFileAsync(pdFileKey, listener, accessInfo);
    }

    @Override
    public final IPDStorageInfo getStorageInfo(final IAccessInfo accessInfo) 
        throws PDStorageManagerException {
        // Always asks for a refreshed value.
        return fetchStorageInfo(accessInfo, true);
    }
    
    @Override
    public final IPDStorageInfo fetchStorageInfo(final IAccessInfo accessInfo, final boolean refresh)
        throws PDStorageManagerException {
        // Returns null, not an exception, when the controller has been reset or no access info is
        // given.
        if (paused || accessInfo == null) {
            return null;
        }
        // Personal storage is asked of the delegate with the given refresh flag. For a groupspace
        // the refresh flag is ignored and the value comes from the vault cache.
        if (! ((AccessInfoImpl) accessInfo).isGroupspace()) {
            final IPDStorageController storageController =
                PDStorageControllerFactory.getController(context);
            return storageController.fetchStorageInfo(accessInfo, refresh);
        } else {
            // retrieve from cache
            return vaultCache.retrieveStorageInfo(accessInfo);
        }
    }
    
    /**
     * Triggers a delegate storage info fetch for personal storage and discards what it returns.
     * For a groupspace nothing is fetched, since the callers have already edited the groupspace
     * counts in place.
     */
    private void refreshStorageInfo(final IAccessInfo accessInfo) 
        throws PDStorageManagerException {
        if (paused || accessInfo == null) {
            return;
        }
        if (! ((AccessInfoImpl) accessInfo).isGroupspace()) {
            final IPDStorageController storageController =
                PDStorageControllerFactory.getController(context);
            storageController.getStorageInfo(accessInfo);
        }
        
    }

    @Override
    public final boolean deleteFiles(final List<IPDMediaKey> mediaKeys,
                                     final IPDStorageCallback<IPDFileKey, IPDFileItem> listener,
                                     final IAccessInfo accessInfo) throws PDStorageManagerException {
        final IPDStorageController storageController =
            PDStorageControllerFactory.getController(context);
        // Same flow as deleteFolders: remote delete, sync availability check, cache removal, then
        // count and size updates for a groupspace.
        boolean result = storageController.deleteFiles(mediaKeys, listener, accessInfo);
        result = result && VaultSyncManager.isVaultSyncAvailable(accessInfo);
        if (result) {
            long currentTime = System.currentTimeMillis();
            int deleteCount = vaultCache.removeFilesFolders(
                ((AccessInfoImpl) accessInfo).getDisplayName(),
                mediaKeys, currentTime);
            result = deleteCount > 0;
            if (result) {
                // The file count drops by the number of requested keys. Example: 5 keys and a
                // count of 20 gives 15, whatever deleteCount was. The last-modified time here is
                // recorded under accessInfo.getId(), where deleteFolders uses the display name.
                if (((AccessInfoImpl) accessInfo).isGroupspace()
                    && ((AccessInfoImpl) accessInfo).getStorageInfo() != null) {
                    ((PDStorageInfoImpl) ((AccessInfoImpl) accessInfo).getStorageInfo())
                        .setFilesCount(((AccessInfoImpl) accessInfo)
                            .getStorageInfo().getFilesCount() - mediaKeys.size());
                    vaultCache.updateRepositorySize(accessInfo);
                    cloudShareController.updateLastModified(accessInfo.getId(), currentTime);
                }
                refreshStorageInfo(accessInfo);
            }
        }
        return result;
    }

    @Override
    public final BPDPausableOperation uploadFileAsync(final IPDOperation pdOperation,
                                                      final PDFileItem pdFileItem,
                                                      final String pdSource,
                                                      final PDFileCreateOption pdFileCreateOption,
                                                      final IPDStorageCallback<IPDFileKey, IPDFileItem> listener,
                                                      final IAccessInfo accessInfo,
                                                      final ServiceUnavailableHandler suh)
        throws PDStorageManagerException {
        final IPDStorageController storageController =
            PDStorageControllerFactory.getController(context);
        // Starting an upload requests no sync; the cache is brought up to date only when
        // continueUpload completes.
        return storageController
            .uploadFileAsync(pdOperation, pdFileItem, pdSource, pdFileCreateOption, listener,
                accessInfo, suh);
    }

    @Override
    public final PDFileItem continueUpload(final IPDOperation operation,
                                           final PDFileItem mdi,
                                           final BPDPausableOperation pausable,
                                           final IAccessInfo accessInfo) throws PDStorageManagerException {
        final IPDStorageController storageController =
            PDStorageControllerFactory.getController(context);
        // A completed upload triggers a sync, and for the caller's own groupspace the file count
        // goes up by exactly one. accessInfo must be non-null because isMine is called on it.
        PDFileItem result =
            storageController.continueUpload(operation, mdi, pausable, accessInfo);
        syncIfChanged(result, accessInfo);
        if (accessInfo.isMine() && result != null) {
            if (((AccessInfoImpl) accessInfo).isGroupspace()
                && ((AccessInfoImpl) accessInfo).getStorageInfo() != null) {
                ((PDStorageInfoImpl) ((AccessInfoImpl) accessInfo).getStorageInfo()).setFilesCount(
                    ((AccessInfoImpl) accessInfo).getStorageInfo().getFilesCount() + 1L);
            }
            refreshStorageInfo(accessInfo);
        }
        return result;
    }

    @Override
    public final IPDMediaItem createMediaItem(final @NonNull String pdOperationID,
                                                   final boolean move,
                                                   final @NonNull IPDMediaKey pdNewKey,
                                                   final @NonNull List<IPDMediaKey> pdMediaKey,
                                                   final IAccessInfo accessInfoFrom,
                                                   final IAccessInfo accessInfoTo) throws PDStorageManagerException {
        final IPDStorageController storageController =
            PDStorageControllerFactory.getController(context);
        // On a move, the source location is synced as well as the destination. A copy syncs only
        // the destination.
        IPDMediaItem item = storageController
            .createMediaItem(pdOperationID, move, pdNewKey, pdMediaKey, accessInfoFrom, accessInfoTo);
        if (move) {
            syncIfChanged(item, accessInfoFrom);
        }
        // In case of move we always will sync both location
        syncIfChanged(item, accessInfoTo);
        // The destination's groupspace file count goes up by the number of source keys. Example:
        // copying 4 items into a groupspace holding 10 files gives 14. Nothing is adjusted when
        // the item or the destination access info is null.
        if (item != null && accessInfoTo != null) {
            if (((AccessInfoImpl) accessInfoTo).isGroupspace()
                && ((AccessInfoImpl) accessInfoTo).getStorageInfo() != null) {
                ((PDStorageInfoImpl) ((AccessInfoImpl) accessInfoTo).getStorageInfo()).setFilesCount(
                    ((AccessInfoImpl) accessInfoTo).getStorageInfo().getFilesCount()
                        + pdMediaKey.size()
                );
            }
            refreshStorageInfo(accessInfoTo);
        }
        return item;
    }

    @Override
    public final void cancelOperation(final String operationId) {
        final IPDStorageController storageController =
            PDStorageControllerFactory.getController(context);
        // Cancel, paused-data loading, resume and registration are forwarded unchanged; none of
        // them touches the vault cache.
        storageController.cancelOperation(operationId);
    }

    @Override
    public final IPausedData loadPausedData(final String pausedDataPath, final boolean createFolder) {
        final IPDStorageController storageController =
            PDStorageControllerFactory.getController(context);
        return storageController.loadPausedData(pausedDataPath, createFolder);
    }

    @Override
    public final <K extends IPDKey, T extends IPDItem<K>> BPDPausableOperation resumeOperation(
        final IPDOperation pdOperation,
        final IPDOperation pduploadedOp,
        final IPausedData hsPausedData,
        final IPDStorageResumeCallback<K, T> hsCallbackResume,
        final IPDStorageCallback<K, T> hsCallback,
        final IAccessInfo accessInfo) {
        final IPDStorageController storageController =
            PDStorageControllerFactory.getController(context);
        return storageController.resumeOperation(pdOperation, pduploadedOp, hsPausedData,
            hsCallbackResume, hsCallback, accessInfo);
    }

    @Override
    public final void registerOperation(final IPDOperation pdOperation,
                                        final BPDPausableOperation bpdPausableOperation) {
        final IPDStorageController storageController =
            PDStorageControllerFactory.getController(context);
        storageController.registerOperation(pdOperation, bpdPausableOperation);
    }

    // ///////////////////// Private Methods /////////////////////////////////

    private PDFolderItem populateFolderItem(final PDFolderItem folderItem,
                                            final FolderNode fetchedFolder,
                                            final IAccessInfo ai) {
        // Fills the given folder item in place and returns that same instance, or returns null and
        // leaves the item untouched when fetchedFolder is null.
        PDFolderItem root = null;

        if (fetchedFolder != null) {
            root = folderItem;
            root.setShareItem(fetchedFolder.isFavorite());
            root.setRepository(fetchedFolder.getRepository());
            root.setTotalCount(fetchedFolder.getTotalCount());

            // The cached node's dates and descriptive fields are copied onto the item in exactly
            // this pairing; the same pairing is repeated for each child folder below, so any
            // change has to be made in both places.
            if (fetchedFolder.getExpiryDate() != null) {
                root.setCreationDate(fetchedFolder.getExpiryDate().getTime());
                root.addSystemAttributes(EPDSystemAttributesKey.CREATION_DATE,
                    fetchedFolder.getExpiryDate(), false);
            }

            if (fetchedFolder.getCreatedDate() != null) {
                root.setLastModifiedDate(fetchedFolder.getCreatedDate().getTime());
            }
            if (fetchedFolder.getModifiedDate() != null) {
                root.addSystemAttributes(EPDSystemAttributesKey.TIMELINE_DATE,
                    fetchedFolder.getModifiedDate(), false);
            }
            root.setSize(fetchedFolder.getSize());
            root.addSystemAttributes(EPDSystemAttributesKey.ALBUM, fetchedFolder.getTitle(), true);
            root.addSystemAttributes(EPDSystemAttributesKey.ARTIST, fetchedFolder.getAuthor(), true);
            root.addSystemAttributes(EPDSystemAttributesKey.GENRE, fetchedFolder.getLabel(), true);
            root.addSystemAttributes(EPDSystemAttributesKey.DURATION, fetchedFolder.getUri(), true);
            root.addSystemAttributes(EPDSystemAttributesKey.HEIGHT, fetchedFolder.getOwner(), true);
            root.addSystemAttributes(EPDSystemAttributesKey.WIDTH, fetchedFolder.getDescription(), true);
            root.addSystemAttributes(EPDSystemAttributesKey.FAVORITE, fetchedFolder.isHidden(), false);
            root.addSystemAttributes(EPDSystemAttributesKey.TITLE, fetchedFolder.getCaption(), true);
            root.addSystemAttributes(EPDSystemAttributesKey.TRACK, fetchedFolder.getCategory(), true);
            // A content permission is attached only when the node has a non-empty version or
            // checksum; otherwise the item keeps whatever permission it already had.
            if (!TextUtils.isEmpty(fetchedFolder.getVersion())
                || !TextUtils.isEmpty(fetchedFolder.getChecksum())) {
                PDContentPermission pdContentPermission =
                    new PDContentPermission(fetchedFolder.getVersion(),
                        fetchedFolder.getChecksum(),
                        fetchedFolder.isDeleted());
                root.setContentPermission(pdContentPermission);
            }

            // The loop requires getFolders to return a non-null list.
            final List<FolderNode> folders = fetchedFolder.getFolders();

            for (FolderNode folder : folders) {
                // Builds each child's key as parent path plus name with a trailing slash. Example:
                // parent "/docs" and name "2020" give "/docs/2020/"; a null parent path and name
                // "a" give "/a/".
                String itemPath = folder.getParentPath().getPath();
                if (itemPath == null)
                    itemPath = "/";
                if (!itemPath.endsWith("/"))
                    itemPath = itemPath + "/";
                itemPath = itemPath + folder.getName() + "/";

                PDFolderItem item = new PDFolderItem(new PDFolderKey(itemPath));
                item.setName(folder.getName());
                item.setShareItem(folder.isFavorite());
                item.setRepository(folder.getRepository());

                item.setTotalCount(folder.getTotalCount());

                if (folder.getExpiryDate() != null) {
                    item.setCreationDate(folder.getExpiryDate().getTime());
                    item.addSystemAttributes(EPDSystemAttributesKey.CREATION_DATE,
                        folder.getExpiryDate(), false);
                }

                if (folder.getCreatedDate() != null) {
                    item.setLastModifiedDate(folder.getCreatedDate().getTime());
                }
                if (folder.getModifiedDate() != null) {
                    item.addSystemAttributes(EPDSystemAttributesKey.TIMELINE_DATE,
                        folder.getModifiedDate(), false);
                }

                item.setSize(folder.getSize());
                item.addSystemAttributes(EPDSystemAttributesKey.ALBUM, folder.getTitle(), true);
                item.addSystemAttributes(EPDSystemAttributesKey.ARTIST, folder.getAuthor(), true);
                item.addSystemAttributes(EPDSystemAttributesKey.GENRE, folder.getLabel(), true);
                item.addSystemAttributes(EPDSystemAttributesKey.DURATION, folder.getUri(), true);
                item.addSystemAttributes(EPDSystemAttributesKey.HEIGHT, folder.getOwner(), true);
                item.addSystemAttributes(EPDSystemAttributesKey.WIDTH, folder.getDescription(), true);
                item.addSystemAttributes(EPDSystemAttributesKey.FAVORITE, folder.isHidden(), false);
                item.addSystemAttributes(EPDSystemAttributesKey.TITLE, folder.getCaption(), true);
                item.addSystemAttributes(EPDSystemAttributesKey.TRACK, folder.getCategory(), true);
                if (!TextUtils.isEmpty(folder.getVersion())
                    || !TextUtils.isEmpty(folder.getChecksum())) {
                    PDContentPermission pdContentPermission =
                        new PDContentPermission(folder.getVersion(),
                            folder.getChecksum(),
                            folder.isDeleted());
                    item.setContentPermission(pdContentPermission);
                }

                // Each child folder is added as a new PDFolderItem. Child files follow after all
                // folders, so folders come first in the content order.
                root.addContent((IPDItem) item);
            }

            // Create full path for each file
            final List<FileNode> fileNodes = fetchedFolder.getFiles();
            // The owner comes from the access info. If that is missing or empty, it falls back to
            // the user id of the current authentication info.
            String oId = ai != null ? ai.getOwner() : null;

            if (TextUtils.isEmpty(oId)) {
                oId = CloudSDK.getInstance().getAuthenticationManager()
                    .getAuthenticationInfo().getUserid();
            }

            // This one prefix, built from client id, user path, owner id and repository path, is
            // given to the converter for every file node in this folder.
            final String fullPath = apiConfigManager.getClientId()
                + apiConfigManager.getUserPath() + oId
                + apiConfigManager.getRepositoryPath();

            PDFileItem tempItem;

            for (final FileNode fileNode : fileNodes) {
                tempItem =
                    ModelToItemConverter.convertFileNode(apiConfigManager, fullPath, fileNode);
                root.addContent((IPDItem) tempItem);
            }
        }
        return root;
    }

    /**
     * Get the folder item details using the path in the key.
     * @param repositoryName the name of the repository
     * @param folderItem the folder to get count info
     * @param sort the sort type
     * @return the number of items contained in the folder
     */
    @Override
    public final int uploadToFolder(final String repositoryName,
                                    final PDFolderItem folderItem,
                                    final String sort,
                                    final int size,
                                    final int page,
                                    final String type,
                                    final IAccessInfo ai) {
        // Lists one folder from the vault cache, not from the remote service. The folder's key
        // path is the single branch, paging uses size and page, deleted entries are hidden and the
        // "folder" filter is applied. The result fills folderItem, and the folder's total count is
        // returned. The type argument is not read.
        FolderNode fetchedFolder;

        final ItemRepositoryQuery repoQuery = new ItemRepositoryQuery();
        // An empty or null repository name falls back to the configured default repository.
        if (TextUtils.isEmpty(repositoryName)) {
            repoQuery.setRepositoryName(apiConfigManager.getDefaultRepository());
        } else {
            repoQuery.setRepositoryName(repositoryName);
        }

        FolderDetailQueryParameters queryParameters = new FolderDetailQueryParameters();
        queryParameters.setRetrieveClientAttributes(true);
        List<Path> url = new ArrayList<>();
        final Path path = new Path(folderItem.getKey().getPath());
        url.add(path);
        queryParameters.setListOfBranches(url);
        queryParameters.setCount(size);
        queryParameters.setPage(page);

        SortInfoDto sortInformation = new SortInfoDto();
        // The sort string is interpreted by SortInfoDto.parse; no default is applied here.
        sortInformation.parse(sort);

        queryParameters.setSort(sortInformation);

        queryParameters.setShowDeleted(false);
        queryParameters.setFilter("folder");

        fetchedFolder = vaultCache.listFolderContents(repoQuery, queryParameters);

        // The returned item is ignored because populateFolderItem edits folderItem itself.
        populateFolderItem(folderItem, fetchedFolder, ai);

        // Requires listFolderContents to return a non-null node; the count comes from that node,
        // not from the number of items added.
        return fetchedFolder.getTotalCount();
    }

    @Override
    public final BPDPausableOperation downloadFileAsync(final IPDOperation pdOperation,
                                                        final PDFileKey pdFileKey,
						       final IPDFileStorageManager.IPDStorageContentCallback
                                                                           fileStorageCallback,
                                                        final IPDStorageManager.IPDStreamCallback<IPDFileKey> suh,
                                                        final IAccessInfo accessInfo) throws PDStorageManagerException {
        // A null key is rejected before any cache or delegate call.
        if (pdFileKey == null) {
            throw new PDStorageManagerException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
        }
        // When vault sync is available and the key has an id, no download is started and null is
        // returned. continueDownload then answers the same key from the cache.
        if (VaultSyncManager.isVaultSyncAvailable(accessInfo) && !TextUtils.isEmpty(pdFileKey.getId())) {
            return null;
        }
        return PDStorageControllerFactory.getController(context).
            downloadFileAsync(pdOperation, pdFileKey, fileStorageCallback, suh, accessInfo);
    }

                                    
    @Override
    public final PDFileItem continueDownload(final IPDOperation pdOperation,
                                             final PDFileKey pdFileKey,
                                             final BPDPausableOperation bpdPausableOperation,
                                             final IPDFileStorageManager.IPDStorageContentCallback
                                                                    filestorageCallback,
                                             final IAccessInfo accessInfo) throws PDStorageManagerException {
        if (pdFileKey == null) {
            throw new PDStorageManagerException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
        }
        // Same condition as in downloadFileAsync, so the two methods agree on which keys go to the
        // cache.
        if (VaultSyncManager.isVaultSyncAvailable(accessInfo) && !TextUtils.isEmpty(pdFileKey.getId())) {
            // Look the file up in the local vault cache
            if (filestorageCallback != null) {
                // The callback sees onStart first, then exactly one of onEnd or onError.
                // pdOperation must be non-null whenever a callback is given, since its id is read.
                filestorageCallback.onStart(pdOperation.getId(), pdFileKey);
            }
            // The lookup uses the key's id as the repository and the key's path. On a hit the
            // callback receives a File built from that path, and an item holding only the key is
            // returned.
            if (vaultCache.getFileNodeByRepositoryAndPath(
                pdFileKey.getId(),
                new Path(pdFileKey.getPath())) != null) {
                if (filestorageCallback != null) {
                    filestorageCallback.onEnd(pdOperation.getId(), pdFileKey,
                        new File(pdFileKey.getPath()));
                }
                return new PDFileItem(pdFileKey);
            } else if (filestorageCallback != null) {
                filestorageCallback.onError(pdOperation.getId(), pdFileKey,
                    new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_FILENOTFOUND));
            }
            return null;
        }
        // Keys that are not served by the cache go to the delegate together with the pausable
        // operation.
        return PDStorageControllerFactory.getController(context).
            continueDownload(pdOperation, pdFileKey, bpdPausableOperation,
            filestorageCallback, accessInfo);
        
    }

                                    
    @Override
    public final PDFileItem downloadFileSync(final IPDOperation pdOperation,
                                             final PDFileKey pdFileKey,
						       final IPDFileStorageManager.IPDStorageContentCallback
                                                                      fileStorageCallback,
                                             final IPDStorageManager.IPDStreamCallback<IPDFileKey> suh,
                                             final IAccessInfo accessInfo) throws PDStorageManagerException {
        if (pdFileKey == null) {
            throw new PDStorageManagerException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
        }
        // Skips the cache check entirely and runs the delegate's download and continue steps back
        // to back. The given stream callback is not used; null is passed in its place.
        BPDPausableOperation op = PDStorageControllerFactory.getController(context).
            downloadFileAsync(pdOperation, pdFileKey, fileStorageCallback, null, accessInfo);
        return PDStorageControllerFactory.getController(context).
            continueDownload(pdOperation, pdFileKey, op,
            fileStorageCallback, accessInfo);
    }

    @Override
    public final long getUsedSpace(final IAccessInfo ai) {
        // The cast requires an AccessInfoImpl. The space left (callers take it as the free size)
        // is read from the vault cache by repository name.
        return vaultCache.removeEscapes(((AccessInfoImpl) ai).getDisplayName());
    }

    @Override
    public final long sumMediaSize(final List<IPDMediaKey> items) {
        // A null or empty list gives 0 without querying the cache.
        if (items == null || items.isEmpty()) {
            return 0;
        }
        return vaultCache.getFilesSize(items);
    }

    /**
     * Sends a sync only for a non-null result while not paused, so a failed or empty delegate
     * result requests no sync.
     */
    private void syncIfChanged(final Object item,
                               final IAccessInfo accessInfo) {
        if (item != null && !paused) {
            notifyDataChanged(accessInfo);
        }
    }

    /**
     * The request is sent only when vault sync is available for this access info. It is keyed by
     * accessInfo.getId() with type DATA_CHANGED, through the silent request method.
     */
    private void notifyDataChanged(final IAccessInfo accessInfo) {
        if (VaultSyncManager.isVaultSyncAvailable(accessInfo)) {
            vaultSyncManager.requestSyncSilently(
                accessInfo.getId(),
                VaultSyncManager.RequestSyncType.DATA_CHANGED
            );
        }
    }

}
