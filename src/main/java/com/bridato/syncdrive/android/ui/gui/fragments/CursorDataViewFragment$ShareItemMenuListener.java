/*
 * Handles the action menu for one share entry. Row 0 asks the fragment to check the share's owner
 * and row 1 opens the confirmation dialog. Row 2 either opens the share's first resource or
 * imports the sharer as a contact, depending on that row's label, and row 3 opens the first
 * resource. The opening paths act only for ShareDescriptionItem entries with at least one
 * resource, and they use the sample of the first summary group at index 0.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;

import com.torsavio.android.share.CsContact;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.SelectionDialog;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceSummaryGroup;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.User;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.AbstractCursorDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.util.Log;

import java.util.HashMap;
import java.util.Map;

class CursorDataViewFragment$ShareItemMenuListener implements SelectionDialog.OnItemSelectionListener {
    final CursorDataViewFragment fragment;
    final AbstractCursorDescriptionItem contentItem;
    final Activity activity;
    final SelectionDialog dialog;

    CursorDataViewFragment$ShareItemMenuListener(CursorDataViewFragment fragment, AbstractCursorDescriptionItem contentItem, Activity activity, SelectionDialog dialog) {
        this.fragment = fragment;
        this.contentItem = contentItem;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onItemSelected(int position) {
        if(position == 0) {
            if(this.contentItem instanceof ShareDescriptionItem) {
                // Items that are not a ShareDescriptionItem are ignored for this row.
                this.fragment.hasValidOwner((ShareDescriptionItem)this.contentItem);
            }
        } else if(position == 1) {
            this.fragment.showConfirmDialog(this.activity, this.contentItem);
        } else if(position == 2) {
            // the third entry either opens the shared content or imports the sharer as a contact
            if(this.dialog.getItem(position).equals(this.fragment.getString(R.string.share_option_view))) {
                Log log = this.fragment.mLog;
                // This branch is reached only when the row's displayed label equals the localized
                // view-option string. Any other label falls through to the sharer-import branch,
                // so the row's meaning depends on how the dialog was filled.
                if(this.contentItem instanceof ShareDescriptionItem) {
                    ShareDescriptionItem shareItem = (ShareDescriptionItem)this.contentItem;
                    // A total resource count of 0 skips reading the summary groups, so the row
                    // does nothing for an empty share.
                    if(shareItem.getTotalResourceCount() > 0) {
                        ResourceSummaryGroup group = shareItem.getResourceSummaryGroups().get(0);
                        ShareResourceDescriptionItem sample = group.getSample();
                        // A group without a sample opens nothing.
                        if(sample!=null) {
                            this.fragment.openResourceAt(shareItem, sample, 0);
                        }
                    }
                }
            } else if(this.contentItem instanceof ShareDescriptionItem) {
                // Only the sharer's first and last name, phone number and email are copied into
                // the new contact, and a missing sharer skips the import.
                User sharer = ((ShareDescriptionItem)this.contentItem).getSharer();
                if(sharer != null) {
                    CsContact contact = new CsContact();
                    contact.setFirstName(sharer.getFirstName());
                    contact.setLastName(sharer.getLastName());
                    contact.setPhoneNumber(sharer.getPhoneNumber());
                    contact.setEmail(sharer.getEmail());
                    // The map carries the request kind, SHARER, under content-type and the contact
                    // to import under SHARER_CONTACT.
                    Map<String, Object> params = new HashMap<>();
                    params.put("content-type", "SHARER");
                    params.put("SHARER_CONTACT", contact);
                    // The sync listener is told that a restore has started before the download is
                    // sent. ViewNabResultHandler receives the result.
                    this.fragment.mSynclistener.onRestoreStart();
                    this.fragment.mNabManager.getRemoteAccess().execute(NabActions.DOWNLOAD_SHARED_CONTACTS, params, new CursorDataViewFragment.ViewNabResultHandler(this.fragment));
                }
            }
        } else if(position == 3) {
            if(this.contentItem instanceof ShareDescriptionItem) {
                ShareDescriptionItem shareItem = (ShareDescriptionItem)this.contentItem;
                // Same first-group, index-0 lookup as the view branch of row 2, used only when the
                // share has resources.
                if(shareItem.getTotalResourceCount() > 0) {
                    ResourceSummaryGroup group = shareItem.getResourceSummaryGroups().get(0);
                    ShareResourceDescriptionItem sample = group.getSample();
                    this.fragment.openResourceAt(shareItem, sample, 0);
                }
            }

            Log log = this.fragment.mLog;
        }

    }

    @Override
    public final void onSelectionCancelled() {
    }
}
