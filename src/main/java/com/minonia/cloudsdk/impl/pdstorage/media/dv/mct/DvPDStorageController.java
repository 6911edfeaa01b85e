/*
 * Implements the storage controller for a remote file service reached through a Retrofit REST
 * client. Each storage request becomes one cloud operation object, built with a fresh API proxy
 * from createApi. Repository, groupspace, folder, file and storage-info calls run their operation
 * synchronously and return its result, while album and playlist calls go through two playlist
 * helper objects built in the constructor. Uploads and downloads are pausable transfers kept in
 * the operations map under their operation id from the async start method until continue, cancel
 * or register removes them. OperationManager hands transfers the controller's configuration,
 * context and server-side folder root.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.minonia.android.cloudsdk.BuildConfig;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EPDOperationState;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDOperation;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.cloudsdk.api.pdsearch.PDSearchOption;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageInfo;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDPlaylistItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDPlaylistKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;
import com.minonia.cloudsdk.impl.IPausedData;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.cloudsdk.impl.api.PDOperationImpl;
import com.minonia.cloudsdk.impl.authentication.AccessInfoImpl;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;
import com.minonia.cloudsdk.impl.pdstorage.IPDStorageController;
import com.minonia.cloudsdk.impl.pdstorage.media.BPDPausableOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.IPausableOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.PDAlbumItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDAlbumKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDContentPermission;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileCreateOption;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDMediaItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDMediaKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDPlaylistItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDPlaylistKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDRepositoryItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDRepositoryKey;
import com.minonia.cloudsdk.impl.pdstorage.media.ServiceUnavailableHandler;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.dvupload.DvChunkUploadOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Repository;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.ChangeGroupspaceSizeCloudOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.CreateFolderCloudOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.CreateGroupspaceCloudOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.CreateRepositoryCloudOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.DeleteFileOrFolderCloudOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.DeleteGroupspaceCloudOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.DeleteRepositoryCloudOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.DvDownloadOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.DvDownloadStreamOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.DvTransferOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.GetFileInfoCloudOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.GetFolderCloudOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.GetRepositoryCloudOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.MoveCopyFilesOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.RepoExistsCloudOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.RepoListCloudOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.UsageInfoCloudOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.UserInfoCloudOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.PlaylistDefinitionControllerImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.PlaylistManagerImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinition;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitionParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitions;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistElement;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.xml.XmlPlaylistParserFactoryImpl;
import com.minonia.cloudsdk.utils.transport.http.HttpRequestDataFactoryImpl;
import com.minonia.cloudsdk.utils.transport.http.UrlConnectionClient;
import com.minonia.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.SimpleXMLConverter;

public class DvPDStorageController implements IPDStorageController {

    /**
     * Live pausable transfers keyed by operation id; every read and write in this class
     * synchronizes on the map itself, so transfers started, paused and cancelled from different
     * threads see one consistent set.
     */
    protected final Map<String, IPausableOperation> operations;
    protected Context context;
    protected DvConfigurationImpl dvConfiguration;
    protected CloudSDKConfigurationManager configurationManager;
    protected ApiConfigManager apiConfigManager;
    protected Log log;
    /**
     * Built once in the constructor and used by the rename, description, tag and content-listing
     * calls; it shares its parser factory with playlistDefinitionController.
     */
    private PlaylistManagerImpl playlistManager = null;
    /**
     * Also built once in the constructor; it serves the album and playlist deletion calls and the
     * listing of playlist definitions.
     */
    private PlaylistDefinitionControllerImpl playlistDefinitionController = null;
    /**
     * Package-visible so OperationManager.resolveServerPath can prefix it; fixed at construction
     * and never reassigned.
     */
    final String serverRootPath;
    /**
     * Stays null when the public DCIM lookup throws, because the exception is swallowed in the
     * constructor.
     */
    private File dcimDirectory;

    /**
     * Order matters: the configuration manager must be fetched before apiConfigManager, which in
     * turn supplies the config path, client data and device name used by everything built after
     * it.
     */
    public DvPDStorageController(Context context) {
        this.context = context;
        operations = new HashMap<>();
        ICloudSDKShareObject shareObj = CloudSDKShareObjectImpl.getInstance();
        log = shareObj.getLog();

        try {
            // Environment lookup can throw on some devices or states; the catch keeps construction
            // going without a DCIM folder.
            dcimDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        } catch (Exception exception) {
            // the DCIM directory stays unset
        }

        // The cast assumes the SDK's configuration manager is the CloudSDKConfigurationManager
        // implementation; any other type fails here with ClassCastException.
        configurationManager = (CloudSDKConfigurationManager) CloudSDK.getInstance().getConfigurationManager();
        apiConfigManager = configurationManager.getConfigManager();

        // The destination folder comes from the configured DV path; the endpoint is left unset
        // here and is filled in on every createApi call.
        dvConfiguration = new DvConfigurationImpl().setDestinationFolder(new File(apiConfigManager.getDvConfigPath()));
        // One parser factory instance is passed to both playlist helpers below so they parse
        // responses the same way.
        XmlPlaylistParserFactoryImpl playlistParserFactory = new XmlPlaylistParserFactoryImpl(shareObj.getConverter(), log, apiConfigManager);

        playlistManager = new PlaylistManagerImpl(
                apiConfigManager,
                log,
                shareObj.getConverter(),
                playlistParserFactory,
                shareObj.getHttpRequest());

        playlistDefinitionController = new PlaylistDefinitionControllerImpl(
                apiConfigManager,
                new HttpRequestDataFactoryImpl(shareObj.getConverter()),
                playlistParserFactory,
                shareObj.getHttpRequest());

        // The data storage path is joined directly with "osg/server", so the returned path must
        // already end with a separator for the folder to land inside it rather than beside it.
        serverRootPath = CloudSDKShareObjectImpl.getInstance().getDataStorage().getPath("DvPDStorageController", apiConfigManager.getDvConfigPath()) + "osg/server";
        File serverRootPathDir = new File(serverRootPath);
        // The boolean result of mkdirs is not checked; an existing folder or a failed creation
        // both pass silently.
        serverRootPathDir.mkdirs();
    }

    @Override
    public final void reset() {
        // Nothing to do
    }

    /**
     * Builds a new REST proxy per call, so each operation carries the token valid for the given
     * access info at creation time. The token is captured once; later token refreshes are not seen
     * by this proxy.
     */
    public final DvApi createApi(final IAccessInfo iAccessInfo) {
        // Refreshes the shared configuration's endpoint from the client id before it is read back
        // into the builder below.
        dvConfiguration.setEndpoint(apiConfigManager.getClientId());
        String key = null;
        try {
            // The cast requires the SDK's authentication manager to implement
            // IAuthenticationManagerEx; the token is looked up by the access info id.
            key = ((IAuthenticationManagerEx) CloudSDK.getInstance().getAuthenticationManager()).getTokenByKey(
                    iAccessInfo.getId());
        } catch (RuntimeException exception) {
            // requests are sent without an authorization header
        }
        // Copied into a final local so the anonymous interceptor can capture it.
        final String authToken = key;

        RestAdapter.Builder builder = new RestAdapter.Builder();
        // Runs for each outgoing request: the SDK client's common headers go on first, then the
        // Authorization header only when a non-empty token was found, formatted by the DV
        // configuration.
        builder.setRequestInterceptor(new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                CloudSDKShareObjectImpl.getInstance().getClient().applyHeaders(request);
                if (!TextUtils.isEmpty(authToken))
                    request.addHeader("Authorization", dvConfiguration.getFormattedAuthorizationHeaderValue(authToken));
            }
        });

        // Responses are parsed as XML through SimpleXMLConverter, and the log level comes from the
        // build configuration.
        builder.setClient(new UrlConnectionClient())
                .setEndpoint(dvConfiguration.getEndpoint())
                .setConverter(new SimpleXMLConverter())
                .setLogLevel(BuildConfig.logLevel);
        return builder.build().create(DvApi.class);
    }

    @Override
    public final List<Repository> listRepositories(final IAccessInfo iAccessInfo, boolean activateSessionRenewal) throws PDStorageManagerException {
        // Session renewal on authentication errors is enabled only when the caller asks for it.
        RepoListCloudOperation execute = new RepoListCloudOperation(log, dvConfiguration, createApi(iAccessInfo), iAccessInfo);
        execute.setRetryOnAuthError(activateSessionRenewal);
        // The empty Void array means the operation takes no arguments; the result is cast
        // unchecked to the repository list.
        return (List<Repository>) execute.execute(new Void[0]);
    }

    @Override
    public final IPDMediaItem createMediaItem(@NonNull String path, boolean activateSessionRenewal, @NonNull IPDMediaKey oldPath, @NonNull List newPathsList,
        IAccessInfo oldAccessInfo, IAccessInfo newAccessInfo) throws PDStorageManagerException {
        // The access info used for the API and the request is oldAccessInfo when it is not the
        // caller's own, otherwise newAccessInfo; for example copying out of a shared space (old
        // not mine) authenticates as the share, while copying within one's own space authenticates
        // with the new access info. The old access info is always passed as the last argument.
        MoveCopyFilesOperation caller = new MoveCopyFilesOperation(log, activateSessionRenewal, dvConfiguration, createApi(
                (!oldAccessInfo.isMine() ? oldAccessInfo : newAccessInfo)),
                (PDMediaKey) oldPath, (!oldAccessInfo.isMine() ? oldAccessInfo : newAccessInfo), oldAccessInfo);
        // The target path list is wrapped as the single element of a List array, which is how the
        // operation receives its one argument.
        return (PDMediaItem) caller.execute(new List[]{newPathsList});
    }

    @Override
    public final Cursor getAllItemsCursor() {
        // Returns null; this controller offers no local item cursor.
        return null;
    }

    @Override
    public final Cursor searchItems(String query, String path, PDSearchOption pdSearchOption) {
        // Returns null for any query; no search is performed here.
        return null;
    }

    @Override
    public final long sumMediaSize(List<IPDMediaKey> mediaItemList) {
        // Returns 0 for any list, including an empty or null one.
        return 0L;
    }

    @Override
    public final long getUsedSpace(final IAccessInfo iAccessInfo) {
        // Always reports 0; real usage comes from getStorageInfo.
        return 0L;
    }

    @Override
    public final PDRepositoryItem updateRepository(PDRepositoryItem repositoryItem,
        IPDStorageManager.IPDStorageCallback<IPDRepositoryKey, IPDRepositoryItem> pdStorageCallback, IAccessInfo iAccessInfo)
            throws PDStorageManagerException {
        // Session renewal is always requested on this path.
        return updateRepositoryForced(repositoryItem, pdStorageCallback, iAccessInfo, true);
    }

    @Override
    public final PDRepositoryItem updateRepositoryForced(PDRepositoryItem repositoryItem,
        IPDStorageManager.IPDStorageCallback<IPDRepositoryKey, IPDRepositoryItem> pdStorageCallback, IAccessInfo iAccessInfo, boolean activateSessionRenewal)
            throws PDStorageManagerException {
        PDRepositoryItem item = null;
        // A repository with a non-empty key name is ensured as given; anything else, including a
        // null item or key, falls through to a default repository.
        if (repositoryItem != null && repositoryItem.getKey() != null && !TextUtils.isEmpty(repositoryItem.getKey().getName())) {
            item = ensureRepository(repositoryItem, iAccessInfo, activateSessionRenewal);
        } else {
            // The cast requires the AccessInfoImpl implementation; its display name becomes the
            // default repository name.
            final AccessInfoImpl accessInfo = (AccessInfoImpl) iAccessInfo;
            PDRepositoryItem ditivePDRepositoryItem = new PDRepositoryItem(new PDRepositoryKey(accessInfo.getDisplayName()));
            Map<String, String> atts = new HashMap<String, String>();
            // The default repository is tagged with two client attributes: a fixed device type and
            // the device name from the API configuration.
            atts.put("devicetype", "SYNC");
            atts.put("devicedisplayname", apiConfigManager.getDeviceName());
            ditivePDRepositoryItem.setClientAttributes(atts);

            item = ensureRepository(ditivePDRepositoryItem, iAccessInfo, activateSessionRenewal);
        }
        return item;
    }

    @Override
    public final boolean deleteRepository(PDRepositoryKey repositoryKey,
        IPDStorageManager.IPDStorageCallback<IPDRepositoryKey, IPDRepositoryItem> pdStorageCallback, IAccessInfo iAccessInfo) throws PDStorageManagerException {
        // repositoryKey must be non-null; its name is the only value sent.
        String key = repositoryKey.getName();
        boolean deleteRepo = false;
        // The existence check always uses session renewal, and a missing repository returns false
        // without issuing a delete request.
        if (checkRepositoryExists(key, iAccessInfo, true)) {
            // The operation result is unboxed, so a null result here would throw
            // NullPointerException.
            deleteRepo = ((Boolean) new DeleteRepositoryCloudOperation(log,
                    dvConfiguration, createApi(iAccessInfo), iAccessInfo).execute(new String[]{key})).booleanValue();
        }
        return deleteRepo;
    }

    /**
     * Issues one existence request; the Boolean is unboxed on return.
     */
    private boolean checkRepositoryExists(String key, IAccessInfo iAccessInfo, boolean activateSessionRenewal) throws PDStorageManagerException {
        RepoExistsCloudOperation execute = new RepoExistsCloudOperation(log, dvConfiguration, createApi(iAccessInfo), iAccessInfo);
        execute.setRetryOnAuthError(activateSessionRenewal);
        return (Boolean) execute.execute(new String[]{key});
    }

    private PDRepositoryItem ensureRepository(PDRepositoryItem repositoryItem, final IAccessInfo iAccessInfo, boolean activateSessionRenewal)
            throws PDStorageManagerException {
        // The null check comes before any getKey call, but a non-null item with a null key still
        // reaches getKey().getName() below.
        if (repositoryItem == null) {
            return null;
        }
        // The returned item holds only the repository name; no server-side fields from the create
        // response are copied into it.
        PDRepositoryItem item = new PDRepositoryItem(new PDRepositoryKey(repositoryItem.getKey().getName()));
        // Creation happens only when the repository is absent, so calling this twice for one name
        // sends one create request at most; the create result is discarded.
        if (!checkRepositoryExists(repositoryItem.getKey().getName(), iAccessInfo, activateSessionRenewal)) {
            CreateRepositoryCloudOperation createRepo = new CreateRepositoryCloudOperation(log, dvConfiguration, createApi(iAccessInfo), iAccessInfo);
            createRepo.setRetryOnAuthError(activateSessionRenewal);
            createRepo.execute(repositoryItem);
        }
        return item;
    }

    @Override
    public final IPDGroupspaceItem updateGroupspaceAsync(PDGroupspaceItem groupspaceItem,
        IPDStorageManager.IPDStorageCallback<IPDGroupspaceKey, IPDGroupspaceItem> pdStorageCallback, IAccessInfo iAccessInfo)
            throws PDStorageManagerException {
        // A null item returns null without any request.
        if (groupspaceItem == null) {
            return null;
        }

        groupspaceItem.getName();
        // The size change runs synchronously and its result is cast to the implementation class;
        // the callback argument is not used.
        IPDGroupspaceItem item = (PDGroupspaceItem) new ChangeGroupspaceSizeCloudOperation(log,
                dvConfiguration, createApi(iAccessInfo), iAccessInfo).execute(groupspaceItem);
        return item;
    }

    @Override
    public final IPDGroupspaceItem createGroupspace(PDGroupspaceItem groupspaceItem,
        IPDStorageManager.IPDStorageCallback<IPDGroupspaceKey, IPDGroupspaceItem> pdStorageCallback, IAccessInfo iAccessInfo)
            throws PDStorageManagerException {
        // A null item returns null without any request.
        if (groupspaceItem == null) {
            return null;
        }
        // Runs synchronously and returns the operation result cast to PDGroupspaceItem; the
        // callback argument is not used.
        IPDGroupspaceItem item = (PDGroupspaceItem) new CreateGroupspaceCloudOperation(log,
                dvConfiguration, createApi(iAccessInfo), iAccessInfo).execute(groupspaceItem);
        return item;
    }

    @Override
    public final boolean deleteGroupspace(PDGroupspaceKey groupspaceKey,
        IPDStorageManager.IPDStorageCallback<IPDGroupspaceKey, IPDGroupspaceItem> pdStorageCallback, IAccessInfo iAccessInfo)
            throws PDStorageManagerException {

        // The groupspace is identified by its key's repository id, passed as the only string
        // argument.
        return (Boolean) new DeleteGroupspaceCloudOperation(log,
                dvConfiguration, createApi(iAccessInfo), iAccessInfo).execute(new String[]{groupspaceKey.getRepositoryId()});
    }

    @Override
    public final PDAlbumItem renameAlbum(PDAlbumItem mediaItem, String newName,
        IPDStorageManager.IPDStorageCallback<IPDAlbumKey, IPDAlbumItem> pdStorageCallback, IAccessInfo iAccessInfo)
            throws CloudSDKException {
        // Passes the current name, the new name, an empty path array, true and the access info id
        // to the playlist manager and waits for the returned definition.
        PlaylistDefinition playlistDefinition = playlistManager.createPlaylistDefinition(
                mediaItem.getName(), newName, new String[0], true, iAccessInfo.getId());
        PDAlbumItem item = null;
        // A null definition gives a null result; otherwise the new key takes the definition's uid
        // and keeps the old key's path, and the name comes from the definition rather than from
        // newName.
        if (playlistDefinition != null) {
            item = new PDAlbumItem(new PDAlbumKey(playlistDefinition.getUid(), ((PDAlbumKey) mediaItem.getKey()).getPath()));
            item.setName(playlistDefinition.getName());
        }
        return item;
    }

    @Override
    public final void loadAlbum(PDAlbumKey albumKey,
        IPDStorageManager.IPDStorageCallback<IPDAlbumKey, IPDAlbumItem> pdStorageCallback, IAccessInfo iAccessInfo)
            throws CloudSDKException {
        // The parameters carry the album's path and id as the specific playlist uid, and are
        // handed to deletePlaylist.
        PlaylistDefinitionParameters parameters = new PlaylistDefinitionParameters();
        parameters.setPath(albumKey.getPath());
        parameters.setSpecificPlaylistUID(albumKey.getId());
        playlistDefinitionController.deletePlaylist(parameters);
    }

    @Override
    public final PDPlaylistItem renamePlaylist(PDPlaylistItem mediaItem, String newName,
        IPDStorageManager.IPDStorageCallback<IPDPlaylistKey, IPDPlaylistItem> pdStorageCallback, IAccessInfo iAccessInfo)
            throws CloudSDKException {
        // Same flow as renameAlbum, with playlist key and item types.
        PlaylistDefinition playlistDefinition = playlistManager.createPlaylistDefinition(
                mediaItem.getName(), newName, new String[0], true, iAccessInfo.getId());
        PDPlaylistItem item = null;
        // A null definition gives a null result; the old key must be a PDPlaylistKey or the cast
        // fails.
        if (playlistDefinition != null) {
            item = new PDPlaylistItem(new PDPlaylistKey(playlistDefinition.getUid(), ((PDPlaylistKey) mediaItem.getKey()).getPath()));
            item.setName(playlistDefinition.getName());
        }
        return item;
    }

    @Override
    public final void loadPlaylist(PDPlaylistKey playlistKey,
        IPDStorageManager.IPDStorageCallback<IPDPlaylistKey, IPDPlaylistItem> pdStorageCallback, IAccessInfo iAccessInfo)
            throws CloudSDKException {
        // The parameters carry the playlist's path and id as the specific playlist uid, and are
        // handed to deletePlaylist.
        PlaylistDefinitionParameters parameters = new PlaylistDefinitionParameters();
        parameters.setPath(playlistKey.getPath());
        parameters.setSpecificPlaylistUID(playlistKey.getId());
        playlistDefinitionController.deletePlaylist(parameters);
    }

    @Override
    public final void setMediaDescription(PDMediaKey mediaKey, String description, IAccessInfo iAccessInfo)
            throws CloudSDKException {
        // Delegates to the playlist manager with the key's path and id, the description and the
        // access info id; nothing is returned.
        playlistManager.createPlaylist(
                mediaKey.getPath(), mediaKey.getId(), description, iAccessInfo.getId());
    }

    @Override
    public final void setMediaTags(PDMediaKey mediaKey, String description, String[] tags, IAccessInfo iAccessInfo)
            throws CloudSDKException {
        // Like setMediaDescription, with the tag array passed as paths.
        playlistManager.createPlaylistWithPaths(
                mediaKey.getPath(), mediaKey.getId(), description, tags, iAccessInfo.getId());
    }

    @Override
    public final int updateMediaItemField(PDMediaItem mediaItem, final Integer n, final int next, String lastSyncTime,
        IAccessInfo iAccessInfo) throws CloudSDKException {
        // Paging comes from the arguments: next is the start offset and n, when given, the page
        // size, so next = 20 and n = 10 asks for entries 20 to 29; a null n leaves the count at
        // its default.
        PlaylistDefinitionParameters parameters = new PlaylistDefinitionParameters();
        parameters.setStart(next);
        if (n != null) {
            parameters.setCount(n);
        }
        // The lastSyncTime string is stored as the request's type parameter.
        parameters.setType(lastSyncTime);
        int next2 = 0;
        // With no key, the item acts as a root and receives one album per playlist definition;
        // with a key, it receives the files of that single playlist.
        if (mediaItem.getKey() == null) {
            PlaylistDefinitions definitions = playlistDefinitionController.getPlaylistDefinitions(parameters);
            if (definitions != null) {
                // The return value is the count reported by the response, which can differ from
                // the number of items added to mediaItem in this page.
                next2 = definitions.getCount();
                List<PlaylistDefinition> definitionList = definitions.getDefinitions();
                for (PlaylistDefinition definition : definitionList) {
                    // Each album key uses the definition uid as id and the definition name as
                    // path.
                    PDAlbumItem item = new PDAlbumItem(new PDAlbumKey(definition.getUid(), definition.getName()));
                    item.setName(definition.getName());
                    // Creation date is copied only when present, as epoch milliseconds.
                    if (definition.getCreationDate() != null) {
                        item.setCreationDate(definition.getCreationDate().getTime());
                    }
                    item.setSystemAttributes(definition.getExtras());
                    mediaItem.addContent((IPDItem) item);
                }
            }
        } else {
            // The key must be a PDAlbumKey; its id selects the playlist whose node is fetched.
            parameters.setSpecificPlaylistUID(((PDAlbumKey) mediaItem.getKey()).getId());
            PlaylistNode node = playlistManager.getPlaylistNode(parameters, false);
            next2 = addPlaylistContents(node, mediaItem);
        }
        return next2;
    }

    @Override
    public final int insertMediaItem(PDMediaItem mediaItem, final Integer n, final int next, String lastSyncTime,
        IAccessInfo iAccessInfo) throws CloudSDKException {
        // Same paging as updateMediaItemField: start at next, count n when non-null, type from
        // lastSyncTime.
        PlaylistDefinitionParameters parameters = new PlaylistDefinitionParameters();
        parameters.setStart(next);
        if (n != null) {
            parameters.setCount(n);
        }
        parameters.setType(lastSyncTime);
        int count = 0;

        // With no key, every definition becomes a playlist item on mediaItem; with a key, the
        // playlist's files are added instead.
        if (mediaItem.getKey() == null) {
            PlaylistDefinitions definitions = playlistDefinitionController.getPlaylistDefinitions(parameters);
            if (definitions != null) {
                // The returned count is the total reported by the response, not the size of this
                // page.
                count = definitions.getCount();
                List<PlaylistDefinition> definitionList = definitions.getDefinitions();
                for (PlaylistDefinition definition : definitionList) {
                    PDPlaylistItem item = new PDPlaylistItem(new PDPlaylistKey(definition.getUid(), definition.getName()));
                    item.setName(definition.getName());
                    if (definition.getCreationDate() != null) {
                        item.setCreationDate(definition.getCreationDate().getTime());
                    }
                    item.setSystemAttributes(definition.getExtras());
                    mediaItem.addContent((IPDItem) item);
                }
            }
        } else {
            // The key must be a PDPlaylistKey, whose id selects the playlist.
            parameters.setSpecificPlaylistUID(((PDPlaylistKey) mediaItem.getKey()).getId());
            PlaylistNode node = playlistManager.getPlaylistNode(parameters, false);
            count = addPlaylistContents(node, mediaItem);
        }
        return count;
    }

    /**
     * Converts each playlist element that has a path into a file item added to mediaItem, and
     * returns the node's reported count; a null node adds nothing and returns 0.
     */
    private static int addPlaylistContents(PlaylistNode node, PDMediaItem mediaItem) {
        int count = 0;
        if (node != null) {
            // The count comes from the node, not from the number of elements kept, so elements
            // skipped below still count.
            count += node.getCount();
            ICloudSDKShareObject shareObj = CloudSDKShareObjectImpl.getInstance();
            List<PlaylistElement> playableElements = node.getElements();
            for (PlaylistElement playableElement : playableElements) {
                // Elements without a path are skipped entirely.
                if (playableElement.getPath() != null) {
                    final String filePath = playableElement.getPath().getFilePath();
                    // The normalized path serves as both id and path of the file key, so two
                    // elements with the same normalized path produce equal keys.
                    String id = shareObj.getConverter().normalizePath(filePath);
                    PDFileItem playListItem = new PDFileItem(new PDFileKey(id, id));
                    // Element fields are copied onto file item fields one to one, so readers of
                    // these items must know the mapping: note to repository, duration to size,
                    // credits to content token, title to name, extras to client attributes, MIME
                    // type to parent path.
                    playListItem.setRepository(playableElement.getNote());
                    playListItem.setSize(playableElement.getDuration());
                    playListItem.setContentToken(playableElement.getCredits());
                    playListItem.setName(playableElement.getTitle());
                    playListItem.setClientAttributes(playableElement.getExtras());
                    playListItem.setParentPath(playableElement.getMimeType());
                    // A content permission is attached only when the thumbnail URL or the sort
                    // order is non-empty, carrying both strings and the playable flag.
                    if (!TextUtils.isEmpty(playableElement.getThumbnailUrl()) || !TextUtils.isEmpty(playableElement.getSortOrder())) {
                        playListItem.setContentPermission(new PDContentPermission(playableElement.getThumbnailUrl(), playableElement.getSortOrder(), playableElement.isPlayable()));
                    }

                    mediaItem.addContent((IPDItem) playListItem);
                }
            }
        }
        return count;
    }

    @Override
    public final PDFolderItem renameFolder(PDFolderItem mediaItem, IPDFolderKey folderKey,
        IPDStorageManager.IPDStorageCallback<IPDFolderKey, IPDFolderItem> pdStorageCallback, IAccessInfo iAccessInfo)
            throws PDStorageManagerException {
        // Session renewal is always requested on this path.
        return renameFolderRecursive(mediaItem, folderKey, pdStorageCallback, iAccessInfo, true);
    }

    @Override
    public final PDFolderItem renameFolderRecursive(PDFolderItem mediaItem, IPDFolderKey folderKey,
        IPDStorageManager.IPDStorageCallback<IPDFolderKey, IPDFolderItem> pdStorageCallback, IAccessInfo iAccessInfo,
        boolean activateSessionRenewal) throws PDStorageManagerException {
        PDFolderItem item = null;
        // The guard only applies to a non-null mediaItem: it returns null when the item's key or
        // its path is missing, or when folderKey or its path is missing. A null mediaItem skips
        // the guard and goes on to the create operation.
        if (mediaItem != null && (mediaItem.getKey() == null || TextUtils.isEmpty(mediaItem.getKey().getPath()) || folderKey == null || TextUtils.isEmpty(folderKey.getPath()))) {
            // full path is required to create new folder (raw)
            return item;
        } else {
            CreateFolderCloudOperation custom = new CreateFolderCloudOperation(log,
                    dvConfiguration, createApi(iAccessInfo), iAccessInfo);
            // Session renewal follows the caller's flag.
            custom.setRetryOnAuthError(activateSessionRenewal);
            // The operation receives the item and the target key as two arguments and its result
            // is cast to PDFolderItem.
            item = (PDFolderItem) custom.execute(mediaItem, folderKey);
            return item;
        }
    }

    @Override
    public final boolean deleteFolders(List<IPDMediaKey> directories,
        IPDStorageManager.IPDStorageCallback<IPDFolderKey, IPDFolderItem> pdStorageCallback, IAccessInfo iAccessInfo)
            throws PDStorageManagerException {
        // The directory keys travel as one List element; the same delete operation also serves
        // deleteFiles.
        return (Boolean) new DeleteFileOrFolderCloudOperation(log, dvConfiguration,
                createApi(iAccessInfo), iAccessInfo).execute(new List[]{directories});
    }

    @Override
    public final IPDStorageInfo getStorageInfo(final IAccessInfo iAccessInfo) throws PDStorageManagerException {
        // Session renewal is always requested on this path.
        return fetchStorageInfo(iAccessInfo, true);
    }

    @Override
    public final IPDStorageInfo fetchStorageInfo(final IAccessInfo iAccessInfo, boolean activateSessionRenewal)
            throws PDStorageManagerException {
        // The cast requires AccessInfoImpl; a groupspace access info gets usage info, any other
        // gets user info.
        if (((AccessInfoImpl) iAccessInfo).isGroupspace()) {
            UsageInfoCloudOperation api = new UsageInfoCloudOperation(log, dvConfiguration, createApi(iAccessInfo), iAccessInfo);
            api.setRetryOnAuthError(activateSessionRenewal);
            return (IPDStorageInfo) api.execute(new Void[0]);
        }
        UserInfoCloudOperation api = new UserInfoCloudOperation(log, dvConfiguration, createApi(iAccessInfo), iAccessInfo);
        api.setRetryOnAuthError(activateSessionRenewal);
        return (IPDStorageInfo) api.execute(new Void[0]);
    }

    @Override
    public final void cancelOperation(String operationId) {
        IPausableOperation operation;
        synchronized (operations) {
            operation = operations.remove(operationId);
        }
        if (operation != null)
            operation.cancel(CloudSDKException.ErrorCode.OPERATION_CANCELED, true);
    }

    @Override
    public final IPausedData loadPausedData(String operationId, boolean terminate) {
        IPausableOperation operation;
        synchronized (operations) {
            operation = operations.get(operationId);
        }
        if (operation != null) {
            try {
                operation.pause(CloudSDKException.ErrorCode.OPERATION_PAUSED, terminate);
                if (operation.getState() == BPDPausableOperation.STATE.PAUSED) {
                    return operation.getPausedData();
                }
            } catch (IOException exception) {
                // no paused data is returned
            }
        }
        return null;
    }

    @Override
    public <K extends IPDKey, T extends IPDItem<K>> BPDPausableOperation resumeOperation(IPDOperation operation,
        final IPDOperation previousOperation, IPausedData pausedData, IPDStorageManager.IPDStorageResumeCallback<K, T> callback, IPDStorageManager.IPDStorageCallback<K, T> otherCallback,
        IAccessInfo iAccessInfo) {
        // Rebuilds a transfer from the stored paused data; a null result, or a null previous
        // operation, skips all setup below and returns the result as is.
        DvTransferOperation resumeOperation = DvTransferOperation.newFromPausedData(pausedData);
        if (resumeOperation != null && previousOperation != null) {
            try {
                // The resumed transfer takes the new operation's id, and the map entry moves from
                // the previous id to the new one in one locked step, so lookups by either id never
                // see both entries.
                resumeOperation._operationId = operation.getId();
                synchronized (operations) {
                    operations.remove(previousOperation.getId());
                    operations.put(resumeOperation._operationId, resumeOperation);
                }
                // Fields lost when the transfer was stored are reattached here: log, previous
                // operation, a fresh OperationManager, callbacks, access info, configuration and a
                // new API proxy.
                resumeOperation.mLog = log;
                resumeOperation._pdPreviousOperation = previousOperation;
                resumeOperation._operationManager = createOperationManager();
                // The callbacks are reset before the new ones are assigned; the raw casts bridge
                // the generic K and T to the file key and item types the transfer expects.
                resumeOperation.resetCallback();
                resumeOperation._resumeCallback = (IPDStorageManager.IPDStorageResumeCallback<IPDFileKey, IPDFileItem>) (IPDStorageManager.IPDStorageResumeCallback) callback;
                resumeOperation._storageCallback = (IPDStorageManager.IPDStorageCallback<IPDFileKey, IPDFileItem>) (IPDStorageManager.IPDStorageCallback) otherCallback;
                resumeOperation._accessInfo = iAccessInfo;
                resumeOperation.mDvConfiguration = dvConfiguration;
                resumeOperation.mDvApi = createApi(iAccessInfo);
            } catch (NullPointerException exception) {
                // the operation is returned as far as it was set up
            }
        }
        return resumeOperation;
    }

    @Override
    public void registerOperation(IPDOperation operation, BPDPausableOperation pausableOperation) {
        if (pausableOperation != null && pausableOperation instanceof DvTransferOperation) {
            try {
                DvTransferOperation resumeOperation = (DvTransferOperation) pausableOperation;
                try {
                    // Resume failures are swallowed so the finally block can record the resulting
                    // state either way.
                    resumeOperation.resume();
                } catch (PDStorageManagerException exception) {
                    // the resulting state is handled below
                } finally {
                    // A transfer left PAUSED is stored as the operation's paused data, with the
                    // operation marked PAUSED; any other state clears the paused data.
                    if (pausableOperation.getState() == BPDPausableOperation.STATE.PAUSED) {
                        ((PDOperationImpl) operation).setPausedData(pausableOperation);
                        operation.setState(EPDOperationState.PAUSED);
                    } else {
                        ((PDOperationImpl) operation).setPausedData(null);
                    }

                    // The entry is removed whether the transfer finished, paused or failed.
                    synchronized (operations) {
                        operations.remove(resumeOperation._operationId);
                    }
                }
            } catch (NullPointerException exception) {
                // missing operation data is ignored
            }
        }
    }

    /**
     * Protected factory so subclasses can supply their own OperationManager to resumed transfers.
     */
    protected DvPDStorageController.OperationManager createOperationManager() {
        return new DvPDStorageController.OperationManager(this);
    }

    @Override
    public BPDPausableOperation downloadFileAsync(IPDOperation operation, PDFileKey remoteKey,
        IPDFileStorageManager.IPDStorageContentCallback contentCallback, IPDStorageManager.IPDStreamCallback<IPDFileKey> streamCallback, IAccessInfo iAccessInfo) {
        final DvDownloadOperation executeOperation;
        // The same name is given to both the stream and the plain download operation.
        final String operationName = "DV-Download";

        // The URL is the client id followed by fixed config path segments, the owner, the
        // repository display name and the file path query; Uri.encode also escapes slashes, so a
        // path "/a b.jpg" becomes "%2Fa%20b.jpg".
        final String downloadUrl = apiConfigManager.getClientId()
                + apiConfigManager.getUserPath()
                + iAccessInfo.getOwner()
                + apiConfigManager.getRepositoryPath()
                + ((AccessInfoImpl) iAccessInfo).getDisplayName()
                + apiConfigManager.getFileSuffixPath()
                + "/content?path="
                + Uri.encode(remoteKey.getPath());

        // A stream callback selects the streaming variant; without one, the plain download
        // operation is used.
        if (streamCallback != null) {
            executeOperation = new DvDownloadStreamOperation(
                    log, dvConfiguration, createApi(iAccessInfo), operation.getId(),
                    new PDFileItem(remoteKey), iAccessInfo, new OperationManager(this),
                    downloadUrl, operationName, contentCallback, streamCallback);
        } else {
            executeOperation = new DvDownloadOperation(
                    log, dvConfiguration, createApi(iAccessInfo), operation.getId(),
                    new PDFileItem(remoteKey), iAccessInfo, new OperationManager(this),
                    downloadUrl, operationName, contentCallback, streamCallback);
        }

        // Registering under the operation id makes the transfer reachable by cancel and pause; an
        // existing entry with the same id is replaced.
        synchronized (operations) {
            operations.put(operation.getId(), executeOperation);
        }

        return executeOperation;
    }

    @Override
    public PDFileItem continueDownload(IPDOperation operation, PDFileKey remoteKey, BPDPausableOperation pausableOperation,
        IPDFileStorageManager.IPDStorageContentCallback contentCallback, IAccessInfo iAccessInfo)
            throws PDStorageManagerException {
        PDFileItem downloadResult = null;
        // Only a DvDownloadOperation is run; any other type returns null.
        try {
            if (pausableOperation != null)
                if (pausableOperation instanceof DvDownloadOperation) {
                    downloadResult = ((DvDownloadOperation) pausableOperation).transferFile();
                }
        } finally {
            // The entry is removed even if the transfer throws, so a failed download does not stay
            // registered.
            synchronized (operations) {
                operations.remove(operation.getId());
            }
        }
        // A transfer that paused itself marks the operation PAUSED; the partial result is still
        // returned.
        if (pausableOperation.getState() == BPDPausableOperation.STATE.PAUSED) {
            operation.setState(EPDOperationState.PAUSED);
        }
        return downloadResult;
    }

    @Override
    public PDFileItem downloadFileSync(IPDOperation operation, PDFileKey remoteKey, IPDFileStorageManager.IPDStorageContentCallback contentCallback,
        IPDStorageManager.IPDStreamCallback<IPDFileKey> streamCallback, IAccessInfo iAccessInfo) throws PDStorageManagerException {
        // The stream callback is dropped, so the synchronous path always uses the plain download
        // operation and then runs it at once.
        BPDPausableOperation pausableOperation = downloadFileAsync(operation, remoteKey, contentCallback, null, iAccessInfo);
        if (pausableOperation != null) {
            return continueDownload(operation, remoteKey, pausableOperation, contentCallback, iAccessInfo);
        }
        return null;
    }

    @Override
    public final boolean deleteFiles(List<IPDMediaKey> files,
        IPDStorageManager.IPDStorageCallback<IPDFileKey, IPDFileItem> pdStorageCallback, IAccessInfo iAccessInfo) throws PDStorageManagerException {
        // Same single delete operation as deleteFolders, with the file keys as one List element.
        return (Boolean) new DeleteFileOrFolderCloudOperation(log,
                dvConfiguration, createApi(iAccessInfo), iAccessInfo).execute(new List[]{files});
    }

    @Override
    public final PDFileItem getFile(PDFileKey fileKey, IAccessInfo iAccessInfo) throws PDStorageManagerException {
        // Reuses the async variant with no callback; the call is synchronous either way.
        return getFileAsync(fileKey, null, iAccessInfo);
    }

    @Override
    public final PDFileItem getFileAsync(PDFileKey fileKey,
        IPDStorageManager.IPDStorageCallback<IPDFileKey, IPDFileItem> pdStorageCallback, IAccessInfo iAccessInfo) throws PDStorageManagerException {
        DvApi api = createApi(iAccessInfo);
        GetFileInfoCloudOperation getFileInfo = new GetFileInfoCloudOperation(log, dvConfiguration, api, iAccessInfo);
        // The key is passed as a one-element array and the result cast to PDFileItem.
        return (PDFileItem) (getFileInfo.execute(new PDFileKey[]{fileKey}));
    }

    @Override
    public final Repository getRepository(String repoName, IAccessInfo iAccessInfo) throws PDStorageManagerException {
        // An empty or null name is rejected before any request is made.
        if (TextUtils.isEmpty(repoName)) {
            throw new PDStorageManagerException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
        }
        DvApi api = createApi(iAccessInfo);
        GetRepositoryCloudOperation getRepo = new GetRepositoryCloudOperation(log, dvConfiguration, api, iAccessInfo);
        // The repository is looked up by owner and name as two arguments.
        return (Repository) getRepo.execute(iAccessInfo.getOwner(), repoName);
    }

    @Override
    public final int uploadToFolder(String localPath, PDFolderItem folder, String albumName, int itemCount, int fileCount, String albumId, IAccessInfo iAccessInfo) throws PDStorageManagerException {
        // Runs synchronously and returns the integer result of the folder operation built with the
        // album and count arguments.
        return (Integer) new GetFolderCloudOperation(log, dvConfiguration,
                createApi(iAccessInfo), albumName, itemCount, fileCount, albumId, iAccessInfo).execute(new PDFolderItem[]{folder});
    }

    @Override
    public BPDPausableOperation uploadFileAsync(IPDOperation operation, PDFileItem fileItem, String folderPath, PDFileCreateOption fileCreateOption,
        IPDStorageManager.IPDStorageCallback<IPDFileKey, IPDFileItem> pdStorageCallback, IAccessInfo iAccessInfo, ServiceUnavailableHandler serviceUnavailableHandler)
            throws PDStorageManagerException {
        // Builds and registers the chunked upload without starting it; continueUpload runs it.
        DvChunkUploadOperation analyticsOperation = null;
        try {
            // The local path comes from fileItem, and a fresh OperationManager is given to the
            // upload.
            analyticsOperation = new DvChunkUploadOperation(context, log, dvConfiguration, createApi(iAccessInfo), operation.getId(), fileItem,
                    folderPath, fileCreateOption, pdStorageCallback, iAccessInfo, new OperationManager(this), fileItem.getLocalPath(), "DV-MultiChunkUpload", serviceUnavailableHandler);
            synchronized (operations) {
                operations.put(operation.getId(), analyticsOperation);
            }
        } catch (NullPointerException exception) {
            throw new PDStorageManagerException(CloudSDKException.ErrorCode.OTHER_EXCEPTION, "operation is null.");
        }
        return analyticsOperation;
    }

    @Override
    public PDFileItem continueUpload(IPDOperation operation, PDFileItem fileItem, BPDPausableOperation pausableOperation, IAccessInfo iAccessInfo)
            throws PDStorageManagerException {
        try {
            PDFileItem fileDitive = null;
            try {
                // Only DvTransferOperation instances are run; any other type leaves the result
                // null.
                if (pausableOperation != null && pausableOperation instanceof DvTransferOperation) {
                    DvTransferOperation resumeOperation = (DvTransferOperation) pausableOperation;
                    fileDitive = resumeOperation.transferFile();
                }
            } finally {
                // In every outcome, a PAUSED transfer stores its paused data on the operation and
                // marks it PAUSED, while any other state clears stored paused data.
                if (pausableOperation != null) {
                    if (pausableOperation.getState() == BPDPausableOperation.STATE.PAUSED) {
                        ((PDOperationImpl) operation).setPausedData(pausableOperation.getPausedData());
                        operation.setState(EPDOperationState.PAUSED);
                    } else {
                        ((PDOperationImpl) operation).setPausedData(null);
                    }
                }

                // The map entry is removed after the transfer ends, pauses or throws.
                synchronized (operations) {
                    operations.remove(operation.getId());
                }
            }
            return fileDitive;
        } catch (NullPointerException exception) {
            throw new PDStorageManagerException(CloudSDKException.ErrorCode.OTHER_EXCEPTION, "operation is null.");
        }
    }

    /**
     * Gives transfer operations access to the owning controller's configuration, context and
     * server folder root without exposing the controller itself.
     */
    public static class OperationManager {
        final DvPDStorageController controller;

        public OperationManager(DvPDStorageController controller) {
            this.controller = controller;
        }

        /**
         * Static, so callers need no instance; it reads the SDK singleton each time.
         */
        public static IAuthenticationManager getAuthenticationManager() {
            return CloudSDK.getInstance().getAuthenticationManager();
        }

        /**
         * Joins the root with "/server_" and the given path, so a root ending in "osg/server" and
         * path "abc" give ".../osg/server/server_abc".
         */
        public final String resolveServerPath(String path) {
            return controller.serverRootPath + "/server_" + path;
        }

        public final ApiConfigManager getApiConfigManager() {
            return controller.apiConfigManager;
        }

        public final DvConfiguration getConfiguration() {
            return controller.dvConfiguration;
        }

        public final Context getContext() {
            return controller.context;
        }
    }
}
