/*
 * Collects snapshot descriptions under the property name "snapshotDescription" and forwards every
 * other name to the superclass. getPropertyInfo tells the caller that the list holds
 * SnapshotDescription elements.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Snapshots extends Linkable {
    private static final String[] propertyNames24 = { "snapshotDescription", // 0
            "link" // 1
    };

    public Snapshots() {
        _className = "Snapshots";
        _namespace = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * Grows by one element for each "snapshotDescription" set and is never cleared in this class.
     * getProperty hands out this same Vector, so changes made through it are seen by the object.
     */
    protected Vector snapshotDescriptions = new Vector();

    public void setProperty(String property, Object value) {
        if ("snapshotDescription".equals(property))
            snapshotDescriptions.addElement(value);
        else
            super.setProperty(property, value);
    }

    public Object getProperty(String property) {
        if ("snapshotDescription".equals(property))
            return snapshotDescriptions;
        else
            return super.getProperty(property);
    }

    public void getPropertyInfo(String property, PropertyInfo info) {
        info.declaringType = "com.bridato.lcc.dv.model.Snapshots";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        if ("snapshotDescription".equals(property)) {
            info.name = "snapshotDescription";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.dv.model.SnapshotDescription";
            info.flags = 8;
        } else {
            super.getPropertyInfo(property, info);
        }
    }

    public String[] getNames() {
        return propertyNames24;
    }
}
