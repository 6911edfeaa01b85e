package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.content.Context;

/**
 * Creates the action that fetches the details of one item and shows them in the details screen.
 */
public interface RetrieveDetailsActionFactory {
    RetrieveDetailsAction create(Context context);
}
