package com.bridato.syncdrive.android.model.gui.dialogs.fileactions;

import android.os.Bundle;

/**
 * An action that only tells a listener what happened: it carries an action id (for example 5
 * when the item is gone from the server) and the arguments of the action it stands for, and runs
 * nothing itself.
 */
public class EmptyAction implements FileAction {

    private final Bundle arguments;

    private final int actionId;

    public EmptyAction(Bundle arguments, int actionId) {
        this.arguments = arguments;
        this.actionId = actionId;
    }

    /** There is nothing to run; false tells the caller that no work was started. */
    @Override
    public boolean execute(Bundle arguments, FileActionListener listener) {
        return false;
    }

    @Override
    public int getActionId() {
        return actionId;
    }

    @Override
    public Bundle getArguments() {
        return arguments;
    }
}
