package com.bridato.syncdrive.android.model.util;

import android.widget.Toast;

/** Makes toasts on the main thread's context, so that callers can be tested without one. */
public interface ToastFactory {

    Toast makeText(CharSequence text, int duration);

    Toast makeText(int resId, int duration);

    Toast makeToast(CharSequence text, int duration);

    Toast makeToast(int resId, int duration);

    Toast getToast(CharSequence text, int duration);
}
