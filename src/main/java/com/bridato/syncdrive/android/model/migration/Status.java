/*
 * Migration states read by MigrationInfo; none is the default.
 */
package com.bridato.syncdrive.android.model.migration;

public enum Status {
	none,
	pending,
	inProgress,
}
