/*
 * Wraps another InputStream, counts the bytes taken from it and, when the limit is zero or more,
 * stops returning data once that many bytes are consumed. Each successful read, skip or reset
 * reports the position and limit to the progress watcher. close notifies the watcher once and then
 * drops it, and mark and reset pass through to the wrapped stream while saving and restoring the
 * count.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg;

import com.minonia.cloudsdk.impl.pdstorage.media.IProgress;

import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream wrapper that can be used to track data transfer of an
 * underlying input stream, optionally bounded to a number of bytes.
 * 
 * 
 */

public class IBoundedListerInputStream extends InputStream {
    private InputStream stream;
    private IProgress progress;
    private long limit;
    /**
     * Bytes consumed since construction; reset sets it back to markPosition.
     */
    private long position;
    /**
     * Stays 0 until mark is called, so a reset without a mark rewinds the count to 0.
     */
    private long markPosition;
    private boolean closeStream;

    /**
     * Wraps stream; a limit of -1 reads without bound, and closeStream tells whether close() also
     * closes the wrapped stream.
     */
    public IBoundedListerInputStream(final InputStream stream, final long limit,
	    final IProgress progress, final boolean closeStream) {
	this.stream = stream;
	this.limit = limit;
	this.progress = progress;
	this.closeStream = closeStream;
    }

    /**
     * Report the current status to the progress watcher.
     */
    private void reportProgress() {
	if (progress != null) {
	    progress.updateProgress(position, limit, false);
	}
    }

    public int read() throws IOException {
	int rc = -1;
	// The array read and skip clamp to the bound, so the position never passes the limit; with
	// limit 10 and position 10 this returns -1 without touching the stream.
	if (limit < 0 || position != limit) {
	    rc = stream.read();
	    if (rc != -1) {
		position++;
		reportProgress();
	    }
	}

	return rc;
    }

    public int read(final byte[] buffer) throws IOException {
	return read(buffer, 0, buffer.length);
    }

    public int read(final byte[] buffer, final int offset, final int length)
	    throws IOException {
	int rc = -1;
	if (limit < 0 || position < limit) {
	    int len = length;
	    if (limit >= 0) {
		// Caps the request at the bytes left: with limit 100, position 96 and length 8192, len is
		// 4; the int cast holds because the result is at most length.
		len = (int) Math.min(length, limit - position);
	    }

	    rc = stream.read(buffer, offset, len);
	    if (rc == -1) {
		rc = -1;
	    } else {
		position += rc;
		reportProgress();
	    }
	}
	return rc;
    }

    public long skip(long offset) throws IOException {
	if (limit >= 0) {
	    // The position then advances by what the wrapped stream reports as skipped, which can be
	    // less than asked.
	    offset = Math.min(offset, limit - position);
	}

	final long rc = stream.skip(offset);
	position += rc;
	reportProgress();

	return rc;
    }

    public int available() throws IOException {
	if (limit >= 0 && position >= limit) {
	    return 0;
	} else {
	    return stream.available();
	}
    }

    public String toString() {
	return stream.toString();
    }

    @Override
    public void close() throws IOException {
	if (closeStream) {
	    stream.close();
	}
	if (progress != null) {
	    progress.notifyStart();
	    // Clearing the watcher means a second close does not notify again and later reads report
	    // nothing.
	    progress = null;
	}
    }

    @Override
    public synchronized void reset() throws IOException {
	// Delegated first, so if the wrapped stream throws, the position is left unchanged.
	stream.reset();
	position = markPosition;
	reportProgress();
    }

    @Override
    public synchronized void mark(int readlimit) {
	stream.mark(readlimit);
	markPosition = position;
    }

    @Override
    public boolean markSupported() {
	return stream.markSupported();
    }
}
