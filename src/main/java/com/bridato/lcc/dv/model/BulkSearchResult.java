/*
 * Pairs a query string with its SearchResults and SummaryResults and exposes the three by name for
 * serialization. BulkSearchResults collects these objects as its elements. setProperty,
 * getProperty and getPropertyInfo each check the three names in the same order and delegate
 * anything else to DVObject.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class BulkSearchResult extends DVObject {

    private static final String[] propertyNames = { "query", "searchResults", "summaryResults" };

    protected String              query;

    protected SearchResults       searchResults;

    protected SummaryResults      summaryResults;

    public BulkSearchResult() {
        super();

        this._className = "BulkSearchResult";
        this._namespace = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * Replaces rather than accumulates, so a second set of searchResults overwrites the first. The
     * cast throws ClassCastException if the value is not the declared type.
     */
    @Override
    public void setProperty(String propertyname, Object value) {
        if ("query".equals(propertyname)) {
            this.query = (String) value;
        } else if ("searchResults".equals(propertyname)) {
            this.searchResults = (SearchResults) value;
        } else if ("summaryResults".equals(propertyname)) {
            this.summaryResults = (SummaryResults) value;
        } else {
            super.setProperty(propertyname, value);
        }
    }

    @Override
    public Object getProperty(String propertyname) {
        if ("query".equals(propertyname)) {
            return this.query;
        } else if ("searchResults".equals(propertyname)) {
            return this.searchResults;
        } else if ("summaryResults".equals(propertyname)) {
            return this.summaryResults;
        } else {
            return super.getProperty(propertyname);
        }
    }

    /**
     * All three properties carry flag 8 and their concrete type names. Unknown names go to
     * DVObject after declaringType and namespace have been written.
     */
    @Override
    public void getPropertyInfo(String propertyname, PropertyInfo info) {
        info.declaringType = "com.bridato.lcc.dv.model.BulkSearchResult";
        info.namespace = "http://dv.bridato.com/ns/1.0";

        if ("query".equals(propertyname)) {
            info.name = "query";
            info.type = "java.lang.String";
            info.flags = 8;
        } else if ("searchResults".equals(propertyname)) {
            info.name = "searchResults";
            info.type = "com.bridato.lcc.dv.model.SearchResults";
            info.flags = 8;
        } else if ("summaryResults".equals(propertyname)) {
            info.name = "summaryResults";
            info.type = "com.bridato.lcc.dv.model.SummaryResults";
            info.flags = 8;
        } else {
            super.getPropertyInfo(propertyname, info);
        }
    }

    /**
     * The array order matches the order of the branches above.
     */
    @Override
    public String[] getNames() {
        return propertyNames;
    }

}
