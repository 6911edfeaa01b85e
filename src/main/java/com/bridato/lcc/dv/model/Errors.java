/*
 * Gathers Error objects in a Vector, one per setProperty call under the name error. getErrors and
 * getProperty both return that Vector. getPropertyInfo reports it as a Vector of Error, and other
 * names go to DVObject.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Errors extends DVObject
{
    protected Vector errors;
    private static final String[] propertyNames;

    public Errors() {
        errors = new Vector();
        _className = "Errors";
        _namespace = "http://dv.bridato.com/ns/1.0";
    }

    public final Vector getErrors() {
        return errors;
    }

    @Override
    public void setProperty(final String name, final Object value) {
        if ("error".equals(name)) {
            // Appends without checking the type. Two errors set in order end up as elements 0 and
            // 1.
            errors.addElement(value);
        }
        else {
            super.setProperty(name, value);
        }
    }

    @Override
    public Object getProperty(final String name) {
        if ("error".equals(name)) {
            return this.errors;
        }
        return super.getProperty(name);
    }

    @Override
    public void getPropertyInfo(final String name, final PropertyInfo propertyInfo) {
        propertyInfo.declaringType = "com.bridato.lcc.dv.model.Errors";
        propertyInfo.namespace = "http://dv.bridato.com/ns/1.0";
        // The element name is the singular error. DVObject separately maps the plural errors to
        // the Errors class itself.
        if ("error".equals(name)) {
            propertyInfo.name = "error";
            propertyInfo.type = "java.util.Vector";
            propertyInfo.elementType = "com.bridato.lcc.dv.model.Error";
            propertyInfo.flags = 8;
        }
        else {
            super.getPropertyInfo(name, propertyInfo);
        }
    }

    @Override
    public String[] getNames() {
        return Errors.propertyNames;
    }

    static {
        propertyNames = new String[] { "error" };
    }
}
