package com.bridato.syncdrive.android.model.gui.dialogs.fileactions;

import android.os.Bundle;

/**
 * An action on files (upload, download, delete, ...) that runs with the given arguments and
 * reports its progress and result to a {@link FileActionListener}.
 */
public interface FileAction {

    /** Starts the action; returns false where it could not be started. */
    boolean execute(Bundle arguments, FileActionListener listener);

    /** The id of the kind of action, the one the listeners switch on. */
    int getActionId();

    /** The arguments the action was started with. */
    Bundle getArguments();
}
