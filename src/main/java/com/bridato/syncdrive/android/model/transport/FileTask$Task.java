/*
 * Runs one background job for a FileTask and reports each step to whatever callback the owner
 * holds at that moment. Before the work starts it stamps owner.startTime, sends a null chunk and
 * calls onStarted. When the work ends, a non-null result goes to onResult and a null one hands the
 * stored exception to onError. Finishing or cancelling clears the owner's asyncTask and callback,
 * so the owner's next start builds a new task.
 */
package com.bridato.syncdrive.android.model.transport;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.util.Log;

abstract class FileTask$Task extends AsyncTask
{
    final FileTask owner;

    /**
     * Left null for a plain null result; onPostExecute passes it to onError as it is, so onError
     * can receive null.
     */
    protected ModelException exception;

    protected FileTask$Task(FileTask task, Log log)
    {
        super(log);
    
        this.exception = null;
        this.owner = task;
    }

    @Override
    protected void onPreExecute()
    {
        this.owner.startTime = System.currentTimeMillis();
        this.owner.onChunk(null);
        super.onPreExecute();
        FileTask.Callback callback = this.owner.callback;
        if (callback != null)
        callback.onStarted(this);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        try
        {
            if (result != null)
            {
                FileTask.Callback callback = this.owner.callback;
                if (callback != null)
                {
                    callback.onResult(result);
                }
            }
            else
            {
                FileTask.Callback callback = this.owner.callback;
                if (callback != null)
                callback.onError(this.exception);
            }
            this.owner.onChunk(null);
            return;
        }
        catch (Exception e)
        {
            // ignore
        }
        finally
        {
            clearReferences();
        }
    }

    @Override
    protected void onCancelled()
    {
        try
        {
            super.onCancelled();
            return;
        }
        finally
        {
            clearReferences();
        }
    }

    protected final void clearReferences()
    {
        this.owner.asyncTask = null;
        this.owner.callback = null;
    }
}
