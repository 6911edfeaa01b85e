/*
 * Asks the file controller in the background whether there is enough space, then reports a Boolean
 * to the callback. A non-negative fileId selects hasSpaceForBytes, and a negative one selects
 * hasSpaceForFile with the detail parameters. A failure leaves the result null and stores a
 * ModelException, and auth failures are converted to one.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.ModelException;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FileDetailQueryParameters;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.workers.FileController;
import com.minonia.auth.AuthModelException;
import com.minonia.util.Log;

public class DownloadPermissionTask extends AsyncTask {
    private final GuiCallback<Boolean> callback;
    private ModelException error;
    private long fileId;
    private final FileController fileController;
    private final FileDetailQueryParameters detailParameters;
    private final boolean refresh;

    public DownloadPermissionTask(Log log, FileController fileController,
                                  FileDetailQueryParameters detailParameters, long fileId,
                                  GuiCallback<Boolean> callback, boolean refresh) {
        super(log);
        this.error = null;
        this.fileId = 0;
        this.fileController = fileController;
        this.detailParameters = detailParameters;
        this.callback = callback;
        this.fileId = fileId;
        this.refresh = refresh;
    }

    @Override
    protected void onPreExecute() {
        this.callback.setTask(this);
    }

    @Override
    protected Object doInBackground(Object[] mode) {
        return checkPermission();
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean result2 = (Boolean) result;
        // A null result means failure. The stored error is used when present; otherwise a new
        // ModelException is created.
        if (result2 != null) {
            this.callback.onSuccess(result2);
        } else if (this.error != null) {
            this.callback.onError(this.error);
        } else {
            this.callback.onError(new ModelException("", "no"));
        }
    }

    private Boolean checkPermission() {
        Boolean result = null;
        try {
            // Zero counts as non-negative and takes the first branch, while a value such as -1
            // uses detailParameters instead.
            if (this.fileId >= 0) {
                result = this.fileController.hasSpaceForBytes(this.fileId, this.refresh);
            } else {
                result = this.fileController.hasSpaceForFile(this.detailParameters, this.refresh);
            }
        } catch (ModelException e) {
            this.error = e;
        } catch (AuthModelException e2) {
            this.error = new ModelException(e2.getCode(), e2.getMessage(), e2.getException());
        }
        return result;
    }
}
