package com.bridato.syncdrive.android.model.appfeedback.providers;

/**
 * This interface contains intents to be used for implementation of AppFeedback features.
 */

public interface AppFeedbackIntents {

    /**
     * Action string made of this interface's canonical name followed by ".events".
     */
    String EVENTS = AppFeedbackIntents.class.getCanonicalName() + ".events";
}
