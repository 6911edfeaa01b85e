package com.minonia.cloudsdk.api.authentication;

import java.util.List;

/**
 * State of the signed-in user and of the spaces the user may access.
 */
public interface IAuthenticationInfo {

    IUser getUser();

    String getUserid();

    List<IAccessInfo> getAccessInfos();

    IAccessInfo getAccessInfo(String accessInfoId);
}
