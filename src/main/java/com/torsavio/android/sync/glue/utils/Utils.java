package com.torsavio.android.sync.glue.utils;

import android.content.Context;

/**
 * Helpers shared by the sync providers.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * The customer the application is built for: the string resource named "customer", or null
     * when the application defines none.
     */
    public static String getCustomer(Context context) {
        int resId = context.getResources().getIdentifier("customer", "string", context.getPackageName());
        return resId == 0 ? null : context.getString(resId);
    }
}
