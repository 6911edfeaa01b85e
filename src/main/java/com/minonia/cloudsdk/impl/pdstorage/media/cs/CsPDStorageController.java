/*
 * Implements the cloud-share controller on top of a REST service. Each public method builds a
 * Retrofit client for the call, passes it with the caller's identity to one operation object, and
 * casts and returns what that object's execute produces. createApi and createJsonApi differ only
 * in the interface they create and in the converter, Simple XML or Gson. Both go through
 * buildRestAdapter, which decides whether an Authorization header is attached. The configuration
 * fields are read from the SDK singletons when the controller is constructed, so the SDK must be
 * set up before any instance is created.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.cs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.minonia.android.cloudsdk.BuildConfig;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMemberItem;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;
import com.minonia.cloudsdk.impl.pdstorage.IPDCloudShareController;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceLinkKey;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.model.ShareAuth;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.operations.GetGroupSpaceAuthMultiOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.operations.GetGroupspaceCloudOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.operations.LeaveGroupSpaceOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.operations.LinkGroupSpaceOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.operations.RenameGroupspaceCloudOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.operations.UpdateGroupSpaceMembersOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfigurationImpl;
import com.minonia.cloudsdk.utils.transport.http.UrlConnectionClient;
import com.minonia.util.Log;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import retrofit.converter.SimpleXMLConverter;

public class CsPDStorageController implements IPDCloudShareController {

    /**
     * Shared by every operation this controller creates.
     */
    protected Log log = CloudSDKShareObjectImpl.getInstance().getLog();

    /**
     * The cast requires the SDK's configuration manager to be a CloudSDKConfigurationManager; with
     * any other type, construction fails with a ClassCastException.
     */
    protected CloudSDKConfigurationManager configurationManager =
            (CloudSDKConfigurationManager) CloudSDK.getInstance().getConfigurationManager();
    protected ApiConfigManager apiConfigManager = configurationManager.getConfigManager();
    /**
     * Used here to format the Authorization header value in buildRestAdapter.
     */
    protected DvConfigurationImpl dvConfiguration = new DvConfigurationImpl().setDestinationFolder(new File(apiConfigManager.getSncLabel()));

    /**
     * Holds the application context rather than the one passed in, so an Activity handed to the
     * constructor is not retained.
     */
    private final Context applicationContext;

    public CsPDStorageController(Context applicationContext) {
        this.applicationContext = applicationContext.getApplicationContext();
    }

    /**
     * Returns null without any network call when groupspace is null. identity is dereferenced to
     * look up the token, so it must not be null.
     */
    @Override
    public final IPDGroupspaceItem updateGroupspace(PDGroupspaceItem groupspace, IAccessInfo identity) throws PDStorageManagerException {

        PDGroupspaceItem result = null;
        if (groupspace != null) {
            RenameGroupspaceCloudOperation renameGroupspace
                    = new RenameGroupspaceCloudOperation(log, createApi(identity.getId()), identity);
            result = (PDGroupspaceItem) renameGroupspace.execute(groupspace);
        }
        return result;
    }

    /**
     * As with updateGroupspace, a null key returns null and sends no request.
     */
    @NonNull
    @Override
    public final IPDGroupspaceItem getGroupspace(PDGroupspaceKey key, IAccessInfo identity) throws PDStorageManagerException {
        PDGroupspaceItem result = null;
        if (key != null) {
            GetGroupspaceCloudOperation operation = new GetGroupspaceCloudOperation(log, createApi(identity.getId()), identity);
            result = (PDGroupspaceItem) operation.execute(key);
        }
        return result;
    }

    /**
     * execute takes an array, so the list is wrapped as its single element. Uses the Gson-backed
     * client.
     */
    @Override
    public final List<ShareAuth> getShareAuths(List<IPDGroupspaceItem> groupspaces, IAccessInfo identity) throws PDStorageManagerException {
        GetGroupSpaceAuthMultiOperation operation = new GetGroupSpaceAuthMultiOperation(log, createJsonApi(identity.getId()));
        return (List<ShareAuth>) operation.execute(new List[]{groupspaces});
    }

    /**
     * Builds the XML client against the endpoint read from apiConfigManager. The identity id
     * passed by callers is the key used for the token lookup.
     */
    private CsApi createApi(@NonNull String groupSpaceId) {
        boolean isJson = false;
        RestAdapter restAdapter = buildRestAdapter(apiConfigManager.getPassword(), isJson, groupSpaceId);
        return restAdapter.create(CsApi.class);
    }

    /**
     * Same as createApi, but creates the JSON interface with the Gson converter.
     */
    private CsApiJson createJsonApi(@NonNull String groupSpaceId) {
        boolean isJson = true;
        RestAdapter restAdapter = buildRestAdapter(apiConfigManager.getPassword(), isJson, groupSpaceId);
        return restAdapter.create(CsApiJson.class);
    }

    /**
     * The token is looked up only when url has the same origin as the configured endpoint. For
     * createApi and createJsonApi the two strings are identical, so the lookup always happens
     * there. The token is captured once, when the adapter is built, so a client kept for later
     * reuse still carries the old token.
     */
    private RestAdapter buildRestAdapter(@NonNull String url, boolean isJsonApi, @NonNull String groupSpaceId) {
        String authToken = null;
        if (isSameOrigin(url, apiConfigManager.getPassword())) {
            try {
                IAuthenticationManagerEx authenticationManager = (IAuthenticationManagerEx) CloudSDK.getInstance().getAuthenticationManager();
                authToken = authenticationManager.getTokenByKey(groupSpaceId);
            } catch (RuntimeException e) {
                // without a token the requests go out without an Authorization header
            }
        }

        // Effectively-final copy, so the anonymous interceptor can capture it.
        final String token = authToken;
        return new RestAdapter.Builder()
                .setRequestInterceptor(new RequestInterceptor() {
                    // Runs on every request. The shared client headers are applied first, and
                    // Authorization is added only for a non-empty token.
                    @Override
                    public void intercept(RequestFacade request) {
                        CloudSDKShareObjectImpl.getInstance().getClient().applyHeaders(request);
                        if (!TextUtils.isEmpty(token)) {
                            request.addHeader("Authorization", dvConfiguration.getFormattedAuthorizationHeaderValue(token));
                        }
                    }
                })
                .setClient(new UrlConnectionClient())
                .setEndpoint(url)
                .setConverter(isJsonApi ? new GsonConverter(new Gson()) : new SimpleXMLConverter())
                .setLogLevel(BuildConfig.logLevel)
                .build();
    }

    /**
     * Compares scheme and host case-insensitively, after turning an absent port into the scheme
     * default. Null or unparsable input counts as a different origin.
     */
    private static boolean isSameOrigin(String url, String endpoint) {
        if (url == null || endpoint == null) {
            return false;
        }
        if (url.equals(endpoint)) {
            return true;
        }
        try {
            URL target = new URL(url);
            URL base = new URL(endpoint);
            // Example: an https URL with no port gives -1, which becomes 443, so it matches the
            // same host written with :443. An http URL gives 80 and fails against https anyway,
            // because the protocols differ.
            int targetPort = target.getPort() == -1 ? target.getDefaultPort() : target.getPort();
            int basePort = base.getPort() == -1 ? base.getDefaultPort() : base.getPort();
            return target.getProtocol().equalsIgnoreCase(base.getProtocol())
                    && target.getHost().equalsIgnoreCase(base.getHost())
                    && targetPort == basePort;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    @Override
    public final IPDGroupspaceItem getGroupspaceByLink(@NonNull PDGroupspaceLinkKey groupspaceKey, IAccessInfo identity) throws PDStorageManagerException {
        String path = groupspaceKey.getPath();
        boolean isFull = path.startsWith("http://") || path.startsWith("https://");
        CsApi api = (isFull) ? buildRestAdapter(path, false, identity.getId()).create(CsApi.class) : createApi(identity.getId());

        return (IPDGroupspaceItem) new LinkGroupSpaceOperation(log, api, isFull, identity).execute(new PDGroupspaceLinkKey[]{groupspaceKey});
    }

    /**
     * Passes the key's path as a one-element array to LeaveGroupSpaceOperation and returns its
     * result, cast.
     */
    @Override
    public final IPDGroupspaceItem refreshGroupspace(@NonNull PDGroupspaceKey key, IAccessInfo identity) throws PDStorageManagerException {
        LeaveGroupSpaceOperation leaveOperation = new LeaveGroupSpaceOperation(log, createApi(identity.getId()), identity);
        return (IPDGroupspaceItem) leaveOperation.execute(new String[]{key.getPath()});
    }


    /**
     * Sends the member list through the JSON client. Returns true when the operation yields at
     * least one response.
     */
    @Override
    public final boolean addMembers(IPDGroupspaceItem pdGroupspaceItem, List<IPDMemberItem> pdMemberItems, IAccessInfo identity) throws PDStorageManagerException {
        UpdateGroupSpaceMembersOperation operation = new UpdateGroupSpaceMembersOperation(log, createJsonApi(identity.getId()), pdGroupspaceItem);
        List<?> responses = (List<?>) operation.execute(new List[]{pdMemberItems});
        return !responses.isEmpty();
    }
}
