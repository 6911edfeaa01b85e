/*
 * Runs one sync-related request through the proxy on a background thread and sends its outcome to
 * the shared NabSyncManager and the caller's handler. performOperation first calls the base
 * connect, then switches on the action, reading and writing the owner's package-private state
 * (syncing, autoSync, battery suspension flags, retry counters, cached sync informations).
 * onPostExecute reports the immediate result. Requests that pass this task as observer to the
 * proxy get their final result in onEnd, which may retry authentication and always releases the
 * proxy. A NabException thrown inside the switch becomes result code 3.
 */
package com.minonia.syncdrive.android.nab;

import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.minonia.syncdrive.android.nab.api.NabAccount;
import com.minonia.syncdrive.android.nab.api.NabSyncInformations;
import com.minonia.syncdrive.android.nab.api.OperationResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NabSyncManager$SyncWsgServiceAsyncTask extends WsgServiceAsyncTask {

    /**
     * Manager whose fields this task reads and mutates directly; every task the manager starts
     * shares that state, including the retry counters that span tasks.
     */
    final NabSyncManager owner;
    
    /**
     * The log and NabManager come from the owner; a null params map is replaced by an empty one in
     * the base constructor.
     */
    public NabSyncManager$SyncWsgServiceAsyncTask(final NabSyncManager owner,
            final NabActions act, final Map<String, Object> params,
            final NabResultHandler handler) {
        super(owner.log, act, params, handler, owner.manager);
        this.owner = owner;
    }

    @Override
    protected final OperationResult performOperation() {
        // connect returns null only when a connected proxy is ready; any other result (code 3) is
        // returned at once, so the switch never runs without a proxy.
        OperationResult out = connect();
        if (out != null) {
            return out;
        }

        try {
            switch (action) {
                case BATTERY_LOW: {
                    // The cached flags are refreshed from the proxy before deciding, so the
                    // decisions below use the server's current view rather than older local
                    // values.
                    owner.autoSync = proxy.getSynchronization2().isAutoSyncEnabled();
                    owner.syncing = proxy.getSynchronization2().isSyncing();
                    new StringBuilder().append("BATTERY_LOW mAutoSync").append(owner.autoSync)
                    .append(" mSyncing ").append(owner.syncing).toString();
                    // cancelSyncOrDefer does nothing when unauthenticated. If syncSuspendedBattery
                    // was already true, it sets forceNewSync and clears the flag instead of
                    // cancelling, and the next statement sets the flag again.
                    if (owner.syncing) {
                        owner.cancelSyncOrDefer();
                        /*
                         *  We won't know if the cancellation was successful or not until the
                         *  platform reports back
                         */
                        owner.syncSuspendedBattery =  true;
                    }
                    // Cleared first so that the flag ends up true only when auto sync was on at
                    // this moment and is switched off here.
                    owner.autoSyncSuspendedBattery = false;
                    if (owner.autoSync) {
                        // remember that auto sync was turned off because of the battery
                        owner.autoSyncSuspendedBattery = true;
                        // This queues a separate SET_AUTO_SYNC task with no handler and sets
                        // owner.autoSync to false right away.
                        owner.setAutoSync(false, null);
                    }
                    out = new OperationResult();
                    break;
                }
                case BATTERY_OK: {
                    owner.autoSync = proxy.getSynchronization2().isAutoSyncEnabled();
                    owner.syncing = proxy.getSynchronization2().isSyncing();
                    new StringBuilder().append("BATTERY_OK mAutoSync").append(owner.autoSync)
                    .append(" mSyncing ").append(owner.syncing)
                    .append(" _syncSuspendedBattery ").append(owner.syncSuspendedBattery)
                    .toString();
                    // Only a sync that was suspended for the battery and is not already running is
                    // restarted.
                    if (owner.syncSuspendedBattery) {
                        if (!owner.syncing)  {
                            /*
                             *  If we had a sync scheduled and couldn't run it because the
                             *  battery level was too low, we can reschedule it.
                             */
                            owner.forceNewSync = false;
                            // mark as syncing before the sync is requested
                            owner.setSyncing(true);
                            // syncSuspendedBattery is still true here, so synchronize adds the
                            // resume-last-sync parameters before clearing the flag. It forwards
                            // this task's handler, which is null when the task came from
                            // onBatteryResult.
                            owner.synchronize(null, handler);
                            // setSyncing does not notify anyone, so listeners are told explicitly
                            // about the new syncing state.
                            owner.notifyListeners();

                        }
                    }
                    // Cleared in every case, so a later BATTERY_OK does not start a second resume.
                    owner.syncSuspendedBattery = false;
                    // Auto sync is re-enabled only if this manager turned it off and it is still
                    // off. If it is already on, the flag stays set until the next BATTERY_LOW
                    // resets it or the next BATTERY_OK re-checks it.
                    if (owner.autoSyncSuspendedBattery) {
                        if (!owner.autoSync) {
                            owner.autoSyncSuspendedBattery = false;
                            owner.setAutoSync(true, null);
                        }
                    }
                    out = new OperationResult();
                    break;
                }
                case SYNCHRONIZE: {
                    OperationResult syncOut = null;
                    // A null batteryState disables this check. With a low battery nothing is sent
                    // and code 8 comes back, which onPostExecute reports as a failure before
                    // setting syncing to false.
                    if ((owner.batteryState !=  null) && !owner.batteryState.isOk()) {
                        syncOut = new OperationResult();
                        // sync suspended: battery too low
                        syncOut.setResultCode(8);
                        owner.syncSuspendedBattery =  true;
                    } else {
                        // This task is passed as observer so the final sync result arrives in
                        // onEnd. syncing is marked true as soon as the request is made.
                        syncOut = proxy.getSynchronization2().initiateSyncNow(params, null, this);
                        owner.setSyncing(true);
                    }
                    out = syncOut;
                    break;
                }
                case CANCEL_SYNC: {
                    OperationResult cancelOut = null;
                    // Cancellation is requested without waiting for its outcome, and a new empty
                    // OperationResult is returned.
                    proxy.getSynchronization2().cancelOngoingSyncOp();
                    cancelOut = new OperationResult();
                    out = cancelOut;
                    break;
                }
                case GET_SYNC_ACCOUNT: {
                    final List<NabAccount> ret = proxy.getSynchronization2().getSyncAccounts();
                    // With no accounts, an empty list is reported so the handler is answered and
                    // the proxy is released.
                    {
                        final Map<String, Object> params = new HashMap<String, Object>();
                        params.put("nab_accounts", ret != null ? ret : new ArrayList<NabAccount>());
                        final OperationResult getSyncAccountOut =
                                new OperationResult();
                        getSyncAccountOut.setExtras(params);
                        out = getSyncAccountOut;
                    }
                    break;
                }
                case SET_SYNC_ACCOUNT: {
                    // The list is read under the same "nab_accounts" key that the owner's
                    // setSyncAccounts writes. A null proxy result is replaced so that
                    // onPostExecute always has a result to report.
                    final OperationResult setSyncAccountOut =
                            proxy.getSynchronization2().setSyncAccounts((List<NabAccount>)
                            params.get("nab_accounts"), this);
                    out = setSyncAccountOut != null ? setSyncAccountOut : new OperationResult();
                    break;
                }
                case GET_SYNC_INFORMATIONS: {

                    // A fresh retrieval runs only when no sync is in progress and the contact
                    // observer saw a change since its last reset. Otherwise the cached
                    // owner.syncInformations is returned at once, and it may be null.
                    if (owner.syncing == false &&
                            owner.contactCountObserver.hasChanged()) {
                        // The change flag is reset before retrieving, so contact edits made during
                        // the retrieval mark it changed again.
                        owner. contactCountObserver.resetChanged();
                        // The owner's requestSyncInformations always sets the full flag to true,
                        // so on that path out stays null. onPostExecute then neither answers nor
                        // releases, and the result comes through onEnd.
                        proxy.getSynchronization2().retrieveSyncInformations(
                                this,
                                (Boolean) params.get(
                                        "nab_sync_informations_full"));
                        // For a non-full request, the cached informations are answered immediately
                        // while the retrieval started above continues with this task as observer.
                        if ( (Boolean) params.get(
                                "nab_sync_informations_full") == false) {
                            final Map<String, Object> params = new HashMap<String, Object>();
                            params.put("nab_sync_informations",
                                    owner.syncInformations);
                            final OperationResult getSyncInfoOut =new OperationResult();
                            getSyncInfoOut.setExtras(params);
                            out = getSyncInfoOut;
                        }
                    } else {
                        final Map<String, Object> params = new HashMap<String, Object>();
                        params.put("nab_sync_informations",
                                owner.syncInformations);
                        final OperationResult getSyncInfoOut = new OperationResult();
                        getSyncInfoOut.setExtras(params);
                        out = getSyncInfoOut;
                    }
                    break;
                }
                case SET_AUTO_SYNC: {
                    proxy.getSynchronization2().setAutoSync((Boolean)
                            params.get("nab_auto_sync"), this);
                    final OperationResult setAutoSyncOut =
                            new OperationResult();
                    out = setAutoSyncOut;
                    break;
                }
                case GET_AUTO_SYNC: {
                    // The value is returned under the same "nab_auto_sync" key that SET_AUTO_SYNC
                    // reads.
                    final boolean ret = proxy.getSynchronization2().isAutoSyncEnabled();

                    final OperationResult getAutoSyncOut =
                            new OperationResult();
                    Map< String, Object > params = new HashMap< String, Object >();
                    params.put("nab_auto_sync", ret);
                    getAutoSyncOut.setExtras(params);
                    out = getAutoSyncOut;
                    break;
                }
                case SET_NETWORK: {
                    // The flag must be present in params; the owner's setWifiOnly always puts it
                    // under "nab_only_wifi".
                    proxy.getSynchronization2().setNetWork((Boolean)
                            params.get("nab_only_wifi"));
                    final OperationResult setNetworkOut =
                            new OperationResult();
                    out = setNetworkOut;
                    break;
                }
                case SET_ALLOW_ROAMING: {
                    proxy.getSynchronization2().setAllowRoaming((Boolean)
                            params.get("nab_allow_roaming"));
                    final OperationResult setNetworkOut = new OperationResult();
                    out = setNetworkOut;
                    break;
                }
                // Actions not listed here, such as GET_CONTACT_COUNT, leave out null, so
                // onPostExecute keeps the handler and proxy.
                default:
                    break;
            }
        } catch (final NabException e) {
            // out is normally still null unless a branch assigned it before the exception; either
            // way code 3 is reported.
            if (out == null) {
                out = new OperationResult();
            }
            out.setResultCode(3);
        } 

        return out;
    }

    /**
     * Runs on the main thread with performOperation's result. GET_CONTACT_COUNT is answered with
     * the request's own params whatever out holds. For other actions, a null out means no answer
     * yet. Code 0 reports success and re-marks a SYNCHRONIZE as syncing; any other code reports
     * failure and clears syncing. For example, a SYNCHRONIZE refused with code 8 calls
     * onNabCallFail(8), sets syncing false, and is released below.
     */
    @Override
    protected void onPostExecute(final OperationResult out) {
        if (handler != null) {
            try {
                switch (action) {

                    case GET_CONTACT_COUNT:
                        handler.onNabCallSuccess(action, this.params);
                        break;

                    default:
                        if (out != null) {
                            if (out.getResultCode() == 0) {
                                handler.onNabCallSuccess(action, out.getExtras());
                                if (action == NabActions.SYNCHRONIZE) {
                                    owner.setSyncing(true);
                                }
                            }else {
                                handler.onNabCallFail(new NabException(out.getResultCode()));
                                if (action == NabActions.SYNCHRONIZE) {
                                    owner.setSyncing(false);
                                }
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                // errors raised by the handler are ignored
            }
        }
        // A successfully started sync (SYNCHRONIZE with code 0) keeps its handler and proxy
        // because onEnd still has to deliver the final outcome. Any other non-null result is
        // final. A null result (pending retrieval, GET_CONTACT_COUNT) keeps both.
        if (out != null && !(action == NabActions.SYNCHRONIZE && out.getResultCode() == 0)) {
            // a final result was delivered: release the handler and the proxy
            handler = null;
            releaseProxy();
        }
    }


    /**
     * Called through the observer passed to the proxy when an operation completes. It always
     * releases the proxy and drops the handler at the end, so a second call finds handler null and
     * answers nothing.
     */
    @Override
    public void onEnd( final OperationResult out ) {

        new StringBuilder("onEnd : ").append(action);
        if (handler != null) {
            try {
                switch (action) {

                case SYNCHRONIZE:
                    if (out != null) {                       
                        // syncing is cleared for every final sync result before the handler is
                        // called.
                        owner.setSyncing(false);
                        if (out.getResultCode() == 0) {

                            if (out.getExtras() != null) {

                                // Fresh informations reflect the current contacts, so the change
                                // flag is reset before they are cached.
                                owner.contactCountObserver.resetChanged();
                                owner.syncInformations =  (NabSyncInformations) out.getExtras().get("nab_sync_informations");
                            }

                            handler.onNabCallSuccess(action, out.getExtras());
                            // A completed sync resets both retry counters, so each later failure
                            // run starts again from zero.
                            owner.tokenExpiredCount = 0;
                            owner.invalidUrlCount = 0;
                            owner.manager.getRemoteAccess().onSyncSucceeded();

                        } else if (out.getResultCode() == 7) {
                            // token expired: authenticate again and retry
                            owner.tokenExpiredCount += 1;
                            // The counter lives on the owner, so it survives across tasks. With
                            // consecutive code 7 results, counts 1, 2 and 3 each re-authenticate
                            // with the same params and handler. The fourth resets both counters
                            // and reports failure.
                            if (owner.tokenExpiredCount <= 3)
                            {
                                owner.manager.authenticateAsync(params, handler,true);
                            } else {
                                owner.tokenExpiredCount = 0;
                                owner.invalidUrlCount = 0;
                                handler.onNabCallFail(new NabException(out.getResultCode()));
                            }

                        }
                        else if (out.getResultCode() == 9) {
                            // invalid URL: authenticate again and retry
                            owner.invalidUrlCount += 1;
                            // Same limit for code 9: three re-authentication attempts, then both
                            // counters are reset and failure is reported.
                            if (owner.invalidUrlCount <= 3)
                            {
                                owner.manager.authenticateAsync(params, handler,true);
                            } else{
                                owner.tokenExpiredCount = 0;
                                owner.invalidUrlCount = 0;
                                handler.onNabCallFail(new NabException(out.getResultCode()));
                            }

                        } else if (out.getResultCode() == 2 &&
                                owner.syncSuspendedBattery) {
                            // When the battery suspension flag is set, code 2 is rewritten to 8 so
                            // the handler sees the battery reason.
                            out.setResultCode(8);
                            owner.tokenExpiredCount = 0;
                            owner.invalidUrlCount = 0;
                            handler.onNabCallFail(new NabException(out.getResultCode()));
                        }else {
                            owner.tokenExpiredCount = 0;
                            owner.invalidUrlCount = 0;
                            handler.onNabCallFail(new NabException(out.getResultCode()));
                        }
                    }
                    break;

                case GET_SYNC_INFORMATIONS:
                    if (out != null) {
                        if (out.getResultCode() == 0) {

                            // Only the token counter is reset on this path; invalidUrlCount keeps
                            // its value.
                            owner. tokenExpiredCount = 0;

                            if (out.getExtras() != null) {

                                owner.contactCountObserver.resetChanged();
                                owner.syncInformations =
                                        (NabSyncInformations) out.getExtras().get("nab_sync_informations");
                            }

                            handler.onNabCallSuccess(action, out.getExtras());
                        }
                        else if (out.getResultCode() == 7)
                        {
                            owner.tokenExpiredCount += 1;
                            if (owner.tokenExpiredCount <= 3)
                            {
                                // Authentication is retried with the false flag, and the caller is
                                // answered with success right away using the cached informations,
                                // or an empty map if none are cached.
                                owner.manager.authenticateAsync(params, handler,false);
                                // This local map shadows the params field; authenticateAsync above
                                // already received the task's own params.
                                final Map<String, Object> params = new HashMap<String, Object>();
                                if (owner.syncInformations != null) {
                                    params.put("nab_sync_informations",
                                            owner.syncInformations);
                                }

                                out.setExtras(params);
                                handler.onNabCallSuccess(action, out.getExtras());
                            } else{
                                owner.tokenExpiredCount = 0;
                                handler.onNabCallFail(new NabException(out.getResultCode()));
                            }
                        }
                        else {
                            owner.tokenExpiredCount = 0;
                            handler.onNabCallFail(new NabException(out.getResultCode()));
                        }
                    }
                    break;

                default:
                    // Any other action with a final result is mapped plainly: code 0 to success,
                    // anything else to failure carrying that code.
                    if (out != null) {
                        if (out.getResultCode() == 0) {
                            handler.onNabCallSuccess(action, out.getExtras());
                        } else {
                            handler.onNabCallFail(new NabException(out.getResultCode()));
                        }
                    }
                }
            } catch (Exception e) {
                // errors raised by the handler are ignored
            }
        }
        // Release happens even when handler was already null, so the proxy never outlives the
        // task's final callback.
        releaseProxy();
        handler = null;
    }
}
