/*
 * Groups web authentication error code constants; the nested SFR group declares none.
 */
package com.bridato.syncdrive.android.model.auth;

public interface WebAuthErrorCodes {

	public interface SFR
	{
	}
}
