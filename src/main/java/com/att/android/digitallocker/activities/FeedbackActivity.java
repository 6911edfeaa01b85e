/*
 * Shows a feedback screen whose whole label is one clickable span; a tap opens an email composer
 * addressed to the feedback address in resources, with a preset subject line.
 */
package com.att.android.digitallocker.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.att.android.digitallocker.R;

public class FeedbackActivity extends Activity {
    
    private final static String TAG = "DigitalLocker.Feedback";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);

        TextView email_feedback = (TextView)findViewById(R.id.email_feedback_label);
        // The text is set before the spannable copy is made, so the span range from zero to the
        // text length covers the entire label.
        email_feedback.setText(getString(R.string.email_feedback_label_text));
        // The label text becomes one clickable span, which mails the feedback address.
        Spannable spans = Spannable.Factory.getInstance().newSpannable(email_feedback.getText());
        ClickableSpan clickSpan = new ClickableSpan(){
            @Override
            public void onClick(View widget) {

                // ACTION_SENDTO with a mailto URI targets apps that handle email addresses and
                // carries the recipient inside the URI.
                Intent it = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
                        getString(R.string.email_feedback_address), null));

                it.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_feedback_subject_text));

                startActivity(it);

            }
            
            @Override
            public void updateDrawState(TextPaint ds) {
            	// Only delegates to ClickableSpan, so the default link styling is kept.
            	super.updateDrawState(ds);
            }
        };
        spans.setSpan(clickSpan, 0, email_feedback.getText().length(),
                Spanned.SPAN_POINT_MARK);
        email_feedback.setText(spans);
        // LinkMovementMethod passes taps on the TextView to the span; without it, onClick would
        // not fire.
        email_feedback.setMovementMethod(LinkMovementMethod.getInstance());
        email_feedback.setEnabled(true);
    }
    
}
