/*
 * Runs an LCC operation with retries, backoff and token refresh. Each attempt gets the current
 * token for the access info, pushes it and the repository into the factory, and runs the
 * operation. It then reads the outcome that the operation left in the shared VaultLCCCallback.
 * HTTP status codes are passed to MaintenanceMode, and the request helper sees each LCC failure.
 * Every path that does not return a response or rethrow an LCC error ends in an
 * IllegalStateException.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync;

import com.bridato.lcc.LCCException;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.dv.model.Errors;
import com.bridato.lcc.platform.KeyValuePair;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.impl.api.MaintenanceMode;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.DVOperationFactory;
import com.minonia.cloudsdk.utils.transport.http.HttpRequestHelper;
import com.minonia.util.Log;
import com.bridato.lcc.LCCCallback;

public class DvOperationExecutor
{
    private final ApiConfigManager configManager;
    private final Log log;
    private final HttpRequestHelper requestHelper;
    private final MaintenanceMode maintenanceMode;

    public DvOperationExecutor(ApiConfigManager configManager, Log log,
            HttpRequestHelper requestHelper, MaintenanceMode maintenanceMode)
    {
        this.configManager = configManager;
        this.log = log;
        this.requestHelper = requestHelper;
        this.maintenanceMode = maintenanceMode;
    }

    /**
     * The config manager's SNC priority is used as the attempt count and the SNC quota as the
     * first delay in milliseconds, doubling after each wait. With a quota of 1000 and a priority
     * of 3, the method waits 1000 ms, then 2000 ms, and throws after the third failure. A priority
     * of 0 or less skips the loop and goes straight to the IllegalStateException.
     */
    public final LCCResponse executeWithRetry(final DVOperationFactory factory,
            DvOperationExecutor.VaultLCCCallback callback, LCCOperation operation,
            IAccessInfo accessInfo, String idRepo) throws LCCException
    {
        int sncQuota = configManager.getSncQuota();
        int sncPriority = configManager.getSncPriority();
        String idAcessInfo = accessInfo.getId();
        for (int i = 0; i < sncPriority; i++)
        {
            // The token is fetched again on each attempt, so a token refreshed after a 401 or 403
            // is the one used on the retry.
            final String userToken = ((IAuthenticationManagerEx) CloudSDK
                    .getInstance().getAuthenticationManager())
                    .getTokenByKey(idAcessInfo);
            if (factory != null)
            {
                factory.setRepository(idRepo);
                factory.setUserUid(userToken);
            }
            operation.run();

            // The response is checked before the error, and neither field is cleared between
            // attempts, so a success on a later attempt returns even if an earlier error is still
            // stored.
            if (callback.response != null)
            {
                maintenanceMode.setHttpCode2(callback.response.getStatusCode());
                return callback.response;
            }
            else if (callback.error == null)
            {
                break;
            }

            int retryAfter = 0;
            if (callback.error instanceof LCCException)
            {
                LCCException lcce = (LCCException) callback.error;
                maintenanceMode.setHttpCode2(lcce.getStatusCode());
                boolean tokenRefreshFailed = false;

                if (requestHelper != null)
                {
                    requestHelper.handleLccException(lcce, userToken, true);
                }

                switch (lcce.getStatusCode())
                {
                    // On 401 or 403 the token is refreshed and the operation retried. A failed
                    // refresh stops the loop, and the method then throws an IllegalStateException.
                    case 401:
                    case 403:
                        final IAuthenticationManagerEx iAuthenticationManagerEx = (IAuthenticationManagerEx) CloudSDK
                                .getInstance().getAuthenticationManager();
                        tokenRefreshFailed = !iAuthenticationManagerEx
                                .refreshAccessToken(idAcessInfo, true, null);
                        break;

                    default:
                        // only server errors, timeouts and error 2950 are retried
                        if (lcce.getStatusCode() / 100 != 5
                                && lcce.getStatusCode() != 408
                                && !(lcce.getStatusCode() == 400 && lcce.getObject() != null
                                        && lcce.getObject() instanceof Errors
                                        && ((Errors) lcce.getObject()).getErrors() != null
                                        && !((Errors) lcce.getObject()).getErrors().isEmpty()
                                        && ((Errors) lcce.getObject()).getErrors()
                                                .get(0) instanceof com.bridato.lcc.dv.model.Error
                                        && ((com.bridato.lcc.dv.model.Error) ((Errors) lcce
                                                .getObject()).getErrors().get(0)).getCode() != null
                                        && ((com.bridato.lcc.dv.model.Error) ((Errors) lcce
                                                .getObject()).getErrors().get(0)).getCode().intValue() == 2950))
                        {
                            throw (LCCException) callback.error;
                        }
                        KeyValuePair[] headers;
                        headers = lcce.getHeaders();
                        // The last parsable Retry-After header wins, read as seconds; for example,
                        // "Retry-After: 5" gives a 5000 ms wait. A value that is not a plain
                        // integer, such as an HTTP date, is ignored.
                        for (int k = 0; k < headers.length; k++)
                        {
                            KeyValuePair keyValuePair = headers[k];

                            if ("Retry-After".equalsIgnoreCase(keyValuePair.getKey()))
                            {
                                try
                                {
                                    retryAfter = Integer.parseInt(keyValuePair.getValue());
                                }
                                catch (NumberFormatException e)
                                {
                                    // keep the previous value
                                }
                            }
                        }
                }

                if (tokenRefreshFailed)
                {
                    break;
                }
            }
            else if (callback.error instanceof InterruptedException)
            {
                break;
            }

            // On the last attempt the stored error is rethrown, either unchanged as an
            // LCCException or wrapped in an IllegalStateException, instead of sleeping.
            if (i == sncPriority - 1)
            {
                if (callback.error instanceof LCCException)
                {
                    throw (LCCException) callback.error;
                }
                throw new IllegalStateException(callback.error);
            }

            try
            {
                // A server-given Retry-After replaces the doubling delay for this wait only; the
                // quota still doubles afterwards.
                if (retryAfter != 0)
                {
                    Thread.sleep(retryAfter * 1000);
                }
                else
                {
                    Thread.sleep(sncQuota);
                }
            }
            catch (InterruptedException e)
            {
                break;
            }
            sncQuota *= 2;
        }
        throw new IllegalStateException();
    }

    /**
     * Holds the last response or error that the LCC operation reported. The executor reads these
     * fields right after operation.run() returns, so it expects the callbacks to have fired by
     * then.
     */
    public static class VaultLCCCallback implements LCCCallback
    {
        @Override
        public final void onProgress(long available, long total)
        {
        }

        protected LCCResponse response;
        protected Throwable error;

        @Override
        public final void onError(Throwable error)
        {
            this.error = error;
        }

        @Override
        public final void onSuccess(LCCResponse response)
        {
            this.response = response;
        }

    }
}
