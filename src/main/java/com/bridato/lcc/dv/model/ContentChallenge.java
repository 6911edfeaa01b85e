/*
 * Holds an offset, a length, a checksum and a token, exposed by name for serialization. Typed
 * getters expose offset, length and token, while checksum is reached only through getProperty. All
 * four properties are described with flag 16, unlike Content, where the same-named checksum uses
 * 8.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class ContentChallenge extends DVObject {

    private static final String[] propertyNames = { "offset", "length", "checksum", "token" };

    /**
     * offset is a Long while length is an Integer, so an offset can exceed Integer.MAX_VALUE but a
     * length cannot.
     */
    protected Long                offset;

    protected Integer             length;

    protected String              checksum;

    protected String              token;

    public ContentChallenge() {
        super();

        this._className = "ContentChallenge";
        this._namespace = "http://dv.bridato.com/ns/1.0";
    }

    public final Long getOffset() {
        return this.offset;
    }

    public final Integer getLength() {
        return this.length;
    }

    public final String getToken() {
        return this.token;
    }

    /**
     * An Integer passed for offset throws ClassCastException because it must be a Long, and a Long
     * passed for length fails the same way.
     */
    @Override
    public void setProperty(String propertyname, Object value) {
        if ("offset".equals(propertyname)) {
            this.offset = (Long) value;
        } else if ("length".equals(propertyname)) {
            this.length = (Integer) value;
        } else if ("checksum".equals(propertyname)) {
            this.checksum = (String) value;
        } else if ("token".equals(propertyname)) {
            this.token = (String) value;
        } else {
            super.setProperty(propertyname, value);
        }
    }

    @Override
    public Object getProperty(String propertyname) {
        if ("offset".equals(propertyname)) {
            return this.offset;
        } else if ("length".equals(propertyname)) {
            return this.length;
        } else if ("checksum".equals(propertyname)) {
            return this.checksum;
        } else if ("token".equals(propertyname)) {
            return this.token;
        } else {
            return super.getProperty(propertyname);
        }
    }

    /**
     * declaringType and namespace are written before matching and remain set when the name falls
     * through to DVObject.
     */
    @Override
    public void getPropertyInfo(String propertyname, PropertyInfo info) {
        info.declaringType = "com.bridato.lcc.dv.model.ContentChallenge";
        info.namespace = "http://dv.bridato.com/ns/1.0";

        if ("offset".equals(propertyname)) {
            info.name = "offset";
            info.type = "java.lang.Long";
            info.flags = 16;
        } else if ("length".equals(propertyname)) {
            info.name = "length";
            info.type = "java.lang.Integer";
            info.flags = 16;
        } else if ("checksum".equals(propertyname)) {
            info.name = "checksum";
            info.type = "java.lang.String";
            info.flags = 16;
        } else if ("token".equals(propertyname)) {
            info.name = "token";
            info.type = "java.lang.String";
            info.flags = 16;
        } else {
            super.getPropertyInfo(propertyname, info);
        }
    }

    /**
     * A shared static array in declaration order.
     */
    @Override
    public String[] getNames() {
        return propertyNames;
    }

}
