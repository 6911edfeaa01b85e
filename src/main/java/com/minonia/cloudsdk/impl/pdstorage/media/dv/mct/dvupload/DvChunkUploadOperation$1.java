package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.dvupload;

import com.minonia.cloudsdk.impl.pdstorage.media.ProgressPercent;

/**
 * Forwards each progress update, unchanged, to the owning operation's _dvCallback.
 */
class DvChunkUploadOperation$1 implements ProgressPercent.IProgressListener
{
	final DvChunkUploadOperation operation;

	DvChunkUploadOperation$1(DvChunkUploadOperation operation) {
		this.operation = operation;
	}

	@Override
	public final void onProgress(long processedBytes, long totalBytes) {
        operation._dvCallback.onProgress(processedBytes, totalBytes);
	}
}
