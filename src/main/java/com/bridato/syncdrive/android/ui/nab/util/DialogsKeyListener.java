package com.bridato.syncdrive.android.ui.nab.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key handling of the error dialogs, which are not cancelable: the back key closes the dialog
 * once it is released, the search key is swallowed so it cannot open search over the dialog.
 */
public class DialogsKeyListener implements DialogInterface.OnKeyListener {

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                dialog.dismiss();
            }
            return true;
        }
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
