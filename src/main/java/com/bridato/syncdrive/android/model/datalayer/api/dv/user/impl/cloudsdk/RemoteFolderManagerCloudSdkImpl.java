/*
 * Creates, lists and deletes folders through the cloud SDK's FOLDER storage manager, in a
 * repository resolved by name from the query. Each public operation resolves a repository key,
 * gets the folder manager for it and makes the SDK call with one of two inner callbacks. It then
 * reads what that callback recorded by the time the call returns and turns it into a FolderNode or
 * a ModelException. Listing maps the returned items through the inherited PDItemToNodeMapper, and
 * deletion expunges one folder key per branch path. A CloudSDKException from any step is rewrapped
 * as a ModelException.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.cloudsdk;

import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFolderManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.FolderItem;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.ItemRepositoryQuery;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.DeleteQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FolderDetailQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.FolderNode;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.EPDItemType;
import com.minonia.cloudsdk.api.EPDStatus;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.IPaginatedList;
import com.minonia.cloudsdk.api.pdbrowsable.PDBrowsableManagerException;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryStorageManager;
import com.minonia.util.Log;

import java.util.List;

import javax.inject.Inject;

import lombok.SneakyThrows;

public class RemoteFolderManagerCloudSdkImpl implements RemoteFolderManager
{
	private final Log log;
	private static final String COMMA = ",";
	
    /**
     * Listing callback: onEnd stores the folder key and the collected items, or the failure to
     * read them, and getFolderNode builds the result from those fields afterwards; onStart,
     * onProgress, onProgressItem and onError keep no state.
     */
    private class SimpleFolderBrowsableCallback extends PDItemToNodeMapper implements IPDFolderStorageManager.IPDFolderBrowsableCallback
    {
		/**
		 * Set only in onEnd; getFolderNode uses its path as the node's repository.
		 */
		IPDFolderKey folderKey;

        List<IPDItem> items;

        /**
         * Holds the failure from collecting pages in onEnd, in which case items stays null.
         */
        CloudSDKException readError;

        @Override
        public void onStart(String operationId, IPDFolderKey key)
        {
            IPDFolderKey folderKey = key;
            log.d("RemoteFolderManagerCloudSdkImpl", "listFolder - started, operationId = " + operationId + " for folder = " + folderKey.getPath() );
        }

        @Override
        public void onProgress(String operationId, IPDFolderKey key, int source, int size, IPage page)
        {
        }

        @Override
        public void onProgressItem(String operationId, IPDFolderItem item, int index, EPDStatus status)
        {
        }

        @Override
		public void onEnd(String operationId, IPDFolderKey key,
				IPaginatedList result) {
            folderKey = key;
            try {
                // collectItems walks the paginated result; if it throws, items stays null and
                // getFolderNode reports readError instead.
                items = collectItems(result);
            } catch (CloudSDKException e) {
                log.d("RemoteFolderManagerCloudSdkImpl", "listFolder - cannot readPages " + e);
                readError = e;
            }
        }

        @Override
        public void onError(String operationId, IPDFolderKey key, PDBrowsableManagerException error)
        {
            IPDFolderKey folderKey = key;
            log.d("RemoteFolderManagerCloudSdkImpl", "listFolder - error, operationId = " + operationId + " for folder = " + folderKey.getPath() + " = " + error);
        }

        @SneakyThrows
        public FolderNode getFolderNode()
        {
            // A null list means onEnd collected nothing: either collecting failed and readError is
            // set, or onEnd did not run, for example after onError, which records nothing, so the
            // ModelException then has an empty message.
            if ( items == null )
            {
                throw readError != null ? new ModelException(readError) : new ModelException("");
            }

            FolderNode folderNode = new FolderNode();
            folderNode.setRepository(folderKey.getPath());

            // Items are split by key type into files and subfolders, and any other type is
            // dropped; the casts rely on FILE keys belonging to IPDFileItem and FOLDER keys to
            // IPDFolderItem.
            for (IPDItem item : items)
            {
            	if(item.getKey().getType() == EPDItemType.FILE)
            	{
            		IPDFileItem fileItem = (IPDFileItem) item;
                	
                	folderNode.getFiles().add( toFileNode(fileItem) );
            	}
            	else if(item.getKey().getType() == EPDItemType.FOLDER)
            	{
            		IPDFolderItem folderItem = (IPDFolderItem) item;
                	
                	folderNode.getFolders().add( toFolderNode(folderItem) );
            	}
                
            }

            return folderNode;
        }
    }

    /**
     * Creation callback: onEnd keeps the created item and onError keeps the failure, and
     * getFolderNode reads them after the create call returns.
     */
    private class SimpleFolderStorageCallback extends PDItemToNodeMapper implements IPDFolderStorageManager.IPDFolderStorageCallback
    {
        PDStorageManagerException exception;
        IPDFolderItem folderItem;
        @Override
        public void onStart(String operationId, IPDFolderKey key)
        {
            IPDFolderKey folderKey = key;
           log.d("RemoteFolderManagerCloudSdkImpl",  "started, operationId = " + operationId + " for file = " + folderKey.getPath() );
        }

        @Override
        public void onProgress(String operationId, IPDFolderKey key, IPDStorageProgressInfo progressInfo)
        {
            IPDFolderKey folderKey = key;
            log.d("RemoteFolderManagerCloudSdkImpl",  "progress, operationId = " + operationId + " for file = " + folderKey.getPath() + ", bytes transferred = " +  progressInfo.getTransferred()   + " / " + progressInfo.getTotal());
        }

        @Override
        public void onEnd(String operationId, IPDFolderItem item)
        {
            IPDFolderItem folderItem = item;
            log.d("RemoteFolderManagerCloudSdkImpl",  "finished, operationId = " + operationId + " for file = " + folderItem );
            this.folderItem = folderItem;
        }

        @Override
        public void onError(String operationId, IPDFolderKey key, PDStorageManagerException error)
        {
            IPDFolderKey folderKey = key;
            log.d("RemoteFolderManagerCloudSdkImpl",  "error, operationId = " + operationId + " for file = " + folderKey.getPath() + " = " + error);
            this.exception = error;
        }
        
        @SneakyThrows
        public FolderNode getFolderNode()
        {
        	// A recorded item wins, then a recorded error is thrown, otherwise null is returned.
        	FolderNode folderNode = null ;
            if( folderItem != null ){
            	folderNode = toFolderNode(folderItem);
            } else if( exception != null ){
              	throw new ModelException(exception);
            }
            return folderNode ;
        }
    }


    @Inject
    public RemoteFolderManagerCloudSdkImpl(Log log)
    {
        this.log =log;

    }


    /**
     * Picks the FOLDER data class manager for the repository.
     */
    private static IPDFolderStorageManager getFolderStorageManager(IPDRepositoryKey path) throws CloudSDKException
    {
        CloudSDK cloudSDK = CloudSDK.getInstance();
        // The cast assumes the manager returned for EDataClassKey.FOLDER implements
        // IPDFolderStorageManager.
        IPDFolderStorageManager folderStorage =  (IPDFolderStorageManager)
                cloudSDK.getPDStorageManager(path, EDataClassKey.FOLDER);
        return folderStorage;
    }



    /**
     * Builds a repository key from the query's repository name through the REPOSITORY storage
     * manager; returns null when the query is null or the name is empty, and callers pass that
     * null on to getFolderStorageManager and createFolderKey.
     */
    private static IPDRepositoryKey getRepositoryKey(ItemRepositoryQuery query) throws CloudSDKException
    {
        IPDRepositoryKey repoKey = null;

        if ( query != null && !TextUtils.isEmpty(query.getRepositoryName()) )
        {
            CloudSDK cloudSDK = CloudSDK.getInstance();
            IPDRepositoryStorageManager repositoryManager =
                    (IPDRepositoryStorageManager) cloudSDK.getPDStorageManager(null, EDataClassKey.REPOSITORY);
            repoKey = repositoryManager.createKey(query.getRepositoryName());
        }
        return repoKey;
    }



    /**
     * Creates the SDK item from the folder's path, submits it with the storage callback and
     * returns the mapped node; the repository key and folder manager are resolved a second time
     * for the create call.
     */
    @Override
    @SneakyThrows
    public final FolderNode createFolder(ItemRepositoryQuery query, FolderItem folder)
    {
        FolderNode node = null;
        try
        {
            SimpleFolderStorageCallback callback = new SimpleFolderStorageCallback();

            IPDFolderStorageManager folderStorage = getFolderStorageManager(getRepositoryKey(query));
            IPDFolderItem folderItem = folderStorage.createItem(folder.getPath());
            getFolderStorageManager(getRepositoryKey(query)).create(folderItem, null, callback);
            node = callback.getFolderNode();
        }
        catch (CloudSDKException e)
        {
            throw new ModelException(e);
        }
        // Null when the callback recorded neither an item nor an error.
        return node;
    }

    
    /**
     * Lists only the folder named by the first branch, and returns null without calling the SDK
     * when there are no branches; sort, count and filter go to retrieveContentList, and the result
     * comes from the browsable callback.
     */
    @Override
    @SneakyThrows
    public final FolderNode listFolder(ItemRepositoryQuery query,FolderDetailQueryParameters parameters)
    {
    	
    	FolderNode node = null ;
    	
		if (parameters.getListOfBranches() != null
				&& parameters.getListOfBranches().size() != 0) { 

			String path = parameters.getListOfBranches().get(0).getPath();

			String sortField = null;

			if (parameters.getSort() != null
					&& parameters.getSort().getField() != null) {
				sortField = parameters.getSort().getField();
				// A comma after position 0 marks a multi-field sort, and fields are paired with
				// sort types by index, so getSortType must have at least as many comma-separated
				// entries. For example, field "name,size" with type "asc,desc" builds
				// "name+asc,size+desc," and the trailing comma is cut. A single field is passed
				// unchanged, and its sort type is ignored.
				if (sortField.indexOf(COMMA) > 0) {
					String[] field = sortField.split(COMMA);
					String[] sortType = parameters.getSort().getSortType().split(COMMA);
					StringBuilder sb = new StringBuilder();
					int count = 0;
					for (String fields : field) {
						sb.append(fields).append("+").append(sortType[count++]).append(",");
					}
					String SortStr = sb.toString();
					SortStr = SortStr.substring(0, SortStr.lastIndexOf(COMMA));
					sortField = SortStr;
				}
			}

			String filter = parameters.getFilter();
			// the page is not passed on to the SDK
			parameters.getPage();
			// The count may be null and is handed to the SDK as it is.
			Integer count = parameters.getCount();

			try {

				SimpleFolderBrowsableCallback callback = new SimpleFolderBrowsableCallback();
				IPDRepositoryKey repoKey = getRepositoryKey(query);

				IPDFolderStorageManager folderStorage = getFolderStorageManager(repoKey);
				// The folder key combines the resolved repository key, which may be null, with the
				// first branch's path.
				IPDFolderKey folderKey = folderStorage.createFolderKey(repoKey,path);
				folderStorage.retrieveContentList(folderKey, sortField, count,filter, callback);
				
				node = callback.getFolderNode();
			} catch (CloudSDKException e) {
				throw new ModelException(e);
			}
		}
		return node;
	}

    @Override
    @SneakyThrows
    public final void deleteFolder(ItemRepositoryQuery query, DeleteQueryParameters parameters)
    {
    	
    	String filePath = null ;
    	
		if (parameters.getListOfBranches() != null
				&& parameters.getListOfBranches().size() > 0) {
			// Each branch prefers getFilePath and falls back to getPath when it is empty. Earlier
			// branches are expunged in the loop; the last branch's value is expunged below.
			int branchCount = 0;
			for (Path branchPath : parameters.getListOfBranches()) {
				// For branches A, B and C, A is expunged when B is reached and B when C is
				// reached; C is handled by the block below.
				if (branchCount++ > 0) {
					expungeFolder(query, filePath);
				}
				filePath = branchPath.getFilePath();
				if (TextUtils.isEmpty(filePath)) {
					filePath = branchPath.getPath();
				}
			}
		}
		
		try {
			IPDRepositoryKey repositoryKey = getRepositoryKey(query);
			IPDFolderStorageManager manager = getFolderStorageManager(repositoryKey);
			IPDFolderKey folderKey = manager.createFolderKey(repositoryKey, filePath);
			// Expunge gets a null callback, so its outcome is not observed here; only a
			// CloudSDKException thrown by the call itself becomes a ModelException.
			manager.expunge(folderKey, null);
		} catch(CloudSDKException ex){
			throw new ModelException(ex);
		}
    }

    /**
     * Expunges one folder path in the query's repository, resolving the repository key and manager
     * again on each call; deleteFolder uses it for every branch but the last.
     */
    @SneakyThrows
    private void expungeFolder(ItemRepositoryQuery query, String filePath)
    {
        try {
            IPDRepositoryKey repositoryKey = getRepositoryKey(query);
            IPDFolderStorageManager manager = getFolderStorageManager(repositoryKey);
            manager.expunge(manager.createFolderKey(repositoryKey, filePath), null);
        } catch (CloudSDKException ex) {
            throw new ModelException(ex);
        }
    }
}
