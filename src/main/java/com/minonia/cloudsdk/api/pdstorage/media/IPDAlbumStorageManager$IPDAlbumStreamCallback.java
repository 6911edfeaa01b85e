package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager$IPDStreamCallback;

/**
 * Stream callback parameterised by album key. It adds no methods.
 */
public interface IPDAlbumStorageManager$IPDAlbumStreamCallback 
extends IPDStorageManager$IPDStreamCallback<IPDAlbumKey> {    

}
