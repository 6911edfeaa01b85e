/*
 * Gathers several Error entries under one repeated name, "error", so each value the serializer
 * sets is appended to a list instead of replacing the previous one.
 */
package com.bridato.lcc.atp.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Errors
    extends ATPObject {

    private static final String[] propertyNames = new String[] {
        "error",
    };

    /**
     * Created with the object, so getErrors never returns null; callers get this live list, not a
     * copy.
     */
    protected Vector errors = new Vector();

    public Errors() {
        this._className = "Errors";
        this._namespace = "http://sng.bridato.com/ns/2.0";
    }

    public final Vector getErrors() {
        return this.errors;
    }

    @Override
    public void setProperty(final String propertyName, final Object value) {
        if ("error".equals(propertyName)) {
            // Three calls with "error" leave three elements, and nothing clears the list, so a
            // reused instance keeps its old entries.
            this.errors.addElement(value);
        } else {
            super.setProperty(propertyName, value);
        }
    }

    @Override
    public Object getProperty(final String propertyName) {
        if ("error".equals(propertyName)) {
            return this.errors;
        }
        return super.getProperty(propertyName);
    }

    @Override
    public void getPropertyInfo(final String propertyName, final PropertyInfo pi) {
        pi.declaringType = "com.bridato.lcc.atp.model.Errors";
        pi.namespace = "http://sng.bridato.com/ns/2.0";
        if ("error".equals(propertyName)) {
            pi.name = "error";
            pi.type = "java.util.Vector";
            // Tells the serializer that each element is an Error, since the raw Vector type does
            // not say.
            pi.elementType = "com.bridato.lcc.atp.model.Error";
            pi.flags = 8;
        } else {
            super.getPropertyInfo(propertyName, pi);
        }
    }

    @Override
    public String[] getNames() {
        return propertyNames;
    }
}
