/*
 * Lets the user report a shared item as abusive. The screen takes the share id, resource name,
 * shared item and title from the intent extras. The R.id.bQ button passes the chosen reason, the
 * optional other-reason text, the description, the item name and the link to ReportAbuseManager,
 * then closes the screen. R.id.bK and Back close it without a report. A spinner listener keeps
 * reasonIndex and reason in step with the selection and shows the free-text field only for
 * "Other". Submit is refused with a toast while that field is shown and blank.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.report.abuse.ReportAbuseManager;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;

import java.io.Serializable;

import javax.inject.Inject;

public class ReportAbusiveContentScreenActivity extends
		BaseActivity implements View.OnClickListener, Constants {

	private ShareResourceDescriptionItem shareItem;
	private Serializable shareItemDto;
	private Spinner reasonSpinner;
	private EditText descriptionText;

	/**
	 * The spinner position last selected; on submit it is mapped to the reported reason through
	 * ReportAbuseManager.getReason.
	 */
	int reasonIndex;
	EditText otherReasonText;
	/**
	 * Text of the selected spinner entry; on submit it is replaced by the mapped reason.
	 */
	String reason;
	protected String shareUid;
    private String itemName;
    private String itemLink;
    protected String resourceName;


    @Inject
    ReportAbuseManager mReportAbuseManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Layout and views are set up only when getExited() is false; otherwise the view fields
		// stay null.
		if (!getExited()) {
			setContentView(R.layout.cP);

			shareUid = getIntent().getStringExtra("share_uid");

            resourceName = getIntent().getStringExtra("resource_name");

			// retrieve the shareItemDto send through intent extras
			shareItemDto = getIntent().getSerializableExtra("share_item_dto");
			// The cast yields null when the extra is absent.
			shareItem = (ShareResourceDescriptionItem) shareItemDto;

			String actionbarTitle = getIntent().getStringExtra("name");
			if (TextUtils.isEmpty(actionbarTitle)) {
				actionbarTitle = getString(R.string.pS);
			}

			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setLogo(R.drawable.A);
				actionBar.setTitle(actionbarTitle);

				actionBar.setHomeAsUpIndicator(R.drawable.aB);
			}

            if(shareItem!=null) {
                // The resource_name extra takes precedence over the item's own name; name and link
                // both stay null when no item was passed.
                if(resourceName!=null) {
                    itemName = resourceName;
                } else {
                    itemName = shareItem.getName();
                }
                itemLink = shareItem.getLocation();
            }
            new StringBuilder("ItemName =").append(itemName);
            new StringBuilder("ItemLink =").append(itemLink);

			((Button) findViewById(R.id.bQ)).setOnClickListener(
					this);
			((Button) findViewById(R.id.bK)).setOnClickListener(this);

			reasonSpinner = (Spinner) findViewById(R.id.nq);
			otherReasonText = (EditText) findViewById(R.id.lj);
			descriptionText = (EditText) findViewById(R.id.iq);

			reasonSpinner
					.setOnItemSelectedListener(new ReasonSelectedListener(this));
		
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bK) {
			finish();
		} else if (v.getId() == R.id.bQ) {
			if (mReportAbuseManager != null) {
				String otherReason = otherReasonText.getText().toString();
				// A blank entry in a visible Other field shows a toast and keeps the screen open.
				if (otherReasonText.getVisibility() == View.VISIBLE
						&& otherReason.trim().length() == 0) {
					Toast.makeText(this,
							R.string.oj,
							Toast.LENGTH_SHORT).show();

				} else {

						try {
							if (mInstrumentationManager != null) {
								mInstrumentationManager.sendTypedEvent("a",
										"ReportAbuseReason", reason);
							}
							if (mReportAbuseManager != null) {
								// The report sends the reason mapped from the index, not the
								// spinner's text.
								reason = ReportAbuseManager.getReason(reasonIndex);
								// With no item, the uid argument is null.
								mReportAbuseManager.reportAbuse(
										shareItem != null ? shareItem.getUid() : null, itemName,
										reason, otherReason,
										descriptionText.getText().toString(),
										itemLink);
							}
							// Reached only when no ModelException is thrown; if one is thrown, the
							// screen stays open.
							finish();
						} catch (ModelException e) {
							new StringBuilder("exception while backend update of the abusive content ").append(e.getMessage());
						}

					
				}
			}
		}

	}

	@Override
		public boolean onKeyDown(final int keyCode, final KeyEvent event)
		{
			boolean didHandle = false;
	
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				// An empty or missing share_uid also sends a ShareCreationCancelled action before
				// the screen closes.
				if(TextUtils.isEmpty(shareUid))
				{
	                mInstrumentationManager.sendAction("ShareCreationCancelled");
				}
                finish();
                didHandle = true;
			}
			else
			{
				didHandle = super.onKeyDown(keyCode, event);
			}
	
			return didHandle;
		}

	static class ReasonSelectedListener
			implements android.widget.AdapterView.OnItemSelectedListener
	{

		final ReportAbusiveContentScreenActivity activity;

		ReasonSelectedListener(ReportAbusiveContentScreenActivity context)
		{
			activity = context;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
		{
			activity.reasonIndex = pos;
			activity.reason = parent.getItemAtPosition(pos).toString();
			// The comparison ignores case. Choosing Other clears and focuses the field, and any
			// other choice clears it and hides it.
			if(activity.reason.equalsIgnoreCase("Other"))
			{
				activity.otherReasonText.setVisibility(View.VISIBLE);
				activity.otherReasonText.setText("");
				activity.otherReasonText.requestFocus();
				return;
			} else
			{
				activity.otherReasonText.setText("");
				activity.otherReasonText.setVisibility(View.GONE);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterview)
		{
		}
	}
}
