package com.minonia.android.transport.requestqueue;

/**
 * Runs and stops the requests that a RequestsQueue picks.
 */
public interface RequestsQueue$OnTaskListener<T, V> {

    void runRequest(RequestsQueue$ModelRequest<T, V> request);

    /** @return true when the running request was asked to stop. */
    boolean stopRequest(RequestsQueue$ModelRequest<T, V> request);

    /** @return number of tasks running now, or -1 when not counted. */
    int getTaskCount();

    void onTaskCancelled(RequestsQueue$ModelRequest<T, V> request);
}
