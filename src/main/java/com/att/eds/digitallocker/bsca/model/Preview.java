package com.att.eds.digitallocker.bsca.model;

/**
 * Corresponds to PreviewType object defined in an API JSON: the location and shape of one sized
 * preview of a file's content (an image size, or an audio format and bitrate).
 */
public class Preview {

    private String url;
    private String format;
    private int width;
    private int height;
    private String bitrate;
    private int channels;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public int getChannels() {
        return channels;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }
}
