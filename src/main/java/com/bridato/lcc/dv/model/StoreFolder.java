/*
 * Describes a stored folder as a command object with a creation time, system and client attribute
 * lists, an author and a URI. The typed getters read the same fields that setProperty writes by
 * name. getPropertyInfo gives each name's Java type and, for the two lists, the Attribute element
 * type. Names not handled here, including "path" listed by getNames, go to Command.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;
import java.util.Vector;

/**
 * The array holds six names, five of which are handled in this class; "path" reaches the
 * superclass.
 */
public class StoreFolder extends Command {
    private static final String[] propertyNames26 = { "versionCreated", // 0
            "systemAttribute", // 1
            "clientAttribute", // 2
            "author", // 3
            "uri", // 4
            "path", // 5
    };

    public StoreFolder() {
        _className = "StoreFolder";
        _namespace = "http://dv.bridato.com/ns/1.0";
    }

    protected Date versionCreated;

    /**
     * Starts empty and gains one element for each "systemAttribute" set. It is the same object
     * that getSystemAttributes and getProperty return.
     */
    protected Vector systemAttributes = new Vector();

    protected Vector clientAttributes = new Vector();

    protected UserDetails author;

    /**
     * uri has no typed getter, so it can be read only through getProperty("uri").
     */
    protected String uri;

    public final Date getVersionCreated() {
        return versionCreated;
    }

    public final Vector getSystemAttributes() {
        return systemAttributes;
    }

    public final Vector getClientAttributes() {
        return clientAttributes;
    }

    public final UserDetails getAuthor() {
        return author;
    }

    /**
     * Unlike StoreFile, this class has no typed setters, so setProperty is the only shown way to
     * assign versionCreated, author and uri. Attribute names append rather than replace, and a
     * value of the wrong type throws ClassCastException.
     */
    public void setProperty(String property, Object value) {
        if ("versionCreated".equals(property))
            versionCreated = (Date) value;
        else if ("systemAttribute".equals(property))
            systemAttributes.addElement(value);
        else if ("clientAttribute".equals(property))
            clientAttributes.addElement(value);
        else if ("author".equals(property))
            author = (UserDetails) value;
        else if ("uri".equals(property))
            uri = (String) value;
        else
            super.setProperty(property, value);
    }

    /**
     * For the attribute names the whole list is returned, not a single element.
     */
    public Object getProperty(String property) {
        if ("versionCreated".equals(property))
            return versionCreated;
        else if ("systemAttribute".equals(property))
            return systemAttributes;
        else if ("clientAttribute".equals(property))
            return clientAttributes;
        else if ("author".equals(property))
            return author;
        else if ("uri".equals(property))
            return uri;
        else
            return super.getProperty(property);
    }

    /**
     * Every property described here uses flag value 8.
     */
    public void getPropertyInfo(String property, PropertyInfo info) {
        info.declaringType = "com.bridato.lcc.dv.model.StoreFolder";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        if ("versionCreated".equals(property)) {
            info.name = "versionCreated";
            info.type = "java.util.Date";
            info.flags = 8;
        } else if ("systemAttribute".equals(property)) {
            info.name = "systemAttribute";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.dv.model.Attribute";
            info.flags = 8;
        } else if ("clientAttribute".equals(property)) {
            info.name = "clientAttribute";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.dv.model.Attribute";
            info.flags = 8;
        } else if ("author".equals(property)) {
            info.name = "author";
            info.type = "com.bridato.lcc.dv.model.UserDetails";
            info.flags = 8;
        } else if ("uri".equals(property)) {
            info.name = "uri";
            info.type = "java.lang.String";
            info.flags = 8;
        } else {
            super.getPropertyInfo(property, info);
        }
    }

    public String[] getNames() {
        return propertyNames26;
    }
}
