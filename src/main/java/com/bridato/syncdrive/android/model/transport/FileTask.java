package com.bridato.syncdrive.android.model.transport;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.TransportCallback;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.storage.file.Status;
import com.minonia.util.Log;

/**
 * Base for a transport task. It forwards status, chunk, progress and completion events to
 * whichever FileTask.Callback is set when each event arrives.
 */
public abstract class FileTask<T> implements TransportCallback
{
    protected final Log log;
    protected AsyncTask<Void, Integer, T> asyncTask = null;
    protected FileTask.Callback<T> callback = null;
    protected Object lock = new Object();
    protected Status status = null;

    protected long startTime = 0;
    protected long pausedTime = 0;

    protected FileTask(Log log)
    {
        this.log = log;
    }

    @Override
    public final void onStatusChanged(Status status)
    {
        this.status = status;

        // The callback is read once into a local, so clearReferences nulling it between the check
        // and the call cannot end in a NullPointerException.
        FileTask.Callback<T> c = callback;
        if (c != null)
        {
            c.onStatusChanged(status);
        }
    }

    @Override
    public final void onChunk(TransportCallback.ChunkRef chunk)
    {
        FileTask.Callback<T> c = callback;
        if (c != null)
        {
            c.onChunk(chunk);
        }
    }

    @Override
    public final void onProgress(int progress)
    {
        FileTask.Callback<T> c = callback;
        if (c != null)
        {
            c.onProgress(progress);
        }
    }

    @Override
    public void onComplete()
    {
        // The background task is interrupted and dropped before the callback hears of completion.
        AsyncTask<?, ?, ?> task = asyncTask;
        if (task != null)
        {
            task.cancel(true);
            asyncTask = null;
        }

        FileTask.Callback<T> c = callback;
        if (c != null)
        {
            c.onComplete();
        }
    }

    /**
     * Told of a transport task's events: its start, status, chunks and progress, its result or
     * error, and the end of its transfer.
     */
    public interface Callback<T>
    {
        void onStarted(AsyncTask task);

        void onStatusChanged(Status status);

        void onChunk(TransportCallback.ChunkRef chunk);

        void onProgress(int progress);

        void onComplete();

        void onResult(T result);

        /** @return true when the error was handled */
        boolean onError(Exception e);

        boolean isCancelled();
    }
}
