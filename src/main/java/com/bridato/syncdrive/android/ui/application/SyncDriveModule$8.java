package com.bridato.syncdrive.android.ui.application;

import com.minonia.android.auth.AuthenticationHelper;
import com.minonia.auth.AuthenticationManager;
import com.minonia.auth.AuthenticationStorage;

import java.util.regex.Matcher;

import org.apache.http.Header;
import org.apache.http.HttpRequest;

class SyncDriveModule$8 implements AuthenticationHelper {
    final SyncDriveModule syncDriveModule;
    final AuthenticationManager authenticationManager;
    
    SyncDriveModule$8(final SyncDriveModule syncDriveModule, final AuthenticationManager authenticationManager) {
        this.syncDriveModule = syncDriveModule;
        this.authenticationManager = authenticationManager;
    }
    
    @Override
    public final void setUserId(final String userId) {
        this.authenticationManager.setUserId(userId);
    }
    
    /**
     * Uses find(), so the token may sit anywhere in the value. Returns capture group 1, or null
     * for null, empty or non-matching input.
     */
    @Override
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
    @Override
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
    
    @Override
    public final String getAccessToken() {
        return this.authenticationManager.getAccessToken();
    }
    
    /**
     * Example: abc becomes NWB token="abc" authVersion="1.0". A null argument is formatted as the
     * text null.
     */
    @Override
    public final String formatAuthorizationValue(final String s) {
        return String.format("NWB token=\"%s\" authVersion=\"1.0\"", s);
    }
    
    @Override
    public final String getAuthorizationHeaderName() {
        return "Authorization";
    }
}
