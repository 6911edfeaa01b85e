package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;

/**
 * Resources of one type and subtype within a share: a summary group, or a single resource
 * standing for a group of one.
 */
public interface ResourceGroup {

    String getType();

    String getSubType();

    int getCount();

    ShareResourceDescriptionItem getSample();

}
