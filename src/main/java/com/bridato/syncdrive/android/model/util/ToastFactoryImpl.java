/*
 * Creates Android toasts from the injected context. The makeToast and getToast variants only
 * forward to makeText, so all five methods build a toast the same way, and none of them shows it.
 */
package com.bridato.syncdrive.android.model.util;

import android.content.Context;
import android.widget.Toast;

import javax.inject.Inject;

/** Toasts made with the application context. */
public class ToastFactoryImpl implements ToastFactory {

    private final Context context;

    @Inject
    public ToastFactoryImpl(Context context) {
        // The context is held for the factory's lifetime and used for every toast.
        this.context = context;
    }

    @Override
    public Toast makeText(CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    @Override
    public Toast makeText(int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    @Override
    public Toast makeToast(CharSequence text, int duration) {
        return makeText(text, duration);
    }

    @Override
    public Toast makeToast(int resId, int duration) {
        return makeText(resId, duration);
    }

    @Override
    public Toast getToast(CharSequence text, int duration) {
        return makeText(text, duration);
    }
}
