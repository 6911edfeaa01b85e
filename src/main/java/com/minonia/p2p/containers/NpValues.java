package com.minonia.p2p.containers;

/**
 * This class contains Name-Path Values
 */
public abstract class NpValues {

	public NpValues() {
	}

	/**
	 * The byte argument is ignored. This behaves like the no-argument constructor.
	 */
	public NpValues(byte b) {
		this();
	}

}
