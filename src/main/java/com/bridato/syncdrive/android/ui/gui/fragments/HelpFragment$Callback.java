package com.bridato.syncdrive.android.ui.gui.fragments;

public interface HelpFragment$Callback {
	/**
	 * Implemented by the host activity. Returning false hides the help view and ignores clicks.
	 */
	boolean launchHelp();
}
