/*
 * Panel that shows upload progress and status and lets the user cancel all queued uploads. The
 * constructor inflates the layout into the view, looks up its child controls and wires the cancel
 * button. It then hides the panel and registers the view as the progress tracker's delegate, which
 * drives it through the public setters. The cancel button or showCancelUploadDialog opens a
 * confirmation dialog. Its yes branch clears the upload queue and progress records and notifies
 * the upload monitor.
 */
package com.att.android.digitallocker.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.upload.UploadQueueItems;
import com.att.android.digitallocker.utils.DialogBuilder;
import com.att.android.digitallocker.utils.UserPreferenceMetadata;

public class ProgressIndicatorView extends LinearLayout {
	
    private View progressSection;
    private Button cancelUploadButton;
    private ProgressBar progressBar;
    private TextView progressMessage;
    private TextView timeRemainingMessage;

    /**
     * The confirmation dialog last opened by this view; both dialog buttons set it back to null
     * after dismissing.
     */
    private Dialog mDialog;
	
    private View statusSection;
    private TextView statusMessage;
    private ProgressBar statusSpinner;
    private DigitalLockerApplication app;

	private OnClickListener mCancelUploadButtonOnClickListener;
    
	public void setProgressMessage(String text) {
		progressMessage.setText(text);
	}
	
	public void setTimeRemainingMessage(String text) {
		timeRemainingMessage.setText(text);
	}
	
	/**
	 * percentComplete is a fraction scaled by the bar's max: 0.42 with max 100 gives 42, truncated
	 * by the int cast.
	 */
	public void setPercentComplete(double percentComplete) {
		progressBar.setProgress((int) (progressBar.getMax() * percentComplete));
	}
	
	public void setStatusMessage(String text) {
		statusMessage.setText(text);
	}
	
	public void showProgressSection(boolean show) {
		progressSection.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	public void showStatusSection(boolean show) {
		statusSection.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	public void showStatusSpinner(boolean show) {
		statusSpinner.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	public ProgressIndicatorView(Context context, DigitalLockerApplication app) {
		
		super(context);

		this.app = app;
		LayoutInflater inflater = (LayoutInflater) context
	    		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Inflates into this view, so the children exist before referenceControls looks them up.
	    inflater.inflate(R.layout.progress_indicator, this);
	    
    	referenceControls();
    	// Must run before initializeControls, which attaches the listener created here.
    	createListeners();
    	initializeControls();
    	
    	//hide by default
    	this.setVisibility(View.GONE);
    	app.getProgressTracker().setDelegate(this);
    	
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (hasWindowFocus ) {
			 // Registers again each time its window gains focus, so the tracker points back at
			 // this view.
			 app.getProgressTracker().setDelegate(this);
		}
	}
	private void initializeControls() {
		cancelUploadButton.setOnClickListener(mCancelUploadButtonOnClickListener);
	}

	private void referenceControls() {
		progressSection = findViewById( R.id.progressSection );
		cancelUploadButton = (Button) findViewById( R.id.cancelUploadButton );
		progressBar = (ProgressBar) findViewById( R.id.overallProgressBar );
		progressMessage = (TextView) findViewById( R.id.progressMessage );
		timeRemainingMessage = (TextView) findViewById( R.id.timeRemainingMessage );
		statusSection = findViewById( R.id.statusSection );
		statusMessage = (TextView) findViewById( R.id.statusMessage );
		statusSpinner = (ProgressBar) findViewById( R.id.statusProgressSpinner );
	}

	private void createListeners() {
		mCancelUploadButtonOnClickListener = new OnClickListener() {	
			public void onClick(View v) {
				// Builds a new dialog on each click and keeps it in mDialog.
				mDialog =  createCancelUploadDialog();
				mDialog.show();
			}
		};
	}

	/**
	 * Does the same as pressing the cancel button, for callers outside the view.
	 */
	public void showCancelUploadDialog() {
		mDialog = createCancelUploadDialog();
		mDialog.show();
	}
	
	
	/**
	 * Creates the confirmation dialog for the cancel upload button, using texts from strings.xml.
	 * Confirming cancels the whole upload queue.
	 * @return the dialog
	 */
	private Dialog createCancelUploadDialog() {		
		DialogBuilder builder = new DialogBuilder(getContext());
		Integer message;
		// The message depends on the current user's prefUploadAllInProgress flag.
		if ( UserPreferenceMetadata.getBoolean(this.getContext(), app.getUserID(), "prefUploadAllInProgress") ) {
			message = R.string.progress_cancel_upload_all_dialog_text;
		}
		else {
			message = R.string.progress_cancel_upload_dialog_text;
		}
		
		builder.setMessage(message)
			.setCancelable(false)
			.setTitle(R.string.progress_cancel_upload_dialog_title)
			.setPositiveButton(R.string.progress_cancel_upload_dialog_no,
							   new DialogInterface.OnClickListener() {
		           					// The positive button carries the "no" label and only
		           					// dismisses.
		           					public void onClick(DialogInterface dialog, int id) { 
		           						dialog.dismiss();
		           						mDialog = null;
		           					}
		      						})
		    .setNegativeButton(R.string.progress_cancel_upload_dialog_yes,
							   new DialogInterface.OnClickListener() {
		
		           					public void onClick(DialogInterface dialog, int id) {
		           						// Dismisses first, then deletes the last user's queued
		           						// uploads and their progress records, and only then tells
		           						// the upload monitor the upload was canceled.
		           						dialog.dismiss();
		           						//Remove all queued uploads and their progress
		           						UploadQueueItems.deleteAll(app,
		           								    			   app.getLastUserIdHash(),
		           								    			   UploadQueueItems.CONTENT_URI);	
		           						UploadQueueItems.deleteAll(app,
		           												   app.getLastUserIdHash(),
		           												   UploadQueueItems.PROGRESS_URI);
		           						app.getUploadMonitor().onUploadCanceled();
		           						mDialog = null;
		           					}
		       						})
	          .setType(DialogBuilder.Type.CONFIRMATION_MODAL);
		
		return builder.create();
	}

	/**
	 * Lets callers read or replace the tracked dialog.
	 */
	public Dialog getDialog() {
		return mDialog;
	}

	public void setDialog(Dialog mDialog) {
		this.mDialog = mDialog;
	}

}
