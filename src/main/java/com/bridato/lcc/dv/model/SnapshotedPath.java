/*
 * Records one path within a snapshot, with its path string, key, size and MIME type, and exposes
 * these through the name-keyed property methods used for serialization. Snapshot keeps a list of
 * these objects under "snapshotedPath". Names other than the four handled here go to the
 * superclass. getNames also lists "link", which has no branch here and so reaches the superclass.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class SnapshotedPath extends Linkable {
    private static final String[] propertyNames23 = { "path", // 0
            "key", // 1
            "size", // 2
            "mimeType", // 3
            "link" // 4
    };

    public SnapshotedPath() {
        _className = "SnapshotedPath";
        _namespace = "http://dv.bridato.com/ns/1.0";
    }

    protected String path;

    protected String key;

    /**
     * This is a Long, so a size that was never set stays null rather than zero.
     */
    protected Long size;

    protected String mimeType;

    /**
     * A value of the wrong type for its name throws ClassCastException. For example, an Integer
     * passed as "size" fails because only a Long is accepted. A null value is stored, and it
     * clears the field.
     */
    public void setProperty(String property, Object value) {
        if ("path".equals(property))
            path = (String) value;
        else if ("key".equals(property))
            key = (String) value;
        else if ("size".equals(property))
            size = (Long) value;
        else if ("mimeType".equals(property))
            mimeType = (String) value;
        else
            super.setProperty(property, value);
    }

    public Object getProperty(String property) {
        if ("path".equals(property))
            return path;
        else if ("key".equals(property))
            return key;
        else if ("size".equals(property))
            return size;
        else if ("mimeType".equals(property))
            return mimeType;
        else
            return super.getProperty(property);
    }

    /**
     * Every property described here uses flag value 8 and sets no elementType.
     */
    public void getPropertyInfo(String property, PropertyInfo info) {
        info.declaringType = "com.bridato.lcc.dv.model.SnapshotedPath";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        if ("path".equals(property)) {
            info.name = "path";
            info.type = "java.lang.String";
            info.flags = 8;
        } else if ("key".equals(property)) {
            info.name = "key";
            info.type = "java.lang.String";
            info.flags = 8;
        } else if ("size".equals(property)) {
            info.name = "size";
            info.type = "java.lang.Long";
            info.flags = 8;
        } else if ("mimeType".equals(property)) {
            info.name = "mimeType";
            info.type = "java.lang.String";
            info.flags = 8;
        } else {
            super.getPropertyInfo(property, info);
        }
    }

    public String[] getNames() {
        return propertyNames23;
    }
}
