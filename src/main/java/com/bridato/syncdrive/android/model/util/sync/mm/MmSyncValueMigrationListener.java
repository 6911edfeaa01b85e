/*
 * Callback type whose one method, onMigrated, carries no data.
 */
package com.bridato.syncdrive.android.model.util.sync.mm;

public interface MmSyncValueMigrationListener {

    void onMigrated();
}
