/*
 * Shows a dialog-style message with an optional title, which is hidden when absent. The body comes
 * from the "msgArray" string-array resource, one bullet per entry, or else from the "msgString"
 * string resource, and the button closes the screen.
 */
package com.att.android.digitallocker.activities.common;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.DLBaseActivity;

public class PopupActivity extends DLBaseActivity {
    private TextView mMessage;
    private TextView mTitle;
    private Button mCloseButton;
    private static final String TAG = "DigitalLocker.PopupActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG,"calling onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup);
        mMessage = (TextView) findViewById(R.id.message);
        mTitle = (TextView) findViewById(R.id.title);
        mCloseButton = (Button) findViewById(R.id.button);
        String title = getIntent().getStringExtra("title");
        // -1 means no array was passed; then "msgString" is tried, and without either the message
        // keeps the layout's text.
        int resID = getIntent().getIntExtra("msgArray", -1);
        if (title != null) {
            mTitle.setText(title);
        } else {
        	mTitle.setVisibility(View.GONE);
        }

        if ( resID != -1) {
            String[] stockArr = getResources().getStringArray(resID);

            // Each entry gets a 15 px bullet gap and a trailing newline, so the text ends with a
            // newline.
            final int gapWidth = 15;
            CharSequence all = "";
            for (String s : stockArr) {
                SpannableString ss = new SpannableString(s);
                ss.setSpan(new BulletSpan(gapWidth), 0, ss.length(), 0);
                all = TextUtils.concat(all, ss,"\n");
            }
            mMessage.setText(all);
        } else {
            resID = getIntent().getIntExtra("msgString", -1);
            if ( resID != -1) {
                mMessage.setText(resID);
            }
        }
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                finish();
            }
        });
    }
}
