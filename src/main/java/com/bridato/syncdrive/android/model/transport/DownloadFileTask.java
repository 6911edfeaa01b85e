/*
 * Runs one item download on a background task and retries it through the download controller until
 * it succeeds, is cancelled, or a failure is judged final. startDownload builds and starts the
 * task once under the shared lock. download loops, calling prepareAttempt before each try and
 * handleFailure after each failure, and onPostExecute hands the outcome to the callback. pause and
 * resume keep a running total of paused time, which getActiveSeconds subtracts from the elapsed
 * time.
 */
package com.bridato.syncdrive.android.model.transport;

import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ItemQueryDto;
import com.bridato.syncdrive.android.model.workers.FileDownloadController;
import com.minonia.storage.file.Status;
import com.minonia.util.Log;

import java.io.File;

import javax.inject.Inject;

import org.apache.http.HttpException;

public class DownloadFileTask extends FileTask<Path> {

	final FileDownloadController fileDownloadController;
	final DownloadQueue downloadQueue;
	/**
	 * Zero means not currently paused, so a resume with no matching pause adds nothing to
	 * pausedTime.
	 */
	private long pauseStartTime = 0L;
	private long maxRetries = 0;

    @Inject
	public DownloadFileTask(FileDownloadController fileDownloadController, Log log, DownloadQueue downloadQueue) {
		super(log);
		this.fileDownloadController = fileDownloadController;
		this.downloadQueue = downloadQueue;
        fileDownloadController.reset();
	}

	public final void pause() {
		synchronized (lock) {
            fileDownloadController.pause();
            pauseStartTime = System.currentTimeMillis();
		}
	}

	public final void resume() {
		synchronized (lock) {
            if (pauseStartTime > 0) {
                // For example, a pause at 10000 ms and a resume at 13500 ms add 3500 to
                // pausedTime; clearing the start time keeps a second resume from adding it again.
                pausedTime = pausedTime + (System.currentTimeMillis() - pauseStartTime);
                pauseStartTime = 0L;
            }

			fileDownloadController.notifyStatus(status, callback);
		}
	}
	
	public final boolean isTransferAllowed(){
		return fileDownloadController.isRunning();
	}

	public final void startDownload(final ItemQueryDto dto, final Callback<Path> callback, final Status status) {
		// The callback field is overwritten even when a task already exists, but the running task
		// reports through the callback captured from the first call.
		this.callback = callback;
		synchronized (lock) {
			// Later calls while a task exists do nothing, so their dto and status are ignored.
			if (asyncTask == null) {
			    asyncTask = new FileTask$Task(DownloadFileTask.this, log) {
                    private String errorCode = "";

                    @Override
                    protected Object doInBackground(Object[] objects) {
                        return download();
                    }

                    @Override
                    protected void onPostExecute(Object obj) {
                        Path result = (Path) obj;
                        try {
                            // An exception takes precedence over a result, and a null result with
                            // no exception reports nothing; clearReferences runs even if the
                            // callback throws.
                            fileDownloadController.setConcurrency(0);
                            if (exception != null) {
                                callback.onError(exception);
                            } else if (result != null) {
                                callback.onResult(result);
                            }
                        } finally{
                            clearReferences();
                        }
                    }

                    private boolean hasPendingWork() {
                        return fileDownloadController.isRunning() || (downloadQueue.getPendingCount() != 0);
                    }

                    // If the controller is still running or the queue has pending items, it is
                    // cancelled and its concurrency zeroed before the next try, and cancellation
                    // is checked again afterwards.
                    private boolean prepareAttempt() {
                        if (isCancelled()) {
                            return false;
                        } else if (hasPendingWork()) {
                            fileDownloadController.cancel();
                            fileDownloadController.setConcurrency(0);
                            return !isCancelled();
                        }
                        return true;
                    }

                    private boolean handleFailure(Exception e) {
                        boolean hasWork = hasPendingWork();
                        // With no pending work, concurrency becomes the active count plus one, for
                        // example 2 becomes 3; with pending work it becomes 0.
                        fileDownloadController.setConcurrency(hasWork ? 0 : fileDownloadController.getActiveCount() + 1);
                        // Failures that are not ModelException, such as HttpException, are all
                        // recorded as err_httpcode.
                        errorCode = (e instanceof ModelException) ? ((ModelException) e).getCode() : "err_httpcode";
                        // Retries continue only while the active count is below the queue size, so
                        // reaching the queue size makes every failure final.
                        if (fileDownloadController.getActiveCount() < fileDownloadController.getQueueSize()) {
                            // A pause caused by an unmounting memory card becomes a final
                            // err_sdcard_unmounted; any other err_paused falls through to
                            // prepareAttempt and is retried.
                            if (e instanceof ModelException && ((ModelException) e).getCode().equals("err_paused")) {
                                String errorDetails = e.getMessage();
                                if (!TextUtils.isEmpty(errorDetails) &&
                                        errorDetails.indexOf("err_paused")!=-1 &&
                                        errorDetails.indexOf("MemoryCard unmount in process")!=-1) {
                                    errorCode = "err_sdcard_unmounted";
                                    return false;
                                }
                            } else if (e instanceof ModelException && ((ModelException) e).getCode().equals("err_file_not_found_transcoded")) {
                                return false;
                            } else if (e instanceof ModelException && ((ModelException) e).getCode().equals("err_permissions_virus")) {
                                errorCode = "err_permissions_virus";
                                return false;
                            }
                            return prepareAttempt();
                        }
                        return false;
                    }

                    private Path download() {
                        DownloadFileTask.this.status = status;
                        // The one-element array lets downloadItem hand back the file it is
                        // writing, so a partial file can be deleted when no attempt succeeds.
                        File[] downloadedFiles = new File[1];
                        int totalRetries = 10;
                        boolean repeat = true;
                        // The loop ends on a successful return, when repeat is false, or when
                        // prepareAttempt refuses another try.
                        while (repeat && prepareAttempt()) {
                             try {
                                 return fileDownloadController.downloadItem(false, DownloadFileTask.this.status, dto, callback, downloadedFiles);
                            } catch (HttpException e) {
                                repeat = handleFailure(e);
                                // When the task is cancelled, exception stays unset, so no error
                                // is reported for the cancellation.
                                if (!repeat && !isCancelled()) {
                                    exception = new ModelException(errorCode, e.getMessage(), e);
                                }
                            } catch (ModelException e) {
                                boolean nospace = "err_no_space_on_device".equals(e.getCode());
                                boolean transcoding = "err_file_not_found_transcoded".equals(e.getCode());
                                // The wait is skipped for no-space and transcoding errors and for
                                // cases where other work is already pending; otherwise it lasts at
                                // most about 10 seconds.
                                if (!nospace && !transcoding && !hasPendingWork()) {
                                    // Wait a second at a time until other work shows up or the attempts run out
                                    for (int i = 0; i < totalRetries && !isCancelled(); i++) {
                                        try {
                                            Thread.sleep(1000);
                                            if (hasPendingWork()) {
                                                break;
                                            }
                                        } catch (InterruptedException e1) {
                                            break;
                                        }
                                    }
                                }
                                // The continue goes back to the loop condition, where the false
                                // repeat ends the loop and the partial file is cleaned up.
                                if (isCancelled()) {
                                    repeat = false;
                                    continue;
                                }
                                // Unsupported-file and no-space errors are final at once, without
                                // going through handleFailure.
                                if (e.getCode().equals("err_file_not_supported_by_android") || nospace) {
                                    errorCode = e.getCode();
                                    repeat = false;
                                } else {
                                    repeat = handleFailure(e);
                                }
                                if (!repeat) {
                                    // If the recorded code still matches the caught one, the
                                    // original exception is kept; a remapped code, such as
                                    // err_sdcard_unmounted from err_paused, is wrapped in a new
                                    // ModelException.
                                    if (errorCode != null && errorCode.equals(e.getCode())) {
                                        exception = e;
                                    } else {
                                        exception = new ModelException(errorCode, e);
                                    }
                                }
                            }
                        }
                        if (downloadedFiles[0] != null && downloadedFiles[0].exists()) {
                            downloadedFiles[0].delete();
                        }

                        return null;
                    }

                    @Override
                    public void onCancelled() {
                        // The controller is released under the shared lock before the base
                        // cancellation handling runs.
                        synchronized (lock) {
                            fileDownloadController.release();
                        }
                        super.onCancelled();
                    }

                };
				asyncTask.execute();
			}
		}
	}

	public final long getActiveSeconds() {
		// With startTime 0, a current time of 65000 ms and pausedTime 5000, this gives 60 seconds.
		// A pause still in progress is not subtracted until resume, and negative results are
		// clamped to 0.
		long duration = (System.currentTimeMillis() - startTime - pausedTime) / 1000;
		return (duration <= 0) ? 0 : duration;
	}

	public final long getPausedSeconds() {
		// Integer division truncates, so 5999 ms of paused time reports 5 seconds.
		return pausedTime / 1000;
	}

	public final void setMaxRetries(long maxRetries) {
		this.maxRetries = maxRetries;
	}

    public final long getMaxRetries() {
        return maxRetries;
    }

}
