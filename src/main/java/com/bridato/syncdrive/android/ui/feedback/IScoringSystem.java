/*
 * Empty interface implemented by FeedbackManager; it declares no methods.
 */
package com.bridato.syncdrive.android.ui.feedback;

public interface IScoringSystem {

}
