/*
 * Cloud operation typed on StorageObject with Boolean results; it adds nothing.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

import com.minonia.mct.sdk.transfer.StorageObject;

public class DeleteFileOrFolderCloudOperation extends CloudOperation<StorageObject, Boolean, Boolean> {

}
