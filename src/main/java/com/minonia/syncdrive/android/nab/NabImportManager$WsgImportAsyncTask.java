/*
 * Runs a SIM contact import in the background. performOperation connects through the inherited
 * proxy, and when connect returns null it calls importSim, passing this object as both callback
 * arguments. Results reach the handler through onEnd, which the service calls, or which
 * onPostExecute calls for a non-null result. onEnd maps result code 0 to success and any other
 * code to a NabException failure. It then releases the proxy and clears the handler, so a second
 * onEnd call does not reach the handler.
 */
package com.minonia.syncdrive.android.nab;

import com.bridato.syncdrive.android.model.nab.NabResultHandlerEx;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.minonia.syncdrive.android.nab.api.IContactsImportProgressListener;
import com.minonia.syncdrive.android.nab.api.OperationResult;
import com.minonia.util.Log;

import java.util.HashMap;
import java.util.Map;

class NabImportManager$WsgImportAsyncTask extends WsgServiceAsyncTask implements IContactsImportProgressListener {
    final NabImportManager manager2;

    @Override
    protected OperationResult doInBackground(Void... args) {
        return performOperation();
    }

    @Override
    protected void onPostExecute(OperationResult result) {
        if (result != null) {
            onEnd(result);
        }
    }

    public NabImportManager$WsgImportAsyncTask(NabImportManager nabImportManager, Map<String, Object> map, NabResultHandlerEx nabResultHandlerEx) {
        // Takes the manager's log and nabManager for the superclass; the caller's map and handler
        // are passed along unchanged.
        super(nabImportManager.log, null, map, nabResultHandlerEx, nabImportManager.nabManager);
        this.manager2 = nabImportManager;
    }

    @Override
    protected final OperationResult performOperation() {
        // A null result from connect counts as connected; any other result is returned as is and
        // no import is attempted.
        OperationResult connect = connect();
        if (connect == null) {
            try {
                // When this call returns normally, the method returns null, so onPostExecute skips
                // onEnd and the service's own callbacks must report the outcome.
                this.proxy.getService().importSim(this.params, this, this);
            } catch (NabException e) {
                Log log = this.manager2.log;
                String tag = NabImportManager.TAG;
                Object[] args = new Object[]{e.getErrorCode(), e};
                if (connect == null) {
                    connect = new OperationResult();
                }
                // A NabException becomes a result with code 3, which onPostExecute then passes to
                // onEnd as a failure.
                connect.setResultCode(3);
            }
        }
        return connect;
    }

    @Override
    public void onEnd(OperationResult result) {
        Log log = this.manager2.log;
        String tag = NabImportManager.TAG;
        if (this.handler != null && result != null) {
            try {
                log = this.manager2.log;
                tag = NabImportManager.TAG;
                Object[] args = new Object[]{result.getResultCode()};
                // Only code 0 counts as success; its extras are cast to HashMap for the handler.
                if (result.getResultCode() == 0) {
                    this.handler.onNabCallSuccess(NabActions.IMPORT_SIM_CONTACTS, (HashMap) result.getExtras());
                } else {
                    log = this.manager2.log;
                    tag = NabImportManager.TAG;
                    this.handler.onNabCallFail(new NabException(result.getResultCode()));
                }
            } catch (Exception e) {
                log = this.manager2.log;
                tag = NabImportManager.TAG;
            }
        }
        // Runs whether or not the handler was notified or threw, because exceptions from the
        // handler are caught above.
        releaseProxy();
        this.handler = null;
    }

    /**
     * Casts the inherited handler, so it relies on that handler being a NabResultHandlerEx and
     * still being set.
     */
    @Override
    public final void onProgress(long current, long total, String message) {
        ((NabResultHandlerEx) this.handler).onNabCallProgress(current, total, message);
    }
}
