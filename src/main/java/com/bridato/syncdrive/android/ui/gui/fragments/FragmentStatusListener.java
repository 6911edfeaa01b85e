/*
 * Listener asked whether it handles a status and told when loading toggles.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

public interface FragmentStatusListener {
	boolean canHandleStatus(final int status);

	void onLoadingChanged(final boolean enabled);
}
