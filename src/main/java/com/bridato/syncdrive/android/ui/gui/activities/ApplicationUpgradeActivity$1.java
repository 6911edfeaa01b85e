package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.util.Log;

class ApplicationUpgradeActivity$1 implements View.OnClickListener {
    final ApplicationUpgradeActivity activity;

    ApplicationUpgradeActivity$1(final ApplicationUpgradeActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * The event is logged and the link opened only for the update button with a known URL. The
     * activity finishes in every case.
     */
    public void onClick(final View v) {
        final Log mLog = activity.mLog;
        new StringBuilder("onClick()").append(v.getId());
        if (v.getId() == R.id.oR && activity.updateUrl != null) {
            activity.mInstrumentationManager.sendAction("MandatoryUpdateActionTaken");
            final Intent openLinkIntent = new Intent("android.intent.action.VIEW", Uri.parse(activity.updateUrl));
            activity.startActivity(openLinkIntent);
        }
        activity.finish();
    }
}
