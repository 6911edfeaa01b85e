/*
 * An empty interface with no members, implemented by R2GIntentHandler.
 */
package com.bridato.syncdrive.android.model.r2g;

public interface R2GConstants {
}
