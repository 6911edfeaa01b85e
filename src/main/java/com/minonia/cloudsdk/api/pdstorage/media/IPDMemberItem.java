/*
 * A member's contact details and permission; the permission is the only property with a setter.
 */
package com.minonia.cloudsdk.api.pdstorage.media;

public interface IPDMemberItem {

    String getMSISDN();

    String getUid();

    String getEmail();

    String getFirstName();

    String getLastName();

    EPDPermission getPermission();

    void setPermission(EPDPermission permission);
}
