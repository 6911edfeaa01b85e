package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudOperationTest {

    /** An operation that has sent no request yet can be cancelled. */
    @Test
    public void anOperationWithoutARequestCancels() {
        new GetFolderCloudOperation().cancel();
    }
}
