/*
 * Declares an empty final class, R$xml, with no fields or methods.
 */
package com.minonia.common.components.android.auth;

public final class R$xml {
}
