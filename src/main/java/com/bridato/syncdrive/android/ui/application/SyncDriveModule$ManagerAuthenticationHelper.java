package com.bridato.syncdrive.android.ui.application;

import com.minonia.android.auth.AuthenticationHelper;
import com.minonia.auth.AuthenticationManager;
import com.minonia.auth.AuthenticationStorage;

import java.util.regex.Matcher;

import org.apache.http.Header;
import org.apache.http.HttpRequest;

class SyncDriveModule$ManagerAuthenticationHelper implements AuthenticationHelper {
    final SyncDriveModule syncDriveModule;
    final AuthenticationManager authenticationManager;
    
    SyncDriveModule$ManagerAuthenticationHelper(final SyncDriveModule syncDriveModule, final AuthenticationManager authenticationManager) {
        this.syncDriveModule = syncDriveModule;
        this.authenticationManager = authenticationManager;
    }
    
    public final void setUserId(final String userId) {
        this.authenticationManager.setUserId(userId);
    }

    /**
     * The account in use is known by its access token, as the transport's callers name it, so a new token is a new
     * name to the transport's cache. The token is kept: a new one comes only when it is gone or has expired (a
     * new token ends the running operations).
     */
    @Override
    public final String getAccountName() {
        this.authenticationManager.getAuthToken();
        return getAccessToken();
    }

    /**
     * A refused session forgets its token and asks the manager for a fresh one at once, silently.
     */
    @Override
    public final void resetAccount(final String accountName) {
        this.authenticationManager.requestAuthToken(true, true, false);
    }

    /**
     * The session is the token that the request's Authorization header carries.
     */
    @Override
    public final String getSessionId(final HttpRequest httpRequest) {
        return extractToken(getAuthorizationHeader(httpRequest));
    }

    /**
     * Only the current token has a known account: the signed-in user.
     */
    @Override
    public final String getAccountNameForSession(final String sessionId) {
        return sessionId != null && sessionId.equals(getAccessToken()) ? getAccountName() : null;
    }

    @Override
    public final String getAuthToken(final String accountName) {
        return formatAuthorizationValue(getAccessToken());
    }
    
    /**
     * Uses find(), so the token may sit anywhere in the value. Returns capture group 1, or null
     * for null, empty or non-matching input.
     */
    public final String extractToken(final String authorization) {
        String group = null;
        if (authorization != null && !"".equals(authorization)) {
            final Matcher matcher = AuthenticationStorage.tokenPattern.matcher(authorization);
            if (matcher.find()) {
                group = matcher.group(1);
            }
        }
        return group;
    }
    
    /**
     * Returns the first header whose name equals Authorization exactly. The comparison is
     * case-sensitive. Returns null if the request is null or has no such header.
     */
    public final String getAuthorizationHeader(final HttpRequest httpRequest) {
        String value = null;
        if (httpRequest != null) {
            final Header[] allHeaders = httpRequest.getAllHeaders();
            for (int length = allHeaders.length, i = 0; i < length; ++i) {
                final Header header = allHeaders[i];
                if ("Authorization".equals(header.getName())) {
                    value = header.getValue();
                    break;
                }
            }
        }
        return value;
    }
    
    public final String getAccessToken() {
        return this.authenticationManager.getAccessToken();
    }
    
    /**
     * Example: abc becomes NWB token="abc" authVersion="1.0". A null argument is formatted as the
     * text null.
     */
    public final String formatAuthorizationValue(final String s) {
        return String.format("NWB token=\"%s\" authVersion=\"1.0\"", s);
    }
    
    @Override
    public final String getAuthHeaderName() {
        return "Authorization";
    }
}
