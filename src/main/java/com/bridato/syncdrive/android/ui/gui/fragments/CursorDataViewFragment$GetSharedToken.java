package com.bridato.syncdrive.android.ui.gui.fragments;

import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.cloudshare.ShareModelException;
import com.minonia.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.util.Log;

/**
 * Fetches a shared token for one resource while a progress dialog is shown, then passes the token
 * to the fragment.
 */
class CursorDataViewFragment$GetSharedToken extends AsyncTask<Object, Void, String> {
    ShareResourceDescriptionItem item;
    String resourceId;
    final CursorDataViewFragment fragment;
    String type;

    public CursorDataViewFragment$GetSharedToken(CursorDataViewFragment fragment, Log log, String resourceId, ShareResourceDescriptionItem item, String type) {
        super(log);
        this.fragment = fragment;
        this.resourceId = resourceId;
        this.item = item;
        this.type = type;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.fragment.mDialogFactory.showProgressDialog(this.fragment.getActivity(), this.fragment.dialog);
    }

    @Override
    protected String doInBackground(Object... params) {
        return requestToken();
    }

    private String requestToken() {
        String result = null;
        try {
            return this.fragment.mShareManager.getSharedToken(this.resourceId, false);
        } catch (ShareModelException e) {
            // On an authorization failure, try once more with the flag set
            if (e.getCode().equals("401")) {
                try {
                    result = this.fragment.mShareManager.getSharedToken(this.resourceId, true);
                } catch (ShareModelException e2) {
                }
            }
            // Any other error, or a failed retry, gives null, and onTokenReceived ignores null.
            return result;
        }
    }

    @Override
    protected void onPostExecute(String token) {
        onTokenReceived(token);
    }

    protected void onTokenReceived(String token) {
        super.onPostExecute(token);
        // A null token is not forwarded, and neither is a token of type "contact_group_download".
        if (token != null && !this.type.equals("contact_group_download")) {
            this.fragment.onSharedTokenReceived(this.type, this.resourceId, this.item, token);
        }
    }
}
