/*
 * Progress dialog that DialogFactory uses below Honeycomb when pre-Honeycomb support is asked for.
 * After the base onCreate has built its views, it finds the progress-number label and hides it.
 * Newer platforms get the same result from setProgressNumberFormat(null) instead.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DialogFactory$CustomProgressDialog extends ProgressDialog {
    public DialogFactory$CustomProgressDialog(Context context) {
        super(context);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hide the superclass's mProgressNumber text view through reflection
        try {
            Method v = TextView.class.getMethod("setVisibility", new Class[]{Integer.TYPE});
            // Only fields declared directly on the superclass are scanned, so the field must live
            // on ProgressDialog itself. Any failure in lookup or invocation falls to the empty
            // catch and leaves the label visible.
            Field[] fieldz = getClass().getSuperclass().getDeclaredFields();
            if (v != null && fieldz != null) {
                int len = fieldz.length;
                for (int i = 0; i < len; i++) {
                    Field field = fieldz[i];
                    if ("mProgressNumber".equalsIgnoreCase(field.getName())) {
                        field.setAccessible(true);
                        TextView progressNumber = (TextView) field.get(this);
                        if (progressNumber != null) {
                            v.invoke(progressNumber, new Object[]{Integer.valueOf(8)});
                        }
                        return;
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
