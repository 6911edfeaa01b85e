/*
 * A list wrapper for Comment entries. Each setProperty("comment", ...) appends one element, and
 * getProperty("comment") returns the whole Vector.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Comments extends DVObject {

    private static final String[] propertyNames = { "comment" };

    /**
     * Initialized at construction, so reading it before any append gives an empty Vector, not
     * null.
     */
    protected Vector              commentList   = new Vector();

    public Comments() {
        super();

        this._className = "Comments";
        this._namespace = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * Values are appended without a cast, and duplicates and nulls are kept in arrival order.
     */
    @Override
    public void setProperty(String propertyname, Object value) {
        if ("comment".equals(propertyname)) {
            this.commentList.addElement(value);
        } else {
            super.setProperty(propertyname, value);
        }
    }

    @Override
    public Object getProperty(String propertyname) {
        if ("comment".equals(propertyname)) {
            return this.commentList;
        } else {
            return super.getProperty(propertyname);
        }
    }

    /**
     * Describes comment as a Vector with element type Comment and flag 8. For other names,
     * elementType stays as the info already had it.
     */
    @Override
    public void getPropertyInfo(String propertyname, PropertyInfo info) {
        info.declaringType = "com.bridato.lcc.dv.model.Comments";
        info.namespace = "http://dv.bridato.com/ns/1.0";

        if ("comment".equals(propertyname)) {
            info.name = "comment";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.dv.model.Comment";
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
