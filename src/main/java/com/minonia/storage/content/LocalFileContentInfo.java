package com.minonia.storage.content;

import java.io.InputStream;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Contains information related to downloading a file.
 */
public class LocalFileContentInfo {
    /**
     * Holds the values as given, with no null checks. LocalFileManagerImpl.downloadFile closes the
     * stream and aborts the request once it stops reading.
     */
    private final String fileName;
    /**
     * This is the full file length, not the bytes still to come. The download manager treats an
     * offset equal to it as a finished file and preallocates this many bytes.
     */
    private final long contentLength;
    private final boolean resumable;
    private final InputStream inputStream;
    /**
     * May be null. The download manager checks for that before aborting.
     */
    private final HttpRequestBase request;

    /**
     * Creates the content info.
     * @param fileName        the file name for this download
     * @param contentLength   the full length of the file being downloaded
     * @param resumable       whether or not this download can be paused and resumed
     * @param inputStream     the input stream to read bytes from
     * @param request         the request used for retrieving the file from the server
     * @see #isResumable()
     */
    public LocalFileContentInfo(String fileName, long contentLength, boolean resumable, InputStream inputStream, HttpRequestBase request) {
        this.fileName = fileName;
        this.contentLength = contentLength;
        this.resumable = resumable;
        this.inputStream = inputStream;
        this.request = request;
    }

    /**
     * The file name for this download.
     * @return  the file name
     */
    public final String getFileName() {
        return this.fileName;
    }

    /**
     * Whether or not this download is resumable.
     * @return <code>true</code> if this download is resumable;
     *         <code>false</code> otherwise
     */
    public final boolean isResumable() {
        return this.resumable;
    }

    /**
     * The full length of the file being downloaded.
     * @return the content length
     */
    public final long getContentLength() {
        return this.contentLength;
    }

    /**
     * The input stream to read bytes from.
     * @return the input stream
     */
    public final InputStream getInputStream() {
        return this.inputStream;
    }

    /**
     * The request used for retrieving the file from the server.
     * @return the request
     */
    public final HttpRequestBase getRequest() {
        return this.request;
    }
}
