package com.bridato.syncdrive.android.model.cloudshare;

import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.cloudshare.ShareRequest;
import com.minonia.cloudshare.ShareRequestParams;
import com.minonia.cloudshare.ShareRequestResult;
import com.minonia.util.Log;

/**
 * Runs a share request off the main thread: the handler hears of the start, the request runs in
 * the background, and a successful result goes to the handler through handleResult.
 */
public class ShareRequestTask extends AsyncTask<ShareRequestParams, Void, ShareRequestResult> {

    private final ShareRequest shareRequest;

    public ShareRequestTask(Log log, ShareRequest shareRequest) {
        super(log);
        this.shareRequest = shareRequest;
    }

    @Override
    protected void onPreExecute() {
        shareRequest.notifyPreExecute();
    }

    @Override
    protected ShareRequestResult doInBackground(ShareRequestParams... params) {
        return shareRequest.execute(params);
    }

    @Override
    protected void onPostExecute(ShareRequestResult result) {
        handleResult(result);
    }

    /** Subclasses may drop the result, for example once their screen is gone. */
    protected void handleResult(ShareRequestResult result) {
        if (result != null) {
            shareRequest.notifySuccess(result);
        }
    }
}
