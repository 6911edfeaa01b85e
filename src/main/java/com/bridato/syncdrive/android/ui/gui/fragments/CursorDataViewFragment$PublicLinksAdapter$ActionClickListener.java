/*
 * Click handler created per ShareDescriptionItem for a row's action control in the public links
 * adapter. A click opens the owning fragment's share actions dialog for that item, reaching the
 * fragment through the adapter's fragment field.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.view.View;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;

class CursorDataViewFragment$PublicLinksAdapter$ActionClickListener implements View.OnClickListener {
    final CursorDataViewFragment.PublicLinksAdapter adapter;
    final ShareDescriptionItem item;

    CursorDataViewFragment$PublicLinksAdapter$ActionClickListener(CursorDataViewFragment.PublicLinksAdapter adapter, ShareDescriptionItem shareDescriptionItem) {
        this.adapter = adapter;
        this.item = shareDescriptionItem;
    }

    @Override
    public void onClick(View v) {
        this.adapter.fragment.showShareActionsDialog(this.item);
    }
}
