/*
 * Describes a snapshot by uid, name, creation date, file count and total size, and exposes these
 * values by name for serialization. setProperty casts and stores each value, getProperty returns
 * it, and getPropertyInfo fills in the name, Java type and flags. Each of these methods passes
 * unmatched names to the superclass. Snapshot extends this type and relies on these branches for
 * the names it inherits.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;

public class SnapshotDescription extends Linkable {
    private static final String[] propertyNames = { "uid", // 0
            "name", // 1
            "creationDate", // 2
            "fileCount", // 3
            "snapshotSize", // 4
            "link" // 5
    };

    public SnapshotDescription() {
        _className = "SnapshotDescription";
        _namespace = "http://dv.bridato.com/ns/1.0";
    }

    protected String uid;

    protected String name;

    protected Date creationDate;

    /**
     * These are boxed types, so they stay null until a value is set.
     */
    protected Integer fileCount;

    protected Long snapshotSize;

    /**
     * Each cast must match the declared type exactly. For example, passing an Integer for
     * "snapshotSize" throws ClassCastException because an Integer is not a Long, even though the
     * number would fit.
     */
    public void setProperty(String property, Object value) {
        if ("uid".equals(property))
            uid = (String) value;
        else if ("name".equals(property))
            name = (String) value;
        else if ("creationDate".equals(property))
            creationDate = (Date) value;
        else if ("fileCount".equals(property))
            fileCount = (Integer) value;
        else if ("snapshotSize".equals(property))
            snapshotSize = (Long) value;
        else
            super.setProperty(property, value);
    }

    public Object getProperty(String property) {
        if ("uid".equals(property))
            return uid;
        else if ("name".equals(property))
            return name;
        else if ("creationDate".equals(property))
            return creationDate;
        else if ("fileCount".equals(property))
            return fileCount;
        else if ("snapshotSize".equals(property))
            return snapshotSize;
        else
            return super.getProperty(property);
    }

    /**
     * declaringType is always set to this class, so a subclass that calls this method for an
     * inherited name gets this class's name back in info.
     */
    public void getPropertyInfo(String property, PropertyInfo info) {
        info.declaringType = "com.bridato.lcc.dv.model.SnapshotDescription";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        if ("uid".equals(property)) {
            info.name = "uid";
            info.type = "java.lang.String";
            info.flags = 8;
        } else if ("name".equals(property)) {
            info.name = "name";
            info.type = "java.lang.String";
            info.flags = 8;
        } else if ("creationDate".equals(property)) {
            info.name = "creationDate";
            info.type = "java.util.Date";
            info.flags = 8;
        } else if ("fileCount".equals(property)) {
            info.name = "fileCount";
            info.type = "java.lang.Integer";
            info.flags = 8;
        } else if ("snapshotSize".equals(property)) {
            info.name = "snapshotSize";
            info.type = "java.lang.Long";
            info.flags = 8;
        } else {
            super.getPropertyInfo(property, info);
        }
    }

    public String[] getNames() {
        return propertyNames;
    }
}
