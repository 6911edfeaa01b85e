package com.minonia.cloudsdk.impl.pdstorage.media.osg;

import com.minonia.cloudsdk.impl.pdstorage.media.IProgress;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * InputStream over a RandomAccessFile that stops after a given number of
 * bytes and reports the read progress to a progress watcher. Mark and reset
 * are supported by seeking in the file.
 */
public class IBoundedListerAccessStream extends InputStream {
    /**
     * Read position is the file pointer itself, so position and the file offset stay in step only
     * as long as every move goes through this class.
     */
    private final RandomAccessFile file;

    private final long limit;
    private final IProgress progress;
    /**
     * Bytes consumed since the start of the file, skips included; compared against limit to end
     * the stream.
     */
    private long position = 0;

    /**
     * Stays -1 until mark() is first called.
     */
    private long markPosition = -1;

    private boolean closeStream = true;

    /**
     * Create a new bounded stream over a file.
     * 
     * 
     * @param path
     *            the path of the file to read
     * @param limit
     *            the total number of bytes to read, use -1 to infinite read
     * @param progress
     *            the progress watcher
     * 
     * @throws java.io.FileNotFoundException
     *             if the file cannot be opened
     */
    public IBoundedListerAccessStream(final String path, final long limit,
	    final IProgress progress) throws FileNotFoundException {
	this.limit = limit;
	this.file = new RandomAccessFile(path, "r");
	this.progress = progress;
    }

    /**
     * Report the current status to the progress watcher.
     */
    private void reportProgress() {
	if (this.progress != null) {
	    this.progress.updateProgress(this.position, this.limit, false);
	}
    }

    public int read() throws IOException {
	int rc = -1;
	if (this.limit < 0 || this.position != this.limit) {
	    rc = this.file.read();
	    if (rc != -1) {
		this.position++;
		this.reportProgress();
	    }
	}

	return rc;
    }

    public int read(final byte[] buffer) throws IOException {
	return this.read(buffer, 0, buffer.length);
    }

    public int read(final byte[] buffer, final int offset, final int length)
	    throws IOException {
	int rc = -1;
	// A negative limit means no bound, so reads go straight to the file.
	if (this.limit < 0 || this.position < this.limit) {
	    int len = length;
	    if (this.limit >= 0) {
		// Clamp to the bytes left before the limit: limit 100, position 90, length 64 reads at
		// most 10. The cast is safe because the result never exceeds length.
		len = (int) Math.min(length, this.limit - this.position);
	    }

	    rc = this.file.read(buffer, offset, len);
	    if (rc == -1) {
		rc = -1;
	    } else {
		this.position += rc;
		this.reportProgress();
	    }
	}
	return rc;
    }

    public long skip(long offset) throws IOException {
	if (this.limit >= 0) {
	    // Skipping never passes the limit; the file is then seeked to the absolute position, since
	    // position counts from offset 0.
	    offset = Math.min(offset, this.limit - this.position);
	}
	this.position += offset;
	this.file.seek(this.position);
	this.reportProgress();
	return offset;
    }

    public int available() throws IOException {
	if (this.limit >= 0 && this.position >= this.limit) {
	    return 0;
	} else {
	    return (int) Math.min(this.file.length() - this.position,
		    this.limit < 0 ? Long.MAX_VALUE : this.limit - this.position);
	}
    }

    public String toString() {
	return this.file.toString();
    }

    public void close() throws IOException {
	if (this.closeStream) {
	    this.file.close();
	}
	if (this.progress != null) {
	    this.progress.notifyStart();
	}
    }

    @Override
    public synchronized void reset() throws IOException {
	this.file.seek(this.markPosition);

	this.position = this.markPosition;
	this.reportProgress();

    }

    @Override
    public synchronized void mark(int readlimit) {
	this.markPosition = this.position;

    }

    @Override
    public boolean markSupported() {

	return true;
    }
}
