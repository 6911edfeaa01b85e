package com.bridato.syncdrive.android.model.datalayer.api.dv.user.req;

/**
 * Asks the content service whether content exists: by checksum (the file at filePath answers a
 * challenge), or by the hash of a path.
 */
public class ContentRequest {

    private String checksum;

    private String filePath;

    private String path;

    private String pathHash;

    public final String getChecksum() {
        return checksum;
    }

    public final void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public final String getFilePath() {
        return filePath;
    }

    public final void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public final String getPath() {
        return path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final String getPathHash() {
        return pathHash;
    }

    public final void setPathHash(String pathHash) {
        this.pathHash = pathHash;
    }
}
