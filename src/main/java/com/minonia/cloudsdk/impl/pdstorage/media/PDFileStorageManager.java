/*
 * Handles file requests for one personal-data storage repository: creating or uploading,
 * retrieving metadata, streaming or downloading content, deleting and moving. Each request checks
 * its arguments, registers an OperationTask through startOperation from BPDStorageManager and
 * returns that operation's id. Tasks check access first, call a sync, transfer or hidden
 * controller from PDStorageControllerFactory, and report through the callbacks. Transfer tasks
 * split their work: init checks limits and permissions, starts an asynchronous transfer, and on
 * failure reports to the callback and returns false. run then continues that transfer. Each run
 * method ends with removeOperation in a finally block.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import android.content.Context;
import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;
import com.minonia.cloudsdk.api.EPDOperationState;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDOperation;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.IPDCreateOption;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageResumeCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStreamCallback;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager.IPDStorageContentCallback;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;
import com.minonia.cloudsdk.impl.PDStorageControllerFactory;
import com.minonia.cloudsdk.impl.authentication.AccessInfoImpl;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.pdstorage.BPDStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.IPDStorageController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Binds the base manager to file keys, file items and media keys as destination folders, so the
 * inherited operation registry, access info and config fields serve file operations.
 */
public class PDFileStorageManager extends BPDStorageManager<IPDFileKey, IPDFileItem, IPDMediaKey, com.minonia.cloudsdk.api.pdstorage.IPDStoragePreferences, IPDStorageCallback<IPDFileKey, IPDFileItem>, IPDStorageResumeCallback<IPDFileKey, IPDFileItem>> implements IPDFileStorageManager {
	/**
	 * Built in init and passed to both upload paths in createFile, so it must exist before any
	 * create request.
	 */
	ServiceUnavailableHandler serviceUnavailableHandler;
	@Override
	public String create(final IPDFileItem item, final IPDMediaKey destinationFolder,
			final IPDCreateOption option, final IPDStorageCallback<IPDFileKey,IPDFileItem> callback) throws PDStorageManagerException {
		// The explicit option may be null; createFile then skips date-folder formatting.
		return createFile(item, destinationFolder, option, callback);
	}
	@Override
	public String create(final IPDFileItem item, final IPDMediaKey destinationFolder,
			final IPDStorageCallback<IPDFileKey,IPDFileItem> callback) throws PDStorageManagerException {
		// A fresh default option is built for each call, so no state is shared between create
		// calls.
		final IPDCreateOption option = new PDFileCreateOption();
		return createFile(item, destinationFolder, option, callback);
	}
	@Override
	public String expunge(IPDFileKey item, IPDStorageCallback<IPDFileKey,IPDFileItem> callback) throws PDStorageManagerException {
		final IPDFileKey key = item;
		String operationId =null;
		// A single key is wrapped in a one-element list so deletion follows the same path as the
		// bulk overload.
		if (key != null) {
			final List<IPDFileKey> list = new ArrayList<>(1);
			list.add(key);
			operationId = expunge(list, callback);
		} else {
			// With a null key the error is thrown only when there is no callback; otherwise it is
			// reported with a null id and key, and null is returned.
			if (callback == null) {
				throw new PDStorageManagerException(ErrorCode.INVALID_PARAMETER);
			} else {
				callback.onError(null, null, new PDStorageManagerException(ErrorCode.INVALID_PARAMETER));
			}
		}
		return operationId;
	}
	@Override
	public String retrieve(final IPDFileKey key, final IPDStorageCallback<IPDFileKey,IPDFileItem> callback) {
		final IPDFileKey item = key;
		
		final String operationId = startOperation(EPDOperationType.RETRIEVE, item, callback, new OperationTask(){
			@Override
			public void run() {
				try {
					CloudSDKException error = getAccessError();
					if (error != null) {
						throw new PDStorageManagerException(error);
					}
					// The start notice goes to storageCallback, while local-file results below go
					// straight to the callback argument.
					if (storageCallback != null) {
						storageCallback.onStart(getOperationId(), item);
					}			
					// A key without a server id is treated as a local file path, and no controller
					// is called; a key that is not a PDFileKey fails on this cast.
					if (((PDFileKey)item).getId() == null) {
						// local resource
						File file = new File(item.getPath());
						if (file.exists()) {
							PDFileItem resultItem = new PDFileItem(item);
							resultItem.setLocalPath(item.getPath());
							resultItem.setSize(file.length());
							// The name is set to the full path, not the bare file name.
							resultItem.setName(item.getPath());
							if (callback != null) {
								callback.onEnd(getOperationId(), resultItem);
							}
						} else if (callback != null) {
							callback.onError(getOperationId(), item, new PDStorageManagerException(ErrorCode.ERR_FILENOTFOUND));
						}
					} else {
						// The sync controller fetches remote metadata; its result is also reported
						// through storageCallback.onEnd.
						PDFileItem pdItem = PDStorageControllerFactory.getSyncController(context)
							.getFileAsync((PDFileKey) item, storageCallback, getAccessInfo());
						if (storageCallback != null) {
							storageCallback.onEnd(getOperationId(), pdItem);
						}
					}
				} catch (PDStorageManagerException e) {
					if (storageCallback != null) {
						storageCallback.onError(getOperationId(), item, e);
					}
				} finally {
					// Runs on success and on failure, so the operation never stays registered
					// after the task ends.
					removeOperation(getOperationId());
				}
			}
		});
		return operationId;
	}
	/**
	 * Instantiates a new PD file storage manager.
	 *
	 * @param context the context
	 * @param repoKey the repo key
	 */
	public PDFileStorageManager(final Context context, final String repoKey) {
		// repoKey reaches init as its userid argument.
		init(context, repoKey);
	}
	
	@Override
	public final void release() {
		super.release();
	}

	@Override
	protected final void init(final Context context, final String userid) {
		super.init(context, userid);
		// Created after super.init, and given this manager's log and apiConfigManager plus the
		// manager itself.
		serviceUnavailableHandler = new ServiceUnavailableHandler(context, log, this.apiConfigManager, this);
	}
	
	@Override
	public String retrieveStream(final IPDFileKey item, final IPDStreamCallback<IPDFileKey> callback) {
		// Registered with a null storage callback, so all progress and errors go to the stream
		// callback directly.
		String operationId = startOperation(EPDOperationType.RETRIEVECONTENT, item, null, new OperationTask(){
			BPDPausableOperation transferOperation = null;
			@Override
			public boolean init() {
				boolean ok = false;
				try {
					CloudSDKException error = getAccessError();
					if (error != null) {
						throw new PDStorageManagerException(error);
					}
					
					// verify the file content limit
					final IPDStorageController currCntrlr = 
						PDStorageControllerFactory.getSyncController(context);
					// If no sync controller is returned, the size check is skipped and the
					// download still starts.
					if (currCntrlr != null) {	
						final PDFileItem infos = currCntrlr.getFile((PDFileKey) item, getAccessInfo());
						// The limit is read in kilobytes and converted to bytes with a long
						// multiply. For example, a limit of 500 allows 512000 bytes, so a
						// 600000-byte file is rejected.
						if (infos != null && infos.getSize() > apiConfigManager.getFileLimit() * 1024L) {
							throw new PDStorageManagerException(ErrorCode.ERR_FILE_CONTENT_TOO_LARGE);
						}
					}
					// The stream callback goes in the fourth argument; the content-callback slot
					// is null.
					transferOperation = 
						PDStorageControllerFactory.getTransferController(context).downloadFileAsync(getOperation(getOperationId()), (PDFileKey) item, null, callback, getAccessInfo());
					ok = true;
				} catch (PDStorageManagerException e) {
					if (callback != null) {
						callback.onError(getOperationId(), item, e);
					}
				}
				return ok;
			}
			@Override
			public void run() {
				try {
					// Must run after a successful init, because it resumes the transferOperation
					// handle that init created for the same operation.
					PDStorageControllerFactory.getTransferController(context).continueDownload(getOperation(getOperationId()), (PDFileKey) item, transferOperation, null, getAccessInfo());
				} catch (PDStorageManagerException e) {
					if (callback != null) {
						callback.onError(getOperationId(), item, e);
					}
				} finally {
					removeOperation(getOperationId());
				}
			}
		});
		return operationId;
	}
	
	@Override
	public String retrieveContent(final IPDFileKey item, final IPDStorageContentCallback callback) {
		String operationId = startOperation(EPDOperationType.RETRIEVECONTENT, item, null, new OperationTask(){
			BPDPausableOperation transferOperation = null;
			IPDStorageController controller;
			IPDOperation op = null;
			@Override
			public boolean init() {
				boolean ok = false;
				try {
					CloudSDKException error = getAccessError();
					if (error != null) {
						throw new PDStorageManagerException(error);
					}
					
					// verify the file content limit
					final IPDStorageController currCntrlr = 
						PDStorageControllerFactory.getSyncController(context);
					if (currCntrlr != null) {	
						final PDFileItem infos = currCntrlr.getFile((PDFileKey) item, getAccessInfo());
						if (infos != null && infos.getSize() > apiConfigManager.getFileLimit() * 1024L) {
							throw new PDStorageManagerException(ErrorCode.ERR_FILE_CONTENT_TOO_LARGE);
						}
					}
					
					// find the controller
					if ((item.getContentToken() != null) && (((PDFileKey)item).getId() == null) && (item.getPath() == null)) {
						controller = PDStorageControllerFactory.getHiddenController(context);
					} else {
						controller = PDStorageControllerFactory.getTransferController(context);						
					}
					
					// create the operation
					op = getOperation(getOperationId());
					
					transferOperation = 
						controller.downloadFileAsync(op, (PDFileKey) item, callback, null, getAccessInfo());
					ok = true;
				} catch (PDStorageManagerException e) {
					if (callback != null) {
						callback.onError(getOperationId(), item, e);
					}
				}
				return ok;
			}
			@Override
			public void run() {
				try {
					controller.continueDownload(op, (PDFileKey) item, transferOperation, callback, getAccessInfo());
					// A download that stopped in the paused state is passed to handleOperation
					// before the operation is removed.
					if (op.getState() == EPDOperationState.PAUSED) {
						handleOperation(op, 2048);
					}
				} catch (PDStorageManagerException e) {
					if (callback != null) {
						callback.onError(getOperationId(), item, e);
					}
				} finally {
					removeOperation(getOperationId());
				}
				
			}
		});
		return operationId;
	}
	
	/**
	 * Creates the file.
	 *
	 * @param item the item
	 * @param destinationFolder the destination folder
	 * @param createOption the createOption
	 *             {IPDCreateOption} the optional create
	 * @param callback {IPDStorageCallback} the callback
	 * @return the string
	 * @throws PDStorageManagerException the PD storage manager exception
	 */
	private String createFile(final IPDFileItem item, final IPDMediaKey destinationFolder,
		final IPDCreateOption createOption, final IPDStorageCallback<IPDFileKey, IPDFileItem> callback) throws PDStorageManagerException {
		
		// verify the destination folder name
		String tempDestinationFolder;
		// With no destination, the upload goes to the root folder's path.
		if (destinationFolder == null) {
			tempDestinationFolder = PDFolderKey.getRoot().getPath();
		} else if((destinationFolder instanceof PDFolderKey)) {
			// Only PDFolderKey destinations are accepted; an empty path is rejected, and a
			// relative one gets a leading slash, so "docs" becomes "/docs".
			tempDestinationFolder = ((PDFolderKey) destinationFolder).getPath();
			if (TextUtils.isEmpty(tempDestinationFolder)) {
				throw new PDStorageManagerException(ErrorCode.INVALID_PARAMETER);
			}
			if (!tempDestinationFolder.startsWith("/")) {
				tempDestinationFolder = "/" + tempDestinationFolder;
			}
		} else {
			// item is not a folder except for root folder
			throw new PDStorageManagerException(ErrorCode.INVALID_PARAMETER);
		}
		// A final copy is needed for the anonymous task to capture.
		final String ppath = tempDestinationFolder;
		
		final String operationId = startOperation(EPDOperationType.CREATE, item.getKey(), callback, new OperationTask() {
			IPDStorageController pdSyncStorageController = null;
			BPDPausableOperation transferOperation = null;
			private IPDOperation op = null; 
			@Override
			public boolean init() {
				boolean ok = false;
				try {
					CloudSDKException error = getAccessError();
					if (error != null) {
						throw new PDStorageManagerException(error);
					}
					
					// find the right service controller
					pdSyncStorageController = PDStorageControllerFactory.getSyncController(context);
					
					String pageProcessingPath = ppath;
					final File currFile = new File(item.getLocalPath());
					
					// With auto-format on, the file's last-modified month is appended, so "/docs"
					// becomes "/docs/YYYY/MM". An empty format result keeps the base path. A
					// non-PDFileCreateOption fails on this cast.
					if (createOption != null && (((PDFileCreateOption) createOption)
							.isDestinationFolderAutoFormat())) {
						final String strFormatedFolder = formatDateFolder(currFile);
						if (TextUtils.isEmpty(strFormatedFolder)) {
							pageProcessingPath = ppath;
						} else {
							pageProcessingPath = ppath + "/" + strFormatedFolder;
						}
					}
					
					// The first size check compares the file length with the configured page size,
					// through the shared local file manager.
					if(!shareObject.getLocalFileManager().checkSizeLimit(currFile.length(), apiConfigManager.getPageSize())) {
						throw new PDStorageManagerException(ErrorCode.ERR_FILE_CONTENT_TOO_LARGE, "the file size is greater than the limit authorized.");
					}
					
					// check the permission at service level
					boolean canCreate = loadOperations();
					if (!canCreate) {
						throw new PDStorageManagerException(ErrorCode.ERR_PERMISSION_DENIED, "you don't have the permission to create a new file in the repository " + accountId);
					}
					
					// check the file size if not default repository
					if (!shareObject.isDefaultRepository(accountId)) {
						// Get the shared document size limit if any
						final AccessInfoImpl info = (AccessInfoImpl) getAccessInfo();
						if ((info != null) && info.isGroupspace()) {
							final long availableSize = pdSyncStorageController.getUsedSpace(info);
							// -1 means the space is unknown, and no check is made. Otherwise a
							// value of 0 or less always fails, and a positive value fails when it
							// is smaller than the file. For example, 1000 left with a 1500-byte
							// file is rejected.
							if (availableSize != -1) {
								if ((availableSize <= 0) || (availableSize >= 0 && availableSize < currFile.length())) {
									throw new PDStorageManagerException(ErrorCode.ERR_FILE_CONTENT_TOO_LARGE, "the file size is greater than the limit authorized.");
								}
							}
							// otherwise the available space is unknown and the server manages the upload
						}
					} else {
						checkFileSize(currFile.length());
					}
					op = getOperation(getOperationId());
					// Hidden items go to the hidden controller and skip MIME inference.
					if (((PDFileItem) item).isHidden()) {
						transferOperation = PDStorageControllerFactory.getHiddenController(context)
						.uploadFileAsync(op, (PDFileItem) item, pageProcessingPath, (PDFileCreateOption)createOption, storageCallback, getAccessInfo(), serviceUnavailableHandler);
					}
					else {
						if (TextUtils.isEmpty(((PDFileItem)item).getMimeType())) {
							// mime type from the file extension
							final File localFile = new File(item.getLocalPath());
							final String fileName = localFile.getName();
							// The extension is the text after the last dot. "photo.jpg" gives
							// "jpg"; ".profile" (index 0) and "archive" (index -1) give no
							// extension and a null MIME type.
							final int extensionIndex = fileName.lastIndexOf(".");
							String mimeType = null;
							if (extensionIndex > 0) {
								mimeType = apiConfigManager.getMimeTypeForExtension(fileName.substring(extensionIndex + 1), localFile);
							}
							((PDFileItem)item).setMimeType(mimeType);
						}
						// Any inferred MIME type is written back into the caller's item before the
						// upload starts.
						transferOperation = pdSyncStorageController
							.uploadFileAsync(op, (PDFileItem) item, pageProcessingPath, (PDFileCreateOption)createOption, storageCallback, getAccessInfo(), serviceUnavailableHandler);
					}
					ok = true;
				} catch (PDStorageManagerException e) {
					if (storageCallback != null) {
						storageCallback.onError(getOperationId(), item.getKey(), e);
					}
				}
				return ok;
			}
			
			@Override
			public void run() {
				try {
					if (((PDFileItem) item).isHidden()) {
						PDStorageControllerFactory.getHiddenController(context)
						.continueUpload(op, (PDFileItem) item, transferOperation, getAccessInfo());
					} else {
						pdSyncStorageController.continueUpload(op, (PDFileItem) item, transferOperation, getAccessInfo());
					}
				} catch (PDStorageManagerException e) {
					if (storageCallback != null) {
						storageCallback.onError(getOperationId(), item.getKey(), e);
					}
				} finally {
					// op is still null if init failed before reaching getOperation, so the pause
					// check is guarded. Paused uploads go to handleOperation before the operation
					// is removed.
					if (op != null && op.getState() == EPDOperationState.PAUSED) {
						handleOperation(op, 2048);
					}
					removeOperation(getOperationId());
				}
			}

		});
		return operationId;
	}

	@Override
	public String expunge(	final List<IPDFileKey> items,
			final IPDStorageCallback<IPDFileKey, IPDFileItem> callback) {
		try {
			String operationId = null;
			// verify input
			if (items == null || (items != null && items.isEmpty())) {
				if (callback == null) {
					throw new PDStorageManagerException(ErrorCode.INVALID_PARAMETER);
				} else {
					callback.onError(null, null, new PDStorageManagerException(ErrorCode.INVALID_PARAMETER));
				}
			} else {
				// The first key alone identifies the operation and is the key in the start, end
				// and error notices.
				final IPDFileKey key = items.get(0); // to handle with EPDOperationType
				operationId = startOperation(EPDOperationType.CREATE, key, callback, new OperationTask() {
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
							// check the permission at service level
							boolean canDelete = loadOperations();
							if (!canDelete) {
								throw new PDStorageManagerException(ErrorCode.ERR_PERMISSION_DENIED, "you don't have the permission to delete files in the repository " + accountId);
							}
							// The whole list is copied as media keys and deleted in one controller
							// call.
							PDStorageControllerFactory.getSyncController(context).deleteFiles(
									new ArrayList<IPDMediaKey>(items), storageCallback,
									getAccessInfo());
							if (storageCallback != null) {
								// Completion reports an item built only from the first key, even
								// when several files were deleted.
								storageCallback.onEnd(getOperationId(),
										new PDFileItem(key));
							}
						} catch (PDStorageManagerException e) {
							if (storageCallback != null) {
								storageCallback.onError(getOperationId(), key, e);
							}
						} finally {
							removeOperation(getOperationId());
						}
					}
					
				});
			}
			return operationId;
		} catch (Throwable thrown) {
			// The INVALID_PARAMETER exception thrown above is checked, but this method declares
			// none; rethrowUnchecked lets it leave unchanged.
			throw rethrowUnchecked(thrown);
		}
	}

	@Override
	public String resume(String operationId,
			final IPDStorageResumeCallback<IPDFileKey, IPDFileItem> callback)
			throws PDStorageManagerException {
		// Resuming is delegated entirely to the inherited resumeTask.
		return resumeTask(operationId, callback, null, true);
	}
	
	@Override
	public String move(
			IPDFileKey source,
			IPDFileKey destination,
			IPDStorageCallback<IPDFileKey, IPDFileItem> callback)
			throws PDStorageManagerException {
		String operationId = null;
		// verify input
		if (destination == null || source == null) {
			if (callback == null) {
				throw new PDStorageManagerException(ErrorCode.INVALID_PARAMETER);
			} else {
				callback.onError(null, null, new PDStorageManagerException(ErrorCode.INVALID_PARAMETER));
			}
		} else {
			final IPDFileKey tempKey = source;
			final IPDFileKey tempDest = destination;
			// The operation is registered under the destination key with a null storage callback;
			// start, end and error go to the callback argument directly.
			operationId = startOperation(EPDOperationType.MOVE, tempDest, null, new OperationTask() {
				@Override
				public void run() {
					try {
						CloudSDKException error = getAccessError();
						if (error != null) {
							throw new PDStorageManagerException(error);
						}
						if (callback != null) {
							callback.onStart(getOperationId(), tempDest);
						}
						IPDStorageController cntrlr = PDStorageControllerFactory.getSyncController(context);
						// check the permission at service level
						boolean canRead = loadOperations();
						if (canRead) {
							List<IPDMediaKey> files = new ArrayList<IPDMediaKey>();
							files.add(tempKey);
							
							// The move is one createMediaItem call with flag true and the source
							// as a single-element list. onEnd fires only when it returns a
							// non-null id; a null id produces neither onEnd nor onError.
							Object pdItemId = cntrlr.createMediaItem(getOperationId(), true, tempDest, files, getAccessInfo(), getAccessInfo());
							
							if (pdItemId != null && callback != null) {
								callback.onEnd(getOperationId(), new PDFileItem(tempDest));
							}
						} else {
							throw new PDStorageManagerException(ErrorCode.ERR_PERMISSION_DENIED, "you don't have the permission to copy files in the repository " + accountId);
						}
					} catch (PDStorageManagerException e) {
						if (callback != null) {
							callback.onError(getOperationId(), tempDest,
									new PDStorageManagerException(e));
						}
					} finally {
						removeOperation(getOperationId());
					}
				}
				
			});
		}
		
		return operationId;
	}
	
	@Override
	public IPDFileItem createItem(File f, String autogenId, long realImageSize) {
		// The item is built from the file and the generated id; realImageSize is stored through
		// setCreationDate.
		PDFileItem item = new PDFileItem(f, autogenId);
		item.setCreationDate(realImageSize);
		return item;
	}
	
	@Override
	public IPDFileKey createFileKey(IPDRepositoryKey item, String f) {
		PDFileKey key = null;
		// A null repository key yields a null file key rather than an exception.
		if (item != null) {
			// Access info is looked up by repository name, and the key's repository is set to that
			// info's display name; f is used for both constructor arguments.
			IAccessInfo info = ((IAuthenticationManagerEx) CloudSDK.getInstance().getAuthenticationManager()).getAccessInfo(item.getName());
			key = new PDFileKey(f, f);
			key.setRepository(((AccessInfoImpl)info).getDisplayName());
		}
		return key;
	}
	
	/**
	 * Format a folder path based on the file last modification date.
	 *
	 * @param pdFile the PD file
	 * @return the string
	 */
	private String formatDateFolder(final File pdFile) {
		String strFormatedFolder = null;
		try {
			// A new formatter is made on each call, since SimpleDateFormat instances are not
			// thread-safe. The pattern yields two path segments, year then month.
			final SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy/MM");
		    // The long from lastModified is boxed and formatted as a date. A missing file gives 0,
		    // which still formats to a non-empty folder. Any formatting exception leaves null, so
		    // no dated folder is used.
		    strFormatedFolder =	dateFormater.format(pdFile.lastModified());
		} catch (Exception e) {
			// no dated folder on error
		}
		return strFormatedFolder;
	}

	@Override
	public String replace(IPDFileItem pdMediaItem, IPDStorageCallback<IPDFileKey,IPDFileItem> callback) throws PDStorageManagerException {
		// Replacement is not supported; every call throws ERR_NOT_IMPLEMENTED.
		throw new PDStorageManagerException(ErrorCode.ERR_NOT_IMPLEMENTED);
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable thrown) throws T {
		// At the call site T is inferred as RuntimeException, and the erased cast does nothing at
		// run time. The original throwable is thrown as is, and the declared return value is never
		// produced.
		throw (T) thrown;
	}
}
