/*
 * Exposes two string resource identifiers as static int constants.
 */
package com.minonia.android.cloudsdk;

public final class R$string {
        public static final int stringOne = 2131165876;
        public static final int stringTwo = 2131165877;
}
