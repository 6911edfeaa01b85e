/*
 * Repository item, keyed by repository key, adding only a settable string map of client
 * attributes.
 */
package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.IPDItem;

import java.util.Map;

public interface IPDRepositoryItem extends IPDItem<IPDRepositoryKey> {


    Map<String, String> getClientAttributes();

    void setClientAttributes(Map<String, String> clientAttributes);
}
