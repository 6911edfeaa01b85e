/*
 * Manages groupspaces on Android: it creates, deletes, renames and resizes them, reads single
 * groupspaces or ones reached through a link, edits member lists, and pages through the listing of
 * groupspaces. Each public operation wraps its work in an OperationTask and hands it to
 * startOperation, or to startMemberOperation for member edits. Inside the task it checks for an
 * access error, reports onStart, calls a remote controller, reports onEnd or onError, and always
 * removes the operation in a finally block. Three collaborators share the work: the controller
 * from PDStorageControllerFactory, the csStorageController, and the cloudShareController, which
 * keeps the local share records in step with the server. fetchPage re-enters the content listing
 * with the key of a recorded operation thread.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import android.content.Context;
import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EPDOperationState;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.EPDStatus;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDPaginatedListCallback;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager.IPDBrowsableCallback;
import com.minonia.cloudsdk.api.pdbrowsable.PDBrowsableManagerException;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageInfoCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageResumeCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStoragePreferences;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.EPDPermission;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager.IPDGroupspaceStorageCallback;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager.IPDGroupspaceStorageMembersCallback;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMemberItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;
import com.minonia.cloudsdk.impl.BPDManager.BPDOperationThread;
import com.minonia.cloudsdk.impl.BPDManager.OperationTask;
import com.minonia.cloudsdk.impl.PDStorageControllerFactory;
import com.minonia.cloudsdk.impl.api.PageImpl;
import com.minonia.cloudsdk.impl.api.PaginatedListImpl;
import com.minonia.cloudsdk.impl.authentication.AccessInfoImpl;
import com.minonia.cloudsdk.impl.authentication.IAuthenticationListenerRegistration;
import com.minonia.cloudsdk.impl.authentication.atp.ATPAuthenticationManager;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.pdstorage.BPDStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.IPDCloudShareController;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.CloudShareControllerFactory;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.ICloudShareController;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.CsPDStorageController;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.model.ShareAuth;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Groupspace storage manager built on the generic BPDStorageManager. It also acts as the
 * IPageScrolling source that paginated lists call back into to load further pages.
 */
public class PDGroupspaceStorageManager extends BPDStorageManager<IPDGroupspaceKey, IPDGroupspaceItem, IPDMediaKey, IPDStoragePreferences, IPDStorageCallback<IPDGroupspaceKey, IPDGroupspaceItem>, IPDStorageResumeCallback<IPDGroupspaceKey, IPDGroupspaceItem>> implements IPDGroupspaceStorageManager, IPageScrolling<IPDGroupspaceKey, IPDGroupspaceItem> {
    /**
     * Keeps the local share records for groupspaces and issues the share-level server calls. It is
     * built in the constructor, released when the token is refreshed, and used by almost every
     * operation.
     */
    ICloudShareController cloudShareController;
    /**
     * Controller for groupspace calls that take an access info: name updates, lookup by key or
     * link, member updates, share auths and refreshes of groupspaces that belong to others.
     */
    protected IPDCloudShareController csStorageController;

    /**
     * Calls super.init first, which sets up the inherited context, log and operation bookkeeping.
     * The two controllers are then created in order, because the share controller factory is given
     * this.log and this.shareObject from the base manager.
     */
    public PDGroupspaceStorageManager(Context context) {
        super.init(context, "1");
        // The cs controller holds only the Android context, so it does not depend on the share
        // controller built on the next line.
        this.csStorageController = new CsPDStorageController(context);
        // Receives the inherited log and shareObject, so it has to be created after super.init.
        this.cloudShareController = CloudShareControllerFactory.create(context, this.log, this.shareObject);
    }

    /**
     * Runs the base release, then unregisters this manager from the SDK authentication manager.
     * The cast assumes the authentication manager also implements
     * IAuthenticationListenerRegistration.
     */
    @Override
    public final void release() {
        super.release();
        ((IAuthenticationListenerRegistration) CloudSDK.getInstance().getAuthenticationManager()).removeListener(this);
    }

    /**
     * After the base class handles the new token, the share controller is released. Any state it
     * held under the old token is dropped and is not reused. The null check covers a controller
     * the factory did not provide.
     */
    @Override
    public final void onTokenRefreshed() {
        super.onTokenRefreshed();
        if (this.cloudShareController != null) {
            this.cloudShareController.release();
        }
    }

    /**
     * Always throws ERR_NOT_IMPLEMENTED and never calls the callback, so callers have to expect
     * the exception here.
     */
    @Override
    public void getInfo(IPDStorageInfoCallback iPDStorageInfoCallback) throws PDStorageManagerException {
        throw new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_NOT_IMPLEMENTED);
    }

    /**
     * Creates a groupspace on the server. On success it records a local share and an owner access
     * info for the new repository, then reports the created item. The media key argument is not
     * used; the operation is keyed by the item's own key.
     */
    @Override
    public String create(IPDGroupspaceItem iPDItem, IPDMediaKey iPDKey, IPDStorageCallback<IPDGroupspaceKey,IPDGroupspaceItem> iPDStorageCallback) {
        final IPDGroupspaceItem iPDGroupspaceItem = iPDItem;
        // The task runs inside the operation thread that startOperation creates. getOperationId()
        // inside it returns the id that create returns to the caller.
        return startOperation(EPDOperationType.CREATE, iPDGroupspaceItem.getKey(), iPDStorageCallback, new OperationTask() {
            @Override
            public void run() {
                try {
                    // An access error is turned into an exception, so it reaches the same catch
                    // block as failures from the server and is reported through onError.
                    CloudSDKException accessError = PDGroupspaceStorageManager.this.getAccessError();
                    if (accessError != null) {
                        throw new PDStorageManagerException(accessError);
                    }
                    if (PDGroupspaceStorageManager.this.storageCallback != null) {
                        PDGroupspaceStorageManager.this.storageCallback.onStart(getOperationId(), iPDGroupspaceItem.getKey());
                    }
                    // The token is read before the create call so that it can be stored in the new
                    // access info. The server call may take a while, and the token is captured
                    // once at the start.
                    String authToken = PDGroupspaceStorageManager.this.getAuthToken();
                    // Returns the created item, or null when the server gives nothing back. The
                    // caller's item is then marked clean whatever the result, so its pending name
                    // and size changes count as sent.
                    PDGroupspaceItem pDGroupspaceItem = (PDGroupspaceItem) PDStorageControllerFactory.getController(PDGroupspaceStorageManager.this.context).createGroupspace((PDGroupspaceItem) iPDGroupspaceItem, PDGroupspaceStorageManager.this.storageCallback, PDGroupspaceStorageManager.this.getAccessInfo());
                    ((PDGroupspaceItem) iPDGroupspaceItem).resetDirty();
                    // All result handling sits inside this check. The share record and the access
                    // info for the new groupspace are created even without a storage callback.
                    if (pDGroupspaceItem != null || PDGroupspaceStorageManager.this.storageCallback != null) {
                        // A non-null result is the success path. It registers the share, stores
                        // access info and ends the operation with onEnd. A null result falls
                        // through to the INVALID_PARAMETER error below.
                        if (pDGroupspaceItem != null) {
                            PDGroupspaceStorageManager.this.cloudShareController.createShare(pDGroupspaceItem);
                            ATPAuthenticationManager aTPAuthenticationManager = (ATPAuthenticationManager) CloudSDK.getInstance().getAuthenticationManager();
                            // The new access info is named after the groupspace and keyed by its
                            // repository id. It takes the current time and the signed-in user's id
                            // as owner. The true flag is passed through to AccessInfoImpl
                            // unexplained.
                            AccessInfoImpl accessInfoImpl = new AccessInfoImpl(pDGroupspaceItem.getName(), ((PDGroupspaceKey) pDGroupspaceItem.getKey()).getRepositoryId(), new Date(), true, aTPAuthenticationManager.getAuthenticationInfo().getUserid());
                            accessInfoImpl.setAccessToken(authToken);
                            accessInfoImpl.setMine(true);
                            // Total and available are both set to the requested maximum size,
                            // because a freshly created groupspace holds no data yet. For example,
                            // a maxSize of 1000 gives total 1000 and available 1000.
                            if (accessInfoImpl.getStorageInfo() != null) {
                                ((PDStorageInfoImpl) accessInfoImpl.getStorageInfo()).setTotal(iPDGroupspaceItem.getMaxSize());
                                ((PDStorageInfoImpl) accessInfoImpl.getStorageInfo()).setAvailable(iPDGroupspaceItem.getMaxSize());
                            }
                            // Storing this access info lets later calls look up the new repository
                            // by id. For example, isOwnRepository and retrieve read it back, and
                            // isMine is true here because setMine(true) was called.
                            aTPAuthenticationManager.setAccessInfo(accessInfoImpl);
                            if (PDGroupspaceStorageManager.this.storageCallback != null) {
                                PDGroupspaceStorageManager.this.storageCallback.onEnd(getOperationId(), pDGroupspaceItem);
                            }
                            // Returns early so that the error report below runs only when the
                            // server returned no item.
                            return;
                        }
                        // Reached only when pDGroupspaceItem is null and the enclosing check
                        // passed, so storageCallback is non-null here.
                        PDGroupspaceStorageManager.this.storageCallback.onError(getOperationId(), iPDGroupspaceItem.getKey(), new PDStorageManagerException(CloudSDKException.ErrorCode.INVALID_PARAMETER));
                    }
                } catch (PDStorageManagerException e) {
                    if (PDGroupspaceStorageManager.this.storageCallback != null) {
                        PDGroupspaceStorageManager.this.storageCallback.onError(getOperationId(), iPDGroupspaceItem.getKey(), e);
                    }
                } finally {
                    // Runs on success, on a caught error and on the early return alike, so the
                    // operation is always removed from the manager's bookkeeping.
                    PDGroupspaceStorageManager.this.removeOperation(getOperationId());
                }
            }
        });
    }

    /**
     * Removes a groupspace. For the user's own repository it deletes the groupspace on the server.
     * For a repository owned by someone else it refreshes the groupspace with that repository's
     * access info. In both cases the local share record is dropped and an item built from the key
     * alone is reported.
     */
    @Override
    public String expunge(IPDGroupspaceKey iPDKey, IPDStorageCallback<IPDGroupspaceKey,IPDGroupspaceItem> iPDStorageCallback) {
        final IPDGroupspaceKey iPDGroupspaceKey = iPDKey;
        return startOperation(EPDOperationType.EXPUNGE, iPDGroupspaceKey, iPDStorageCallback, new OperationTask() {
            @Override
            public void run() {
                try {
                    CloudSDKException accessError = PDGroupspaceStorageManager.this.getAccessError();
                    if (accessError != null) {
                        throw new PDStorageManagerException(accessError);
                    }
                    if (PDGroupspaceStorageManager.this.storageCallback != null) {
                        PDGroupspaceStorageManager.this.storageCallback.onStart(getOperationId(), iPDGroupspaceKey);
                    }
                    // The key has to be a PDGroupspaceKey, because its repository id decides which
                    // path runs and which access info is used.
                    String repositoryId = ((PDGroupspaceKey) iPDGroupspaceKey).getRepositoryId();
                    // Ownership comes from the stored access info for this repository. With no
                    // access info the result is false, so the non-owner path runs.
                    if (PDGroupspaceStorageManager.isOwnRepository(repositoryId)) {
                        PDStorageControllerFactory.getController(PDGroupspaceStorageManager.this.context).deleteGroupspace((PDGroupspaceKey) iPDGroupspaceKey, PDGroupspaceStorageManager.this.storageCallback, PDGroupspaceStorageManager.this.getAccessInfo());
                    } else {
                        // The access info is looked up by repository id, not taken from
                        // getAccessInfo(), because the groupspace belongs to another user.
                        PDGroupspaceStorageManager.this.csStorageController.refreshGroupspace((PDGroupspaceKey) iPDGroupspaceKey, ((IAuthenticationManagerEx) CloudSDK.getInstance().getAuthenticationManager()).getAccessInfo(repositoryId));
                    }
                    // Runs after both server paths. If either path throws, the catch block skips
                    // this step and the local share record is kept.
                    PDGroupspaceStorageManager.this.cloudShareController.removeShare(((PDGroupspaceKey) iPDGroupspaceKey).getId());
                    if (PDGroupspaceStorageManager.this.storageCallback != null) {
                        // The reported item carries only the key, because the groupspace no longer
                        // exists and there is nothing else to report.
                        PDGroupspaceStorageManager.this.storageCallback.onEnd(getOperationId(), new PDGroupspaceItem(iPDGroupspaceKey));
                    }
                } catch (PDStorageManagerException e) {
                    if (PDGroupspaceStorageManager.this.storageCallback != null) {
                        PDGroupspaceStorageManager.this.storageCallback.onError(getOperationId(), iPDGroupspaceKey, e);
                    }
                } finally {
                    PDGroupspaceStorageManager.this.removeOperation(getOperationId());
                }
            }
        });
    }

    /**
     * Sends member additions together with a request tag through the share controller. A null item
     * makes the call throw INVALID_PARAMETER at once instead of starting an operation. When an
     * access error exists, null is returned and no task runs.
     */
    @Override
    public String addMembers(final IPDGroupspaceItem iPDGroupspaceItem, final List<IPDMemberItem> list, final String requestTag, final IPDGroupspaceStorageMembersCallback iPDGroupspaceStorageMembersCallback) throws PDStorageManagerException {
        if (iPDGroupspaceItem != null) {
            return startMemberOperation(EPDOperationType.ADD_MEMBERS, iPDGroupspaceItem.getKey(), iPDGroupspaceStorageMembersCallback, new OperationTask() {
                @Override
                public void run() {
                    try {
                        if (iPDGroupspaceStorageMembersCallback != null) {
                            iPDGroupspaceStorageMembersCallback.onStart(getOperationId(), iPDGroupspaceItem.getKey());
                        }
                        // onEnd is sent only when the controller returns true. A false result ends
                        // the operation silently, with neither onEnd nor onError.
                        if (PDGroupspaceStorageManager.this.cloudShareController.addMembersNotify(iPDGroupspaceItem, list, requestTag) && iPDGroupspaceStorageMembersCallback != null) {
                            iPDGroupspaceStorageMembersCallback.onEnd(getOperationId(), iPDGroupspaceItem);
                        }
                    } catch (PDStorageManagerException e) {
                        if (iPDGroupspaceStorageMembersCallback != null) {
                            iPDGroupspaceStorageMembersCallback.onError(getOperationId(), iPDGroupspaceItem.getKey(), e);
                        }
                    } finally {
                        PDGroupspaceStorageManager.this.removeOperation(getOperationId());
                    }
                }
            });
        }
        // Reached only when the item is null, because the non-null branch always returns.
        throw new PDStorageManagerException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
    }

    /**
     * Applies a changed member list through csStorageController.addMembers, using the manager's
     * access info. It follows the same rules as addMembers: a null item throws INVALID_PARAMETER,
     * and onEnd is sent only on a true result.
     */
    @Override
    public String updateMembers(final IPDGroupspaceItem iPDGroupspaceItem, final List<IPDMemberItem> list, final IPDGroupspaceStorageMembersCallback iPDGroupspaceStorageMembersCallback) throws PDStorageManagerException {
        if (iPDGroupspaceItem != null) {
            return startMemberOperation(EPDOperationType.UPDATE_MEMBERS, iPDGroupspaceItem.getKey(), iPDGroupspaceStorageMembersCallback, new OperationTask() {
                @Override
                public void run() {
                    try {
                        if (iPDGroupspaceStorageMembersCallback != null) {
                            iPDGroupspaceStorageMembersCallback.onStart(getOperationId(), iPDGroupspaceItem.getKey());
                        }
                        // The controller decides from the list how existing members change. A
                        // false return leaves the callback with neither onEnd nor onError.
                        if (PDGroupspaceStorageManager.this.csStorageController.addMembers(iPDGroupspaceItem, list, PDGroupspaceStorageManager.this.getAccessInfo()) && iPDGroupspaceStorageMembersCallback != null) {
                            iPDGroupspaceStorageMembersCallback.onEnd(getOperationId(), iPDGroupspaceItem);
                        }
                    } catch (PDStorageManagerException e) {
                        if (iPDGroupspaceStorageMembersCallback != null) {
                            iPDGroupspaceStorageMembersCallback.onError(getOperationId(), iPDGroupspaceItem.getKey(), e);
                        }
                    } finally {
                        PDGroupspaceStorageManager.this.removeOperation(getOperationId());
                    }
                }
            });
        }
        throw new PDStorageManagerException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
    }

    /**
     * Pushes local edits of an owned groupspace to the server. The name and the maximum size
     * travel on separate paths, and only the changed fields are sent. The caller's item is then
     * brought in line with what the server returned, and the share record is updated from it.
     */
    @Override
    public String replace(IPDGroupspaceItem iPDItem, IPDStorageCallback<IPDGroupspaceKey,IPDGroupspaceItem> iPDStorageCallback) {
        final IPDGroupspaceItem iPDGroupspaceItem = iPDItem;
        return startOperation(EPDOperationType.REPLACE, iPDGroupspaceItem.getKey(), iPDStorageCallback, new OperationTask() {
            @Override
            public void run() {
                try {
                    CloudSDKException accessError = PDGroupspaceStorageManager.this.getAccessError();
                    if (accessError != null) {
                        throw new PDStorageManagerException(accessError);
                    }
                    if (PDGroupspaceStorageManager.this.storageCallback != null) {
                        PDGroupspaceStorageManager.this.storageCallback.onStart(getOperationId(), iPDGroupspaceItem.getKey());
                    }
                    // Only the owner may rename or resize. Anyone else gets MISSING_PERMISSION
                    // after onStart has already been sent.
                    if (!iPDGroupspaceItem.isOwner()) {
                        throw new PDStorageManagerException(CloudSDKException.ErrorCode.MISSING_PERMISSION, "The client is not the owner of the groupspace.");
                    }
                    IPDGroupspaceItem pDGroupspaceItem = iPDGroupspaceItem;
                    // Starts from the caller's item, so with nothing changed no server call is
                    // made. The same item then counts as the result.
                    if (((PDGroupspaceItem) iPDGroupspaceItem).nameHasChanged()) {
                        pDGroupspaceItem = PDGroupspaceStorageManager.this.csStorageController.updateGroupspace((PDGroupspaceItem) iPDGroupspaceItem, PDGroupspaceStorageManager.this.getAccessInfo());
                    }
                    // Given the result of the name update, so when both fields changed the size
                    // update sees the new name. For example, a rename followed by a resize makes
                    // two server calls, one after the other.
                    if (((PDGroupspaceItem) iPDGroupspaceItem).maxSizeHasChanged()) {
                        pDGroupspaceItem = PDStorageControllerFactory.getController(PDGroupspaceStorageManager.this.context).updateGroupspaceAsync((PDGroupspaceItem) pDGroupspaceItem, PDGroupspaceStorageManager.this.storageCallback, PDGroupspaceStorageManager.this.getAccessInfo());
                    }
                    ((PDGroupspaceItem) iPDGroupspaceItem).resetDirty();
                    ((PDGroupspaceItem) iPDGroupspaceItem).setNameEx(pDGroupspaceItem.getName());
                    ((PDGroupspaceItem) iPDGroupspaceItem).setMaxSizeEx(pDGroupspaceItem.getMaxSize());
                    // Copies the synced name and size into the share record, together with the
                    // member count (narrowed to int) and the signed-in user's id.
                    PDGroupspaceStorageManager.this.cloudShareController.updateInfo(iPDGroupspaceItem.getId(), ((PDGroupspaceKey) ((PDGroupspaceItem) iPDGroupspaceItem).getKey()).getRepositoryId(), iPDGroupspaceItem.getName(), iPDGroupspaceItem.getMaxSize(), (int) iPDGroupspaceItem.getMemberCount(), CloudSDK.getInstance().getAuthenticationManager().getAuthenticationInfo().getUserid());
                    if (PDGroupspaceStorageManager.this.storageCallback != null) {
                        // A null result from either server call ends with INVALID_PARAMETER. By
                        // then the share record has already been updated, because the line above
                        // runs first.
                        if (pDGroupspaceItem != null) {
                            PDGroupspaceStorageManager.this.storageCallback.onEnd(getOperationId(), iPDGroupspaceItem);
                            return;
                        }
                        PDGroupspaceStorageManager.this.storageCallback.onError(getOperationId(), iPDGroupspaceItem.getKey(), new PDStorageManagerException(CloudSDKException.ErrorCode.INVALID_PARAMETER));
                    }
                } catch (PDStorageManagerException e) {
                    if (PDGroupspaceStorageManager.this.storageCallback != null) {
                        PDGroupspaceStorageManager.this.storageCallback.onError(getOperationId(), iPDGroupspaceItem.getKey(), e);
                    }
                } finally {
                    PDGroupspaceStorageManager.this.removeOperation(getOperationId());
                }
            }
        });
    }

    /**
     * Removes the listed members through the share controller. It follows the same rules as
     * addMembers: a null item throws INVALID_PARAMETER, and onEnd is sent only when the controller
     * returns true.
     */
    @Override
    public String deleteMembers(final IPDGroupspaceItem iPDGroupspaceItem, final List<IPDMemberItem> list, final IPDGroupspaceStorageMembersCallback iPDGroupspaceStorageMembersCallback) throws PDStorageManagerException {
        if (iPDGroupspaceItem != null) {
            return startMemberOperation(EPDOperationType.REMOVE_MEMBERS, iPDGroupspaceItem.getKey(), iPDGroupspaceStorageMembersCallback, new OperationTask() {
                @Override
                public void run() {
                    try {
                        if (iPDGroupspaceStorageMembersCallback != null) {
                            iPDGroupspaceStorageMembersCallback.onStart(getOperationId(), iPDGroupspaceItem.getKey());
                        }
                        if (PDGroupspaceStorageManager.this.cloudShareController.removeMembers(iPDGroupspaceItem, list) && iPDGroupspaceStorageMembersCallback != null) {
                            iPDGroupspaceStorageMembersCallback.onEnd(getOperationId(), iPDGroupspaceItem);
                        }
                    } catch (PDStorageManagerException e) {
                        if (iPDGroupspaceStorageMembersCallback != null) {
                            iPDGroupspaceStorageMembersCallback.onError(getOperationId(), iPDGroupspaceItem.getKey(), e);
                        }
                    } finally {
                        PDGroupspaceStorageManager.this.removeOperation(getOperationId());
                    }
                }
            });
        }
        throw new PDStorageManagerException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
    }

    /**
     * Reads a groupspace, fills in its maximum size from the storage info, and syncs it into the
     * local share records. A groupspace with no owner is rejected with ERR_PERMISSION_DENIED.
     */
    @Override
    public String retrieve(IPDGroupspaceKey iPDKey, final IPDStorageCallback<IPDGroupspaceKey,IPDGroupspaceItem> iPDStorageCallback) {
        final IPDGroupspaceKey iPDGroupspaceKey = iPDKey;
        return startOperation(EPDOperationType.RETRIEVE, iPDGroupspaceKey, iPDStorageCallback, new OperationTask() {
            @Override
            public void run() {
                try {
                    CloudSDKException accessError = PDGroupspaceStorageManager.this.getAccessError();
                    if (accessError != null) {
                        throw new PDStorageManagerException(accessError);
                    }
                    if (PDGroupspaceStorageManager.this.storageCallback != null) {
                        PDGroupspaceStorageManager.this.storageCallback.onStart(getOperationId(), iPDGroupspaceKey);
                    }
                    // The access info for this repository is looked up by the key's repository id.
                    // The same value is used for the lookup and for the storage info below.
                    IAccessInfo accessInfo = ((IAuthenticationManagerEx) CloudSDK.getInstance().getAuthenticationManager()).getAccessInfo(((PDGroupspaceKey) iPDGroupspaceKey).getRepositoryId());
                    IPDGroupspaceItem iPDGroupspaceItem = PDGroupspaceStorageManager.this.csStorageController.getGroupspace((PDGroupspaceKey) iPDGroupspaceKey, accessInfo);
                    // A missing groupspace is reported as INVALID_PARAMETER to the callback passed
                    // in. The early return still runs the finally block.
                    if (iPDGroupspaceItem == null) {
                        if (iPDStorageCallback != null) {
                            iPDStorageCallback.onError(getOperationId(), iPDGroupspaceKey, new PDStorageManagerException(CloudSDKException.ErrorCode.INVALID_PARAMETER));
                        }
                        return;
                    }
                    if (iPDGroupspaceItem.getGroupspaceOwner() != null) {
                        // The maximum size is taken from the storage total of this repository's
                        // access info, not from the groupspace record.
                        iPDGroupspaceItem.setMaxSize(PDStorageControllerFactory.getController(PDGroupspaceStorageManager.this.context).getStorageInfo(accessInfo).getTotal());
                        PDGroupspaceStorageManager.this.cloudShareController.syncItem(iPDGroupspaceItem);
                        if (iPDStorageCallback != null) {
                            if (iPDGroupspaceItem != null) {
                                iPDStorageCallback.onEnd(getOperationId(), iPDGroupspaceItem);
                            } else {
                                iPDStorageCallback.onError(getOperationId(), iPDGroupspaceKey, new PDStorageManagerException(CloudSDKException.ErrorCode.INVALID_PARAMETER));
                            }
                        }
                    } else {
                        // Thrown inside the try, so the catch block below reports it through
                        // storageCallback.
                        throw new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_PERMISSION_DENIED, "No owner identified for group space " + String.valueOf(iPDGroupspaceKey));
                    }
                } catch (PDStorageManagerException e) {
                    if (PDGroupspaceStorageManager.this.storageCallback != null) {
                        PDGroupspaceStorageManager.this.storageCallback.onError(getOperationId(), iPDGroupspaceKey, e);
                    }
                } finally {
                    PDGroupspaceStorageManager.this.removeOperation(getOperationId());
                }
            }
        });
    }

    /**
     * Builds a local item for a new groupspace to pass to create. It is marked as owned, and the
     * name and size are set through the Ex setters. No server call is made.
     */
    @Override
    public IPDGroupspaceItem createItem(String name, long maxSize) {
        PDGroupspaceItem pDGroupspaceItem = new PDGroupspaceItem(name);
        pDGroupspaceItem.setNameEx(name);
        pDGroupspaceItem.setOwner(true);
        pDGroupspaceItem.setMaxSizeEx(maxSize);
        new StringBuilder("createItem() name ").append(pDGroupspaceItem.getName()).append(" getOwner ").append(pDGroupspaceItem.getOwner()).append(" maxsize ").append(pDGroupspaceItem.getMaxSize());
        return pDGroupspaceItem;
    }

    /**
     * Builds a member description locally. No server call is made.
     */
    @Override
    public IPDMemberItem createMemberItem(String firstName, String lastName, String email, String msisdn, EPDPermission ePDPermission) {
        // The display name joins first and last name with a space. For example, "Ann" and "Lee"
        // give "Ann Lee", and a null part appears as the text "null".
        PDMemberItem pDMemberItem = new PDMemberItem(firstName + " " + lastName);
        pDMemberItem.setFirstName(firstName);
        pDMemberItem.setLastName(lastName);
        pDMemberItem.setEmail(email);
        pDMemberItem.setMSISDN(msisdn);
        pDMemberItem.setPermission(ePDPermission);
        (new Object[1])[0] = pDMemberItem;
        return pDMemberItem;
    }

    /**
     * Loads the members of a groupspace from the share controller and stores them on the item. A
     * null item throws INVALID_PARAMETER.
     */
    @Override
    public String retrieveMemberList(final IPDGroupspaceItem iPDGroupspaceItem, final IPDGroupspaceStorageMembersCallback iPDGroupspaceStorageMembersCallback) throws PDStorageManagerException {
        if (iPDGroupspaceItem != null) {
            return startMemberOperation(EPDOperationType.RETRIEVE_MEMBERS_LIST, iPDGroupspaceItem.getKey(), iPDGroupspaceStorageMembersCallback, new OperationTask() {
                @Override
                public void run() {
                    try {
                        if (iPDGroupspaceStorageMembersCallback != null) {
                            iPDGroupspaceStorageMembersCallback.onStart(getOperationId(), iPDGroupspaceItem.getKey());
                        }
                        // The list is stored on the item even when it is null. onEnd follows only
                        // for a non-null list, so a null result ends the operation with neither
                        // onEnd nor onError.
                        List<IPDMemberItem> arrayList = PDGroupspaceStorageManager.this.cloudShareController.retrieveMembers(iPDGroupspaceItem);
                        ((PDGroupspaceItem) iPDGroupspaceItem).setMemberList(arrayList);
                        if (iPDGroupspaceStorageMembersCallback != null && arrayList != null) {
                            iPDGroupspaceStorageMembersCallback.onEnd(getOperationId(), iPDGroupspaceItem);
                        }
                    } catch (PDStorageManagerException e) {
                        if (iPDGroupspaceStorageMembersCallback != null) {
                            iPDGroupspaceStorageMembersCallback.onError(getOperationId(), iPDGroupspaceItem.getKey(), e);
                        }
                    } finally {
                        PDGroupspaceStorageManager.this.removeOperation(getOperationId());
                    }
                }
            });
        }
        throw new PDStorageManagerException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
    }

    /**
     * Shared entry point for member operations. It runs the access check before any thread exists
     * and registers a PDStorageMemberOperationThread that carries the member callback.
     */
    private String startMemberOperation(EPDOperationType ePDOperationType, IPDGroupspaceKey iPDGroupspaceKey, IPDGroupspaceStorageMembersCallback iPDGroupspaceStorageMembersCallback, OperationTask operationTask) {
        CloudSDKException accessError = getAccessError();
        // When access is blocked, onError is called with a null operation id, because no operation
        // was registered, and null is returned instead of an id.
        if (accessError != null) {
            if (iPDGroupspaceStorageMembersCallback != null) {
                iPDGroupspaceStorageMembersCallback.onError(null, iPDGroupspaceKey, new PDStorageManagerException(accessError));
            }
            return null;
        }
        // Uses the startOperation overload that takes a ready-made thread, so the member callback
        // type can be stored on it.
        return startOperation(operationTask, new PDStorageMemberOperationThread(ePDOperationType, iPDGroupspaceKey, operationTask, iPDGroupspaceStorageMembersCallback));
    }

    /**
     * Opens a groupspace from a share link. A null or empty link throws INVALID_PARAMETER at once.
     * Otherwise the link becomes the key of the operation.
     */
    @Override
    public String link(String link, final IPDGroupspaceStorageCallback iPDGroupspaceStorageCallback) throws PDStorageManagerException {
        if (!TextUtils.isEmpty(link)) {
            // The key is built from the link text, and the same instance is cast to
            // IPDGroupspaceKey in every callback.
            final PDGroupspaceLinkKey pDGroupspaceLinkKey = new PDGroupspaceLinkKey(link);
            return startOperation(EPDOperationType.LINK, pDGroupspaceLinkKey, iPDGroupspaceStorageCallback, new OperationTask() {
                @Override
                public void run() {
                    try {
                        CloudSDKException accessError = PDGroupspaceStorageManager.this.getAccessError();
                        if (accessError != null) {
                            throw new PDStorageManagerException(accessError);
                        }
                        if (iPDGroupspaceStorageCallback != null) {
                            iPDGroupspaceStorageCallback.onStart(getOperationId(), (IPDGroupspaceKey) pDGroupspaceLinkKey);
                        }
                        // A null result sends no onEnd and no onError, so the operation just ends.
                        IPDGroupspaceItem groupspaceByLink = PDGroupspaceStorageManager.this.csStorageController.getGroupspaceByLink(pDGroupspaceLinkKey, PDGroupspaceStorageManager.this.getAccessInfo());
                        if (iPDGroupspaceStorageCallback != null && groupspaceByLink != null) {
                            iPDGroupspaceStorageCallback.onEnd(getOperationId(), groupspaceByLink);
                        }
                    } catch (PDStorageManagerException e) {
                        // Failures are reported through the storageCallback field, while onStart
                        // and onEnd go to the callback given to link.
                        if (PDGroupspaceStorageManager.this.storageCallback != null) {
                            PDGroupspaceStorageManager.this.storageCallback.onError(getOperationId(), (IPDGroupspaceKey) pDGroupspaceLinkKey, e);
                        }
                    } finally {
                        PDGroupspaceStorageManager.this.removeOperation(getOperationId());
                    }
                }
            });
        }
        // Reached only for a null or empty link.
        throw new PDStorageManagerException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
    }

    /**
     * Hands the id and resume callback to the base class's resumeTask, with the last two arguments
     * fixed.
     */
    @Override
    public String resume(String operationId, IPDStorageResumeCallback<IPDGroupspaceKey, IPDGroupspaceItem> iPDStorageResumeCallback) throws PDStorageManagerException {
        return resumeTask(operationId, iPDStorageResumeCallback, null, true);
    }

    /**
     * Starts listing the groupspaces under a key, or all groupspaces when the key is null. Only
     * one listing may run at a time. The sorting argument is passed on but not used by the listing
     * task.
     */
    @Override
    public String retrieveContentList(IPDGroupspaceKey iPDKey, String sorting, int pageSize, String filter, IPDBrowsableCallback<IPDGroupspaceKey,IPDGroupspaceItem> iPDBrowsableCallback) throws PDBrowsableManagerException {
        boolean inProgress;
        IPDGroupspaceKey iPDGroupspaceKey = iPDKey;
        // Scans the running operations for a content listing that has already left NOT_STARTED.
        // One that is still queued does not block a new request.
        if (this.operationThreads == null || this.operationThreads.isEmpty()) {
            inProgress = false;
        } else {
            Iterator<BPDOperationThread> it = this.operationThreads.values().iterator();
            while (true) {
                if (!it.hasNext()) {
                    inProgress = false;
                    break;
                }
                BPDOperationThread next = it.next();
                if (next != null && next.getType() == EPDOperationType.RETRIEVECONTENTLIST && next.getStateOperation() != EPDOperationState.NOT_STARTED) {
                    inProgress = true;
                    break;
                }
            }
        }
        if (inProgress) {
            new StringBuilder("synchronize already sync is in progress").append(this.accountId);
            // Rejected synchronously with ERR_OPERATION_IN_PROGRESS, so the callback sees nothing.
            throw new PDBrowsableManagerException(CloudSDKException.ErrorCode.ERR_OPERATION_IN_PROGRESS);
        }
        // The first page is requested with no IPage and no paginated callback. Later pages come
        // through fetchPage.
        return startContentListOperation((PDGroupspaceKey) iPDGroupspaceKey, sorting, pageSize, null, filter, iPDBrowsableCallback, (IPDPaginatedListCallback) null);
    }

    /**
     * Fetches one page of groupspaces and turns it into a PaginatedListImpl. Access info is stored
     * for every item that has a share token, each such item is synced, and progress goes to
     * whichever of the two callbacks is present. iPage is null for the first page; otherwise its
     * token continues the server listing. pageSize must be positive, because the page count is
     * divided by it.
     */
    private String startContentListOperation(final PDGroupspaceKey pDGroupspaceKey, String sorting, final int pageSize, final IPage iPage, String filter, final IPDBrowsableCallback<IPDGroupspaceKey, IPDGroupspaceItem> iPDBrowsableCallback, final IPDPaginatedListCallback iPDPaginatedListCallback) {
        // No storage callback is registered. All reporting goes through the browsable or
        // paginated-list callback captured by the task.
        return startOperation(EPDOperationType.RETRIEVECONTENTLIST, pDGroupspaceKey, (IPDStorageCallback) null, new OperationTask() {
            @Override
            public void run() {
                try {
                    CloudSDKException accessError = PDGroupspaceStorageManager.this.getAccessError();
                    if (accessError != null) {
                        throw new PDStorageManagerException(accessError);
                    }
                    if (iPDBrowsableCallback != null) {
                        iPDBrowsableCallback.onStart(getOperationId(), (IPDGroupspaceKey) pDGroupspaceKey);
                    }
                    IAuthenticationManagerEx iAuthenticationManagerEx = (IAuthenticationManagerEx) CloudSDK.getInstance().getAuthenticationManager();
                    // a page without a continuation token means there is nothing more to fetch
                    if (iPage != null && ((PageImpl) iPage).getToken() == null) {
                        if (iPDBrowsableCallback != null) {
                            iPDBrowsableCallback.onEnd(getOperationId(), pDGroupspaceKey, null);
                        }
                        if (iPDPaginatedListCallback != null) {
                            iPDPaginatedListCallback.onSuccess(null);
                        }
                        return;
                    }
                    // A null key lists every groupspace. The page token from the previous page, or
                    // null for the first page, continues the server listing.
                    PDGroupspaceItemList retrieveContents = PDGroupspaceStorageManager.this.cloudShareController.retrieveContents(pDGroupspaceKey == null ? null : pDGroupspaceKey.getId(), "groupspace", pageSize, iPage == null ? null : ((PageImpl) iPage).getToken());
                    // The operation is checked again after the network call, before any results
                    // are reported.
                    PDGroupspaceStorageManager.this.ensureOperationExists(getOperationId());
                    // With zero items, the browsable callback gets a null list and the
                    // paginated-list callback gets onSuccess with a null list.
                    if (retrieveContents.getCount() == 0) {
                        if (iPDBrowsableCallback != null) {
                            iPDBrowsableCallback.onEnd(getOperationId(), pDGroupspaceKey, null);
                        }
                        if (iPDPaginatedListCallback != null) {
                            iPDPaginatedListCallback.onSuccess(null);
                        }
                    } else {
                        // Page numbers start at 1. With no previous page this gives index 1, and
                        // after page 2 it gives 3.
                        PaginatedListImpl<IPDGroupspaceKey, IPDGroupspaceItem> listToPaginated = PDGroupspaceStorageManager.this.listToPaginated(retrieveContents.getItems(), iPage == null ? 1 : iPage.getIndex() + 1);
                        IPage currentPage = listToPaginated.getCurrentPage();
                        ((PageImpl) currentPage).setToken(retrieveContents.getPrimaryId());
                        // The count of the returned list is used as the total item count.
                        int totalCount = retrieveContents.getCount();
                        listToPaginated.setTotalNumberOfItems(totalCount);
                        // Divides with rounding up. For example, 45 items with pageSize 20 give 2
                        // full pages plus 1 for the remainder, which is 3 pages. Exactly 40 items
                        // give 2.
                        if (totalCount > 0) {
                            listToPaginated.setNumberOfPages((totalCount / pageSize) + (totalCount % pageSize > 0 ? 1 : 0));
                        } else {
                            listToPaginated.setNumberOfPages(0);
                        }
                        listToPaginated.setPageSize(pageSize);
                        // Registers this manager and operation id on the list, so the list can ask
                        // for further pages through fetchPage.
                        listToPaginated.setScrolling(PDGroupspaceStorageManager.this, getOperationId());
                        new StringBuilder("retrieveContentList () page index ").append(currentPage.getIndex()).append(" totalCount ").append(totalCount).append(" total pages: ").append(listToPaginated.getNumberOfPages()).append(" pages size: ").append(pageSize);
                        if (iPDBrowsableCallback != null) {
                            iPDBrowsableCallback.onProgress(getOperationId(), pDGroupspaceKey, listToPaginated.getTotalNumberOfItems(), listToPaginated.getNumberOfPages(), currentPage);
                        }
                        if (iPDPaginatedListCallback != null) {
                            iPDPaginatedListCallback.onProgress(listToPaginated.getTotalNumberOfItems(), listToPaginated.getNumberOfPages(), currentPage);
                        }
                        // Two passes follow. The first stores access info for every item with a
                        // share token. The second syncs those items and reports each one as
                        // SYNCED.
                        if (retrieveContents.getItems() != null) {
                            // Share auths for the whole page are fetched in one call, then matched
                            // to items by share uid below.
                            List<ShareAuth> list = PDGroupspaceStorageManager.this.csStorageController.getShareAuths(retrieveContents.getItems(), PDGroupspaceStorageManager.this.getAccessInfo());
                            for (IPDGroupspaceItem item : retrieveContents.getItems()) {
                                if (item instanceof IPDGroupspaceItem) {
                                    // The share controller gets each item's token whether or not
                                    // it is empty. Access info is only built for a non-empty
                                    // token.
                                    String shareToken = item.getShareToken();
                                    PDGroupspaceStorageManager.this.cloudShareController.updateShareToken(item, item.getShareToken());
                                    new StringBuilder("retrieveContentList getShares auth for this item ").append(item.getName()).append(" getRepositoryId ").append(((PDGroupspaceKey) item.getKey()).getRepositoryId()).append(" shareItemToken ").append(shareToken);
                                    // Items without a share token get no access info, so later
                                    // lookups by their repository id find nothing new.
                                    if (iAuthenticationManagerEx != null && !TextUtils.isEmpty(shareToken)) {
                                        // The owner's uid is read here when the item has an
                                        // owner; otherwise no owner is recorded.
                                        AccessInfoImpl accessInfoImpl = new AccessInfoImpl(item.getName(), ((PDGroupspaceKey) item.getKey()).getRepositoryId(), new Date(), true, item.getGroupspaceOwner() == null ? null : item.getGroupspaceOwner().getUid());
                                        accessInfoImpl.setAccessToken(shareToken);
                                        accessInfoImpl.setMine(item.isOwner());
                                        // A null auth list leaves the default permissions in
                                        // place.
                                        if (list != null) {
                                            Iterator<ShareAuth> it = list.iterator();
                                            while (true) {
                                                if (!it.hasNext()) {
                                                    break;
                                                }
                                                ShareAuth next = it.next();
                                                // The first auth whose share uid equals the item id
                                                // sets the permissions, and the scan stops there.
                                                // Items without a match keep the defaults.
                                                if (item.getId().equals(next.shareUid)) {
                                                    accessInfoImpl.setPermissionFromRole(next.permissions);
                                                    break;
                                                }
                                            }
                                        }
                                        // Each stored access info is keyed by repository id, so
                                        // sync calls and later lookups by that id find the fresh
                                        // share token.
                                        iAuthenticationManagerEx.setAccessInfo(accessInfoImpl);
                                    }
                                }
                            }
                            // Counts only items that have a share token, so the reported index is
                            // the position among those items, not in the whole page.
                            int i = 0;
                            for (IPDGroupspaceItem iPDGroupspaceItem : retrieveContents.getItems()) {
                                PDGroupspaceStorageManager.this.ensureOperationExists(getOperationId());
                                // Items without a share token are skipped and do not advance the
                                // counter.
                                if ((iPDGroupspaceItem instanceof IPDGroupspaceItem) && !TextUtils.isEmpty(iPDGroupspaceItem.getShareToken())) {
                                    // Only a successful repo sync leads to syncItem and a SYNCED
                                    // report. A failed sync still advances the counter.
                                    if (PDGroupspaceStorageManager.this.cloudShareController.repoSyncShare(iPDGroupspaceItem)) {
                                        PDGroupspaceStorageManager.this.ensureOperationExists(getOperationId());
                                        PDGroupspaceStorageManager.this.cloudShareController.syncItem(iPDGroupspaceItem);
                                        // Turns the page and counter into an overall index. For
                                        // example, on page 2 with pageSize 20, the fourth counted
                                        // item (i = 3) gets index (2 - 1) * 20 + 3 = 23.
                                        int index = (currentPage.getIndex() - 1) * pageSize + i;
                                        if (iPDBrowsableCallback != null) {
                                            iPDBrowsableCallback.onProgressItem(getOperationId(), iPDGroupspaceItem, index, EPDStatus.SYNCED);
                                        }
                                        if (iPDPaginatedListCallback != null) {
                                            iPDPaginatedListCallback.onProgressItem(iPDGroupspaceItem, index, EPDStatus.SYNCED);
                                        }
                                    } else {
                                        new StringBuilder("retrieveContentList repoSyncShare () call failed end of sync for ").append(((PDGroupspaceKey) iPDGroupspaceItem.getKey()).getRepositoryId());
                                    }
                                    i++;
                                }
                            }
                        }
                        if (iPDBrowsableCallback != null) {
                            iPDBrowsableCallback.onEnd(getOperationId(), pDGroupspaceKey, listToPaginated);
                        }
                        if (iPDPaginatedListCallback != null) {
                            iPDPaginatedListCallback.onSuccess(listToPaginated);
                        }
                        // after the last page of a full listing, drop shares no longer present on the server
                        if (currentPage.getIndex() >= listToPaginated.getNumberOfPages() && pDGroupspaceKey == null) {
                            // A listing for a single key never clears shares, because it does not
                            // see all of them.
                            PDGroupspaceStorageManager.this.cloudShareController.removeObsoleteShares();
                        }
                    }
                } catch (PDStorageManagerException e) {
                    // Storage errors are wrapped as PDBrowsableManagerException for both callback
                    // types.
                    if (iPDBrowsableCallback != null) {
                        iPDBrowsableCallback.onError(getOperationId(), pDGroupspaceKey, new PDBrowsableManagerException(e));
                    }
                    if (iPDPaginatedListCallback != null) {
                        iPDPaginatedListCallback.onError(new PDBrowsableManagerException(e));
                    }
                } finally {
                    // Runs after early returns too, such as the empty final page.
                    PDGroupspaceStorageManager.this.removeOperation(getOperationId());
                }
            }
        });
    }

    /**
     * Called by a paginated list to load another page. It reuses the groupspace key of the
     * operation that produced the list and skips the in-progress check of retrieveContentList. An
     * unknown operation id returns null and starts nothing.
     */
    @Override
    public final String fetchPage(String operationId, int pageSize, IPage iPage, IPDPaginatedListCallback iPDPaginatedListCallback) {
        // Looks up the recorded operation thread only to recover its key. The thread's own task is
        // not rerun.
        BPDOperationThread bPDOperationThread = this.operationThreads.get(operationId);
        if (bPDOperationThread != null) {
            // Passes no browsable callback and no sorting or filter, so results reach only the
            // paginated-list callback.
            return startContentListOperation((PDGroupspaceKey) bPDOperationThread.getPDKey(), null, pageSize, iPage, null, null, iPDPaginatedListCallback);
        }
        return null;
    }

    /** Whether the signed-in user owns the groupspace of the repository, as its access info says. */
    static boolean isOwnRepository(String repositoryId) {
        // With no access info stored for the repository, the method returns false.
        final IAccessInfo info = ((IAuthenticationManagerEx) CloudSDK.getInstance().getAuthenticationManager()).getAccessInfo(repositoryId);
        return info != null && info.isMine();
    }

    /**
     * Swaps the stored access token of a groupspace for a fresh share token from the server.
     * Access info without a token is left alone, and an empty reply throws OPERATION_FAILED.
     */
    public final void refreshShareToken(IAccessInfo iAccessInfo) throws PDStorageManagerException {
        if (iAccessInfo != null && !TextUtils.isEmpty(iAccessInfo.getAccessToken())) {
            new StringBuilder("refreshShareToken accessInfo ").append(iAccessInfo.getId()).append(" accessToken ").append(iAccessInfo.getAccessToken());
            // The access info id identifies the share, and the current token is sent to obtain the
            // new one.
            String refreshShareToken = this.cloudShareController.refreshShareToken(iAccessInfo.getId(), iAccessInfo.getAccessToken());
            // The token is overwritten only after a non-empty reply, so on failure the access info
            // keeps the old token.
            if (TextUtils.isEmpty(refreshShareToken)) {
                throw new PDStorageManagerException(CloudSDKException.ErrorCode.OPERATION_FAILED);
            }
            ((AccessInfoImpl) iAccessInfo).setAccessToken(refreshShareToken);
        }
    }

    /**
     * Builds a groupspace item from the stored access info of a repository, without calling the
     * server. A null key returns null. A repository that is not a groupspace throws
     * INVALID_PARAMETER.
     */
    @Override
    public IPDGroupspaceItem getItem(IPDRepositoryKey iPDRepositoryKey) throws PDStorageManagerException {
        if (iPDRepositoryKey != null) {
            new StringBuilder("getItem() repo name ").append(iPDRepositoryKey.getName());
            // The repository key's name is used as the repository id for the lookup.
            IAccessInfo accessInfo = ((IAuthenticationManagerEx) CloudSDK.getInstance().getAuthenticationManager()).getAccessInfo(iPDRepositoryKey.getName());
            if (accessInfo == null || !((AccessInfoImpl) accessInfo).isGroupspace()) {
                throw new PDStorageManagerException(CloudSDKException.ErrorCode.INVALID_PARAMETER, "This item don't belongs to a GroupSpace");
            }
            // The key carries only the repository id, so the returned item has no groupspace id.
            PDGroupspaceKey pDGroupspaceKey = new PDGroupspaceKey(null, null);
            pDGroupspaceKey.setRepositoryId(iPDRepositoryKey.getName());
            PDGroupspaceItem pDGroupspaceItem = new PDGroupspaceItem((IPDGroupspaceKey) pDGroupspaceKey);
            pDGroupspaceItem.setName(accessInfo.getName());
            // An owner is attached only when the access info names one. Otherwise
            // getGroupspaceOwner stays unset.
            if (!TextUtils.isEmpty(accessInfo.getOwner())) {
                pDGroupspaceItem.setGroupspaceOwner(new PDOwnerItem(accessInfo.getOwner()));
            }
            pDGroupspaceItem.setOwner(accessInfo.isMine());
            return pDGroupspaceItem;
        }
        return null;
    }

    /**
     * Operation thread for member operations. It adds the member callback to what
     * BPDOperationThread stores, so startMemberOperation can register a thread whose callback type
     * differs from the storage callbacks.
     */
    public static class PDStorageMemberOperationThread<K extends IPDKey, T extends IPDItem<K>> extends BPDOperationThread {
        /**
         * Marked transient, so Java serialization of the thread leaves the callback out.
         */
        protected transient IPDGroupspaceStorageMembersCallback miPDStorageMemberCallback;

        public PDStorageMemberOperationThread(EPDOperationType ePDOperationType, IPDKey iPDKey, OperationTask operationTask, IPDGroupspaceStorageMembersCallback iPDGroupspaceStorageMembersCallback) {
            super(ePDOperationType, iPDKey, operationTask);
            this.miPDStorageMemberCallback = iPDGroupspaceStorageMembersCallback;
        }
    }
}
