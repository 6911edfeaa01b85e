/*
 * Loads a group space's members and shows them as a list of display names, with the owner's MSISDN
 * in a text view. onCreate reads the title, mode and group space key from the intent, shows a
 * progress dialog and asks the SDK storage manager to retrieve the group space item. That
 * callback's onEnd then requests the item's member list, answered through membersCallback.
 * membersCallback builds the names on the UI thread and installs the adapter. Errors at any stage
 * dismiss the dialog and close the activity, and a click handled by this listener also closes it.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.groupSpace;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.GSMemberDetailsListAdapterFactory;
import com.bridato.syncdrive.android.ui.adapters.GroupSpaceMemberDetailsListAdapter;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager.IPDGroupspaceStorageMembersCallback;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMemberItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDOwnerItem;

import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class MembersDetailsActivity extends BaseActivity implements View.OnClickListener {
    ListView listView;

    TextView ownerView;

    static final String tag = MembersDetailsActivity.class.getSimpleName();

    @Inject
    GSMemberDetailsListAdapterFactory memberDetailsListAdapterFactory;

    /**
     * Set from the "MODE" intent extra in onCreate.
     */
    protected int mode;

    /**
     * Created only when the member list is non-empty; otherwise it stays null and the list view
     * has no adapter.
     */
    protected GroupSpaceMemberDetailsListAdapter adapter;

    /**
     * Deserialized from the "groupSpaceKey" extra and passed to retrieve to load the group space
     * item whose members are listed.
     */
    private IPDGroupspaceKey groupSpaceKey;

    /**
     * Progress dialog shared by onCreate and both callbacks, which dismiss it through
     * mDialogFactory on the UI thread.
     */
    Dialog dialog;

    @Inject
    DialogFactory mDialogFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // getExtras() must return a non-null bundle here, so an intent started without extras
        // throws at this line.
        mode = getIntent().getExtras().getInt("MODE");
        setContentView(R.layout.ch);
        ownerView = (TextView) findViewById(R.id.fV);
        setTitle(this.getIntent().getStringExtra("name"));
        groupSpaceKey = (IPDGroupspaceKey) getIntent()
                .getSerializableExtra("groupSpaceKey");
        listView = (ListView) findViewById(R.id.in);

        // The dialog is built only if none exists yet, and touches outside it do not close it.
        if (dialog == null) {
            dialog = mDialogFactory.createProgressDialog(this, false, null,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface attenuationDialog) {
                        }
                    });
            dialog.setCanceledOnTouchOutside(false);
        }
        // The dialog is shown before loading starts and is dismissed when the load ends or
        // fails.
        mDialogFactory.showDialogOnUiThread(this, dialog);
        final IPDGroupspaceStorageManager pdStorageManager;
        try {
            // The storage manager is fetched for the GROUPSPACE data class; a CloudSDKException
            // thrown in this try lands in the catch below, which closes the activity.
            pdStorageManager = (IPDGroupspaceStorageManager) CloudSDK.getInstance()
                    .getPDStorageManager(null, EDataClassKey.GROUPSPACE);
            // Loading runs in two stages: retrieve fetches the group space item, then its onEnd
            // asks for that item's member list.
            pdStorageManager.retrieve(groupSpaceKey,
                    new IPDGroupspaceStorageManager.IPDGroupspaceStorageCallback() {
                        @Override
                        public void onStart(String s, IPDGroupspaceKey ipdKey) {

                        }

                        @Override
                        public void onError(String s, IPDGroupspaceKey ipdKey, PDStorageManagerException e) {
                            // The group space could not be retrieved, so the dialog is removed and
                            // the activity closed.
                            mDialogFactory.dismissDialogOnUiThread(MembersDetailsActivity.this, dialog);
                            finish();
                        }

                        @Override
                        public void onEnd(final String s, final IPDGroupspaceItem ipdItem) {
                            final IPDGroupspaceItem item = ipdItem;
                            try {

                                // membersCallback is a field initialized when the instance is
                                // constructed, so it is already set when this callback runs.
                                pdStorageManager.retrieveMemberList(item, membersCallback);
                            } catch (PDStorageManagerException e) {
                                // the member list is not loaded; the activity is closed
                                mDialogFactory.dismissDialogOnUiThread(MembersDetailsActivity.this, dialog);
                                finish();
                            }

                        }

                        @Override
                        public void onProgress(String s, IPDGroupspaceKey ipdKey,
                                IPDStorageProgressInfo ipdStorageProgressInfo) {

                        }
                    });
        }
        catch (CloudSDKException e) {
            // the group space is not loaded; the activity is closed
            mDialogFactory.dismissDialogOnUiThread(this, dialog);
            finish();
        }
    }

    /**
     * Receives the member list; onEnd posts all view work through runOnUiThread so the list and
     * owner views are touched only on the UI thread.
     */
    IPDGroupspaceStorageMembersCallback membersCallback = new
                                                            IPDGroupspaceStorageMembersCallback() {

                @Override
                public void onStart(String s, IPDGroupspaceKey ipdKey) {

                }

                @Override
                public void onError(String s, IPDGroupspaceKey ipdKey, PDStorageManagerException e) {
                    mDialogFactory.dismissDialogOnUiThread(MembersDetailsActivity.this, dialog);
                    finish();
                }

                @Override
                public void onEnd(String s, final IPDGroupspaceItem item) {
                    if (MembersDetailsActivity.this != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    List<IPDMemberItem> memberList = item.getMemberList();
                                    // each member is shown by full name, else by first or last name, e-mail or MSISDN
                                    HashMap<String, String> members = new HashMap<>();
                                    // With a null or empty list the dialog is dismissed, the
                                    // owner stays blank and no adapter is set.
                                    if (memberList != null && !memberList.isEmpty()) {
                                        // Example: first "Ann" and last "Lee" give "Ann Lee"; no
                                        // names but an e-mail give the e-mail; a member with none
                                        // of the four fields is skipped.
                                        for (IPDMemberItem ipdMemberItem : memberList) {
                                            if (!TextUtils.isEmpty(ipdMemberItem.getFirstName())) {
                                                if (!TextUtils
                                                        .isEmpty(ipdMemberItem.getLastName()))

                                                {
                                                    String fullName =
                                                            ipdMemberItem.getFirstName()
                                                                    + " " + ipdMemberItem
                                                                    .getLastName();
                                                    // Each name is both key and value, so members with
                                                    // the same display text collapse into one entry.
                                                    members.put(fullName, fullName);

                                                } else {
                                                    members.put(ipdMemberItem.getFirstName(),
                                                            ipdMemberItem.getFirstName());
                                                }
                                            } else if (!TextUtils
                                                    .isEmpty(ipdMemberItem.getLastName())) {
                                                members.put(ipdMemberItem.getLastName(),
                                                        ipdMemberItem.getLastName());
                                            } else if (!TextUtils.isEmpty(ipdMemberItem.getEmail())) {
                                                members.put(ipdMemberItem.getEmail(),
                                                        ipdMemberItem.getEmail());
                                            } else if (!TextUtils
                                                    .isEmpty(ipdMemberItem.getMSISDN())) {
                                                members.put(ipdMemberItem.getMSISDN(),
                                                        ipdMemberItem.getMSISDN());
                                            }
                                        }
                                        // The owner is read after the loop; if the owner or its
                                        // MSISDN is null, the owner view keeps whatever text the
                                        // layout gave it.
                                        IPDOwnerItem groupspaceOwner = item.getGroupspaceOwner();
                                        mDialogFactory.dismissDialogOnUiThread(
                                                MembersDetailsActivity.this,
                                                dialog);
                                        if (groupspaceOwner != null && groupspaceOwner.getMSISDN()
                                                != null) {
                                            ownerView.setText(groupspaceOwner.getMSISDN());

                                        }
                                        // The map handed to the factory is a HashMap, so its
                                        // iteration order need not follow the member list's order.
                                        adapter = memberDetailsListAdapterFactory
                                                        .createAdapter(members);
                                        listView.setAdapter(adapter);

                                    } else {
                                        mDialogFactory.dismissDialogOnUiThread(
                                                MembersDetailsActivity.this,
                                                dialog);
                                    }
                                } catch (RuntimeException e) {
                                    // the members are not shown; the error is not reported
                                }
                            }
                        });
                    }
                }

            };

    /**
     * Any click routed to this listener closes the activity.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

}
