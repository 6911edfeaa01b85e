package com.minonia.syncdrive.android.nab;

import android.content.Context;

import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.minonia.syncdrive.android.nab.api.ENabActivityPeriod;
import com.minonia.syncdrive.android.nab.api.INabActivityPeriod;
import com.minonia.syncdrive.android.nab.api.OperationResult;
import com.minonia.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends remote access requests to the synchronization service as background tasks, and keeps the
 * contact activity that the last refresh returned. The service answers REFRESH_ACTIVITY; any
 * other action fails with result code 3, since the service has no call for it.
 */
public class NabRemoteAccess {

    static final String TAG = NabRemoteAccess.class.getSimpleName();

    private final Context context;
    final Log log;
    private final NabManager manager;
    final Map<ENabActivityPeriod, INabActivityPeriod> activity = new HashMap<ENabActivityPeriod, INabActivityPeriod>();

    public NabRemoteAccess(Context context, Log log, NabManager manager) {
        this.context = context;
        this.log = log;
        this.manager = manager;
    }

    /**
     * Asks the service for the contact activity; getActivity returns it once the answer arrived.
     */
    public final void refreshActivity() {
        makeServiceCall(NabActions.REFRESH_ACTIVITY, null, null);
    }

    /**
     * A sync changed the contacts, so their activity is asked for again.
     */
    public final void onSyncSucceeded() {
        refreshActivity();
    }

    /**
     * @return the activity of the period from the last refresh, or null.
     */
    public final synchronized INabActivityPeriod getActivity(ENabActivityPeriod period) {
        return activity.get(period);
    }

    /**
     * Runs the action in the background; the handler, if any, gets the result on the main thread.
     */
    public final void makeServiceCall(NabActions action, Map<String, Object> params, NabResultHandler handler) {
        new RemoteTask(this, action, params, handler, manager).execute();
    }

    public final void execute(NabActions action, Map<String, Object> params, NabResultHandler handler) {
        makeServiceCall(action, params, handler);
    }

    public final void makeNabCall(NabActions action, Map<String, Object> params, NabResultHandler handler) {
        makeServiceCall(action, params, handler);
    }

    public final void performAction(NabActions action, Map<String, Object> params, NabResultHandler handler) {
        makeServiceCall(action, params, handler);
    }

    public final void executeAction(NabActions action, Map<String, Object> params, NabResultHandler handler) {
        makeServiceCall(action, params, handler);
    }

    @SuppressWarnings("unchecked")
    final synchronized void setActivity(Object data) {
        if (data instanceof Map) {
            activity.clear();
            activity.putAll((Map<ENabActivityPeriod, INabActivityPeriod>) data);
        }
    }

    /**
     * One remote access request. A null result of performOperation means the answer comes through
     * onEnd.
     */
    static class RemoteTask extends WsgServiceAsyncTask {
        private final NabRemoteAccess owner;

        RemoteTask(NabRemoteAccess owner, NabActions action, Map<String, Object> params, NabResultHandler handler,
                NabManager manager) {
            super(owner.log, action, params, handler, manager);
            this.owner = owner;
        }

        @Override
        protected final OperationResult performOperation() {
            OperationResult out = connect();
            if (out == null) {
                try {
                    if (action == NabActions.REFRESH_ACTIVITY) {
                        proxy.getRemoteAccess2().refreshActivity(this);
                    } else {
                        out = new OperationResult(3);
                    }
                } catch (NabException e) {
                    out = new OperationResult(3);
                }
            }
            return out;
        }

        @Override
        protected void onPostExecute(OperationResult out) {
            if (out != null) {
                deliver(out);
            }
        }

        @Override
        public void onEnd(OperationResult out) {
            if (out != null && out.getResultCode() == 0 && action == NabActions.REFRESH_ACTIVITY) {
                owner.setActivity(out.getData());
            }
            deliver(out != null ? out : new OperationResult(3));
        }

        private void deliver(OperationResult out) {
            NabResultHandler h = handler;
            handler = null;
            releaseProxy();
            if (h != null) {
                if (out.getResultCode() == 0) {
                    h.onNabCallSuccess(action, out.getExtras());
                } else {
                    h.onNabCallFail(new NabException(out.getResultCode()));
                }
            }
        }
    }
}
