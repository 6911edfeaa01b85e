package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.IPDKey;

/**
 * This interface specify the key structure for IPDGroupspaceItem.
 *
 */
public interface IPDGroupspaceKey extends IPDKey {
    
    /**
     * Get repository key.
     */
    public IPDRepositoryKey getRepositoryKey();
    
    /**
     * Get group space path.
     * @return path
     */
    public String getPath();

}
