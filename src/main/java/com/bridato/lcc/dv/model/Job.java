/*
 * Holds one job's uid, status, error and result as named properties with the same dispatch as the
 * other model classes: setProperty, getProperty and getPropertyInfo each test these four names and
 * pass others to Linkable.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class Job extends Linkable {

    protected String uid;

    protected String status;

    /**
     * Error here resolves to com.bridato.lcc.dv.model.Error from this package, which takes
     * precedence over java.lang.Error, as the type string in getPropertyInfo confirms.
     */
    protected Error error;

    protected JobResult result;

    /**
     * Ends with the inherited "link" because getNames returns only this array.
     */
    private static final String[] propertyNames = {
            "uid",
            "status",
            "error",
            "result",
            "link"
    };

    public Job() {
        super();
        this._className = "Job";
        this._namespace = "http://dv.bridato.com/ns/1.0";
    }

    public final String getUid() {
        return uid;
    }

    public final String getStatus() {
        return status;
    }

    public final Error getError() {
        return error;
    }

    public final JobResult getResult() {
        return result;
    }

    /**
     * Each name overwrites its field after a cast, so a wrong-typed value throws
     * ClassCastException; Job has no list of its own, only the inherited links.
     */
    public void setProperty(String propertyName, Object value) {
        if ("uid".equals(propertyName))
            this.uid = (String) value;
        else if ("status".equals(propertyName))
            this.status = (String) value;
        else if ("error".equals(propertyName))
            this.error = (Error) value;
        else if ("result".equals(propertyName)) {
            this.result = (JobResult) value;
        }
        else
            super.setProperty(propertyName, value);
    }

    public Object getProperty(String propertyName) {
        if ("uid".equals(propertyName))
            return this.uid;
        else if ("status".equals(propertyName))
            return this.status;
        else if ("error".equals(propertyName))
            return this.error;
        else if ("result".equals(propertyName))
            return this.result;
        else
            return super.getProperty(propertyName);
    }

    /**
     * All four properties use flag value 8; "link" is described by Linkable, which also replaces
     * declaringType.
     */
    public void getPropertyInfo(String propertyName, PropertyInfo info) {
        info.declaringType = "com.bridato.lcc.dv.model.Job";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        if ("uid".equals(propertyName)) {
            info.name = "uid";
            info.type = "java.lang.String";
            info.flags = 8;
        }
        else if ("status".equals(propertyName)) {
            info.name = "status";
            info.type = "java.lang.String";
            info.flags = 8;
        }
        else if ("error".equals(propertyName)) {
            info.name = "error";
            info.type = "com.bridato.lcc.dv.model.Error";
            info.flags = 8;
        }
        else if ("result".equals(propertyName)) {
            info.name = "result";
            info.type = "com.bridato.lcc.dv.model.JobResult";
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
