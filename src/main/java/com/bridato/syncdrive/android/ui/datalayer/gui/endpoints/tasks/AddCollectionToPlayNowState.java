package com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The one play-now task of the app that may still be running; a new one replaces it.
 */
@Singleton
public class AddCollectionToPlayNowState {

    private AddCollectionToPlayNowTask task;

    @Inject
    public AddCollectionToPlayNowState() {
    }

    /** Cancels the task held so far unless it is the given one. */
    public final synchronized void setTask(AddCollectionToPlayNowTask task) {
        if (this.task != null && this.task != task) {
            this.task.cancel();
        }
        this.task = task;
    }

    public final synchronized AddCollectionToPlayNowTask getTask() {
        return task;
    }
}
