package com.minonia.android.auth;

import org.apache.http.HttpRequest;

/**
 * What the transport layer needs to know of the signed-in accounts: the current account, its
 * token and header, and the account of a session whose request was refused.
 */
public interface AuthenticationHelper {

    /** @return name of the account in use, or null when none is signed in. */
    String getAccountName();

    /** @return the authentication token of the given account. */
    String getAuthToken(String accountName);

    /** @return name of the header that carries the token. */
    String getAuthHeaderName();

    /** @return the session id that the request carries, or null. */
    String getSessionId(HttpRequest httpRequest);

    /** @return the account that the session belongs to, or null. */
    String getAccountNameForSession(String sessionId);

    /** Forgets the token of an account whose requests are refused, so the next one signs in again. */
    void resetAccount(String accountName);
}
