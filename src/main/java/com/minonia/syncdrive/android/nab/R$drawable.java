/*
 * Declares an empty public final class with no declared members.
 */
package com.minonia.syncdrive.android.nab;

public final class R$drawable {
}
