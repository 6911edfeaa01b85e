/*
 * A share result handler that records completion. Success counts the latch down and sets the
 * completed flag, while failure only counts the latch down. Both package-visible fields must be
 * assigned before any result arrives.
 */
package com.bridato.syncdrive.android.model.cloudshare;

import com.minonia.cloudshare.ShareModelException;
import com.minonia.cloudshare.ShareRequestResult;
import com.minonia.cloudshare.ShareResultHandler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

class ShareUnViewRepoCountResultHandler implements ShareResultHandler {
    AtomicBoolean completed;
    CountDownLatch latch;

    @Override
    public void onPreExecute() {
        //not used
    }

    @Override
    public void onSuccess(ShareRequestResult result) {
        latch.countDown();
        completed.set(true);

    }

    @Override
    public void onFail(ShareModelException e) {
        latch.countDown();
    }

}
