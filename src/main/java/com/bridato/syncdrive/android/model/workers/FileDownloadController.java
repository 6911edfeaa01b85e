package com.bridato.syncdrive.android.model.workers;

import com.bridato.syncdrive.android.model.ModelException;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FileDetailQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.ContentQueryResponse;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ItemQueryDto;
import com.bridato.syncdrive.android.model.transport.FileTask;
import com.minonia.storage.file.Status;

import java.io.File;

import org.apache.http.HttpException;

/**
 * Contract for a download worker. It covers queue and run control (start, pause, cancel,
 * setConcurrency, getActiveCount, getQueueSize), size-based state checks and content fetches.
 */
public interface FileDownloadController {

    String resolveFilePath(FileDetailQueryParameters fdqp, String contentType);

    boolean isRunning();

    /**
     * Takes a progress Status and a completion callback typed to Path, and also returns a Path.
     * Failures are declared as ModelException, and HttpException where the HTTP layer's own
     * failure comes through unwrapped (callers retry both).
     */
    Path downloadItem(boolean isPlayer, Status progress,
                      ItemQueryDto itemQueryDto,
                      FileTask.Callback<Path> complete, File[] extraParams)
                                                                throws ModelException, HttpException;

    void notifyStatus(Status status, final FileTask.Callback<Path> complete);

    void release();

    void reset();

    void cancel();

    boolean isDownloadable(long fileSize);

    boolean isCached(long fileSize);

    boolean isCompleted(long fileSize);

    void setConcurrency(int concurrency);

    void pause();

    void start();

    ContentQueryResponse
        fetchContent(FileDetailQueryParameters contentUriQueryRequestDto)
                                                        throws ModelException;

    int getActiveCount();

    int getQueueSize();

}
