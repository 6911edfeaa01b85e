/*
 * Performs cloud-share server requests and mirrors their results into a local share database and a
 * per-share token cache. Each public method that calls the server builds a fresh operation factory
 * and result holder, creates one operation, and passes them to executeRequest. That method sets
 * the client key and either the account access token or a share token, then runs the operation; on
 * a 401 or 403 it repeats once with a cleared session or a re-resolved share token. Share tokens
 * come from resolveToken, which reads and writes the ShareStateManager cache and itself issues
 * auth or refresh requests through executeRequest. Local-only methods delegate straight to
 * CsDaoOperation, and methods touching the token cache, plus listShares and addMemberIds,
 * synchronize on the controller.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.bridato.lcc.LCCException;
import com.bridato.lcc.LCCObject;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.cs.model.Count;
import com.bridato.lcc.cs.model.Errors;
import com.bridato.lcc.cs.model.Member;
import com.bridato.lcc.cs.model.Members;
import com.bridato.lcc.cs.model.ShareAuth;
import com.bridato.rest.RESTException;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.CsHelper;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.CsOperationResult;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.ShareDefinitionParameters;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.dao.CsDaoOperation;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.CsDtoBuilder;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.CSOperationFactory;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.modelex.Share;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.modelex.Shares;
import com.minonia.cloudsdk.utils.DetailFormatterImpl;
import com.minonia.cloudsdk.utils.Utilities;
import com.minonia.cloudsdk.utils.transport.http.HttpRequestHelper;
import com.minonia.cloudshare.ShareStateManager;
import com.minonia.containers.DetailFormatter;
import com.minonia.storage.factory.impl.FileFactoryImpl;
import com.minonia.util.Log;

import java.sql.Date;
import java.util.List;
import java.util.Vector;

public class CloudShareController {

    private final Log log;
    private final Context context;
    /**
     * Per-share token cache keyed by share uid; read and written by resolveToken, getToken and
     * refreshToken.
     */
    private final ShareStateManager stateManager;
    private final HttpRequestHelper requestHelper;
    /**
     * Local share database access; listShares and addMemberIds write to it only after a successful
     * request, and the remaining persistence methods delegate to it directly.
     */
    private final CsDaoOperation daoOperation;
    private ApiConfigManager configManager;
    private final CsDtoBuilder dtoBuilder;
    private final DetailFormatter formatter;

    /**
     * The storage, preferences and HTTP helper come from the cloud-share object, while the
     * configuration manager is read from the CloudSDK singleton, which must already hold a
     * CloudSDKConfigurationManager or the cast throws ClassCastException.
     */
    CloudShareController(Log log, Context context, ICloudSDKShareObject cloudSDKShareObject) {
        this.log = log;
        this.context = context;
        // Share tokens are kept in the storage's share-state cache; no share service intent here.
        stateManager = new ShareStateManager(this.log, this.context, cloudSDKShareObject.getDataStorage(),
                cloudSDKShareObject.getPreferencesEndPoint(), new FileFactoryImpl(), null, null);
        requestHelper = cloudSDKShareObject.getHttpRequestHelper();
        dtoBuilder = new CsDtoBuilder(log);
        daoOperation = new CsDaoOperation(context, log);
        configManager = ((CloudSDKConfigurationManager) CloudSDK.getInstance
                ().getConfigurationManager()).getConfigManager();
        formatter = new DetailFormatterImpl(cloudSDKShareObject.getConverter(),
                configManager);
    }

    final ShareStateManager getShareStateManager() {
        return stateManager;
    }

    /**
     * Runs the operation, retrying once with fresh credentials on 401/403.
     */
    private boolean executeRequest(final CSOperationFactory ops, final CsOperationResult result,
                                   final LCCOperation operation, boolean useShareToken, String shareUid)
            throws PDStorageManagerException {
        boolean opStatus = false;
        boolean doRetry = true;

        // At most two passes: a first failure with 401 or 403 leaves doRetry true, and after a
        // second such failure the loop ends and false is returned instead of an exception.
        for(int i = 0; i < 2 && doRetry; i++) {
            IAuthenticationManager authMgr = CloudSDK.getInstance().getAuthenticationManager();
            String token = null;

            // The client key is the authenticated user id and is set again on every pass.
            if (null != authMgr.getAuthenticationInfo()) {
                    ops.setClientKey(authMgr.getAuthenticationInfo().getUserid());
            }

            if(useShareToken) {
                // the share token is not passed on to the error handlers
                ops.setAuthToken(resolveToken(shareUid, (i != 0)));
            }
            else {
                // On the second pass (i != 0) the session is cleared, so the access token read
                // below is taken after that reset.
                if (i != 0) {
                    try {
                        ((IAuthenticationManagerEx) authMgr).clearSession();
                    } catch (AuthenticationException e) {
                        throw new PDStorageManagerException(e);
                    }
                }

                token = authMgr.getAuthenticationInfo().getAccessInfo("1").getAccessToken();
                ops.setAuthToken(token);
            }

            // The same operation object runs on both passes; only the factory's client key and
            // auth token change between them.
            operation.run();

            // A response means success; otherwise the error recorded in the result decides between
            // retrying and throwing.
            opStatus = result.hasResponse();
            if (opStatus) {
                doRetry = false;
            } else {
                final Throwable error = result.getError();
                if (error == null) {
                    // A failure with no recorded error is reported as a plain I/O error without a
                    // status code.
                    throw new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_IO);
                } else if (error instanceof LCCException) {
                    final LCCException lccException = (LCCException) error;
                    if (requestHelper != null) {
                        // The handler sees the access token, or null on the share-token path,
                        // before the status is checked, so it runs for retryable and final
                        // failures alike.
                        requestHelper.handleLccException(lccException, token, true);
                    }
                    final int statusCode = lccException.getStatusCode();
                    // Any status other than 401 or 403 ends the loop with an exception carrying
                    // the status, converted headers and the exception message.
                    if(401 != statusCode &&
                            403 != statusCode) {
                        doRetry = false;
                        String message = lccException.getMessage();
                        throw new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_IO,
                                lccException.getStatusCode(), Utilities.convertHeaders(lccException.getHeaders()),
                                message);
                    }
                } else if (error instanceof RESTException) {
                    RESTException restException = (RESTException) error;
                    if (requestHelper != null) {
                        requestHelper.handleRestException(restException, token, true);
                    }
                    final int statusCode = restException.getStatusCode();
                    if(401 != statusCode &&
                            403 != statusCode) {
                        doRetry = false;
                        LCCObject errorBody = restException.getObject();

                        // The message stays empty unless the body is an Errors list; each entry
                        // appends one line, so two server errors give two lines of code and
                        // message.
                        String errorMessage = "";
                        if (errorBody instanceof Errors) {
                            Vector<com.bridato.lcc.cs.model.Error> vec =
                                    (Vector<com.bridato.lcc.cs.model.Error>) ((Errors) errorBody).getErrors();
                            for (com.bridato.lcc.cs.model.Error e : vec) {
                                errorMessage += String.format("\nError code: %d, Error message: %s",
                                        e.getCode(),
                                        e.getMessage());
                            }
                        }
                        throw new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_IO,
                                restException.getStatusCode(),
                                Utilities.convertHeaders(restException.getHeaders()), errorMessage);
                    }
                } else if (error instanceof Exception) {
                    doRetry = false;
                    Exception exception = (Exception) error;
                    throw new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_IO,
                            exception);

                } else {
                    doRetry = false;
                    throw new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_IO);
                }
            }
        }
        return opStatus;
    }

    /**
     * Synchronized so that clearing the refreshed flags and the share saves of one page are not interleaved
     * with another listing.
     */
    public final synchronized Shares listShares(String groupspaceUid,
                                   Date sinceLastModified,
                                   Date untilLastModified,
                                   String prevBucketUid,
                                   Integer count) throws PDStorageManagerException {
        Shares shares = null;
        Vector<Object> shareList;

        final CSOperationFactory ops = createOperationFactory();
        final CsOperationResult result = new CsOperationResult();
        // Only groupspaceUid, prevBucketUid and count are sent, and the request uses the account
        // access token rather than a share token.
        final boolean opStatus = executeRequest(ops, result, ops.newSharesOperation(groupspaceUid, null, null, null,
                prevBucketUid, count, null, result), false, null);

        // Null is returned both when two authorization failures left no response and, below, when
        // the page is empty.
        if (opStatus && result.getResponse() != null) {
            shares = (Shares)result.getResponse().getData();
            shareList = shares.getShareList();

            // An empty prevBucketUid marks the first page. Only then are the refreshed flags cleared, and it
            // runs before this page's shares are saved.
            if(TextUtils.isEmpty(prevBucketUid)) {
                daoOperation.clearRefreshedFlags("groupspace");
            }

            if(null != shareList && !
                    shareList.isEmpty()) {
                Share share;
                // Entries that are not Share objects are skipped; each Share is saved under the
                // requested groupspace uid.
                for(Object entry : shareList) {
                    if (entry instanceof Share) {
                        share = (Share) entry;
                        daoOperation.saveShare(groupspaceUid, share);
                    }
                }
            } else {
                // An empty page yields null even though the refreshed flags may already have been
                // cleared above.
                shares = null;
            }
        }

        return shares;
    }

    /**
     * Uses a share token resolved for shareUid, so a first call for that share also issues an auth
     * request and caches its token; returns null when no response is obtained.
     */
    public final Share getShare(String shareUid, boolean cached) throws PDStorageManagerException {

        final CSOperationFactory ops = createOperationFactory();
        final CsOperationResult result = new CsOperationResult();
        final boolean opStatus = executeRequest(ops, result,
                ops.newShareUidOperation(shareUid, null, result), true, shareUid);

        Share share = null;

        if (opStatus && result.getResponse() != null) {
            share = (Share) result.getResponse().getData();
        }
        return share;
    }

    /**
     * Same request as getShare, but the share is converted to a ShareDescriptionItem by the DTO
     * builder.
     */
    public final ShareDescriptionItem getShareDescription(String shareUid, boolean cached)
            throws PDStorageManagerException
    {
        final CSOperationFactory ops = createOperationFactory();
        final CsOperationResult result = new CsOperationResult();
        final boolean opStatus = executeRequest(ops, result,
                ops.newShareUidOperation(shareUid, null, result), true, shareUid);

        Share share = null;
        ShareDescriptionItem shareDesc = null;

        if (opStatus && result.getResponse() != null) {
            share = (Share) result.getResponse().getData();
            shareDesc = dtoBuilder.convertShare(share);
        }
        return shareDesc;
    }

    /**
     * The notification message is set only when non-empty; all given members go into one Members
     * entity sent in a single request with the account token.
     */
    public final boolean addMembers(String shareUid,
                                    List<Member> members,
                                    String notificationMessage)
            throws PDStorageManagerException {

        Members entity = new Members();
        if(!TextUtils.isEmpty(notificationMessage)) {
            entity.setNotificationMessage(notificationMessage);
        }
        entity.getMembers().addAll(members);

        final CSOperationFactory ops = createOperationFactory();
        final CsOperationResult result = new CsOperationResult();
        final boolean opStatus = executeRequest(ops, result,
                ops.newShareMembersOperation(shareUid, entity, null, result), false, null);

        return opStatus;
    }

    /**
     * Local member rows for the given ids are deleted only after the server call succeeds, so a
     * failed request makes no local change.
     */
    public final synchronized boolean addMemberIds(String shareUid,
                                      String[] members)
            throws PDStorageManagerException {

        final CSOperationFactory ops = createOperationFactory();
        final CsOperationResult result = new CsOperationResult();
        final boolean opStatus = executeRequest(ops, result,
                ops.newMemberUidsOperation(shareUid, members, null, result), false, null);

        if(opStatus) {
            daoOperation.deleteMembers(shareUid, members);
        }
        return opStatus;
    }

    /**
     * Only deletes the local row for uid and sharedName; nothing is sent to the server.
     */
    public final void updateShare(String sharedName, String uid){
        daoOperation.deleteShare(uid, sharedName);
    }

    /**
     * Removes every locally stored share; local only.
     */
    public final void clearShares(){
        daoOperation.deleteAllShares();
    }

    /**
     * Local only; returns the DAO's result for updating the groupspace share row with these
     * values.
     */
    public final boolean insertShare(String shareUid,
                                     String shareOwnerName,
                                     String shareName,
                                     long createTime,
                                     long lastUpdatedTime,
                                     String downloadUrl,
                                     long shareStatus){
        return daoOperation.updateGroupSpaceShare(shareUid,
                shareOwnerName, shareName,
                createTime, lastUpdatedTime,
                downloadUrl, shareStatus);
    }

    /**
     * The creation time in epoch milliseconds becomes a java.sql.Date for the row; the argument
     * order differs from insertShare.
     */
    public final boolean insertShareWithDate(String shareUid,
                                             long createTime,
                                             String shareOwnerName,
                                             String shareName,
                                             long shareStatus,
                                             long lastUpdatedTime,
                                             String downloadUrl){
        Date shareDate = new Date(createTime);
        return daoOperation.insertGroupSpaceShare(shareUid,
                shareDate, shareOwnerName,
                shareName, shareStatus,
                lastUpdatedTime, downloadUrl);
    }

    /**
     * Sends a refresh operation for the given id with the account access token and returns the
     * share token from the ShareAuth response, or null when no response is obtained; both callers
     * pass the previous share token as the id.
     */
    private String fetchAuthToken(String shareUid) throws PDStorageManagerException {
        final CSOperationFactory ops = createOperationFactory();
        final CsOperationResult result = new CsOperationResult();
        final boolean opStatus = executeRequest(ops, result,
                ops.newRefreshOperation(shareUid, null, result), false, null);

        String token = null;
        if (opStatus && result.getResponse() != null) {
            ShareAuth shareAuth = (ShareAuth) result.getResponse().getData();
            token = shareAuth.getShareToken();
        }
        return token;
    }

    /**
     * A new factory per request, because executeRequest sets the client key and auth token on it.
     */
    private CSOperationFactory createOperationFactory() {
        return CsHelper.createOperationFactory(log, context, configManager);
    }

    /**
     * Without both bounds no date filter is applied; otherwise the dates are ordered so sinceDate
     * is the earlier, e.g. since 200 and until 100 give sinceDate 100 and untilDate 200.
     */
    public final Cursor queryFilteredShares(ShareDefinitionParameters definitionParameters) {
        Date sinceDate;
        Date untilDate;
        if(definitionParameters.getSince() == null || definitionParameters.getUntil()==null){
            sinceDate=null;
            untilDate=null;
        } else {
            if (definitionParameters.getUntil().getTime()
                    > definitionParameters.getSince().getTime()) {
                sinceDate = new Date(definitionParameters.getSince().getTime());
                untilDate = new Date(definitionParameters.getUntil().getTime());
            } else {
                sinceDate = new Date(definitionParameters.getUntil().getTime());
                untilDate = new Date(definitionParameters.getSince().getTime());
            }

            Object[] values = new Object[] { untilDate, untilDate.getTime(),
                    sinceDate, sinceDate.getTime(),
                    definitionParameters.getCount(),
                    definitionParameters.getFilter(),
                    definitionParameters.getLoadingType(),
                    definitionParameters.getOffsetPosition() };
        }
        // the later date is passed first
        return daoOperation.queryShares(definitionParameters.getFilter(),
                definitionParameters.getFilterName(), untilDate, sinceDate,
                definitionParameters.isMovingTowardsTop(), definitionParameters.getPrevUid(),
                definitionParameters.getFilterUid(), definitionParameters.getSortOrder());
    }

    /**
     * Returns -1 when no response is obtained or the count value is missing, otherwise the
     * server's count for shareUid.
     */
    public final int getShareCount(String shareUid) throws PDStorageManagerException {
        CSOperationFactory ops = createOperationFactory();
        final CsOperationResult result = new CsOperationResult();
        final boolean opStatus = executeRequest(ops, result,
                ops.newCountOperation(null, shareUid, null, null, null, result),
                false, null);

        int count = -1;
        if (opStatus && result.getResponse() != null) {
            final Count c = (Count) result.getResponse().getData();
            if (c != null && c.getValue() != null) {
                count = c.getValue();
            }
        }

        return count;
    }

    /**
     * Synchronized on the controller, so concurrent share requests resolve tokens one at a time
     * and the lock is held across any auth or refresh round trip.
     */
    private synchronized String resolveToken(final String shareUid, final boolean refresh)
            throws PDStorageManagerException {
        final String oldAuthToken = stateManager.readEntry(shareUid);
        String authToken = oldAuthToken;

        if (refresh) {
            authToken = null;
        }

        // Without refresh, a non-empty cached token is returned untouched and no request is made.
        boolean tokenAcquired = !TextUtils.isEmpty(authToken);

        if (!tokenAcquired) {
            // The stale token is removed before its replacement is fetched, so a failed refresh
            // leaves no cache entry for this share.
            if(! TextUtils.isEmpty(oldAuthToken)) {
                stateManager.removeEntry(shareUid);
            }
            // With nothing cached, a new share token is requested through the auth operation;
            // otherwise the old token is exchanged through the refresh operation. Both use the
            // account access token, so neither recurses back into resolveToken.
            if(TextUtils.isEmpty(oldAuthToken)) {
                final CSOperationFactory ops = createOperationFactory();
                final CsOperationResult result = new CsOperationResult();
                final boolean opStatus = executeRequest(ops, result,
                        ops.newAuthOperation(shareUid, null, null, null, null, result), false, null);

                if (opStatus && result.getResponse() != null) {
                    authToken = ((ShareAuth) result.getResponse().getData()).getShareToken();
                }

            } else {
                authToken = fetchAuthToken(oldAuthToken);
            }

            // An empty result from either path fails with ERR_ILLEGAL and nothing is stored.
            if (TextUtils.isEmpty(authToken)) {
                throw new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_ILLEGAL,
                        "ShareManager did not return a token");
            }
            stateManager.storeEntry(shareUid, authToken);
        }
        return authToken;
    }

    /**
     * Reads the cache only, returning whatever is stored for the share without contacting the
     * server.
     */
    public final synchronized String getToken(final String shareUid) {
        return stateManager.readEntry(shareUid);
    }

    /**
     * An empty token is returned as given, with no request and no store; otherwise the refreshed
     * token replaces the cached entry.
     */
    public final synchronized String refreshToken(final String shareUid,
                                                  final String token) throws PDStorageManagerException {
        String refreshToken = token;
        if (!TextUtils.isEmpty(token)) {
            refreshToken = fetchAuthToken(token);
            stateManager.storeEntry(shareUid, refreshToken);
        }
        return refreshToken;
    }

    /**
     * Resets the groupspace refreshed flags and then deletes the groupspace shares the DAO treats
     * as unrefreshed, in that order; listShares does the same flag reset on its first page.
     */
    public final void clearGroupspaceShares(){
        daoOperation.clearRefreshedFlags("groupspace");
        daoOperation.deleteUnrefreshedShares("groupspace");
    }

    /**
     * Local search only; no server request.
     */
    public final Cursor queryShareRows(String prevBucketUid,
                                       String title,
                                       String filterUid){
        return daoOperation.searchShares(prevBucketUid, title, filterUid);
    }

    /**
     * Local only; returns the int produced by the DAO's last-modified update for the groupspace.
     */
    public final int getShareCountSince(String groupSpaceUid, long lastSyncTime){
        return daoOperation.updateGroupSpaceRepoLastModifiedDate(groupSpaceUid,
                lastSyncTime);
    }
}
