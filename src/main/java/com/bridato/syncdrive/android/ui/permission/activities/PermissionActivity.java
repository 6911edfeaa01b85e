/*
 * Picks a permission set from the intent extra, then either finishes at once with RESULT_OK, below
 * Android 6 or when the set's mandatory permissions are already held, or shows a dialog layout.
 * The primary button requests every permission of the set, and the secondary opens the app's page
 * in the system settings. The screen finishes with RESULT_OK as soon as the mandatory permissions
 * are held, whether after the request result or on coming back from settings, and with
 * RESULT_CANCELED when a request result leaves any of them missing.
 */
package com.bridato.syncdrive.android.ui.permission.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.permission.IPermissionConstants;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.NabBaseActivity;
import com.minonia.android.ui.widgets.DialogButtons;
import com.minonia.android.ui.widgets.DialogTitle;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Asks for the permissions of the device's role (extra "permissions_device_type": 10 source,
 * 11 target, 12 the app's common set). Finishes with RESULT_OK once the mandatory ones are
 * granted, RESULT_CANCELED otherwise; when they were denied for good it offers the settings.
 */
public class PermissionActivity extends NabBaseActivity {
    static final int DEVICE_TYPE_SOURCE = 10;
    static final int DEVICE_TYPE_TARGET = 11;
    static final int REQUEST_CODE = 41;

    @Inject @Named("source_permissions") IPermissionConstants mSourcePermissions;
    @Inject @Named("target_permissions") IPermissionConstants mTargetPermissions;
    @Inject @Named("common_permissions") IPermissionConstants mCommonPermissions;
    @Inject PermissionManager mPermissionManager;

    private IPermissionConstants permissionConstants;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any value other than 10 or 11 picks the common set, and so does a missing extra through
        // the default 12; for example 11 picks the target set.
        int deviceType = getIntent().getIntExtra("permissions_device_type", 12);
        permissionConstants = deviceType == DEVICE_TYPE_SOURCE ? mSourcePermissions
                : deviceType == DEVICE_TYPE_TARGET ? mTargetPermissions : mCommonPermissions;
        // Runtime permissions exist only from Android 6 (M); below it they are granted at install,
        // so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasMandatoryPermissions()) {
            setResult(Activity.RESULT_OK);
            finish();
            // Returning here skips setContentView, so the dialog layout is never inflated for a
            // screen that is already finishing.
            return;
        }
        setContentView(R.layout.permission_dialog);
    }

    private boolean hasMandatoryPermissions() {
        return mPermissionManager.hasAllPermissions(this, permissionConstants.getMandatoryPermissions());
    }

    @Override
    public void initView() {
        // Looks up views of the permission_dialog layout, so that layout must already be set.
        DialogTitle titleView = (DialogTitle) findViewById(R.id.dialog_title);
        TextView messageView = (TextView) findViewById(R.id.dialog_message);
        DialogButtons buttons = (DialogButtons) findViewById(R.id.dialog_buttons);
        titleView.setTitleText(getString(R.string.permission_dialog_title));
        messageView.setText(getString(R.string.permission_dialog_message));
        messageView.setVisibility(View.VISIBLE);
        buttons.setPrimaryButton(getString(R.string.permission_allow_button), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for all permissions of the set, optional ones included, under REQUEST_CODE;
                // the answer arrives in onRequestPermissionsResult.
                mPermissionManager.requestPermissions(PermissionActivity.this, permissionConstants.getAllPermissions(), REQUEST_CODE);
            }
        });
        buttons.setSecondaryButton(getString(R.string.permission_settings_button), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens this package's app-details page in the system settings, where permissions
                // can be granted by hand; onResume notices the change when the user comes back.
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null)));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finishes with RESULT_OK when the permissions were granted while this screen was hidden,
        // for example in the settings page.
        if (permissionConstants != null && hasMandatoryPermissions()) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode is not compared with REQUEST_CODE: every result is passed on, and the screen
        // finishes either way, with RESULT_CANCELED while a mandatory permission is still missing.
        mPermissionManager.onPermissionsResult(requestCode, grantResults);
        setResult(hasMandatoryPermissions() ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }
}
