/*
 * Models a page of playlist memberships as a property bag read and written by string name. The
 * three accessor methods recognise playlistMembership, a growing list, and totalCount, and send
 * any other name, link included, to the superclass. getPropertyInfo gives the list the element
 * class PlaylistMembership and totalCount the type Integer.
 */
package com.bridato.lcc.dv.ext.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class PlaylistMemberships extends Linkable {
    protected Integer      totalCount;
    /**
     * Never null: starts empty and each playlistMembership set appends one element.
     */
    protected Vector playlistMemberships = new Vector();
    private static final String[] propertyNames =
    { "playlistMembership", "totalCount", "link" };

    public PlaylistMemberships() {
        _className = "PlaylistMemberships";
        _namespace =
                "http://playlist.dv.bridato.com/ns/1.0";
    }

    @Override
    public void setProperty(String name, Object value) {
        if ("playlistMembership".equals(name)) {
            playlistMemberships.addElement(value);
            return;
        }
        if ("totalCount".equals(name)) {
            // Throws ClassCastException unless the value is an Integer or null.
            totalCount = (Integer) value;
            return;
        }
        super.setProperty(name, value);
    }

    @Override
    public Object getProperty(String name) {
        if ("playlistMembership".equals(name)) {
            // Returns the live list, not a copy.
            return playlistMemberships;
        }
        if ("totalCount".equals(name)) {
            return totalCount;
        }
        return super.getProperty(name);
    }

    @Override
    public void getPropertyInfo(String name, PropertyInfo propertyInfo) {
        propertyInfo.declaringType =
                "com.bridato.lcc.dv.ext.model.PlaylistMemberships";
        propertyInfo.namespace =
                "http://playlist.dv.bridato.com/ns/1.0";
        if ("playlistMembership".equals(name)) {
            propertyInfo.name = "playlistMembership";
            propertyInfo.type = "java.util.Vector";
            propertyInfo.elementType =
                    "com.bridato.lcc.dv.ext.model.PlaylistMembership";
            propertyInfo.flags = 8;
        } else {
            if ("totalCount".equals(name)) {
                propertyInfo.name = "totalCount";
                propertyInfo.type = "java.lang.Integer";
                // totalCount gets flags 16 and the list 8, matching the same pair in
                // PlaylistDefinitions.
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
