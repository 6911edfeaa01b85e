/*
 * Holds the metadata of one content item in the osg namespace: a checksum, a token, a size, a
 * name, a content type and a list of links. The data can be reached through typed accessors or
 * through the name-based trio setProperty, getProperty and getPropertyInfo. getNames lists the six
 * property names, and getPropertyInfo describes the type of each name. Any name this class does
 * not handle falls through to OSGObject.
 */
package com.bridato.lcc.osg.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Content extends OSGObject {

    /* ************** member variables ******************* */
    protected String checksum;
    protected String contentToken;
    protected Long   size;
    protected String name;
    protected String contentType;
    /**
     * The vector is created once and never replaced. Each setProperty("link", v) appends to it, so
     * repeated values add up instead of overwriting, and getLink hands out this same live vector.
     */
    protected Vector link = new Vector();

    /* ************** initialization ********************** */
    public Content() {
        // Sets the inherited element name and namespace that identify this object.
        _className = "Content";
        _namespace = "http://osg.bridato.com/ns/1.0";
    }

    public final String getChecksum() {
        return checksum;
    }

    public final void setChecksum(final String checksum) {
        this.checksum = checksum;
    }

    public final String getContentToken() {
        return contentToken;
    }

    public final void setContentToken(final String contentToken) {
        this.contentToken = contentToken;
    }

    public final Long getSize() {
        return size;
    }

    public final void setSize(Long size) {
        this.size = size;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final void setContentType(final String contentType) {
        this.contentType = contentType;
    }

    public final Vector getLink() {
        return link;
    }

    /**
     * Each name here has a matching branch in setProperty, getProperty and getPropertyInfo, so a
     * new property needs an entry in all four places.
     */
    private static final String[] PROPERTY_NAMES = {"checksum", "contentToken", "size", "name", "contentType", "link"};

    @Override
    public String[] getNames() {
		return PROPERTY_NAMES;
	}

    /**
     * The value is cast to the property's declared type, so a wrong type throws
     * ClassCastException, for example an Integer passed for "size". Null is stored as is for the
     * scalar properties and is appended as an element for "link".
     */
    public void setProperty(final String name, final Object value) {
        if ("checksum".equals(name)) {
            checksum = (String) value;
        } else if ("contentToken".equals(name)) {
            contentToken = (String) value;
        } else if ("size".equals(name)) {
            size = (Long) value;
        } else if ("name".equals(name)) {
            this.name = (String) value;
        } else if ("contentType".equals(name)) {
            contentType = (String) value;
        } else if ("link".equals(name)) {
            this.link.addElement(value);
        } else {
			super.setProperty(name, value);
		}
    }

    /**
     * For "link" this returns the live vector, so a caller's changes show up in this object.
     */
    public Object getProperty(final String name) {
        return "checksum".equals(name) ? checksum : (

               "contentToken".equals(name) ? contentToken : (

               "size".equals(name) ? size : (

               "name".equals(name) ? this.name : (

               "contentType".equals(name) ? contentType : (

               "link".equals(name) ? link : super.getProperty(name))))));
    }

    /**
     * declaringType and namespace are written before the name is checked. A name handled by
     * OSGObject therefore still reports this class, because OSGObject does not set those two
     * fields.
     */
    public void getPropertyInfo(final String name, final PropertyInfo pi) {
        pi.declaringType = "com.bridato.lcc.osg.model.Content";
        pi.namespace = "http://osg.bridato.com/ns/1.0";
        if ("checksum".equals(name)) {
            pi.name = "checksum";
            pi.type = "java.lang.String";
            pi.flags = 8;
        } else if ("contentToken".equals(name)) {
            pi.name = "contentToken";
            pi.type = "java.lang.String";
            pi.flags = 8;
        } else if ("size".equals(name)) {
            pi.name = "size";
            pi.type = "java.lang.Long";
            pi.flags = 8;
        } else if ("name".equals(name)) {
            pi.name = "name";
            pi.type = "java.lang.String";
            pi.flags = 8;
        } else if ("contentType".equals(name)) {
            pi.name = "contentType";
            pi.type = "java.lang.String";
            pi.flags = 8;
        } else if ("link".equals(name)) {
            pi.name = "link";
            pi.type = "java.util.Vector";
            // Marks each element of the link vector as a Link object.
            pi.elementType = "com.bridato.lcc.osg.model.Link";
            pi.flags = 8;
        } else {
            super.getPropertyInfo(name, pi);
        }
    }
}
