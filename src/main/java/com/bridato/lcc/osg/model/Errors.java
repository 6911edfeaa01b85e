/*
 * Collects Error objects under the property name "error". Each value set under that name is
 * appended to errorList, and getErrorList or getProperty("error") returns that same list.
 */
package com.bridato.lcc.osg.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Errors extends OSGObject {

    /* ************** member variables ******************* */
    protected Vector errorList = new Vector();


    /* ************** initialization ********************** */
    public Errors() {
        _className = "Errors";
        _namespace = "http://osg.bridato.com/ns/1.0";
    }

    /**
     * Returns the live vector, not a copy.
     */
    public final Vector getErrorList() {
        return errorList;
    }

    private static final String[] PROPERTY_NAMES = {"error"};

    @Override
    public String[] getNames() {
		return PROPERTY_NAMES;
	}


    /**
     * Each call appends one element, so setting "error" twice leaves two entries. A null value is
     * appended as well.
     */
    public void setProperty(final String name, final Object value) {
        if ("error".equals(name)) {
            this.errorList.addElement(value);
        } else {
			super.setProperty(name, value);
		}
    }

    public Object getProperty(final String name) {
        return "error".equals(name) ? errorList : super.getProperty(name);
    }

    public void getPropertyInfo(final String name, final PropertyInfo pi) {
        pi.declaringType = "com.bridato.lcc.osg.model.Errors";
        pi.namespace = "http://osg.bridato.com/ns/1.0";
        if ("error".equals(name)) {
            pi.name = "error";
            pi.type = "java.util.Vector";
            // Marks each element of the list as an Error.
            pi.elementType = "com.bridato.lcc.osg.model.Error";
            pi.flags = 8;
        } else {
            super.getPropertyInfo(name, pi);
        }
    }

}
