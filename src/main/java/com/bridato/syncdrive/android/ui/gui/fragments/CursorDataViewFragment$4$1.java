package com.bridato.syncdrive.android.ui.gui.fragments;

/**
 * Deletes the share first, then dismisses the dialog.
 */
class CursorDataViewFragment$4$1 implements Runnable {
    final CursorDataViewFragment$4 listener;

    CursorDataViewFragment$4$1(CursorDataViewFragment$4 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.fragment.showRemoveShareDialog(this.listener.shareItem);
        this.listener.dialog.dismiss();
    }
}
