package com.minonia.android.transport.requestqueue;

/**
 * One request of a RequestsQueue: the caller's callback, the parameters (T is the result type),
 * and the queue's bookkeeping. Two requests are equal when they have the same callback and equal
 * parameters, so asking again for the same thing updates the queued request.
 */
public class RequestsQueue$ModelRequest<T, V> {

    /**
     * A callback that can tell that nobody waits for its result any more.
     */
    public interface Callback {
        boolean isStale();
    }

    private final Object callback;
    private final V params;
    private final RequestsQueue$RequestPriorityType priorityType;
    private final boolean allowedCancel;

    volatile long mTimeStamp;
    volatile long mRunningTimeStamp;
    volatile RequestsQueue$RequestState mRequestState;
    volatile boolean mUpdated;
    volatile boolean mIsLowestPriority;
    /** -1: the queue's own limit applies. */
    final int mMaxAllowedConcurrentTask;

    /**
     * A marker with the given time stamp and no state, used by the queue to search for the
     * oldest or newest request.
     */
    RequestsQueue$ModelRequest(long timeStamp) {
        this.callback = null;
        this.params = null;
        this.priorityType = null;
        this.allowedCancel = false;
        this.mMaxAllowedConcurrentTask = -1;
        this.mTimeStamp = timeStamp;
    }

    public RequestsQueue$ModelRequest(Object callback, V params, RequestsQueue$RequestPriorityType priorityType) {
        this(callback, params, -1, true, priorityType);
    }

    public RequestsQueue$ModelRequest(Object callback, V params, int maxAllowedConcurrentTask, boolean allowedCancel,
            RequestsQueue$RequestPriorityType priorityType) {
        this.callback = callback;
        this.params = params;
        this.priorityType = priorityType;
        this.allowedCancel = allowedCancel;
        this.mMaxAllowedConcurrentTask = maxAllowedConcurrentTask;
        this.mRequestState = RequestsQueue$RequestState.IDLE;
        this.mTimeStamp = System.currentTimeMillis();
    }

    public final Object getCallback() {
        return callback;
    }

    /** True when the callback says that nobody waits for the result. */
    public final boolean isStale() {
        return callback instanceof Callback && ((Callback) callback).isStale();
    }

    public final V getParams() {
        return params;
    }

    public final RequestsQueue$RequestPriorityType getRequestPriorityType() {
        return priorityType;
    }

    public final boolean isAllowedCancel() {
        return allowedCancel;
    }

    public final RequestsQueue$RequestState getRequestState() {
        return mRequestState;
    }

    /** Marks the start of a run, which the queue's timeout counts from. */
    public final void setRequestState(RequestsQueue$RequestState state) {
        if (state == RequestsQueue$RequestState.RUNNING && mRequestState != RequestsQueue$RequestState.RUNNING) {
            mRunningTimeStamp = System.currentTimeMillis();
        }
        mRequestState = state;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RequestsQueue$ModelRequest)) {
            return false;
        }
        RequestsQueue$ModelRequest<?, ?> other = (RequestsQueue$ModelRequest<?, ?>) o;
        return callback == other.callback && (params == null ? other.params == null : params.equals(other.params));
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(callback) * 31 + (params == null ? 0 : params.hashCode());
    }
}
