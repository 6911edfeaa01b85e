/*
 * Holds a list of search suggestions behind a name-keyed property interface used for
 * serialization. setProperty, getProperty and getPropertyInfo each match only the name
 * "searchSuggestion" and pass every other name to the superclass, while getNames returns the list
 * of names this type exposes.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class SearchSuggestions extends Linkable {
    private static final String[] propertyNames21 = { "searchSuggestion", // 0
            "link" // 1
    };

    public SearchSuggestions() {
        _className = "SearchSuggestions";
        _namespace = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * Each setProperty call for "searchSuggestion" appends, so repeated calls build the list in
     * arrival order. getProperty returns this same Vector rather than a copy, so changes made
     * through it are seen by the object.
     */
    protected Vector searchSuggestions = new Vector();

    public void setProperty(String property, Object value) {
        if ("searchSuggestion".equals(property))
            searchSuggestions.addElement(value);
        else
            super.setProperty(property, value);
    }

    public Object getProperty(String property) {
        if ("searchSuggestion".equals(property))
            return searchSuggestions;
        else
            return super.getProperty(property);
    }

    public void getPropertyInfo(String property, PropertyInfo info) {
        info.declaringType = "com.bridato.lcc.dv.model.SearchSuggestions";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        if ("searchSuggestion".equals(property)) {
            info.name = "searchSuggestion";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.dv.model.SearchSuggestion";
            info.flags = 8;
        } else {
            super.getPropertyInfo(property, info);
        }
    }

    public String[] getNames() {
        return propertyNames21;
    }
}
