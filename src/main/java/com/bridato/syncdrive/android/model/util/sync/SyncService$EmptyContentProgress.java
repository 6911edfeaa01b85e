/*
 * Provides a ContentProgress whose download-progress and sync-status callbacks both do nothing,
 * for callers that must pass one but ignore its reports.
 */
package com.bridato.syncdrive.android.model.util.sync;

import com.minonia.mct.sdk.content.extraction.messages.MessageType;
import com.minonia.mct.sdk.interfaces.ContentProgress;

class SyncService$EmptyContentProgress implements ContentProgress {
  @Override
  public void onDownloadProgress(final MessageType messageType, final int percentage) {
  }

  @Override
  public void onSyncStatus(final MessageType messageType, final boolean status) {
  }

}
