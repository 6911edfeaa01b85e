/*
 * Carries a start position and a total as named properties on top of the inherited "link" list,
 * with the same setProperty, getProperty and getPropertyInfo dispatch as the other Linkable
 * models.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class PagedList extends Linkable {

    protected Integer start;

    protected Integer total;

    private static final String[] propertyNames = {
            "start",
            "total",
            "link"
    };

    public PagedList() {
        super();
        this._className = "PagedList";
        this._namespace = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * Both values are cast to Integer and overwrite their field, so a Long value throws
     * ClassCastException. Nothing here checks that start stays within total.
     */
    public void setProperty(String propertyName, Object value) {
        if ("start".equals(propertyName))
            this.start = (Integer) value;
        else if ("total".equals(propertyName))
            this.total = (Integer) value;
        else
            super.setProperty(propertyName, value);
    }

    public Object getProperty(String propertyName) {
        if ("start".equals(propertyName))
            return this.start;
        else if ("total".equals(propertyName))
            return this.total;
        else
            return super.getProperty(propertyName);
    }

    public void getPropertyInfo(String propertyName, PropertyInfo info) {
        info.declaringType = "com.bridato.lcc.dv.model.PagedList";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        // Both properties use flag value 16, as totalCount does in NodeCollection, rather than the
        // 8 that most properties use.
        if ("start".equals(propertyName)) {
            info.name = "start";
            info.type = "java.lang.Integer";
            info.flags = 16;
        }
        else if ("total".equals(propertyName)) {
            info.name = "total";
            info.type = "java.lang.Integer";
            info.flags = 16;
        }
        else {
            super.getPropertyInfo(propertyName, info);
        }
    }

    /**
     * Lists "link" last because this array replaces Linkable's.
     */
    public String[] getNames() {
        return propertyNames;
    }
}
