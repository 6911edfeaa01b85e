/*
 * Declares a listener interface with no members, so implementing it requires no methods.
 */
package com.minonia.mct.ui.adapters;

public interface ContentSelectionAdapter$OnItemListener {
}
