/*
 * Fetches message and call counts from the server message store and delivers them to a GUI
 * callback. fetchCounts returns the store's counts, or null when an exception occurs.
 * onPostExecute sends a non-null result to onSuccess, and a null one to onError together with the
 * kept exception. The executing flag is true from onPreExecute until onPostExecute finishes.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.lcc.mm.model.MessagesCounts;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.sync.mm.ServerMessageStore;
import com.minonia.util.Log;

import javax.inject.Inject;

public class MessageCountTask
        extends AsyncTask<Void, Void, MessagesCounts> {

    /**
     * Injectable constructor; the callback may be null, and then results are dropped.
     */
    @Inject
    public MessageCountTask(Log log,
                ServerMessageStore messageStore, GuiCallback<MessagesCounts> callback) {
        super(log);
        this.messageStore = messageStore;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        executing = true;
    }

    @Override
    protected void onPostExecute(MessagesCounts result) {
        // onPostExecute clears executing even when there is no callback to notify.
        if (callback != null) {
            if (result != null) {
                callback.onSuccess(result);
            } else {
                callback.onError(lastException);
            }
        }
        executing = false;
    }

    @Override
    protected MessagesCounts doInBackground(Void[] params) {
        return fetchCounts();
    }

    private MessagesCounts fetchCounts() {
        // Starts from all-zero counts; a failed fetch yields null so the callback receives
        // the exception kept in lastException through onError.
        MessagesCounts counts = new MessagesCounts();
        // The assignment in the try block overwrites these zero defaults whether it succeeds or
        // fails, so they never reach the callback.
        counts.setCallCount(Integer.valueOf(0));
        counts.setMmsCount(Integer.valueOf(0));
        counts.setSmsCount(Integer.valueOf(0));
        counts.setTotalCount(0);

        try {
            // If the store itself returns null, onPostExecute calls onError with lastException
            // still null.
            counts = messageStore.getCounts();
        } catch (Exception e) {
            lastException = e;
            counts = null;
        }
        return counts;
    }

    private final ServerMessageStore messageStore;
    private final  GuiCallback<MessagesCounts> callback;

    /**
     * Written only by a failed fetch and read by onPostExecute.
     */
    private Exception lastException;

    private boolean executing;
}
