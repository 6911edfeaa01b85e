/*
 * Shows a list that starts empty and fills once an asynchronous sync-account request reports back
 * through the NabResultHandler callbacks. onCreate sets up the list and up navigation, then asks
 * the sync manager for accounts with this activity as handler. onNabCallSuccess keeps only phone
 * and tablet accounts, builds two parallel lists of names and kind labels, and replaces the
 * adapter. A failed call is handed to an error displayer.
 */
package com.bridato.syncdrive.android.ui.nab.util;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.model.nab.util.NabConstants;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.NabBaseActivity;
import com.bridato.syncdrive.android.ui.nab.adapters.DeviceMangementAdapter;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.syncdrive.android.nab.api.NabAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Lists the phones and tablets backed up to the account: the sync accounts whose type is the
 * cloud device or cloud tablet type, each with its kind as subtitle.
 */
public class DevicemangementActivity extends NabBaseActivity implements NabResultHandler {

    @Inject
    NabManager mNabManager;
    @Inject
    ErrorDisplayFactory mErrorDisplayFactory;
    private ListView mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mList = new ListView(this);
        setContentView(mList);
        // The result arrives later in onNabCallSuccess or onNabCallFail, which is why mList must
        // exist before this call.
        mNabManager.getSyncManager().getSyncAccount(this);
    }

    @Override
    public void initView() {
        // Empty lists give a blank list using the same row layout as the success path.
        mList.setAdapter(new DeviceMangementAdapter(this, R.layout.b, new ArrayList<String>(), new ArrayList<String>()));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onNabCallSuccess(NabActions action, Map<String, Object> result) {
        // Other actions, a null result or a finishing screen are ignored, so no adapter is set on
        // an activity that is closing.
        if (action != NabActions.GET_SYNC_ACCOUNT || result == null || isFinishing()) {
            return;
        }
        ArrayList<String> devices = new ArrayList<String>();
        ArrayList<String> kinds = new ArrayList<String>();
        List<NabAccount> accounts = (List<NabAccount>) result.get("nab_accounts");
        if (accounts != null) {
            for (NabAccount account : accounts) {
                if (NabConstants.DEVICE_MANGEMENT_DEVICE.equals(account.getAccountType())) {
                    kinds.add(getString(R.string.device_management_phone));
                } else if (NabConstants.DEVICE_MANGEMENT_TABLET.equals(account.getAccountType())) {
                    kinds.add(getString(R.string.device_management_tablet));
                } else {
                    // Any other account type is skipped before a name is added, which keeps
                    // devices and kinds the same length and in step.
                    continue;
                }
                // Falls back to the account name when no display name is set.
                devices.add(account.getDisplayName() != null ? account.getDisplayName() : account.getAccountName());
            }
        }
        mList.setAdapter(new DeviceMangementAdapter(this, R.layout.b, devices, kinds));
    }

    @Override
    public void onNabCallFail(NabException exception) {
        if (!isFinishing()) {
            mErrorDisplayFactory.newErrorDisplayer(this).takeAction(exception);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
