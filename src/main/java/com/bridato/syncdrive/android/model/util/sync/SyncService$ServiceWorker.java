/*
 * Runs one backup pass on the thread that SyncService.onStart launches, calling the service's
 * methods in a fixed order and using its package-private fields directly. It marks the sync active
 * and drops the restore-last-file flag when the upload queue has no last item. If the account is
 * active and checkBackupConditions allows, it then syncs messages, settings and media in that
 * order. Whether a MessageException escaped decides between queuing the found items and marking
 * the message backup failed. Each path ends by clearing itemsToBackup and calling stopSelf, which
 * leads to onDestroy, where any queued bundle is handed on.
 */
package com.bridato.syncdrive.android.model.util.sync;

import com.bridato.syncdrive.android.model.util.sync.SyncUtils.BACKUP_INFO;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils.BACKUP_STATE;
import com.minonia.containers.DescriptionItem;
import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;
import com.minonia.mct.sdk.content.extraction.messages.MessageType;

import java.util.List;

class SyncService$ServiceWorker implements Runnable {

        final SyncService service;
        final ParcelableBackupSession session;

        SyncService$ServiceWorker(SyncService service, ParcelableBackupSession session) {
            this.service = service;
            this.session = session;
        }

        @Override
        public void run() {
            // stays true only when the message sync ended with a MessageException
            boolean messageSyncFailed = true;

            service.mSyncState.setActive(true);

            List<MessageType> messageType = service.getMessageTypesToSync();

            // Restoring the last file needs the upload queue to still hold a last item; an
            // IllegalStateException from getLastItem is treated the same as a null item.
            if (service.restoreLastFp) {
                DescriptionItem item = null;

                try {
                    item = service.mUploadQueue.getLastItem();
                } catch (IllegalStateException e) {
                    // no last item available
                }

                if (item == null) {
                    service.restoreLastFp = false;
                    // Clears bit 0x10, the same bit onStart read into restoreLastFp, so the flags
                    // and the field agree; e.g. flags 0x13 become 0x03.
                    service.syncFlags = service.syncFlags & ~0x10;
                }
            }

            // Only user-started or media-only runs report to the SyncListener; syncMessages,
            // syncSettings, backupMedia and notifyStateChange all test this field.
            service.hasListener = service.userInitiated || service.mediaOnly;

            Object[] args = {service.hasListener, service.userInitiated, service.mediaOnly, service.restoreLastFp};

            if (!service.mAuthenticationStorage.isAccountDeactivated() && service.checkBackupConditions()) {
                if (service.mSyncConfigurationPrefHelper.isMediaSyncEnabled()) {
                    service.mSyncUtils.resetSyncPreference();
                }
                // This roaming check passes true, so it may show the roaming notification; the
                // second check before syncMessages passes false, so the notification is not raised
                // twice.
                if (!messageType.isEmpty() && !service.restoreLastFp && !service.isPausedForRoaming(true)) {
                    service.mSyncUtils.markMmBackupStarted();
                }
                service.acquireWakeLock();

                // Registered under the service class name; notifyStateChange and onDestroy
                // unregister under the same name.
                service.mUploadQueue.register(SyncService.class.getName(), service.hasListener);

                if (service.userInitiated) {
                    service.mLocalMediaScannerProvider.get().scan();
                }

                try {
                    if (!messageType.isEmpty() && !service.restoreLastFp && !service.isPausedForRoaming(false)) {
                        service.syncMessages(messageType);
                    }

                    service.syncSettings();

                    // The flag is cleared only when no MessageException escaped. syncMessages
                    // rethrows only for not-enough-space, network cancellations and
                    // auth-not-ready, so only those reach the failure branch.
                    if (service.mSyncConfigurationPrefHelper.isMediaSyncEnabled()) {
                        service.backupMedia();
                        messageSyncFailed = false;
                    } else {
                        if (!service.mSyncConfigurationPrefHelper.isAnyDataSyncEnabled()) {
                            service.notifyStateChange(BACKUP_STATE.CANCELLED, BACKUP_INFO.NO_DATA_TYPES, true, true);
                        }
                        messageSyncFailed = false;
                    }
                } catch (MessageException ex) {
                    // handled by the failure path below
                } catch (Exception e) {
                    Object[] infos = new Object[]{e.getMessage()};
                    // Other failures do not count as a message failure, so queuing still goes
                    // ahead.
                    messageSyncFailed = false;
                }

                service.mSyncState.setActive(false);

                if (!messageSyncFailed) {
                    if (service.mSyncConfigurationPrefHelper.isMediaSyncEnabled()) {
                        // For an automatic run inside the remind-me-later period, nothing is
                        // queued and only the initial sync is marked scheduled; user-started runs
                        // always queue.
                        if (!service.userInitiated) {
                            if (service.remindLater) {
                                service.mSyncUtils.markInitialSyncScheduled();
                            } else {
                                service.queueBackupItems();
                            }
                        } else {
                            service.queueBackupItems();
                        }
                    } else {
                        service.mSyncUtils.markInitialSyncScheduled();
                    }
                } else {
                    // Failure path: the initial sync and message backup are marked started and
                    // failed, and any wait for Wi-Fi is cleared, so no resultBundle is built.
                    service.mSyncUtils.markInitialSyncStarted();
                    service.mSyncUtils.markMmBackupFailed();
                    service.mSyncUtils.clearWifiWait();
                }
            } else {
                service.mSyncState.setActive(false);
            }

            // Only resultBundle, built by queueBackupItems, carries the items on to onDestroy.
            service.itemsToBackup = null;

            System.gc();
            // stopSelf leads the system to call onDestroy, which executes the pending file action
            // or finishes the session.
            service.stopSelf();
        }
    }
