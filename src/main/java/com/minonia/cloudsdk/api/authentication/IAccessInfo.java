package com.minonia.cloudsdk.api.authentication;

import java.util.Date;
import java.util.Map;

/**
 * Access to one space (the user's own, id "1", or a groupspace): its token and permissions.
 */
public interface IAccessInfo {

    String getName();

    String getId();

    String getAccessToken();

    Date getAccessTokenExpirationDate();

    EPermission getPermissions();

    String getOwner();

    void refreshAccessToken(IAuthenticationManager.IRefreshTokenCallback callback);

    boolean isMine();

    Map<String, String> getAdditionalInfos();
}
