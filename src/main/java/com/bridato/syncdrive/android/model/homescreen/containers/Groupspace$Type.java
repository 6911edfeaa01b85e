/*
 * Three kinds a Groupspace can have; Groupspace.equals treats a CREATION and an owned UPDATE as
 * equal.
 */
package com.bridato.syncdrive.android.model.homescreen.containers;

public enum Groupspace$Type {
	CREATION,
	INVITE,
	UPDATE
}
