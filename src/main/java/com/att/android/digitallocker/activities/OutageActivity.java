/*
 * Shown during a service outage, it checks the remote configuration's "is_outage" value
 * automatically every two minutes while resumed, and on demand through the Try Again button.
 * onResume schedules checkOutageTask on tryAgainHandler. Each run sends one configuration request,
 * and its reply schedules the next run only while mPolling is true, so onPause stops the cycle by
 * clearing the flag and removing pending runs. When a reply shows the outage has ended,
 * outageIsOver resets application state. It then logs in again with the saved session token or
 * opens sign-in, and this activity is finished in every case.
 */
package com.att.android.digitallocker.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.app.GetConfiguration;
import com.att.eds.digitallocker.bsca.actions.security.LoginWithToken;
import com.att.eds.digitallocker.bsca.model.BscaError;

/**
 * The outage screen; polls the configuration until the outage is over.
 * 
 */
public class OutageActivity extends Activity {

  /* Logging */
  private static final String TAG = "DigitalLocker.OutageActivity";

  private Button mTryAgainButton;

  private View.OnClickListener mTryAgainButtonListener;
  
  /** The number of milliseconds you want to wait before retrying the GetConfiguration API */
  private long tryAgainIntervalMillis = 120000;  // 2 minutes
  
  /**
   * Created with the no-argument constructor on the thread that builds the activity, so
   * checkOutageTask runs on that thread's looper.
   */
  Handler tryAgainHandler = new Handler();

  /** True between onResume and onPause; replies only schedule the next round while it is set. */
  private boolean mPolling = false;

  /**
   * Set to this activity in onCreate so the Runnable can build its adapter.
   */
  private Context mContext = null;
  
  /**
   * Each run creates a fresh listener and adapter and sends exactly one GetConfiguration request.
   */
  private Runnable checkOutageTask = new Runnable() {
    @Override
    public void run(){
      BSCAAdapter.OnActionListener getConfigListener = new BSCAAdapter.OnActionListener() {
        
        @Override
        public void onActionComplete(Action action) {
          if (action instanceof GetConfiguration) {
            GetConfiguration getConf = (GetConfiguration) action;
            if (getConf.isSuccessful()) {
              GetConfiguration.Response getConfResponse = (GetConfiguration.Response) getConf.getResponse();
              String isOutage = getConfResponse.getConfiguration().get("is_outage");
              // The match ignores case, so "y" also means the outage continues, while any other
              // value such as "N" ends it.
              if (isOutage.equalsIgnoreCase("Y")) {
                // Removing callbacks before posting keeps at most one run queued, even if a manual
                // check or an earlier post overlaps this one.
                tryAgainHandler.removeCallbacks(checkOutageTask);
                if (mPolling) tryAgainHandler.postDelayed(checkOutageTask, tryAgainIntervalMillis);
              } else {
                tryAgainHandler.removeCallbacks(checkOutageTask);
                //outage is over
                outageIsOver();
              }
            } else {
              // A failed request is retried after the same interval rather than being treated as
              // the end of the outage.
              tryAgainHandler.removeCallbacks(checkOutageTask);
              if (mPolling) tryAgainHandler.postDelayed(checkOutageTask, tryAgainIntervalMillis);
            }
          }
        }
      };

      GetConfiguration.Request getConf = new GetConfiguration.Request();

      BSCAAdapter bscaAdapter = new BSCAAdapter(mContext, false);
      bscaAdapter.setOnActionListener(getConfigListener);
      bscaAdapter.getConfigurationData(getConf);
    }
  };

  /**
   * Called when the activity is first created.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    Log.d(TAG, "onCreate()");
    super.onCreate(savedInstanceState);
    this.mContext = this;

    setContentView(R.layout.outage);

    createListeners();
    referenceControls();
    initializeControls();
  }

  private void createListeners() {
    mTryAgainButtonListener = new View.OnClickListener() {
      public void onClick(View v) {
        checkOutageStatusManually();
      }
    };
  }

  private void referenceControls() {
    mTryAgainButton = (Button) findViewById(R.id.outageTryAgainButton);
  }

  private void initializeControls() {
    mTryAgainButton.setOnClickListener(mTryAgainButtonListener);
  }

  /**
   * The manual check never touches the handler, so an ongoing outage or a failed request leaves
   * the scheduled polling unchanged.
   */
  protected void checkOutageStatusManually() {
    BSCAAdapter.OnActionListener getConfigurationListener = new BSCAAdapter.OnActionListener() {
      @Override
      public void onActionComplete(Action action) {
        if (action instanceof GetConfiguration) {
          GetConfiguration getConf = (GetConfiguration) action;
          if (getConf.isSuccessful()) {
            GetConfiguration.Response getConfResponse = (GetConfiguration.Response) getConf.getResponse();
            String isOutage = getConfResponse.getConfiguration().get("is_outage");
            if (isOutage.equalsIgnoreCase("Y")) {
              //Outage still in progress; don't do anything
            } else {
              outageIsOver();
            }
          }
        }
      }
    };
    
    GetConfiguration.Request getConf = new GetConfiguration.Request();

    BSCAAdapter bscaAdapter = new BSCAAdapter(this, true);
    bscaAdapter.setOnActionListener(getConfigurationListener);
    bscaAdapter.getConfigurationData(getConf);
  }

  protected void outageIsOver() {
    DigitalLockerApplication app = (DigitalLockerApplication) getApplication();
    // The customer is cleared first; a new Customer is created only after a successful token
    // login.
    app.setApplicationStartTime();
    app.setCustomer(null);
    if (app.getRememberMeOption()) {
      // For remember me
      String sessionToken = app.getSessionToken();          // Get last saved session token.
      // A null or empty saved token skips the login request and goes straight to sign-in.
      if (sessionToken != null && sessionToken.length() > 0) {
        LoginWithToken.Request loginWithToken = new LoginWithToken.Request();
        loginWithToken.setSessionToken(sessionToken);
        
        BSCAAdapter.OnActionListener getLoginWithTokenListener = new BSCAAdapter.OnActionListener() {
          
          @Override
          public void onActionComplete(Action action) {
            
            // If SUCCESS, go to Main Activity
            if (action instanceof LoginWithToken && action.isSuccessful()) {
              DigitalLockerApplication app = ((DigitalLockerApplication) getApplication());
              app.setCustomer(new Customer());
              Log.d(TAG, "LoginWithToken successful; starting MainActivity");
              startMainActivity();
            } else if (action instanceof LoginWithToken && action.getError() != null && action.getError().getErrorCode() == BscaError.NETWORK_ERROR) {
              // Network error; exit.
              Log.d(TAG, "LoginWithToken failed due to a network error; exiting");
              finish();
            } else {
              Log.d(TAG, "LoginWithToken not successful; starting SignInActivity");
              startSignInActivity();
            }
          }
        };

        BSCAAdapter bscaAdapter = new BSCAAdapter(this, true);
        bscaAdapter.setOnActionListener(getLoginWithTokenListener);
        bscaAdapter.loginWithToken(loginWithToken);
      } else {
        Log.d(TAG, "No sessionToken available; starting SignInActivity");
        startSignInActivity();
      }
    } else {
      startSignInActivity();
    }
  }
  
  /* (non-Javadoc)
   * 
   * Start polling for status
   * 
   * @see android.app.Activity#onResume()
   */
  @Override
  protected void onResume() {
    super.onResume();
    Log.d(TAG, "onResume()");
    
    // The flag is set before posting so that the first reply is allowed to schedule the next run.
    mPolling = true;
    // The first automatic check comes only after a full interval of 120000 ms (two minutes), not
    // immediately.
    tryAgainHandler.postDelayed(checkOutageTask, tryAgainIntervalMillis);
  }  
  
  /* (non-Javadoc)
   * 
   * Stop polling for status
   * 
   * @see android.app.Activity#onPause()
   */
  @Override
  protected void onPause() {
    super.onPause();
    Log.d(TAG, "onPause()");

    // Clearing the flag stops a reply that is still in flight from scheduling another run, and
    // removeCallbacks drops any run already queued.
    mPolling = false;
    tryAgainHandler.removeCallbacks(checkOutageTask);
  }
  
  /**
   * Start the SignInActivity class.
   */
  protected void startSignInActivity() {
    // This activity is finished after starting the next one, so it leaves the back stack.
    Intent mainIntent = new Intent(this, SignInActivity.class);
    startActivity(mainIntent);
    finish();
  }
  
  /**
   * Start the MainActivity class.
   */
  protected void startMainActivity() {
    Intent mainIntent = new Intent(this, MainActivity.class);
    startActivity(mainIntent);
    finish();
  }
}
