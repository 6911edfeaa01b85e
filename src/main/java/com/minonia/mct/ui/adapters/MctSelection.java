package com.minonia.mct.ui.adapters;

public class MctSelection {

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
