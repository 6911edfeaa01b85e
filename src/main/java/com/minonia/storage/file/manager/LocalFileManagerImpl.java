package com.minonia.storage.file.manager;

import com.minonia.storage.DataStorage;
import com.minonia.storage.HandsetStorageDetectionReason;
import com.minonia.storage.Storage;
import com.minonia.storage.content.LocalFileContentInfo;
import com.minonia.storage.exceptions.LocalFileException;
import com.minonia.storage.factory.FileOutputStreamFactory;
import com.minonia.storage.factory.RandomAccessFileFactory;
import com.minonia.storage.file.Status;
import com.minonia.storage.io.FileOutputStream;
import com.minonia.storage.io.RandomAccessFile;
import com.minonia.storage.listeners.ProgressListener;
import com.minonia.storage.util.IOUtils;
import com.minonia.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ConcurrentModificationException;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * This file manager downloads a file from the server and saves it to local storage
 */
public class LocalFileManagerImpl implements LocalFileManager{

    private final Log log;
    private final Storage storage;
    private boolean resumable;
    private Status status;
    private long downloadStart;
    //total length to download
    private long totalLength;
    private long contentLengthValue;

    /**
     * Bytes already written to the file. A non-zero value makes the next downloadFile call seek
     * here and resume; it goes back to 0 once the file is complete.
     */
    private long offset;
    private boolean paused;
    private boolean cancelled;
    private final DataStorage dataStorage;
    private String filePath;
    private int retryCount;
    private final FileOutputStreamFactory outputStreamFactory;
    private final RandomAccessFileFactory randomAccessFactory;
    private final boolean preallocate;
    private boolean primary;
    /**
     * Downloads allowed at once, and downloads running now. One at a time by default, since a
     * download keeps its offset and status in this object's fields.
     */
    private int concurrency = 1;
    private int active;
    private final Object slots = new Object();

    /**
     * Creates a new file manager which will use the specified storage and file factories when
     * saving a file.
     * @param log                       the log
     * @param storage                   the storage
     * @param dataStorage               the storage access
     * @param outputStreamFactory     the factory for file output streams
     * @param randomAccessFactory  the factory for random file access
     * @param preallocate               whether or not to preallocate the file space (otherwise will do a sparse file save)
     */
    public LocalFileManagerImpl(Log log, Storage storage, DataStorage dataStorage, FileOutputStreamFactory outputStreamFactory, RandomAccessFileFactory randomAccessFactory, boolean preallocate) {
        this.log = log;
        this.dataStorage = dataStorage;
        this.storage = storage;
        this.outputStreamFactory = outputStreamFactory;
        this.randomAccessFactory = randomAccessFactory;
        this.preallocate = preallocate;
    }

    @Override
    public final synchronized int getRetryCount() {
        return this.retryCount;
    }

    @Override
    public final synchronized void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Waits until this manager is notified.
     */
    @Override
    public final void waitForSignal() {
        // Returns on the next notify from resume or cancel; an interrupt also ends the wait.
        try {
            synchronized (this) {
                this.wait();
            }
        } catch (InterruptedException exc) { }
    }

    /**
     * Downloads a file and saves it locally.
     * @param downloadInfo       which contains all the server and download information
     * @param folderType         the folder type
     * @param listener           provides callback status updates
     * @param contentFiles       receives the downloaded content file at index 0
     *
     * @return the local file path
     */
    @Override
    public final String downloadFile(boolean primary, Status status, LocalFileContentInfo downloadInfo,
                               DataStorage.FolderType folderType, ProgressListener listener, File[] 
                               contentFiles, String localRelPath) {
        // Any Throwable, checked ones included, is rethrown undeclared by sneakyThrow.
        try {
            this.acquireSlot();
            this.status = status;
            this.resumable = downloadInfo.isResumable();
            this.primary = primary;

            // A cancel made before this call returns null without reading the stream; only reset
            // clears the flag.
            if (this.cancelled) {
                return null;
            }
            // A resumed run starts from the offset left by the previous call.
            if (this.resumable) {
                this.downloadStart = this.offset;
            }

            File contentFile = this.dataStorage.generateFile("dataLayer.store.LocalFileManagerImpl", downloadInfo.getFileName(), folderType, false, localRelPath);
            // Set before the null check, so the caller sees null when no file could be generated;
            // the method then returns null.
            contentFiles[0] = contentFile;
            if (contentFile != null) {
                this.filePath = contentFile.getAbsolutePath();
                if (resumable && !this.filePath.contains(storage.getExternalStorageDirectory("dataLayer.store.LocalFileManagerImpl", HandsetStorageDetectionReason.READ_WRITE_ACCESS).getAbsolutePath())) {
                    this.dataStorage.resetMountCheck();
                }
                // An existing file whose saved non-zero offset equals the full length counts as
                // already downloaded. Full progress is reported and the stream is not read.
                if (contentFile.exists() && this.offset != 0 && this.offset == downloadInfo.getContentLength()) {
                    long contentLength = downloadInfo.getContentLength();
                    if (resumable) {
                        this.downloadStart = contentLength;
                        this.totalLength = contentLength;
                    }
                    this.contentLengthValue = contentLength;
                    this.status.setBytesTransferred(contentLength);
                    this.status.setTotalBytes(contentLength);
                    
                    if (listener != null) {
                        listener.onStatusChanged(this.status);
                    }
                    // Offset 0 makes the next call start from the beginning. downloadStart keeps
                    // contentLength, because updateOffset ignores 0.
                    this.updateOffset(0);
                    return contentFile.getAbsolutePath();
                }

                InputStream in = downloadInfo.getInputStream();
                FileOutputStream out = null;
                RandomAccessFile accessFile = null;
                // Keep this size equal to the 32768 literals in the preallocation loop.
                byte[] buff = new byte[32768];
                try {
                    if (!contentFile.exists()) {
                        contentFile.createNewFile();
                    }
                    long contentLength = downloadInfo.getContentLength();
                    // On a resumed run, the lengths recorded when offset was 0 are kept.
                    if (this.offset == 0) {
                        this.totalLength = contentLength;
                        this.contentLengthValue = contentLength;
                    }
                    // Preallocate the file by writing the buffer up to the content length.
                    if (this.preallocate) {
                        if (this.resumable && this.offset == 0){
                            // Preallocation only runs when offset is 0, so append is always false
                            // here.
                            out = outputStreamFactory.createFileAppend(contentFile, this.offset > 0);
                            long total = 0;
                            // Zeros are written in 32768-byte chunks plus a remainder. For
                            // example, 70000 bytes gives two full chunks (65536) and a 4464-byte
                            // tail.
                            while (total < contentLength) {
                                long result;
                                if ((result = contentLength - total) >= 32768) {
                                    out.write(buff);
                                    total += 32768;
                                } else {
                                    out.write(buff, 0, (int) result);
                                    total += result;
                                }
                            }
                            // Nulled so the finally block does not close it again.
                            out.close();
                            out = null;
                        }
                    }
                    accessFile = this.randomAccessFactory.createRandomAccessFile(contentFile, "rw");
                    long total = offset;
                    // Seeking to the saved offset makes new bytes land after those already on
                    // disk. With preallocation, they overwrite the zeros.
                    accessFile.seek(total);
                    while (true) {
                        // Progress is reported before every read, so listeners first see the
                        // resume offset.
                        this.status.setBytesTransferred(total);
                        this.status.setTotalBytes(contentLength);
                        if (listener != null) {
                            listener.onStatusChanged(this.status);
                        }
                        int result;
                        try {
                            result = in.read(buff);
                        } catch (IOException exc) {
                            throw exc;
                        }
                        // wait here while the download is paused
                        synchronized (this) {
                            while (this.paused) {
                                try {
                                    this.wait();
                                } catch (InterruptedException iexc) {
                                    break;
                                }
                            }
                        }
                        // After a cancel, the partial file is deleted and contentFiles[0] cleared.
                        // Control falls through to the final report and break, and the method
                        // returns null.
                        if (this.cancelled) {
                            accessFile.close();
                            contentFile.delete();
                            contentFile = null;
                            accessFile = null;
                            contentFiles[0] = null;
                        } else if (result == 0) {
                            // A zero-byte read loops back, which reports progress again and reads
                            // again.
                            continue;
                        } else if (result > 0) {
                            accessFile.write(buff, 0, result);
                            // offset carries the running total. For example, offset 32768 plus a
                            // 1000-byte read gives 33768.
                            total = this.offset + result;
                            
                            this.updateOffset(total);
                            continue;
                        }
                        // end of stream or cancelled: report progress and store the resume offset
                        this.status.setBytesTransferred(total);
                        this.status.setTotalBytes(contentLength);
                        if (listener != null) {
                            listener.onStatusChanged(this.status);
                        }
                        if (accessFile != null) {
                            accessFile.close();
                        }
                        // The download is complete once the offset reaches the full length: offset
                        // resets to 0 and downloadStart records the length. Otherwise the offset
                        // is kept so a later call can resume.
                        if (contentLength <= this.offset) {
                            this.updateOffset(0);
                            if (this.resumable) {
                                this.downloadStart = contentLength;
                            }
                        } else {
                            this.updateOffset(total);
                        }
                        break;
                    }
                } catch (ConcurrentModificationException exc) {
                    // Each failure becomes a LocalFileException with the same code.
                    // SocketTimeoutException is an IOException, so its catch must stay before the
                    // IOException one.
                    throw new LocalFileException("ERROR_002_LCL_FILE", exc.getMessage());
                } catch (SecurityException exc) {
                    throw new LocalFileException("ERROR_002_LCL_FILE", exc.getMessage());
                } catch (SocketTimeoutException exc) {
                    throw new LocalFileException("ERROR_002_LCL_FILE", exc.getMessage());
                } catch (IOException exc) {
                    throw new LocalFileException("ERROR_002_LCL_FILE", exc.getMessage());
                } finally {
                    try {
                        try {
                            // The request is aborted whether reading finished, failed or was
                            // cancelled. Errors from abort are ignored so the streams below are
                            // still closed.
                            HttpRequestBase request = downloadInfo.getRequest();
                            if (request != null && !request.isAborted()) {
                                request.abort();
                            }
                        } catch (Exception e) {
                        }

                        IOUtils.closeQuietly(in);
                        IOUtils.closeQuietly(out);
                        // On the normal path this may already be closed. It is null after a cancel
                        // or if opening failed.
                        if (accessFile != null) {
                            accessFile.close();
                        }
                    } catch (IOException e) {
                    }
                }
                if (contentFile != null) {
                    return contentFile.getAbsolutePath();
                }
            }
            return null;
        } catch (Throwable exc) {
            throw sneakyThrow(exc);
        } finally {
            this.releaseSlot();
        }
    }

    /**
     * Indicates whether a pause has been signal.
     * @return true if a pause has been signaled
     */
    @Override
    public final boolean isPaused() {
        return this.paused;
    }

    /**
     * Pauses the thread.
     */
    @Override
    public final void pause() {
        // A pause also clears the retry counter.
        this.setRetryCount(0);
        synchronized (this) {
            this.paused = true;
        }
    }

    /**
     * Resumes the thread.
     */
    @Override
    public final void resume() {
        synchronized (this) {
            if (this.paused) {
                // Wakes all waiting threads, and only when a pause was set.
                this.notifyAll();
                this.paused = false;
            }
        }
    }

    /**
     * Cancels the thread.
     */
    @Override
    public final void cancel() {
        synchronized (this) {
            // Clearing paused lets the download loop's wait exit. The loop then sees cancelled and
            // deletes the partial file.
            this.cancelled = true;
            this.notifyAll();
            this.paused = false;
        }
    }

    /**
     * Checks is free storage space is below limit.
     * @param freeSpace Current free space
     * @param size the limit to test against
     * @return true if the free space is below the limit
     */
    @Override
    public final boolean isBelowLimit(long freeSpace, long size) {
        // size is scaled by 1024 before the comparison. For example, freeSpace 500000 and size 500
        // gives 500000 - 512000 < 0, so true; equal values give false.
        return freeSpace - (1024L * size) < 0;
    }

    /**
    * Verifies the required storage requirement available.
    * @param spaceRequired the required space to test against
    * @return the result of the storage's free space check
    */
    @Override
    public final Boolean checkStorageAvailable(long spaceRequired) {
        Boolean canStore = this.dataStorage.hasFreeSpace("dataLayer.store.LocalFileManagerImpl",
                                                         HandsetStorageDetectionReason.READ_WRITE_ACCESS, 
                                                         spaceRequired);
        
        return canStore;                                       
    }

    /**
     * Returns the file path.
     * @return the file path
     */
    @Override
    public final String getFilePath() {
        return this.filePath;
    }

    /**
     * Checks whether the specified file exists.
     * @param filePath the file path
     * @return <code>true</code> if the file exists;
     *         <code>false</code> if the file does not exist
     */
    @Override
    public final boolean fileExists(String filePath) {
        return new File(filePath).exists();
    }

    /**
     * Checks whether the specified file exists.
     * @param filePath the file path
     * @param expectedFileSize the total expected size of the file
     * @return <code>true</code> if the file exists and the actual file size
     *         matches the specified file size;
     *         <code>false</code> if the either the file does not exist or the
     *         actual file size does not match the specified file size
     */
    @Override
    public final boolean isFileComplete(String filePath, long expectedFileSize) {
        File f = new File(filePath);
        // Only an exact length match counts, and a preallocated file has the full length before
        // any data is written.
        return f.exists() && f.length() == expectedFileSize;
    }

    /**
     * Returns the offset.
     * @return the offset
     */
    @Override
    public final long getOffset() {
        return this.offset;
    }

    /**
     * Sets the offset
     * @param value the value to set the offset to
     */
    private void updateOffset(long value) {
        this.offset = value;

        // Zero is skipped so that a finished download keeps downloadStart at the content length.
        if (value != 0 && this.resumable) {
            this.downloadStart = value;
        }
    }

    /**
     * Sets the download start offset.
     * @param offset the value to set the offset to
     */
    @Override
    public final void setDownloadStart(long offset) {
        this.downloadStart = offset;
    }

    /**
     * Returns the download length.
     * @return the download length
     */
    @Override
    public final long getTotalLength() {
        return this.totalLength;
    }

    /**
     * Returns the Content-Length received in the Header of the response.
     * @return the Content-Length
     */
    @Override
    public final long getContentLengthValue(){
        return contentLengthValue;
    }

    @Override
    public final void reset() {
        // Clears the per-download state so the instance can be reused; status and primary are left
        // as they were.
        this.downloadStart = 0L;
        this.totalLength  = 0L;
        this.contentLengthValue = 0L;
        this.offset = 0L;
        this.paused = false;
        this.cancelled = false;
        this.filePath = null;
        this.resumable = false;
        this.retryCount = 0;
    }

    @Override
    public final synchronized void start() {
        this.cancelled = false;
        this.paused = false;
        this.notifyAll();
    }

    @Override
    public final boolean isRunning() {
        synchronized (this.slots) {
            return this.active > 0 && !this.isPaused();
        }
    }

    @Override
    public final void setConcurrency(int concurrency) {
        synchronized (this.slots) {
            this.concurrency = Math.max(1, concurrency);
            this.slots.notifyAll();
        }
    }

    @Override
    public final int getActiveCount() {
        synchronized (this.slots) {
            return this.active;
        }
    }

    /** Waits for a free download slot; an interrupt ends the wait and takes the slot anyway. */
    private void acquireSlot() {
        synchronized (this.slots) {
            while (this.active >= this.concurrency) {
                try {
                    this.slots.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            this.active++;
        }
    }

    private void releaseSlot() {
        synchronized (this.slots) {
            this.active--;
            this.slots.notifyAll();
        }
    }

    /**
     * Rethrows the given exception unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets checked exceptions escape undeclared; this never returns
        // normally.
        throw (T) thrown;
    }
}
