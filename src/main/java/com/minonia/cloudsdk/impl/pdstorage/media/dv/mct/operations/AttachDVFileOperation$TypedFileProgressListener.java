/*
 * Single-method callback that receives a long value through transferred.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

public interface AttachDVFileOperation$TypedFileProgressListener {

	public void transferred(long num);
}
