/*
 * Wraps a single files property as a named property; it extends DVObject directly, so unlike the
 * Linkable models it has no "link" list and getNames reports only "files".
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class JobResult extends DVObject {

    protected Files files;

    private static final String[] propertyNames = {
            "files"
    };

    public JobResult() {
        super();
        this._className = "JobResult";
        this._namespace = "http://dv.bridato.com/ns/1.0";
    }

    public final Files getFiles() {
        return files;
    }

    /**
     * A value that is not a Files throws ClassCastException; other names go straight to DVObject.
     */
    public void setProperty(String propertyName, Object value) {
        if ("files".equals(propertyName))
            this.files = (Files) value;
        else
            super.setProperty(propertyName, value);
    }

    public Object getProperty(String propertyName) {
        if ("files".equals(propertyName))
            return this.files;
        else
            return super.getProperty(propertyName);
    }

    /**
     * The files property uses flag value 8; any other name is handed to DVObject with
     * declaringType already set to this class.
     */
    public void getPropertyInfo(String propertyName, PropertyInfo info) {
        info.declaringType = "com.bridato.lcc.dv.model.JobResult";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        if ("files".equals(propertyName)) {
            info.name = "files";
            info.type = "com.bridato.lcc.dv.model.Files";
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
