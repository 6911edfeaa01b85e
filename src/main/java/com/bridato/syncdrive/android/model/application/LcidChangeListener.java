/*
 * Declares a listener interface that has no methods of its own.
 */
package com.bridato.syncdrive.android.model.application;

public interface LcidChangeListener {

}
