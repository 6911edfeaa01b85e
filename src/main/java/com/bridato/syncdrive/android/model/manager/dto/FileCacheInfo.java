/*
 * A plain mutable holder of one cached file's names, paths, cache location, content token, etag,
 * last-modified value and size. Each field has a final getter and setter, so subclasses cannot
 * change how a value is read or stored. Fields start out null except etag and lastModified, which
 * begin as empty strings, and size, which begins at 0. The class does no checks, so any value set,
 * including null, is returned as given.
 */
package com.bridato.syncdrive.android.model.manager.dto;

/**
 * A cached file: where it is stored and what remote content it holds.
 */
public class FileCacheInfo {

    private String name;

    private String fileName;

    private String filePath;

    private String localPath;

    private String path;

    private String cacheName;

    private String cacheDirectory;

    private String contentToken;

    /** "" until known: the download reads both as text. */
    private String etag = "";

    /**
     * Starts non-null, like etag, so readers get a string even before a value is set.
     */
    private String lastModified = "";

    /**
     * 0 until setSize is called.
     */
    private long size;


    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getFileName() {
        return fileName;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final String getFilePath() {
        return filePath;
    }

    public final void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public final String getLocalPath() {
        return localPath;
    }

    public final void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public final String getPath() {
        return path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final String getCacheName() {
        return cacheName;
    }

    public final void setCacheName(String cacheName) {
        this.cacheName = cacheName;
    }

    public final String getCacheDirectory() {
        return cacheDirectory;
    }

    public final void setCacheDirectory(String cacheDirectory) {
        this.cacheDirectory = cacheDirectory;
    }

    public final String getContentToken() {
        return contentToken;
    }

    public final void setContentToken(String contentToken) {
        this.contentToken = contentToken;
    }

    public final String getEtag() {
        return etag;
    }

    public final void setEtag(String etag) {
        this.etag = etag;
    }

    public final String getLastModified() {
        return lastModified;
    }

    public final void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public final long getSize() {
        return size;
    }

    public final void setSize(long size) {
        this.size = size;
    }
}
