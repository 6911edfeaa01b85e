/*
 * Lists the device's contact accounts so the user can choose which ones are synced, and can also
 * start a SIM contact import. onResume checks contact permissions, then asks the NAB sync manager
 * for accounts. onNabCallSuccess applies the sync flags passed in the launching intent, builds the
 * adapter and may add a SIM import footer. Back or Home returns the edited accounts under
 * PARAM_ACCOUNTS. The import runs through a fragment, a progress dialog and
 * ImportSimResultHandler. That handler shares mProgressDialog with the account-loading spinner.
 */
package com.bridato.syncdrive.android.ui.nab;

import com.bridato.syncdrive.android.ui.R;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.NabResultHandlerEx;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.model.permission.PermissionConstant;
import com.bridato.syncdrive.android.model.permission.PermissionRequest.Builder;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails.MessageType;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.syncdrive.android.nab.api.NabAccount;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

public class SettingsContactAccountActivity extends BaseActivity implements NabResultHandler {
    /**
     * Extra key for the accounts read from the launching intent and for the edited accounts
     * returned as the result.
     */
    public static final String PARAM_ACCOUNTS = "accounts";
    static final String TAG = SettingsContactAccountActivity.class.getSimpleName();

    @Inject
    protected DialogFactory mDialogFactory;
    @Inject
    Provider<NabManager> mNabManager;
    @Inject
    SyncUtils mSyncUtils;

    private ListView mListViewContactAccount;
    private SettingsContactAccountActivity$SyncAccountAdapter mAccountAdapter;
    private View importSimFooterView;
    /**
     * Set to true by ImportCancelListener when the import progress dialog is cancelled.
     */
    boolean mImportCanceled;
    /**
     * Shared by the account-loading spinner and the import dialog. Each show replaces it, and
     * DismissProgressDialogTask sets it back to null.
     */
    protected ProgressDialog mProgressDialog;
    /**
     * Overlay that hosts the import fragment. It is hidden at start, shown by the footer click and
     * hidden again by onBackPressed.
     */
    View container;

    @Override
    protected void onCreate(final Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        setContentView(R.layout.dd);
        // When the base activity reports that it has exited, the list and container are not looked
        // up and stay null.
        if (getExited()) {
            return;
        }
        mListViewContactAccount = (ListView) findViewById(R.id.iM);
        setActionBarTitle(R.string.cL);
        container = findViewById(R.id.dh);
        container.setBackgroundColor(Color.WHITE);
        container.setVisibility(View.GONE);
    }

    private void addImportSimFooter() {
        // The footer is added at most once, and only when the R.bool.y resource is true.
        boolean showsIMportSim = getResources().getBoolean(R.bool.y);
        if (importSimFooterView != null || !showsIMportSim) {
            return;
        }
        // The footer reuses the account row layout, so the row checkbox is hidden here and R.id.mm
        // is shown instead.
        importSimFooterView = getLayoutInflater().inflate(R.layout.at,
                mListViewContactAccount, false);
        ((ImageView) importSimFooterView.findViewById(R.id.gx))
                .setImageResource(R.drawable.cj);
        String importSimText = getString(R.string.cG);
        ((TextView) importSimFooterView.findViewById(R.id.hw))
                .setText(importSimText);
        TextView importSimDesc = ((TextView) importSimFooterView
                .findViewById(R.id.iN));
        importSimDesc.setVisibility(View.VISIBLE);
        importSimDesc.setText(R.string.cH);
        importSimFooterView.findViewById(R.id.cj).setVisibility(
                View.GONE);
        importSimFooterView.findViewById(R.id.mm).setVisibility(
                View.VISIBLE);
        // A click on the footer opens the import fragment in the container.
        importSimFooterView
                .setOnClickListener(new ImportSimFooterClickListener(this));
        mListViewContactAccount.addFooterView(importSimFooterView);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without contact permissions, the request is made with code 2, and
        // onRequestPermissionsResult finishes the activity if it is refused. Accounts are fetched
        // only when permissions are already held, so loading waits for an onResume that has them.
        if (!mPermissionManager.hasContactPermissions()) {
            mPermissionManager.handlePermissionRequest(this, new Builder(2)
                    .permissions(PermissionConstant.CONTACT_PERMISSIONS)
                    .build());
        } else {
            handlePermissionsAndRetrieveAccounts();
        }
    }

    private void handlePermissionsAndRetrieveAccounts() {
        try {
            showProgressDialog(R.string.jT);
            // The result arrives through this activity's onNabCallSuccess or onNabCallFail, and
            // both close the spinner.
            mNabManager.get().getSyncManager().getSyncAccount(this);
        } catch (RuntimeException e) {
            dismissProgressDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posts the dismissal of any progress dialog still open.
        dismissProgressDialog();
    }

    @Override
    public void onBackPressed() {
        // A result is only set once accounts have loaded; a back press before that leaves the
        // result unset.
        if (mAccountAdapter != null) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(PARAM_ACCOUNTS, mAccountAdapter.toParcelableArray());
            setResult(RESULT_OK, resultIntent);
        }
        // When the import fragment is showing, it is removed and the container hidden before the
        // default back handling runs.
        Fragment frag =getSupportFragmentManager().findFragmentById(R.id.dh);
        if(frag!=null)
        {
            getSupportFragmentManager().beginTransaction().remove(frag).commit();
            container.setVisibility(View.GONE);
            super.onBackPressed();
        }
        else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home sets the same result as back, then the item is passed on to the base class as
        // usual.
        if (mAccountAdapter != null) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(PARAM_ACCOUNTS, mAccountAdapter.toParcelableArray());
                    setResult(RESULT_OK, resultIntent);
                    break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Linear search that uses NabAccount.equals and returns the first match. It returns null when
     * nothing matches, and each entry must be a NabAccount or the cast throws.
     */
    private NabAccount findAccount(NabAccount itemAccount, Parcelable[] accounts) {
        for (Parcelable parcelable : accounts) {
            NabAccount account = (NabAccount) parcelable;
            if (account.equals(itemAccount)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Builds a new cancellable spinner and stores it in mProgressDialog without closing any dialog
     * the field held before.
     */
    public void showProgressDialog(int resourceId) {
        String msg = getString(resourceId);
        mProgressDialog = new ProgressDialog(SettingsContactAccountActivity.this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    public void dismissProgressDialog() {
        // runOnUiThread runs the task at once on the UI thread and posts it from any other thread,
        // so this can be called from NAB callbacks.
        this.runOnUiThread(new DismissProgressDialogTask(this));
    }

    @Override
    public void onNabCallSuccess(NabActions nabActions, final Map<String, Object> result) {
        //noinspection unchecked
        List<NabAccount> accounts = (List<NabAccount>) result.get("nab_accounts");
        // Each fetched account that equals one passed in by the caller takes that stored sync
        // flag. Unmatched accounts keep the fetched flag, and with no extra nothing changes.
        Parcelable[] storedAccounts = getIntent().getParcelableArrayExtra(PARAM_ACCOUNTS);
        if (storedAccounts != null) {
            for (NabAccount itemAccount : accounts) {
                NabAccount storedAccount = findAccount(itemAccount, storedAccounts);
                if (storedAccount != null) {
                    itemAccount.setSynced(storedAccount.isSynced());
                }
            }
        }
        mAccountAdapter = new SettingsContactAccountActivity$SyncAccountAdapter(this,
                this, R.layout.at, accounts);
        // The SIM footer is offered only when at least one account is synced. It is added before
        // setAdapter, the order older ListView versions require for footers.
        if (mAccountAdapter.getCheckedCount() > 0) {
            addImportSimFooter();
        }
        mListViewContactAccount.setAdapter(mAccountAdapter);
        mListViewContactAccount.setVisibility(View.VISIBLE);
        dismissProgressDialog();
    }

    @Override
    public void onNabCallFail(NabException nabException) {
        // A failed fetch only closes the spinner; no list is shown.
        dismissProgressDialog();
    }

    final void triggerImportSim() {
        // Replaces mProgressDialog with a non-cancellable, indeterminate dialog whose negative
        // button only dismisses it. The first progress callback switches it to a determinate bar.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setOwnerActivity(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.oc),
                new ImportCancelButtonListener(this)
        );
        mProgressDialog.setOnCancelListener(new ImportCancelListener(this));

        mProgressDialog.setTitle(getString(R.string.jp));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.show();
        // The dialog's buttons exist only after show, so the button colour is set here and not
        // before.
        mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(ContextCompat.getColor(this, R.color.D));

        final Map<String, Object> params = new HashMap<>();
        try {
            // An empty parameter map is passed. Progress, success and failure all come back
            // through one ImportSimResultHandler.
            mNabManager.get().importData(params, new ImportSimResultHandler(this));
        } catch (RuntimeException nabException) {
            new ImportSimResultHandler(this).onNabCallFail(null);
        }

    }

    public void onImportSimSuccess(final NabActions nabActions, final Map<String, Object> map) {
        // A missing count is read as 0. A present value must be a Long, or the cast throws.
        long contactsToImport = map.get("nab_contacts_to_import") == null ? 0
                : (Long) map.get("nab_contacts_to_import");
        // Example: with 5 to import and 3 imported, R.string.jr is shown formatted with 3. With 0
        // to import, R.string.jt is shown whatever the imported count.
        if (contactsToImport == 0) {
            // nothing to import
            showMessageDialog(getString(R.string.jt), getString(R.string.tu),
                    null, null);
        } else {
            long imported = map.get("nab_contacts_imported") == null ? 0
                    : (Long) map.get("nab_contacts_imported");
            showMessageDialog(
                    getString(R.string.jr, imported),
                    getString(R.string.tu), null, null);
        }
        // After an import, the footer shows a checked, disabled box in place of its R.id.mm view
        // and stops responding to clicks, so the import cannot be started from it again.
        if (importSimFooterView != null) {
            CheckBox check = (CheckBox) importSimFooterView
                    .findViewById(R.id.cr);
            check.setVisibility(View.VISIBLE);
            check.setChecked(true);
            check.setEnabled(false);
            importSimFooterView.findViewById(R.id.mm).setVisibility(
                    View.GONE);
            importSimFooterView.setOnClickListener(null);
        }
    }

    final void showMessageDialog(String title, String message, String buttonText,
                                 DialogInterface.OnClickListener listener) {
        // Skipped while the activity is finishing, so no dialog is shown for a closing screen.
        if (!isFinishing()) {
            // All callers shown pass null for both the button text and the listener, so the dialog
            // uses whatever defaults DialogDetails gives.
            CustomAlertDialog alertDialog = DialogFactory.buildAlertDialog(new DialogDetails(
                    this,
                    DialogDetails.MessageType.INFORMATION,
                    getString(R.string.cH),
                    title,
                    message,
                    listener,
                    buttonText,
                    listener));
            alertDialog.setCancelable(true);
            alertDialog.setOwnerActivity(this);
            alertDialog.setOnDismissListener(new MessageDialogDismissListener(this));
            alertDialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        mPermissionManager.onPermissionsResult(requestCode, grantResults);
        // Only request code 2, the contact request made in onResume, is handled. If permission is
        // refused, R.string.cJ is shown and the screen closes.
        switch (requestCode) {
            case 2: {
                boolean hasPermission = mPermissionManager.hasAllPermissions(this,
                        PermissionConstant.CONTACT_PERMISSIONS);
                if (!hasPermission) {
                    Toast.makeText(this, R.string.cJ, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
    }

    final boolean isNonMinoniaAccount(TextView subtitle, NabAccount account) {
        // False when there is no subtitle view, or when the account name or the subtitle's current
        // text equals ExampleVendor, ignoring case. A null account name passes, since
        // equalsIgnoreCase returns false for null.
        return subtitle != null
                && !"ExampleVendor".equalsIgnoreCase(account.getAccountName())
                && !"ExampleVendor".equalsIgnoreCase(subtitle.getText().toString())
                ;
    }

    /**
     * True when the title view exists and its already-set text differs, ignoring case, from
     * R.string.oP.
     */
    final boolean isNonPhoneAccount(TextView title) {
        return title != null
                && !title.getText().toString().equalsIgnoreCase(getString(R.string.oP))
                ;

    }

    static class ImportSimFooterClickListener implements View.OnClickListener {
        final SettingsContactAccountActivity activity;

        ImportSimFooterClickListener(SettingsContactAccountActivity settingscontactaccountactivity) {
            activity = settingscontactaccountactivity;
        }

        @Override
        public void onClick(View v) {
            // Making the container clickable lets it take touches, so they do not reach the list
            // beneath it.
            activity.container.setVisibility(View.VISIBLE);
            activity.container.setClickable(true);
            // The back stack entry lets back remove the fragment, and onBackPressed also hides the
            // container again.
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.dh, new SettingsContactAccountActivity$ImportSimFragment(), SettingsContactAccountActivity$ImportSimFragment.class.getName()).addToBackStack(null).commit();
        }
    }

    static class DismissProgressDialogTask implements Runnable {
        final SettingsContactAccountActivity activity;

        DismissProgressDialogTask(SettingsContactAccountActivity settingscontactaccountactivity) {
            activity = settingscontactaccountactivity;
        }

        @Override
        public void run() {
            // Hides, dismisses and then clears the shared field. Any exception is swallowed and
            // leaves the field set, and a null field makes this do nothing.
            if (activity.mProgressDialog != null) {
                try {
                    activity.mProgressDialog.hide();
                    activity.mProgressDialog.dismiss();
                    activity.mProgressDialog = null;
                    return;
                } catch (Exception e) {
                    // ignored
                    return;
                }
            }
        }
    }

    static class ImportCancelButtonListener implements android.content.DialogInterface.OnClickListener {
        final SettingsContactAccountActivity activity;

        ImportCancelButtonListener(SettingsContactAccountActivity settingscontactaccountactivity) {
            activity = settingscontactaccountactivity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // dismiss, unlike cancel, does not call the dialog's OnCancelListener, so this button
            // does not set mImportCanceled.
            dialog.dismiss();
        }
    }

    static class ImportCancelListener implements android.content.DialogInterface.OnCancelListener {
        final SettingsContactAccountActivity activity;

        ImportCancelListener(SettingsContactAccountActivity settingscontactaccountactivity) {
            activity = settingscontactaccountactivity;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Runs only when the dialog is cancelled, not when it is merely dismissed.
            activity.mImportCanceled = true;
        }
    }

    static class ImportFailureMessageTask implements Runnable {
        final ImportSimResultHandler handler;

        ImportFailureMessageTask(ImportSimResultHandler importHandler) {
            handler = importHandler;
        }

        @Override
        public void run() {
            // Builds a dialog, so it must run on the UI thread; ImportSimResultHandler posts it
            // with runOnUiThread.
            handler.activity.showMessageDialog(handler.activity.getString(R.string.js), handler.activity.getString(R.string.tt), null, null);
        }
    }

    static class ImportSimResultHandler implements NabResultHandlerEx {

        final SettingsContactAccountActivity activity;

        ImportSimResultHandler(SettingsContactAccountActivity settingscontactaccountactivity) {
            activity = settingscontactaccountactivity;
        }

        @Override
        public void onNabCallProgress(long total, long current, String title) {
            // Updates are dropped once the field has been cleared. The counts are cast to int.
            // Example: total 40 and current 10 show a bar at 10 of 40.
            if (activity.mProgressDialog != null) {
                activity.mProgressDialog.setMessage(title);
                activity.mProgressDialog.setIndeterminate(false);
                activity.mProgressDialog.setProgress((int) current);
                activity.mProgressDialog.setMax((int) total);
            }
        }

        @Override
        public void onNabCallSuccess(NabActions actions, Map<String, Object> result) {
            activity.dismissProgressDialog();
            // A null result map is treated as a failure, so the failure message is shown.
            if (result == null) {
                onNabCallFail(null);
            } else {
                activity.onImportSimSuccess(actions, result);
            }
        }

        @Override
        public void onNabCallFail(NabException error) {
            activity.dismissProgressDialog();
            // The dismissal and the message task go through runOnUiThread in this order, so the
            // failure message comes after the progress dialog is closed.
            activity.runOnUiThread(new ImportFailureMessageTask(this));

        }
    }

    static class MessageDialogDismissListener implements android.content.DialogInterface.OnDismissListener {

        final SettingsContactAccountActivity activity;
        MessageDialogDismissListener(SettingsContactAccountActivity settingscontactaccountactivity) {
            activity = settingscontactaccountactivity;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {

        }
    }

    static class ImportSimStartClickListener implements android.view.View.OnClickListener {
        final SettingsContactAccountActivity$ImportSimFragment fragment;
        ImportSimStartClickListener(SettingsContactAccountActivity$ImportSimFragment importsimfragment) {
            fragment = importsimfragment;
        }

        @Override
        public void onClick(View view) {
            // Back first removes the fragment, hides the container and sets the accounts result;
            // only then is the import dialog built.
            fragment.mActivity.onBackPressed();
            fragment.mActivity.triggerImportSim();
        }
    }

    /**
     * Checkbox click of a row: the row's account takes the box's state, the count of synced accounts
     * follows, and the list is redrawn (so that the last synced account's box is disabled).
     */
    static class AccountCheckBoxClickListener implements View.OnClickListener {
        final SettingsContactAccountActivity$SyncAccountAdapter$Holder holder;
        final SettingsContactAccountActivity$SyncAccountAdapter adapter;

        AccountCheckBoxClickListener(SettingsContactAccountActivity$SyncAccountAdapter$Holder holder,
                SettingsContactAccountActivity$SyncAccountAdapter adapter) {
            this.holder = holder;
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            NabAccount account = adapter.accounts.get(holder.position);
            // The box has already toggled when onClick runs, so isChecked gives the new state.
            boolean checked = holder.checkBox.isChecked();
            // The count moves only when the flag really changes, so repeated clicks do not change
            // it twice. Example: with two synced, unchecking one leaves 1, and the redraw disables
            // the remaining box.
            if (account.isSynced() != checked) {
                account.setSynced(checked);
                adapter.checkedCount += checked ? 1 : -1;
            }
            adapter.notifyDataSetChanged();
        }
    }
}
