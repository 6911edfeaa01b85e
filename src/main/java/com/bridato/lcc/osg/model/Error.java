/*
 * Holds one error entry, made of a text message and an integer code. Within this package the
 * simple name Error refers to this class rather than to java.lang.Error.
 */
package com.bridato.lcc.osg.model;

import com.bridato.serialization.PropertyInfo;

public class Error extends OSGObject {

    /* ************** member variables ******************* */
    protected String  message;
    protected Integer code;


    /* ************** initialization ********************** */
    public Error() {
        _className = "Error";
        _namespace = "http://osg.bridato.com/ns/1.0";
    }

    public final void setMessage(final String message) {
        this.message = message;
    }

    public final void setCode(final Integer code) {
        this.code = code;
    }

    private static final String[] PROPERTY_NAMES = {"message", "code"};

    @Override
    public String[] getNames() {
		return PROPERTY_NAMES;
	}


    /**
     * "code" must be an Integer. Passing a Long or a String throws ClassCastException.
     */
    public void setProperty(final String property, final Object value) {
        if ("message".equals(property)) {
            message = (String) value;
        } else if ("code".equals(property)) {
            code = (Integer) value;
        } else {
			super.setProperty(property, value);
		}
    }

    /**
     * Checks "message" first and then "code". Any other name is answered by OSGObject, which does
     * not override getProperty here.
     */
    public Object getProperty(final String name) {
        return "message".equals(name) ? message : ("code".equals(name) ? code : super.getProperty(name));
    }

    /**
     * declaringType and namespace are filled in for every name, including names passed on to the
     * parent.
     */
    public void getPropertyInfo(final String name, final PropertyInfo pi) {
        pi.declaringType = "com.bridato.lcc.osg.model.Error";
        pi.namespace = "http://osg.bridato.com/ns/1.0";
        if ("message".equals(name)) {
            pi.name = "message";
            pi.type = "java.lang.String";
            pi.flags = 8;
        } else if ("code".equals(name)) {
            pi.name = "code";
            pi.type = "java.lang.Integer";
            pi.flags = 16;
        } else {
            super.getPropertyInfo(name, pi);
        }
    }

}
