package com.minonia.auth;

import com.minonia.auth.sng.SnsAuthToken;

/**
 * Single access point for tokens, login state, user id and logout.
 */
public interface AuthenticationManager {

    String getAccessToken();

    String getContextToken();

    boolean isLoggedIn();

    SnsAuthToken requestAuthToken(boolean forceRefresh, boolean isSilentLogin, boolean isFirstCall);

    void logout();

    void setUserId(String userId);

    SnsAuthToken getAuthToken();

    String getUserId();

    /**
     * Makes sure an access token is at hand, fetching one when there is none.
     *
     * @throws AuthModelException when no token could be had
     */
    void validateAccessToken() throws AuthModelException;
}
