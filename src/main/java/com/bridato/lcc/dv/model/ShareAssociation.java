/*
 * Carries the four string fields of a share association and exposes them by name for
 * serialization. setProperty and getProperty map each of "uid", "visibility", "name" and "type" to
 * its field and hand any other name to the superclass. getPropertyInfo describes the same four
 * names, and getNames returns their list.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class ShareAssociation extends DVObject {
    private static final String[] propertyNames = { "uid", // 0
            "visibility", // 1
            "name", // 2
            "type" // 3
    };

    public ShareAssociation() {
        _className = "ShareAssociation";
        _namespace = "http://dv.bridato.com/ns/1.0";
    }

    protected String uid;

    protected String visibility;

    protected String name;

    protected String type;

    /**
     * Each value is cast to String, so a non-String value throws ClassCastException, while null is
     * stored as null. A null property name matches no branch and goes to the superclass.
     */
    public void setProperty(String property, Object value) {
        if ("uid".equals(property))
            uid = (String) value;
        else if ("visibility".equals(property))
            visibility = (String) value;
        else if ("name".equals(property))
            name = (String) value;
        else if ("type".equals(property))
            type = (String) value;
        else
            super.setProperty(property, value);
    }

    public Object getProperty(String property) {
        if ("uid".equals(property))
            return uid;
        else if ("visibility".equals(property))
            return visibility;
        else if ("name".equals(property))
            return name;
        else if ("type".equals(property))
            return type;
        else
            return super.getProperty(property);
    }

    /**
     * declaringType and namespace are written before the name is checked, so the superclass call
     * receives info already holding them. All four properties here use flag value 16, unlike the 8
     * set for most properties in the neighbouring types.
     */
    public void getPropertyInfo(String property, PropertyInfo info) {
        info.declaringType = "com.bridato.lcc.dv.model.ShareAssociation";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        if ("uid".equals(property)) {
            info.name = "uid";
            info.type = "java.lang.String";
            info.flags = 16;
        } else if ("visibility".equals(property)) {
            info.name = "visibility";
            info.type = "java.lang.String";
            info.flags = 16;
        } else if ("name".equals(property)) {
            info.name = "name";
            info.type = "java.lang.String";
            info.flags = 16;
        } else if ("type".equals(property)) {
            info.name = "type";
            info.type = "java.lang.String";
            info.flags = 16;
        } else {
            super.getPropertyInfo(property, info);
        }
    }

    public String[] getNames() {
        return propertyNames;
    }
}
