/*
 * Click handler that passes the captured list of resources to the fragment's share options helper,
 * together with the fragment's activity and the fragment itself.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.view.View;

import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareResourcesQueryDto;
import com.minonia.util.Log;

import java.util.List;

class CursorDataViewFragment$ShareResourcesClickListener implements View.OnClickListener {
    final CursorDataViewFragment fragment;
    final List resources;

    CursorDataViewFragment$ShareResourcesClickListener(CursorDataViewFragment fragment, List list) {
        this.fragment = fragment;
        this.resources = list;
    }

    @Override
    public void onClick(View view) {
        Log log = this.fragment.mLog;
        // queryDto is cast to ShareResourcesQueryDto, so this listener must only be attached while
        // the query is of that type, or a click throws ClassCastException.
        this.fragment.mShareOptionsHelper.shareResources(this.fragment.getActivity(), this.fragment, (ShareResourcesQueryDto) this.fragment.queryDto, this.resources);
    }
}
