/*
 * Holds one suggested search term with its type and occurrence count, plus the inherited "link"
 * list, dispatched by name like the other Linkable models.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class SearchSuggestion extends Linkable {

    protected String term;

    protected String type;

    /**
     * Integer, so it stays null until set; a Long value passed to setProperty throws
     * ClassCastException.
     */
    protected Integer occurrences;

    private static final String[] propertyNames = {
            "term",
            "type",
            "occurrences",
            "link"
    };

    public SearchSuggestion() {
        super();
        this._className = "SearchSuggestion";
        this._namespace = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * Each name overwrites its field; none of these three is a list, so a repeated name keeps only
     * the last value.
     */
    public void setProperty(String propertyName, Object value) {
        if ("term".equals(propertyName))
            this.term = (String) value;
        else if ("type".equals(propertyName))
            this.type = (String) value;
        else if ("occurrences".equals(propertyName))
            this.occurrences = (Integer) value;
        else
            super.setProperty(propertyName, value);
    }

    public Object getProperty(String propertyName) {
        if ("term".equals(propertyName))
            return this.term;
        else if ("type".equals(propertyName))
            return this.type;
        else if ("occurrences".equals(propertyName))
            return this.occurrences;
        else
            return super.getProperty(propertyName);
    }

    /**
     * All three use flag value 8; "link" falls through to Linkable, which rewrites declaringType.
     */
    public void getPropertyInfo(String propertyName, PropertyInfo info) {
        info.declaringType = "com.bridato.lcc.dv.model.SearchSuggestion";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        if ("term".equals(propertyName)) {
            info.name = "term";
            info.type = "java.lang.String";
            info.flags = 8;
        }
        else if ("type".equals(propertyName)) {
            info.name = "type";
            info.type = "java.lang.String";
            info.flags = 8;
        }
        else if ("occurrences".equals(propertyName)) {
            info.name = "occurrences";
            info.type = "java.lang.Integer";
            info.flags = 8;
        }
        else {
            super.getPropertyInfo(propertyName, info);
        }
    }

    /**
     * Lists the three names and then "link"; a name missing here is still handled by the dispatch
     * chains but is not enumerated through getNames.
     */
    public String[] getNames() {
        return propertyNames;
    }
}
