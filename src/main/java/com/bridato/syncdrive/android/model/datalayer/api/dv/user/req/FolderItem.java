/*
 * Describes a folder by name, parent path, path and two maps of attributes. Every value starts
 * null and is only stored, with no check that path agrees with parentPath and name.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.req;

import java.util.HashMap;

/**
 * A folder to create: its name and the path of its parent.
 */
public class FolderItem {

    private String name;

    private String parentPath;

    private String path;

    /**
     * Both attribute maps stay null until set, so callers must handle null. The getters return the
     * stored map itself, so changes made through it show in this item.
     */
    private HashMap<String, String> systemAttributes;

    private HashMap<String, String> clientAttributes;


    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getParentPath() {
        return parentPath;
    }

    public final void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public final String getPath() {
        return path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final HashMap<String, String> getSystemAttributes() {
        return systemAttributes;
    }

    public final void setSystemAttributes(HashMap<String, String> systemAttributes) {
        this.systemAttributes = systemAttributes;
    }

    public final HashMap<String, String> getClientAttributes() {
        return clientAttributes;
    }

    public final void setClientAttributes(HashMap<String, String> clientAttributes) {
        this.clientAttributes = clientAttributes;
    }
}
