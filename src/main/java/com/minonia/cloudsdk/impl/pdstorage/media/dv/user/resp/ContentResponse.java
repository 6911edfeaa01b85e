package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp;

/**
 * The Class ContentResponse.
 */
public class ContentResponse {

    /** Name of the file */
    private String name;

    /**
     * Type of the file.
     * 
     */
    private String type;

    /**
     * The size of the file in bytes.
     * 
     */
    private long length;

    /**
     * Name of the file
     * 
     * @return The name
     */
    public final String getName() {
        return name;
    }

    /**
     * Name of the file
     * 
     * @param name The name
     */
    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Type of the file.
     * 
     * @return The type
     */
    public final String getType() {
        return type;
    }

    /**
     * Type of the file.
     * 
     * @param type The type
     */
    public final void setType(String type) {
        // Stored as given, with no check against known types; null is kept.
        this.type = type;
    }

    /**
     * The size of the file in bytes.
     * 
     * @return The length
     */
    public final long getLength() {
        return length;
    }

    /**
     * The size of the file in bytes.
     * 
     * @param length The length
     */
    public final void setLength(long length) {
        // The whole file in bytes, unlike ContentChallenge size, which covers only one returned
        // piece.
        this.length = length;
    }

    private String url;

    private String tempUrl;

    /** The content token, which the content parser keeps as the name. */
    public final String getToken() {
        return name;
    }

    /** The checksum, which the content parser keeps as the type. */
    public final String getChecksum() {
        return type;
    }

    public final void setChecksum(String checksum) {
        this.type = checksum;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getTempUrl() {
        return tempUrl;
    }

    public final void setTempUrl(String tempUrl) {
        this.tempUrl = tempUrl;
    }
}
