/*
 * Album-specific media key type; it adds no members to IPDMediaKey.
 */
package com.minonia.cloudsdk.api.pdstorage.media;

public interface IPDAlbumKey extends IPDMediaKey {
    
}
