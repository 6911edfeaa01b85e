/*
 * Collects repository entries and links as named properties; "repository" values are appended to
 * one Vector and read back through getProperty or getRepositories.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Repositories extends Linkable {

    protected Vector repositories = new Vector();

    private static final String[] propertyNames = {
            "repository",
            "link"
    };

    public Repositories() {
        super();
        this._className = "Repositories";
        this._namespace = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * Returns the live Vector, so changes a caller makes to it are seen by later
     * getProperty("repository") calls.
     */
    public final Vector getRepositories() {
        return repositories;
    }

    /**
     * Appends without checking the type, so any object, null included, can enter the list.
     */
    public void setProperty(String propertyName, Object value) {
        if ("repository".equals(propertyName))
            this.repositories.addElement(value);
        else
            super.setProperty(propertyName, value);
    }

    public Object getProperty(String propertyName) {
        if ("repository".equals(propertyName))
            return this.repositories;
        else
            return super.getProperty(propertyName);
    }

    public void getPropertyInfo(String propertyName, PropertyInfo info) {
        info.declaringType = "com.bridato.lcc.dv.model.Repositories";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        // elementType names Repository as the expected element class; flag value 8.
        if ("repository".equals(propertyName)) {
            info.name = "repository";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.dv.model.Repository";
            info.flags = 8;
        }
        else {
            super.getPropertyInfo(propertyName, info);
        }
    }

    public String[] getNames() {
        return propertyNames;
    }
}
