/*
 * Runs an LCC operation with retries, reading its outcome from a VaultLCCCallback that the
 * operation reports into. Each attempt copies the current user id and tokens from the
 * authentication manager into the factory and runs the operation. It then returns the recorded
 * response, or sorts the recorded error to decide whether to renew auth, wait and retry, or throw.
 * The fallback wait doubles after each retry, and the error from the final attempt is rethrown.
 */
package com.bridato.syncdrive.android.model.util.sync.dv;

import com.bridato.lcc.LCCException;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.dv.DVOperationFactory;
import com.bridato.lcc.dv.model.Errors;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.android.transport.http.HttpRequestHelper;
import com.minonia.auth.AuthenticationManager;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DvOperationExecutor {
    private final ApiConfigManager apiConfigManager;

    private final Log log;

    private final AuthenticationManager authenticationManager;

    private final HttpRequestHelper httpRequestHelper;

    @Inject
    public DvOperationExecutor(ApiConfigManager apiConfigManager, Log log, AuthenticationManager authenticationManager,
                               HttpRequestHelper httpRequestHelper) {
        this.apiConfigManager = apiConfigManager;
        this.log = log;
        this.authenticationManager = authenticationManager;
        this.httpRequestHelper = httpRequestHelper;
    }

    /**
     * Requires lccOperation.run() to report to vaultLCCCallback before it returns, since the
     * fields are read straight after the call. A maxAttempt of zero or less skips the loop and
     * ends in IllegalStateException, as does an attempt with neither field set or an interruption.
     * Example with a 500 ms initial interval and four attempts that all fail with 503 and no
     * Retry-After: waits of 500, 1000 and 2000 ms, then the fourth error is thrown.
     */
    public final LCCResponse executeWithRetry(final DVOperationFactory dvOperationFactory ,
                                              final DvOperationExecutor$VaultLCCCallback vaultLCCCallback,
                                              final LCCOperation lccOperation) throws Throwable {
        int sleepInMilliSec = apiConfigManager.getHttpInitialRetryInterval();
        Object[] objects1 = new Object[1];
        objects1[0] = sleepInMilliSec;

        final int maxAttempt = apiConfigManager.getHttpMaxAttempt();
        objects1 = new Object[1];
        objects1[0] = maxAttempt;

        for (int currentAttempt = 0; currentAttempt < maxAttempt; currentAttempt++) {
            objects1 = new Object[1];
            objects1[0] = currentAttempt + 1;

            // The user (its id is the context token) and the tokens are pushed into the factory on
            // every attempt, so a token renewed after a 401/403 is used by the retry.
            if (dvOperationFactory != null) {
                dvOperationFactory.setUserId(authenticationManager.getContextToken());
                dvOperationFactory.setContextToken(authenticationManager.getContextToken());
                dvOperationFactory.setAccessToken(authenticationManager.getAccessToken());
            }

            // Captured before the run and passed to logException with any failure of this attempt.
            String accessToken = authenticationManager.getAccessToken();
            lccOperation.run();
            if (vaultLCCCallback.response != null) {
                // The status code goes to the maintenance-mode check on success as well as on an
                // LCCException.
                apiConfigManager.handleMaintenanceMode(vaultLCCCallback.response.getStatusCode());
                return vaultLCCCallback.response;

            } else if (vaultLCCCallback.exception != null) {

                int currentRetryTime = 0;
                if (vaultLCCCallback.exception instanceof LCCException) {
                    LCCException ex = (LCCException) vaultLCCCallback.exception;
                    objects1 = new Object[1];
                    objects1[0] = ex.getStatusCode();

                    apiConfigManager.handleMaintenanceMode(ex.getStatusCode());
                    if (httpRequestHelper != null) {
                        httpRequestHelper.logException(ex, accessToken, true);
                    }

                    // A 401 or 403 renews the token and retries after the usual delay. A 5xx, a
                    // 408, or a 400 whose first error code is 2950 retries and honours a
                    // Retry-After header given in whole seconds. Every other status is thrown at
                    // once, without a retry.
                    if (ex.getStatusCode() == 401 ||
                            ex.getStatusCode() == 403 ) {
                        authenticationManager.getAuthToken();
                    } else if (ex.getStatusCode() / 100 == 5
                            || ex.getStatusCode() == 408
                            || (ex.getStatusCode() == 400 && isResetCodeAvailable(ex))) {
                        KeyValuePair[] headers = ex.getHeaders();
                        for (KeyValuePair header : headers) {
                            if ("Retry-After".equalsIgnoreCase(header.getKey())) {
                                objects1 = new Object[1];
                                objects1[0] = header.getValue();
                                try {
                                    currentRetryTime = Integer.parseInt(header.getValue());
                                } catch (NumberFormatException e) {
                                    // a malformed value keeps the previous delay
                                }
                            }
                        }
                    } else {
                        throw vaultLCCCallback.exception;
                    }
                } else if (vaultLCCCallback.exception instanceof InterruptedException) {
                    // An InterruptedException from the operation stops retrying and ends in
                    // IllegalStateException. Any other non-LCC throwable falls through to the
                    // backoff and is retried.
                    break;
                }

                // Checked after the error is sorted, so a retryable error on the last attempt is
                // thrown rather than slept on.
                if (currentAttempt == maxAttempt - 1) {
                    throw vaultLCCCallback.exception;
                }

                try {
                    if (currentRetryTime != 0) {
                        objects1 = new Object[1];
                        objects1[0] = currentRetryTime;
                        // Retry-After is in seconds, so a value of 3 becomes a 3000 ms sleep. The
                        // doubling below still applies to the fallback interval afterwards.
                        Thread.sleep(currentRetryTime * 1000);
                    } else {
                        objects1 = new Object[1];
                        objects1[0] = sleepInMilliSec;
                        Thread.sleep(sleepInMilliSec);
                    }
                } catch (InterruptedException e) {
                    break;
                }
                sleepInMilliSec *= 2;
            } else {
                break;
            }
        }
        throw new IllegalStateException();
    }

    /**
     * True only when the exception carries an Errors object whose first entry is a dv Error with
     * code 2950; a missing link anywhere in that chain gives false.
     */
    private boolean isResetCodeAvailable(LCCException ex) {
        return ex.getObject() != null &&
                ex.getObject() instanceof Errors &&
                ((Errors) ex.getObject()).getErrors() != null &&
                ((Errors) ex.getObject()).getErrors().size() > 0 &&
                ((Errors) ex.getObject()).getErrors().get(0) instanceof com.bridato.lcc.dv.model.Error &&
                ((com.bridato.lcc.dv.model.Error) ((Errors) ex.getObject()).getErrors().get(0)).getCode() != null &&
                ((com.bridato.lcc.dv.model.Error) ((Errors) ex.getObject()).getErrors().get(0)).getCode() == 2950;
    }
}
