package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.app.Dialog;

class DialogFactory$1 implements Runnable {
    final Dialog dialog;
    final DialogFactory factory;

    DialogFactory$1(DialogFactory factory, Dialog dialog) {
        this.factory = factory;
        this.dialog = dialog;
    }

    /**
     * Runs on the UI thread. It skips dialogs with no owner activity, a finishing owner, or that
     * are not showing. Dismiss exceptions are swallowed.
     */
    public void run() {
        if (this.dialog.getOwnerActivity() != null && !this.dialog.getOwnerActivity().isFinishing() && this.dialog.isShowing()) {
            try {
                this.dialog.dismiss();
            } catch (Exception e) {
                (new Object[1])[0] = e;
            }
        }
    }
}
