/*
 * Holds a fetched file's name, checksum, etag, content type, charset, stream and streaming flag,
 * plus the HTTP request the content is read through, all set by setters after construction. It
 * only stores these values and checks none of them.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo;

import com.minonia.containers.ContentType;
import java.io.InputStream;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * The content of a remote file as fetched: where it was written and what it is.
 */
public class FileContentInfo {

    private String fileName;

    private String checksum;

    private String etag;

    private ContentType contentType;

    /**
     * Both getDataSource and getInputStream return this one field, so setInputStream changes what
     * each of them returns.
     */
    private InputStream inputStream;

    /**
     * False until setStreaming is called; neither constructor sets it.
     */
    private boolean streaming;

    private String charset;

    /** The request the content is read through; aborted when the download stops early. */
    private HttpRequestBase request;

    /**
     * Leaves every field null or false, so each value must be set before it is read.
     */
    public FileContentInfo() {
    }

    /**
     * Sets only the name and content type; checksum, etag, charset, stream and request stay null.
     */
    public FileContentInfo(String fileName, ContentType contentType) {
        this.fileName = fileName;
        this.contentType = contentType;
    }

    public final String getCharset() {
        return charset;
    }

    public final void setCharset(String charset) {
        this.charset = charset;
    }

    /** The stream the content is read from. */
    public final InputStream getDataSource() {
        return inputStream;
    }

    /**
     * Returns the request field, the same value setExtras stores; null until it is set.
     */
    public final HttpRequestBase getExtras() {
        return request;
    }

    public final void setExtras(HttpRequestBase request) {
        this.request = request;
    }


    public final String getFileName() {
        return fileName;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final String getChecksum() {
        return checksum;
    }

    public final void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public final String getEtag() {
        return etag;
    }

    public final void setEtag(String etag) {
        this.etag = etag;
    }

    public final ContentType getContentType() {
        return contentType;
    }

    public final void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public final InputStream getInputStream() {
        return inputStream;
    }

    public final void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public final boolean isStreaming() {
        return streaming;
    }

    public final void setStreaming(boolean streaming) {
        this.streaming = streaming;
    }
}
