/*
 * Describes one change: a type string plus any number of ChangeDetail entries gathered under the
 * repeated name "detail". Changes collects these objects as its elements.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Change extends DVObject {

    private static final String[] propertyNames = { "detail", "type" };

    /**
     * The field is plural while the property name is the singular "detail". Each
     * setProperty("detail", x) appends x here.
     */
    protected Vector              details       = new Vector();

    protected String              type;

    public Change() {
        super();

        this._className = "Change";
        this._namespace = "http://dv.bridato.com/ns/1.0";
    }

    @Override
    public void setProperty(String propertyname, Object value) {
        if ("detail".equals(propertyname)) {
            this.details.addElement(value);
        } else if ("type".equals(propertyname)) {
            this.type = (String) value;
        } else {
            super.setProperty(propertyname, value);
        }
    }

    /**
     * For "detail" this returns the Vector itself, not a single element.
     */
    @Override
    public Object getProperty(String propertyname) {
        if ("detail".equals(propertyname)) {
            return this.details;
        } else if ("type".equals(propertyname)) {
            return this.type;
        } else {
            return super.getProperty(propertyname);
        }
    }

    /**
     * detail is described as a Vector of ChangeDetail with flag 8, and type as a String with flag
     * 16. elementType is written only in the detail branch, so other branches leave whatever value
     * info already held.
     */
    @Override
    public void getPropertyInfo(String propertyname, PropertyInfo info) {
        info.declaringType = "com.bridato.lcc.dv.model.Change";
        info.namespace = "http://dv.bridato.com/ns/1.0";

        if ("detail".equals(propertyname)) {
            info.name = "detail";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.dv.model.ChangeDetail";
            info.flags = 8;
        } else if ("type".equals(propertyname)) {
            info.name = "type";
            info.type = "java.lang.String";
            info.flags = 16;
        } else {
            super.getPropertyInfo(propertyname, info);
        }
    }

    @Override
    public String[] getNames() {
        return propertyNames;
    }

}
