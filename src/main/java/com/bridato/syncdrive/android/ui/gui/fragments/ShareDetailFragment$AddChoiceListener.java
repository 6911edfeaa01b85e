/*
 * Turns a choice made in the add-to-share selection dialog into the next screen. Choices 1 and 2
 * start the contacts or groups list for a result on the fragment itself, with request codes 1 and
 * 3; onActivityResult later turns that result into an add-resources request or a recount. Choices
 * 3 to 6 open the gallery, song or document pickers on the host activity. The numbers are
 * positions in the full share options array, because showSelectionDialog pairs each shown label
 * with its position even when restricted mode leaves out the first two entries.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.GroupsContactsListActivity;
import com.bridato.syncdrive.android.ui.gui.activities.PickerDocumentsActivity;
import com.bridato.syncdrive.android.ui.gui.activities.PickerGridActivity;
import com.bridato.syncdrive.android.ui.gui.activities.PickerSongsActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.SelectionDialog;

class ShareDetailFragment$AddChoiceListener implements SelectionDialog.OnItemSelectionListener {
    final ShareDetailFragment fragment;

    ShareDetailFragment$AddChoiceListener(final ShareDetailFragment shareDetailFragment) {
        fragment = shareDetailFragment;
    }

    // n is the 1-based position of the chosen entry in the share options array
    @Override
    public final void onItemSelected(final int n) {
        // The dialog can report after the fragment has left its activity. In that case the choice
        // is dropped, since every branch needs an activity.
        final FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            if (n == 1) {
                final Intent intent = new Intent(fragment.getActivity(), GroupsContactsListActivity.class);
                intent.putExtra("contacts_refresh", fragment.contactsRefresh);
                intent.putExtra("add_contacts_share", true);
                intent.putExtra("group_name", "");
                intent.putExtra("title", "");
                intent.putExtra("contact_key", "");
                intent.putExtra("monitor_group_screen", "");
                fragment.startActivityForResult(intent, 1);
            } else if (n != 2) {
                if (n == 3) {
                    PickerGridActivity.startGallerySharing(activity, null, true);
                } else if (n == 4) {
                    // Music sharing depends on the API configuration; when it is off, a long toast
                    // is shown instead of the picker.
                    if (fragment.mApiConfigManager.isMusicShareEnabled()) {
                        PickerSongsActivity.startSongPickerForSharing(activity, null, true);
                    } else {
                        Toast.makeText(activity.getApplicationContext(), R.string.songs_share_unavailable,
                                Toast.LENGTH_LONG).show();
                    }
                } else if (n == 5) {
                    PickerDocumentsActivity.startPickerDocumentsWithMode(activity, null, true, true);
                } else if (n == 6) {
                    PickerDocumentsActivity.startPickerDocuments(activity, null, true);
                }
            } else {
                // Opens the same list screen as choice 1, but flagged for groups and started with
                // code 3, which onActivityResult handles like code 1.
                final Intent intent2 = new Intent(fragment.getActivity().getBaseContext(), GroupsContactsListActivity.class);
                intent2.putExtra("contacts_refresh", fragment.contactsRefresh);
                intent2.putExtra("add_contacts_share", true);
                intent2.putExtra("groups_data_class", true);
                fragment.startActivityForResult(intent2, 3);
            }
        }
    }

    @Override
    public final void onSelectionCancelled() {
    }
}
