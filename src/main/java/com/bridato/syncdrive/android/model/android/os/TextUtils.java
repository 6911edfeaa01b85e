package com.bridato.syncdrive.android.model.android.os;

/**
 * Injectable access to android.text.TextUtils, so that users of it can be given another one.
 */
public class TextUtils {

    public static boolean isEmpty(CharSequence text) {
        return android.text.TextUtils.isEmpty(text);
    }
}
