package com.bridato.syncdrive.android.ui.gui.fragments;

/**
 * With notifyListeners set, share options are shown; otherwise the owner is checked. The dialog is
 * dismissed after either action.
 */
class CursorDataViewFragment$3$1 implements Runnable {
    final CursorDataViewFragment$3 listener;

    CursorDataViewFragment$3$1(CursorDataViewFragment$3 listener) {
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
