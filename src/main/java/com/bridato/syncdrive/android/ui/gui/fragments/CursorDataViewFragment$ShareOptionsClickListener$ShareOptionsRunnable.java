/*
 * Runs the delayed part of a share-options click. With notifyListeners set it opens the share
 * screen for the item's content token; otherwise it asks the fragment to check the share's owner.
 * In both cases the options dialog is dismissed afterwards.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

class CursorDataViewFragment$ShareOptionsClickListener$ShareOptionsRunnable implements Runnable {
    final CursorDataViewFragment$ShareOptionsClickListener listener;

    CursorDataViewFragment$ShareOptionsClickListener$ShareOptionsRunnable(CursorDataViewFragment$ShareOptionsClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (this.listener.notifyListeners) {
            this.listener.fragment.mShareOptionsHelper.openShareActivity(this.listener.fragment.getActivity(), this.listener.shareItem.getContentToken(), this.listener.shareItem);
        } else {
            this.listener.fragment.hasValidOwner(this.listener.shareItem);
        }

        this.listener.dialog.dismiss();
    }
}
