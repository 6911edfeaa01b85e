/*
 * Shows an AlertDialog with one name field, and its OK button sends an ADD_GROUPS call through the
 * injected NabManager's remote access. The call carries the trimmed name, the contact ids and the
 * account name, and the handler receives the result. show must run before OK can be clicked,
 * because it creates the field that onClick reads.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.model.nab.util.NabConstants;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.syncdrive.android.nab.NabManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Asks for the name of a new contact group and creates it, in the given account, with the given
 * contacts (ADD_GROUPS); the result goes to the handler. An empty name creates nothing.
 */
public class CreateGroupDialog implements DialogInterface.OnClickListener {

    /**
     * Filled by the injection in the constructor, before show or onClick can use it.
     */
    @Inject
    NabManager mNabManager;
    private final List<String> mContactIds;
    private final NabResultHandler mHandler;
    private final String mAccountName;
    private EditText mName;

    public CreateGroupDialog(Activity activity, List<String> contactIds, NabResultHandler handler, String accountName) {
        ((InjectedApplication) activity.getApplication()).inject(this);
        // A null list becomes an empty one, so the call still sends an empty contacts array.
        mContactIds = contactIds != null ? contactIds : new ArrayList<String>();
        mHandler = handler;
        mAccountName = accountName;
    }

    public void show(Activity activity) {
        mName = new EditText(activity);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.create_group_title)
                .setView(mName)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = mName.getText().toString().trim();
        // A blank or all-space name sends nothing, while the dialog still closes.
        if (name.length() == 0) {
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(NabConstants.GROUP_NAME, name);
        // Copied at click time, so later changes to the caller's list do not reach the call.
        params.put(NabConstants.CONTACTS_ARRAY, new ArrayList<String>(mContactIds));
        params.put("accountName", mAccountName);
        mNabManager.getRemoteAccess().makeNabCall(NabActions.ADD_GROUPS, params, mHandler);
    }
}
