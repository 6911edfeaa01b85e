/*
 * Base for OSG transfer operations, adding a runner that executes one LCC operation with retries,
 * token checks and a doubling wait between failed attempts. runLccOperation reads its attempt
 * count and first wait from the API configuration and makes sure an access token exists. On each
 * attempt it sets the client version and session token on the controller's operation factory, runs
 * the operation and judges the outcome from the MessageLCCCallback fields. onConnected marks that
 * an attempt made a connection, which resets the wait, and _mustRetry keeps the loop going through
 * an interruption or a pause.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg;

import android.text.TextUtils;

import com.bridato.lcc.LCCException;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.LCCResponse;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.pdstorage.media.BPDPausableOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvPDStorageController;
import com.minonia.util.Log;

public abstract class OsgTransferOperation extends BPDPausableOperation {

	private static final long serialVersionUID = 0l;
	
	private final String TAG = "OsgOperation";
	/**
	 * Cleared before each attempt and set by onConnected, so it reflects only a connection made by
	 * the current run.
	 */
	protected boolean _connectionOccured;
	protected boolean _mustRetry;
	
	protected OsgTransferOperation(
			final Log log, 
			final DvPDStorageController.OperationManager operationManager, 
			final String operationName, 
			final String cloudPath,
            final String dvPath,
            final IAccessInfo accountId,
            final IPDStorageManager.IPDStorageCallback<IPDFileKey, IPDFileItem> storageCallback,
            final IPDFileStorageManager.IPDStorageContentCallback contentCallback,
            final IPDStorageManager.IPDStreamCallback<IPDFileKey> streamCallback) 
	{
		super(log, operationManager, operationName, cloudPath, dvPath, accountId, storageCallback, contentCallback, streamCallback);
	}

protected void onConnected() {
        _connectionOccured = true;
    }
	
	 protected LCCResponse runLccOperation(final OsgPDStorageController.MessageLCCCallback baseCallback, final LCCOperation operation, final String destinationPath, final boolean retryServerOnError, final boolean saveDownloaded) throws PDStorageManagerException {
	        LCCResponse response = null;
	        // Wait in milliseconds, as passed to Thread.sleep, before the next attempt; it doubles
	        // after each failed attempt.
	        int retrieveInterval = _operationManager.getApiConfigManager().getSncQuota();
	        
	        final Object[] arrayOfObject3 = new Object[1];
	        arrayOfObject3[0] = retrieveInterval;
	        // Number of attempts; with zero or less the loop never runs and the method ends in the
	        // IllegalStateException at the bottom.
	        int retryMaxCount = _operationManager.getApiConfigManager().getSncPriority();
	        final Object[] arrayOfObject4 = new Object[1];
	        arrayOfObject4[0] = retryMaxCount;
	        
	        // A missing token is refreshed once before the first attempt, and a failed refresh is
	        // rethrown wrapped in a PDStorageManagerException.
	        if (isTokenMissing()) {
	            try {
	                authenticate();
	            } catch (AuthenticationException e) {
	                throw new PDStorageManagerException(e);
	            }
	        }
	        
	        // Client version and session token are set on the shared factory before every attempt,
	        // so a token refreshed after a 401 is the one the next run uses.
	        for (int i = 0; i < retryMaxCount; i++) {
	        	
	        	 ((OsgPDStorageController.OsgOperationManager) this._operationManager).controller.operationFactory.setClientVersion(_accessInfo.getOwner());
	        	 ((OsgPDStorageController.OsgOperationManager) this._operationManager).controller.operationFactory.setSessionToken(((IAuthenticationManagerEx) DvPDStorageController.OperationManager.getAuthenticationManager()).getTokenByKey(this._accessInfo.getId()));
	        	
	        	_connectionOccured = false;
	        	
	            final Object[] arrayOfObject5 = new Object[1];
	            arrayOfObject5[0] = i + 1;
	            
	            String accessToken = ((IAuthenticationManagerEx) DvPDStorageController.OperationManager
						.getAuthenticationManager()).getTokenByKey(this._accessInfo
						.getId());

                // A missing token here ends the run with ERR_IO instead of another attempt.
                if (accessToken == null) {
                    throw new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_IO,
                            "Request access token is null.");
                }
                
                // The outcome is not returned by run; it is read from baseCallback's response and
                // error fields.
                operation.run();
                
                // A connection resets the back-off interval; the attempt count keeps running.
                if (_connectionOccured) {
                    retrieveInterval = _operationManager.getApiConfigManager().getSncQuota();
                }
                
                if (baseCallback.response != null) {
                    response = baseCallback.response;
                    break;
                } else if (baseCallback.error == null) {
                    // Neither a response nor an error also ends the loop, but leaves response
                    // null, so the method throws IllegalStateException.
                    break;
                } else {
                    boolean tokenExpired = false;
                    // Of LCC errors only a 401 is retried, forcing a token refresh and moving
                    // straight to the next attempt; a 403 maps to ERR_FORBIDDEN and any other
                    // status to OTHER_EXCEPTION, both thrown at once with the status code.
                    if (baseCallback.error instanceof LCCException) {
                        LCCException gotError = (LCCException) baseCallback.error;
                        Object[] arrayOfObject5111 = new Object[1];
                        arrayOfObject5111[0] = gotError.getStatusCode();

                        if (((OsgPDStorageController.OsgOperationManager) this._operationManager).controller.httpHelper != null) {
                            ((OsgPDStorageController.OsgOperationManager) this._operationManager).controller.httpHelper.handleLccException(gotError, accessToken, false);
                        }
                        
                        if (gotError.getStatusCode() == 401) {
                            try {
                                tokenExpired = true;
                                authenticate();
                            } catch (AuthenticationException e) {
                                throw new PDStorageManagerException(e);
                            }
                        } else if (gotError.getStatusCode() == 403) {
                            throw new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_FORBIDDEN, gotError.getStatusCode(),
                                    0, baseCallback.error.getMessage());
                        } else {
                            throw new PDStorageManagerException(CloudSDKException.ErrorCode.OTHER_EXCEPTION, gotError.getStatusCode(),
                                    0, baseCallback.error.getMessage());
                        }
                    } else if (((baseCallback.error instanceof InterruptedException) || (this._state == BPDPausableOperation.STATE.PAUSED)) && !this._mustRetry) {
                        // An interruption or a paused state ends the loop unless _mustRetry is
                        // set, again with no response and so with IllegalStateException.
                        break;
                    }
                    

                    // a refreshed token is retried at once, without waiting
                    if (tokenExpired)
                        continue;
                    
                    // The last attempt throws instead of waiting: with three attempts, the first
                    // two wait and the third throws. A 401 on the last attempt skips this check
                    // and leaves the loop without a response.
                    if (i == retryMaxCount - 1) {
                        throw new PDStorageManagerException(CloudSDKException.ErrorCode.OTHER_EXCEPTION, 0, 0, baseCallback.error.getMessage());
                    }
                    
                    try {
                        Object[] arrayOfObject8 = new Object[1];
                        arrayOfObject8[0] = retrieveInterval;
                        Thread.sleep(retrieveInterval);
                        // With a quota of 1000 and no connection, the waits run 1000, then 2000,
                        // then 4000 ms.
                        retrieveInterval *= 2;
                    } catch (InterruptedException localInterruptedException2) {
                        // The interrupt flag is restored before giving up, and the failure leaves
                        // as an unchecked IllegalStateException rather than a
                        // PDStorageManagerException.
                        Thread.currentThread().interrupt();
                        throw new IllegalStateException(localInterruptedException2);
                    }
                }
            }
	        
	        if (response != null) {
                return response;
            } else {
                throw new IllegalStateException();
            }
	    }
	
	    /**
	     * Forces a refresh for this access info's id; a RuntimeException from the refresh is
	     * swallowed, and success is judged only by whether a token exists afterwards.
	     */
	    private void authenticate() throws AuthenticationException {
        try {
            String key = this._accessInfo.getId();
            ((IAuthenticationManagerEx) DvPDStorageController.OperationManager.getAuthenticationManager()).refreshAccessToken(key, true, null);
        } catch (RuntimeException e) {
            // a failed refresh is detected by the token check below
        }
        if (isTokenMissing()) {
            throw new AuthenticationException(CloudSDKException.ErrorCode.OPERATION_UNAUTHORIZED,
                    "Authentication is not ready. Possibly showing login UI.");
        }
    }
    
    /**
     * Reports the token missing when there is no authentication info, when the token for the
     * access info id is null or empty, or when looking it up throws a RuntimeException.
     */
    private boolean isTokenMissing() {
        boolean isTokenMissing = true;
        
        if (DvPDStorageController.OperationManager.getAuthenticationManager().getAuthenticationInfo() != null) {
            try {
                isTokenMissing = TextUtils.isEmpty(((IAuthenticationManagerEx) DvPDStorageController.OperationManager.getAuthenticationManager()).getTokenByKey(this._accessInfo.getId()));
            } catch (RuntimeException e) {
            }
        }
        return isTokenMissing;
    }
}
