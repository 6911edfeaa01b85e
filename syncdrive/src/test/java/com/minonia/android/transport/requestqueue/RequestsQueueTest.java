/*
 * Checks equality of RequestsQueue$ModelRequest and the way the queue hands requests to its task
 * listener. The Listener records each request the queue tells it to run, so the test sees which
 * request runs and in what order; onRequestDone is the call that lets a waiting request through.
 */
package com.minonia.android.transport.requestqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RequestsQueueTest {

    /**
     * Marks each request RUNNING and keeps it in run, in the order the queue hands requests out.
     */
    private static class Listener implements RequestsQueue$OnTaskListener<String, String> {
        final List<RequestsQueue$ModelRequest<String, String>> run = new ArrayList<>();

        @Override
        public void runRequest(RequestsQueue$ModelRequest<String, String> request) {
            request.setRequestState(RequestsQueue$RequestState.RUNNING);
            run.add(request);
        }

        @Override
        public boolean stopRequest(RequestsQueue$ModelRequest<String, String> request) {
            // Returns false, so no request is ever stopped here.
            return false;
        }

        @Override
        public int getTaskCount() {
            return -1;
        }

        @Override
        public void onTaskCancelled(RequestsQueue$ModelRequest<String, String> request) {
        }
    }

    @Test
    public void equalityFollowsCallbackAndParams() {
        Object callback = new Object();
        // a and b share callback and params and differ only in priority type; c differs only in
        // callback.
        RequestsQueue$ModelRequest<String, String> a = new RequestsQueue$ModelRequest<>(callback, "p", RequestsQueue$RequestPriorityType.TIMESTAMP);
        RequestsQueue$ModelRequest<String, String> b = new RequestsQueue$ModelRequest<>(callback, "p", RequestsQueue$RequestPriorityType.QUEUE);
        RequestsQueue$ModelRequest<String, String> c = new RequestsQueue$ModelRequest<>(new Object(), "p", RequestsQueue$RequestPriorityType.TIMESTAMP);
        // Priority type plays no part in equality or in the hash code, while callback does.
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, c);
        // A new request starts IDLE.
        assertEquals(RequestsQueue$RequestState.IDLE, a.getRequestState());
    }

    @Test
    public void queueRunsUpToItsLimitAndThenTheNext() {
        Listener listener = new Listener();
        // As the assertions below show, this queue runs one request at a time.
        RequestsQueue<String, String> queue = new RequestsQueue<>(null, 1, 10, false, false, listener);
        RequestsQueue$ModelRequest<String, String> first = new RequestsQueue$ModelRequest<>(new Object(), "1", RequestsQueue$RequestPriorityType.QUEUE);
        RequestsQueue$ModelRequest<String, String> second = new RequestsQueue$ModelRequest<>(new Object(), "2", RequestsQueue$RequestPriorityType.QUEUE);
        queue.addRequest(first);
        queue.addRequest(second);
        // second waits, because first is still running.
        assertEquals(1, listener.run.size());
        assertSame(first, listener.run.get(0));
        // Reporting first as done frees the slot, and the queue runs second at once with no
        // further add.
        queue.onRequestDone(first);
        assertEquals(2, listener.run.size());
        assertSame(second, listener.run.get(1));
    }
}
