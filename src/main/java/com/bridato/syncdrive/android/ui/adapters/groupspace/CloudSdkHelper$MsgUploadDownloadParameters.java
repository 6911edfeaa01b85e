/*
 * Bundles an upload or download listener with its local File, an optional storage exception and
 * the owning helper, all in final fields.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;

import java.io.File;

class CloudSdkHelper$MsgUploadDownloadParameters {
   public final PDStorageManagerException exception;
   public final CloudSdkHelper.SDKListenerUploadDownload listener;
   public final File file;
   final CloudSdkHelper helper;

   public CloudSdkHelper$MsgUploadDownloadParameters(CloudSdkHelper helper, CloudSdkHelper.SDKListenerUploadDownload listener, File file) {
      // Delegates to the full constructor with a null exception, so callers with no error to
      // report need not pass one.
      this(helper, listener, file, (PDStorageManagerException)null);
   }

   public CloudSdkHelper$MsgUploadDownloadParameters(CloudSdkHelper helper, CloudSdkHelper.SDKListenerUploadDownload listener, File file, PDStorageManagerException exception) {
      this.helper = helper;
      this.listener = listener;
      this.file = file;
      this.exception = exception;
   }
}
