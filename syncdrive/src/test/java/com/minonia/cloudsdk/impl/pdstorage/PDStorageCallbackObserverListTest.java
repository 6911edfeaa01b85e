/*
 * Checks that PDStorageCallbackObserverList keeps notifying end after a listener throws. The
 * listeners are inner instances that write their names into the test's ended list in call order.
 * The one named first throws after recording, so the list shows whether the second listener was
 * reached and in which order.
 */
package com.minonia.cloudsdk.impl.pdstorage;

import static org.junit.Assert.assertEquals;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PDStorageCallbackObserverListTest {

    /**
     * Shared by every Listener of this test instance, because Listener is an inner class.
     */
    private final List<String> ended = new ArrayList<String>();

    private class Listener implements IPDStorageCallback<IPDKey, IPDItem<IPDKey>> {
        private final String name;

        Listener(String name) {
            this.name = name;
        }

        @Override
        public void onStart(String operationId, IPDKey key) {
        }

        @Override
        public void onEnd(String operationId, IPDItem<IPDKey> item) {
            ended.add(name);
            // Records its name before throwing, so a call that fails still shows in ended.
            if ("first".equals(name)) {
                throw new IllegalStateException("listener failed");
            }
        }

        @Override
        public void onError(String operationId, IPDKey key, PDStorageManagerException error) {
        }

        @Override
        public void onProgress(String operationId, IPDKey key, IPDStorageProgressInfo progress) {
        }
    }

    @Test
    public void aListenerThatThrowsDoesNotKeepTheEndFromTheOthers() {
        PDStorageCallbackObserverList<IPDKey, IPDItem<IPDKey>, Listener> list =
                new PDStorageCallbackObserverList<IPDKey, IPDItem<IPDKey>, Listener>(null);
        list.addListener(new Listener("first"));
        list.addListener(new Listener("second"));
        // The item is null; these listeners never read it.
        list.notifyEnd("op", null);
        // Both names appear in the order they were added, so the exception from first did not stop
        // second.
        assertEquals("[first, second]", ended.toString());
    }
}
