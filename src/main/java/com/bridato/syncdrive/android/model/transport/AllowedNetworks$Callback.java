/*
 * Declares a single yes-or-no query, isAllowed, for implementers to answer.
 */
package com.bridato.syncdrive.android.model.transport;

public interface AllowedNetworks$Callback {
    boolean isAllowed();
}
