/*
 * Playlist storage manager that runs each playlist operation as an OperationTask handed to the
 * base class startOperation, which returns the operation id to the caller. Every task first throws
 * on getAccessError, then reports onStart, onEnd or onError to its callback, and calls
 * removeOperation in finally so a finished or failed operation leaves the manager's table.
 * Membership edits read the playlist's media ids, change that list, write it back and read the
 * playlist again. Content listing builds a paginated list that keeps this manager and the
 * operation id, so fetchPage can later start the next page for the same playlist key.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import android.content.Context;
import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDPaginatedListCallback;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager.IPDBrowsableCallback;
import com.minonia.cloudsdk.api.pdbrowsable.PDBrowsableManagerException;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageResumeCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStoragePreferences;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDPlaylistItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDPlaylistKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDPlaylistStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDPlaylistStorageManager.IPDPlaylistStorageCallback;
import com.minonia.cloudsdk.impl.BPDManager.BPDOperationThread;
import com.minonia.cloudsdk.impl.BPDManager.OperationTask;
import com.minonia.cloudsdk.impl.PDStorageControllerFactory;
import com.minonia.cloudsdk.impl.api.PaginatedListImpl;
import com.minonia.cloudsdk.impl.pdstorage.BPDStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.IPDStorageController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PDPlaylistStorageManager extends
		BPDStorageManager<IPDPlaylistKey, IPDPlaylistItem, IPDMediaKey, IPDStoragePreferences, IPDStorageCallback<IPDPlaylistKey, IPDPlaylistItem>, IPDStorageResumeCallback<IPDPlaylistKey, IPDPlaylistItem>>
		implements IPDPlaylistStorageManager, IPageScrolling<IPDPlaylistKey, IPDPlaylistItem> {

	public PDPlaylistStorageManager(Context context, String storageUUID) {
		init(context, storageUUID);
	}

	@Override
	public final void release() {
		super.release();
	}

	@Override
	public String create(final IPDPlaylistItem item, IPDMediaKey source, final IPDStorageCallback<IPDPlaylistKey,IPDPlaylistItem> iPDStorageCallback) {
		final IPDPlaylistItem pdItem = item;
		// The item's own key is the operation key and is what onStart and onError report.
		return startOperation(EPDOperationType.CREATE, pdItem.getKey(), iPDStorageCallback, new OperationTask() {

			@Override
			public void run() {
				try {
					CloudSDKException error = getAccessError();
					if (error != null) {
						throw new PDStorageManagerException(error);
					}
					if (storageCallback != null) {
						storageCallback.onStart(getOperationId(), pdItem.getKey());
					}
					// The item must be a PDPlaylistItem because of this cast; renamePlaylist with
					// the "music" type returns the item that onEnd reports.
					IPDPlaylistItem returnItem = PDStorageControllerFactory.getStorageController(context)
							.renamePlaylist((PDPlaylistItem) pdItem, "music", storageCallback, getAccessInfo());
					if (storageCallback != null) {
						storageCallback.onEnd(getOperationId(), returnItem);
					}
				} catch (CloudSDKException e) {
					if (storageCallback != null) {
						storageCallback.onError(getOperationId(), pdItem.getKey(), new PDStorageManagerException(e));
					}
				} finally {
					// Runs on success and failure alike, so the operation id is removed even when
					// no callback was given.
					removeOperation(getOperationId());
				}
			}

		});
	}

	@Override
	public String expunge(IPDPlaylistKey target, final IPDStorageCallback<IPDPlaylistKey,IPDPlaylistItem> iPDStorageCallback) {
		final IPDPlaylistKey key = target;
		return startOperation(EPDOperationType.EXPUNGE, key, iPDStorageCallback, new OperationTask() {

			@Override
			public void run() {
				try {
					CloudSDKException error = getAccessError();
					if (error != null) {
						throw new PDStorageManagerException(error);
					}
					if (storageCallback != null) {
						storageCallback.onStart(getOperationId(), key);
					}
					// The key must be a PDPlaylistKey; the result of loadPlaylist is not read.
					PDStorageControllerFactory.getStorageController(context)
							.loadPlaylist((PDPlaylistKey) key, storageCallback, getAccessInfo());
					if (storageCallback != null) {
						// onEnd receives a new item built only from the key, so it carries no
						// other fields from storage.
						storageCallback.onEnd(getOperationId(), new PDPlaylistItem(key));
					}
				} catch (CloudSDKException e) {
					if (storageCallback != null) {
						storageCallback.onError(getOperationId(), key, new PDStorageManagerException(e));
					}
				} finally {
					removeOperation(getOperationId());
				}
			}

		});
	}

	@Override
	public IPDPlaylistItem createItem(String value) {
		PDPlaylistItem playlist = null;
		// A null or empty value yields null; otherwise the same string serves as both the key id
		// and the name.
		if (!TextUtils.isEmpty(value)) {
			playlist = new PDPlaylistItem(new PDPlaylistKey(value));
			playlist.setName(value);
		}
		return playlist;
	}
	@Override
	public IPDPlaylistKey createPlaylistKey(String id, String name){
		// Returns null for a null or empty id instead of building a key.
		return !TextUtils.isEmpty(id)?new PDPlaylistKey(id,name):null;
	}
	@Override
	public String replace(IPDPlaylistItem item, IPDStorageCallback<IPDPlaylistKey,IPDPlaylistItem> callback) throws PDStorageManagerException {
		// Both replace and retrieve always throw ERR_NOT_IMPLEMENTED instead of starting an
		// operation.
		throw new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_NOT_IMPLEMENTED);
	}

	@Override
	public String retrieve(IPDPlaylistKey key, IPDStorageCallback<IPDPlaylistKey,IPDPlaylistItem> callback) throws PDStorageManagerException {
		throw new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_NOT_IMPLEMENTED);
	}

	@Override
	public String retrieveContentList(IPDPlaylistKey rootPlaylist, String query, int pageSize, String sortOrder,
			IPDBrowsableCallback<IPDPlaylistKey,IPDPlaylistItem> browsableCallback) {
		// Listing always starts at page 1 and reports only through the browsable callback.
		return startContentListOperation((PDPlaylistKey) rootPlaylist, pageSize, 1, browsableCallback, null);
	}

	@Override
	public void pause(String operationUUID) throws PDStorageManagerException {
		try {
			IPDStorageController storageController = PDStorageControllerFactory.getStorageController(context);
			// The operation's paused data is loaded from the controller with the flag set to true
			// and handed to the base class pauseOperation.
			com.minonia.cloudsdk.impl.IPausedData procHandler = storageController.loadPausedData(operationUUID, true);
			pauseOperation(operationUUID, procHandler);

		} catch (RuntimeException e) {
			throw new PDStorageManagerException(e);
		}
	}

	@Override
	public String resume(String operationUUID, IPDStorageResumeCallback<IPDPlaylistKey, IPDPlaylistItem> resCallback) throws PDStorageManagerException {
		return resumeTask(operationUUID, resCallback, null, true);
	}

	@Override
	public String add(IPDMediaKey source, IPDMediaKey targetKey, IPDPlaylistStorageCallback callback) {
		// Both keys are cast before the task starts, so keys of other implementations fail with
		// ClassCastException on the calling thread.
		return updatePlaylistMembership((PDMediaKey) source, (PDPlaylistKey) targetKey, callback, EPDOperationType.ADD);
	}

	@Override
	public String remove(IPDMediaKey source, IPDMediaKey targetKey, IPDPlaylistStorageCallback callback) {
		return updatePlaylistMembership((PDMediaKey) source, (PDPlaylistKey) targetKey, callback, EPDOperationType.REMOVE);
	}

	/**
	 * Rewrites the whole membership list of the playlist: it reads the current ids, adds or
	 * removes the source id, stores the full list again and reads the playlist back for onEnd.
	 */
	private String updatePlaylistMembership(final PDMediaKey source, final PDPlaylistKey targetKey, IPDPlaylistStorageCallback callback, final EPDOperationType type){
		return startOperation(type, targetKey, callback, new OperationTask() {
			@Override
			public void run() {
				try{
					CloudSDKException error = getAccessError();
					if (error != null) {
						throw new PDStorageManagerException(error);
					}
					if(storageCallback != null){
						storageCallback.onStart(getOperationId(), targetKey);
					}
					PDPlaylistItem item = new PDPlaylistItem(targetKey);
					IPDStorageController storageController = PDStorageControllerFactory.getStorageController(context);
					// A null page size with page 1 fills item's contents; the returned count
					// decides whether those contents are read and sizes the list.
					int count = storageController.insertMediaItem(item, null, 1, "music", getAccessInfo());
					List<String> ids = new ArrayList<String>(count);
					if(count>0){
						Iterator<IPDItem<IPDKey>> iMediaItem = item.getContents().iterator();
						while(iMediaItem.hasNext()){
							ids.add(((PDMediaKey)iMediaItem.next().getKey()).getId());
						}
					}
					// Existing entries come from getId(), and the source is matched by its id.
					String sourceId = source.getId();
					if(type == EPDOperationType.ADD){
						// Adding does not check for duplicates, so the same id can appear twice.
						ids.add(sourceId);
					}else if(type == EPDOperationType.REMOVE){
						// List.remove drops only the first match, so after two adds of id a, the
						// list a, b, a becomes b, a and one copy stays.
						ids.remove(sourceId);
					}
					// The else branch is reached only for types other than ADD and REMOVE, which
					// add and remove never pass.
					if(type == EPDOperationType.ADD || type == EPDOperationType.REMOVE){
						// An emptied list is stored through setMediaDescription instead of
						// setMediaTags with an empty array.
						if(ids.isEmpty()){
							storageController.setMediaDescription(targetKey, "music", getAccessInfo());
						}else {
							// every id must carry the "<prefix>:" form before it is stored
							String[] arrayIds = new String[ids.size()];
							ids.toArray(arrayIds);
							for(int i=0; i<ids.size();i++){
								// With prefix P, id 42 becomes P:42 while P:42 is left as it is,
								// so an id that already has the prefix is not prefixed twice.
								if(!(arrayIds[i].startsWith(apiConfigManager.getIdPrefix()+":"))){
									arrayIds[i]= apiConfigManager.getIdPrefix()+":"+arrayIds[i];
								}
							}
							storageController.setMediaTags(targetKey, "music", arrayIds, getAccessInfo());
						}
						// The playlist is read again into a fresh item so onEnd reports the
						// contents as stored after the write, not the locally edited list.
						item = new PDPlaylistItem(targetKey);
						count = storageController.insertMediaItem(item, null, 1, "music", getAccessInfo());
						ids = new ArrayList<String>(count);
						if(count>0){
							Iterator<IPDItem<IPDKey>> iMediaItem = item.getContents().iterator();
							while(iMediaItem.hasNext()){
								ids.add(((PDMediaKey)iMediaItem.next().getKey()).getId());
							}
						}
						if(storageCallback != null){
							storageCallback.onEnd(getOperationId(), item);
						}
					}else {
						if(storageCallback != null){
							storageCallback.onError(getOperationId(), targetKey, new PDStorageManagerException(CloudSDKException.ErrorCode.INVALID_PARAMETER));
						}
					}
				}catch(CloudSDKException e) {
					if (storageCallback != null) {
						storageCallback.onError(getOperationId(), targetKey, new PDStorageManagerException(e));
					}

				} finally {
					removeOperation(getOperationId());
				}
			}
		});
	}
	@Override
	public final String fetchPage(String operationId, int pageSize, IPage page, IPDPaginatedListCallback callback) {
		String id = null;
		// Returns null when no operation thread is known for the id; otherwise the root key comes
		// from that thread and the page number is the current page's index plus one.
		BPDOperationThread thread = operationThreads.get(operationId);
		if (thread != null) {
			id = startContentListOperation((PDPlaylistKey) thread.getPDKey(), pageSize, page.getIndex() + 1, null, callback);
		}
		return id;
	}

	private String startContentListOperation(final PDPlaylistKey rootPlaylist, final int pageSize, final int page,
			final IPDBrowsableCallback<IPDPlaylistKey, IPDPlaylistItem> browsableCallback,
			final IPDPaginatedListCallback<IPDPlaylistKey, IPDPlaylistItem> paginatedListCallback) {
		// No storage callback goes to startOperation; results go to whichever callback is
		// non-null, the browsable one from retrieveContentList or the paginated one from
		// fetchPage.
		return startOperation(EPDOperationType.RETRIEVECONTENTLIST, rootPlaylist, null, new OperationTask() {

			@Override
			public void run() {
				try {
					CloudSDKException error = getAccessError();
					if (error != null) {
						throw new PDStorageManagerException(error);
					}
					if (browsableCallback != null) {
						browsableCallback.onStart(getOperationId(), rootPlaylist);
					}
					
	            	PDPlaylistItem item = new PDPlaylistItem(rootPlaylist);

					IPDStorageController storageController = PDStorageControllerFactory.getStorageController(context);
					// Boxed because the controller takes an Integer page size, which the
					// membership code passes as null.
					Integer iPageSize = pageSize; 
					// Fills item with one page of contents and returns the total number of items
					// across all pages.
					int totalCount = storageController.insertMediaItem(item, iPageSize, page, "music", getAccessInfo());
					@SuppressWarnings("unchecked")
					PaginatedListImpl<IPDPlaylistKey, IPDPlaylistItem> list = contentsToList(item, page);
					list.setTotalNumberOfItems(totalCount);
					if (totalCount > 0) {
						// Ceiling division: 25 items with page size 10 gives 2, plus 1 for the
						// remainder of 5, so 3 pages; 20 items gives exactly 2.
						int pageCount = totalCount / pageSize;
						pageCount += (totalCount % pageSize > 0) ? 1 : 0;
						list.setNumberOfPages(pageCount);
					} else {
						list.setNumberOfPages(0);
					}
					list.setPageSize(pageSize);
					// The list keeps this manager and the operation id so its page scrolling can
					// call fetchPage with them.
					list.setScrolling(PDPlaylistStorageManager.this, getOperationId());
					if (browsableCallback != null) {
						browsableCallback.onEnd(getOperationId(), rootPlaylist, list);
					}
					if (paginatedListCallback != null) {
						paginatedListCallback.onSuccess(list);
					}
				} catch (CloudSDKException e) {
					if (browsableCallback != null) {
						browsableCallback.onError(getOperationId(), rootPlaylist, new PDBrowsableManagerException(e));
					}
					if (paginatedListCallback != null) {
						paginatedListCallback.onError(new PDBrowsableManagerException(e));
					}
				} finally {
					removeOperation(getOperationId());
				}
			}

		});
	}

}
