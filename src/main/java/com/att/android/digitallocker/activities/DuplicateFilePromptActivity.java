/*
 * Asks the user what to do with duplicate files in an upload and reports the choice as the
 * activity result. onCreate inflates the layout and binds the views, then initialise reads the
 * counts from the launching intent and wires the buttons, and only then does setMessage pick the
 * text, because it depends on the counts initialise stored. Choosing upload returns RESULT_OK with
 * update_dups set to true. Declining either subtracts the duplicates' size from the application's
 * upload size and returns update_dups false, or cancels, depending on the no_dups_upload extra.
 */
package com.att.android.digitallocker.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.application.DigitalLockerApplication;

public class DuplicateFilePromptActivity extends Activity {

	private static String TAG = "digitallocker.DuplicateFilePromptActivity";

	private long mDuplicateCount = 0L;
	private long mItemCount = 0L;

	private TextView mMesageText = null;
	private Button mPositiveButton = null;
	private Button mNegativeButton = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.duplicate_file_prompt);
		createReference();
		initialise();
		setMessage();

	}

	private void createReference() {
		mMesageText = (TextView) findViewById(R.id.messageText);
		mPositiveButton = (Button) findViewById(R.id.positiveButton);
		mNegativeButton = (Button) findViewById(R.id.negativeButton);

		findViewById(R.id.titleText).setVisibility(View.GONE);
	}

	private void setMessage() {
		// Choosing the single or multiple duplicate message.
		if (mDuplicateCount == 1 && mItemCount == 1) {
			mMesageText.setText(getString(R.string.duplicate_file));
		} else {
			mMesageText.setText(getString(R.string.duplicate_files));
		}
		// Positive Button Label
		mPositiveButton.setText(getString(R.string.upload_duplicate));

		// Checking for the Negative Button.
		if (getIntent().getBooleanExtra("no_dups_upload", true)) {
			mNegativeButton.setText(getString(R.string.do_not_upload_duplicate));
		} else {
			mNegativeButton.setText(getString(R.string.cancel));
		}

	}

	private void initialise() {

		// Initialising the params from the calling intent.
		mItemCount = getIntent().getLongExtra("upload_file_count", 0L);
		mDuplicateCount = getIntent().getLongExtra("duplicate_file_count", 0L);

		mPositiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("update_dups", true);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		mNegativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getIntent().getBooleanExtra("no_dups_upload", true)) {
					long dupUploadSize = getIntent()
							.getLongExtra("dup_upload_size", 0L);
					DigitalLockerApplication app = (DigitalLockerApplication) getApplicationContext();
					// Removes the declined duplicates' size from the application-wide total; for
					// example, a total of 50000 minus 20000 of duplicates leaves 30000.
					app.setUploadSize(app.getUploadSize() - dupUploadSize);

					Intent intent = new Intent();
					intent.putExtra("update_dups", false);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					setResult(RESULT_CANCELED);
					finish();
				}

			}
		});

	}

}
