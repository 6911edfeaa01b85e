/*
 * Extends a snapshot description with a list of snapshotted paths. Its property methods handle
 * only "snapshotedPath" and forward every other name to SnapshotDescription, which covers uid,
 * name, creation date, file count and size before going further up.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Snapshot extends SnapshotDescription {
    private static final String[] propertyNames22 = { "snapshotedPath", // 0
            "uid", // 1
            "name", // 2
            "creationDate", // 3
            "fileCount", // 4
            "snapshotSize", // 5
            "link", // 6
    };

    public Snapshot() {
        _className = "Snapshot";
        _namespace = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * Grows by one element for each "snapshotedPath" set, and getProperty returns this live
     * Vector.
     */
    protected Vector snapshotedPaths = new Vector();

    public void setProperty(String property, Object value) {
        if ("snapshotedPath".equals(property))
            snapshotedPaths.addElement(value);
        else
            super.setProperty(property, value);
    }

    public Object getProperty(String property) {
        if ("snapshotedPath".equals(property))
            return snapshotedPaths;
        else
            return super.getProperty(property);
    }

    /**
     * For an inherited name such as "uid", the super call overwrites declaringType with
     * SnapshotDescription's value, so only "snapshotedPath" ends up reported as declared in this
     * class.
     */
    public void getPropertyInfo(String property, PropertyInfo info) {
        info.declaringType = "com.bridato.lcc.dv.model.Snapshot";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        if ("snapshotedPath".equals(property)) {
            info.name = "snapshotedPath";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.dv.model.SnapshotedPath";
            info.flags = 8;
        } else {
            super.getPropertyInfo(property, info);
        }
    }

    public String[] getNames() {
        return propertyNames22;
    }
}
