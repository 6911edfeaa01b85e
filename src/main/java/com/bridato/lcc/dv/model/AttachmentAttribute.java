/*
 * Holds the metadata of an attachment (checksum, content token, size, MIME type and name) and
 * exposes it by string name for serialization. setProperty, getProperty and getPropertyInfo each
 * match the name against the same five fields. Any other name, such as "link", goes to Linkable.
 * getNames lists all six names in order.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class AttachmentAttribute extends Linkable {

    /**
     * Shared by every instance, so changing an element changes it for all of them. It includes
     * "link", which no branch in this class matches, so Linkable serves it.
     */
    private static final String[] propertyNames11 = { "checksum", "contentToken", "size", "mimeType", "name", "link" };

    protected String  checksum;

    protected String  contentToken;

    protected Long    size;

    protected String  mimeType;

    protected String  name;

    public AttachmentAttribute() {
        super();

        this._className = "AttachmentAttribute";
        this._namespace = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * A value of the wrong type throws ClassCastException at the cast. Null passes the cast and
     * clears the field.
     */
    @Override
    public void setProperty(String propertyname, Object value) {
        if ("checksum".equals(propertyname)) {
            this.checksum = (String) value;
        } else if ("contentToken".equals(propertyname)) {
            this.contentToken = (String) value;
        } else if ("size".equals(propertyname)) {
            this.size = (Long) value;
        } else if ("mimeType".equals(propertyname)) {
            this.mimeType = (String) value;
        } else if ("name".equals(propertyname)) {
            this.name = (String) value;
        } else {
            super.setProperty(propertyname, value);
        }
    }

    @Override
    public Object getProperty(String propertyname) {
        if ("checksum".equals(propertyname)) {
            return this.checksum;
        } else if ("contentToken".equals(propertyname)) {
            return this.contentToken;
        } else if ("size".equals(propertyname)) {
            return this.size;
        } else if ("mimeType".equals(propertyname)) {
            return this.mimeType;
        } else if ("name".equals(propertyname)) {
            return this.name;
        } else {
            return super.getProperty(propertyname);
        }
    }

    /**
     * declaringType and namespace are written before matching, so they are already set when a name
     * falls through to Linkable. name gets flag 16, while the other four get 8.
     */
    @Override
    public void getPropertyInfo(String propertyname, PropertyInfo info) {
        info.declaringType = "com.bridato.lcc.dv.model.AttachmentAttribute";
        info.namespace = "http://dv.bridato.com/ns/1.0";

        if ("checksum".equals(propertyname)) {
            info.name = "checksum";
            info.type = "java.lang.String";
            info.flags = 8;
        } else if ("contentToken".equals(propertyname)) {
            info.name = "contentToken";
            info.type = "java.lang.String";
            info.flags = 8;
        } else if ("size".equals(propertyname)) {
            info.name = "size";
            info.type = "java.lang.Long";
            info.flags = 8;
        } else if ("mimeType".equals(propertyname)) {
            info.name = "mimeType";
            info.type = "java.lang.String";
            info.flags = 8;
        } else if ("name".equals(propertyname)) {
            info.name = "name";
            info.type = "java.lang.String";
            info.flags = 16;
        } else {
            super.getPropertyInfo(propertyname, info);
        }
    }

    @Override
    public String[] getNames() {
        return AttachmentAttribute.propertyNames11;
    }

}
