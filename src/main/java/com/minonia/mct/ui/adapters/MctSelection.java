package com.minonia.mct.ui.adapters;

public class MctSelection {

	/** Why an item can or can't be selected for transfer. */
	public enum SelectionType {
		INFO, NOT_FOUND, NON_TRANSFERABLE, PERMISSION_DENY, TRANSFERRED
	}

	public MctSelection() {
	}

	/**
	 * The byte, char and short overloads ignore their argument and build the same object as the
	 * no-argument constructor.
	 */
	public MctSelection(byte b) {
	}

	public MctSelection(char c) {
	}

	public MctSelection(short s) {
	}

}
