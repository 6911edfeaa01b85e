/*
 * Shows the music promotion prompt and closes it when its OK button is tapped. onCreate sets the
 * layout, then looks up the button, then attaches the listener.
 */
package com.att.android.digitallocker.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.att.android.digitallocker.R;

public class MusicPromotionPrmoptActivity extends Activity {
	
	private static final String TAG = "DigitalLocker.MusicPromotionPrmoptActivity";
	
	private Button okButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_promotion_prompt);
		// This must run before createListeners, which dereferences okButton.
		initializeControls();
		createListeners();
	}

	// Initializes controls/variables to be used to access their initialized objects
	private void initializeControls(){
		this.okButton = (Button) findViewById(R.id.music_promotion_ok_button);
	}
	// Creates event listeners for all components
	private void createListeners(){
		// Ok button listener...
		this.okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing is the prompt's only action.
				MusicPromotionPrmoptActivity.this.finish();
			}
		});
	}
	

}
