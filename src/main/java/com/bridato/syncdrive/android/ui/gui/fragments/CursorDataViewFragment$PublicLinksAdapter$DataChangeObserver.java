/*
 * Forwards data-set change notifications to the public links adapter. Whenever the observed data
 * reports a change, the adapter is told to rebind its views through notifyDataSetChanged.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.database.DataSetObserver;

class CursorDataViewFragment$PublicLinksAdapter$DataChangeObserver extends DataSetObserver {
    final CursorDataViewFragment.PublicLinksAdapter adapter;
    final CursorDataViewFragment fragment;

    CursorDataViewFragment$PublicLinksAdapter$DataChangeObserver(CursorDataViewFragment.PublicLinksAdapter adapter, CursorDataViewFragment cursorDataViewFragment) {
        this.adapter = adapter;
        this.fragment = cursorDataViewFragment;
    }

    @Override
    public void onChanged() {
        this.adapter.notifyDataSetChanged();
    }
}
