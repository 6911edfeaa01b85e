package com.att.android.digitallocker.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.utils.MediaDownloader;
import com.att.android.digitallocker.utils.UserPreferenceMetadata;

	/**
	 * The Class AccountAutoUpload.
	 */
	public class AccountAutoUpload extends Activity 
	{
		
		/** Auto Upload Check Box Button */
		private CheckBox accountAutoUploadCheckBox;
		
		/** Radio Group for auto upload option */
		RadioGroup sendTypeRadioGroup;
		
		/**  Wifi only radio button */
		RadioButton wifiOnlyRadioButton;
		
		/** Wifi and Celluar radio button */
		RadioButton wifiAndCellularRadioButton;
		
		/** Shared preferences. */
		SharedPreferences preferences;

		/** Boolean setAutoUpload && setWiFiOnly */
		boolean setAutoUpload = false, setWiFiOnly = false;    
				
		/** Application Context. */
		private DigitalLockerApplication mApplication;
		
		/** Store User ID. */
		private String userId = null;
		
		/* 
		 *<p>Called when the activity is first created. Responsible for the initializing the activity</p> 
		 * <p>Function runs during the starting phase of the activity life cycle. </p>
		 * @param savedInstanceState
		 * available only if the activity was previously shut down and is being re-initialized after that.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.account_auto_upload);
			
			// Reference the user session info.
			mApplication = (DigitalLockerApplication)this.getApplication();
			
			//Referencing the automatic upload checkbox
			accountAutoUploadCheckBox = (CheckBox) findViewById(R.id.enable_auto_upload);
			
			// Reference the "send type" radio group
			sendTypeRadioGroup = (RadioGroup) findViewById(R.id.wifiSettingRadioGroup);
			wifiOnlyRadioButton = (RadioButton) findViewById(R.id.wifionly);
			wifiAndCellularRadioButton = (RadioButton) findViewById(R.id.wifiandcellular);
			
			wifiOnlyRadioButton.setText(Html.fromHtml(getString(R.string.auto_upload_wifi_only_o)));
		
			    // Loads userId before the listeners exist; every listener writes its preferences
			    // under this userId.
			    updatePrefrences();
			    // setChecked calls made in updatePrefrences do not fire OnClickListener, so
			    // restoring the saved state never writes the preferences back.
			    createListeners(); 
		}
		
		
		/**
		 * Method to set the listeners for all the radio buttons and checkbox clicks.
		 */
		
		private void createListeners()
		{				    	
			accountAutoUploadCheckBox.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					setAutoUpload = accountAutoUploadCheckBox.isChecked();					
					// Switching auto upload on always resets to Wi-Fi only, whatever was chosen
					// before. Switching it off stores prefWifiOnly as false as well.
					setWiFiOnly = setAutoUpload;
					
					// important remove the radio group checked view 
					sendTypeRadioGroup.clearCheck();    
					
					// disable Radio buttons
					if (!setAutoUpload) 
					{
						wifiOnlyRadioButton.setEnabled(false);
						wifiAndCellularRadioButton.setEnabled(false);   
					} 
					else 
					{
						wifiOnlyRadioButton.setEnabled(true);
						wifiAndCellularRadioButton.setEnabled(true);
						
						// setWiFiOnly is always true in this branch, so Wi-Fi only ends up checked
						// and Wi-Fi and cellular unchecked.
						wifiOnlyRadioButton.setChecked(setWiFiOnly);
						wifiAndCellularRadioButton.setChecked(!setWiFiOnly);						 
						 						
					}
					Log.i("UPLOAD_SET_TEST","AUTO UPLOAD-------->"+setAutoUpload);
					Log.i("UPLOAD_SET_TEST","WIFI ONLY---------->"+setWiFiOnly);	
					
					// now change the state to the shared preferences
					 UserPreferenceMetadata.setBoolean(getApplicationContext(), userId, "prefAutoUpload", setAutoUpload);
					// Write the trace file showing the AutoUpload setting  		
					MediaDownloader.addAutoUploadTraceFile(setAutoUpload);					 
					// The application is notified only after all three preferences are written, so
					// it reads the new values.
					UserPreferenceMetadata.setBoolean(getApplicationContext(), userId, "prefWifiOnly", setWiFiOnly);
					 // Update the "do not ask" flag.
					 UserPreferenceMetadata.setBoolean(getApplicationContext(), userId, "prefDoNotAsk", true);
					// notify the application of the change
					mApplication.notifyAutoUploadChanged();					
				}
			});
			
			wifiOnlyRadioButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{					
					  // The radio buttons are enabled only while auto upload is on, so these
					  // handlers change the Wi-Fi setting only then.
					  setWiFiOnly = true;
					  //save the value in Shared Preferences
					  UserPreferenceMetadata.setBoolean(getApplicationContext(), userId, "prefWifiOnly", setWiFiOnly);
					  //notify the application of the change
					  mApplication.notifyAutoUploadChanged();
					  Log.i("UPLOAD_SET_TEST","WIFI ONLY---------->"+setWiFiOnly);
				 
				}
			});
			
			wifiAndCellularRadioButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					   setWiFiOnly = false;
					   //save the value in Shared Preferences
					   UserPreferenceMetadata.setBoolean(getApplicationContext(), userId, "prefWifiOnly", setWiFiOnly);
					   //notify the application of the change
					   mApplication.notifyAutoUploadChanged();
					   Log.i("UPLOAD_SET_TEST","WIFI ONLY---------->"+setWiFiOnly);
				}
			});
			
		}
		
		/**
		 * Update preferences.
		 */
		private void updatePrefrences()
		{
			userId = mApplication.getUserID();	
			setAutoUpload = UserPreferenceMetadata.getBoolean(getApplicationContext(), userId, "prefAutoUpload");
			setWiFiOnly = UserPreferenceMetadata.getBoolean(getApplicationContext(), userId, "prefWifiOnly");
			
			accountAutoUploadCheckBox.setChecked(setAutoUpload);
			// The radios show the Wi-Fi setting only when auto upload is on. For example,
			// autoUpload false with wifiOnly true leaves both unchecked and disabled.
			wifiOnlyRadioButton.setChecked(setAutoUpload && setWiFiOnly);
			wifiAndCellularRadioButton.setChecked(setAutoUpload && !setWiFiOnly);
			wifiOnlyRadioButton.setEnabled(setAutoUpload);
			wifiAndCellularRadioButton.setEnabled(setAutoUpload);
			
			Log.i("UPLOAD_SET_TEST","AUTO UPLOAD-------->"+setAutoUpload);
			Log.i("UPLOAD_SET_TEST","WIFI ONLY---------->"+setWiFiOnly);
		
		}
				
	}
