/*
 * Read-only owner contact details: the member fields minus permission.
 */
package com.minonia.cloudsdk.api.pdstorage.media;

public interface IPDOwnerItem {

    String getMSISDN();

    String getUid();

    String getEmail();

    String getFirstName();

    String getLastName();

}
