/*
 * Holds search hits as folders and files plus a total count, with the inherited "link" list; its
 * fields, names and flag values match NodeCollection's, so the two are read and written the same
 * way and differ in _className and declaringType.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class SearchResults extends Linkable {

    /**
     * Set independently of the two lists, so it can report more hits than folders and files hold.
     */
    protected Long totalCount;

    protected Vector folders = new Vector();

    protected Vector files = new Vector();

    private static final String[] propertyNames = {
            "totalCount",
            "folder",
            "file",
            "link"
    };

    public SearchResults() {
        super();
        this._className = "SearchResults";
        this._namespace = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * List names append one element per call and never replace; a second "totalCount" call
     * overwrites the first.
     */
    public void setProperty(String propertyName, Object value) {
        if ("totalCount".equals(propertyName))
            this.totalCount = (Long) value;
        else if ("folder".equals(propertyName))
            this.folders.addElement(value);
        else if ("file".equals(propertyName))
            this.files.addElement(value);
        else
            super.setProperty(propertyName, value);
    }

    public Object getProperty(String propertyName) {
        if ("totalCount".equals(propertyName))
            return this.totalCount;
        else if ("folder".equals(propertyName))
            return this.folders;
        else if ("file".equals(propertyName))
            return this.files;
        else
            return super.getProperty(propertyName);
    }

    public void getPropertyInfo(String propertyName, PropertyInfo info) {
        info.declaringType = "com.bridato.lcc.dv.model.SearchResults";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        // totalCount takes flag value 16; the element types tell which class each list is expected
        // to hold.
        if ("totalCount".equals(propertyName)) {
            info.name = "totalCount";
            info.type = "java.lang.Long";
            info.flags = 16;
        }
        else if ("folder".equals(propertyName)) {
            info.name = "folder";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.dv.model.Folder";
            info.flags = 8;
        }
        else if ("file".equals(propertyName)) {
            info.name = "file";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.dv.model.File";
            info.flags = 8;
        }
        else {
            super.getPropertyInfo(propertyName, info);
        }
    }

    /**
     * Shared static array; "link" comes last because it replaces Linkable's names.
     */
    public String[] getNames() {
        return propertyNames;
    }
}
