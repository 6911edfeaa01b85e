/*
 * Collects BulkSearchResult entries under the single repeated property name "bulkSearchResult".
 * Each setProperty call appends one entry, and getProperty returns the whole list.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class BulkSearchResults extends DVObject {

    private static final String[] propertyNames     = { "bulkSearchResult" };

    /**
     * Each instance gets its own list, which is appended to in arrival order; duplicates and nulls
     * are kept.
     */
    protected Vector              bulkSearchResultList = new Vector();

    public BulkSearchResults() {
        super();

        this._className = "BulkSearchResults";
        this._namespace = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * Appends instead of assigning, so setting the property three times gives a three-element
     * list. No branch here removes or resets entries.
     */
    @Override
    public void setProperty(String propertyname, Object value) {
        if ("bulkSearchResult".equals(propertyname)) {
            this.bulkSearchResultList.addElement(value);
        } else {
            super.setProperty(propertyname, value);
        }
    }

    /**
     * Returns the live Vector, so changes the caller makes to it show up in this object.
     */
    @Override
    public Object getProperty(String propertyname) {
        if ("bulkSearchResult".equals(propertyname)) {
            return this.bulkSearchResultList;
        } else {
            return super.getProperty(propertyname);
        }
    }

    @Override
    public void getPropertyInfo(String propertyname, PropertyInfo info) {
        info.declaringType = "com.bridato.lcc.dv.model.BulkSearchResults";
        info.namespace = "http://dv.bridato.com/ns/1.0";

        if ("bulkSearchResult".equals(propertyname)) {
            info.name = "bulkSearchResult";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.dv.model.BulkSearchResult";
            info.flags = 8;
        } else {
            super.getPropertyInfo(propertyname, info);
        }
    }

    @Override
    public String[] getNames() {
        return propertyNames;
    }

}
