/*
 * Exposes two array resource identifiers as static int constants.
 */
package com.minonia.android.cloudsdk;

public final class R$array {
        public static final int arrayOne = 2131230761;
        public static final int arrayTwo = 2131230762;
}
