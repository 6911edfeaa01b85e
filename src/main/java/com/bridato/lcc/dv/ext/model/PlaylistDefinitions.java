/*
 * Models a page of playlist definitions as a property bag that is filled and read by string name.
 * setProperty, getProperty and getPropertyInfo all recognise the same two names,
 * playlistDefinition and totalCount, and pass any other name, link included, to the superclass.
 * getNames returns the list of names to iterate. getPropertyInfo describes each property's Java
 * type, and the element class for the list, in a PropertyInfo the caller supplies.
 */
package com.bridato.lcc.dv.ext.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class PlaylistDefinitions extends Linkable {
    protected Integer      totalCount;
    /**
     * Created empty with the object and only appended to by setProperty; nothing in this class
     * removes entries.
     */
    protected Vector playlistDefinitions = new Vector();
    private static final String[] propertyNames =
    { "playlistDefinition", "totalCount", "link" };

    public PlaylistDefinitions() {
        _className = "PlaylistDefinitions";
        _namespace =
                "http://playlist.dv.bridato.com/ns/1.0";
    }

    @Override
    public void setProperty(String name, Object value) {
        if ("playlistDefinition".equals(name)) {
            // Appends instead of assigning, so setting this name twice gives a two-element list;
            // the value is stored without a cast.
            playlistDefinitions.addElement(value);
            return;
        }
        if ("totalCount".equals(name)) {
            totalCount = (Integer) value;
            return;
        }
        super.setProperty(name, value);
    }

    @Override
    public Object getProperty(String name) {
        if ("playlistDefinition".equals(name)) {
            return playlistDefinitions;
        }
        if ("totalCount".equals(name)) {
            return totalCount;
        }
        return super.getProperty(name);
    }

    @Override
    public void getPropertyInfo(String name, PropertyInfo propertyInfo) {
        propertyInfo.declaringType =
                "com.bridato.lcc.dv.ext.model.PlaylistDefinitions";
        propertyInfo.namespace =
                "http://playlist.dv.bridato.com/ns/1.0";
        if ("playlistDefinition".equals(name)) {
            propertyInfo.name = "playlistDefinition";
            propertyInfo.type = "java.util.Vector";
            propertyInfo.elementType =
                    "com.bridato.lcc.dv.ext.model.PlaylistDefinition";
            propertyInfo.flags = 8;
        } else {
            if ("totalCount".equals(name)) {
                propertyInfo.name = "totalCount";
                propertyInfo.type = "java.lang.Integer";
                propertyInfo.flags = 16;
                return;
            }
            super.getPropertyInfo(name, propertyInfo);
        }
    }

    @Override
    public String[] getNames() {
        return propertyNames;
    }
}
