/*
 * A top-level list of Change entries, built one at a time through setProperty("change", ...) and
 * returned as a single Vector.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Changes extends DVObject {

    private static final String[] propertyNames = { "change" };

    /**
     * Starts empty, so getProperty("change") returns an empty Vector rather than null before
     * anything is added.
     */
    protected Vector              changeList    = new Vector();

    public Changes() {
        super();

        this._className = "Changes";
        this._namespace = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * Each call adds one element, and the order of calls becomes the order of the list.
     */
    @Override
    public void setProperty(String propertyname, Object value) {
        if ("change".equals(propertyname)) {
            this.changeList.addElement(value);
        } else {
            super.setProperty(propertyname, value);
        }
    }

    @Override
    public Object getProperty(String propertyname) {
        if ("change".equals(propertyname)) {
            return this.changeList;
        } else {
            return super.getProperty(propertyname);
        }
    }

    /**
     * Describes change as a Vector of Change with flag 8. declaringType and namespace are set
     * first for every name.
     */
    @Override
    public void getPropertyInfo(String propertyname, PropertyInfo info) {
        info.declaringType = "com.bridato.lcc.dv.model.Changes";
        info.namespace = "http://dv.bridato.com/ns/1.0";

        if ("change".equals(propertyname)) {
            info.name = "change";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.dv.model.Change";
            info.flags = 8;
        } else {
            super.getPropertyInfo(propertyname, info);
        }
    }

    @Override
    public String[] getNames() {
        return propertyNames;
    }

}
