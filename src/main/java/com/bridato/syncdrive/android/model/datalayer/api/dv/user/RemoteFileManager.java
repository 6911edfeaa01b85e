/*
 * Declares the contract for remote file access: looking up a single file node by query or by name,
 * listing nodes by request, status and order, fetching content with a path callback, deleting, and
 * marking favorites, plus control of tasks and cache. Lookups, listings, the content fetch, delete
 * and favorite declare ModelException. cancelTasks, processStatus, release, isRunning, isCached
 * and clearCache do not, so implementations must report failures there by other means.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.FileContentInfo;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.FileRequestItem;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.ItemRepositoryQuery;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.DeleteQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FileDetailQueryParameters;
import com.bridato.syncdrive.android.model.manager.dto.FileCacheInfo;
import com.bridato.syncdrive.android.model.transport.FileTask.Callback;
import com.minonia.storage.file.Status;

import java.util.List;

public interface RemoteFileManager {

    FileNode getFileNode(ItemRepositoryQuery repo, FileDetailQueryParameters feature)
            throws ModelException;

    FileNode getFileNodeByName(ItemRepositoryQuery repo,
                               FileDetailQueryParameters feature, String filename)
            throws ModelException;

    /**
     * Returns a boxed Boolean, so the type allows a null result and callers should not unbox it
     * blindly.
     */
    Boolean markFavorite(long featureId, boolean featureName) throws ModelException;

    List<FileNode> getFileNodes(ItemRepositoryQuery repo, FileRequestItem req, Status sts,
                                String order, String sourceFolder, boolean searchPaths)
            throws ModelException;

    List<FileNode> getFileNodesByStatus(Status status, boolean remoteDeletedOnly)
            throws ModelException;

    /**
     * Besides returning the FileContentInfo, this takes a Callback<Path> through which the
     * implementation can report back.
     */
    FileContentInfo getFileContent(FileDetailQueryParameters param,
                                   FileCacheInfo feature, long size, Callback<Path> featureName, Status sts)
            throws ModelException;

    void deleteFile(ItemRepositoryQuery repo, DeleteQueryParameters feature)
            throws ModelException;

    void cancelTasks();

    void processStatus(Status status, Callback<Path> callback);

    void release();

    boolean isRunning();

    boolean isCached(long type);

    FileNode getFileNodeInfo(ItemRepositoryQuery repo, FileDetailQueryParameters feature)
            throws ModelException;

    void clearCache();
}
