package com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks;

/**
 * Kinds of restore, run by RestoreTask in the order MSG, CALLLOGS, SETTINGS, MEDIA.
 */
public enum RestoreTask$RestoreType {
    MSG,
    CALLLOGS,
    MEDIA,
    SETTINGS
}
