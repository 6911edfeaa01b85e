/*
 * Declares access-info lookup and storage by key, token refresh with a force flag and callback,
 * token lookup by key or username, session clearing that may throw AuthenticationException, and
 * token removal.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager.IRefreshTokenCallback;

public interface IAuthenticationManagerEx {

    IAccessInfo getAccessInfo(String key);

    void setAccessInfo(IAccessInfo accessInfo);

    boolean refreshAccessToken(String token, boolean force, IRefreshTokenCallback callback);

    String getTokenByKey(String key);

    String getTokenForUser(String username);

    void clearSession() throws AuthenticationException;

    void removeToken(String token);
}
