/*
 * Groups folders and files with a total count as named properties, dispatched like the other
 * Linkable models: setProperty fills, getProperty reads and getPropertyInfo describes
 * "totalCount", "folder" and "file", and any other name goes to Linkable.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class NodeCollection extends Linkable {

    /**
     * Stored as given; nothing here ties it to the list sizes, so it can differ from
     * folders.size() + files.size().
     */
    protected Long totalCount;

    protected Vector folders = new Vector();

    protected Vector files = new Vector();

    private static final String[] propertyNames = {
            "totalCount",
            "folder",
            "file",
            "link"
    };

    public NodeCollection() {
        super();
        this._className = "NodeCollection";
        this._namespace = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * "folder" and "file" append, so three "file" calls leave three elements in files; totalCount
     * is overwritten after a cast to Long, which throws on an Integer value.
     */
    public void setProperty(String propertyName, Object value) {
        if ("totalCount".equals(propertyName))
            this.totalCount = (Long) value;
        else if ("folder".equals(propertyName))
            this.folders.addElement(value);
        else if ("file".equals(propertyName))
            this.files.addElement(value);
        else
            super.setProperty(propertyName, value);
    }

    public Object getProperty(String propertyName) {
        if ("totalCount".equals(propertyName))
            return this.totalCount;
        else if ("folder".equals(propertyName))
            return this.folders;
        else if ("file".equals(propertyName))
            return this.files;
        else
            return super.getProperty(propertyName);
    }

    public void getPropertyInfo(String propertyName, PropertyInfo info) {
        info.declaringType = "com.bridato.lcc.dv.model.NodeCollection";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        // totalCount uses flag value 16 while the two lists use 8.
        if ("totalCount".equals(propertyName)) {
            info.name = "totalCount";
            info.type = "java.lang.Long";
            info.flags = 16;
        }
        else if ("folder".equals(propertyName)) {
            info.name = "folder";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.dv.model.Folder";
            info.flags = 8;
        }
        else if ("file".equals(propertyName)) {
            info.name = "file";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.dv.model.File";
            info.flags = 8;
        }
        else {
            super.getPropertyInfo(propertyName, info);
        }
    }

    public String[] getNames() {
        return propertyNames;
    }
}
