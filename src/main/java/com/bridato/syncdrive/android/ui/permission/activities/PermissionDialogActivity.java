/*
 * Shows a dialog-styled screen that explains a permission need and asks the system for runtime
 * permissions, then closes once an answer arrives. On devices below Android M it finishes straight
 * away. When initView runs, it reads the permission code and requested permissions from the
 * launching intent and closes at once if they are already held. It also fills in the text and
 * wires the buttons. A press on the primary button starts a request through PermissionManager. The
 * system reply comes back through onRequestPermissionsResult, which sets RESULT_OK or
 * RESULT_CANCELED from the mandatory permissions and finishes.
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

import com.bridato.syncdrive.android.model.permission.ActivityCompat;
import com.bridato.syncdrive.android.model.permission.IPermissionConstants;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.model.permission.PermissionRequest;
import com.bridato.syncdrive.android.model.permission.PermissionRequestFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.NabBaseActivity;
import com.minonia.android.ui.widgets.DialogButtons;
import com.minonia.android.ui.widgets.DialogTitle;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Dialog-looking activity that asks the system to grant permissions
 * and finish()'s when the result is obtained
 */
public class PermissionDialogActivity extends NabBaseActivity {

    private TextView messageView;
    int permissionCode;
    private DialogTitle titleView;

    @Inject
    ActivityCompat mActivityCompat;
    @Inject
    @Named("common_permissions")
    IPermissionConstants mPermissionConstants;
    @Inject
    PermissionManager mPermissionManager;
    @Inject
    PermissionRequestFactory mPermissionRequestFactory;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runtime permission prompts only exist from M on, so older devices have nothing to ask.
        // finish() only marks the activity to close, so setContentView below still runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finish();
        }
        setContentView(R.layout.permission_dialog);

    }

    @Override
    public void initView() {
        titleView = (DialogTitle) findViewById(R.id.dialog_title);
        final DialogButtons buttons = (DialogButtons) findViewById(R.id.dialog_buttons);
        messageView = (TextView) findViewById(R.id.dialog_message);
        messageView.setVisibility(View.VISIBLE);

        // When the extra is missing the code defaults to 1, so the write-permission title and text
        // are shown.
        permissionCode = getIntent().getIntExtra("permission_code", 1);
        final String [] askedPermissions = getIntent().getStringArrayExtra("requested_permissions");

        // A null permission array skips this early exit: the dialog stays open and the primary
        // button later requests the full set from mPermissionConstants.
        if (askedPermissions != null && mPermissionManager.hasAllPermissions(this, askedPermissions)) {
            finish();
            return;
        }
        // Looks at the mandatory permissions from mPermissionConstants, not at the requested
        // array, to decide whether a settings button is needed.
        boolean hasRequestedPermissionManualGrant =
            ActivityCompat.hasPermanentlyDeniedPermission(this, mPermissionConstants.getMandatoryPermissions());
        // Only code 1 sets a title and message; any other code leaves whatever the
        // permission_dialog layout already holds.
        switch (permissionCode) {
            case 1:
                final String writeTitle = getString(R.string.permission_write_title);
                final String writeDescription = getString(R.string.permission_write_description);
                titleView.setTitleText(writeTitle);
                messageView.setText(writeDescription);
                break;
            default:
                break;
        }
        // The settings button is added only when a mandatory permission counts as permanently
        // denied, since asking again would not bring up a system prompt.
        if (hasRequestedPermissionManualGrant) {
            buttons.setSecondaryButton(getString(R.string.permission_settings_button), new View.OnClickListener() {

                @Override
                public void onClick(final View view) {
                    switch (permissionCode) {
                        case 1:
                            // Opens the system details page for this package, where the user can
                            // grant permissions by hand.
                            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null)));
                        break;
                        default:
                            break;
                    }
                    // Runs for every code, so the dialog closes even when no settings page was
                    // opened.
                    finish();
                }
            });
        }

        buttons.setPrimaryButton(getString(R.string.permission_allow_button), new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // With an explicit list, the request goes through the manager and the answer is
                // awaited in onRequestPermissionsResult. Otherwise all permissions are requested
                // with code 0, and the dialog closes at once if that call returns false.
                if (askedPermissions != null) {
                    final PermissionRequest permissionRequest = PermissionRequestFactory.createRequest(askedPermissions);
                    mPermissionManager.handlePermissionRequest(PermissionDialogActivity.this, permissionRequest);
                } else if (!mPermissionManager.requestAllPermissions(PermissionDialogActivity.this, mPermissionConstants, 0)) {
                    finish();
                }
            }
        });
    }

    /**
     * Callback for the runtime permission API, finish when result received.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Hands the grant results to the manager before the permission state is checked.
        mPermissionManager.onPermissionsResult(requestCode, grantResults);
        // The result depends on the mandatory permissions only. For example, granting every
        // requested extra permission while one mandatory permission is still missing still gives
        // RESULT_CANCELED.
        if (mPermissionManager.hasAllPermissions(this, mPermissionConstants.getMandatoryPermissions())) {
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED, new Intent());
        }
        finish();
    }
}
