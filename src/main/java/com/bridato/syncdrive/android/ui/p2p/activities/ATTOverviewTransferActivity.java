/*
 * Builds the startup landing screen: a swipeable tutor pager filled from a text array, a button
 * that starts the background scan, a button that checks debug properties, and an about text whose
 * marked tokens become links to the about, terms and privacy screens. All setup happens once in
 * onCreate. It runs through the base class's onStartup first and ends by showing the battery level
 * warning.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.p2p.adapters.MctTutorAdapter;
import com.minonia.android.ui.widgets.SwiperControl;
import com.minonia.util.Log;

import javax.inject.Inject;

public class ATTOverviewTransferActivity extends MctAbstractStartupActivity {

    @Inject
    Log mLog;

    @Inject
    SpanTokensHelper mSpanTokensHelper;

    @Override
    protected final Object getLogger() {
        return "MCT_LandingPage";
    }

    /**
     * The base class's onStartup is called here instead of super.onCreate, so the lint check for a
     * missing super call is silenced on this method.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onStartup(savedInstanceState, true);

        setContentView(R.layout.ab);

        // The pager is given an adapter built over the whole text array. The tutor views are built
        // with the flag false before the adapter is set.
        SwiperControl pager = (SwiperControl) findViewById(R.id.nE);
        CharSequence[] swipeTexts = getResources().getTextArray(R.array.v);
        MctTutorAdapter adapter = new MctTutorAdapter(this, swipeTexts);
        adapter.buildTutorViews(false);
        pager.setAdapter(adapter);
        Button next = (Button) findViewById(R.id.ij);

        next.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startBackgroundScan();
            }
        });
        Button debugProperties = (Button) findViewById(R.id.ik);

        debugProperties.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkDebugProperties();
            }
        });
        TextView aboutText = (TextView) findViewById(R.id.ol);
        // The color is read once and kept final so the three anonymous spans below can capture it.
        // Each of them draws its link underlined in this color.
        final int color = getResources().getColor(R.color.F);

        CharSequence aboutTextString = getString(R.string.ms);
        // Each call works on the result of the previous one, so the links for "**", "##" and "$$"
        // all end up in the single string set on the TextView. The call order is the order in
        // which the spans are applied.
        aboutTextString = SpanTokensHelper.replaceTokensWithSpans(aboutTextString, "**", new ClickableSpan() {

            @Override
            public void onClick(View view) {
                // The intent names its target through the application context but is started from
                // this activity, so no new-task flag is needed.
                Intent intent = new Intent(getApplicationContext(), MctAboutActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
                ds.setColor(color);
            }
        });
        aboutTextString = SpanTokensHelper.replaceTokensWithSpans(aboutTextString, "##", new ClickableSpan() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MctTermsOfService.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
                ds.setColor(color);
            }
        });
        aboutTextString = SpanTokensHelper.replaceTokensWithSpans(aboutTextString, "$$", new ClickableSpan() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MctPrivacy.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
                ds.setColor(color);
            }
        });
        aboutText.setText(aboutTextString);
        // Without LinkMovementMethod the ClickableSpans are still drawn, but taps on them never
        // reach their onClick.
        aboutText.setMovementMethod(LinkMovementMethod.getInstance());

        // The battery warning is shown last, after the pager, buttons and links are all in place.
        showBatteryLevelWarning();
    }
}
