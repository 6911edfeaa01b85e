/*
 * Represents one link as two strings, a relation and an href. Both can be set through setters or
 * by property name, and are read back or described by name, with other names passed to OSGObject.
 */
package com.bridato.lcc.osg.model;

import com.bridato.serialization.PropertyInfo;

public class Link extends OSGObject {

    /* ************** member variables ******************* */
    protected String rel;
    protected String href;

    /* ************** initialization ********************** */
    public Link() {
        _className = "Link";
        _namespace = "http://osg.bridato.com/ns/1.0";
    }

    public final void setRel(final String rel) {
        this.rel = rel;
    }

    public final void setHref(final String href) {
        this.href = href;
    }

    private static final String[] PROPERTY_NAMES = {"rel", "href"};

    @Override
    public String[] getNames() {
		return PROPERTY_NAMES;
	}


    /**
     * Both values are cast to String, so any other non-null type throws ClassCastException.
     */
    public void setProperty(final String name, final Object value) {
        if ("rel".equals(name)) {
            this.rel = (String) value;
        } else if ("href".equals(name)) {
            this.href = (String) value;
        } else {
			super.setProperty(name, value);
		}
    }

    /**
     * Unknown names are resolved by the parent chain.
     */
    public Object getProperty(final String name) {
        return "rel".equals(name) ? rel : ("href".equals(name) ? href : super.getProperty(name));
    }

    /**
     * Both properties are described as java.lang.String.
     */
    public void getPropertyInfo(final String name, final PropertyInfo pi) {
        pi.declaringType = "com.bridato.lcc.osg.model.Link";
        pi.namespace = "http://osg.bridato.com/ns/1.0";
        if ("rel".equals(name)) {
            pi.name = "rel";
            pi.type = "java.lang.String";
            pi.flags = 8;
        } else if ("href".equals(name)) {
            pi.name = "href";
            pi.type = "java.lang.String";
            pi.flags = 8;
        } else {
            super.getPropertyInfo(name, pi);
        }
    }
}
