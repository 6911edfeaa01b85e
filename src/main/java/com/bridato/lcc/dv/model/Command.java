/*
 * Carries a single path string. It can be read and written through getPath/setPath and through the
 * property methods, which share the same field.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class Command extends DVObject {

    private static final String[] propertyNames = { "path" };

    protected String              path;

    public Command() {
        super();

        this._className = "Command";
        this._namespace = "http://dv.bridato.com/ns/1.0";
    }

    public final String getPath() {
        return this.path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    /**
     * Anything other than "path" is handed to DVObject. A non-String value fails at the cast.
     */
    @Override
    public void setProperty(String propertyname, Object value) {
        if ("path".equals(propertyname)) {
            this.path = (String) value;
        } else {
            super.setProperty(propertyname, value);
        }
    }

    @Override
    public Object getProperty(String propertyname) {
        if ("path".equals(propertyname)) {
            return this.path;
        } else {
            return super.getProperty(propertyname);
        }
    }

    /**
     * path is described as a String with flag 16. Other names go to DVObject after declaringType
     * and namespace are written.
     */
    @Override
    public void getPropertyInfo(String propertyname, PropertyInfo info) {
        info.declaringType = "com.bridato.lcc.dv.model.Command";
        info.namespace = "http://dv.bridato.com/ns/1.0";

        if ("path".equals(propertyname)) {
            info.name = "path";
            info.type = "java.lang.String";
            info.flags = 16;
        } else {
            super.getPropertyInfo(propertyname, info);
        }
    }

    @Override
    public String[] getNames() {
        return propertyNames;
    }

}
