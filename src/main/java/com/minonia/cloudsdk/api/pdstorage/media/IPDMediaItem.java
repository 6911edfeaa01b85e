/*
 * Describes the metadata of a stored media item. It is generic over its media key type so that
 * each kind of media supplies its own key, and its repository key ties it to a repository.
 */
package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface IPDMediaItem<K extends IPDMediaKey> extends IPDItem<K> {

    long getSize();
    
    String getUri();

    IPDAuthor getAuthor();

    String getParentPath();

    IPDRepositoryKey getRepositoryKey();

    List<IPDItem<IPDKey>> getContents();

    String getVersion();

    String getVersionCreated();

    Date getDeletionDate();

    boolean getDeleted();

    Map<String, String> getClientAttributes();

    Map<EPDSystemAttributesKey, Object> getSystemAttributes();

    /**
     * This is the only setter in this interface; every other property here is read-only.
     */
    void setClientAttributes(Map<String, String> clientAttributes);
    
    IPDContentPermission getContentPermission();
}
