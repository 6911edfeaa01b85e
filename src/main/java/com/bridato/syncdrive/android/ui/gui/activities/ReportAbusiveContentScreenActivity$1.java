package com.bridato.syncdrive.android.ui.gui.activities;

import android.view.View;
import android.widget.AdapterView;

/**
 * Stores the spinner choice in the activity's reasonIndex and reason. The extra text field is
 * shown only for "Other".
 */
class ReportAbusiveContentScreenActivity$1
        implements android.widget.AdapterView.OnItemSelectedListener
{

    final ReportAbusiveContentScreenActivity activity;

    ReportAbusiveContentScreenActivity$1(ReportAbusiveContentScreenActivity context)
    {
        activity = context;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        activity.reasonIndex = pos;
        activity.reason = parent.getItemAtPosition(pos).toString();
        // The label is compared case-insensitively. The text field is cleared on both branches, so
        // old text is not carried over.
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
