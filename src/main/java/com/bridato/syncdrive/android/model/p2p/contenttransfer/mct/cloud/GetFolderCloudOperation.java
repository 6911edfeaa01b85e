package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

import com.minonia.containers.DescriptionItem;
import com.minonia.mct.sdk.transfer.Folder;

import java.util.List;

public class GetFolderCloudOperation extends CloudOperation<Folder, List<DescriptionItem>, Folder> {

}
