/*
 * Base class for background tasks. It keeps the context, a show-progress flag, a weak reference to
 * the progress dialog and the running AsyncTask. showProgressDialog opens a cancelable overlay,
 * and cancelling it cancels the task. hideProgressDialog dismisses the overlay. Subclasses must
 * set mAsyncTask for cancelTask to have any effect.
 */
package com.att.android.digitallocker.remote.tasks;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.att.android.digitallocker.R;

import java.lang.ref.WeakReference;

/**
 * Base class for tasks.
 * This task manages and instantiates the progress dialogs.
 * 
 *
 */
public abstract class BaseTask {

    protected Context mContext;
    protected boolean mShowProgress;
    /**
     * Weak so the task does not keep the dialog alive; null when progress is off.
     */
    protected WeakReference<Dialog> mProgressDialogReference;
    
    protected AsyncTask<?,?,?> mAsyncTask;
    
    protected abstract void execute();


    protected void showProgressDialog(String statusMessage) {
    	if (mShowProgress) {

            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
            {

                public void onCancel(DialogInterface dialog)
                {
                    cancelTask();
                }
            };
            

            Dialog dialog = new Dialog(mContext, R.style.CustomProgressDialog);
            dialog.setContentView(R.layout.progress_overlay);
            dialog.setCancelable(true);
            dialog.setOnCancelListener(cancelListener);
            dialog.show();
            
            mProgressDialogReference = new WeakReference<Dialog>(dialog);
        }
    	else {
    		// Clearing the reference makes hideProgressDialog skip dismissal.
    		mProgressDialogReference = null;
    	}
    }
    
    
    public void cancelTask ()
    {
    	// Only a RUNNING task is cancelled, with thread interruption allowed; a PENDING or
    	// FINISHED task is left alone.
    	if ((mAsyncTask != null) && mAsyncTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
    		mAsyncTask.cancel(true);
    	}
    }

    protected void hideProgressDialog() {
    	if (mProgressDialogReference != null) {
            Dialog dialog = mProgressDialogReference.get();
            // A collected or already hidden dialog is skipped.
            if ((dialog != null) && (dialog.isShowing())) {
                try {
                	// An IllegalArgumentException from dismiss is swallowed, so hiding never
                	// throws it.
                	dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // Do nothing in this case
                }
            }
    	}
        
    }
    
    public Context getContext() {
    	return mContext;
    }

}
