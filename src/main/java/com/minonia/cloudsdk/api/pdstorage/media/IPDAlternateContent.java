/*
 * One alternate rendition of content: pixel size, URL, MIME type, byte size, and an input stream
 * that may throw storage or I/O errors.
 */
package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;

import java.io.IOException;
import java.io.InputStream;

public interface IPDAlternateContent {

    public int getWidth();
    public int getHeight();
    public String getUrl();
    public String getMimeType();
    public long getSize();
    public InputStream getInputStream() throws PDStorageManagerException, IOException;
}
