package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

/**
 * Told once a play-now command has ended, whether it worked or not.
 */
public interface PlayNowTask$PlayNowTaskCallback {

    void onTaskFinished();
}
