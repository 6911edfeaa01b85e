package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

/**
 * WarningActivity whose dialog is always cancelable.
 */
public class WarningResultActivity extends WarningActivity
{
    /**
     * Fixed to true, and final so subclasses cannot change it.
     */
    @Override
    protected final boolean isCancelable() {
        return true;
    }
}
