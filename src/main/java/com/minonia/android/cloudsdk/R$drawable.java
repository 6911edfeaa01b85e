/*
 * Declares no members and holds no drawable resource identifiers.
 */
package com.minonia.android.cloudsdk;

public final class R$drawable {
}
