/*
 * Holds one name/text pair of a Change, matching Attribute field for field: the same two
 * properties, types and flags. It has no typed getters or setters, so here its values are reached
 * only through the string-keyed methods.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class ChangeDetail extends DVObject {

    private static final String[] propertyNames = { "name", "elementText" };

    protected String              name;

    protected String              elementText;

    public ChangeDetail() {
        super();

        this._className = "ChangeDetail";
        this._namespace = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * Null is accepted and clears the field. Other names are delegated to DVObject.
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

    /**
     * Returns null for a property that was never set.
     */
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
     * elementText gets flag 32 and name gets flag 16, the same split as in Attribute.
     */
    @Override
    public void getPropertyInfo(String propertyname, PropertyInfo info) {
        info.declaringType = "com.bridato.lcc.dv.model.ChangeDetail";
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
     * A static array shared across instances.
     */
    @Override
    public String[] getNames() {
        return propertyNames;
    }

}
