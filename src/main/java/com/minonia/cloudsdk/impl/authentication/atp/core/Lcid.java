/*
 * Declares a public class with no fields and a no-argument constructor.
 */
package com.minonia.cloudsdk.impl.authentication.atp.core;

public class Lcid {

	public Lcid() {
		super();
	}

}
