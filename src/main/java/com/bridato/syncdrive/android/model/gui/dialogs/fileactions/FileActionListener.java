package com.bridato.syncdrive.android.model.gui.dialogs.fileactions;

/**
 * Receives what a {@link FileAction} reports while and after it runs.
 */
public interface FileActionListener {

    /** The action finished with the given result; returns true where the result was handled. */
    boolean onResult(FileAction action, Object result);

    /** The action asks whether it may go on; returns true where the user is asked to confirm. */
    boolean shouldConfirm(FileAction action);

    /** The action asks for text input; returns true where the input was taken. */
    boolean onInput(FileAction action, String input);

    /** The action made progress: done of total. */
    void onProgress(FileAction action, long done, long total);
}
