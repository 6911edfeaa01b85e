/*
 * Declares the file operations behind the data layer: listing items, reading one item's detail,
 * deleting one or many items, and checking storage space for a byte count or a file.
 */
package com.bridato.syncdrive.android.model.workers;

import com.bridato.syncdrive.android.model.ModelException;
import com.minonia.auth.AuthModelException;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FileDetailQueryParameters;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ItemQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.detail.DetailDescriptionItem;
import java.util.List;

/**
 * Implemented by FileControllerImpl.
 */
public interface FileController {

    /**
     * Takes both a query and a GUI callback typed to the same container it returns; unlike the
     * other lookups it declares no checked exception.
     */
    DescriptionContainer<DescriptionItem> queryItems( ListQueryDto queryDto, ListGuiCallback<DescriptionContainer<DescriptionItem>> guiCallback);

    DetailDescriptionItem getItemDetail(ItemQueryDto itemQueryDto) throws ModelException;

    Path deleteItem(ItemQueryDto queryDto) throws ModelException, AuthModelException;

    /**
     * Batch form of deleteItem: takes a list of item queries and answers with a list of Paths.
     */
    List<Path> deleteItems(List<ItemQueryDto> deleteFilesList) throws ModelException, AuthModelException;

    Boolean checkFreeSpace(long bytes);

    /**
     * Space can be checked from a file's detail parameters here or from a raw size in
     * hasSpaceForBytes, each flagged by forUpload.
     */
    Boolean hasSpaceForFile(FileDetailQueryParameters params, boolean forUpload) throws ModelException, AuthModelException;

    Boolean hasSpaceForBytes(long fileSize, boolean forUpload) throws ModelException, AuthModelException;
}
