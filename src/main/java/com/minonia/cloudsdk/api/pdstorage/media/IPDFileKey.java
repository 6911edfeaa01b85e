/*
 * Media key for files; it adds a content token accessor.
 */
package com.minonia.cloudsdk.api.pdstorage.media;

public interface IPDFileKey extends IPDMediaKey {

    String getContentToken();


}
