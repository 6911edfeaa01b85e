/*
 * Declares no members and holds no xml resource identifiers.
 */
package com.minonia.android.cloudsdk;

public final class R$xml {
}
