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

/**
 * Settings screen that lists the contact accounts from the sync manager, each with a sync
 * checkbox. The edited list goes back to the caller as a Parcelable array under PARAM_ACCOUNTS.
 */
public class SettingsContactAccountActivity extends BaseActivity implements NabResultHandler {
    /**
     * This key is used both to read the stored accounts from the launching intent and to return
     * the edited list in the result intent.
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
    boolean mImportCanceled;
    protected ProgressDialog mProgressDialog;
    View container;

    @Override
    protected void onCreate(final Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        setContentView(R.layout.dd);
        // On this early return no views are looked up, so mListViewContactAccount and container
        // stay null.
        if (getExited()) {
            return;
        }
        mListViewContactAccount = (ListView) findViewById(R.id.iM);
        setActionBarTitle(R.string.cL);
        // The container holds the import fragment. It stays hidden until the footer is tapped, and
        // onBackPressed hides it again.
        container = findViewById(R.id.dh);
        container.setBackgroundColor(Color.WHITE);
        container.setVisibility(View.GONE);
    }

    /**
     * Adds the SIM import row as a list footer at most once. It is skipped when the boolean
     * resource is false or the footer already exists, because onNabCallSuccess runs again after
     * every resume.
     */
    private void addImportSimFooter() {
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
        importSimFooterView
                .setOnClickListener(new SettingsContactAccountActivity$1(this));
        mListViewContactAccount.addFooterView(importSimFooterView);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Request code 2 must match the case in onRequestPermissionsResult. Accounts are retrieved
        // only once permissions are held, and again on every resume.
        if (!mPermissionManager.hasContactPermissions()) {
            mPermissionManager.handlePermissionRequest(this, new Builder(2)
                    .permissions(PermissionConstant.CONTACT_PERMISSIONS)
                    .build());
        } else {
            handlePermissionsAndRetrieveAccounts();
        }
    }

    /**
     * The spinner is shown before the asynchronous call. onNabCallSuccess and onNabCallFail both
     * dismiss it.
     */
    private void handlePermissionsAndRetrieveAccounts() {
        try {
            showProgressDialog(R.string.jT);
            mNabManager.get().getSyncManager().getSyncAccount(this);
        } catch (RuntimeException e) {
            dismissProgressDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissal is posted to the UI thread, so it runs after onDestroy returns.
        dismissProgressDialog();
    }

    /**
     * A RESULT_OK with the current checked state is set only once accounts have loaded. While the
     * import fragment is showing, it is removed and the container hidden before the default back
     * handling.
     */
    @Override
    public void onBackPressed() {
        if (mAccountAdapter != null) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(PARAM_ACCOUNTS, mAccountAdapter.toParcelableArray());
            setResult(RESULT_OK, resultIntent);
        }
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

    /**
     * The Up button returns the same result as back. Every item still falls through to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
     * Matching uses NabAccount.equals, and the method returns null when nothing matches. Every
     * element must be a NabAccount or the cast throws.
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
     * The field holds only the newest dialog, and dismissProgressDialog acts on that one.
     */
    public void showProgressDialog(int resourceId) {
        String msg = getString(resourceId);
        mProgressDialog = new ProgressDialog(SettingsContactAccountActivity.this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    /**
     * Callable from background callbacks because the work is posted to the UI thread.
     */
    public void dismissProgressDialog() {
        this.runOnUiThread(new SettingsContactAccountActivity$2(this));
    }

    /**
     * Copies the synced flag from the accounts passed in the launch intent, so earlier choices
     * survive a reload. Accounts not found there keep the value from the manager.
     */
    @Override
    public void onNabCallSuccess(NabActions nabActions, final Map<String, Object> result) {
        //noinspection unchecked
        List<NabAccount> accounts = (List<NabAccount>) result.get("nab_accounts");
        Parcelable[] storedAccounts = getIntent().getParcelableArrayExtra(PARAM_ACCOUNTS);
        if (storedAccounts != null) {
            for (NabAccount itemAccount : accounts) {
                NabAccount storedAccount = findAccount(itemAccount, storedAccounts);
                if (storedAccount != null) {
                    itemAccount.setSynced(storedAccount.isSynced());
                }
            }
        }
        // A new adapter is built on every success, so checkedCount is recounted from the merged
        // flags.
        mAccountAdapter = new SettingsContactAccountActivity$SyncAccountAdapter(this,
                this, R.layout.at, accounts);
        // The SIM import footer is offered only when at least one account is synced.
        if (mAccountAdapter.getCheckedCount() > 0) {
            addImportSimFooter();
        }
        mListViewContactAccount.setAdapter(mAccountAdapter);
        mListViewContactAccount.setVisibility(View.VISIBLE);
        dismissProgressDialog();
    }

    @Override
    public void onNabCallFail(NabException nabException) {
        dismissProgressDialog();
    }

    /**
     * Starts the import with an empty parameter map. The bar stays indeterminate until the first
     * progress callback, and back cannot cancel the dialog. mImportCanceled is written only by the
     * cancel listener.
     */
    final void triggerImportSim() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setOwnerActivity(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.oc),
                new SettingsContactAccountActivity$3(this)
        );
        mProgressDialog.setOnCancelListener(new SettingsContactAccountActivity$4(this));

        mProgressDialog.setTitle(getString(R.string.jp));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.show();
        // getButton returns the button only after show(), so the colour is set afterwards.
        mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(ContextCompat.getColor(this, R.color.D));

        final Map<String, Object> params = new HashMap<>();
        try {
            mNabManager.get().importData(params, new SettingsContactAccountActivity$5(this));
        } catch (RuntimeException nabException) {
            new SettingsContactAccountActivity$5(this).onNabCallFail(null);
        }

    }

    /**
     * Counts are read as Long, and a missing key counts as 0. With 0 to import, the empty-state
     * message shows. Otherwise the imported count, say 12, is formatted into the title. After
     * either outcome the footer checkbox shows checked and disabled, and its click listener is
     * removed so import cannot start again from it.
     */
    public void onImportSimSuccess(final NabActions nabActions, final Map<String, Object> map) {
        long contactsToImport = map.get("nab_contacts_to_import") == null ? 0
                : (Long) map.get("nab_contacts_to_import");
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

    /**
     * Nothing is shown once the activity is finishing. Every caller here passes null for both the
     * button text and the listener.
     */
    final void showMessageDialog(String title, String message, String buttonText,
                                 DialogInterface.OnClickListener listener) {
        if (!isFinishing()) {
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
            alertDialog.setOnDismissListener(new SettingsContactAccountActivity$6(this));
            alertDialog.show();
        }
    }

    /**
     * The permission manager is updated before the check. Without contact permissions under
     * request code 2, a toast shows and the screen closes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        mPermissionManager.onPermissionsResult(requestCode, grantResults);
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

    /**
     * True only when the subtitle view exists and neither the account name nor the subtitle text
     * equals "ExampleVendor", ignoring case.
     */
    final boolean isNonMinoniaAccount(TextView subtitle, NabAccount account) {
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
}
