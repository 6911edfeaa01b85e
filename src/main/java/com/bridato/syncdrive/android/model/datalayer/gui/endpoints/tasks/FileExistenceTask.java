package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.workers.FileDownloadController;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FileDetailQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.ContentQueryResponse;
import com.minonia.containers.DescriptionItem;
import com.minonia.util.Log;

import java.io.File;

/**
 * Checks whether a file about to be downloaded is already at its download destination (resolved
 * by the controller from the query's first branch and the item type). A copy of the item's size
 * answers with location LOCAL and its path; otherwise the answer has location NONE and, when
 * attachItem is set, carries the item so that the caller can look for another local copy.
 */
public class FileExistenceTask extends AsyncTask<Void, Void, ContentQueryResponse> {

    private final FileDownloadController downloadController;
    private final FileDetailQueryParameters queryParameters;
    private final DescriptionItem item;
    private final GuiCallback<ContentQueryResponse> callback;
    private final boolean attachItem;
    private String itemType;
    private long callDuration;
    private Exception exception;

    public FileExistenceTask(Log log, FileDownloadController downloadController, FileDetailQueryParameters queryParameters,
            DescriptionItem item, GuiCallback<ContentQueryResponse> callback, boolean attachItem) {
        super(log);
        this.downloadController = downloadController;
        this.queryParameters = queryParameters;
        this.item = item;
        this.callback = callback;
        this.attachItem = attachItem;
    }

    public final void setItemType(String itemType) {
        this.itemType = itemType;
    }

    /** How long the check took, in milliseconds. */
    public final long getCallDuration() {
        return callDuration;
    }

    @Override
    protected void onPreExecute() {
        callback.setTask(this);
    }

    @Override
    protected ContentQueryResponse doInBackground(Void... params) {
        long start = System.currentTimeMillis();
        ContentQueryResponse response = new ContentQueryResponse();
        try {
            String localPath = downloadController.resolveFilePath(queryParameters, itemType);
            File file = localPath != null ? new File(localPath) : null;
            if (file != null && file.isFile() && (item == null || item.getSize() <= 0 || file.length() == item.getSize())) {
                response.setLocation(ContentQueryResponse.Location.LOCAL);
                response.setLocalPath(localPath);
            } else if (attachItem) {
                response.setItem(item);
            }
        } catch (RuntimeException e) {
            exception = e;
        }
        callDuration = System.currentTimeMillis() - start;
        return response;
    }

    @Override
    protected void onPostExecute(ContentQueryResponse response) {
        if (exception != null) {
            callback.onError(exception);
        } else {
            callback.onSuccess(response);
        }
    }
}
