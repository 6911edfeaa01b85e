package com.minonia.cloudsdk.impl.pdstorage.media.rest;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;
import com.minonia.cloudsdk.utils.Utilities;
import com.minonia.util.Log;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Base class of Cloud SDK operations. it provides method for executing operation from Retrofit.
 * @param <Params> Parameters
 * @param <OperationResult> result of operation
 * @param <Result> final wanted result
 * @param <Api> Retrofit Api interface
 */
public abstract class CloudOperation<Params, OperationResult, Result, Api> {
    protected final Log log;
    protected final Api api;

    private boolean cancelled = false;

    protected boolean retryOnAuthError = true;
    protected IAccessInfo accessInfo;
    private Object retryWaitLock;

    public CloudOperation(final Log log, final Api api, final IAccessInfo metadataAccessInfo) {
        this.log = log;
        this.api = api;
        this.accessInfo = metadataAccessInfo;
    }

    /**
     * Sets whether a 401 or 403 answer refreshes the access token and retries, default is true
     * @param retryOnAuthError false to stop at the first authentication error.
     */
    public final void setRetryOnAuthError(final boolean retryOnAuthError) {
        this.retryOnAuthError = retryOnAuthError;
    }

    /**
     * Execute a operation with Retrofit.
     * The method retrieves the retry wait time and the retry count from configuration
     * and retries the internal runOperation if something goes wrong
     * @param params parameters of execution
     * @return the result of operation
     * @throws PDStorageManagerException if the operation fails
     */
    public final Result execute(final Params... params) throws PDStorageManagerException {

        OperationResult result = null;

        if (!cancelled) {
            if (!cancelled) {
                final CloudSDKConfigurationManager configurationManager = (CloudSDKConfigurationManager) CloudSDK.getInstance().getConfigurationManager();
                int waitBase = configurationManager.getConfigManager().getRetryDelay();
                int maxRetry = configurationManager.getConfigManager().getRetryCount();

                // A retry count of zero or less runs no attempt and ends in OPERATION_FAILED. A
                // null result from runOperation also breaks the loop and ends the same way. A
                // PDStorageManagerException thrown by runOperation is not caught here, so it is
                // never retried.
                for (int n = 0; n < maxRetry && !cancelled; ++n) {
                    try {
                        result = runOperation(params);
                        break;
                    } catch (RetrofitError retrofitError) {
                        final Response retrofitResponse = retrofitError.getResponse();
                        if (retrofitResponse != null) {
                            final int httpCode = retrofitResponse.getStatus();
                            // Any HTTP status other than 401 or 403 fails at once, with no retry.
                            if (httpCode != 403 && httpCode != 401) {
                                throw new PDStorageManagerException(ErrorCode.ERR_HTTP_CODE,
                                        httpCode, Utilities.getResponseBody(retrofitResponse), retrofitResponse.getReason());
                            }
                            if (!retryOnAuthError) {
                                // With auth retry off, a 401 or 403 leaves result null, which
                                // gives OPERATION_FAILED, not an HTTP error code.
                                break;
                            }
                            if (!cancelled) {
                                // The refresh-and-continue path skips the backoff wait, but it
                                // still uses up one attempt of maxRetry.
                                try {
                                    ((IAuthenticationManagerEx) CloudSDK.getInstance().getAuthenticationManager()).refreshAccessToken(accessInfo.getId(), true, null);
                                    // retry at once with the refreshed token
                                    continue;
                                } catch (RuntimeException ax) {
                                    throw new PDStorageManagerException(ax);
                                }
                            }
                        }
                        // An error with no response, or a 401/403 seen after cancel, waits with
                        // exponential backoff. A delay of 1000 waits 1000, 2000 and then 4000 ms.
                        // No wait follows the last attempt.
                        if (n < maxRetry - 1) {
                            try {
                                retryWaitLock = new Object();
                                synchronized (retryWaitLock) {
                                    // Object.wait(0) blocks until notified, so the configured
                                    // delay must be positive for the wait to time out.
                                    retryWaitLock.wait(waitBase);
                                    retryWaitLock = null;
                                    waitBase *= 2;
                                }
                            } catch (InterruptedException e) {
                                // An interrupt is treated as a cancel. The loop stops and the call
                                // ends in OPERATION_FAILED.
                                cancelled = true;
                            }
                        }
                    }
                }
            }
        }
        // Once cancelled, any result obtained is dropped and postProcess is not called.
        if (cancelled) {
            result = null;
        }
        if (result == null) {
            throw new PDStorageManagerException(ErrorCode.OPERATION_FAILED);
        } else {
            return postProcess(result, params);
        }
    }

    /**
     * Implementation of the retrofit operation.
     * @param params parameters of execution
     * @return the result of the retrofit operation
     * @throws PDStorageManagerException if the operation fails
     */
    protected abstract OperationResult runOperation(Params... params) throws PDStorageManagerException;

    /**
     * Postprocess the retrofit result.
     * @param operationResult the result of the execute
     * @param params  parameters of the execute
     * @return the final result of the execution
     */
    protected abstract Result postProcess(OperationResult operationResult, Params... params);
}
