package com.bridato.syncdrive.android.ui.gui.fragments;

import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.cloudshare.api.dto.CsDtoBuilder;
import com.minonia.cloudshare.api.dto.ResourceSummaryGroup;
import com.minonia.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.util.Log;

import java.util.List;

/**
 * Loads share resource items for each summary group, hands contacts and groups to the fragment,
 * and records which kinds were found.
 */
class CursorDataViewFragment$GetShareResourcesTask extends AsyncTask<Object, Void, Object> {
    boolean hasContacts = false;
    boolean hasGroups = false;
    String id;
    List<ResourceSummaryGroup> resourcesGroup;
    final CursorDataViewFragment fragment;

    public CursorDataViewFragment$GetShareResourcesTask(CursorDataViewFragment fragment, Log log, String id, List<ResourceSummaryGroup> resourcesGroup) {
        super(log);
        this.fragment = fragment;
        this.id = id;
        this.resourcesGroup = resourcesGroup;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object... params) {
        for (ResourceSummaryGroup resourceSummaryGroup : this.resourcesGroup) {
            List<ShareResourceDescriptionItem> shareResourceDescriptionItems = this.fragment.mDownloadHelper.getShareResourceItems(this.id, resourceSummaryGroup);
            // Null or empty results are skipped, so a flag is set only when at least one item of
            // that kind was added.
            if (!(shareResourceDescriptionItems == null || shareResourceDescriptionItems.isEmpty())) {
                // Contacts are checked first, so a summary group that holds contacts is never also
                // treated as a group resource.
                if (CsDtoBuilder.containsContacts(resourceSummaryGroup)) {
                    this.hasContacts = true;
                    for (ShareResourceDescriptionItem item : shareResourceDescriptionItems) {
                        this.fragment.addContactResource(item);
                    }
                } else if (CsDtoBuilder.containsGroups(resourceSummaryGroup)) {
                    this.hasGroups = true;
                    for (ShareResourceDescriptionItem item2 : shareResourceDescriptionItems) {
                        this.fragment.addGroupResource(item2);
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute((Void) result);
        Object[] args = {this.hasContacts, this.hasGroups, this.id};
        // The fragment is notified only when at least one contact or group item was added.
        if (this.hasContacts || this.hasGroups) {
            this.fragment.onShareResourcesLoaded(this.hasContacts, this.hasGroups, this.id);
        }
    }
}
