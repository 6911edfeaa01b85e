/*
 * Gathers call and message counts from the handset and from the server, and passes them to a list
 * callback when done. doInBackground runs collectCounts, which reads local counts from the message
 * manager and server counts from the count handler into one MMCountData. Any exception there is
 * kept in lastException and turns the result into null, and onPostExecute then reports it through
 * onError. On both sides SMS and MMS are added together into a single message figure.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.lcc.mm.model.MessagesCounts;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.sync.mm.MMCountHandler;
import com.bridato.syncdrive.android.model.util.sync.mm.MessageManager;
import com.minonia.mct.sdk.content.extraction.messages.MessageType;
import com.minonia.util.Log;

public class MMCountTask
        extends AsyncTask<Void, Void, MMCountTask.MMCountData> {

    private final MMCountHandler mmCountHandler;

    private final MessageManager messageManager;


    private final ListGuiCallback<MMCountData> callback;

    /**
     * Set only when collectCounts fails; onPostExecute reads it when the result is null.
     */
    private Exception lastException;

    /**
     * True from onPreExecute until onPostExecute has notified the callback.
     */
    private boolean executing;

    public MMCountTask(Log log,
                       MessageManager messageManager,
                       MMCountHandler mmCountHandler,
                       ListGuiCallback<MMCountData> callback) {
        super(log);
        this.callback = callback;
        this.messageManager = messageManager;
        this.mmCountHandler = mmCountHandler;
    }

    @Override
    protected void onPreExecute() {
        executing = true;
    }

    @Override
    protected void onPostExecute(MMCountData result) {
        // With a null callback the outcome is dropped, but executing is still cleared below.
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
    protected MMCountData doInBackground(Void[] params) {
        return collectCounts();
    }

    private MMCountData collectCounts() {
        MMCountData data = null;
        try {
            // The holder is created inside the try so that a failure at any later step discards
            // it.
            data = new MMCountData();
            data.localCallCount = messageManager.getCount(MessageType.CALL);
            // Local SMS and MMS are summed, for example 40 SMS and 5 MMS give 45.
            data.localMMCount =
                    messageManager.getCount(MessageType.SMS)
                            + messageManager.getCount(MessageType.MMS);
            MessagesCounts serverCounts = mmCountHandler.getCounts();
            // intValue() throws if the server sends a null count; the catch below then turns the
            // whole result into null. For example, 3 MMS and 10 SMS give serverMMCount 13.
            data.serverMMCount =
                    serverCounts.getMmsCount().intValue() + serverCounts.getSmsCount().intValue();
            // The call count is auto-unboxed into the int field, so a null value here fails the
            // same way.
            data.serverCallCount = serverCounts.getCallCount();
        } catch (Exception e) {
            lastException = e;
            // Drops any partly filled counts so that a failure never reaches onSuccess.
            data = null;
        }
        return data;
    }

    /** Message and call log counts on the handset and on the server; SMS and MMS together. */
    public static class MMCountData {
        public int localCallCount;
        public int localMMCount;
        public int serverCallCount;
        public int serverMMCount;
    }
}
