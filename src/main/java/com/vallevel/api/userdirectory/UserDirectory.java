package com.vallevel.api.userdirectory;

import java.util.List;
import java.util.Map;

/**
 * User directory API: account, authentication and storage of the user.
 */
public interface UserDirectory {

    void login() throws UserDirectoryException;

    void logout() throws UserDirectoryException;

    void createAccount(Map<AccountParameterKey, Object> parameterList) throws UserDirectoryException;

    void finalizeAccount(String smsCode) throws UserDirectoryException;

    void forgotPassword(String email) throws UserDirectoryException;

    void requestSmsCode();

    void setAuthentication(Map<AccountParameterKey, Object> parameterList) throws UserDirectoryException;

    AuthenticationState getAuthenticationState();

    User getUser();

    List<Device> getDevices();

    /** The last storage known; when wait is true, also asks the server for it again. */
    Storage retrieveStorage(boolean wait) throws UserDirectoryException;

    void retrieveRemoteAccounts() throws UserDirectoryException;

    void setPushToken(String token) throws UserDirectoryException;

    void registerObserver(UserDirectoryObserver observer) throws UserDirectoryException;

    void unregisterObserver(UserDirectoryObserver observer) throws UserDirectoryException;
}
