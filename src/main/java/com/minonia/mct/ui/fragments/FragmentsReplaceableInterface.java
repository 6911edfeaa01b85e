/*
 * Declares an interface with no members, so implementing it requires no methods.
 */
package com.minonia.mct.ui.fragments;

public interface FragmentsReplaceableInterface {
		
}
