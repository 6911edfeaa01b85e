package com.bridato.syncdrive.android.ui.nab.util;

import android.app.Activity;
import android.content.Context;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;

/**
 * Makes the displayers that show contacts (NAB) errors to the user.
 */
public interface ErrorDisplayFactory {

    /** On dismissal the screen finishes without bringing back the screen before it. */
    int CLICK_DELGATE_FINISH_DONT_RESUME_PREVIOUS = 1;

    ErrorDisplayer newErrorDisplayer(Activity activity);

    ErrorDisplayer newErrorDisplayer(Context context);

    /** A displayer bound to one error; render() shows it. */
    ErrorDisplayer create(NabException exception, Activity activity);
}
