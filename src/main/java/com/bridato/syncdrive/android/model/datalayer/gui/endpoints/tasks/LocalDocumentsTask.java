/*
 * Checks local documents in the background and reports a Boolean to the callback. It reuses the
 * handler's last result when the handler reports both changed and running; otherwise it runs a new
 * scan. An exception yields null, and lastException goes to onError.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDocumentsHandler;
import com.bridato.syncdrive.android.model.util.AsyncTask;

public class LocalDocumentsTask extends AsyncTask {
    private LocalDocumentsHandler handler;
    private ListGuiCallback<Boolean> callback = null;
    private Exception lastException;

    @Override
    protected Object doInBackground(Object[] mode) {
        return checkDocuments();
    }

    @Override
    protected void onPostExecute(Object value) {
        Boolean result = (Boolean) value;
        if (this.callback != null) {
            if (result != null) {
                this.callback.onSuccess(result);
            } else {
                this.callback.onError(this.lastException);
            }
        }
    }

    private Boolean checkDocuments() {
        Boolean value;
        try {
            // Only when both flags are true is the stored result reused; any other combination
            // starts a new scan.
            if (this.handler.isChanged() && this.handler.isRunning()) {
                value = Boolean.valueOf(this.handler.getLastResult());
            } else {
                value = Boolean.valueOf(this.handler.scan());
            }
            return value;
        } catch (Exception e) {
            this.lastException = e;
            return null;
        }
    }

    /**
     * Passes a null log. With a null callback, onPostExecute delivers nothing.
     */
    protected LocalDocumentsTask() {
        super(null);
    }
}
