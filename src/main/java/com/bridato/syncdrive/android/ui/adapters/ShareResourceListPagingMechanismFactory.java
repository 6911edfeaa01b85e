package com.bridato.syncdrive.android.ui.adapters;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;

/**
 * Narrows the cursor paging factory to share resources so it can be injected as its own type.
 */
public interface ShareResourceListPagingMechanismFactory extends CursorListPagingMechanismFactory<ShareResourceDescriptionItem> {
}
