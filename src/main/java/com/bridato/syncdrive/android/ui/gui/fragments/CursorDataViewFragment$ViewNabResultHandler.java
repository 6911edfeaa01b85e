package com.bridato.syncdrive.android.ui.gui.fragments;

import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayer;

import java.util.Map;

/**
 * Handles results of contact and group calls. It opens the shared contact or group, or reports a
 * finished download, and clears the pending download lists.
 */
public class CursorDataViewFragment$ViewNabResultHandler implements NabResultHandler {
    ErrorDisplayer errorDisplayer;
    final CursorDataViewFragment fragment;

    public CursorDataViewFragment$ViewNabResultHandler(CursorDataViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNabCallSuccess(NabActions action, Map<String, Object> result) {
        String type;
        // The progress dialog and any open action mode are closed first, whatever the action.
        this.fragment.mDialogFactory.dismissDialogOnUiThread(this.fragment.getActivity(), this.fragment.dialog);
        if (this.fragment.actionMode != null) {
            this.fragment.actionMode.finish();
        }
        if (action == NabActions.GET_SHARED_CONTACT_OR_GROUP) {
            // A missing key and a null value are treated the same: type stays null and nothing is
            // opened.
            if (!result.containsKey("type") || result.get("type") == null) {
                type = null;
            } else {
                type = (String) result.get("type");
            }
            if (type != null && type.equals("contacts")) {
                // Without a resource_guid, nothing is opened.
                if (result.containsKey("resource_guid") && result.get("resource_guid") != null) {
                    this.fragment.openContactCard((String) result.get("resource_guid"));
                }
            } else if (type != null && type.equals("groups") && result.containsKey("resource_guid") && result.get("resource_guid") != null) {
                this.fragment.openGroup((String) result.get("resource_guid"), (String) result.get("resource_name"));
            }
        } else if (action == NabActions.DOWNLOAD_SHARED_CONTACTS) {
            this.fragment.mSynclistener.onSharedContactsDownloaded();
            // The lists are cleared only after a download; a get call leaves them as they are.
            clearLists();
        }
    }

    @Override
    public void onNabCallFail(NabException nabException) {
        clearLists();
        this.errorDisplayer = this.fragment.mErrorDisplayFactory.newErrorDisplayer(this.fragment.getActivity());
        // The error is posted to the UI thread, so the display code runs there whichever thread
        // calls this method.
        this.fragment.getActivity().runOnUiThread(new CursorDataViewFragment$ViewNabResultHandler$1(this, nabException));
    }

    private void clearLists() {
        // Each list may be null, and only the lists that exist are cleared.
        if (this.fragment.contactsGetAndDownload != null) {
            this.fragment.contactsGetAndDownload.clear();
        }
        if (this.fragment.contactsDirectDownload != null) {
            this.fragment.contactsDirectDownload.clear();
        }
        if (this.fragment.groupsGetAndDownload != null) {
            this.fragment.groupsGetAndDownload.clear();
        }
        if (this.fragment.groupsDirectDownload != null) {
            this.fragment.groupsDirectDownload.clear();
        }
    }
}
