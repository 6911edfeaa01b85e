/*
 * Shows a prompt that asks whether to upload media now or wait for Wi-Fi, filled from the
 * launching intent's size and count extras. The choice goes back to the caller as the
 * "upload_type" result extra. onCreate reads the extras, binds the views, wires the listeners,
 * fills the text, then widens the window. A one-shot layout listener pushes the widened window
 * attributes, and Back returns RESULT_CANCELED.
 */
package com.att.android.digitallocker.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.application.DigitalLockerApplication;

public class UploadAllPromptActivity extends Activity {
	
	private static final String TAG = "DigitalLocker.UploadAllPromptActivity";
	private LinearLayout mUploadLayout;
	private TextView mUplaodAllMediaCount;
	private TextView mUploadAllHeaderText;
	private TextView mUploadAllDetailText;
	private Button mUploadAllContinueButton;
	private Button mUploadAllOkButton;
	private RadioGroup mWifiOrUploadNowRadioGroup;
	private DigitalLockerApplication app;
	private boolean isManual;
	private String mAddPhotosAndVideosCountText;
	
	/**
	 * Runs on each global layout pass until the upload layout has a measured height, then
	 * unregisters itself.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener treeListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			
			// Stop listening once the layout has been measured
			if (mUploadLayout.getHeight() != 0) {
				mUploadLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
			// Writing the attributes back makes the window apply the width that adjustWidth stored
			// in the same attributes object.
			getWindow().setAttributes(lp);
		}			
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_all_prompt);
        
        mAddPhotosAndVideosCountText = getIntent().getStringExtra("add_photos_and_videos_count");
        // True only when the count extra is an empty string; in that case initializeControls hides
        // the media count line.
        isManual = getIntent().getStringExtra("add_photos_and_videos_count").equals("");
        
        app = (DigitalLockerApplication) getApplication();
        referenceControls();
        createListeners();
        initializeControls();
        // Runs after createListeners, so the width it sets is applied by treeListener on the next
        // layout pass.
        adjustWidth();
        
    }
    
    private void adjustWidth() {
    	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
    	WindowManager.LayoutParams lp = getWindow().getAttributes();
    	// For example, a display 1080 pixels wide gives a window width of (int)(1080*0.95) = 1026.
    	lp.width = (int) (display.getWidth()*0.95);
    }
    /** 
     * This method retrieves the control in UI and assigns them to java controls for repeated usage
     */
    private void referenceControls(){
    	mUploadLayout = (LinearLayout) findViewById(R.id.upload_layout);
    	mUplaodAllMediaCount = (TextView) findViewById(R.id.upload_all_header_media_count);
    	mUploadAllHeaderText = (TextView) findViewById(R.id.upload_all_header_text);
    	mUploadAllDetailText = (TextView) findViewById(R.id.upload_all_detail_text);
    	mUploadAllContinueButton = (Button) findViewById(R.id.upload_all_continue_button);
    	mUploadAllOkButton = (Button) findViewById(R.id.upload_all_ok_button);
    	mWifiOrUploadNowRadioGroup = (RadioGroup) findViewById(R.id.wait_for_wifi_or_upload_radio_group);
    	
    }
    
    private void createListeners(){
    	mUploadAllContinueButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();

				// Any other state, including no button checked (id -1), falls through to WIFI.
				if (mWifiOrUploadNowRadioGroup.getCheckedRadioButtonId() == R.id.upload_now) {
					intent.putExtra("upload_type", "MANUAL");
				} else {
					intent.putExtra("upload_type", "WIFI");
				}
				
				setResult(RESULT_OK, intent);
				finish();
			}
		});
    	// initializeControls hides this button, so in this flow the result comes from the Continue
    	// button.
    	mUploadAllOkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				
				intent.putExtra("upload_type", "WIFI");
				
				setResult(RESULT_OK, intent);
				finish();
			}
		});
    	// Only logs; the selection is read when Continue is clicked.
    	mWifiOrUploadNowRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				if (checkedId == R.id.wait_for_wifi) {
					Log.i(TAG,"R.id.wait_for_wifi clicked");
				}
				
				if (checkedId == R.id.upload_now) {
					Log.i(TAG,"R.id.upload_now");
				}
			}
		});
    	mUploadLayout.getViewTreeObserver().addOnGlobalLayoutListener(treeListener);
    }
    
    private void initializeControls() {
    	mUploadAllOkButton.setVisibility(View.GONE);
     	String sizeText = getIntent().getStringExtra("upload_all_data_size");
    	// Header is the prompt string, a space, then the size extra; a missing extra appends the
    	// text "null".
    	mUploadAllHeaderText.setText(getResources().getString(R.string.upload_on_wireless_prompt_header) + " " + sizeText);
    	mUploadAllDetailText.setText(R.string.upload_on_wireless_prompt_note);
    	
    	if (isManual) {
    		mUplaodAllMediaCount.setVisibility(View.GONE);
    		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		// The 25 is in pixels, since setMargins takes raw pixels; this takes the place of the
    		// hidden count line above the header.
    		llp.setMargins(0, 25, 0, 0);
    		mUploadAllHeaderText.setLayoutParams(llp);
    	}
    	// The count text is set even when its view is hidden.
    	mUplaodAllMediaCount.setText(mAddPhotosAndVideosCountText);
    }
    
    @Override
    public void onBackPressed() {
    	// The result is set before super.onBackPressed(), which finishes the activity and delivers
    	// it.
    	this.setResult(RESULT_CANCELED, new Intent());
    	super.onBackPressed();
    }
}
