/*
 * Runs media synchronisation for one account in two modes: RESTORE walks a cloud folder tree and
 * downloads every file through a main controller and a thumbnail controller, while SYNC hands the
 * work to VaultSyncManager and blocks the task thread until a vault listener callback reports
 * success or failure. Public calls start a MediaSyncTask through startSyncThread. The task reports
 * to the callback and removes its operation before returning, including when startSync refuses the
 * run. Vault listener callbacks wake the waiting task through a lock-and-flag handshake
 * (getStoreFileName and awaitSignal). Authentication events either re-enable contact syncing for
 * the stored account, or wipe the vault and cloud share tables and stop vault sync.
 */
package com.minonia.cloudsdk.impl.pdsync.media;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;

import com.minonia.android.cloudsdk.R;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EPDItemType;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.api.pdsync.EPDAccountFilter;
import com.minonia.cloudsdk.api.pdsync.EPDSyncProfile;
import com.minonia.cloudsdk.api.pdsync.EPDSyncResultCode;
import com.minonia.cloudsdk.api.pdsync.IPDSyncManager;
import com.minonia.cloudsdk.api.pdsync.IPDSyncPreferences;
import com.minonia.cloudsdk.api.pdsync.PDSyncManagerException;
import com.minonia.cloudsdk.api.pdsync.PDSyncParameter;
import com.minonia.cloudsdk.api.pdsync.media.IPDMediaSyncManager;
import com.minonia.cloudsdk.api.pdsync.media.PDMediaSyncParameter;
import com.minonia.cloudsdk.impl.BPDManager;
import com.minonia.cloudsdk.impl.PDStorageControllerFactory;
import com.minonia.cloudsdk.impl.authentication.BAuthenticationManagerImpl;
import com.minonia.cloudsdk.impl.authentication.IAuthenticationListenerRegistration;
import com.minonia.cloudsdk.impl.pdstorage.IPDStorageController;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.helper.CsDatabaseHelper;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderKey;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.VaultSyncManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultDatabase;
import com.minonia.cloudsdk.impl.pdsync.BPDSyncManager;
import com.minonia.cloudsdk.impl.pdsync.PDSyncProgressInfoImpl;
import com.minonia.cloudsdk.utils.AccountUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One object fills three roles: it is the sync manager, it is registered in init as an
 * authentication listener, and it is registered as a vault sync listener only while a SYNC run is
 * waiting.
 */
public class PDMediaSyncManager
    extends
    BPDSyncManager<IPDMediaKey, IPDMediaItem<IPDMediaKey>, IPDSyncPreferences, PDSyncParameter>
    implements IPDMediaSyncManager, BAuthenticationManagerImpl.IAuthenticationManagerListener,
    VaultSyncManager.OnVaultSyncListener
{

    /**
     * Monitor for the one-shot handshake between the task thread blocked in awaitSignal and the
     * threads started by onVaultSyncSucceeded and onVaultSyncFailed.
     */
    private final Object lock = new Object();
    /**
     * Set by getStoreFileName and cleared by awaitSignal once it is consumed. It is guarded by
     * lock, so read and write it only inside synchronized(lock).
     */
    private boolean signalled = false;
    AccountUtils accountUtils;
    /**
     * Both the vault database and the vault sync manager come from shareObject in init; this class
     * does not create either of them.
     */
    private VaultDatabase vaultDatabase;
    VaultSyncManager vaultSyncManager;
    /**
     * Holds the account found by the last SYNC run. It stays null until a run reaches the account
     * lookup, and while it is null onAuthenticated and onTokenRefreshed leave sync settings alone.
     */
    Account account = null;

    public PDMediaSyncManager( Context context, String accountId )
    {
        // All setup is done in init. Because init is final, subclasses cannot change this wiring.
        init( context, accountId );
    }

    @Override
    protected final void init( Context context, String accountId )
    {
        // The base init runs first, because the following lines read log and shareObject, which
        // this class never assigns. Registering as an authentication listener comes last, so auth
        // events arrive only after the fields they use are set.
        super.init( context, accountId );
        accountUtils = new AccountUtils( context, log );
        vaultDatabase = shareObject.getVaultDatabase();
        vaultSyncManager = shareObject.getVaultSyncManager();
        ((IAuthenticationListenerRegistration) CloudSDK.getInstance().getAuthenticationManager())
            .addListener( this );
    }

    @Override
    public final void release()
    {
        // Unregisters from the authentication manager after the base release, so a released
        // manager receives no further sign-in or token events.
        super.release();
        ((IAuthenticationListenerRegistration) CloudSDK.getInstance().getAuthenticationManager())
            .removeListener( this );
    }

    @Override
    public void synchronize( final EPDSyncProfile syncProfile, final PDSyncParameter syncParams,
                             final IPDSyncManager.IPDSyncCallback<IPDMediaKey, IPDMediaItem<IPDMediaKey>> callback )
        throws PDSyncManagerException
    {
        // The public entry always passes true for the environment check; callers of runSynchronize
        // can pass false to skip it.
        runSynchronize( true, syncProfile, syncParams, callback );
    }

    public final void runSynchronize(boolean checkEnvironment, final EPDSyncProfile syncProfile,
            final PDSyncParameter syncParams,
            final IPDSyncManager.IPDSyncCallback<IPDMediaKey, IPDMediaItem<IPDMediaKey>> callback )
            throws PDSyncManagerException {
        // A call made while isSynchronizing reports true fails at once with
        // ERR_OPERATION_IN_PROGRESS; nothing is queued.
        if ( isSynchronizing() ) {
            StringBuilder sb = new StringBuilder( "synchronize already sync is in progress" );
            sb.append( accountId );
            throw new PDSyncManagerException( CloudSDKException.ErrorCode.ERR_OPERATION_IN_PROGRESS );
        }

        // The operation is registered as SYNC even for the RESTORE profile; the profile stored in
        // MediaSyncTask selects the work that is actually done.
        startSyncThread( EPDOperationType.SYNC, null, callback,
                new MediaSyncTask( syncProfile, checkEnvironment, callback, syncParams ) );
    }

    @Override
    public void cancel()
    {
        // Cancellation is forwarded only to the vault sync manager. It passes false here, while
        // onTokenRefreshed passes true when it wipes local data.
        if ( isSynchronizing() )
        {
            if ( vaultSyncManager != null )
            {
                vaultSyncManager.cancelSync( false );
            }
        }
    }

    class MediaSyncTask extends BPDManager.OperationTask
    {
        private final EPDSyncProfile syncProfile;
        private final IPDSyncManager.IPDSyncCallback<IPDMediaKey, IPDMediaItem<IPDMediaKey>> syncCallback;
        private final PDSyncParameter syncParams;
        private final boolean checkEnvironment;

        public MediaSyncTask(EPDSyncProfile profile, boolean checkEnvironment,
                IPDSyncManager.IPDSyncCallback<IPDMediaKey, IPDMediaItem<IPDMediaKey>> callback, PDSyncParameter params ) {
            this.syncProfile = profile;
            this.syncCallback = callback;
            this.checkEnvironment = checkEnvironment;
            this.syncParams = params;
        }

        @Override
        public void run() {
            try {
                // If startSync refuses the run, the operation is removed here and this method
                // makes no callback.
                if ( !startSync(syncProfile, checkEnvironment, syncCallback) ) {
                    removeOperation( getOperationId() );
                    return;
                }

                // Any profile other than RESTORE or SYNC falls through the switch and ends with no
                // callback at all.
                switch ( syncProfile ) {
                case RESTORE:
                    // RESTORE needs the media-specific parameter to get its folder key. A plain
                    // PDSyncParameter is rejected with ERR_ILLEGAL, which the outer catch reports
                    // through onError.
                    if (!(syncParams instanceof PDMediaSyncParameter)) {
                        throw new PDSyncManagerException(CloudSDKException.ErrorCode.ERR_ILLEGAL);
                    }
                    PDFolderKey folderKey = (PDFolderKey) ((PDMediaSyncParameter) syncParams).getFolderKey();
                    // With no folder key, the restore covers everything under the root folder.
                    if (folderKey == null) {
                        folderKey = PDFolderKey.getRoot();
                    }
                    // Two controllers are built. In syncItems each file goes first through the
                    // main controller and then through the thumbnail controller.
                    IPDStorageController controller = PDStorageControllerFactory.createController(context);
                    IPDStorageController thumbController = PDStorageControllerFactory.createThumbController(context);
                    List<IPDItem<IPDKey>> items = new ArrayList<>();
                    // onStart fires before the files are listed, so a failure while collecting
                    // them produces onStart followed by onError.
                    if (callback != null) {
                        callback.onStart();
                    }
                    try {
                        collectFiles(items, controller, folderKey);
                        // Existence of the operation is checked between listing and downloading,
                        // and again before each download attempt inside syncItems.
                        ensureOperationExists(getOperationId());
                        syncItems(items, controller, thumbController, callback);
                        if (callback != null) {
                            // onEnd reports OK even when some items failed; those failures have
                            // already been reported one by one through onItemError.
                            callback.onEnd(EPDSyncResultCode.OK);
                        }
                    } catch (PDStorageManagerException e) {
                        // Storage errors from listing or downloading are rewrapped here so that
                        // the single PDSyncManagerException handler below reports them.
                        throw new PDSyncManagerException(e);
                    }
                    break;
                case SYNC:

                    // Without a vault sync manager the run fails with OPERATION_FAILED, and when
                    // vault sync is unavailable for the current access info it fails with
                    // ERR_ILLEGAL. Each failure goes to onError when a callback is set; otherwise
                    // it is thrown into the outer catch.
                    if ( vaultSyncManager != null )
                    {
                        if ( VaultSyncManager.isVaultSyncAvailable( getAccessInfo() ) )
                        {
                            // Creates the sync account when it is missing.
                            if ( !accountUtils.hasAccount() )
                            {
                                accountUtils.setUpAccount();
                            }
                            if ( callback != null )
                            {
                                callback.onStart();
                            }

                            // The listener is registered before requestSync, so a completion that
                            // arrives quickly is not missed. onVaultSyncSucceeded or
                            // onVaultSyncFailed later wakes awaitSignal.
                            vaultSyncManager.addListener( PDMediaSyncManager.this );
                            // "account" is the AccountManager system service name. Index 0 takes
                            // the first account of the configured type; an empty array throws
                            // ArrayIndexOutOfBoundsException, which the RuntimeException handler
                            // reports as OTHER_EXCEPTION.
                            AccountManager am = (AccountManager) context.getSystemService( "account" );
                            final Account ac = am.getAccountsByType( context.getString( R.string.account_type ) )[0];
                            // Stored for the authentication handlers, which act only once this
                            // field is set.
                            account = ac;
                            vaultSyncManager.setAccount( ac );
                            vaultSyncManager.requestSync( accountId, VaultSyncManager.RequestSyncType.INITIAL );
                            // The task thread parks here until a vault listener calls
                            // getStoreFileName; the listener is removed only after that wake-up.
                            awaitSignal();
                            vaultSyncManager.removeListener( PDMediaSyncManager.this );
                        }
                        else
                        {
                            if ( callback != null )
                            {
                                callback.onError( new PDSyncManagerException( CloudSDKException.ErrorCode.ERR_ILLEGAL ) );

                            }
                            else
                            {
                                throw new PDSyncManagerException( CloudSDKException.ErrorCode.ERR_ILLEGAL );
                            }
                        }
                    }
                    else
                    {
                        if ( callback != null )
                        {
                            callback.onError( new PDSyncManagerException( CloudSDKException.ErrorCode.OPERATION_FAILED ) );

                        }
                        else
                        {
                            throw new PDSyncManagerException( CloudSDKException.ErrorCode.OPERATION_FAILED );
                        }
                    }
                }
            } catch (PDSyncManagerException e) {
                // Errors are delivered only to the callback. With no callback they are dropped,
                // and the operation is still removed below.
                if (callback != null) {
                    callback.onError(e);
                }
            } catch (RuntimeException e) {
                if (callback != null) {
                    // Unexpected runtime failures are wrapped as OTHER_EXCEPTION and keep the
                    // original message.
                    callback.onError(new PDSyncManagerException(CloudSDKException.ErrorCode.OTHER_EXCEPTION, e.getMessage()));
                }
            }
            // Reached after the normal path and after both handled exception types, so the
            // operation is freed even when the work failed.
            removeOperation(getOperationId());
        }

        private void collectFiles( List<IPDItem<IPDKey>> items, IPDStorageController controller, PDFolderKey folderKey ) throws PDStorageManagerException
        {
            // The controller call below fills this folder item, and its contents are then read
            // through getContents.
            PDFolderItem contentKey = new PDFolderItem( folderKey );
            // Contents are read only when the call returns a positive count; zero or less leaves
            // the folder treated as empty.
            if ( controller.uploadToFolder( null, contentKey, null, 100, 1, null, getAccessInfo() ) > 0 )
            {
                for ( IPDItem item : contentKey.getContents() )
                {
                    // This is a depth-first walk: files are appended in listing order, each
                    // subfolder's files are inserted where that subfolder appears, and other item
                    // types are skipped. Example: root [a, sub[b], c] yields a, b, c.
                    if ( item.getKey().getType() == EPDItemType.FILE )
                    {
                        items.add( item );
                    }
                    else if ( item.getKey().getType() == EPDItemType.FOLDER )
                    {
                        collectFiles( items, controller, (PDFolderKey) item.getKey() );

                    }
                }
            }
        }

        /**
         * Downloads each collected file twice, once through controller and once through
         * thumbController, reporting progress per item, and returns the list of failed items.
         */
        private List<IPDItem<IPDKey>> syncItems( List<IPDItem<IPDKey>> items,
                                                 final IPDStorageController controller,
                                                 final IPDStorageController thumbController,
                                                 final IPDSyncManager.IPDSyncCallback<IPDMediaKey, IPDMediaItem<IPDMediaKey>> callback )
        {
            List<IPDItem<IPDKey>> thumbs;
            // Empty input gives null rather than an empty list, and no progress is reported.
            if ( items.isEmpty() )
            {
                thumbs = null;

            }
            else
            {
                final PDSyncProgressInfoImpl progressInfo = new PDSyncProgressInfoImpl();
                // The list total and the 1-based index let the callback show position; for
                // example, with 3 items the indexes are 1, 2 and 3.
                progressInfo.setListTotal( items.size() );
                final List<IPDItem<IPDKey>> failedItems = new ArrayList<>();
                int idx = 0;
                for ( final IPDItem<IPDKey> item : items )
                {
                    progressInfo.setListIndex( ++idx );
                    Object[] logArgs = new Object[3];
                    logArgs[0] = item;
                    logArgs[1] = Integer.valueOf( idx );
                    logArgs[2] = Integer.valueOf( items.size() );
                    // Attempt 0 uses controller and attempt 1 uses thumbController. Both run for
                    // every item unless downloadFileSync throws, which ends the attempts for that
                    // item.
                    for ( int i = 0; i < 2; i++ )
                    {
                        try
                        {
                            ensureOperationExists( getOperationId() );
                            final IPDStorageController currentController = i == 0 ? controller : thumbController;
                            final boolean firstAttempt = i == 0;
                            // Each attempt gets a fresh content callback bound to the current item
                            // and to which controller is in use.
                            IPDFileStorageManager.IPDStorageContentCallback contentCallback = new IPDFileStorageManager.IPDStorageContentCallback()
                            {
                                @Override
                                public void onStart( String path, IPDFileKey fileKey )
                                {
                                    // At the start of the thumbnail attempt, progress is reset to
                                    // 0 of 0 so the figures from the main download do not carry
                                    // over.
                                    if ( !firstAttempt )
                                    {
                                        progressInfo.setItemTransferredData( 0L );
                                        progressInfo.setItemTotalData( 0L );
                                        if ( callback != null ) callback.onProgress( (IPDMediaItem) item, progressInfo );

                                    }
                                }

                                @Override
                                public void onProgress( String path, IPDFileKey fileKey, IPDStorageProgressInfo info )
                                {
                                    progressInfo.setItemTransferredData( info.getTransferred() );
                                    progressInfo.setItemTotalData( info.getTotal() );
                                    if ( callback != null ) callback.onProgress( (IPDMediaItem) item, progressInfo );

                                }

                                @Override
                                public void onError( String path, IPDFileKey fileKey, PDStorageManagerException e )
                                {
                                    // A missing file on the first controller is not a failure; the second one is tried next.
                                    if ( e.getCode() == CloudSDKException.ErrorCode.ERR_FILENOTFOUND && currentController == controller )
                                    {
                                        Object[] args = new Object[1];
                                        args[0] = item;

                                    }
                                    else
                                    {
                                        // Any other error, or any error on the second controller,
                                        // marks the item as failed. An item can therefore appear
                                        // more than once in failedItems when both attempts report
                                        // errors.
                                        failedItems.add( item );
                                        if ( callback != null ) callback.onItemError( (IPDMediaItem) item, new PDSyncManagerException( e ) );

                                        Object[] args = new Object[1];
                                        args[0] = item;
                                    }
                                }

                                @Override
                                public void onEnd( String path, IPDFileKey fileKey, File file )
                                {
                                    // On completion, transferred is set equal to total, so the
                                    // callback sees the item as fully transferred even if the last
                                    // progress event fell short.
                                    progressInfo.setItemTransferredData( progressInfo.getItemTotalData() );
                                    if ( callback != null ) callback.onProgress( (IPDMediaItem) item, progressInfo );

                                    Object[] endArgs = new Object[1];
                                    endArgs[0] = item;
                                }
                            };

                            currentController.downloadFileSync( getOperation( getOperationId() ), (PDFileKey) item.getKey(),
                                                                contentCallback, null, getAccessInfo() );

                        }
                        catch ( PDStorageManagerException e )
                        {
                            Object[] temp = new Object[1];
                            temp[0] = item;
                            // A thrown storage error, unlike one delivered to onError, skips the
                            // remaining attempt for this item.
                            if ( callback != null ) callback.onItemError( (IPDMediaItem) item, new PDSyncManagerException( e ) );
                            failedItems.add( item );
                            break;
                        }
                    }

                }

                thumbs = failedItems;
            }
            return thumbs;
        }
    }

    /**
     * Returns without ever calling infoCallback.
     */
    @Override
    public void getInfo( IPDSyncManager.IPDSyncInfoCallback infoCallback )
    {
    }

    @Override
    public void getAccounts( EPDAccountFilter filter, boolean refresh, IPDSyncManager.IPDAccountsCallback accountsCallback )
            throws PDSyncManagerException
    {
        throw new PDSyncManagerException( CloudSDKException.ErrorCode.ERR_NOT_IMPLEMENTED );
    }

    @Override
    public void setPreference( IPDSyncPreferences preferences )
    {

    }

    @Override
    public IPDSyncPreferences getPreference()
    {
        return null;
    }

    @Override
    public final void onVaultSyncSucceeded()
    {
        // The callback and the wake-up run on a new thread, so the vault manager's listener call
        // returns at once. onEnd is delivered before getStoreFileName, so it comes before the task
        // removes its operation.
        Thread thread = new Thread( new Runnable()
        {
            @Override
            public void run()
            {
                callback.onEnd( EPDSyncResultCode.OK );
                getStoreFileName();
            }
        } );
        thread.start();
    }

    @Override
    public final void onVaultSyncFailed()
    {
        // Uses the same hand-off as the success path, but reports OPERATION_FAILED through onError
        // before waking the task.
        Thread thread = new Thread( new Runnable()
        {
            @Override
            public void run()
            {
                callback.onError( new PDSyncManagerException( CloudSDKException.ErrorCode.OPERATION_FAILED ) );
                getStoreFileName();
            }
        } );
        thread.start();
    }

    @Override
    public final void onAuthenticated()
    {
        try
        {
            // Acts only when vault sync is available, the account exists and a SYNC run has stored
            // it; the value 1 marks the account syncable for the contacts authority. Runtime
            // failures are ignored, so an authentication event never fails on sync settings.
            if ( VaultSyncManager.isVaultSyncAvailable( getAccessInfo() ) && accountUtils.hasAccount() && account != null )
            {
                ContentResolver.setIsSyncable( account, ContactsContract.AUTHORITY, 1 );
            }
        }
        catch ( RuntimeException e )
        {
        }
    }

    @Override
    public final void onUnauthenticated()
    {
        // Sign-out is handled exactly like a token refresh: the same local wipe and sync shutdown
        // follow.
        onTokenRefreshed();
    }

    @Override
    public final void onTokenRefreshed()
    {
        SQLiteDatabase db = null;
        try
        {
            // Both vault tables are emptied in one transaction. If either DELETE throws,
            // setTransactionSuccessful is skipped and endTransaction rolls both deletions back.
            db = vaultDatabase.getWritableDatabase();
            try
            {
                db.beginTransaction();
                db.execSQL( "DELETE FROM file" );
                db.execSQL( "DELETE FROM repository" );
                db.setTransactionSuccessful();
            }
            catch ( Exception e )
            {
                Object[] logArgs = new Object[1];
                logArgs[ 0 ] = e;
            }
            finally
            {
                // Every beginTransaction needs a matching endTransaction, which is why this call
                // sits in finally.
                db.endTransaction();
            }
        }
        catch ( Exception e )
        {
            Object[] logArgs = new Object[1];
            logArgs[ 0 ] = e;
        }

        // Clear the cloud share tables
        CsDatabaseHelper dbHelper = CsDatabaseHelper.getInstance( context );

        try
        {
            // Cloud share tables are cleared one statement at a time without a transaction. A
            // table whose delete fails is skipped, and the remaining tables are still emptied.
            db = dbHelper.getWritableDatabase();

            final String[] TABLES = new String[]{"shares", "resources", "members", "owners",
                                                  "links", "resourceSummaryGroup"};

            for (String table: TABLES) {
                try {
                    db.execSQL("DELETE FROM "+table);
                } catch ( Exception ex ) {

                }
            }
        }
        catch ( Exception e )
        {

        }

        try
        {
            // The order matters: running vault sync is cancelled first, then syncing is switched
            // off (0) for the account, and only then is the vault state reset.
            if ( VaultSyncManager.isVaultSyncAvailable( getAccessInfo() ) && accountUtils.hasAccount() && account != null )
            {
                vaultSyncManager.cancelSync(true);
                ContentResolver.setIsSyncable( account, ContactsContract.AUTHORITY, 0 );
                vaultSyncManager.resetState();
            }
        }
        catch ( RuntimeException e )
        {
            Object[] logArgs = new Object[1];
            logArgs[ 0 ] = e.getMessage();
        }
    }

    // Wakes the thread waiting in awaitSignal
    protected final void getStoreFileName()
    {
        synchronized ( lock )
        {
            signalled = true;
            // notify wakes a single waiter, which matches one sync run waiting at a time.
            lock.notify();
        }
    }

    // Blocks until getStoreFileName is called
    protected final void awaitSignal()
    {
        synchronized ( lock )
        {
            // Returns once a signal has been recorded, even one issued before waiting began, and
            // consumes it. An interrupt is swallowed and waiting resumes.
            while ( !signalled )
                try
                {
                    // wait releases lock while it blocks, so getStoreFileName can enter its
                    // synchronized block and set the flag.
                    lock.wait();

                }
                catch ( InterruptedException e )
                {
                }
            signalled = false;
        }
    }

}
