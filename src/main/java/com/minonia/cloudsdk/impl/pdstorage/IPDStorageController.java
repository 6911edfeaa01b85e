/*
 * Defines the storage controller contract: media item creation and field updates, deletion and
 * renaming of files, folders, repositories, groupspaces, playlists and albums, storage info,
 * uploads, downloads and item search. Long transfers return a BPDPausableOperation, which
 * registerOperation pairs with an IPDOperation. After loadPausedData, such a transfer is resumed
 * with resumeOperation or carried on with continueUpload or continueDownload. Most methods take an
 * IAccessInfo, and many also take an IPDStorageCallback typed to the item kind. PDSearchManager
 * calls searchItems for File searches.
 */
package com.minonia.cloudsdk.impl.pdstorage;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDOperation;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdsearch.PDSearchOption;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageInfo;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageResumeCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStreamCallback;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager.IPDStorageContentCallback;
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
import com.minonia.cloudsdk.impl.pdstorage.media.BPDPausableOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.PDAlbumItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDAlbumKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileCreateOption;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDMediaItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDMediaKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDPlaylistItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDPlaylistKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDRepositoryItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDRepositoryKey;
import com.minonia.cloudsdk.impl.pdstorage.media.ServiceUnavailableHandler;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Repository;

import java.util.List;

public interface IPDStorageController {

	/**
	 * Takes two IAccessInfo values, named pdApiController and auto; repositoryId, mediaKey and the
	 * key list must not be null.
	 */
	public IPDMediaItem createMediaItem(@NonNull String repositoryId, boolean autoCreate, @NonNull IPDMediaKey mediaKey,
			@NonNull List<IPDMediaKey> mediaKeyList, IAccessInfo pdApiController, IAccessInfo auto)
			throws PDStorageManagerException;

	/**
	 * Each delete method returns a boolean and receives a callback typed to the kind of item being
	 * removed.
	 */
	public boolean deleteFiles(List<IPDMediaKey> mediaKeyList, IPDStorageCallback<IPDFileKey, IPDFileItem> callback,
			IAccessInfo controller) throws PDStorageManagerException;

	public boolean deleteFolders(List<IPDMediaKey> mediaKeyList, IPDStorageCallback<IPDFolderKey, IPDFolderItem> callback,
			IAccessInfo controller) throws PDStorageManagerException;

	public boolean deleteRepository(PDRepositoryKey repositoryKey,
			IPDStorageCallback<IPDRepositoryKey, IPDRepositoryItem> callback, IAccessInfo controller)
					throws PDStorageManagerException;

	public boolean deleteGroupspace(PDGroupspaceKey groupspaceKey,
			IPDStorageCallback<IPDGroupspaceKey, IPDGroupspaceItem> callback,
			IAccessInfo controller) throws PDStorageManagerException;

	public void cancelOperation(String operationId);

	void loadPlaylist(PDPlaylistKey mediaKey, IPDStorageCallback<IPDPlaylistKey, IPDPlaylistItem> callback,
			IAccessInfo controller) throws CloudSDKException;

	void loadAlbum(PDAlbumKey mediaKey, IPDStorageCallback<IPDAlbumKey, IPDAlbumItem> callback, IAccessInfo controller)
			throws CloudSDKException;

	/**
	 * updateMediaItemField and insertMediaItem take the same arguments, a field position, a
	 * position type and a field string, and both return an int.
	 */
	int updateMediaItemField(PDMediaItem item, Integer posField, int posType, String fieldString,
			IAccessInfo controller) throws CloudSDKException;

	int insertMediaItem(PDMediaItem item, Integer posField, int posType, String fieldString, IAccessInfo controller)
			throws CloudSDKException;

	PDFolderItem renameFolder(PDFolderItem updateFolderItem, IPDFolderKey pdFolderKey,
			IPDStorageCallback<IPDFolderKey, IPDFolderItem> callback, IAccessInfo accessInfo)
					throws PDStorageManagerException;

	/**
	 * getStorageInfo takes only access info, while fetchStorageInfo also takes an isAttended flag.
	 */
	public IPDStorageInfo getStorageInfo(IAccessInfo controller) throws PDStorageManagerException;

	/**
	 * Returns Repository model objects rather than PDRepositoryItem, as getRepository does.
	 */
	public List<Repository> listRepositories(IAccessInfo controller, boolean syncLinkedRepositories)
			throws PDStorageManagerException;

	/**
	 * Set Tags for a Media item.
	 *
	 * @param mediaItemKey
	 *            The Media item.
	 * @param caller
	 *            Name of the calling manager.
	 * @param tags
	 *            List of tags.
	 * @throws CloudSDKException
	 *             On failure.
	 */
	public void setMediaTags(PDMediaKey mediaItemKey, String caller, String[] tags, IAccessInfo accessInfo)
			throws CloudSDKException;

	/**
	 * Set Description for a Media item.
	 *
	 * @param mediaItemKey
	 *            The Media item.
	 * @param description
	 *            Media item description.
	 * @throws CloudSDKException
	 *             On failure.
	 */
	public void setMediaDescription(PDMediaKey mediaItemKey, String description, IAccessInfo accessInfo)
			throws CloudSDKException;

	/**
	 * Returns a long from the key list alone; it is the only size method here without access info.
	 */
	public long sumMediaSize(List<IPDMediaKey> mediaKeyList);

	/**
	 * Same arguments as updateRepository, plus attendedModeOverride.
	 */
	PDRepositoryItem updateRepositoryForced(PDRepositoryItem updateRepositoryItem,
			IPDStorageCallback<IPDRepositoryKey, IPDRepositoryItem> callback, IAccessInfo accessInfo,
			boolean attendedModeOverride) throws PDStorageManagerException;

	/**
	 * renamePlaylist and renameAlbum take the new name separately and throw CloudSDKException,
	 * whereas renameFolder takes a folder key and throws PDStorageManagerException.
	 */
	PDPlaylistItem renamePlaylist(PDPlaylistItem updatePlaylistItem, String newName,
			IPDStorageCallback<IPDPlaylistKey, IPDPlaylistItem> callback, IAccessInfo accessInfo)
					throws CloudSDKException;

	public long getUsedSpace(IAccessInfo controller);

	PDAlbumItem renameAlbum(PDAlbumItem updateAlbumItem, String newName,
			IPDStorageCallback<IPDAlbumKey, IPDAlbumItem> callback, IAccessInfo accessInfo) throws CloudSDKException;

	public Repository getRepository(String repositoryId, IAccessInfo controller) throws PDStorageManagerException;

	public int uploadToFolder(String uploadFilePath, PDFolderItem pdFolderDestination, String title, int synPolicy,
			int shareType, String randomName, IAccessInfo controller) throws PDStorageManagerException;

	/**
	 * Returns the BPDPausableOperation for the transfer; that object is what continueUpload later
	 * takes.
	 */
	public BPDPausableOperation uploadFileAsync(IPDOperation iPDOperation, PDFileItem fileItem, String fileName,
			PDFileCreateOption option, IPDStorageCallback<IPDFileKey, IPDFileItem> callback, IAccessInfo accessInfo,
			ServiceUnavailableHandler serviceUnavailableHandler) throws PDStorageManagerException;

	public PDFileItem continueUpload(IPDOperation iPDOperation, PDFileItem file, BPDPausableOperation operation,
			IAccessInfo accessInfo) throws PDStorageManagerException;
	
	/**
	 * downloadFileAsync returns the pausable transfer, while downloadFileSync returns the
	 * resulting PDFileItem; both take a content callback and a stream callback.
	 */
	public BPDPausableOperation downloadFileAsync(IPDOperation operation, PDFileKey file,
			IPDStorageContentCallback callback, IPDStreamCallback<IPDFileKey> streamCallback,
			IAccessInfo accessInfo) throws PDStorageManagerException;

	public PDFileItem downloadFileSync(IPDOperation operation, PDFileKey file, IPDStorageContentCallback callback,
			IPDStreamCallback<IPDFileKey> streamCallback, IAccessInfo accessInfo) throws PDStorageManagerException;

	public PDFileItem continueDownload(IPDOperation operation, PDFileKey file, BPDPausableOperation pausableOperation,
			IPDStorageContentCallback callback, IAccessInfo accessInfo) throws PDStorageManagerException;

	/**
	 * getFileAsync also takes a callback, yet like getFile it still returns a PDFileItem.
	 */
	public PDFileItem getFile(PDFileKey pdFileKey, IAccessInfo accessInfo) throws PDStorageManagerException;
	public PDFileItem getFileAsync(PDFileKey pdFileKey, IPDStorageCallback<IPDFileKey, IPDFileItem> callback,
							  IAccessInfo accessInfo) throws PDStorageManagerException;

	public void registerOperation(IPDOperation operation, BPDPausableOperation pausableOperation);

	/**
	 * Takes an operation id and an upload flag; the IPausedData it returns is what resumeOperation
	 * takes.
	 */
	public IPausedData loadPausedData(String iOperationId, boolean isUpload);

	/**
	 * Generic in the key and item types, taking both a resume callback and a plain storage
	 * callback of those types.
	 */
	public <K extends IPDKey, T extends IPDItem<K>> BPDPausableOperation resumeOperation(IPDOperation iPDOperation,
			IPDOperation resumeOperation, IPausedData pausedData,
			IPDStorageResumeCallback<K, T> callback,
			IPDStorageCallback<K, T> c2mcallback, IAccessInfo accessInfo);
	

	public PDRepositoryItem updateRepository(PDRepositoryItem updateRepositoryItem,
			IPDStorageCallback<IPDRepositoryKey, IPDRepositoryItem> callback, IAccessInfo accessInfo)
			throws PDStorageManagerException;

	/**
	 * Neither cursor method takes access info. From PDSearchManager, searchItems receives the
	 * query with its dataType term removed, and a null result there is reported as ERR_ILLEGAL.
	 */
	public Cursor getAllItemsCursor();

	public Cursor searchItems(String query, String order, PDSearchOption pdPage);

	void reset();

	IPDStorageInfo fetchStorageInfo(IAccessInfo accessInfo, boolean isAttended) throws PDStorageManagerException;

	/**
	 * updateGroupspaceAsync and createGroupspace both return the groupspace item and also receive
	 * a groupspace callback.
	 */
	IPDGroupspaceItem updateGroupspaceAsync(PDGroupspaceItem updateGroupspaceItem,
											IPDStorageCallback<IPDGroupspaceKey, IPDGroupspaceItem> callback, IAccessInfo accessInfo)
			throws PDStorageManagerException;

	IPDGroupspaceItem createGroupspace(PDGroupspaceItem createGroupspaceItem,
									   IPDStorageCallback<IPDGroupspaceKey, IPDGroupspaceItem> callback, IAccessInfo accessInfo)
			throws PDStorageManagerException;

	/**
	 * Same arguments as renameFolder, plus the isRootFolderCall flag.
	 */
	public PDFolderItem renameFolderRecursive(PDFolderItem updateFolderItem, IPDFolderKey pdFolderKey,
											  IPDStorageCallback<IPDFolderKey, IPDFolderItem> callback, IAccessInfo accessInfo, boolean isRootFolderCall)
			throws PDStorageManagerException;


}
