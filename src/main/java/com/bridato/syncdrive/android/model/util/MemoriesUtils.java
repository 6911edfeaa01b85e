/*
 * Empties the static sCached array of android.text.TextLine through reflection on API levels above
 * Gingerbread MR1. If the class or field is missing, cannot be accessed or is not an array, the
 * call does nothing and throws nothing.
 */
package com.bridato.syncdrive.android.model.util;

import android.os.Build;

import java.lang.reflect.Field;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MemoriesUtils {

    @Inject
    MemoriesUtils() {
    }

    // Clears the static TextLine cache through reflection.
    public static void clearTextLineCache() {
        // On this level and below, no reflection is attempted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            try {
                Class<?> c = Class.forName("android.text.TextLine");
                try {
                    Field f = c.getDeclaredField("sCached");
                    if (f != null) {
                        f.setAccessible(true);
                        if (f.getType().isArray()) {
                            // The field is static, so get takes null; the array stays in place and
                            // only its slots are set to null.
                            Object[] cachedLines = (Object[]) f.get(null);
                            if (cachedLines != null) {
                                for (int i = 0; i < cachedLines.length; i++) {
                                    cachedLines[i] = null;
                                }
                            }
                        }
                    }
                } catch (IllegalAccessException | IllegalArgumentException | NoSuchFieldException e) {
                }
            } catch (ClassNotFoundException e2) {
            } catch (Exception e3) {
            }
        }
    }
}
