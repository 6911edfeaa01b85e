/*
 * Holds the user's name, password, MSISDN and auth token in public fields that other code sets
 * directly; the getters only read them back.
 */
package com.vallevel.api.userdirectory;

/**
 * The user known to the user directory.
 */
public class User {

    public String _userName;
    public String _passWord;
    public String _msisdn;
    public String _authToken;

    public String getUserName() {
        return _userName;
    }

    public String getPassword() {
        return _passWord;
    }

    public String getMsisdn() {
        return _msisdn;
    }

    public String getAuthToken() {
        return _authToken;
    }
}
