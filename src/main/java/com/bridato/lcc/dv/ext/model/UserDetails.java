/*
 * Carries a person's phone, email, first and last name as a property bag read and written by
 * string name, and appears as the owner of a PlaylistMembership. The setter, getter and
 * getPropertyInfo handle the same four names, each as a String, and leave any other name,
 * including link, to the superclass.
 */
package com.bridato.lcc.dv.ext.model;

import com.bridato.serialization.PropertyInfo;

public class UserDetails extends Linkable {
    protected String phone;
    protected String email;
    protected String firstName;
    protected String lastName;
    /**
     * The four string properties plus link, shared by every instance through getNames.
     */
    private static final String[] propertyNames = { "phone", "email",
            "firstName", "lastName", "link" };

    public UserDetails() {
        _className = "UserDetails";
        _namespace =
                "http://playlist.dv.bridato.com/ns/1.0";
    }

    /**
     * Each branch casts to String, so a non-String value throws ClassCastException; literal-first
     * comparison lets a null name fall through to the superclass.
     */
    @Override
    public void setProperty(String name, Object value) {
        if ("phone".equals(name)) {
            phone = (String) value;
            return;
        }
        if ("email".equals(name)) {
            email = (String) value;
            return;
        }
        if ("firstName".equals(name)) {
            firstName = (String) value;
            return;
        }
        if ("lastName".equals(name)) {
            lastName = (String) value;
            return;
        }
        super.setProperty(name, value);
    }

    /**
     * Returns null for a field never set.
     */
    @Override
    public Object getProperty(String name) {
        if ("phone".equals(name)) {
            return phone;
        }
        if ("email".equals(name)) {
            return email;
        }
        if ("firstName".equals(name)) {
            return firstName;
        }
        if ("lastName".equals(name)) {
            return lastName;
        }
        return super.getProperty(name);
    }

    /**
     * declaringType and namespace are written before any name test; all four properties here use
     * flags value 8.
     */
    @Override
    public void getPropertyInfo(String name, PropertyInfo propertyInfo) {
        propertyInfo.declaringType = "com.bridato.lcc.dv.ext.model.UserDetails";
        propertyInfo.namespace =
                "http://playlist.dv.bridato.com/ns/1.0";
        if ("phone".equals(name)) {
            propertyInfo.name = "phone";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
            return;
        }
        if ("email".equals(name)) {
            propertyInfo.name = "email";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
            return;
        }
        if ("firstName".equals(name)) {
            propertyInfo.name = "firstName";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
            return;
        }
        if ("lastName".equals(name)) {
            propertyInfo.name = "lastName";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
            return;
        }
        // Handles link and any name not listed above.
        super.getPropertyInfo(name, propertyInfo);
    }

    @Override
    public String[] getNames() {
        return propertyNames;
    }
}
