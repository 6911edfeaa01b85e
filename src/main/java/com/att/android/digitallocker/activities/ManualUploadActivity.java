package com.att.android.digitallocker.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.upload.MediaObserverService;
import com.att.android.digitallocker.utils.DialogBuilder;

import java.util.Arrays;
import java.util.List;

/**
 * ManualUploadActivity - Represents the activity for media that hasn't been 
 * selected in the Digital Locker application, but has been shared from another
 * application.
 * Design flow:
 * 	1.  If the customer is valid, adds the shared uris to the uploader and 
 * 		launches the upload screens.
 * 	2.  Otherwise launches the Splash screen to enable the user to login to 
 * 		the Digital Locker application or create a new account.
 */
public class ManualUploadActivity extends Activity {

    private static final String TAG = "DigitalLocker.ManualUploadActivity";
    
    private static final int UPLOAD = 1;
    
    ProgressDialog dialog = null;
    
    /** Application control variable. */
	protected DigitalLockerApplication mApplication;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        
        Log.d(TAG, "onCreate()");
        
        mApplication = (DigitalLockerApplication) getApplication();
        
        // The progress dialog is shown before init and dismissed on the paths that hand off to
        // another screen.
        dialog = ProgressDialog.show(this, "", this.getString(R.string.preparing_upload), true);
        
        init();
        
	}
	
	private void init()
	{
		// tell the service to forget any manually selected uris
		// still in its queue
		Intent forgetUrisIntent = new Intent(this, MediaObserverService.class);
		// Sent before any new uris are queued, so earlier manual selections still in the service
		// queue are dropped first.
		forgetUrisIntent.putExtra("clearManualUploads", true);
		startService(forgetUrisIntent);
		
		// collect the uris to upload from the intent
		List<Uri> uriList = null;
		
		if (mApplication != null && mApplication.getCustomer() != null)
		{
			if(Intent.ACTION_SEND_MULTIPLE.equals(getIntent().getAction()))
			{
				// The flag is written onto this activity's own intent. Only SEND and SEND_MULTIPLE
				// set it, and kickOffExternalUploads reads it to choose UploadDetailsActivity or
				// MainActivity.
				getIntent().putExtra("externalStart", true);
				uriList = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			}
			else if(Intent.ACTION_SEND.equals(getIntent().getAction()))
			{
				getIntent().putExtra("externalStart", true);
				Uri uri = (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
				if( uri!= null )
				{
					// Arrays.asList gives a fixed-size, one-element list.
					uriList = Arrays.asList(uri);
				}
			}
			else if(Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(getIntent().getAction()))
			{
				uriList = Arrays.asList((Uri) getIntent().getParcelableExtra("URI"));
			}
			else
			{
				// Any other action falls back to a "URIS" list extra.
				uriList = getIntent().getParcelableArrayListExtra("URIS");
			}
		
			// A null or empty list finishes the activity without uploading.
			if (uriList != null && uriList.size() != 0)
			{
				if (mApplication != null && mApplication.getCustomer() != null)
				{
					kickOffExternalUploads(uriList);
				}
				else
				{
					startSplashActivity();
				}
			}
			else
			{
				Log.d(TAG, "no uris");
				dialog.dismiss();
				finish();
			}
		}
		else
		{
			Log.d(TAG, "Customer not valid - start Splash from share");
			startSplashActivityFromShare();
		}

		
	}
	
	private void kickOffExternalUploads(List<Uri> uriList)
	{
		
		// While an upload is running, only the blocking dialog is shown and nothing is queued.
		if (mApplication.getUploader().isContentUploading()) {
			
			// already in progress, show dialog saying upload in progress
			dialog.dismiss();
			Dialog inProgressDialog = createUploadInProgressDialog();
			inProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					finish();
				}
			});
			inProgressDialog.show();
			
        } else {
	
        	// ready to upload, save specified uris for later upload on "Upload" button press using uploader
        	for(Uri uri : uriList)
        	{
        		Log.d(TAG, "Adding uri for upload: " + uri);
        		mApplication.getUploader().addExternalUploadItem(uri, getContentResolver());
        	}
			
			// send to upload details activity
        	if (getIntent().getBooleanExtra("externalStart", false))
			{
				Intent intent = new Intent(ManualUploadActivity.this, UploadDetailsActivity.class);
				intent.putExtra("externalStart", true);
				startActivity(intent);
				dialog.dismiss();
				finish();
			}
        	else
        	{
        			startUploadDetailsActivity();
        	}
			
			// Clear the pending auto upload uris since the manual ones
			// have now been added.
			DigitalLockerApplication app = (DigitalLockerApplication)getApplication();
			// Auto-upload candidates are cleared on both hand-off paths, after the manual uris
			// have been queued.
			app.clearAutoUploadCandidateUploadUris();
		
        }
		
	}

    /**
     * Launches the main screen flagged as a manual upload.
     */
    protected void startUploadDetailsActivity() {
        Intent intent = new Intent(ManualUploadActivity.this, MainActivity.class);
        intent.putExtra("manualUpload", true);
        // This activity finishes right away, and onActivityResult also finishes on any result.
        startActivityForResult(intent, UPLOAD);	
        dialog.dismiss();
        finish();
    }
    
	/**
	 * Prepares to launch the Splash screen to enable the user to login to the
	 * Digital Locker application or enable the user to create a new Digital 
	 * Locker account.
	 */
	protected void startSplashActivity() {
		Intent intent = new Intent(ManualUploadActivity.this, SplashActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Prepares to launch the Splash screen to enable the user to login to the
	 * Digital Locker application when user shares from camera or other app 
	 * The user has to login/create a new Digital Locker account.  
	 */
	protected void startSplashActivityFromShare() {
		Intent intent = new Intent(ManualUploadActivity.this, SplashActivity.class);

		Bundle extras = getIntent().getExtras();  
		if(extras != null)
		{
			// The share's extras are forwarded to the splash screen, marked as an external manual
			// upload, together with the original action.
			extras.putBoolean("externalStart", true);
			extras.putBoolean("manualUpload", true);
			
			// Keep the splash screen out of the history
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		    
			intent.putExtras(extras);
			intent.setAction(getIntent().getAction());
	
			startActivity(intent);
		}
		else
		{
			Log.e(TAG, "No extras, starting Splash");
			Log.i(TAG, "Action: " + getIntent().getAction());
			// Without extras, the plain splash screen is started without the share data.
			startSplashActivity();
		}
		
		dialog.dismiss();
	    finish();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		finish();
		
	}
	
	private Dialog createUploadInProgressDialog()
	{
		DialogBuilder builder = new DialogBuilder(this);
		
		
		// Cancelable, and no buttons are set here.
		builder.setMessage(R.string.upload_details_dialog_text)
			       .setCancelable( true );
		
		return builder.create();
	}
}
