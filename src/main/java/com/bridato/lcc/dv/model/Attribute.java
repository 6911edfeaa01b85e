/*
 * A name/text pair whose two fields can be reached through typed getters and setters and also
 * through the string-keyed property methods. Both paths read and write the same fields, so a value
 * set one way is read back the other way.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class Attribute extends DVObject {

    private static final String[] propertyNames = { "name", "elementText" };

    protected String              name;

    protected String              elementText;

    public Attribute() {
        super();

        this._className = "Attribute";
        this._namespace = "http://dv.bridato.com/ns/1.0";
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getElementText() {
        return this.elementText;
    }

    public final void setElementText(String elementText) {
        this.elementText = elementText;
    }

    /**
     * Unknown names are delegated to DVObject. A non-String value for either name throws
     * ClassCastException.
     */
    @Override
    public void setProperty(String propertyname, Object value) {
        if ("name".equals(propertyname)) {
            this.name = (String) value;
        } else if ("elementText".equals(propertyname)) {
            this.elementText = (String) value;
        } else {
            super.setProperty(propertyname, value);
        }
    }

    @Override
    public Object getProperty(String propertyname) {
        if ("name".equals(propertyname)) {
            return this.name;
        } else if ("elementText".equals(propertyname)) {
            return this.elementText;
        } else {
            return super.getProperty(propertyname);
        }
    }

    /**
     * name is described with flag 16 and elementText with flag 32. The declaring type and
     * namespace are set first, so they also accompany names that DVObject handles.
     */
    @Override
    public void getPropertyInfo(String propertyname, PropertyInfo info) {
        info.declaringType = "com.bridato.lcc.dv.model.Attribute";
        info.namespace = "http://dv.bridato.com/ns/1.0";

        if ("name".equals(propertyname)) {
            info.name = "name";
            info.type = "java.lang.String";
            info.flags = 16;
        } else if ("elementText".equals(propertyname)) {
            info.name = "elementText";
            info.type = "java.lang.String";
            info.flags = 32;
        } else {
            super.getPropertyInfo(propertyname, info);
        }
    }

    /**
     * Returns the shared static array, not a copy.
     */
    @Override
    public String[] getNames() {
        return propertyNames;
    }

}
