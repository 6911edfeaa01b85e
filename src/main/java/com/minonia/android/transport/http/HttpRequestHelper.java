package com.minonia.android.transport.http;

import android.text.TextUtils;

import com.bridato.lcc.LCCException;
import com.minonia.android.auth.AuthenticationHelper;
import com.minonia.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;

/**
 * Resets the stored account when a response or exception carries an authentication failure status.
 */
public class HttpRequestHelper {
	
	private final Log log;

	/**
	 * Helper to interact with authentication
	 */
	private final AuthenticationHelper authenticationHelper;

	public HttpRequestHelper(Log log, AuthenticationHelper authenticationHelper) {
		this.log = log;
		this.authenticationHelper = authenticationHelper;
	}

	/**
	 * Handles the status of the given response.
	 */
	public final void logResponse(org.apache.http.HttpRequest httpRequest, HttpResponse httpResponse) {
		int status = -1;
		// The account is looked up from the session attached to the request, not from the
		// response.
		final String userAccountName = authenticationHelper.getAccountNameForSession(authenticationHelper.getSessionId(httpRequest));
		if (httpResponse != null) {
			StatusLine sl = httpResponse.getStatusLine();
			if (sl != null) {
				status = sl.getStatusCode();
			}
		}

		// A missing response or status line leaves status at -1, and nothing is reset.
		handleStatus(userAccountName, status, true);
	}
	
	/**
	 * Handles the status of the given exception.
	 */
	public final void logException(LCCException ex, String userAccount, boolean httpHttps) {
		int status = -1;
		if (ex != null) {
			status = ex.getStatusCode();
		}

		handleStatus(userAccount, status, httpHttps);
	}

	/**
	 * Handle modification of account,session data in case of authentication failed message
	 *
	 * @param userAccountName
	 * @param status
	 * @param enable
	 */
	private void handleStatus(String userAccountName, int status, boolean enable) {
		if (status != -1) {
			// 401 always resets the account; 403 resets it only when enable is true. logResponse
			// always passes true. An empty account name never triggers a reset.
			if ((status == HttpStatus.SC_UNAUTHORIZED) || ((status == HttpStatus.SC_FORBIDDEN) && enable)) {
				if (!TextUtils.isEmpty(userAccountName)) {
					authenticationHelper.resetAccount(userAccountName);
				}
			}
		}
	}

}
