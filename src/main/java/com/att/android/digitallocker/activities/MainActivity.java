/*
 * Builds the signed-in tabbed screen: onCreate reads the launch extras, turns on first-time help
 * after a fresh registration, then createTabs installs the tab host listener, adds four tabs each
 * backed by its own activity, and selects the first. Only the Home tab receives forwarded extras
 * (the manual upload flag, remember-me and password). The tab host lives in a public static field,
 * so any code can reach it, and each newly created instance overwrites it. Back moves the whole
 * task to the background instead of closing this screen.
 */
package com.att.android.digitallocker.activities;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.tabs.AccountActivity;
import com.att.android.digitallocker.activities.tabs.HomeActivity;
import com.att.android.digitallocker.activities.tabs.MyLockerActivity;
import com.att.android.digitallocker.activities.tabs.SharedByMeActivity;
import com.att.android.digitallocker.application.DigitalLockerApplication;

/**
 * Main Activity Class - Main view of Digital Locker application. It contains
 * the tabs for Home My Locker, Shared, and Account views.
 */
public class MainActivity extends TabActivity {
    
	private static final String TAG = "DigitalLocker.MainActivity";

    /** Tab Host control variable.*/
    public static TabHost mTabHost;
    
    /**
     * Copied from the launching intent's "manualUpload" extra and forwarded only to the Home tab,
     * so it must be set before createTabs runs.
     */
    private boolean invokedFromManualUpload;
	
	/**
	 * Set in onCreate before the tabs are built; createIndicatorView dereferences it for every
	 * tab.
	 */
	private LayoutInflater mInflater;
    
    /**
     * Reused by each setupTab method, so after createTabs it holds the Account tab's intent.
     */
    Intent intent;
    
    TabHost.OnTabChangeListener tabChangeListener;
    
    /**
     * Creates main activity view.
     * 
     * @param savedInstanceState  application saved state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
       
    	Log.d(TAG, "onCreate()");
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.main);


        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Defaults to false when the extra is absent, as on a normal sign-in.
        boolean fromRegistration = getIntent().getBooleanExtra("FROM_REGISTRATION", false);
        DigitalLockerApplication app = (DigitalLockerApplication) getApplication();

        if(fromRegistration){
    		// user just registered
    		app.enableFirstTimeUseHelp(true);
    		app.onUserIdChanged();
    	}
        

        // Must be read before createTabs below, because setupTabHome copies it into the Home tab's
        // intent.
        invokedFromManualUpload = getIntent().getBooleanExtra("manualUpload", false);
       
        // Orientation is checked only here at creation, so the tab layout follows the orientation
        // at the time the activity was built.
        createTabs(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
  
    }
    
    @Override
	public void onBackPressed() {
    	// Move the task to the back instead of finishing the activity.
    	moveTaskToBack( true );
	}

	private void createTabs(boolean isLandscape){
        // Must run first: it assigns mTabHost, which every setupTab method and the current-tab
        // call use.
        setupTabHost();
        setupTabHome("Home");
        setupTabMyLocker("My Locker");
        setupTabShared("Shared");
        setupTabAccount("Account");
        
        // Index 0 is Home, because tabs are indexed in the order they were added above.
        mTabHost.setCurrentTab(0);
        
        // In landscape, lay the tabs out vertically.
        if(isLandscape)
        {
        	mTabHost.getTabWidget().setOrientation(LinearLayout.VERTICAL);
		    mTabHost.getTabWidget().setVerticalGravity(Gravity.CENTER_VERTICAL);
        }
    }
	
    private View createIndicatorView(TabHost tabHost, CharSequence label, Drawable icon) {
	    // The tab widget is passed only for layout parameters (attachToRoot is false); the TabSpec
	    // attaches the view itself.
	    final View tabIndicator = mInflater.inflate(R.layout.dl_tabs_bg, tabHost.getTabWidget(), false);
	    final TextView tv = (TextView) tabIndicator.findViewById(R.id.tabsText);
	    tv.setText(label);
	    final ImageView iconView = (ImageView) tabIndicator.findViewById(R.id.icon);
	    iconView.setImageDrawable(icon);
	    return tabIndicator;
	}
	
    /**
     * Adds the 'Home' tab showing the Home activity.
     */
    private void setupTabHome(String tabName) {
    	intent = new Intent().setClass(this, HomeActivity.class);
        
    	View tabview = createIndicatorView(mTabHost, tabName, getResources().getDrawable(R.drawable.tab_home));
    	
    	intent.putExtra("manualUpload", invokedFromManualUpload); 
		// An absent extra yields false for REMEMBER_ME and null for USER_PWD, and those values are
		// forwarded as they are.
		intent.putExtra("REMEMBER_ME", getIntent().getBooleanExtra("REMEMBER_ME", false));
		intent.putExtra("USER_PWD", getIntent().getStringExtra("USER_PWD"));
		

    	// The tab name serves as the tab's tag and, through createIndicatorView, as its visible
    	// label.
    	TabHost.TabSpec setContent = mTabHost.newTabSpec(tabName).setIndicator(tabview).setContent(intent);
        mTabHost.addTab(setContent);
    }

    /**
     * Adds the 'My Locker' tab showing the My Locker activity.
     */
    private void setupTabMyLocker(String tabName) {

        intent = new Intent().setClass(this, MyLockerActivity.class);
        
        View tabview = createIndicatorView(mTabHost, tabName, getResources().getDrawable(R.drawable.tab_mylocker));

        TabHost.TabSpec setContent = mTabHost.newTabSpec(tabName).setIndicator(tabview).setContent(intent);
        mTabHost.addTab(setContent);
    }
    
    /**
     * Adds the 'Shared' tab showing the Shared activity.
     */
    private void setupTabShared(String tabName) {

        intent = new Intent().setClass(this, SharedByMeActivity.class);
        
        View tabview = createIndicatorView(mTabHost, tabName, getResources().getDrawable(R.drawable.tab_shared));
    	
        TabHost.TabSpec setContent = mTabHost.newTabSpec(tabName).setIndicator(tabview).setContent(intent);
        mTabHost.addTab(setContent);
    }
    
    /**
     * Adds the 'Account' tab showing the Account activity.
     */
    private void setupTabAccount(String tabName) {

        intent = new Intent().setClass(this, AccountActivity.class);
        
        View tabview = createIndicatorView(mTabHost, tabName, getResources().getDrawable(R.drawable.tab_account));
    	
        TabHost.TabSpec setContent = mTabHost.newTabSpec(tabName).setIndicator(tabview).setContent(intent);
        mTabHost.addTab(setContent);
    }
    
    /**
     * Sets up the tab host and hides the soft keyboard when the tab changes.
     */
    private void setupTabHost(){
    	
    	mTabHost = getTabHost();
    	
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
    		@Override
    		public void onTabChanged(String tabId) {
    			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    			// Uses the tab host's window token, so the keyboard closes no matter which tab's
    			// field had focus.
    			imm.hideSoftInputFromWindow(mTabHost.getApplicationWindowToken(), 0);
    		}
		});	
    	
    }
    
}
