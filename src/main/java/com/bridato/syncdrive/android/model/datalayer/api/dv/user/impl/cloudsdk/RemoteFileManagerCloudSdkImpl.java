/*
 * Implements the remote file operations on top of the cloud storage SDK and plain HTTP requests.
 * Uploads go through SDK file or settings storage managers, while metadata lookups, range
 * downloads and deletes use the injected HttpRequest and retry once after a 401 or 403. Each SDK
 * upload or download is started asynchronously, and the calling thread then blocks on a lock until
 * one of the inner callback classes marks it done. The paused flag is shared state: clearCache
 * sets it and pauses SDK operations, and the blocked loops wait on this object's monitor until
 * release or processStatus clears it and notifies. After that wake-up an upload starts over and a
 * download resumes its saved operation id, and cancelTasks cancels whichever operation ids are
 * currently stored.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.cloudsdk;

import android.content.Context;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFileManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.UsageManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.RemoteFileManagerImpl$UploadStatus;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.FileContentInfo;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.FileRequestItem;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.ItemRepositoryQuery;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.DeleteQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FileDetailQueryParameters;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.Usage;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlFileParserFactory;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.TransportCallback;
import com.bridato.syncdrive.android.model.manager.dto.FileCacheInfo;
import com.bridato.syncdrive.android.model.transport.FileTask.Callback;
import com.bridato.syncdrive.android.model.util.Converter;
import com.minonia.android.transport.TransportException;
import com.minonia.android.transport.http.HttpElement;
import com.minonia.android.transport.http.HttpRequest;
import com.minonia.android.transport.http.HttpRequestData;
import com.minonia.android.transport.http.HttpResponseData;
import com.minonia.auth.AuthModelException;
import com.minonia.auth.AuthenticationManager;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;
import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDOperation;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageResumeCallback;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileSettingsStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager.IPDFileContentCallback;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager.IPDFileStorageCallback;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager.IPDFileStorageResumeCallback;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileCreateOption;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileKey;
import com.minonia.cloudshare.ShareManager;
import com.minonia.cloudshare.ShareModelException;
import com.minonia.containers.ContentType;
import com.minonia.storage.file.Status;
import com.minonia.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Provider;
import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.FileUtils;
import org.xmlpull.v1.XmlPullParserException;

public class RemoteFileManagerCloudSdkImpl implements RemoteFileManager
{
    /**
     * Used only to build the Converter that decodes file paths when a download key is made.
     */
    private final Context context;

    private final Log log;

    /**
     * Supplies URLs, header and parameter names, MIME lookups, the session token used as the
     * upload folder and the maximum download size.
     */
    final ApiConfigManager apiConfig;

    /**
     * Resolved only inside markFavorite, with a fresh get call each time.
     */
    private final Provider<UsageManager> usageManagerProvider;

    /**
     * Receives upload progress from SimpleResumeUploadFileStorageCallback.handleProgress.
     */
    final TransportCallback transportCallback;

    boolean syncEnabled;

    boolean backupEnabled;

    boolean cacheEnabled;

    private final AuthenticationManager authenticationManager;

    private final XmlFileParserFactory xmlParserFactory;

    private final HttpRequest httpRequest;

    private final ShareManager shareManager;

    /**
     * Stays null when the SDK lookup in the constructor throws; it creates the repository keys for
     * uploads and for the per-repository loops.
     */
    private IPDRepositoryStorageManager repositoryStorageManager;

    /**
     * Null until initRepositoryKeys runs. After that it holds one key per access info, or a single
     * null entry, so the pause, resume and cancel loops always run at least once.
     */
    private List<IPDRepositoryKey> repositoryKeys = null;

    /**
     * Set by clearCache and by the upload callback on OPERATION_PAUSED, and cleared by release and
     * processStatus. While it is true, the upload and download loops wait on this object's
     * monitor.
     */
    boolean paused = false;

    /**
     * Status of the current upload. It receives progress and the paused and cancelled flags, and
     * its cancelled flag is what ends the upload loop.
     */
    RemoteFileManagerImpl$UploadStatus uploadStatus;

    /**
     * SDK id of the running upload. It is cleared after a finished upload and in cancelTasks.
     */
    private String uploadOperationId;

    /**
     * SDK id of the running download. It is also the id passed to resume after a pause, so it must
     * survive the wait.
     */
    private String downloadOperationId;

    /**
     * Key of the current download. It is built in getFileContent before the first pass and read
     * again when the repository key is looked up for a resume.
     */
    private IPDFileKey fileKey;

    /**
     * Saved by getFileNodes so that getFileNodesByStatus knows which file to upload. It must be
     * set before getFileNodesByStatus is called on its own.
     */
    private FileRequestItem requestFile;

    /**
     * Saved by getFileNodes. Its id selects the repository key on every upload attempt.
     */
    private ItemRepositoryQuery repositoryQuery;

    public RemoteFileManagerCloudSdkImpl( Context context, Log log, ApiConfigManager apiConfig,
            Provider<UsageManager> usageManagerProvider, TransportCallback transportCallback,
            boolean syncEnabled, boolean backupEnabled, boolean cacheEnabled,
            AuthenticationManager authenticationManager, XmlFileParserFactory xmlParserFactory,
            HttpRequest httpRequest, ShareManager shareManager ) {
        this.context = context;
        this.log = log;
        this.apiConfig = apiConfig;
        this.usageManagerProvider = usageManagerProvider;
        this.transportCallback = transportCallback;
        this.syncEnabled = syncEnabled;
        this.backupEnabled = backupEnabled;
        this.cacheEnabled = cacheEnabled;
        this.authenticationManager = authenticationManager;
        this.xmlParserFactory = xmlParserFactory;
        this.httpRequest = httpRequest;
        this.shareManager = shareManager;
        // The repository manager is fetched once here; when the SDK throws, the field simply stays
        // null.
        try {
            repositoryStorageManager = ( IPDRepositoryStorageManager ) CloudSDK.getInstance()
                    .getPDStorageManager( null, EDataClassKey.REPOSITORY );
        } catch ( CloudSDKException e ) {
            // Ignore
        }
    }

    /**
     * Runs its body only while the list is null, so the keys reflect the access infos present at
     * the first call. A createKey failure drops just that access info.
     */
    private void initRepositoryKeys() {
        if ( repositoryKeys == null ) {
            repositoryKeys = new ArrayList<>();

            final CloudSDK cloudSDK = CloudSDK.getInstance();
            if ( cloudSDK.getAuthenticationManager().getAuthenticationInfo() != null ) {
                for ( IAccessInfo item : cloudSDK.getAuthenticationManager().getAuthenticationInfo()
                        .getAccessInfos() ) {
                    try {
                        repositoryKeys.add( repositoryStorageManager.createKey( item.getId() ) );
                    } catch ( PDStorageManagerException e ) {
                        // ignore
                    }
                }
            }
            // A single null key keeps every per-repository loop running once, asking the SDK for
            // managers with a null repository key.
            if ( repositoryKeys.isEmpty() ) {
                repositoryKeys.add( null );
            }
        }
    }

    /**
     * Looks up the FILE data-class manager for the given repository key through the SDK singleton
     * and casts it.
     */
    private static IPDFileStorageManager getFileStorageManager( IPDRepositoryKey repositoryKey )
            throws CloudSDKException {
        return ( IPDFileStorageManager ) CloudSDK.getInstance().getPDStorageManager( repositoryKey, EDataClassKey.FILE );
    }

    private static IPDFileSettingsStorageManager getFileSettingsStorageManager( IPDRepositoryKey repositoryKey )
            throws CloudSDKException {
        return ( IPDFileSettingsStorageManager ) CloudSDK.getInstance()
                .getPDStorageManager( repositoryKey, EDataClassKey.FILE_SETTINGS );
    }

    /**
     * Ignores its argument and always returns the settings manager for a null repository key;
     * initRepositoryKeys still runs first.
     */
    private IPDFileSettingsStorageManager getDefaultSettingsStorageManager(
            @SuppressWarnings( "unused" ) ItemRepositoryQuery repositoryQuery ) throws CloudSDKException {
        initRepositoryKeys();
        return getFileSettingsStorageManager( null );
    }

    /**
     * Returns the paused flag, which is true from clearCache until release or processStatus clears
     * it.
     */
    @Override
    public final boolean isRunning() {
        return paused;
    }

    /* Cancel the tasks that are on Transmission and Pending */
    @Override
    public final void cancelTasks() {
        // Cancels the stored upload and download ids on the file manager of every repository key.
        // A CloudSDKException skips only the rest of that key.
        initRepositoryKeys();
        for ( IPDRepositoryKey repositoryKey : repositoryKeys ) {
            try {
                if ( !TextUtils.isEmpty( uploadOperationId ) ) {
                    getFileStorageManager( repositoryKey ).cancel( uploadOperationId );
                    if ( uploadStatus != null ) {
                        // Marking the status cancelled stops getFileNodesByStatus from starting
                        // another upload attempt once its wait ends.
                        uploadStatus.setCancelled( true );
                    }
                }

                if ( !TextUtils.isEmpty( downloadOperationId ) ) {
                    getFileStorageManager( repositoryKey ).cancel( downloadOperationId );
                }
            } catch ( CloudSDKException e ) {
                e.getMessage();
            }
        }
        // The ids are cleared only after the loop, so every repository key receives the same ids.
        uploadOperationId = downloadOperationId = null;
    }

    @Override
    public final List<FileNode> getFileNodes( final ItemRepositoryQuery repositoryQuery,
            final FileRequestItem requestFile, Status status, String authToken, String finalETag,
            boolean monitorProgress ) throws ModelException {
        // The cast requires a RemoteFileManagerImpl$UploadStatus or null. The request and query
        // are stored for getFileNodesByStatus, which reads them from the fields.
        uploadStatus = (RemoteFileManagerImpl$UploadStatus) status;
        this.requestFile = requestFile;
        this.repositoryQuery = repositoryQuery;

        List<FileNode> fileNodes = null;
        // Without a request or a file path nothing is uploaded and null is returned.
        if ( ( requestFile != null ) && !TextUtils.isEmpty( requestFile.getFilePath() ) ) {
            fileNodes = getFileNodesByStatus( status, monitorProgress );
        }
        return fileNodes;
    }

    /**
     * Uploads the requested file, waiting while the transfers are paused and starting over once they are released.
     */
    @Override
    public final List<FileNode> getFileNodesByStatus( Status status, boolean monitorProgress ) throws
            ModelException {
        // Start time for the transfer rate computed after a successful upload.
        long time = System.currentTimeMillis();
        initRepositoryKeys();
        // A null status means no upload runs and the method returns null at the end.
        uploadStatus = (RemoteFileManagerImpl$UploadStatus) status;
        if ( uploadStatus != null ) {
            // Clears the flags left over from a previous upload so the loop below can start.
            uploadStatus.setCancelled( false );
            uploadStatus.setFatalException( null );
            final String filePath = requestFile.getFilePath();
            // One callback serves every attempt; its done flag is reset at the top of each pass so
            // the wait below blocks again.
            final SimpleResumeUploadFileStorageCallback uploadCallback = new SimpleResumeUploadFileStorageCallback();
            final PDFileCreateOption option = new PDFileCreateOption();
            // Duplicates are skipped only when progress is not monitored. The option is passed
            // only to the settings-item upload.
            option.setSkipDuplicate( ! monitorProgress );
            IPDFileItem fileItem = null;
            while ( !uploadStatus.isCancelled() ) {
                try {
                    uploadCallback.done = false;
                    // The key is rebuilt from repositoryQuery on every attempt, including the
                    // attempt after a pause.
                    IPDRepositoryKey repositoryKey = repositoryStorageManager.createKey( repositoryQuery.getId() );
                    final IPDFolderStorageManager folderStorageManager = ( IPDFolderStorageManager ) CloudSDK
                            .getInstance().getPDStorageManager( repositoryKey, EDataClassKey.FOLDER );
                    // Settings items go to the settings storage manager under "/<session token>";
                    // other files go to the file storage manager under a folder chosen below.
                    if ( ! requestFile.isSettingsItem() ) {
                        final IPDFileStorageManager fileStorageManager = getFileStorageManager( repositoryKey );
                        // The file's last-modified time is passed to createItem together with the
                        // resolved MIME type.
                        long timestamp = new File( filePath ).lastModified();
                        fileItem = fileStorageManager.createItem( new File( filePath ), resolveMimeType( filePath ),
                                timestamp );
                        // The target folder is the handset's folder followed by the last-modified
                        // year and month, as in "<handset>/<yyyy>/<MM>". It is the handset's folder
                        // alone when the date could not be formatted.
                        String path = formatDateFolder( filePath );
                        if ( TextUtils.isEmpty( path ) ) {
                            path = apiConfig.getSessionToken();
                        } else {
                            path = apiConfig.getSessionToken() + "/" + path;
                        }
                        // When uploadAs has an extension, it supplies the file name, and its
                        // parent path, if any, becomes the target folder as given. Without an
                        // extension, the whole uploadAs string becomes the folder and the local
                        // name is kept.
                        if ( !TextUtils.isEmpty( requestFile.getUploadAs() ) ) {
                            String uploadAs = requestFile.getUploadAs();
                            if ( !TextUtils.isEmpty( Path.retrieveExtension( uploadAs ) ) ) {
                                fileItem.setName( Path.retrieveFileNameFromPath( uploadAs ) );
                                String parentPath = Path.retrieveParentFromPath( uploadAs );
                                if ( !TextUtils.isEmpty( parentPath ) ) {
                                    path = parentPath;
                                    uploadOperationId = fileStorageManager.create( fileItem, folderStorageManager
                                            .createItem( path ).getKey(), uploadCallback );
                                } else {
                                    // With no parent in uploadAs, the default folder is used with
                                    // a leading slash, as "/<token>/<yyyy>/<MM>".
                                    uploadOperationId = fileStorageManager.create( fileItem, folderStorageManager
                                            .createItem( String.format( "/%s", path ) ).getKey
                                                    (), uploadCallback );
                                }
                            } else {
                                path = uploadAs;
                                uploadOperationId = fileStorageManager.create( fileItem, folderStorageManager
                                        .createItem( path ).getKey(), uploadCallback );
                            }

                        } else {
                            // Without uploadAs, the default folder "/<token>/<yyyy>/<MM>" is
                            // created or looked up through the folder manager, and its key is the
                            // upload target.
                            uploadOperationId = fileStorageManager.create( fileItem, folderStorageManager
                                    .createItem( String.format( "/%s", path ) ).getKey(),
                                    uploadCallback );
                        }
                    } else {
                        final IPDFileSettingsStorageManager settingsStorageManager = getFileSettingsStorageManager
                                ( repositoryKey );
                        fileItem = settingsStorageManager.createItem( new File( filePath ), resolveMimeType
                                ( filePath ) );
                        // Only this create call receives the option, so skipping duplicates
                        // applies to settings items.
                        uploadOperationId = settingsStorageManager.create( fileItem, folderStorageManager
                                        .createItem( String.format( "/%s", apiConfig
                                                .getSessionToken() ) ).getKey(),
                                option, uploadCallback );
                    }
                    // Blocks until the upload callback's handleEnd or handleError has run, also when
                    // it ran before this point. An interrupt also ends the wait.
                    synchronized ( uploadCallback.lock ) {
                        while ( !uploadCallback.done ) {
                            try {
                                uploadCallback.lock.wait();
                            } catch ( InterruptedException e ) {
                                // Ignore
                                break;
                            }
                        }
                    }
                    // A paused error reported by the callback is thrown here instead of being
                    // waited out. Only a pause set without such an error, as by clearCache, leads
                    // to the wait below.
                    if ( uploadCallback.error != null && "err_paused".equals( uploadCallback.error.getCode() ) ) {
                        throw uploadCallback.error;
                    } else if ( paused ) {
                        // Waits on this object until release or processStatus clears paused and
                        // notifies. An interrupt ends the wait early, and continue then starts a
                        // fresh upload with a new item and operation id.
                        synchronized ( this ) {
                            while ( paused ) {
                                try {
                                    wait();
                                } catch ( InterruptedException e ) {
                                    // Ignore
                                    break;
                                }
                            }
                        }
                        continue;
                    }
                    // The upload finished, with or without an error, and the loop ends.
                    break;
                } catch ( CloudSDKException e ) {
                    // Any SDK failure while creating the key, the managers or the item ends the
                    // upload with null instead of an exception.
                    return null;
                }
            }

            // An err_io result yields null. Every other error, including err_cancel_queue from a
            // cancelled upload, marks the status cancelled and is thrown.
            if ( uploadCallback.error != null ) {
                if ( "err_io".equals( uploadCallback.error.getCode() ) ) {
                    return null;
                } else {
                    uploadStatus.setCancelled( true );
                    throw uploadCallback.error;
                }
            }
            List<FileNode> result = new ArrayList<>();
            if ( uploadCallback.error != null ) {
                throw new ModelException( uploadCallback.error );
            } else {
                FileNode fileNode = null;
                // The item returned by the server is preferred. On a duplicate, handleError has
                // set it from the key, so a duplicate counts as success; otherwise the local item
                // is converted.
                if ( uploadCallback.item != null ) {
                    fileNode = SimpleFileStorageCallback.toFileNode( uploadCallback.item );
                }
                result.add( fileNode != null ? fileNode : SimpleFileStorageCallback.toFileNode( fileItem ) );
            }
            if ( ( result != null ) && ( result.get( 0 ) != null ) ) {
                // Elapsed milliseconds and bytes per second: for example, 2,000,000 bytes in 500
                // ms gives 2,000,000 * 1000 / 500 = 4,000,000. A zero duration gives "0" rather
                // than dividing by zero.
                time = System.currentTimeMillis() - time;
                long size = result.get( 0 ).getSize();
                String rate = time == 0 ? "0" : String.valueOf( size * 1000 / time );
            }
            // Cleared so that a later cancelTasks does not target a finished operation.
            uploadOperationId = null;
            return result;
        }
        return null;
    }

    /**
     * Formats the file's last-modified millis as "yyyy/MM" in the default time zone. A file that
     * does not exist reports 0 and so still yields a folder; null comes only from an exception.
     */
    private String formatDateFolder( String filePath ) {
        String formattedDate = null;
        try {
            final SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy/MM" );
            formattedDate = dateFormat.format( new File( filePath ).lastModified() );
        } catch ( Exception e ) {
            // Ignore
        }
        return formattedDate;
    }

    @Override
    public final FileNode getFileNode( final ItemRepositoryQuery repositoryQuery,
            final FileDetailQueryParameters fileDetailQueryParam ) throws ModelException {
        // Delegates with a null name, which getFileNodeByName does not read.
        return getFileNodeByName( repositoryQuery, fileDetailQueryParam, null );
    }

    /**
     * GETs the file metadata and parses the XML reply, returning its first node. After a 401 or
     * 403 it refreshes the credential and tries again, making at most two requests.
     */
    @Override
    public final FileNode getFileNodeByName( final ItemRepositoryQuery repositoryQuery,
            final FileDetailQueryParameters fileDetailQueryParam,
            @SuppressWarnings( "unused" ) String name ) throws ModelException {
        HttpResponseData response = null;
        String url;
        boolean isRegenerated = false;
        int retry = 0;
        String token = null;
        // Items shared by others are fetched with a share token. It is requested here with false,
        // and again with true after an authorization failure.
        if ( fileDetailQueryParam.isShareItem() && ! fileDetailQueryParam.isPlaylistItemShareByMe() ) {
            try {
                token = shareManager.getShareToken( fileDetailQueryParam.getShareUid(), false );
            } catch ( ShareModelException e ) {
                throw new ModelException( e.getCode(), e.getMessage(), e.getException() );
            }
        } else {
            // Called for its effect; the result is not used.
            authenticationManager.isLoggedIn();
        }
        // The URL is rebuilt on every pass, so a refreshed context token from the authentication
        // manager takes effect on the retry.
        do {
            if ( fileDetailQueryParam.isShareItem() && ! fileDetailQueryParam.isPlaylistItemShareByMe() ) {
                // Shared items use the share's own server. Otherwise the URL is the service base
                // plus user path plus context token, with the repository path and id inserted only
                // when the query has a non-empty id.
                url = fileDetailQueryParam.getServer() + apiConfig.getFilePathSuffix();
            } else if ( repositoryQuery != null && repositoryQuery.getId() != null && repositoryQuery.getId()
                    .length() > 0 ) {
                url = apiConfig.getDvUrl() + apiConfig.getUserPath() + authenticationManager.getContextToken()
                        + apiConfig.getRepositoryPath() + repositoryQuery.getId() + apiConfig
                        .getFilePathSuffix();
            } else {
                url = apiConfig.getDvUrl() + apiConfig.getUserPath() + authenticationManager.getContextToken() +
                        apiConfig.getFilePathSuffix();
            }
            HttpRequestData extraData = new HttpRequestData( url );
            if ( fileDetailQueryParam.isShareItem() && ! fileDetailQueryParam.isPlaylistItemShareByMe() ) {
                // The share token travels as the request's account name.
                extraData.setAccountName( token );
            }
            if ( apiConfig.isBooleanFlagO() ) {
                extraData.addElement( "X-Exclude-Metadata", "alternates" );
            }
            extraData.addElement( apiConfig.getAcceptHeader(), apiConfig.getDvContentType() );
            if ( fileDetailQueryParam.getHeaderXTrans() != null && fileDetailQueryParam
                    .getHeaderXTrans().length() > 0 ) {
                extraData.addElement( "X-Vault-Response-Transformation", fileDetailQueryParam.getHeaderXTrans() );
            }
            if ( ( fileDetailQueryParam.getListOfBranches() != null ) && ( !fileDetailQueryParam
                    .getListOfBranches().isEmpty() ) ) {
                // Only the first branch's path is sent, under the path parameter, or under the uri
                // parameter for items shared by others.
                String paramName = apiConfig.getPathParam();
                if ( fileDetailQueryParam.isShareItem() && ! fileDetailQueryParam
                        .isPlaylistItemShareByMe() ) {
                    paramName = apiConfig.getUriParam();
                }
                String filePath = fileDetailQueryParam.getListOfBranches().get( 0 )
                        .getPath();
                extraData.addParameter( paramName, filePath );
            }
            if ( fileDetailQueryParam.getVersionUid() != null && fileDetailQueryParam.getVersionUid().length() > 0 ) {
                extraData.addParameter( apiConfig.getVersionUidParam(), fileDetailQueryParam.getVersionUid() );
            }
            try {
                response = httpRequest.get( extraData );
                // The response is closed before retrying so its connection is released.
                if ( response.getStatusCode() == HttpsURLConnection.HTTP_FORBIDDEN || response.getStatusCode()
                        == HttpsURLConnection.HTTP_UNAUTHORIZED ) {
                    httpRequest.closeResponseData( response );
                    if ( fileDetailQueryParam.isShareItem() && !fileDetailQueryParam
                            .isPlaylistItemShareByMe() ) {
                        try {
                            token = shareManager.getShareToken( fileDetailQueryParam.getShareUid(), true );
                        } catch ( ShareModelException e ) {
                            throw new ModelException( e.getCode(), e.getMessage(), e.getException() );
                        }
                    } else {
                        // The result is not used; the next pass rebuilds the URL from
                        // getContextToken.
                        authenticationManager.getAuthToken();
                    }
                    retry++;
                } else {
                    isRegenerated = true;
                }
            } catch ( TransportException e ) {
                httpRequest.closeResponseData( response );
                throw new ModelException( e.getCode(), e.getMessage(), e.getException() );
            }
        }
        while ( !isRegenerated && retry < 2 );

        int status = response.getStatusCode();
        // Every status other than 200, including 404, is thrown as a ModelException carrying the
        // numeric status.
        if ( status != HttpsURLConnection.HTTP_OK ) {
            httpRequest.closeResponseData( response );
            throw new ModelException( status );
        }
        try {
            // Only the first parsed node is returned. An empty or null list falls through to the
            // null return at the end.
            List<FileNode> results = xmlParserFactory.createParser( response.getContent() ).parse();
            if ( ( results != null ) && ( !results.isEmpty() ) ) {
                return results.get( 0 );// process only first file node
            }

        } catch ( IOException e ) {
            throw new ModelException( "err_io", e.getMessage() );

        } catch ( XmlPullParserException e ) {
            throw new ModelException( "err_xml", e.getMessage() );
        } finally {
            // The response is closed on every path out of the parse, including the early return.
            httpRequest.closeResponseData( response );
        }
        return null;
    }

    @Override
    public final void clearCache() {
        // Sets the pause flag for the whole manager. Running SDK transfers then end with
        // OPERATION_PAUSED, and the transfer loops wait until release or processStatus.
        paused = true;
        initRepositoryKeys();
        if ( uploadStatus != null ) {
            uploadStatus.setPaused( true );
        }
        // Pauses both file and settings operations for each repository key. Any exception is
        // swallowed, so one failing key does not stop the others.
        for ( IPDRepositoryKey repositoryKey : repositoryKeys ) {
            try {
                getFileStorageManager( repositoryKey ).pauseOperations();
                getFileSettingsStorageManager( repositoryKey ).pauseOperations();
            } catch ( CloudSDKException e ) {
                // Ignore
            } catch ( Exception e ) {
                // Ignore
            }
        }
    }

    @Override
    public final void release() {
        // Clears paused under the monitor before the notifyAll below, so woken loops see false and
        // leave their wait.
        synchronized ( this ) {
            if ( paused ) {
                paused = false;
            }
            if ( uploadStatus != null ) {
                uploadStatus.setPaused( false );
            }
        }
        initRepositoryKeys();
        // No thread waits on this callback's result; the woken transfer loops restart or resume
        // their own operations.
        final SimpleResumeUploadFileStorageCallback connectionCallback = new SimpleResumeUploadFileStorageCallback();
        for ( IPDRepositoryKey repositoryKey : repositoryKeys ) {
            try {
                // Resumes file and settings operations for every repository key and ignores any
                // exception.
                getFileStorageManager( repositoryKey ).resumeOperations( connectionCallback );
                getFileSettingsStorageManager( repositoryKey ).resumeOperations( connectionCallback );
            } catch ( Exception e ) {
                // Ignore
            }
        }
        // Wakes the transfer threads that wait for the pause to clear.
        synchronized ( this ) {
            this.notifyAll();
        }
    }

    @Override
    public final void processStatus( Status status, final Callback<Path> callback ) {
        // Ignores its arguments. It clears paused and wakes only one waiting thread, unlike
        // release, which also resumes SDK operations and wakes all waiting threads.
        synchronized ( this ) {
            if ( paused ) {
                paused = false;
                this.notify();
            }
        }
    }

    /**
     * Downloads a file's content and returns its FileContentInfo. Items whose key points to a
     * media, share or dvext URL are handed to downloadContentRange for an HTTP download; the rest
     * are fetched through the SDK. The calling thread blocks until the download ends, and after a
     * pause the same operation is resumed.
     */
    @Override
    public final FileContentInfo getFileContent( final FileDetailQueryParameters fileDetailQueryParam,
            final FileCacheInfo fileCacheInfo, long newFileCacheInfoSize,
            final Callback<Path> callback, final Status status ) throws ModelException {
        // The returned path defaults to the cache info's path, but an output file's name takes
        // precedence.
        String path = fileCacheInfo.getFilePath();
        if ( fileDetailQueryParam.getOutFile() != null ) {
            path = fileDetailQueryParam.getOutFile().getName();
        }
        long size = fileCacheInfo.getSize();
        FileGetContentCallback downloadCallback = null;
        FileContentInfo fileContent;
        if ( !fileDetailQueryParam.isHidden() ) {
            // Element 0 is the content URL or path; element 1 is the display name. When a preview
            // type matches none of the cases, both stay null.
            String[] result = new String[ 2 ];
            String idKey;
            if ( fileDetailQueryParam.getListOfBranches() != null && !fileDetailQueryParam.getListOfBranches()
                    .isEmpty() ) {
                if ( fileDetailQueryParam.isOnlyPreview() ) {
                    // Picture previews use "<media url>thumbnail/<content token>", which needs a
                    // non-empty token or err_filenotfound is thrown. Original links use the
                    // branch's content path. The name is the URL-decoded, trimmed file name of
                    // branch 0.
                    if ( fileDetailQueryParam.getTypeOfItem().contains( "PICTURE" ) ) {
                        if ( !fileDetailQueryParam.isOriginalLink() ) {
                            if ( fileDetailQueryParam.getContentToken() != null && fileDetailQueryParam
                                    .getContentToken().length() != 0 ) {
                                result = new String[]{ apiConfig.getMediaUrl() + "thumbnail/"
                                        + fileDetailQueryParam.getContentToken(),
                                        Path.retrieveFileNameFromPath( URLDecoder.decode( fileDetailQueryParam
                                                .getListOfBranches().get( 0 ).getPath() ).trim() ) };
                            } else {
                                throw new ModelException( "err_filenotfound" );
                            }
                        } else {
                            result = new String[]{ fileDetailQueryParam.getListOfBranches().get( 0 )
                                    .getContentPath(), Path.retrieveFileNameFromPath( URLDecoder.decode
                                    ( fileDetailQueryParam.getListOfBranches().get( 0 ).getPath() ).trim() ) };
                        }

                    } else if ( fileDetailQueryParam.getTypeOfItem().contains( "MOVIE" ) )
                    {

                        // Movie previews use "<media url>alternate/<token>/<transcode recipe>".
                        // Their name is branch 0's raw path, which is not decoded.
                        if ( fileDetailQueryParam.getContentToken() != null && fileDetailQueryParam
                                .getContentToken().length() != 0 ) {
                            result = new String[]{ apiConfig.getMediaUrl() + "alternate/"
                                    + fileDetailQueryParam.getContentToken() + '/'
                                    + apiConfig.getVideoTranscodeReceipe(), fileDetailQueryParam
                                    .getListOfBranches().get( 0 ).getPath() };
                        } else {
                            throw new ModelException( "err_filenotfound" );
                        }
                    } else if ( fileDetailQueryParam.getTypeOfItem().contains( "SONG" ) )
                    {
                        // Songs prefer a non-empty second branch path as the URL and fall back to
                        // branch 0's content path. The name comes from branch 0 in both cases.
                        if ( fileDetailQueryParam.getListOfBranches().size() > 1 && fileDetailQueryParam
                                .getListOfBranches().get( 1 ).getPath().length() > 0 ) {
                            result = new String[]{ fileDetailQueryParam.getListOfBranches().get( 1 ).getPath(),
                                    Path.retrieveFileNameFromPath(
                                            URLDecoder.decode( fileDetailQueryParam
                                                            .getListOfBranches(). get( 0 ).getPath()
                                            ).trim() ) };
                        } else {
                            result = new String[]{ fileDetailQueryParam
                                    .getListOfBranches().get( 0 ).getContentPath(), Path
                                    .retrieveFileNameFromPath( URLDecoder.decode
                                                    ( fileDetailQueryParam.getListOfBranches().get( 0 )
                                                            .getPath()
                                                    ).trim()
                                    ) };
                        }
                    }
                } else {
                    // Full downloads always use branch 0's content path and decoded file name.
                    result = new String[]{ fileDetailQueryParam.getListOfBranches().get( 0 ).getContentPath
                            (), Path.retrieveFileNameFromPath( URLDecoder.decode( fileDetailQueryParam
                            .getListOfBranches().get( 0 ).getPath() ).trim() ) };
                }
            } else {
                result = null;
            }
            // With the SDK's OSG preference on, the key is built from the output-file or display
            // name and the URL. Otherwise it is built from the URL and the Converter-decoded file
            // path that Path extracts from it.
            if ( CloudSDK.getInstance().getPreference().getOSGOptimisation() ) {
                if ( fileDetailQueryParam != null && fileDetailQueryParam.getOutFile() != null ) {
                    fileKey = new PDFileKey( fileDetailQueryParam.getOutFile().getName(), result[ 0 ] );

                } else {
                    fileKey = new PDFileKey( result[ 1 ], result[ 0 ] );
                }
            } else {
                String filePath = new Path( result[ 0 ] ).getFilePath();
                if ( filePath != null ) {
                    idKey = new Converter( context, log ).decodeUrl( filePath );
                } else {
                    idKey = filePath;
                }
                fileKey = new PDFileKey( result[ 0 ], idKey );
            }
            // The repository name parsed from the URL ends up in the key. The key's repository key
            // later picks the file manager for retrieveContent and resume.
            String repositoryName = new Path( result[ 0 ] ).getRepositoryName();
            ( (PDFileKey) fileKey ).setContentToken( fileDetailQueryParam.getContentToken() );
            ( (PDFileKey) fileKey ).setRepository( repositoryName );
            ( (PDFileKey) fileKey ).setSize( size );
            // URLs containing the media URL, the dvext URL, "dv-file-share" or "dv-playlist-share"
            // are fetched over HTTP from the cached offset, and the SDK is bypassed.
            if ( ( ( (PDFileKey) fileKey ).getId() != null
                    && ( ( (PDFileKey) fileKey ).getId().indexOf( apiConfig.getMediaUrl() ) >= 0
                    || ( (PDFileKey) fileKey ).getId().indexOf( "dv-file-share" ) >= 0 ) )
                    || ( ( (PDFileKey) fileKey ).getId().indexOf( apiConfig.getDvextUrl() ) >= 0
                            || ( (PDFileKey) fileKey ).getId().indexOf( "dv-playlist-share" ) >= 0 ) ) {
                // launch the range download
                return downloadContentRange( fileDetailQueryParam, fileCacheInfo,
                        newFileCacheInfoSize );
            }
        } else {
            // Hidden items carry only the content token in their key and are fetched through the
            // default settings manager.
            fileKey = new PDFileKey( null, null );
            ( (PDFileKey) fileKey ).setContentToken( fileDetailQueryParam.getContentToken() );
        }

        // The type starts without a MIME type and with the cached size; the callback's onEnd
        // replaces both with the downloaded file's values.
        final String mimeType = null;
        final ContentType contentType = new ContentType( mimeType, size );
        contentType.setChunked( false );
        fileContent = new FileContentInfo( path, contentType );
        // Shared with the callback, which sets done and notifies under it.
        final Object lock = new Object();
        int retry = 0;
        // The first pass starts retrieveContent with a FileGetContentCallback. After a pause,
        // retry is above zero, and the stored operation id is resumed with the resume-capable
        // subclass instead.
        do {
            try {
                if ( fileDetailQueryParam.isHidden() ) {
                    if ( retry == 0 ) {
                        downloadCallback = new FileGetContentCallback( callback, status, lock,
                                fileContent, fileDetailQueryParam.getOutFile() );
                        downloadOperationId = getDefaultSettingsStorageManager( null ).retrieveContent( fileKey,
                                downloadCallback );
                    } else {
                        downloadCallback = new SimpleResumeDownloadFileStorageCallback( callback, status, lock,
                                fileContent, fileDetailQueryParam.getOutFile() );
                        downloadOperationId = getDefaultSettingsStorageManager( null ).resume( downloadOperationId,
                                ( IPDStorageResumeCallback ) downloadCallback );
                    }
                } else {
                    if ( retry != 0 ) {
                        downloadCallback = new SimpleResumeDownloadFileStorageCallback( callback, status, lock,
                                fileContent, fileDetailQueryParam.getOutFile() );
                        downloadOperationId = getFileStorageManager( ( (PDFileKey) fileKey ).getRepositoryKey() )
                                .resume( downloadOperationId, ( IPDStorageResumeCallback ) downloadCallback );
                    } else {
                        downloadCallback = new FileGetContentCallback( callback, status, lock,
                                fileContent, fileDetailQueryParam.getOutFile() );
                        downloadOperationId = getFileStorageManager( ( (PDFileKey) fileKey ).getRepositoryKey() )
                                .retrieveContent( fileKey, downloadCallback );
                    }
                }
                // Blocks until the download callback's onEnd or onError has run, also when it ran
                // before this point.
                synchronized ( lock ) {
                    while ( !downloadCallback.done ) {
                        try {
                            lock.wait();
                        } catch ( InterruptedException e ) {
                            // Ignore
                            break;
                        }
                    }
                }

                // A pause, including the one the callback triggers through clearCache on
                // OPERATION_PAUSED, makes this thread wait. Each wake-up increments retry, so the
                // next pass resumes rather than restarts.
                if ( paused ) {
                    synchronized ( this ) {
                        while ( paused ) {
                            ++retry;
                            try {
                                wait();
                            } catch ( InterruptedException e ) {
                                // Ignore
                                break;
                            }
                        }
                    }
                    continue;
                }
                break;
            } catch ( CloudSDKException e ) {
                // An SDK exception ends the loop; only an error recorded by the callback is thrown
                // below.
                break;
            }
        }
        while ( true );
        // A cancelled operation leaves error null, so cancellation returns normally.
        if ( downloadCallback.error != null ) {
            throw downloadCallback.error;
        }
        // change for GALLERY ITEM AUDIO
        if ( fileDetailQueryParam.getTypeOfItem() == "SONG" ) {
            fileCacheInfo.setFilePath( fileDetailQueryParam.getOutFile().getName() );
        } else {
            fileCacheInfo.setFilePath( path );
        }
        // The recorded size is the one onEnd took from the downloaded file, or the cached size if
        // onEnd did not set it.
        fileCacheInfo.setFileName( path );
        fileCacheInfo.setSize( fileContent.getContentType().getSize() );
        // Cleared so that a later cancelTasks does not target a finished operation.
        downloadOperationId = null;
        return fileContent;
    }

    /**
     * Downloads the content over HTTP; newFileCacheInfoSize is the offset from which a range download resumes.
     */
    private FileContentInfo downloadContentRange( final FileDetailQueryParameters
                                                          fileDetailQueryParam,
                                                  final FileCacheInfo fileCacheInfo, long newFileCacheInfoSize )
            throws ModelException {
        // Called for its effect; the result is not used.
        authenticationManager.isLoggedIn();
        int size = fileDetailQueryParam.getListOfBranches().size();
        HttpResponseData response = null;
        String url = null;
        HttpRequestData extraData;
        boolean isRegenerated = false;
        int retry = 0;
        String contentToken = fileDetailQueryParam.getContentToken();
        String token = null;
        if ( fileDetailQueryParam.isShareItem() && ! fileDetailQueryParam
                .isPlaylistItemShareByMe() ) {
            try {
                token = shareManager.getShareToken( fileDetailQueryParam.getShareUid(), false );
            } catch ( ShareModelException e ) {
                throw new ModelException( e.getCode(), e.getMessage(), e.getException() );
            }
        }
        // With an empty branch list no request is made and null is returned.
        if ( ( fileDetailQueryParam.getListOfBranches() != null ) && ( size > 0 ) ) {
            do {
                // Chooses the URL by the same item-type rules as element 0 in getFileContent,
                // throwing err_filenotfound for a picture or movie preview without a content
                // token.
                if ( fileDetailQueryParam.isOnlyPreview() ) {
                    if ( fileDetailQueryParam.getTypeOfItem().contains( "PICTURE" ) ) {
                        if ( !fileDetailQueryParam.isOriginalLink() ) {
                            if ( fileDetailQueryParam.getContentToken() != null && fileDetailQueryParam
                                    .getContentToken().length() != 0 ) {
                                url = apiConfig.getMediaUrl() + "thumbnail/"
                                        + fileDetailQueryParam.getContentToken();
                            } else {
                                throw new ModelException( "err_filenotfound" );
                            }
                        } else {
                            url = fileDetailQueryParam.getListOfBranches().get( 0 ).getContentPath();
                        }
                    } else if ( fileDetailQueryParam.getTypeOfItem().contains( "MOVIE" ) )
                    {
                        if ( fileDetailQueryParam.getContentToken() != null && fileDetailQueryParam
                                .getContentToken().length() != 0 ) {
                            url = apiConfig.getMediaUrl() + "alternate/"
                                    + fileDetailQueryParam.getContentToken() + '/' + apiConfig
                                    .getVideoTranscodeReceipe();
                        } else {
                            throw new ModelException( "err_filenotfound" );
                        }
                    } else if ( fileDetailQueryParam.getTypeOfItem().contains( "SONG" ) )
                    {
                        if ( fileDetailQueryParam.getListOfBranches().size() > 1 && fileDetailQueryParam
                                .getListOfBranches().get( 1 ).getPath().length() > 0 ) {
                            url = fileDetailQueryParam.getListOfBranches().get( 1 ).getPath();
                        } else {
                            url = fileDetailQueryParam.getListOfBranches().get( 0 ).getContentPath();
                        }
                    }
                } else {
                    url = fileDetailQueryParam.getListOfBranches().get( 0 ).getContentPath();
                }
                extraData = new HttpRequestData( url );
                if ( fileDetailQueryParam.isShareItem() && ! fileDetailQueryParam
                        .isPlaylistItemShareByMe() ) {
                    extraData.setAccountName( token );
                }
                extraData.addElement( apiConfig.getAcceptHeader(), apiConfig.getDvContentType() );
                // Without a content token, the cache's ETag goes into If-None-Match only on a
                // fresh download (offset 0), and its last-modified value goes into
                // If-Modified-Since whenever known. With a token, thumbnail width and height are
                // sent only when both are positive.
                if ( contentToken == null || contentToken.length() == 0 ) {
                    if ( fileCacheInfo != null ) {
                        if ( fileCacheInfo.getEtag().length() > 0 && newFileCacheInfoSize == 0 ) {
                            extraData.addElement( apiConfig.getIfNoneMatchHeader(), fileCacheInfo.getEtag() );
                        }
                        if ( fileCacheInfo.getLastModified().length() > 0 ) {
                            extraData.addElement( apiConfig.getIfModifiedSinceHeader(),
                                    fileCacheInfo.getLastModified() );
                        }
                    }
                    if ( fileDetailQueryParam.getVersionUid() != null && fileDetailQueryParam.getVersionUid()
                            .length()
                            > 0 ) {
                        extraData.addParameter( apiConfig.getVersionUidParam(), fileDetailQueryParam
                                .getVersionUid() );
                    }

                } else {
                    if ( fileDetailQueryParam.getTw() > 0 && fileDetailQueryParam.getTh() > 0 ) {
                        extraData.addIntParameter( apiConfig.getThumbWidthParam(), fileDetailQueryParam
                                .getTw() );
                        extraData.addIntParameter( apiConfig.getThumbHeightParam(), fileDetailQueryParam
                                .getTh() );
                    }
                }
                // A nonzero cached size requests the rest of the file from the given offset; for
                // example, offset 4096 sends "bytes=4096-".
                if ( fileCacheInfo.getSize() != 0 ) {
                    extraData.addElement( "Range", "bytes=" + newFileCacheInfoSize + "-" );
                }
                extraData.skipGzip( true );

                try {
                    response = httpRequest.get( extraData );
                    // Every status is passed to the maintenance-mode check before it is inspected
                    // here.
                    apiConfig.handleMaintenanceMode( response.getStatusCode() );
                    // On 401 or 403 the response is closed and the share token is refreshed, or
                    // the auth token is re-read, before one more request.
                    if ( response.getStatusCode() == HttpsURLConnection.HTTP_FORBIDDEN || response.getStatusCode()
                            == HttpsURLConnection.HTTP_UNAUTHORIZED ) {
                        httpRequest.closeResponseData( response );
                        if ( fileDetailQueryParam.isShareItem() && !fileDetailQueryParam
                                .isPlaylistItemShareByMe() ) {
                            try {
                                token = shareManager.getShareToken( fileDetailQueryParam.getShareUid(), true );
                            } catch ( ShareModelException e ) {
                                throw new ModelException( e.getCode(), e.getMessage(), e.getException() );
                            }
                        } else {
                            if ( authenticationManager.getAuthToken() != null ) {
                                authenticationManager.getAuthToken().getToken();
                            }
                            authenticationManager.getAuthToken();
                        }
                        retry++;
                    } else {
                        isRegenerated = true;
                    }
                } catch ( IllegalStateException e ) {
                    httpRequest.closeResponseData( response );
                    throw new ModelException( "err_io", e.getMessage(), e );
                } catch ( TransportException e ) {
                    httpRequest.closeResponseData( response );
                    throw new ModelException( e.getCode(), e.getMessage(), e.getException() );
                }
            }
            while ( !isRegenerated && retry < 2 );

            int status = response.getStatusCode();
            // Accepts 200, 304 and 206; any other status is thrown as a ModelException carrying
            // the numeric status.
            if ( status != HttpsURLConnection.HTTP_OK && status != HttpsURLConnection.HTTP_NOT_MODIFIED && status !=
                    HttpsURLConnection.HTTP_PARTIAL ) {
                httpRequest.closeResponseData( response );
                throw new ModelException( status );
            }

            // A 304 falls through to the final null return and leaves the cache info untouched.
            if ( response.getStatusCode() != HttpsURLConnection.HTTP_NOT_MODIFIED ) {
                String filename = "";
                String mimetype = "";
                String etag = "";
                long size2 = 0;
                boolean chunked = false;
                String etagheader = "";
                String lastModified = "";

                String value = null;
                HttpElement header = null;
                // Header names are matched case-insensitively. The size is Content-Length plus the
                // offset, so a 10000-byte partial reply at offset 4096 records 14096, the full
                // file size.
                for ( int i = 0; i < response.getHeaders().size(); i++ ) {
                    header = response.getHeaders().get( i );
                    if ( header != null ) {
                        String name = header.getName();
                        value = header.getValue();
                        if ( name.equalsIgnoreCase( "etag" ) ) {
                            etagheader = value;
                        } else if ( name.equalsIgnoreCase( "last-modified" ) ) {
                            lastModified = value;
                        } else if ( name.equalsIgnoreCase( apiConfig.getFilenameParam() ) ) {
                            filename = value;
                        } else if ( name.equalsIgnoreCase( apiConfig.getEtagHeader() ) ) {
                            etag = value;
                        } else if ( name.equalsIgnoreCase( apiConfig.getContentTypeHeader() ) ) {
                            mimetype = value;
                        } else if ( name.equalsIgnoreCase( apiConfig.getContentLengthHeader() ) ) {
                            if ( value != null ) {
                                size2 = Long.valueOf( value ) + newFileCacheInfoSize;
                            }
                        } else if ( name.equalsIgnoreCase( apiConfig.getTransferEncodingHeader() ) ) {
                            if ( value != null ) {
                                chunked = value.toLowerCase().equals( "chunked" );
                            }
                        }
                    }
                }

                ContentType responseContentType = new ContentType( mimetype, size2 );
                responseContentType.setChunked( chunked );
                FileContentInfo fileContentInfo = new FileContentInfo( filename, responseContentType );
                fileContentInfo.setEtag( etag );
                // The response stays open on this path because its content stream is handed to the
                // caller inside the returned info.
                InputStream is = response.getContent();
                fileContentInfo.setInputStream( is );
                fileContentInfo.setCharset( response.getCharset() );
                // The standard ETag and Last-Modified values go back into the cache info, to be
                // sent as conditional headers next time. The configured ETag header value goes
                // into the content info instead.
                fileCacheInfo.setEtag( etagheader );
                fileCacheInfo.setLastModified( lastModified );
                fileCacheInfo.setFilePath( fileDetailQueryParam.getListOfBranches().get( 0 ).getFilePath()
                );
                fileCacheInfo.setSize( size2 );
                return fileContentInfo;
            }
        }
        return null;
    }

    /**
     * Deletes the given branches, retrying once after an authorization failure.
     */
    @Override
    public final void deleteFile( final ItemRepositoryQuery repositoryQuery,
            final DeleteQueryParameters deleteQueryParameter ) throws ModelException {
        HttpResponseData response = null;
        String url;
        boolean isRegenerated = false;
        int retry = 0;
        authenticationManager.isLoggedIn();
        do {
            if ( repositoryQuery != null && repositoryQuery.getId() != null && repositoryQuery.getId().length() > 0 )
            {
                url = apiConfig.getDvUrl() + apiConfig.getUserPath() + authenticationManager.getContextToken() +
                        apiConfig.getRepositoryPath() + repositoryQuery.getId() + apiConfig.getFilePathSuffix();
            } else {
                url = apiConfig.getDvUrl() + apiConfig.getUserPath() + authenticationManager.getContextToken() +
                        apiConfig.getFilePathSuffix();
            }
            final HttpRequestData requestData = new HttpRequestData( url );
            requestData.addElement( apiConfig.getAcceptHeader(), apiConfig.getDvContentType() );
            if ( ( deleteQueryParameter.getListOfBranches() != null ) && ( !deleteQueryParameter
                    .getListOfBranches().isEmpty() ) ) {
                for ( Path path : deleteQueryParameter.getListOfBranches() ) {
                    // The branch's file path is preferred; its plain path is used only when the
                    // file path is empty.
                    String pathValue = path.getFilePath();
                    if ( TextUtils.isEmpty( pathValue ) ) {
                        pathValue = path.getPath();
                    }
                    requestData.addParameter( apiConfig.getPathParam(), pathValue );
                }
            }
            requestData.addBooleanParameter( apiConfig.getPurgeParam(), deleteQueryParameter.isPurge() );
            try {
                response = httpRequest.delete( requestData );

                final int statusCode = response.getStatusCode();
                final String message = response.getStatusMessage();
                // On 401 or 403 the auth token is re-read and the loop builds a fresh request with
                // the current context token.
                if ( statusCode == HttpsURLConnection.HTTP_FORBIDDEN || statusCode == HttpsURLConnection
                        .HTTP_UNAUTHORIZED ) {
                    httpRequest.closeResponseData( response );
                    authenticationManager.getAuthToken();
                    retry++;
                } else {
                    isRegenerated = true;
                    if ( statusCode == HttpsURLConnection.HTTP_NOT_FOUND ) {
                        throw new ModelException( "err_filenotfound", message );
                    } else if ( statusCode != HttpsURLConnection.HTTP_OK ) {
                        throw new ModelException( "err_generic", message );

                    }
                }
            } catch ( TransportException e ) {
                throw new ModelException( e.getCode(), e.getMessage(), e.getException() );
            } finally {
                // Runs on every pass, so the response of a failed attempt is closed before the
                // retry.
                httpRequest.closeResponseData( response );
            }
        }
        while ( !isRegenerated && retry < 2 );
    }

    @Override
    public final boolean isCached( long size ) {
        // True only when size is strictly below the limit. With a 512 KB limit, the limit is
        // 524288 bytes, so 524287 is cached and 524288 is not.
        long maxSize = apiConfig.getMaxDownloadSizeKb() * 1024L;
        return ( size - maxSize ) < 0;
    }

    /**
     * Checks if there is enough space left to mark a picture/video/song as favorite.
     * @param freeSpace2BeMarkedAsFav the space that is needed
     * @return true if there is enough available space, false otherwise, null if the usage is not known
     */
    @Override
    public final Boolean markFavorite(long freeSpace2BeMarkedAsFav, boolean isRemoteApiCall ) throws ModelException {
        Boolean checkedFreeSpace = null;
        UsageManager um = usageManagerProvider.get();
        Usage usage = um.getUsage( isRemoteApiCall );
        if ( usage != null ) {
            // Free space is total minus used. For example, 100 total and 70 used gives 30, so a
            // request for 30 returns true and one for 31 returns false.
            long result = usage.getTotalBytes() - usage.getUsedBytes();

            checkedFreeSpace = ( result >= freeSpace2BeMarkedAsFav );
        }
        return checkedFreeSpace;
    }

    /* Not supported with the CloudSDK. */
    @Override public final FileNode getFileNodeInfo( ItemRepositoryQuery repositoryQuery,
            FileDetailQueryParameters fileDetailQueryParam ) {
        // Always returns null.
        return null;
    }

    private String resolveMimeType( String path ) {

        // The extension is the text after the last dot. No dot, or a dot only at index 0, yields a
        // null MIME type.
        final int i = path.lastIndexOf( "." );
        String mimeType = null;
        if ( i > 0 ) {
            mimeType = apiConfig.getMimeTypeForFile( path.substring( i + 1 ), new File( path ) );
        }
        return mimeType;
    }

    /**
     * Download callback for the first pass of getFileContent. It records the result in its own
     * fields and signals done under the lock shared with the waiting thread.
     */
    private class FileGetContentCallback implements IPDFileContentCallback {

        private final Callback<Path> mCallback;

        private final Status mStatus;

        private final Object mLock;

        /**
         * Public so that the resume subclass shares it. It is set to null on any error.
         */
        public FileContentInfo mFileContent;

        private final File mFile;

        /**
         * Null after a successful or cancelled download; otherwise holds the ModelException that
         * getFileContent throws.
         */
        public ModelException error;

        /**
         * Read by getFileContent under the shared lock, where it is the only condition that ends
         * its wait.
         */
        boolean done;

        public FileGetContentCallback( Callback callback, Status status, Object lock, FileContentInfo
                fileContent, File file ) {
            this.mCallback = callback;
            this.mStatus = status;
            this.mLock = lock;
            this.mFileContent = fileContent;
            this.mFile = file;
            this.error = null;
        }

        @Override
        public void onStart( String operatoinId, IPDFileKey key ) {
        }

        /**
         * Moves the SDK's file to the output file when one was requested and differs. It then
         * opens a stream on the result and sets its MIME type and length. Any exception records
         * err_io, and the finally block always signals done.
         */
        @Override
        public void onEnd( String operationId, IPDFileKey key, File file ) {
            try {
                if ( file != null ) {
                    if ( mFile != null && !mFile.getAbsolutePath().equals( file.getAbsolutePath() ) ) {
                        // Only the immediate parent directory is created.
                        if ( !mFile.getParentFile().exists() ) {
                            mFile.getParentFile().mkdir();
                        }
                        // The SDK's copy is deleted after the copy succeeds, so only the output
                        // file remains.
                        FileUtils.copyFile( file, mFile );
                        file.delete();
                        file = mFile;
                    }

                    if ( mFileContent != null ) {
                        mFileContent.setInputStream( new FileInputStream( file ) );
                        final String name = file.getName();
                        final int i = name.lastIndexOf( "." );
                        // A name without an extension is looked up as "Unknown".
                        String ext = "Unknown";
                        if ( i > 0 ) {
                            ext = name.substring( i + 1 );
                        }
                        mFileContent.getContentType().setType( apiConfig.getMimeTypeForFile( ext, file ) );
                        mFileContent.getContentType().setSize( file.length() );
                    } else {
                        error = new ModelException( "err_io", "mFileContent is null" );
                    }

                } else {
                    error = new ModelException( "err_io", "finished file invalid" );
                }
            } catch ( FileNotFoundException e ) {
                mFileContent = null;
                error = new ModelException( "err_io", e.getMessage(), e );
            } catch ( IOException e ) {
                mFileContent = null;
                error = new ModelException( "err_io", e.getMessage(), e );
            } catch ( Exception e ) {
                mFileContent = null;
                error = new ModelException( "err_io", e.getMessage(), e );
            } finally {
                synchronized ( mLock ) {
                    done = true;
                    mLock.notify();
                }
            }
        }

        @Override
        public void onProgress( String operationId, IPDFileKey key, IPDStorageProgressInfo info ) {
            // Progress is reported only while no stream is set, and only when transferred does not
            // exceed total.
            if ( mCallback != null && mFileContent != null && mFileContent.getInputStream() == null && info
                    .getTransferred() <= info.getTotal() ) {
                mStatus.setBytesTransferred( info.getTransferred() );
                mStatus.setTotalBytes( info.getTotal() );
                mCallback.onStatusChanged( mStatus );
            }
        }

        /**
         * Maps SDK errors for getFileContent and always signals done, even if the mapping throws.
         */
        @Override
        public void onError( String operationId, IPDFileKey key, PDStorageManagerException ex ) {
            try {
                if ( ex.getCode() == ErrorCode.OPERATION_PAUSED ) {
                    // Pausing the whole manager here sets paused, so getFileContent waits after
                    // this callback and later resumes the same operation.
                    clearCache();
                    error = new ModelException( "err_paused", ex.getMessage(), ex );
                } else if ( ex.getCode() == ErrorCode.ERR_FORBIDDEN || ex.getCode() == ErrorCode
                        .ERR_PERMISSIONS_VIRUS ) {
                    error = new ModelException( "err_permissions_virus", ex );
                } else if ( ex.getCode() == ErrorCode.OPERATION_CANCELED ) {
                    // A cancelled download deletes any partial output file and leaves error null,
                    // so getFileContent returns without throwing.
                    if ( mFile != null ) {
                        mFile.delete();
                    }
                } else {
                    error = new ModelException( ex );
                }
                if ( mCallback != null ) {
                    // The caller's callback is told of every error, and for a cancel the value it
                    // receives is null.
                    mCallback.onError( error );
                }
            } finally {
                mFileContent = null;
                synchronized ( mLock ) {
                    done = true;
                    mLock.notify();
                }
            }
        }
    }

    /**
     * Shared upload callback state. handleEnd stores the returned item and handleError stores the
     * mapped error, and each sets done under lock to release the thread in getFileNodesByStatus.
     */
    private abstract class SimpleFileStorageCallback extends PDItemToNodeMapper implements IPDFileStorageCallback {

        IPDFileItem item;

        ModelException error;

        final Object lock = new Object();

        boolean done;

        @Override
        public void onEnd( String operationId, IPDFileItem item ) {
            handleEnd( operationId, item );
        }

        @Override
        public void onError( String operationId, IPDFileKey key, PDStorageManagerException ex ) {
            handleError( operationId, key, ex );
        }

        @Override
        public void onProgress( String operationId, IPDFileKey key, IPDStorageProgressInfo info ) {
            handleProgress( operationId, key, info );
        }

        @Override
        public void onStart( String operationId, IPDFileKey key ) {
            handleStart( operationId, key );
        }

        /**
         * Resets any error from an earlier attempt when the SDK starts the operation.
         */
        public final void handleStart( String operationId, IPDFileKey key ) {
            error = null;
        }

        public void handleProgress( String operationId, IPDFileKey key, IPDStorageProgressInfo info ) {
        }

        /**
         * Default mapping wraps the SDK error unchanged; the upload subclass overrides it.
         */
        public void handleError( String operationId, IPDFileKey key, PDStorageManagerException ex ) {
            error = new ModelException( ex );
            synchronized ( lock ) {
                done = true;
                lock.notify();
            }
        }

        public final void handleEnd( String operationId, IPDFileItem item ) {
            this.item = item;
            synchronized ( lock ) {
                done = true;
                lock.notify();
            }
        }
    }

    /**
     * Upload callback that routes both the plain and the resume forms of the SDK callbacks into
     * the same handlers, so restarted operations report the same way.
     */
    private class SimpleResumeUploadFileStorageCallback extends SimpleFileStorageCallback
            implements IPDFileStorageResumeCallback {

        @Override
        public void onStart( String operationId, IPDOperation operation, IPDFileKey key ) {
            handleStart( operationId, key );
        }

        @Override
        public void onEnd( String operationId, IPDOperation operation, IPDFileItem item, File file ) {
            handleEnd( operationId, item );
        }

        @Override
        public void onProgress( String operationId, IPDFileKey key, IPDStorageProgressInfo info ) {
            handleProgress( operationId, key, info );
        }

        @Override
        public void onProgress( String operationId, IPDOperation operation, IPDFileKey key,
                IPDStorageProgressInfo info ) {
            handleProgress( operationId, key, info );
        }

        @Override
        public void onError( String operationId, IPDFileKey key, PDStorageManagerException ex ) {
            handleError( operationId, key, ex );
        }

        @Override
        public void onError( String operationId, IPDOperation operation, IPDFileKey key,
                PDStorageManagerException ex ) {
            handleError( operationId, key, ex );
        }

        /**
         * Pushes byte counts into the current upload status and forwards that status to the
         * transport callback on every progress event.
         */
        @Override
        public final void handleProgress( String operationId, IPDFileKey key, IPDStorageProgressInfo info ) {
            uploadStatus.setBytesTransferred( info.getTransferred() );
            uploadStatus.setTotalBytes( info.getTotal() );
            transportCallback.onStatusChanged( uploadStatus );
        }

        @Override
        public final void handleError( String operationId, IPDFileKey key, PDStorageManagerException ex ) {
            // A duplicate is not treated as an error. The item is built from the key, so
            // getFileNodesByStatus returns it as a normal result.
            if ( ex.getCode() != ErrorCode.ERR_DUPLICATED ) {
                // A pause records err_paused and sets both the status and the manager paused.
                // getFileNodesByStatus throws that error rather than waiting.
                if ( ex.getCode() == ErrorCode.OPERATION_PAUSED ) {
                    error = new ModelException( "err_paused", ex.getMessage(), ex );
                    uploadStatus.setPaused( true );
                    paused = true;
                } else if ( ex.getCode() == ErrorCode.OPERATION_CANCELED ) {
                    error = new ModelException( "err_cancel_queue", ex );
                    uploadStatus.setCancelled( true );
                } else if ( ex.getCode() == ErrorCode.ERR_IO ) {
                    error = new ModelException( "err_io", ex );
                } else if ( ex.getCode() == ErrorCode.ERR_CONN ) {
                    error = new ModelException( "err_conn", ex );
                } else if ( ex.getCode() == ErrorCode.OTHER_EXCEPTION ) {
                    error = new ModelException( "err_io", ex );
                } else if ( ex.getServerCode() == 2100 ) {
                    error = new ModelException( "err_repo_not_found", ex );
                } else if ( ex.getCode() == ErrorCode.ERR_PERMISSIONS_VIRUS ) {
                    error = new ModelException( "err_permissions_virus", ex );
                } else {
                    // Errors without their own code are passed on as they are.
                    error = new ModelException( ex );
                }
            } else {
                // the file is already on the server
                item = new PDFileItem( key );
            }
            synchronized ( lock ) {
                done = true;
                lock.notify();
            }
        }
    }

    /**
     * Download callback used after a pause when getFileContent resumes the stored operation. It
     * routes the resume-form events to the same handling as the first pass.
     */
    private class SimpleResumeDownloadFileStorageCallback extends FileGetContentCallback implements
            IPDFileStorageResumeCallback {

        public SimpleResumeDownloadFileStorageCallback( Callback callback, Status status,
                Object lock, FileContentInfo fileContent, File file ) {
            super( callback, status, lock, fileContent, file );
        }

        @Override
        public void onStart( String operationId, IPDOperation operation, IPDFileKey key ) {
        }

        @Override
        public void onEnd( String operationId, IPDOperation operation, IPDFileItem item, File file ) {
            // Passes a null key, because the parent's onEnd works only with the file.
            super.onEnd( operationId, (IPDFileKey) null, file );
        }

        @Override
        public void onProgress( String operationId, IPDOperation operation, IPDFileKey key,
                IPDStorageProgressInfo info ) {
            // Runs the parent's progress filter, so resumed downloads report the same way as first
            // passes.
            SimpleResumeDownloadFileStorageCallback.super.onProgress( operationId, key, info );
        }

        @Override
        public void onError( String operationId, IPDOperation operation, IPDFileKey key,
                PDStorageManagerException ex ) {
            super.onError( operationId, key, ex );
        }
    }

}
