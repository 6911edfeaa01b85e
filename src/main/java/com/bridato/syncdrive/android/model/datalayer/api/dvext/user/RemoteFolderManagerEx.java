/*
 * Declares one call that fetches a FolderNode for a repository query and folder detail parameters,
 * reporting failure as ModelException.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dvext.user;

import com.bridato.syncdrive.android.model.ModelException;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.ItemRepositoryQuery;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FolderDetailQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.FolderNode;

/**
 * Implemented by RemoteFolderManagerExImpl.
 */
public interface RemoteFolderManagerEx {

    FolderNode fetchFolder(ItemRepositoryQuery query, FolderDetailQueryParameters folderDetailQueryParameters) throws ModelException;
}
