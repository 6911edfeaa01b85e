/*
 * Declares three folder operations on a repository given by an ItemRepositoryQuery. Creating a
 * folder from a FolderItem and listing one both return a FolderNode, deleting returns nothing, and
 * each reports failure as ModelException.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.FolderItem;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.ItemRepositoryQuery;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.DeleteQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FolderDetailQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.FolderNode;

/**
 * Implemented by RemoteFolderManagerImpl.
 */
public interface RemoteFolderManager {

    FolderNode createFolder(ItemRepositoryQuery repo, FolderItem item) throws ModelException;

    /**
     * Takes DeleteQueryParameters rather than a FolderItem, so what is deleted is given by those
     * parameters.
     */
    void deleteFolder(ItemRepositoryQuery repo, DeleteQueryParameters parameters) throws ModelException;

    FolderNode listFolder(ItemRepositoryQuery repo, FolderDetailQueryParameters parameters) throws ModelException;
}
