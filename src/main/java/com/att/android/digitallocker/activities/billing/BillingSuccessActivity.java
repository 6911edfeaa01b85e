/*
 * Shows the billing success screen and reports RESULT_BILLING_FINISHED to its caller from creation
 * onward, so that result holds however the screen is left. The done button closes the screen. If
 * the launching intent carries the billingRestore or reactivate flag, the done button also starts
 * MainActivity.
 */
package com.att.android.digitallocker.activities.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.MainActivity;
import com.att.android.digitallocker.utils.DLConstants;

public class BillingSuccessActivity extends Activity {
    
    private static final String TAG = "DigitalLocker.BillingSuccessActivity";
    
    private Button mDoneButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billing_success);

        this.setupControl();
        this.createListeners();

        // Set before any user action, so the caller receives it whether the screen closes through
        // the done button or through Back.
        setResult(DLConstants.RESULT_BILLING_FINISHED);
    }

    protected void setupControl() {
        mDoneButton = (Button) findViewById(R.id.success_done_button);
    }

    protected void createListeners() {
        mDoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// finish out the activity
                finish();
                
                //Check if we came here from a billing restore or a reactivation.
                //If so, launch the Mainactivity.
	            if (getIntent().getBooleanExtra("billingRestore", false)
	                    || getIntent().getBooleanExtra("reactivate", false)) {
	            	//Launch MainActivity
		            Intent mainIntent = new Intent(BillingSuccessActivity.this, MainActivity.class);
		            // finish() above only schedules closing, so this activity can still start
		            // MainActivity from the same click.
		            BillingSuccessActivity.this.startActivity(mainIntent);
	            }
            }
        });
    }
    
}
