/*
 * Lets the user erase the device. It lists accounts whose names are email addresses, requests
 * device admin rights when the reset button is pressed, and on approval shows a warning dialog
 * whose confirm button calls wipeData. Admin rights are removed on cancel, when the admin request
 * is refused, after the wipe call, and when leaving by the up button.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.inject.Inject;

public class MCTFactoryResetActivity extends ContentTransferBaseActivity {

    DevicePolicyManager devicePolicyManager;
    ComponentName adminComponent;

    @Inject
    protected DialogFactory mDialogFactory;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        devicePolicyManager = (DevicePolicyManager)
                getSystemService(Context.DEVICE_POLICY_SERVICE);
        // adminComponent points at the nested ResetDataReceiver and is used both to request
        // activation and to remove it, so the two calls always refer to the same component.
        adminComponent = new ComponentName(this,
                MCTFactoryResetActivity.ResetDataReceiver.class);
        setContentView(R.layout.factory_reset);
        setActionBarTitle(R.string.factory_reset_title);

        final TextView accountName = (TextView) findViewById(R.id.accounts_label);
        final ListView lst = (ListView) findViewById(R.id.accounts_list);
        List<String> accounts = initServiceConnection();
        // With no matching accounts, both the list and its label are hidden.
        if (accounts.size() > 0) {
            lst.setAdapter(new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, accounts));
        } else
        {
            lst.setVisibility(View.GONE);
            accountName
            .setVisibility(View.GONE);
        }

        final Button factoryResetButton = (Button)
                findViewById(R.id.factory_reset_button);
        factoryResetButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       Intent intent = new Intent(
                               DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                                adminComponent);
                        intent.putExtra(
                                DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                                getString(R.string.factory_reset_explanation));
                        // The result comes back to onActivityResult with request code 47, which is
                        // where the confirmation dialog is built.
                        startActivityForResult(
                                intent,
                                ResetDataReceiver.REQUEST_CODE_START_ADMIN);

                    }
               });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Admin rights are removed before finishing, so leaving by the up button does not
                // keep the app active as an admin.
                removeDeviceAdmin();
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * An empty DeviceAdminReceiver subclass that serves as the admin component; it also holds the
     * request code used for activation.
     */
    public static class ResetDataReceiver extends DeviceAdminReceiver {
        public static final int REQUEST_CODE_START_ADMIN = 47;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case ResetDataReceiver.REQUEST_CODE_START_ADMIN:
            if (resultCode == RESULT_OK ) {
            final DialogInterface.OnClickListener wipeHandler =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // wipeData with flag 0 requests the erase with no extra options, and
                    // removeDeviceAdmin is called right after in the same handler.
                    devicePolicyManager.wipeData(0);
                    removeDeviceAdmin();
                }
            };
            final DialogInterface.OnClickListener cancelHandler =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                   removeDeviceAdmin();                }
            };

            // Confirm is bound to the wipe handler and cancel to the handler that only removes
            // admin rights.
            DialogDetails dialogDetails = new DialogDetails(this,
            DialogDetails.MessageType.WARNING,
            getString(R.string.factory_reset_dialog_title),
            getString(R.string.factory_reset_explanation),
            getString(R.string.factory_reset_confirm),
            wipeHandler, getString(R.string.factory_reset_cancel),
            cancelHandler);

            AlertDialog dialog = DialogFactory.buildAlertDialog(dialogDetails);
            // Setting the owner ties the dialog to this activity.
            dialog.setOwnerActivity(this);
            dialog.show();
            }
            else
            {

                // Any other result, such as the user declining activation, removes admin rights
                // again.
                removeDeviceAdmin();
            }
        break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    final void removeDeviceAdmin()
    {
        devicePolicyManager
        .removeActiveAdmin(adminComponent);
    }

    private List<String> initServiceConnection() {
        List<String> needers = new ArrayList<String>();
        final Pattern gmailPattern = Patterns.EMAIL_ADDRESS;
        final AccountManager accMan = AccountManager
                .get(getApplicationContext());
        Account[] accounts = accMan.getAccounts();

        for (Account account : accounts) {
            String userName = account.name;

            if (gmailPattern.matcher(userName).matches()) {
                needers.add(userName);
            }

        }
        return needers;

    }

    @Override
    protected final Object getLogger() {
        return "MCT_FactoryResetSource";
    }

}
