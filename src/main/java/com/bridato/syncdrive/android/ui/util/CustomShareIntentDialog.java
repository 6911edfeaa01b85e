/*
 * Declares only an empty nested listener interface; the class itself has no members.
 */
package com.bridato.syncdrive.android.ui.util;

public class CustomShareIntentDialog {

    public interface ShareIntentDialogListener {
    }
}
