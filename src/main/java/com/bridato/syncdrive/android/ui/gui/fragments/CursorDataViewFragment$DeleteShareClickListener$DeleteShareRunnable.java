/*
 * Delayed work of a share's delete button. It asks the fragment to show its remove-share dialog
 * for the bound share item, then dismisses the dialog that held the button.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

/**
 * Deletes the share first, then dismisses the dialog.
 */
class CursorDataViewFragment$DeleteShareClickListener$DeleteShareRunnable implements Runnable {
    final CursorDataViewFragment$DeleteShareClickListener listener;

    CursorDataViewFragment$DeleteShareClickListener$DeleteShareRunnable(CursorDataViewFragment$DeleteShareClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Runs before the dismiss and reads the listener's fields when it runs, not when it was
        // posted.
        this.listener.fragment.showRemoveShareDialog(this.listener.shareItem);
        this.listener.dialog.dismiss();
    }
}
