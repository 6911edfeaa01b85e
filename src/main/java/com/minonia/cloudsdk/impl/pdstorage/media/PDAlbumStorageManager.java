/*
 * Manages album work for one app: adding media to or removing media from an album, listing an
 * album's contents page by page, creating and expunging albums, and pausing or resuming tasks.
 * Each asynchronous public call passes an OperationTask to the base class's startOperation and
 * returns that operation's id at once. The task checks access with getAccessError, reports
 * onStart, calls the storage controller from PDStorageControllerFactory, reports onEnd or onError,
 * and then calls removeOperation. Paging reuses the operation table: fetchPage looks up a
 * still-ongoing listing by its id and starts a new listing for the next page index.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import android.content.Context;
import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EPDOperationState;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDPaginatedListCallback;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager.IPDBrowsableCallback;
import com.minonia.cloudsdk.api.pdbrowsable.PDBrowsableManagerException;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageResumeCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStoragePreferences;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumStorageManager.IPDAlbumStorageCallback;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.impl.BPDManager.BPDOperationThread;
import com.minonia.cloudsdk.impl.BPDManager.OperationTask;
import com.minonia.cloudsdk.impl.PDStorageControllerFactory;
import com.minonia.cloudsdk.impl.api.PaginatedListImpl;
import com.minonia.cloudsdk.impl.pdstorage.BPDStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.IPDStorageController;

import java.util.ArrayList;
import java.util.List;

/** Storage manager for albums.
 */
public class PDAlbumStorageManager extends BPDStorageManager <IPDAlbumKey, IPDAlbumItem, IPDMediaKey, IPDStoragePreferences, IPDStorageManager.IPDStorageCallback<IPDAlbumKey, IPDAlbumItem>, IPDStorageManager.IPDStorageResumeCallback<IPDAlbumKey, IPDAlbumItem>> implements IPDAlbumStorageManager, IPageScrolling<IPDAlbumKey, IPDAlbumItem>
{
	public PDAlbumStorageManager(Context aoContext, String asAppId)
	{
		init(aoContext, asAppId);
	}
	
	@Override
	public final void release() {
		super.release();
	}
	
	@Override
	public void pause (String asTaskId) throws PDStorageManagerException
	{
		// A RuntimeException from the controller or from pauseOperation is rethrown as a
		// PDStorageManagerException, so callers see only the declared exception.
		try
		{
			IPDStorageController poController = PDStorageControllerFactory.getStorageController(context);
			//pause the operation with the task state returned by the controller
			pauseOperation(asTaskId, poController.loadPausedData(asTaskId, true));
		} catch (RuntimeException eCSEx)
		{
			throw new PDStorageManagerException(eCSEx);
		}
	}

	@Override
	public String resume(final String asTaskId, IPDStorageResumeCallback<IPDAlbumKey, IPDAlbumItem> aoResumeCallback) throws PDStorageManagerException
	{
		// The base class's resumeTask does the resuming and returns the resulting task id.
		return resumeTask(asTaskId, aoResumeCallback, null, true);
	}
	
	@Override
	public String add (IPDMediaKey aoMediaKey, IPDMediaKey aoAlbumKey, IPDAlbumStorageCallback aoStorageCallback)
	{
		// Both keys are cast to concrete classes, so a different IPDMediaKey implementation fails
		// here with a ClassCastException before any operation starts.
		return updateMembership((PDMediaKey)aoMediaKey, (PDAlbumKey)aoAlbumKey, aoStorageCallback, EPDOperationType.ADD);
	}
	
	@Override
	public String remove (IPDMediaKey aoMediaKey, IPDMediaKey aoAlbumKey, IPDAlbumStorageCallback aoStorageCallback)
	{
		return updateMembership((PDMediaKey)aoMediaKey, (PDAlbumKey)aoAlbumKey, aoStorageCallback, EPDOperationType.REMOVE);
	}

	/**
	 * Rewrites the album's whole member list instead of changing one entry. It reads the current
	 * member ids, adds or removes the given id locally, writes the full list back, and then reads
	 * the album again so onEnd receives the refreshed item.
	 */
	private String updateMembership (final PDMediaKey aoMediaKey, final PDAlbumKey aoAlbumKey, IPDAlbumStorageCallback aoStorageCallback, final EPDOperationType aeOperationType /*either REMOVE or ADD*/)
	{
		return startOperation(aeOperationType, aoAlbumKey, aoStorageCallback, new OperationTask() {
			public void run()
			{
				try
				{
					//check if connection has been authenticated
					CloudSDKException oCSSDKException = getAccessError();
					if (oCSSDKException != null)
					{
						throw new PDStorageManagerException(oCSSDKException);
					}
					
					// storageCallback may be null, so every notification is guarded.
					if (storageCallback != null) storageCallback.onStart(getOperationId(), aoAlbumKey);

					//get the controller
					IPDStorageController poContrller = PDStorageControllerFactory.getStorageController(context);
					
					//Get the Files IDs
					PDAlbumItem poAlbumItem = new PDAlbumItem(aoAlbumKey);
					// Fills poAlbumItem with the album's media, passing no page size and page 1,
					// and returns an entry count that sizes the list.
					int piNumOfItem = poContrller.updateMediaItemField(poAlbumItem, null, 1, "image-video", getAccessInfo());
					List<String> poMediaIDsList = new ArrayList<String>(piNumOfItem);
					//if there are more then zero
					if (piNumOfItem > 0)
					{
						//Make a list
						for (IPDItem<IPDKey> oMediaItem : poAlbumItem.getContents())
						{
							// Every content key is cast to PDMediaKey, and its id is collected as
							// stored, which may already carry the id prefix.
							poMediaIDsList.add(((PDMediaKey) oMediaItem.getKey()).getId());
						}
					}

					// The ID is what gets added or removed. Existing entries are
					// compared against it as plain strings.
					String psMediaFileId = aoMediaKey.getId();
					// ADD appends without checking for duplicates, so adding an id already present
					// lists it twice. REMOVE drops only the first equal entry.
					if (aeOperationType == EPDOperationType.ADD)
					{
						poMediaIDsList.add(psMediaFileId);
					}else if (aeOperationType == EPDOperationType.REMOVE)
					{
						poMediaIDsList.remove (psMediaFileId);
					}
					
					//Update the file IDs
					if ((aeOperationType == EPDOperationType.ADD)||
							(aeOperationType == EPDOperationType.REMOVE))
					{
						// When the last member has been removed there are no ids to send, so the
						// album is written through setMediaDescription instead of setMediaTags.
						if (poMediaIDsList.isEmpty())
						{
							poContrller.setMediaDescription (aoAlbumKey, "image-video", getAccessInfo());
						}
						else
						{
							String[] poArrayOfFileIDs = new String[poMediaIDsList.size()];
							poMediaIDsList.toArray(poArrayOfFileIDs);
							//Adjust Path
							for (int i = 0; i < poMediaIDsList.size(); i++)
							{
								// Each id gets the configured prefix and a colon unless it already
								// starts with them. With prefix x, id 42 becomes x:42, while x:42
								// is left unchanged.
								if (false == poArrayOfFileIDs[i].startsWith(apiConfigManager.getIdPrefix() + ":"))
								{
									poArrayOfFileIDs[i] = apiConfigManager.getIdPrefix() + ":" + poArrayOfFileIDs[i];
								}
							}
							poContrller.setMediaTags(aoAlbumKey, "image-video", poArrayOfFileIDs, getAccessInfo());
						}
						
						//Get the response back
						poAlbumItem = new PDAlbumItem(aoAlbumKey);
						piNumOfItem = poContrller.updateMediaItemField(poAlbumItem, null, 1, "image-video", getAccessInfo());
						poMediaIDsList = new ArrayList<String>(piNumOfItem);
						if (piNumOfItem > 0)
						{
							//Make a list
							for (IPDItem<IPDKey> oMediaItem : poAlbumItem.getContents())
							{
								poMediaIDsList.add(((PDMediaKey) oMediaItem.getKey()).getId());
							}
						}
						
						if (storageCallback != null)
						{
							//Notify Success
							storageCallback.onEnd(getOperationId(), poAlbumItem);
						}
					}else
					{ 
						//We have unsupported operation here
						if (storageCallback != null)
						{
							// Reached only for an operation type other than ADD or REMOVE, which
							// add and remove never pass; the callback receives INVALID_PARAMETER.
							storageCallback.onError(getOperationId(), aoAlbumKey, new PDStorageManagerException(CloudSDKException.ErrorCode.INVALID_PARAMETER));
						}
					}
					
				} catch (CloudSDKException eCSEx)
				{
					// Controller failures reach the caller only through onError, wrapped in a
					// PDStorageManagerException.
					if (storageCallback != null)
						storageCallback.onError(getOperationId(), aoAlbumKey, new PDStorageManagerException(eCSEx));
				}
				
				// Runs after success or after a caught CloudSDKException; create and expunge
				// instead call this in a finally block.
				removeOperation(getOperationId());
			}
		});
	}

	@Override
	public String retrieveContentList(IPDAlbumKey aoAlbumKey, String asMediaType, int piPageSize, String aoThumbSize,
			IPDBrowsableCallback<IPDAlbumKey,IPDAlbumItem> aoBrowsableCallback) {

		// Always starts at page 1 and reports only to the browsable callback; the page callback is
		// null.
		return listContents ((PDAlbumKey) aoAlbumKey, piPageSize, 1, aoBrowsableCallback, null);
	}
	
	@Override
	public final String fetchPage(String asOperationId, int piPageSize, IPage aoPage, IPDPaginatedListCallback aoPageCallback) {

		// Returns null when the id is unknown or the operation is no longer ONGOING. Otherwise it
		// returns the id of a new listing of the same album for the page after aoPage, so an
		// aoPage index of 2 requests page 3.
		String psTaskId = null;
		BPDOperationThread poOperationThread = operationThreads.get(asOperationId);
		// only an ongoing operation can fetch further pages
		if (poOperationThread != null && poOperationThread.getStateOperation() == EPDOperationState.ONGOING)
		{
			// Pages fetched this way start a new operation that reports to the page callback only.
			psTaskId = listContents ((PDAlbumKey)poOperationThread.getPDKey(), piPageSize, aoPage.getIndex() + 1, null, aoPageCallback);
		}
		return psTaskId;
	}

	// create operation to retrieve page data from the key
	private String listContents (final PDAlbumKey aoAlbumKey, final int piPageSize, final int piPageIndex, final IPDBrowsableCallback<IPDAlbumKey, IPDAlbumItem> aoBrowsableCallback, final IPDPaginatedListCallback aoPageCallback)
	{
		//create content list thread
		return startOperation(EPDOperationType.RETRIEVECONTENTLIST, aoAlbumKey, null, new OperationTask() {
			// startOperation received a null storage callback, so results go only to the browsable
			// and page callbacks captured here.
			public void run()
			{
				try
				{
					//check if connection has been authenticated
					CloudSDKException oCSSDKException = getAccessError();
					if (oCSSDKException != null)
					{
						throw new PDStorageManagerException(oCSSDKException);
					}
					
					// notify start
					if (aoBrowsableCallback != null)
					{
						aoBrowsableCallback.onStart(getOperationId(), aoAlbumKey);
					}

					// get content list
					PDAlbumItem poAlbumItem = new PDAlbumItem(aoAlbumKey);
					// Loads one page of piPageSize entries at piPageIndex into poAlbumItem; the
					// returned count is used below as the album's total number of entries.
					int liTotalEntries = PDStorageControllerFactory.getStorageController(context).updateMediaItemField(poAlbumItem, piPageSize, piPageIndex, "image-video", getAccessInfo());
					// create result objects
					PaginatedListImpl<IPDAlbumKey, IPDAlbumItem> poPaginatedList = contentsToList(poAlbumItem, piPageIndex);
					//amount of entries
					poPaginatedList.setTotalNumberOfItems(liTotalEntries);
					//create page for paginatedList
					if (liTotalEntries > 0)
					{
						// The page count is the total divided by the page size, rounded up: 25
						// entries at 10 per page give 2 full pages plus 1 for the remaining 5, so
						// 3. piPageSize must be positive here, or the division fails.
						int piPages = liTotalEntries / piPageSize;
						piPages += (liTotalEntries % piPageSize > 0) ? 1 : 0;
						poPaginatedList.setNumberOfPages(piPages);
					}else
					{
						//create page for paginatedList
						poPaginatedList.setNumberOfPages(0);
					}
					poPaginatedList.setPageSize(piPageSize);
					// Ties the list to this manager and operation id, so further page requests
					// arrive at fetchPage with this id.
					poPaginatedList.setScrolling(PDAlbumStorageManager.this, getOperationId());
					// notify result
					if (aoBrowsableCallback != null)
					{
						// A listing from retrieveContentList carries only the browsable callback,
						// and one from fetchPage only the page callback.
						aoBrowsableCallback.onEnd(getOperationId(), aoAlbumKey, poPaginatedList);
					}
					if (aoPageCallback != null)
					{
						aoPageCallback.onSuccess(poPaginatedList);
					}
				} catch (CloudSDKException eCSEx)
				{
					if (aoBrowsableCallback != null)
						aoBrowsableCallback.onError(getOperationId(), aoAlbumKey, new PDBrowsableManagerException(eCSEx));
					if (aoPageCallback != null)
						aoPageCallback.onError(new PDBrowsableManagerException(eCSEx));
				}
				removeOperation(getOperationId());
			}
		});
	}

	@Override
	public IPDAlbumItem createItem(String asAlbumName)
	{
		// Returns null for a null or empty name; otherwise the key is built from the name alone
		// and the same name is set on the item.
		PDAlbumItem poAlbumItem = null;
		if (!TextUtils.isEmpty(asAlbumName))
		{
			poAlbumItem = new PDAlbumItem(new PDAlbumKey(asAlbumName));
			poAlbumItem.setName(asAlbumName);
		}
		return poAlbumItem;
	}
	
	@Override
	public IPDAlbumKey createAlbumKey(String asAlbumPath, String asParentFolderMetaId) {
		// Returns null for a null or empty path; the parent id is passed on as given, including
		// null.
		IPDAlbumKey poKey = null;
    	if (!TextUtils.isEmpty(asAlbumPath))
    	{
    		poKey = new PDAlbumKey(asAlbumPath, asParentFolderMetaId);
    	}
		return poKey;
	}

    @Override
	public String create(final IPDAlbumItem aoAlbumItem, IPDMediaKey aoParentPath, IPDStorageCallback<IPDAlbumKey,IPDAlbumItem> aoStorageCallback) {

		final IPDAlbumItem poAlbumItem = aoAlbumItem;

		// aoAlbumItem is dereferenced here for its key, so a null item throws in the caller's
		// thread instead of inside the task.
		return startOperation(EPDOperationType.CREATE, poAlbumItem.getKey(), aoStorageCallback, new OperationTask() {
			@Override
			public void run() {

				try {
					// check if connection has been authenticated
					CloudSDKException oCSSDKException = getAccessError();
					if (oCSSDKException != null) {
						throw new PDStorageManagerException(oCSSDKException);
					}

					//notify start
					if (storageCallback != null) storageCallback.onStart(getOperationId(), poAlbumItem.getKey());

					//create album
					IPDAlbumItem poResult = PDStorageControllerFactory.getStorageController(context).renameAlbum((PDAlbumItem) poAlbumItem, "image-video", storageCallback, getAccessInfo());
					if (storageCallback != null) storageCallback.onEnd(getOperationId(), poResult);

				} catch (CloudSDKException eCSEx) {
					if (storageCallback != null)
						storageCallback.onError(getOperationId(), poAlbumItem.getKey(), new PDStorageManagerException(eCSEx));
				} finally {
					// The finally block removes the operation even when an unchecked exception
					// leaves the task.
					removeOperation(getOperationId());
				}
			}
		});
    }

	@Override
	public String replace(IPDAlbumItem aoAlbumItem, IPDStorageCallback<IPDAlbumKey,IPDAlbumItem> aoStorageCallback) throws PDStorageManagerException {
		
		//NOT SUPPORTED
		throw new PDStorageManagerException (CloudSDKException.ErrorCode.ERR_NOT_IMPLEMENTED);
	}

	@Override
	public String retrieve(IPDAlbumKey aoAlbumKey, IPDStorageCallback<IPDAlbumKey,IPDAlbumItem> aoStorageCallback) throws PDStorageManagerException {

		//Not implemented
		throw new PDStorageManagerException (CloudSDKException.ErrorCode.ERR_NOT_IMPLEMENTED);
	}

    @Override
	public String expunge(final IPDAlbumKey aoAlbumKey, IPDStorageCallback<IPDAlbumKey,IPDAlbumItem> aoStorageCallback) {

		final IPDAlbumKey poAlbumKey = aoAlbumKey;

		return startOperation(EPDOperationType.EXPUNGE, poAlbumKey, aoStorageCallback, new OperationTask() {
			@Override
			public void run() {

				try {
					// check if connection has been authenticated
					CloudSDKException oCSSDKException = getAccessError();
					if (oCSSDKException != null) {
						throw new PDStorageManagerException(oCSSDKException);
					}

					//notify start
					if (storageCallback != null) storageCallback.onStart(getOperationId(), poAlbumKey);

					//expunge
					PDStorageControllerFactory.getStorageController(context).loadAlbum((PDAlbumKey)poAlbumKey, storageCallback, getAccessInfo());
					// The step runs through the controller's loadAlbum call for this key; onEnd
					// receives a new item built from the key alone.
					if (storageCallback != null) storageCallback.onEnd(getOperationId(), new PDAlbumItem((PDAlbumKey) poAlbumKey));

				} catch (CloudSDKException eCSEx) {
					if (storageCallback != null)
						storageCallback.onError(getOperationId(), poAlbumKey, new PDStorageManagerException(eCSEx));
				} finally {
					removeOperation(getOperationId());
				}
			}
		});
    }
}
