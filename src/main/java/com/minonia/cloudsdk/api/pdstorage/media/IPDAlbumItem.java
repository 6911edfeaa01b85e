/*
 * Media item keyed by IPDAlbumKey, with a settable path and shared flag.
 */
package com.minonia.cloudsdk.api.pdstorage.media;

public interface IPDAlbumItem extends IPDMediaItem<IPDAlbumKey> {
    public String getPath();
    public void setPath(String path);
    public boolean isShared();
    
}
