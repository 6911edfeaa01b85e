/*
 * Starts SIM contact imports by creating an async task for each call and executing it at once, so
 * importSimContacts returns before the import ends and results reach the given handler later. The
 * task reads the log, nabManager and TAG fields directly. OperationEndNotifier wakes every thread
 * waiting on its monitor when an operation ends.
 */
package com.minonia.syncdrive.android.nab;

import com.bridato.syncdrive.android.model.nab.NabResultHandlerEx;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.api.OperationResult;
import com.minonia.util.Log;

import java.util.Map;

public class NabImportManager {
    static final String TAG = NabImportManager.class.getSimpleName();
    final Log log;
    NabManager nabManager;

    public NabImportManager(Log log, NabManager nabManager) {
        this.log = log;
        this.nabManager = nabManager;
    }

    public final void importSimContacts(Map<String, Object> map, NabResultHandlerEx nabResultHandlerEx) throws NabException {
        NabActions nabActions = NabActions.IMPORT_SIM_CONTACTS;
        new StringBuilder("makeServiceCall : ").append(nabActions);
        // A new task is used for each call because an AsyncTask can be executed only once.
        new NabImportManager$WsgImportAsyncTask(this, map, nabResultHandlerEx).execute(new Void[0]);
    }

    static class OperationEndNotifier implements IOperationObserver {
        OperationEndNotifier() {
        }

        @Override
        public void onEnd(OperationResult result) {
            // notifyAll needs this object's monitor, so without the synchronized block it throws
            // IllegalMonitorStateException.
            synchronized (this) {
                notifyAll();
            }
        }
    }
}
