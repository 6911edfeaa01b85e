/*
 * Models one comment: an id, a creation date, the commenter's UserDetails, the text, a parent id
 * and an owner flag, all exposed by name for serialization. Comments collects these objects as
 * list elements. All six properties carry flag 8 and are matched in the same order across
 * setProperty, getProperty, getPropertyInfo and getNames.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;

public class Comment extends DVObject {

    private static final String[] propertyNames = { "id", "dateCreated", "commenter", "text", "parentId", "owner" };

    protected String              id;

    protected Date                dateCreated;

    protected UserDetails         commenter;

    protected String              text;

    /**
     * Stored as a plain String; nothing in this class resolves it to another Comment object.
     */
    protected String              parentId;

    /**
     * A boxed Boolean, so it is null when never set, which is distinct from false.
     */
    protected Boolean             owner;

    public Comment() {
        super();

        this._className = "Comment";
        this._namespace = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * Casts to each field's declared type; for example, a String passed for dateCreated throws
     * ClassCastException. Null is accepted for every field and clears it.
     */
    @Override
    public void setProperty(String propertyname, Object value) {
        if ("id".equals(propertyname)) {
            this.id = (String) value;
        } else if ("dateCreated".equals(propertyname)) {
            this.dateCreated = (Date) value;
        } else if ("commenter".equals(propertyname)) {
            this.commenter = (UserDetails) value;
        } else if ("text".equals(propertyname)) {
            this.text = (String) value;
        } else if ("parentId".equals(propertyname)) {
            this.parentId = (String) value;
        } else if ("owner".equals(propertyname)) {
            this.owner = (Boolean) value;
        } else {
            super.setProperty(propertyname, value);
        }
    }

    /**
     * Returns the stored references directly, so the Date and UserDetails handed out are the ones
     * this instance holds, and changing them changes this comment.
     */
    @Override
    public Object getProperty(String propertyname) {
        if ("id".equals(propertyname)) {
            return this.id;
        } else if ("dateCreated".equals(propertyname)) {
            return this.dateCreated;
        } else if ("commenter".equals(propertyname)) {
            return this.commenter;
        } else if ("text".equals(propertyname)) {
            return this.text;
        } else if ("parentId".equals(propertyname)) {
            return this.parentId;
        } else if ("owner".equals(propertyname)) {
            return this.owner;
        } else {
            return super.getProperty(propertyname);
        }
    }

    /**
     * Reports java.util.Date for dateCreated and the UserDetails class for commenter.
     * declaringType and namespace are written before matching, so names passed on to DVObject
     * carry them too.
     */
    @Override
    public void getPropertyInfo(String propertyname, PropertyInfo info) {
        info.declaringType = "com.bridato.lcc.dv.model.Comment";
        info.namespace = "http://dv.bridato.com/ns/1.0";

        if ("id".equals(propertyname)) {
            info.name = "id";
            info.type = "java.lang.String";
            info.flags = 8;
        } else if ("dateCreated".equals(propertyname)) {
            info.name = "dateCreated";
            info.type = "java.util.Date";
            info.flags = 8;
        } else if ("commenter".equals(propertyname)) {
            info.name = "commenter";
            info.type = "com.bridato.lcc.dv.model.UserDetails";
            info.flags = 8;
        } else if ("text".equals(propertyname)) {
            info.name = "text";
            info.type = "java.lang.String";
            info.flags = 8;
        } else if ("parentId".equals(propertyname)) {
            info.name = "parentId";
            info.type = "java.lang.String";
            info.flags = 8;
        } else if ("owner".equals(propertyname)) {
            info.name = "owner";
            info.type = "java.lang.Boolean";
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
