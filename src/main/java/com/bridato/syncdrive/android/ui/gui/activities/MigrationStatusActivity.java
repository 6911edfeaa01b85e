package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.migration.MigrationInfo;
import com.bridato.syncdrive.android.model.migration.Status;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.minonia.android.ui.widgets.DialogTitle;

import javax.inject.Inject;

/**
 * Tells the user that the account's files are being moved to the new storage (status pending or
 * in progress, as the server last reported it); the button or back closes it.
 */
public class MigrationStatusActivity extends WarningActivity {

    @Inject
    MigrationInfo mMigrationInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogTitle title = (DialogTitle) findViewById(R.id.warning_title);
        title.setTitle(getString(R.string.migration_status_title));
        title.setVisibility(View.VISIBLE);
        TextView body = (TextView) findViewById(R.id.warning_body);
        body.setText(mMigrationInfo.getStatus() == Status.inProgress ? R.string.migration_status_in_progress
                : R.string.migration_status_pending);
        body.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean isCancelable() {
        return true;
    }
}
