/*
 * Decides from an HTTP status code whether an authentication token should be removed from the
 * SDK's authentication manager. Codes come from a finished Apache request/response pair, an
 * LCCException or a RESTException, and all three paths end in handleStatusCode. A 401 always
 * resets the token, a 403 resets it only when clearToken is true, and -1 marks a missing code and
 * changes nothing. The token is removed only if it is non-empty.
 */
package com.minonia.cloudsdk.utils.transport.http;

import android.text.TextUtils;

import com.bridato.lcc.LCCException;
import com.bridato.rest.RESTException;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.impl.authentication.atp.AuthenticationStorage;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.util.Log;

import java.util.regex.Matcher;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;

public class HttpRequestHelper {
    private final Log logger;

    public HttpRequestHelper(final Log logger) {
        this.logger = logger;
    }

    /**
     * @param request http request
     * @param result  http response
     */
    public final void onHttpResult(final org.apache.http.HttpRequest request, final HttpResponse result) {
        // retrieve token from request
        String header = null;
        // Takes the first header named exactly "Authorization", compared case-sensitively; any
        // later such header is ignored.
        if (request != null) {
            Header[] allHeaders = request.getAllHeaders();
            for (Header head : allHeaders) {
                if ("Authorization".equals(head.getName())) {
                    header = head.getValue();
                    break;
                }
            }
        }

        String token = null;
        if (!TextUtils.isEmpty(header)) {
            // The token is capture group 1 of the first match of
            // AuthenticationStorage.TOKEN_PATTERN. With no match the token stays null.
            Matcher matcher = AuthenticationStorage.TOKEN_PATTERN.matcher(header);
            if (matcher.find()) {
                token = matcher.group(1);
            }
        }

        // retrieve status code from result
        int statusCode = -1;
        // With a null response or a null status line the code stays -1, which handleStatusCode
        // skips.
        if (result != null) {
            StatusLine statusLine = result.getStatusLine();
            statusCode = statusLine == null ? -1 : statusLine.getStatusCode();
        }

        // clearToken is passed as true, so both 401 and 403 from a completed call remove the
        // token.
        handleStatusCode(token, statusCode, true);
    }

    /**
     * @param lccEx     exception
     * @param clearToken if true also clear the token (for 403 status code)
     */
    public final void handleLccException(final LCCException lccEx, final String token, final boolean clearToken) {
        // A null exception maps to -1, so nothing is removed.
        handleStatusCode(token, lccEx != null ? lccEx.getStatusCode() : -1, clearToken);
    }

    /**
     * @param restEx     exception
     * @param clearToken ignored; a 403 status code always clears the token
     */
    public final void handleRestException(final RESTException restEx, final String token, final boolean clearToken) {
        handleStatusCode(token, restEx != null ? restEx.getStatusCode() : -1, true);
    }

    /**
     * @param clearToken if true also clear the token (for 403 status code)
     */
    private void handleStatusCode(final String token, final int statusCode, final boolean clearToken) {
        boolean resetToken = false;
        // Example: 403 with clearToken false matches neither branch, so resetToken stays false and
        // the token is kept.
        if (statusCode != -1) {
            if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                resetToken = true;
            } else if (statusCode == HttpStatus.SC_FORBIDDEN && clearToken) {
                resetToken = true;
            } else {
            	Object[] args = {statusCode, clearToken};
            }
        }

        if (resetToken) {
        	Object[] args = {statusCode};
            // A null or empty token means nothing is removed, even on 401. The cast throws
            // ClassCastException if the manager is not an IAuthenticationManagerEx.
            if (!TextUtils.isEmpty(token)) {
            	Object[] args1 = {token};
                ((IAuthenticationManagerEx) CloudSDK.getInstance().getAuthenticationManager())
                        .removeToken(token);
            }
        }
    }
}
