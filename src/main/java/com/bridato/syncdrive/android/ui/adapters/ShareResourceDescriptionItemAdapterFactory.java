package com.bridato.syncdrive.android.ui.adapters;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;

/**
 * Makes list adapters over the resources of a share.
 */
public interface ShareResourceDescriptionItemAdapterFactory extends CursorDescriptionItemAdapterFactory<ShareResourceDescriptionItem> {
}
