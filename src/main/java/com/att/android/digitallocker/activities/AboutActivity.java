/*
 * Shows the About screen: it picks one of two layouts by screen density, shows the app version,
 * and wires the terms and privacy rows to open their own screens. onCreate keeps a fixed order.
 * The layout is set first so that later view lookups find their views. Listeners are built before
 * initializeControls attaches them, and referenceControls caches the views that initializeControls
 * then configures.
 */
package com.att.android.digitallocker.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.application.DigitalLockerApplication;

import java.util.Calendar;

/**
 * Activity class for About Page.
 */
public class AboutActivity extends Activity {

    private static final String TAG = "DigitalLocker.AboutActivity";

    /**
     * Density in dots per inch that selects the vertical layout in setAdjustedLayout; every other
     * density gets the default layout.
     */
    private static final int SANTOS_DPI_DENSITY = 160;

    private Button mFeedbackButton;
    private View mTermsLink;
    private View mPrivacyLink;

    private View.OnClickListener mFeedbackButtonListener;
    private View.OnClickListener mTermsLinkListener;
    private View.OnClickListener mPrivacyLinkListener;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        // Must come before every findViewById call, because setContentView happens inside it;
        // without it those lookups would return null.
        setAdjustedLayout();
        DigitalLockerApplication app = (DigitalLockerApplication) getApplication();

        TextView version = (TextView) findViewById(R.id.version);
        version.setText(app.getVersion());

        // Builds the listeners before initializeControls runs, so that it attaches non-null
        // handlers rather than nulls.
        createListeners();

        referenceControls();
        initializeControls();
    }

    private void createListeners() {
        mFeedbackButtonListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startFeedbackActivity();
            }
        };

        mTermsLinkListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startTermsActivity();
            }
        };
        mPrivacyLinkListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startPrivacyPolicyActivity();
            }
        };

    }

    private void referenceControls() {
        mFeedbackButton = (Button) findViewById(R.id.feedbackButton);
        mTermsLink = findViewById(R.id.tnc);
        mPrivacyLink = findViewById(R.id.pp);
    }

    protected void startFeedbackActivity() {
        // Not implemented
    }

    private void initializeControls() {
        ((TextView) mTermsLink.findViewById(R.id.menuItem)).setText(R.string.about_page_terms_link);
        mTermsLink.setOnClickListener(mTermsLinkListener);

        // Kept in a local because its text may be replaced below with a colored span.
        TextView tv = (TextView) mPrivacyLink.findViewById(R.id.menuItem);
        tv.setText(R.string.about_page_privacy_link);

        Calendar calEndDate = Calendar.getInstance();
        calEndDate.set(2013, Calendar.AUGUST, 29);
        Calendar calNow = Calendar.getInstance();

        // Before the fixed cutoff, appends the privacy date string and colors characters 15
        // through 35 red (the end index 36 is exclusive); after the cutoff the plain label stays.
        if (calNow.before(calEndDate)) {
            SpannableString span = new SpannableString(tv.getText() + " "
                    + this.getString(R.string.privacy_policy_date));
            span.setSpan(new ForegroundColorSpan(Color.RED), 15, 36, 0);
            tv.setText(span);
        }
        mPrivacyLink.setOnClickListener(mPrivacyLinkListener);

        mFeedbackButton.setOnClickListener(mFeedbackButtonListener);
    }

    /**
     * Opens the terms screen with an explicit intent; the privacy row does the same below for its
     * own screen.
     */
    private void startTermsActivity() {
        Intent intent = new Intent(this, ViewTermsAndConditionsActivity.class);
        startActivity(intent);
    }

    private void startPrivacyPolicyActivity() {
        Intent intent = new Intent(this, ViewPrivacyPolicyActivity.class);
        startActivity(intent);
    }
    
    /**
     * Chooses the layout by exact density match. A display reporting 160 dpi gets about_vertical
     * with left-aligned row labels, while 240 dpi, for example, gets the default about layout.
     */
    private void setAdjustedLayout() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);

        if (displayMetrics.densityDpi == SANTOS_DPI_DENSITY) {
            setContentView(R.layout.about_vertical);
            View termsLink = findViewById(R.id.tnc);
            View privacyLink = findViewById(R.id.pp);
            
            ((TextView) termsLink.findViewById(R.id.menuItem)).setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            ((TextView) privacyLink.findViewById(R.id.menuItem)).setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            final int orientation = getResources().getConfiguration().orientation;
            // Only in landscape, and only with the vertical layout, the help link gets a left
            // padding of 27 pixels.
            if (Configuration.ORIENTATION_LANDSCAPE == orientation)
                findViewById(R.id.helpLink).setPadding(27, 0, 0, 0);
        } else {
            setContentView(R.layout.about);
        }
    }
}
