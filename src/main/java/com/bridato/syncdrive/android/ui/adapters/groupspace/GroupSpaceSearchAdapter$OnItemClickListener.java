/*
 * Declares no methods and serves as the type of stored click-listener fields.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

public interface GroupSpaceSearchAdapter$OnItemClickListener {
}
