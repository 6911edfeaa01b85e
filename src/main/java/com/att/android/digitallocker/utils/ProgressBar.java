/*
 * Reuses BaseTask's progress dialog as a standalone busy indicator: execute shows it with an empty
 * message and removeProgressBar hides it again.
 */
package com.att.android.digitallocker.utils;

import android.content.Context;

import com.att.android.digitallocker.remote.tasks.BaseTask;

public class ProgressBar extends BaseTask {

	    public ProgressBar (Context context) {
	    	   mContext = context;
	    }
	  
	    @Override
		public void execute() {
            showProgressDialog("");
        }
	    

	    public void removeProgressBar() {
	    	  super.hideProgressDialog();
	    }

}
