/*
 * Implements the OSG form of the file storage controller. Uploads and downloads are wrapped in
 * OsgUploadOperation and OsgDownloadOperation commands and registered under the caller's operation
 * id in the shared operations map. They run later through the continue methods, through
 * registerOperation, or after being rebuilt from a saved instance by resumeOperation. The
 * constructor builds one OSGOperationFactory over an OsgPlatform and takes the shared
 * HttpRequestHelper, and transfer operations reach both through OsgOperationManager's controller
 * reference. When a run ends with the command paused, the caller's IPDOperation is set to PAUSED.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg;

import android.content.Context;

import com.bridato.lcc.platform.android.AndroidPlatformFactory;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.EPDOperationState;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDOperation;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager;
import com.minonia.cloudsdk.impl.IPausedData;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.pdstorage.media.BPDPausableOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileCreateOption;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileKey;
import com.minonia.cloudsdk.impl.pdstorage.media.ServiceUnavailableHandler;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvPDStorageController;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.operations.OSGOperationFactory;
import com.minonia.cloudsdk.utils.transport.http.HttpRequestHelper;
import com.bridato.lcc.LCCResponse;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.operations.DownloadOperation;

public class OsgPDStorageController extends DvPDStorageController {
	
	/**
	 * One factory serves all transfer operations of this controller; runLccOperation sets the
	 * client version and session token on it before each attempt.
	 */
	final OSGOperationFactory operationFactory;
	/**
	 * runLccOperation checks this for null before passing LCC errors to it.
	 */
	final HttpRequestHelper httpHelper;
	
	public OsgPDStorageController(Context context) {
		super(context);
		ICloudSDKShareObject shareObject = CloudSDKShareObjectImpl.getInstance();
		// apiConfigManager and log are inherited fields, so this can only run after
		// super(context); the same config feeds both the platform and the factory.
		OsgConfiguration config = new OsgConfiguration(apiConfigManager,log,shareObject.getClient());
    	operationFactory = 
    			new OSGOperationFactory(
    					new OsgPlatform(
    							AndroidPlatformFactory.createPlatform(context, config),
    							apiConfigManager, log, shareObject.getClient()),
    					config,
    					null,
    					null);
    	
    	httpHelper = shareObject.getHttpRequestHelper();
	}

	@Override
	protected final DvPDStorageController.OperationManager createOperationManager() {
		// Transfer operations cast their manager to OsgOperationManager to reach this controller's
		// factory and helper, and resumeOperation gives resumed commands their manager from here,
		// so the override must keep returning that type.
		return new OsgPDStorageController.OsgOperationManager(this);
	}
	
	@Override
	public final BPDPausableOperation uploadFileAsync(
			final IPDOperation operation,
			final PDFileItem file,
			final String fileName,
			final PDFileCreateOption createOption,
			final IPDStorageManager.IPDStorageCallback<IPDFileKey, IPDFileItem> callback,
			final IAccessInfo accessInfo,
			final ServiceUnavailableHandler serviceUnavailableHandler) {
		// The upload works on a new item built from the key that carries only the hidden flag,
		// creation date and MIME type of file.
		final PDFileItem copy = new PDFileItem(file.getKey());
		copy.setHidden(file.isHidden());
		copy.setCreationDate(file.getCreationDate());
		copy.setMimeType(file.getMimeType());
		final OsgUploadOperation uploadOperation = 
				new OsgUploadOperation(
						log,
						new OsgPDStorageController.OsgOperationManager(this),
						operation.getId(), 
						copy,
						fileName,
						createOption,
						callback,
						accessInfo,
						serviceUnavailableHandler);
		// Registering under the operations lock keeps the map consistent with continueUpload,
		// resumeOperation and registerOperation, which change it under the same lock; nothing runs
		// until the returned command is handed to continueUpload.
		synchronized (operations) {
			operations.put(operation.getId(), uploadOperation);
			return uploadOperation;
		}
	}
	
	@Override
	public final PDFileItem continueUpload(
			final IPDOperation operation,
			final PDFileItem file,
			final BPDPausableOperation commandToResume,
			final IAccessInfo accessInfo) throws PDStorageManagerException {
		PDFileItem uploadedItem;
		boolean result;
		try {
			result = commandToResume.execute();
			// The cast requires a command created by uploadFileAsync or resumed as an
			// OsgUploadOperation; _pdItem is read even when execute returned false, but it is
			// dropped below in that case.
			uploadedItem = ((OsgUploadOperation) commandToResume)._pdItem;
		}
		finally {
			// In finally, so the entry leaves the map whether execute returns or throws.
			synchronized (operations) {
				operations.remove(operation.getId());
			}
		}
		// The pause is copied to the caller's operation only after the entry has left the map; the
		// returned item follows execute's result alone, so a paused run can still return one.
		if(commandToResume.getState() == BPDPausableOperation.STATE.PAUSED) {
			operation.setState(EPDOperationState.PAUSED);
		}
		return !result ? null : uploadedItem;
	}

	@Override
	public final BPDPausableOperation downloadFileAsync(
			final IPDOperation operation,
			final PDFileKey file,
			final IPDFileStorageManager.IPDStorageContentCallback contentCallback,
			final IPDStorageManager.IPDStreamCallback<IPDFileKey> streamCallback, 
			final IAccessInfo accessInfo) {
		IAccessInfo accessInfo2 =((IAuthenticationManagerEx) CloudSDK.getInstance().getAuthenticationManager()).getAccessInfo("1"); 
		 
		OsgDownloadOperation dOperation =  new OsgDownloadOperation(log, new OsgPDStorageController.OsgOperationManager(this), operation.getId(), file, contentCallback, streamCallback, accessInfo2);
		
		synchronized (operations) {
			operations.put(operation.getId(), dOperation);
			return dOperation;
		}
	}

	@Override
	public final PDFileItem continueDownload(
			final IPDOperation operation,
			final PDFileKey file,
			final BPDPausableOperation commandToResume,
			final IPDFileStorageManager.IPDStorageContentCallback contentCallback, 
			final IAccessInfo accessInfo)
			throws PDStorageManagerException {
		// Only OsgTransferOperation commands run; a null or other command returns without touching
		// the operation state, and unlike continueUpload the map entry is left in place.
		if(null != commandToResume) {
			if(commandToResume instanceof OsgTransferOperation) {
				OsgTransferOperation opCommand = (OsgTransferOperation) commandToResume;
					opCommand.execute();
				if(commandToResume.getState() == BPDPausableOperation.STATE.PAUSED) {
					operation.setState(EPDOperationState.PAUSED);
				}
			}
		}
		// null in every case, so downloadFileSync also returns null.
		return null;
	}

	@Override
	public final PDFileItem downloadFileSync(
			final IPDOperation operation,
			final PDFileKey file,
			final IPDFileStorageManager.IPDStorageContentCallback contentCallback,
			final IPDStorageManager.IPDStreamCallback<IPDFileKey> streamCallback, final IAccessInfo accessInfo)
			throws PDStorageManagerException {
		// Builds and registers the command, then runs it at once through continueDownload; the
		// stream callback is passed on as null here.
		final BPDPausableOperation commandToResume = 
				downloadFileAsync(operation, file, contentCallback, null, accessInfo); 

		return 
				null == commandToResume ? 
						null :
							continueDownload(operation, file, commandToResume, contentCallback,accessInfo);
	}

	@Override
	public final <K extends IPDKey, T extends IPDItem<K>> BPDPausableOperation resumeOperation(final IPDOperation operation, final IPDOperation previousOperation, IPausedData savedInstance, IPDStorageManager.IPDStorageResumeCallback<K, T> resumeCallback, IPDStorageManager.IPDStorageCallback<K, T> storageCallback, IAccessInfo accessInfo) {
		OsgTransferOperation opeartionToRun = null;
		// Only a saved OsgTransferOperation with a previous operation is resumed; in any other
		// case nothing is registered and null is returned.
		if(null != savedInstance && savedInstance instanceof OsgTransferOperation && null != previousOperation) {
			opeartionToRun = (OsgTransferOperation) savedInstance;
			// The entry is re-keyed from the previous operation id to the new one in a single
			// locked step.
			synchronized (operations) {
				operations.remove(previousOperation.getId());
				operations.put(operation.getId(),opeartionToRun);
			}
			
			// Log, operation manager, operation id and both callbacks are replaced with those of
			// this controller and the new call, and resetCallback runs before the new callbacks
			// are set.
			opeartionToRun.mLog = this.log;
			opeartionToRun._pdPreviousOperation = previousOperation;
			opeartionToRun._operationManager = this.createOperationManager();
			opeartionToRun._operationId = operation.getId();
			opeartionToRun.resetCallback();
			// The double cast through the raw type lets the caller's generic callbacks be stored
			// under the file key and item types the transfer expects.
			opeartionToRun._resumeCallback = (IPDStorageManager.IPDStorageResumeCallback<IPDFileKey, IPDFileItem>) (IPDStorageManager.IPDStorageResumeCallback) resumeCallback;
			opeartionToRun._storageCallback = (IPDStorageManager.IPDStorageCallback<IPDFileKey, IPDFileItem>) (IPDStorageManager.IPDStorageCallback) storageCallback;
		}else {
		    Object[] arrayOfObject = new Object[1];
			arrayOfObject[0] = operation.getId();
		}
		return opeartionToRun;
	}

	/**
	 * Resumes a paused transfer and drops it from the running operations afterwards.
	 */
	@Override
	public final void registerOperation(final IPDOperation operation, final BPDPausableOperation commandToRegister) {
		// A null command or one that is not an OsgTransferOperation is left alone and the
		// operations map is not touched.
		if(commandToRegister != null) {
			if(commandToRegister instanceof OsgTransferOperation) {
				OsgTransferOperation opCommand = (OsgTransferOperation) commandToRegister;
				// A PDStorageManagerException from resume is caught and not passed on; the caller
				// sees the outcome only through the operation state.
				try {
					opCommand.resume();
					if(commandToRegister.getState() == BPDPausableOperation.STATE.PAUSED) {
						operation.setState(EPDOperationState.PAUSED);
					}
				} catch (PDStorageManagerException e) {
					final Object[] msg = new Object[2];
					msg[0] = e.getMessage();
					msg[1] = e;
				}
				finally {
					synchronized (operations) {
						operations.remove(operation.getId());
					}
				}
			}
		} else {
			final Object[] msg = new Object[1];
			msg[0] = operation.getId();
		}
	}

    /**
     * Collects the outcome of an LCC download: onSuccess keeps the response and onError the error,
     * and runLccOperation reads both fields after the operation has run; progress calls are
     * ignored.
     */
    public static class MessageLCCCallback implements DownloadOperation.DownloadLCCCallback
    {
      protected Throwable error;
      protected LCCResponse response;

      @Override
      public void onDownloadProgress(long current, long total, LCCResponse downloadResponse)
      {
      }

      @Override
      public void onError(Throwable error)
      {
        this.error = error;
      }

      @Override
      public void onProgress(long current, long total)
      {
      }

      @Override
      public void onSuccess(LCCResponse response)
      {
        this.response = response;
      }
    }

    /**
     * Carries a typed reference to the OSG controller, so transfer operations that cast their
     * manager to this type can reach operationFactory and httpHelper.
     */
    public static class OsgOperationManager extends DvPDStorageController.OperationManager
    {
      final OsgPDStorageController controller;

      protected OsgOperationManager(OsgPDStorageController controller)
      {
        super(controller);
        this.controller = controller;
      }
    }
}
