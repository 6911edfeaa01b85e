/*
 * Both tasks follow the same path. The constructor links the task to its callback through setTask.
 * doInBackground hands the work to an abstract loader that the subclass supplies. onPostExecute
 * passes the result on only while the callback exists and is not cancelled. The list task reads
 * its query from the arguments of execute, while the detail task gets its query when it is built.
 */
package com.bridato.syncdrive.android.model.gui.description.local;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ItemQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.detail.DetailDescriptionItem;
import com.minonia.util.Log;

/**
 * Loads one page of local items for the query given to execute on a background thread and hands
 * it to the callback, unless the callback was cancelled meanwhile.
 */
public abstract class LocalListThreadTask
        extends AsyncTask<ListQueryDto, Void, DescriptionContainer<DescriptionItem>> {

    private final ListGuiCallback<DescriptionContainer<DescriptionItem>> callback;

    public LocalListThreadTask(Log log, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        super(log);
        this.callback = callback;
        // The callback learns its task in the constructor, before the task can be executed. With a
        // null callback the task still runs, but its result goes nowhere.
        if (callback != null) {
            callback.setTask(this);
        }
    }

    protected abstract DescriptionContainer<DescriptionItem> loadContainer(ListQueryDto queryDto);

    @Override
    protected DescriptionContainer<DescriptionItem> doInBackground(ListQueryDto... queries) {
        // Only the first query is used, and any others are ignored. Executing with no arguments
        // passes null, so loadContainer must accept a null query.
        return loadContainer(queries.length > 0 ? queries[0] : null);
    }

    @Override
    protected void onPostExecute(DescriptionContainer<DescriptionItem> result) {
        // A null result is delivered like any other. A cancelled callback gets no call at all from
        // this class.
        if (callback != null && !callback.isCancelled()) {
            callback.onSuccess(result);
        }
    }

    /** Loads the details of one local item on a background thread. */
    public abstract static class DetailThreadTask extends AsyncTask<Void, Void, DetailDescriptionItem> {

        private final GuiCallback<DetailDescriptionItem> callback;
        protected final ItemQueryDto queryDto;

        public DetailThreadTask(Log log, GuiCallback<DetailDescriptionItem> callback, ItemQueryDto queryDto) {
            super(log);
            this.callback = callback;
            this.queryDto = queryDto;
            if (callback != null) {
                callback.setTask(this);
            }
        }

        /**
         * This runs on the background thread through doInBackground and reads its query from the
         * queryDto field.
         */
        public abstract DetailDescriptionItem loadDetail();

        @Override
        protected DetailDescriptionItem doInBackground(Void... params) {
            return loadDetail();
        }

        @Override
        protected void onPostExecute(DetailDescriptionItem result) {
            // This uses the same rule as the list task: nothing reaches a missing or cancelled
            // callback.
            if (callback != null && !callback.isCancelled()) {
                callback.onSuccess(result);
            }
        }
    }
}
