/*
 * Describes one repository's name, usage, modification time, type, client attributes, eTag and uri
 * as named properties, plus the inherited "link" list. setProperty, getProperty and
 * getPropertyInfo each walk the same seven names in the same order and pass anything else to
 * Linkable, so a new property needs a branch in all three and an entry in propertyNames. Typed
 * getters cover name, totalUsage, type and clientAttributes, and setName is the only typed setter;
 * lastModified, eTag and uri are reached only through getProperty.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;
import java.util.Vector;

public class Repository extends Linkable {

    protected String name;

    protected Long totalUsage;

    protected Date lastModified;

    protected String type;

    /**
     * Starts empty and grows by one element per "clientAttribute" setProperty call.
     */
    protected Vector clientAttributes = new Vector();

    protected String eTag;

    protected String uri;

    /**
     * Order matches the dispatch chains; "link" comes last and is answered by Linkable.
     */
    private static final String[] propertyNames = {
            "name",
            "totalUsage",
            "lastModified",
            "type",
            "clientAttribute",
            "eTag",
            "uri",
            "link"
    };

    /**
     * Runs after Linkable's constructor, so _className ends as "Repository".
     */
    public Repository() {
        super();
        this._className = "Repository";
        this._namespace = "http://dv.bridato.com/ns/1.0";
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final Long getTotalUsage() {
        return totalUsage;
    }

    public final String getType() {
        return type;
    }

    /**
     * Returns the live list rather than a copy, so additions through it show in
     * getProperty("clientAttribute").
     */
    public final Vector getClientAttributes() {
        return clientAttributes;
    }

    /**
     * Scalar names overwrite after a cast, so a value of the wrong wrapper type, such as an
     * Integer for "totalUsage", throws ClassCastException; "clientAttribute" appends any object
     * without a check.
     */
    public void setProperty(String propertyName, Object value) {
        if ("name".equals(propertyName))
            this.name = (String) value;
        else if ("totalUsage".equals(propertyName))
            this.totalUsage = (Long) value;
        else if ("lastModified".equals(propertyName))
            this.lastModified = (Date) value;
        else if ("type".equals(propertyName))
            this.type = (String) value;
        else if ("clientAttribute".equals(propertyName))
            this.clientAttributes.addElement(value);
        else if ("eTag".equals(propertyName))
            this.eTag = (String) value;
        else if ("uri".equals(propertyName))
            this.uri = (String) value;
        else
            super.setProperty(propertyName, value);
    }

    public Object getProperty(String propertyName) {
        if ("name".equals(propertyName))
            return this.name;
        else if ("totalUsage".equals(propertyName))
            return this.totalUsage;
        else if ("lastModified".equals(propertyName))
            return this.lastModified;
        else if ("type".equals(propertyName))
            return this.type;
        else if ("clientAttribute".equals(propertyName))
            return this.clientAttributes;
        else if ("eTag".equals(propertyName))
            return this.eTag;
        else if ("uri".equals(propertyName))
            return this.uri;
        else
            return super.getProperty(propertyName);
    }

    /**
     * Each property here uses flag value 8; only clientAttribute also sets elementType, so for
     * scalars that field keeps whatever the caller's PropertyInfo held.
     */
    public void getPropertyInfo(String propertyName, PropertyInfo info) {
        info.declaringType = "com.bridato.lcc.dv.model.Repository";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        if ("name".equals(propertyName)) {
            info.name = "name";
            info.type = "java.lang.String";
            info.flags = 8;
        }
        else if ("totalUsage".equals(propertyName)) {
            info.name = "totalUsage";
            info.type = "java.lang.Long";
            info.flags = 8;
        }
        else if ("lastModified".equals(propertyName)) {
            info.name = "lastModified";
            info.type = "java.util.Date";
            info.flags = 8;
        }
        else if ("type".equals(propertyName)) {
            info.name = "type";
            info.type = "java.lang.String";
            info.flags = 8;
        }
        else if ("clientAttribute".equals(propertyName)) {
            info.name = "clientAttribute";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.dv.model.Attribute";
            info.flags = 8;
        }
        else if ("eTag".equals(propertyName)) {
            info.name = "eTag";
            info.type = "java.lang.String";
            info.flags = 8;
        }
        else if ("uri".equals(propertyName)) {
            info.name = "uri";
            info.type = "java.lang.String";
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
