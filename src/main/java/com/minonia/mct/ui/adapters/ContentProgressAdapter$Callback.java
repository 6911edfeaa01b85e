/*
 * Declares an interface with no members, so implementing it requires no methods.
 */
package com.minonia.mct.ui.adapters;

public interface ContentProgressAdapter$Callback {

}
