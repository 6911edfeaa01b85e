/*
 * Lists the customer's blocked senders and removes one after the user confirms. Tapping a row's
 * unblock button reads the Contact from the button's tag, stores a pending Unblocker and shows the
 * confirmation dialog. Yes applies the Unblocker to both the customer and the adapter, and No
 * discards it. The pending contact survives configuration changes through
 * onRetainNonConfigurationInstance and is rebuilt in onCreate, so a dialog restored after rotation
 * still knows which sender to unblock.
 */
package com.att.android.digitallocker.activities;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.adapters.BlockedSendersListAdapter;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.model.Contact;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.utils.DialogBuilder;

import java.util.List;

public class BlockedSendersActivity extends ListActivity {
    private static final String TAG = "DigitalLocker.BlockedSendersActivity";
    private static final int CONFIRM_UNBLOCK_DIALOG = 4;
    private BlockedSendersListAdapter adapter;
    private View.OnClickListener unblockButtonListener;
    private Unblocker unblocker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blocked_senders_list);
        adapter = new BlockedSendersListAdapter(this,
                R.layout.blocked_sender_item, R.id.blockedSenderItem,
                getBlockedSenders());
        setListAdapter(adapter);
        // This is non-null only when the previous instance was recreated with a confirmation
        // pending; the adapter must exist first because the rebuilt Unblocker keeps it.
        Contact pendingSender = (Contact) getLastNonConfigurationInstance();
        if (pendingSender != null) {
            DigitalLockerApplication app =
                    (DigitalLockerApplication) getApplication();
            this.unblocker = new Unblocker(adapter, app.getCustomer(), pendingSender);
        }
        unblockButtonListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The Contact comes from the clicked button's tag, so each unblock button must
                // carry one.
                Contact blockedSender = (Contact) v.getTag();
                unblockSender(blockedSender);
            }
        };
        adapter.setUnblockButtonOnClickListener(unblockButtonListener);
        createListeners();
        referenceControls();
        initializeControls();
    }

    protected void unblockSender(Contact blockedSender) {
        DigitalLockerApplication app =
                (DigitalLockerApplication) getApplication();
        Customer customer = app.getCustomer();
        // Replaces any earlier pending Unblocker, so only the most recent choice is confirmed.
        this.unblocker = new Unblocker(adapter, customer, blockedSender);
        showDialog(CONFIRM_UNBLOCK_DIALOG);
    }

    protected void cancelUnblockSender() {
        this.unblocker = null;
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Only the contact is retained; the adapter and the customer are fetched again in the new
        // instance.
        return unblocker != null ? unblocker.blockedSender : null;
    }

    protected void unblockSender() {
        // unblocker is null when nothing is pending, for example after No, and then Yes does
        // nothing.
        if (this.unblocker != null) {
            unblocker.unblock();
            // Clearing it after use means a repeated call cannot remove the same sender again.
            unblocker = null;
        }
    }

    private List<Contact> getBlockedSenders() {
        DigitalLockerApplication app = (DigitalLockerApplication) getApplication();
        Customer customer = app.getCustomer();
        return customer.getBlockedSenders();
    }

    private void createListeners() {
    }

    private void referenceControls() {
    }

    private void initializeControls() {
    }

    /**
     * Dialogs opened with showDialog are created once and reused by the activity, which also
     * restores them when it is recreated.
     */
    @Override protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        Log.d(TAG, "onCreateDialog() called: id = " + id);
        switch (id) {
        case CONFIRM_UNBLOCK_DIALOG:
            dialog = createConfirmUnblockDialog();
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    private Dialog createConfirmUnblockDialog() {
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder
                .setMessage(R.string.blocked_senders_confirm_unblock_dialog_prompt)
                .setCancelable(true)
                .setPositiveButton(
                        R.string.blocked_senders_confirm_unblock_dialog_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                unblockSender();
                            }
                        })
                .setNegativeButton(
                        R.string.blocked_senders_confirm_unblock_dialog_no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                cancelUnblockSender();
                                dialog.cancel();
                            }
                        });
        dialogBuilder.setType(DialogBuilder.Type.DECISION_POINT_MODAL);
        return dialogBuilder.create();
    }

    private class Unblocker {
        private BlockedSendersListAdapter adapter;
        private Customer customer;
        private Contact blockedSender;

        public Unblocker(final BlockedSendersListAdapter adapter,
                final Customer customer,
                final Contact blockedSender) {
            this.adapter = adapter;
            this.customer = customer;
            this.blockedSender = blockedSender;
        }

        public void unblock() {
            // Updates the customer's stored list first, then removes the row from the adapter so
            // the screen matches.
            this.customer.removeBlockedSender(blockedSender);
            this.adapter.remove(blockedSender);
        }
    }
}
