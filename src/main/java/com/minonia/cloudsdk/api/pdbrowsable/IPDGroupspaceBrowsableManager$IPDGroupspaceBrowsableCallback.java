package com.minonia.cloudsdk.api.pdbrowsable;

import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;

/**
 * <Br> This is the callback you must implement to interact with the SDK asynchronous responses and notifications.
 *
 */
public interface IPDGroupspaceBrowsableManager$IPDGroupspaceBrowsableCallback extends IPDBrowsableManager$IPDBrowsableCallback<IPDGroupspaceKey, IPDGroupspaceItem> {

}
