/*
 * Records the outcome of one request sent through the callback interface. The operation's run()
 * drives onSuccess or onError, which store the response or failure and pass the HTTP status to the
 * helper's maintenance mode. The helper then reads the flags and errors back through the getters.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCException;
import com.bridato.lcc.LCCResponse;
import com.minonia.cloudsdk.impl.authentication.atp.core.Errors;

public class AtpHelper$LoginResult implements LCCCallback {
    final AtpHelper helper;
    /**
     * Set only by onSuccess with a non-null response, so it stays false after onError.
     */
    protected boolean success;
    protected LCCResponse response;
    protected boolean clientError;
    protected Throwable throwable;
    protected Errors errors;

    protected AtpHelper$LoginResult(AtpHelper paramAtpHelper) {
        helper = paramAtpHelper;
        success = false;
        response = null;
        clientError = false;
        throwable = null;
        errors = null;
    }

    @Override
    public final void onError(Throwable exception) {
        throwable = exception;
        final LCCException lccException;
        // Failures that are not LCCException are stored but leave clientError false and errors
        // null, so throwIfUnauthorized will not turn them into an unauthorized exception.
        if ((throwable != null)
                && (throwable instanceof LCCException)) {
            lccException = (LCCException) throwable;

            final int statusCode = lccException.getStatusCode();
            helper.maintenanceMode.setHttpCode2(statusCode);
            if (lccException.getObject() instanceof Errors) {
                errors = (Errors) lccException.getObject();
            }
            (new Object[1])[0] = statusCode;
            // Only 400 to 499 counts as a client error, e.g. 401 sets the flag while 503 does not.
            if ((statusCode >= 400)
                    && (statusCode < 500)) {
                clientError = true;
            }
        }
    }

    @Override
    public final void onSuccess(LCCResponse paramLCCResponse) {
        response = paramLCCResponse;
        if (response != null) {
            helper.maintenanceMode.setHttpCode2(response.getStatusCode());
        }
        // A null response counts as failure even though onSuccess was called.
        success = (response != null);
    }

    @Override
    public final void onProgress(long current, long total) {
    }

    public final boolean isSuccess() {
        return success;
    }

    public final LCCResponse getResponse() {
        return response;
    }

    public final boolean isClientError() {
        return clientError;
    }

    public final Errors getErrors() {
        return errors;
    }

}
