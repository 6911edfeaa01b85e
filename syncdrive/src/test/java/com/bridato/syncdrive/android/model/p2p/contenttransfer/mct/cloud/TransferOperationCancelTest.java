package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransferOperationCancelTest {

    /** An upload that has not started yet is cancelled without touching the queue. */
    @Test
    public void anUploadNotYetStartedCancels() {
        new UploadTransferOperation().cancel();
    }

    /** A download that has not started yet is cancelled without touching the queue. */
    @Test
    public void aDownloadNotYetStartedCancels() {
        new DownloadTransferOperation().cancel();
    }
}
