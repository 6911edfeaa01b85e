/*
 * Implements the share result callback with all three hooks left empty, so a share request can run
 * without reacting to its start, success or failure.
 */
package com.bridato.syncdrive.android.ui.util;

import com.minonia.cloudshare.ShareModelException;
import com.minonia.cloudshare.ShareRequestResult;
import com.minonia.cloudshare.ShareResultHandler;

class EmptyShareResultHandler implements ShareResultHandler {
    EmptyShareResultHandler() {
    }

    @Override
    public void onSuccess(ShareRequestResult result) {
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onFail(ShareModelException exception) {
    }
}
