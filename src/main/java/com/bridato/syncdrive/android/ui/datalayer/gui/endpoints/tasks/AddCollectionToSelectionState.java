package com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The one task of the app that may still be expanding albums into the selection; a new one
 * replaces it.
 */
@Singleton
public class AddCollectionToSelectionState {

    private AddCollectionToSelectionTask task;

    @Inject
    public AddCollectionToSelectionState() {
    }

    /** Cancels the task held so far unless it is the given one. */
    public final synchronized void setTask(AddCollectionToSelectionTask task) {
        AddCollectionToSelectionTask previous = this.task;
        this.task = task;
        if (previous != null && previous != task) {
            previous.cancel();
        }
    }

    /** Forgets the given task if it is the one held. */
    public final synchronized void clearTask(AddCollectionToSelectionTask task) {
        if (this.task == task) {
            this.task = null;
        }
    }
}
