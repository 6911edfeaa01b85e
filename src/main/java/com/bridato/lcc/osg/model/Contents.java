/*
 * Wraps a list of Content items under the single property name "content". Each value set under
 * that name is appended to contentList, reading the name returns the whole list, and any other
 * name goes to OSGObject.
 */
package com.bridato.lcc.osg.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Contents extends OSGObject {

    /* ************** member variables ******************* */
    protected Vector contentList = new Vector();


    /* ************** initialization ********************** */
    public Contents() {
        _className = "Contents";
        _namespace = "http://osg.bridato.com/ns/1.0";
    }

    private static final String[] PROPERTY_NAMES = {"content"};

    public String[] getNames() {
		return PROPERTY_NAMES;
	}


    public void setProperty(final String name, final Object value) {
        if ("content".equals(name)) {
            this.contentList.addElement(value);
        } else {
			super.setProperty(name, value);
		}
    }

    public Object getProperty(final String name) {
        return "content".equals(name) ? contentList : super.getProperty(name);
    }

    /**
     * OSGObject describes "content" as a single Content. This override describes "content" as a
     * Vector of Content instead, and its branch is checked first.
     */
    public void getPropertyInfo(final String name, final PropertyInfo pi) {
        pi.declaringType = "com.bridato.lcc.osg.model.Contents";
        pi.namespace = "http://osg.bridato.com/ns/1.0";
        if ("content".equals(name)) {
            pi.name = "content";
            pi.type = "java.util.Vector";
            pi.elementType = "com.bridato.lcc.osg.model.Content";
            pi.flags = 8;
        } else {
            super.getPropertyInfo(name, pi);
        }
    }
}
