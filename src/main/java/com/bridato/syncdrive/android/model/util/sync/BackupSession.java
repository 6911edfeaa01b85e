/*
 * Marker interface with no methods; LocalBackupSession implements it.
 */
package com.bridato.syncdrive.android.model.util.sync;

public interface BackupSession {

}
