/*
 * Narrows CursorListPagingMechanismFactory to ShareDescriptionItem as a single non-generic type
 * with no members of its own.
 */
package com.bridato.syncdrive.android.ui.adapters;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;

public interface ShareListPagingMechanismFactory extends CursorListPagingMechanismFactory<ShareDescriptionItem> {
}
