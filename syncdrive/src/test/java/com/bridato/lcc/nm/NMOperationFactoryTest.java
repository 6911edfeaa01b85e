package com.bridato.lcc.nm;

import static org.junit.Assert.assertNotNull;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCResponse;

import org.junit.Test;

/**
 * A messenger operation that cannot build its request reports the failure to its callback.
 */
public class NMOperationFactoryTest {

    @Test
    public void failureWhileBuildingReachesCallback() {
        final Throwable[] error = new Throwable[1];
        NMOperationFactory.MessengerOperation op = new NMOperationFactory.MessengerOperation();
        op.factory = new NMOperationFactory(); // not configured yet, so building the request fails
        op.callback = new LCCCallback() {
            public void onSuccess(LCCResponse response) {
            }

            public void onError(Throwable t) {
                error[0] = t;
            }

            public void onProgress(long done, long total) {
            }
        };
        op.callback2 = op.callback;
        op.run();
        assertNotNull(error[0]);
    }
}
