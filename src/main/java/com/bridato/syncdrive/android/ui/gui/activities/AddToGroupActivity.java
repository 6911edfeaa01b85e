/*
 * Lets the user put a set of contacts into a contact group. onCreate reads the contact ids and
 * account name from the launching intent, then starts ShowGroupListAsyncTask, which fills groups
 * and adapter and sends the add request when a row is tapped. A header view instead opens
 * CreateGroupDialog for a new group. Results come back through the NabResultHandler callbacks:
 * success dismisses the progress dialog and closes the screen with RESULT_OK, while failure
 * dismisses it and hands the exception to an ErrorDisplayer on the UI thread.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.nab.fragments.CreateGroupDialog;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayFactory;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayer;
import com.minonia.syncdrive.android.nab.NabManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class AddToGroupActivity extends AbstractLauncherActivity implements NabResultHandler{
    private final String logTag = AddToGroupActivity.class.getSimpleName();

    @Inject
    protected ActivityLauncher mActivityLauncher;
    @Inject
    NabManager mNabManager;
    @Inject
    protected DialogFactory mDialogFactory;

    @Inject ErrorDisplayFactory mErrorDisplayerFactory;
    private Dialog dialog;
    private ProgressDialog progressDialog;
    /**
     * adapter, accountName, groups and contactIds are package-visible because the list task reads
     * and writes them directly.
     */
    AddToGroupActivity$GroupSettingsAdapter adapter;
    String accountName;
    ArrayList<AddToGroupActivity.Group> groups;
    ErrorDisplayer errorDisplayer;
    List<String> contactIds;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.bl);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        setActionBarTitle(R.string.a);
        // Read before the task starts, so that both the task and the create-group dialog see them.
        contactIds = getIntent().getStringArrayListExtra("_id");
        accountName = getIntent().getStringExtra("accountName");
        ((RelativeLayout) this.findViewById(R.id.iY)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCreateGroupDialog();
            }
        });
        AddToGroupActivity$ShowGroupListAsyncTask showGroupList = new AddToGroupActivity$ShowGroupListAsyncTask(this, mLog);
        showGroupList.execute();

    }


    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_OK);
                finish();
                break;
        }
        return true;
    }

    @Override
    protected void setUpViews(Constants.AuthResponseStage authResponseStage,
            boolean offlineMode) {
    }

    @Override
    protected void refreshViews(boolean reloadIfRequired) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The superclass still handles the key first. For Back the screen then also reports
        // RESULT_OK and finishes, and the superclass's return value is passed on.
        boolean retVal = super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
        }
        return retVal;
    }

    public void onNabCallFail(final NabException nabException) {
        hideDialog();
        // The displayer is stored in a field so the Runnable can read it when it runs on the UI
        // thread.
        this.errorDisplayer = this.mErrorDisplayerFactory.newErrorDisplayer(this);
        runOnUiThread(new Runnable() {
            public void run() {
                errorDisplayer.takeAction(nabException);
            }
        });
    }

    @Override
    public void onNabCallSuccess(NabActions nabAction, Map<String, Object> params) {
        // Only the two group actions dismiss the progress dialog here, yet any successful action
        // closes the screen with RESULT_OK.
        switch (nabAction) {
            case ADD_GROUP_CONTACT:
            case ADD_GROUPS:
               hideDialog();
                break;
        }
        setResult(RESULT_OK);
        finish();

    }

    public void dismissProgressDialog() {
        mDialogFactory.dismissDialogOnUiThread(this, progressDialog);
    }

    public final void showProgressDialog() {
        // The created dialog is kept in dialog so that hideDialog dismisses this same instance
        // later.
        dialog = mDialogFactory.createProgressDialog(this, true, null, null);
        dialog.show();
    }

    private void hideDialog() {
        mDialogFactory.dismissDialogOnUiThread(this, dialog);
    }

    private void showCreateGroupDialog() {
        new CreateGroupDialog(this, contactIds, this, accountName).show(this);
    }

    /** One contact group of the account: its id, title and member count. */
    static class Group {
        final AddToGroupActivity activity;
        String id;
        String name;
        int count;

        Group(AddToGroupActivity activity) {
            this.activity = activity;
        }
    }
}
