package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.bridato.lcc.LCCException;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.dv.model.Attribute;
import com.bridato.lcc.dv.model.Commands;
import com.bridato.lcc.dv.model.Delete;
import com.bridato.lcc.dv.model.Files;
import com.bridato.lcc.dv.model.StoreFile;
import com.bridato.lcc.dv.model.StoreFolder;
import com.bridato.lcc.platform.KeyValuePair;
import com.minonia.android.cloudsdk.BuildConfig;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.EPDContentPermissionAccessibility;
import com.minonia.cloudsdk.api.pdstorage.media.EPDContentPermissionDetail;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.authentication.AccessInfoImpl;
import com.minonia.cloudsdk.impl.authentication.atp.AtpAdditionalHttpParams;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.pdstorage.media.PDStorageInfoImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.DVOperationFactory;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfigurationImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Repository;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.GetRepositoryCloudOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.RepoListCloudOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultContract;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultDatabase;
import com.minonia.cloudsdk.utils.ContentValuesBuilder;
import com.minonia.cloudsdk.utils.transport.http.UrlConnectionClient;
import com.minonia.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParserException;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.SimpleXMLConverter;

/**
 * A SyncAdapter implementation for synchronizing Content Repositories
 * against the remote server. The framework calls
 * onPerformSync() when it's necessary to sync data to the remote repository. This class is
 * responsible for
 * - Querying the server for changes and marking the VAULT database (using VaultContract & VaultDatabase)
 * accordingly
 * - Extracting the metadata of the changed files and store it in the VAULT
 * database
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter implements SystemAttributeKeys {

    /**
     * Set once in the constructor and never changed, so the content-permission pass in
     * syncRepository always runs.
     */
    private final boolean contentPermissionsEnabled;
    /**
     * Taken from the configured maximum concurrency. It is the number of paths sent in each
     * content-permission request.
     */
    private final int batchSize;
    /**
     * Fallback timeline date, taken from the configured last update time. Used when a file has no
     * Timeline-Date, or one at or before the epoch.
     */
    private final long defaultTimestamp;
    /**
     * Thread-safe sync status flags
     */
    protected volatile boolean syncing;
    /**
     * Set by release(). Once set, onPerformSync returns at once.
     */
    protected volatile boolean closing;
    private ContentResolver contentResolver;
    private VaultContract vaultContract;
    private VaultDatabase vaultDatabase;
    /**
     * Extensions that mark a file as a document (media type 4). They are compared case-sensitively
     * with the text after the last dot of the name.
     */
    private List<String> mediaExtensions;
    /**
     * Compiled on first use against the database passed in then, and reused for every file row
     * after that.
     */
    private SQLiteStatement insertStatement;
    private DVOperationFactory operationFactory;
    private DvOperationExecutor operationExecutor;
    private Log log;
    /**
     * Tried in list order by parseDate. All of them parse in UTC.
     */
    private List<SimpleDateFormat> dateFormats;
    protected ApiConfigManager apiConfigManager;
    protected DvConfigurationImpl dvConfiguration;

    /**
     * Set up the sync adapter.
     * @param context application context
     */
    public SyncAdapter(Context context, DvOperationExecutor operationExecutor,ContentResolver contentResolver,
            DVOperationFactory operationFactory,ApiConfigManager cm,Log log,VaultDatabase vaultDatabase, VaultContract vaultContract) {
        // autoInitialize is true, so the framework may start an initial sync for an account that
        // is not yet set up.
        super(context, true);
        this.operationExecutor = operationExecutor;
        this.contentResolver = contentResolver;
        this.operationFactory = operationFactory;
        this.log = log;
        this.vaultDatabase = vaultDatabase;
        this.vaultContract = vaultContract;
        batchSize = cm.getMaxConcurrency();
        // The configured value is comma separated, for example "pdf,doc" gives ["pdf", "doc"].
        // Spaces around the commas are kept as part of each entry.
        mediaExtensions = Arrays.asList(cm.getDownloadUrl().split(","));
        initDateFormats();
        contentPermissionsEnabled = true;
        defaultTimestamp = cm.getLastUpdateTime();
        this.apiConfigManager=cm;
        dvConfiguration = new DvConfigurationImpl()
        .setDestinationFolder(new File(apiConfigManager.getSncLabel()));
    }

    /**
     * Drops all collaborators so the adapter cannot be used again. If a sync is running, only
     * closing is set here, and the finally block of onPerformSync calls this again once syncing is
     * false.
     */
    public final void release() {
        closing = true;
        if (!syncing) {
            operationExecutor = null;
            contentResolver = null;
            operationFactory = null;
            log = null;
            vaultDatabase = null;
            vaultContract = null;
            mediaExtensions = null;
            dateFormats = null;
            apiConfigManager = null;
            dvConfiguration = null;
            if (insertStatement != null) {
                insertStatement.close();
                insertStatement = null;
            }
        }
    }

    /**
     * Builds the REST client of the vault API, authorised with the token stored under the given key.
     */
    private DvApi createDvApi(String repositoryName) {

        // The endpoint is set again on every call from the configured client id, so a
        // configuration change is picked up by the next API built here.
        dvConfiguration.setEndpoint(apiConfigManager.getClientId());
        String token = "";

        try {
            token = ((IAuthenticationManagerEx)(CloudSDK.getInstance().getAuthenticationManager())).getTokenByKey(repositoryName);
        } catch (RuntimeException e) {
            // A failed token lookup does not stop the build. The Authorization header then carries
            // whatever authToken holds.
            token = null;
        }
        final String authToken = token;

        RestAdapter.Builder builder = new RestAdapter.Builder()
            .setRequestInterceptor(new RequestInterceptor() {
                    // Authorises each request with the access token.
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("Authorization", dvConfiguration.getFormattedAuthorizationHeaderValue(authToken));
                    }
                })
                .setClient(new UrlConnectionClient())
                .setEndpoint(dvConfiguration.getEndpoint())
                .setConverter(new SimpleXMLConverter())
                .setLogLevel(BuildConfig.logLevel);
        return builder.build().create(DvApi.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPerformSync(Account account, Bundle bundle, String authority, ContentProviderClient client, SyncResult result) {

        //  Turn syncing on:
        syncing = true;
        // A sync asked for after release() does nothing and sends no broadcast.
        if (closing) {
            syncing = false;
            release();
            return;
        }
        boolean retVal = false;
        //  Notify the app:
        try {
            Intent beginIntent = new Intent("com.minonia.cloudsdk.intent.action.VAULT_SYNC_STARTED");
            if ((null != bundle) && (bundle.containsKey("vault_sync_requested_timestamp"))) {
                beginIntent.putExtra("vault_sync_requested_timestamp", bundle
                        .getLong("vault_sync_requested_timestamp"));
            }
            beginIntent.putExtra("vault_sync_started_timestamp", System.currentTimeMillis());
            getContext().sendBroadcast(beginIntent);
            // With no authentication info the run counts as a success. The database is left
            // untouched and the success broadcast reports zero updates.
            if (CloudSDK.getInstance().getAuthenticationManager().getAuthenticationInfo()== null) {
                retVal= true;
            } else {

                SQLiteDatabase db = vaultDatabase.getWritableDatabase();
                if (null != db) {
                    try {
                        // From API 11, the transaction is opened in non-exclusive (immediate)
                        // mode. Below that, the database is marked paused under its own monitor,
                        // and endVaultTransaction unpauses it and wakes any waiters. notifyAll
                        // there needs the same monitor.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            db.beginTransactionNonExclusive();
                        } else {
                            synchronized (vaultDatabase) {
                                vaultDatabase.setPaused(true);
                                db.beginTransaction();
                            }
                        }

                        // The bundle is read without a null check. A null bundle lands in the
                        // generic catch below, which sets databaseError and leads to the failure
                        // broadcast.
                        String repositoryName = (String)(bundle.get("vault_sync_repo"));

                        // A sync that the system or another app requests names no repository: it
                        // gets the account's own access info and syncs every repository.
                        IAccessInfo mAccessInfo = ((IAuthenticationManagerEx)(CloudSDK.getInstance().getAuthenticationManager())).getAccessInfo(repositoryName);
                        // With no access info the transaction is never marked successful, so it
                        // rolls back, the result counts an authentication error and the failure
                        // broadcast is sent.
                        if (mAccessInfo == null) {
                            result.stats.numAuthExceptions++;
                        }
                        if(mAccessInfo != null){
                            // An empty name or "1" means every repository of the account. Any
                            // other value syncs only that one repository.
                            if(TextUtils.isEmpty(repositoryName) || repositoryName.equalsIgnoreCase("1")){
                                syncRepositories(result, db,mAccessInfo);
                            } else {
                                String userId = mAccessInfo.getOwner();
                                if(!(TextUtils.isEmpty(userId))){

                                    // Only the name is known here. If the repository is new,
                                    // syncRepository inserts a row built from this object, and the
                                    // update below fills in size, usage and type from the server.
                                    Repository currentRepo = new Repository();
                                    currentRepo.name = repositoryName;
                                    syncRepository(result, db, currentRepo, mAccessInfo, userId);

                                    // Fetched after the files are synced so that the stored usage
                                    // figures reflect the repository as it is now.
                                    GetRepositoryCloudOperation getRepo = new GetRepositoryCloudOperation(log,dvConfiguration,createDvApi(mAccessInfo.getId()), mAccessInfo);
                                    Repository repository = (Repository)getRepo.execute(userId, repositoryName);
                                    if (repository != null) {
                                        //update local repo
                                        db.update("repository", toContentValues(repository), "name=?", new String[] {
                                            repositoryName
                                        });
                                        if(((AccessInfoImpl)mAccessInfo).getStorageInfo() != null) {
                                            ((PDStorageInfoImpl)((AccessInfoImpl)mAccessInfo).getStorageInfo()).setAvailable(repository.getMaxSize() - repository.getTotalUsage());
                                            ((PDStorageInfoImpl)((AccessInfoImpl)mAccessInfo).getStorageInfo()).setTotal(repository.getMaxSize());
                                        }
                                    }
                                }
                            }
                            // Every step above must finish without an exception to reach this
                            // line. Any exception skips it, so endVaultTransaction rolls back all
                            // inserts, deletes and version updates of this run.
                            db.setTransactionSuccessful();
                            // These two steps run after the transaction is marked successful. If
                            // either throws, the transaction still commits, but retVal stays false
                            // and the failure broadcast is sent.
                            CloudSDKShareObjectImpl.getInstance().getVaultCache().retrieveStorageInfoFromDatabase(db, mAccessInfo);
                            contentResolver.notifyChange(vaultContract.getContentUri(), null,false);
                            retVal = true;
                        }
                    } catch (MalformedURLException e) {
                        // Each exception type maps to its own SyncResult counter or flag. This is
                        // how the framework decides whether to retry.
                        result.stats.numParseExceptions++;
                    } catch (IOException e) {
                        Object[] args = new Object[] {
                                e.toString(), e
                        };
                        result.stats.numIoExceptions++;
                    } catch (XmlPullParserException e) {
                        Object[] args = new Object[] {
                                e.toString(), e
                        };
                        result.stats.numParseExceptions++;
                    } catch (ParseException e) {
                        Object[] args = new Object[] {
                                e.toString(), e
                        };
                        result.stats.numParseExceptions++;
                    } catch (RemoteException e) {
                        Object[] args = new Object[] {
                                e.toString(), e
                        };
                        result.databaseError = true;
                    } catch (OperationApplicationException e) {
                        Object[] args = new Object[] {
                                e.toString(), e
                        };
                        result.databaseError = true;
                    } catch (Exception e) {
                        Object[] args = new Object[] {
                                e.toString(), e
                        };
                        result.databaseError = true;
                    } finally {
                        // Always runs, so the transaction is closed and, below API 11, the pause
                        // is lifted even when a step throws.
                        endVaultTransaction(db);
                    }
                }
            }
            //  Notify the app that we either succeeded or failed:
            if (retVal) {
                // Sums inserts, deletes and updates across every repository in this run. For
                // example, 4 inserts, 1 delete and 2 updates give 7.
                long totalUpdates = result.stats.numInserts + result.stats.numDeletes + result.stats.numUpdates;

                Intent finishIntent = new Intent("com.minonia.cloudsdk.intent.action.VAULT_SYNC_SUCCEED");
                if (null != bundle) {
                    if (bundle.containsKey("vault_sync_requested_timestamp")) {
                        finishIntent.putExtra("vault_sync_requested_timestamp",
                                bundle.getLong("vault_sync_requested_timestamp"));
                    }
                    // getBoolean returns false when the key is absent.
                    finishIntent.putExtra("vault_sync_to_refresh_ui", bundle.getBoolean("vault_sync_to_refresh_ui"));
                }
                finishIntent.putExtra("vault_sync_total_updated_count", totalUpdates);
                finishIntent.putExtra("vault_sync_finished_timestamp", System.currentTimeMillis());
                getContext().sendBroadcast(finishIntent);
            } else {
                Intent finishIntent = new Intent("com.minonia.cloudsdk.intent.action.VAULT_SYNC_FAILED");
                if ((null != bundle) && (bundle.containsKey("vault_sync_requested_timestamp"))) {
                    finishIntent.putExtra("vault_sync_requested_timestamp", bundle
                            .getLong("vault_sync_requested_timestamp"));
                }
                finishIntent.putExtra("vault_sync_finished_timestamp", System.currentTimeMillis());
                // SyncResult is Parcelable, so the whole result, counters included, travels with
                // the failure broadcast.
                finishIntent.putExtra("vault_sync_error_result", result);
                getContext().sendBroadcast(finishIntent);
            }
        } finally {
            // Turn syncing off:
            syncing = false;
            // Completes a release() that came in while this sync was running.
            if (this.closing) {
                release();
            }
        }
    }

    /**
     * Must pair with the begin step in onPerformSync: the same API level check and the same
     * monitor on vaultDatabase.
     */
    private void endVaultTransaction(SQLiteDatabase db) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            synchronized (vaultDatabase) {
                if (null != db) {
                    db.endTransaction();
                }
                vaultDatabase.setPaused(false);
                vaultDatabase.notifyAll();
            }
        } else if (null != db) {
            db.endTransaction();
        }
    }

    /**
     * Syncs the local database of repositories against the current repositories in the account. Local repositories
     * that are not present in the current account are deleted first, then each remote repository of the account is synchronized.
     * @param result sync info object.
     * @param db database.
     * @param mAccessInfo access information.
     * @throws CloudSDKException if error occurs
     */
    private void syncRepositories(SyncResult result, SQLiteDatabase db, IAccessInfo mAccessInfo) throws CloudSDKException, java.io.IOException, org.xmlpull.v1.XmlPullParserException, java.text.ParseException, android.os.RemoteException, android.content.OperationApplicationException {
        IAccessInfo accessInfo = mAccessInfo;
        if(accessInfo == null) {
            throw new CloudSDKException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
        }
        IAuthenticationManager authenticationManager = CloudSDK.getInstance().getAuthenticationManager();
        // The token is refreshed under key "1" when nobody is authenticated or the access info has
        // no token yet. This happens before the repository list is requested.
        if ((authenticationManager.getAuthenticationInfo() == null) || (accessInfo.getAccessToken() == null)) {
           ((IAuthenticationManagerEx)authenticationManager).refreshAccessToken("1", true,null);
        }

        //query list of repositories of user from server
        RepoListCloudOperation repoListCloudOperation = new RepoListCloudOperation(log,dvConfiguration,createDvApi(accessInfo.getId()), accessInfo);
        List<Repository> repoList =
                    (List<Repository>) repoListCloudOperation.execute(new Void[] {

                    });

        //query list of repositories of user from local database
        List<LocalRepository> localRepositories = listLocalRepositories(db);

        //Collect repositories to delete
        List<LocalRepository> repositoriesToDelete = new ArrayList<LocalRepository>();
        for (LocalRepository localRepository : localRepositories) {
            //find repository in server repositories by name and delete if not found
            boolean found = false;
            for (Repository repository : repoList) {
                // Matching is by exact, case-sensitive name. Each local repository is checked
                // against the whole remote list.
                if (repository.getName().equals(localRepository.getName())) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                repositoriesToDelete.add(localRepository);
            }
        }

        //delete obsolete repositories
        for (LocalRepository repository : repositoriesToDelete) {
            deleteLocalRepository(result, db, repository);
        }

        //sync all repositories
        for (Repository repository : repoList) {
            Object[] args = new Object[] {
                repository.getName()
            };

            // The user id comes from the authentication info, not from accessInfo. Repositories
            // are skipped while nobody is authenticated.
            if(authenticationManager.getAuthenticationInfo() != null) {
                syncRepository(result, db, repository, accessInfo, authenticationManager.getAuthenticationInfo().getUserid());
            }

        }
    }

    /**
     * Syncs the files of a repository
     * @param result sync result object.
     * @param db db repositories db.
     * @param repository repository to sync.
     * @param accessInfo access information.
     * @param userId user-ID.
     */
    private void syncRepository(SyncResult result, SQLiteDatabase db, Repository repository, IAccessInfo accessInfo, String userId) throws java.io.IOException, org.xmlpull.v1.XmlPullParserException, java.text.ParseException, android.os.RemoteException, android.content.OperationApplicationException {
        if (null == repository) {
            return;
        }

        // Looked up by name, so a remote repository matches the local row with the same name
        // whatever its type.
        LocalRepository localRepository = findLocalRepository(db, repository.name);
        if (localRepository != null) {
            //Found locally, fetch changes from server
            Object[] args = new Object[] {
                localRepository.getName()
            };

            // With no stored version, or when no change set could be applied, the repository is
            // rebuilt. Its local rows are deleted and a full sync is inserted in their place.
            if((localRepository.getVersion() == null) || (!fetchRepositoryChanges(result, db, repository.getName(), localRepository.getId(), localRepository.getVersion(), accessInfo, userId))) {
                //delete and create
                deleteLocalRepository(result, db, localRepository);
                insertRepository(result, db, repository, accessInfo, userId);
            }
        } else {
            //Not found locally, create
            insertRepository(result, db, repository, accessInfo, userId);
        }

        if (contentPermissionsEnabled) {
            //Fetch current content permissions for files without content permissions
            String repoName = repository.getName();
            Object[] args = new Object[] {
                repoName
            };
            Cursor cursor = null;
            try {
                // Selects only file rows (file=1) of this repository whose permissions were never
                // fetched, or whose detail is still pending.
                cursor =
                        db.query("file", new String[] {
                                "parentPath", "name"
                        }, "file=1 AND repository=?" + " AND (" + "(contentPermissions IS NULL AND contentPermissionsDetail IS NULL) OR " + "(contentPermissionsDetail='PENDING')" + ")", new String[] {
                            repoName
                        }, null, null, null);
                if (cursor != null) {
                    Object[] args2 = new Object[] {
                        cursor.getCount()
                    };
                    List<String> paths = new ArrayList<String>();
                    while (cursor.moveToNext()) {
                        // The request path is rebuilt from the two columns. For example, "/photos"
                        // and "a.jpg" give "/photos/a.jpg".
                        paths.add(cursor.getString(0) + "/" + cursor.getString(1));
                        // Paths are sent in batches of batchSize. For example, 25 paths with
                        // batchSize 10 go out as 10, 10 and 5. A batchSize of zero or less never
                        // matches, so all paths go out in the single call after the loop.
                        if (paths.size() == batchSize) {
                            applyContentPermissions(db, repoName, paths, accessInfo, userId);
                            paths.clear();
                        }
                    }
                    if (!paths.isEmpty()) {
                        applyContentPermissions(db, repoName, paths, accessInfo, userId);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Fetches metadata and applies content permissions for the given files of a repository
     * @param db db repository database.
     * @param repositoryName name of the repository.
     * @param paths paths of files for which permissions have to be applied.
     * @param accessInfo Access information.
     * @param userId user-ID.
     */
    private void applyContentPermissions(SQLiteDatabase db, String repositoryName, List<String> paths, IAccessInfo accessInfo, String userId) {
        try {
            String[] pathsArray = paths.toArray(new String[paths.size()]);
            DvOperationExecutor.VaultLCCCallback callback = new DvOperationExecutor.VaultLCCCallback();
            AtpAdditionalHttpParams headers = new AtpAdditionalHttpParams();
            // This header asks the server for file metadata that carries the content permissions.
            headers.addParam("X-Vault-Response-Transformation", "fileMetadataGetContentPermission");
            LCCResponse response =
                    operationExecutor.executeWithRetry(operationFactory, callback, operationFactory.newFileOperation(repositoryName, pathsArray, null, false, headers, callback), accessInfo,
                            userId);
            Files files = null;
            if ((response != null) && (response.getData() != null) && (response.getData() instanceof Files)) {
                files = (Files)response.getData();
            }
            if (null != files) {
                for (com.bridato.lcc.dv.model.File file : (List<com.bridato.lcc.dv.model.File>) files.getFiles()) {
                    String checksum = file.getChecksum();
                    String contentPermissions = getFileAttribute(file, "ContentPermissions");
                    String contentPermissionsDetail = getFileAttribute(file, "ContentPermissionsDetail");
                    boolean accessible = file.getContentAccessible();

                    Object[] args = new Object[] {
                            checksum, contentPermissions, contentPermissionsDetail, accessible
                    };
                    ContentValues cv =
                            new ContentValuesBuilder().put("contentPermissions", contentPermissions != null ? EPDContentPermissionAccessibility.valueOf(contentPermissions).ordinal() : null)
                                    .put("contentPermissionsAccessible", accessible ? 1 : 0).put("contentPermissionsDetail", contentPermissionsDetail != null ? EPDContentPermissionDetail.valueOf(contentPermissionsDetail).ordinal() : null).getValues();
                    //try update by checksum, updates all files with same checksum
                    int count = db.update("file", cv, "checksum=?", new String[] {
                        checksum
                    });
                    // Falls back to the exact location only when no row had that checksum.
                    if (0 == count) {
                        //update by file name, repository and parent path
                        Object[] args2 = new Object[] {
                                file.getName(), file.getRepository(), file.getParentPath(), contentPermissions, contentPermissionsDetail, accessible
                        };
                        count = db.update("file", cv, "( repository=? AND name=?  AND parentPath=? )", new String[] {
                                file.getRepository(), file.getName(), file.getParentPath()
                        });

                    }
                }
            }
        } catch (Exception e) {
            // Permission failures are kept out of the sync result. The files keep their old values
            // and are selected again on the next run.
            String message = e.getMessage();
        }
    }

    /**
     * Inserts a repository into the local database.
     * @param result sync object.
     * @param db local database
     * @param repo The repo object to be inserted.
     * @param accessInfo access information.
     * @param userId user-ID.
     */
    private void insertRepository(SyncResult result, SQLiteDatabase db, Repository repo, IAccessInfo accessInfo, String userId) {
        if (repo == null) {
            return;
        }

        Object[] args = new Object[]{repo.name};

        // CONFLICT_REPLACE overwrites a row that clashes on a unique key. An id of -1 means the
        // insert failed, and then no commands are fetched.
        long id = db.insertWithOnConflict("repository", null, toContentValues(repo), SQLiteDatabase.CONFLICT_REPLACE);
        if (-1 != id) {
            result.stats.numInserts++;
            //Fetch commands from server
            fetchRepositoryCommands(result, db, repo.name, id, accessInfo, userId);
        }

    }

    /**
     * Deletes all data associated to a repository from the local database.
     * @param result sync result object.
     * @param db database instance.
     * @param repository the repository to delete.
     */
    private void deleteLocalRepository(SyncResult result, SQLiteDatabase db, LocalRepository repository) {
        Object[] args2 = new Object[] {
            repository.getName()
        };

        // File rows go first, then the repository row. Both counts add to numDeletes.
        result.stats.numDeletes += (long)(db.delete("file", "repository=?", new String[] {
            repository.getName()
        }));
        result.stats.numDeletes += (long)(db.delete("repository", "_id=" + repository.getId(), null));
    }

    /**
     * Looks for a repository in the local database by name.
     * @param db local database
     * @param repositoryName the name of the repository to find.
     * @return local repository
     */
    private static LocalRepository findLocalRepository(SQLiteDatabase db, String repositoryName) {
        LocalRepository result = null;
        Cursor cursor = null;
        try {
            cursor =
                    db.query("repository", new String[] {
                            "_id", "name", "version"
                    }, "name=?", new String[] {
                        repositoryName
                    }, null, null, null);
            // Only the first matching row is used when several share the name.
            if ((cursor != null) && (cursor.moveToFirst())) {
                long repositoryId = cursor.getLong(0);
                String name = cursor.getString(1);
                String version = cursor.getString(2);
                result = new LocalRepository(repositoryId, name, version);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * List all the repositories from the local database.
     * @param db local database.
     * @return list of local repositories.
     */
    private static List<LocalRepository> listLocalRepositories(SQLiteDatabase db) {
        List<LocalRepository> repos = new ArrayList<LocalRepository>();
        Cursor cursor = null;
        try {
            cursor =
                    db.query("repository", new String[] {
                            "_id", "name", "version"
                    }, "repositorytype=?", new String[] {
                        "DFN"
                    }, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long repositoryId = cursor.getLong(0);
                    String name = cursor.getString(1);
                    String version = cursor.getString(2);
                    repos.add(new LocalRepository(repositoryId, name, version));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return repos;
    }

    /**
     * Fetches all commands from remote repository.
     * @param result sync result.
     * @param db database instance.
     * @param repositoryName name of the repository.
     * @param repositoryItemId repository item id.
     * @param accessInfo access information.
     * @param userId user-ID.
     * @return true if successful.
     */
    private boolean fetchRepositoryCommands(SyncResult result, SQLiteDatabase db, String repositoryName, long repositoryItemId, IAccessInfo accessInfo, String userId) {
        Commands commands = null;
        try {
            DvOperationExecutor.VaultLCCCallback callback = new DvOperationExecutor.VaultLCCCallback();
            LCCResponse response = operationExecutor.executeWithRetry(operationFactory, callback,
                    operationFactory.newFullSyncOperation(repositoryName, null, callback), accessInfo,
                    userId);
            Pair<Commands, String> result2 = null;
            if ((response != null) && (response.getData() != null) && (response.getData() instanceof Commands)) {
                result2 = new Pair<Commands, String>((Commands)response.getData(), getRepositoryEtag(response.getHeaders()));
            }
            // Fetches the whole repository from scratch, with no version. The etag returned
            // becomes the stored version that later change requests start from.
            commands = result2.first;
            String etag = result2.second;
            int count = db.update("repository", new ContentValuesBuilder().put("version", etag).getValues(), "_id=" + repositoryItemId, null);
            if (1 == count) {
                result.stats.numUpdates++;
            }
        } catch (Exception ex) {
            if (ex instanceof LCCException) {
                LCCException lccException = (LCCException)ex;
                // A 412 status is turned into an empty command set. Every other failure is
                // rethrown unchecked and ends in the generic catch of onPerformSync, which rolls
                // back the transaction.
                if (lccException.getStatusCode() == 412) {
                    // Create dummy commands object so we can fetch the whole repository
                    commands = new Commands();
                } else {
                    throw new RuntimeException(ex);
                }
            } else {
                throw new RuntimeException(ex);
            }
        }
        if (null != commands) {
            applyCommands(result, db, repositoryName, commands);
            return true;
        }
        return false;
    }

    /**
     * Fetches remote data updates from a single vault repository.
     * @param result The sync results to update with this operation
     * @param db instance of the database.
     * @param repositoryName name of the repository.
     * @param repositoryItemId id of the repository.
     * @param versionId version ID of the repository.
     * @param accessInfo access information.
     * @param userId user-ID.
     * @return true if the changes were applied.
     */
    private boolean fetchRepositoryChanges(SyncResult result, SQLiteDatabase db, String repositoryName, long repositoryItemId, String versionId, IAccessInfo accessInfo, String userId) {

        Object[] args;
        args = new Object[] {
            repositoryName
        };

        Commands commands =null;
        try {
            DvOperationExecutor.VaultLCCCallback callback = new DvOperationExecutor.VaultLCCCallback();
            LCCResponse response = operationExecutor.executeWithRetry(operationFactory, callback,
                    operationFactory.newChangesOperation(repositoryName, versionId, null, callback), accessInfo,
                    userId);
            Pair<Commands, String> result2 = null;
            // A 205 status, or a body that is not Commands, returns false. That makes
            // syncRepository delete and fully re-fetch the repository.
            if ((response != null) && (response.getStatusCode() != 205) && (response.getData() != null) && (response.getData() instanceof Commands)) {
                result2 = new Pair<Commands, String>((Commands)response.getData(), getRepositoryEtag(response.getHeaders()));
            }
            if (null == result2) {
                return false;
            }
            commands = result2.first;
            String etag = result2.second;
            // The new version is the value of the x-vault-repository-etag header, or null when it
            // is absent. A null version forces a full rebuild on the next sync.
            int count = db.update("repository", new ContentValuesBuilder().put("version", etag).getValues(), "_id=" + repositoryItemId, null);
            if (1 == count) {
                result.stats.numUpdates++;
            }
        } catch (Exception ex) {
            if (ex instanceof LCCException) {
                LCCException lccException = (LCCException)ex;
                // On this path the stored version is not updated, and false is returned so the
                // whole repository is fetched again.
                if (lccException.getStatusCode() == 412) {
                    return false;
                } else {
                    throw new RuntimeException(ex);
                }
            } else {
                throw new RuntimeException(ex);
            }
        }
        if (null != commands) {
            applyCommands(result, db, repositoryName, commands);
            return true;
        }
        return false;
    }

    /**
     * Applies commands (deletes, folder creates, file creates) to a repository.
     * @param result sync result
     * @param db database instance.
     * @param repositoryName name of the repository.
     * @param commands commands to apply.
     */
    private void applyCommands(SyncResult result, SQLiteDatabase db, String repositoryName, Commands commands) {
        Object[] args3 = new Object[] {
            repositoryName
        };
        // Deletes are applied before folders and files. An item deleted and then stored again in
        // the same command set therefore ends up present.
        List<Delete> deletes = commands.getDeletes();
        Object[] args2 = new Object[] {
            deletes.size()
        };
        for (Delete delete : deletes) {
            Object[] args = new Object[] {
                delete.getPath()
            };
            int count;
            String path = delete.getPath();
            // Splits at the last slash. For example, "/a/b/c.jpg" gives parent "/a/b" and name
            // "c.jpg". "/c.jpg" gives an empty parent, which is stored as "/".
            String parentPath = path.substring(0, path.lastIndexOf('/'));
            if (parentPath.length() == 0) {
                parentPath = "/";
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            count =
                    db.delete("file", "repository=? AND parentPath=? AND name=?", new String[] {
                            repositoryName, parentPath, name
                    });
            Object[] args4 = new Object[] {
                "repository=? AND parentPath=? AND name=?", repositoryName, parentPath, name
            };
            Object[] args5 = new Object[] {
                count
            };
            if (count > 0) {
                result.stats.numDeletes += (long)count;
            }
            // Removes the direct children when the deleted path is a folder.
            count =
                    db.delete("file", "repository=? AND parentPath=?", new String[] {
                            repositoryName, path
                    });
            Object[] args7 = new Object[] {
                "repository=? AND parentPath=?", repositoryName, path
            };
            Object[] args8 = new Object[] {
                count
            };
            if (count > 0) {
                result.stats.numDeletes += (long)count;
            }
            // Removes all deeper descendants. For example, deleting "/a" removes rows whose
            // parentPath is "/a/b" or "/a/b/c".
            count =
                    db.delete("file", "repository=? AND parentPath GLOB ?", new String[] {
                            repositoryName, path + "/*"
                    });
            Object[] args10 = new Object[] {
                "repository=? AND parentPath GLOB ?", repositoryName, path + "/*"
            };
            Object[] args11 = new Object[] {
                count
            };
            if (count > 0) {
                result.stats.numDeletes += (long)count;
            }
        }

        //folders
        applyFolders(result, db, repositoryName, commands.getStoreFolders());
        //files
        applyFiles(result, db, repositoryName, commands.getStoreFiles());
    }

    /**
     * Inserts remote metadata about folders into the local database.
     * @param result sync result
     * @param db database instance
     * @param repositoryName name of the repository
     * @param folders list of the folders to insert.
     */
    private void applyFolders(SyncResult result, SQLiteDatabase db, String repositoryName, List<StoreFolder> folders) {
        Object[] args = new Object[] {
            folders.size()
        };
        for (StoreFolder folder : folders) {
            applyFolder(result, db, repositoryName, folder);
        }
    }

    /**
     * Inserts remote meta-data of a folder into the local database.
     * @param folder the folder object to insert.
     */
    private void applyFolder(SyncResult result, SQLiteDatabase db, String repositoryName, StoreFolder folder) {
        Object[] args = new Object[] {
            ((String) folder.getProperty("uri"))
        };
        // The root folder has no row of its own.
        if (!"/".equals(((String) folder.getProperty("uri")))) {
            StoreFile folderDummyItem = new StoreFile();
            folderDummyItem.setProperty("uri", ((String) folder.getProperty("uri")));
            // Folders are stored as file rows with file=0 and a fixed size of 1024.
            folderDummyItem.setSize(1024L);
            folderDummyItem.getSystemAttributes().addAll(folder.getSystemAttributes());
            folderDummyItem.getClientAttributes().addAll(folder.getClientAttributes());
            folderDummyItem.setVersionCreated(folder.getVersionCreated());
            folderDummyItem.setAuthor(folder.getAuthor());
            applyFile(result, db, repositoryName, folderDummyItem, true);
        }
    }

    /**
     * Inserts remote metadata of files.
     * @param result The sync results
     * @param db database instance
     * @param repositoryName name of the repository
     * @param files list of metadata of files to insert.
     */
    private void applyFiles(SyncResult result, SQLiteDatabase db, String repositoryName, List<StoreFile> files) {
        Object[] args = new Object[] {
            files.size()
        };
        for (StoreFile file : files) {
            applyFile(result, db, repositoryName, file, false);
        }
    }

    /**
     * Inserts metadata of remote file/folder into the local database, creating its parent folders first.
     * @param result sync result.
     * @param db reference to the local database.
     * @param repositoryName name of the repository to which files belong.
     * @param storeFile meta data.
     * @param isFolder whether file is folder or not,
     */
    private void applyFile(SyncResult result, SQLiteDatabase db, String repositoryName, StoreFile storeFile, boolean isFolder) {
        Object[] args = new Object[] {
            ((String) storeFile.getProperty("uri"))
        };
        String uri = ((String) storeFile.getProperty("uri"));
        String parentPath = uri.substring(0, uri.lastIndexOf('/'));
        if (parentPath.length() == 0) {
            parentPath = "/";
        }
        // Applies the parent folder first when it has no row yet. That recurses up to the root.
        if (!parentPath.equals("/") && !folderRowExists(db, repositoryName, parentPath)) {
            StoreFolder folderDummyItem = new StoreFolder();
            folderDummyItem.setProperty("uri", parentPath);
            applyFolder(result, db, repositoryName, folderDummyItem);
        }
        if (-1 != insertFileRow(db, repositoryName, storeFile, isFolder)) {
            result.stats.numInserts++;
        }
    }

    private static boolean folderRowExists(SQLiteDatabase db, String repositoryName, String path) {
        String parent = path.substring(0, path.lastIndexOf('/'));
        if (parent.length() == 0) {
            parent = "/";
        }
        Cursor cursor = db.query("file", new String[] {"name"}, "repository=? AND parentPath=? AND name=? AND file=0",
                new String[] {repositoryName, parent, path.substring(path.lastIndexOf('/') + 1)}, null, null, null);
        try {
            return (cursor != null) && cursor.moveToFirst();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Gets the value of a particular attribute of a file. Iterates all the attributes of the file to match the one required and returns its value.
     * @param file file object
     * @param attributeName name of the attribute to retrieve.
     * @return value of the attribute
     */
    private static String getFileAttribute(com.bridato.lcc.dv.model.File file, String attributeName) {
        // The first attribute with the exact name wins. Null is returned when none has it.
        for (Attribute attribute : (List<Attribute>) file.getFileAttributes()) {
            if (attribute.getName().equals(attributeName)) {
                return attribute.getElementText();
            }
        }
        return null;
    }

    /**
     * Inserts a metadata related to a file into the local database.
     * @param db instance of the database.
     * @param repositoryName name of the repository.
     * @param storeFile meta-data vector.
     * @param isFolder whether file is folder or not.
     */
    private long insertFileRow(SQLiteDatabase db, String repositoryName, StoreFile storeFile, boolean isFolder) {
        String uri;

        if (null == insertStatement) {
            insertStatement = db.compileStatement("INSERT OR REPLACE INTO file (parentPath,name, extension, file, contentToken, size, repository, mimeType, mediaType, timelineDate, width, height, artist, album, title, track, genre, duration, versionCreated, checksum, favorite, authorFirstName, authorLastName, authorPhoneNumber, authorEmail, creationDate) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
        }

        SQLiteStatement sqLiteStatement = insertStatement;
        // Clears all bindings left from the previous row. Columns not bound below are then
        // inserted as NULL instead of taking the previous file's values.
        sqLiteStatement.clearBindings();
        uri = ((String) storeFile.getProperty("uri"));
        String parentPath = uri.substring(0, uri.lastIndexOf('/'));
        if (parentPath.length() == 0) {
            parentPath = "/";
        }
        String name = uri.substring(uri.lastIndexOf('/') + 1);
        String extension;
        // Takes the text after the last dot. For example, "a.tar.gz" gives "gz". A name without a
        // dot becomes its own extension, so "README" gives "README".
        if (name.contains(".")) {
            extension = name.substring(name.lastIndexOf(".") + 1);
        } else {
            extension = name;
        }

        //parent path
        if (parentPath != null) {
            sqLiteStatement.bindString(1, parentPath);
        }

        //name
        if (name != null) {
            sqLiteStatement.bindString(2, name);
        }
        //extension
        if (extension != null) {
            sqLiteStatement.bindString(3, extension);
        }
        //file
        sqLiteStatement.bindLong(4, isFolder ? 0 : 1);
        //content_token
        if (storeFile.getContentToken() != null) {
            sqLiteStatement.bindString(5, storeFile.getContentToken());
        }
        //size
        sqLiteStatement.bindLong(6, storeFile.getSize());
        //repository
        if (repositoryName != null) {
            sqLiteStatement.bindString(7, repositoryName);
        }

        //most of the rest items come from system attributes
        Vector<Attribute> systemAttributes = storeFile.getSystemAttributes();
        //mime type
        String mimeType = getAttributeValue(systemAttributes, "Mime-Type");
        if (mimeType != null) {
            sqLiteStatement.bindString(8, mimeType);
            //media type: image=1, video=3, audio=2, document=4, none=0
            sqLiteStatement.bindLong(9, mimeType.startsWith("image/") ? 1
                    : mimeType.startsWith("video/") ? 3
                            : mimeType.startsWith("audio/") ? 2 : mediaExtensions.contains(extension) ? 4
                                    : 0);
        }
        //timeline date
        long timelineDate;
        String timelineDate2 = getAttributeValue(systemAttributes, "Timeline-Date");
        if (timelineDate2 != null) {
            try {
                timelineDate = parseDate(timelineDate2).getTime();
                // A date at or before the epoch is replaced by defaultTimestamp. A date that
                // matches no format throws, which aborts and rolls back the whole sync.
                if (timelineDate <= 0L) {
                    timelineDate = defaultTimestamp;
                }
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
        } else {
            timelineDate = defaultTimestamp;
        }
        sqLiteStatement.bindLong(10, timelineDate);
        //width
        String width = getAttributeValue(systemAttributes, "Width");
        if (width != null) {
            try {
                // A width or height that is not an integer aborts the whole sync in the same way.
                sqLiteStatement.bindLong(11, Integer.parseInt(width));
            } catch (NumberFormatException e) {
                throw new RuntimeException(e);
            }
        }

        //height
        String height = getAttributeValue(systemAttributes, "Height");
        if (height != null) {
            try {
                sqLiteStatement.bindLong(12, Integer.parseInt(height));
            } catch (NumberFormatException e) {
                throw new RuntimeException(e);
            }
        }

        //artist
        String artist = getAttributeValue(systemAttributes, "Artist");
        if (artist != null) {
            sqLiteStatement.bindString(13, artist);
        }

        //album
        String album = getAttributeValue(systemAttributes, "Album");
        if (album != null) {
            sqLiteStatement.bindString(14, album);
        }

        //title
        String title = getAttributeValue(systemAttributes, "Title");
        if (title != null) {
            sqLiteStatement.bindString(15, title);
        }

        //track
        String track = getAttributeValue(systemAttributes, "Track");
        if (track != null) {
            sqLiteStatement.bindString(16, track);
        }

        //genre
        String genre = getAttributeValue(systemAttributes, "Genre");
        if (genre != null) {
            sqLiteStatement.bindString(17, genre);
        }

        //duration
        String duration = getAttributeValue(systemAttributes, "Duration");
        if (duration != null) {
            sqLiteStatement.bindString(18, duration);
        }

        //version created
        if (storeFile.getVersionCreated() != null) {
            // Stored as milliseconds since the epoch.
            sqLiteStatement.bindLong(19, storeFile.getVersionCreated().getTime());
        }

        //checkSum
        if (storeFile.getChecksum() != null) {
            sqLiteStatement.bindString(20, storeFile.getChecksum());
        }

        //is favourite
        String isFavourite = getAttributeValue(systemAttributes, "Favorite");
        // Parsing ignores case, so "TRUE" gives 1. A missing attribute, or any text other than
        // "true", gives 0.
        sqLiteStatement.bindLong(21, isFavourite != null ? Boolean.parseBoolean(isFavourite) ? 1 : 0 : 0);

        //Author Data
        if (storeFile.getAuthor() != null) {
            //Author first name
            sqLiteStatement.bindString(22, storeFile.getAuthor().getFirstName() != null ? storeFile.getAuthor().getFirstName() : "");
            //Author last name
            sqLiteStatement.bindString(23, storeFile.getAuthor().getLastName() != null ? storeFile.getAuthor().getLastName() : "");
            //Author phone number
            sqLiteStatement.bindString(24, storeFile.getAuthor().getPhone() != null ? storeFile.getAuthor().getPhone() : "");
            //Author e-mail
            sqLiteStatement.bindString(25, storeFile.getAuthor().getEmail() != null ? storeFile.getAuthor().getEmail() : "");
        } else {
            sqLiteStatement.bindString(22, "");
            sqLiteStatement.bindString(23, "");
            sqLiteStatement.bindString(24, "");
            sqLiteStatement.bindString(25, "");
        }

        //creationDate
        long creationDate;
        String creationDate2 = getAttributeValue(systemAttributes, "Creation-Date");
        // Defaults to the time of this sync when the server sends no Creation-Date.
        creationDate = System.currentTimeMillis();
        if (creationDate2 != null) {
            try {
                creationDate = parseDate(creationDate2).getTime();
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
        }
        sqLiteStatement.bindLong(26, creationDate);
        // Returns the row id, or -1 when the insert fails. applyFile counts only the rows that
        // succeed.
        return sqLiteStatement.executeInsert();
    }

    /**
     * Extracts the vault repository etag from the response headers.
     */
    private static String getRepositoryEtag(KeyValuePair[] headers) {
        for (KeyValuePair pair : headers) {
            // The header name is matched ignoring case, and the first match wins.
            if ("x-vault-repository-etag".equalsIgnoreCase(pair.getKey())) {
                return pair.getValue();
            }
        }

        return null;
    }

    /**
     * Pulls out the value of an XML attribute of type String from a list of attributes
     */
    private static String getAttributeValue(List<Attribute> attributes, String name) {
        for (Attribute attribute : attributes) {
            if (name.equals(attribute.getName())) {
                return attribute.getElementText();
            }
        }
        return null;
    }

    /**
     *  Init date formater.
     */
    private void initDateFormats() {
        dateFormats = new ArrayList<SimpleDateFormat>();
        // SimpleDateFormat.parse does not need to consume the whole string, so the first format
        // that matches the start wins. The longer variants with a trailing 'Z' are listed before
        // the shorter variants they would otherwise lose to.
        dateFormats.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SSS'Z'", Locale.US));
        dateFormats.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SSS", Locale.US));
        dateFormats.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SS'Z'", Locale.US));
        dateFormats.add(new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.US));
        dateFormats.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US));
        dateFormats.add(new SimpleDateFormat("MM/dd/yyyy", Locale.US));

        for (SimpleDateFormat format : dateFormats) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
    }

    /**
     * Parses the date fields of remote metadata, trying each known format in turn.
     * @throws ParseException if no format matches
     */
    private Date parseDate(String s) throws ParseException {
        for (SimpleDateFormat format : dateFormats) {
            try {
                return format.parse(s);
            } catch (ParseException e) {
                // Ignored
            }
        }
        // Thrown only after every format has failed. The error offset carries no position.
        throw new ParseException("Date parse exception", 1);
    }

    private ContentValues toContentValues(Repository repositoryItem) {
        // Unlike dateFormats, this format uses the device's default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        ContentValues contentValues = new ContentValues();
        if (repositoryItem.getLastModified() != null) {
            try {
                contentValues.put("lastmodified", dateFormat.parse(repositoryItem.getLastModified()).getTime());
            } catch (ParseException ex) {
                // An unparseable last-modified value leaves the column out. An update then keeps
                // the stored value.
                Object[] args = new Object[] {
                    ex
                };
            }
        }
        contentValues.put("name", repositoryItem.getName());
        contentValues.put("storage_used", repositoryItem.getTotalUsage());
        contentValues.put("maxsize", repositoryItem.getMaxSize());
        contentValues.put("repositorytype", repositoryItem.getType());

        return contentValues;
    }

}
