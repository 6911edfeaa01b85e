package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.IPDKey;

/**
 * Key of a media item, giving access to its path.
 *
 */
public interface IPDMediaKey extends IPDKey{
    /**
     * Path of the media item this key identifies.
     */
    String getPath();
}
