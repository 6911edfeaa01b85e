package com.bridato.syncdrive.android.model.adapters.helpers;

import android.view.View;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.helpers.ResourceViewHolder;

/**
 * The holder of a shared resource's row: a share row with an indicator (for example of documents
 * shared by the user), null until set.
 */
public class ShareResourceViewHolder extends ShareViewHolder implements ResourceViewHolder {

    private View indicatorView;

    public final View getIndicatorView() {
        return indicatorView;
    }

    public final void setIndicatorView(View view) {
        indicatorView = view;
    }
}
