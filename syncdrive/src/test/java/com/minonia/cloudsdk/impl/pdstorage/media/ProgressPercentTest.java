/*
 * Checks that reporting a finished transfer reaches the progress listener exactly once, with the
 * transferred and total byte counts unchanged.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ProgressPercentTest {

    @Test
    public void completionIsReportedToTheListener() throws InterruptedException {
        final List<long[]> calls = new ArrayList<long[]>();
        ProgressPercent progress = new ProgressPercent(null, new ProgressPercent.IProgressListener() {
            @Override
            public void onProgress(long transferred, long total) {
                // The list is locked on each write and on the final read, because the listener may
                // be called on a thread other than the test's own.
                synchronized (calls) {
                    calls.add(new long[] { transferred, total });
                }
            }
        }, 100);

        progress.updateProgress(100, 100, true);
        // Waits at most five seconds for the report to reach the listener; the assertions below
        // then count the calls.
        progress.join(5000);

        synchronized (calls) {
            assertEquals(1, calls.size());
            assertArrayEquals(new long[] { 100, 100 }, calls.get(0));
        }
    }
}
