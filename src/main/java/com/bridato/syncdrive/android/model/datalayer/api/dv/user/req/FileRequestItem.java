/*
 * Stores a file's local path, its name and two flags; each value is only kept and returned.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.req;

/**
 * A file to upload or change: its local file (path), the name it is stored under (fileName, also read as
 * uploadAs) and its attributes.
 */
public class FileRequestItem {

    private String filePath;

    /**
     * getFileName/setFileName and getUploadAs/setUploadAs all use this field, and getPath/setPath
     * and getFilePath/setFilePath share filePath, so within each pair the last setter called wins.
     */
    private String uploadAs;

    /**
     * Both flags are false until set.
     */
    private boolean settingsItem;

    private boolean hidden;


    public final String getFilePath() {
        return filePath;
    }

    public final void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public final String getFileName() {
        return uploadAs;
    }

    public final void setFileName(String fileName) {
        this.uploadAs = fileName;
    }

    public final String getPath() {
        return filePath;
    }

    public final void setPath(String path) {
        this.filePath = path;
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
