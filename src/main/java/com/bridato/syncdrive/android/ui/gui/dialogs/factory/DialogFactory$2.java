package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.app.Dialog;

class DialogFactory$2 implements Runnable {
    final Dialog dialog;
    final DialogFactory factory;

    DialogFactory$2(DialogFactory factory, Dialog dialog) {
        this.factory = factory;
        this.dialog = dialog;
    }

    /**
     * Mirror of the dismiss runnable: shows only when an owner is set and not finishing and the
     * dialog is not already showing. Exceptions are swallowed.
     */
    public void run() {
        if (this.dialog.getOwnerActivity() != null && !this.dialog.getOwnerActivity().isFinishing() && !this.dialog.isShowing()) {
            try {
                this.dialog.show();
            } catch (Exception e) {
                (new Object[1])[0] = e;
            }
        }
    }
}
