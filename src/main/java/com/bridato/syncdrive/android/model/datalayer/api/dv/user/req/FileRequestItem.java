package com.bridato.syncdrive.android.model.datalayer.api.dv.user.req;

/**
 * A file to upload or change: its local file, its remote path and its attributes.
 */
public class FileRequestItem {

    private String filePath;

    private String fileName;

    private String path;

    private String uploadAs;

    private boolean settingsItem;

    private boolean hidden;


    public final String getFilePath() {
        return filePath;
    }

    public final void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public final String getFileName() {
        return fileName;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final String getPath() {
        return path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final String getUploadAs() {
        return uploadAs;
    }

    public final void setUploadAs(String uploadAs) {
        this.uploadAs = uploadAs;
    }

    public final boolean isSettingsItem() {
        return settingsItem;
    }

    public final void setSettingsItem(boolean settingsItem) {
        this.settingsItem = settingsItem;
    }

    public final boolean isHidden() {
        return hidden;
    }

    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
