/*
 * Describes a piece of content by its token, checksum, size and a chunk flag, exposed by name for
 * serialization. Only contentToken and checksum have typed getters; size and chunk are reached
 * through getProperty. The first three properties have the same names and types as in
 * AttachmentAttribute.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class Content extends DVObject {

    private static final String[] propertyNames = { "contentToken", "checksum", "size", "chunk" };

    protected String              contentToken;

    protected String              checksum;

    /**
     * A Long, so sizes above Integer.MAX_VALUE (2147483647) fit. Null means the size is not set.
     */
    protected Long                size;

    /**
     * A boxed Boolean, so it is null when absent, which is distinct from false.
     */
    protected Boolean             chunk;

    public Content() {
        super();

        this._className = "Content";
        this._namespace = "http://dv.bridato.com/ns/1.0";
    }

    public final String getContentToken() {
        return this.contentToken;
    }

    public final String getChecksum() {
        return this.checksum;
    }

    /**
     * A value of the wrong type fails at the cast. For example, an Integer passed for size throws
     * ClassCastException because it is not a Long.
     */
    @Override
    public void setProperty(String propertyname, Object value) {
        if ("contentToken".equals(propertyname)) {
            this.contentToken = (String) value;
        } else if ("checksum".equals(propertyname)) {
            this.checksum = (String) value;
        } else if ("size".equals(propertyname)) {
            this.size = (Long) value;
        } else if ("chunk".equals(propertyname)) {
            this.chunk = (Boolean) value;
        } else {
            super.setProperty(propertyname, value);
        }
    }

    @Override
    public Object getProperty(String propertyname) {
        if ("contentToken".equals(propertyname)) {
            return this.contentToken;
        } else if ("checksum".equals(propertyname)) {
            return this.checksum;
        } else if ("size".equals(propertyname)) {
            return this.size;
        } else if ("chunk".equals(propertyname)) {
            return this.chunk;
        } else {
            return super.getProperty(propertyname);
        }
    }

    /**
     * All four properties carry flag 8, like checksum, contentToken and size in
     * AttachmentAttribute. Unknown names pass to DVObject after declaringType and namespace are
     * set.
     */
    @Override
    public void getPropertyInfo(String propertyname, PropertyInfo info) {
        info.declaringType = "com.bridato.lcc.dv.model.Content";
        info.namespace = "http://dv.bridato.com/ns/1.0";

        if ("contentToken".equals(propertyname)) {
            info.name = "contentToken";
            info.type = "java.lang.String";
            info.flags = 8;
        } else if ("checksum".equals(propertyname)) {
            info.name = "checksum";
            info.type = "java.lang.String";
            info.flags = 8;
        } else if ("size".equals(propertyname)) {
            info.name = "size";
            info.type = "java.lang.Long";
            info.flags = 8;
        } else if ("chunk".equals(propertyname)) {
            info.name = "chunk";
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
