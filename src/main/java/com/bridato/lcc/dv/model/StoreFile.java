/*
 * Describes one stored file version as a command object: its size, creation time, two attribute
 * lists, checksum, content token, author, comment count and timestamp, URI and version numbers.
 * Values reach it either through the typed getters and setters or through the name-keyed
 * setProperty and getProperty used for serialization. Both routes read and write the same fields.
 * getPropertyInfo supplies the name, Java type, list element type and flags for each name, and
 * every method hands unmatched names to Command.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;
import java.util.Vector;

public class StoreFile extends Command {
    /**
     * The array holds thirteen names, one more than this class handles: "path" has no branch here
     * and is served by the superclass. The array is shared by all instances through getNames, so
     * callers must not change it.
     */
    private static final String[] propertyNames25 = { "size", // 0
            "versionCreated", // 1
            "systemAttribute", // 2
            "clientAttribute", // 3
            "checksum", // 4
            "contentToken", // 5
            "author", // 6
            "commentCount", // 7
            "commentsUpdated", // 8
            "uri", // 9
            "version", // 10
            "fromVersion", // 11
            "path", // 12
    };

    public StoreFile() {
        _className = "StoreFile";
        _namespace = "http://dv.bridato.com/ns/1.0";
    }

    protected Long size;

    protected Date versionCreated;

    /**
     * systemAttributes and clientAttributes start empty and gain one element per setProperty call.
     * Neither has a setter, so they can grow only through setProperty or through the Vector that
     * the getters return.
     */
    protected Vector systemAttributes = new Vector();

    protected Vector clientAttributes = new Vector();

    protected String checksum;

    protected String contentToken;

    protected UserDetails author;

    protected Integer commentCount;

    protected Date commentsUpdated;

    protected String uri;

    /**
     * version and fromVersion, like commentCount, commentsUpdated and uri, have no typed accessors
     * and can be reached only through getProperty and setProperty.
     */
    protected Integer version;

    protected Integer fromVersion;

    public final Long getSize() {
        return size;
    }

    public final void setSize(Long value) {
        size = value;
    }

    public final Date getVersionCreated() {
        return versionCreated;
    }

    public final void setVersionCreated(Date value) {
        versionCreated = value;
    }

    /**
     * Returns the live Vector, so adding to it has the same effect as calling setProperty with
     * "systemAttribute".
     */
    public final Vector getSystemAttributes() {
        return systemAttributes;
    }

    public final Vector getClientAttributes() {
        return clientAttributes;
    }

    public final String getChecksum() {
        return checksum;
    }

    public final String getContentToken() {
        return contentToken;
    }

    public final UserDetails getAuthor() {
        return author;
    }

    /**
     * Writes the same field that setProperty("author") writes, and the object is stored as given.
     */
    public final void setAuthor(UserDetails value) {
        author = value;
    }

    /**
     * Scalar names replace the current value, while the two attribute names append. For example,
     * calling setProperty("systemAttribute", a) and then setProperty("systemAttribute", b) leaves
     * two elements. A value of the wrong type throws ClassCastException, for example an Integer
     * passed for "size".
     */
    public void setProperty(String property, Object value) {
        if ("size".equals(property))
            size = (Long) value;
        else if ("versionCreated".equals(property))
            versionCreated = (Date) value;
        else if ("systemAttribute".equals(property))
            systemAttributes.addElement(value);
        else if ("clientAttribute".equals(property))
            clientAttributes.addElement(value);
        else if ("checksum".equals(property))
            checksum = (String) value;
        else if ("contentToken".equals(property))
            contentToken = (String) value;
        else if ("author".equals(property))
            author = (UserDetails) value;
        else if ("commentCount".equals(property))
            commentCount = (Integer) value;
        else if ("commentsUpdated".equals(property))
            commentsUpdated = (Date) value;
        else if ("uri".equals(property))
            uri = (String) value;
        else if ("version".equals(property))
            version = (Integer) value;
        else if ("fromVersion".equals(property))
            fromVersion = (Integer) value;
        else
            super.setProperty(property, value);
    }

    /**
     * For the attribute names the whole Vector is returned, not a single element. This is the
     * counterpart of setProperty taking one element per call.
     */
    public Object getProperty(String property) {
        if ("size".equals(property))
            return size;
        else if ("versionCreated".equals(property))
            return versionCreated;
        else if ("systemAttribute".equals(property))
            return systemAttributes;
        else if ("clientAttribute".equals(property))
            return clientAttributes;
        else if ("checksum".equals(property))
            return checksum;
        else if ("contentToken".equals(property))
            return contentToken;
        else if ("author".equals(property))
            return author;
        else if ("commentCount".equals(property))
            return commentCount;
        else if ("commentsUpdated".equals(property))
            return commentsUpdated;
        else if ("uri".equals(property))
            return uri;
        else if ("version".equals(property))
            return version;
        else if ("fromVersion".equals(property))
            return fromVersion;
        else
            return super.getProperty(property);
    }

    /**
     * Only the two attribute entries set elementType, to Attribute, so the list contents are
     * typed. The scalar entries do not write elementType.
     */
    public void getPropertyInfo(String property, PropertyInfo info) {
        info.declaringType = "com.bridato.lcc.dv.model.StoreFile";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        if ("size".equals(property)) {
            info.name = "size";
            info.type = "java.lang.Long";
            info.flags = 8;
        } else if ("versionCreated".equals(property)) {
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
        } else if ("checksum".equals(property)) {
            info.name = "checksum";
            info.type = "java.lang.String";
            info.flags = 8;
        } else if ("contentToken".equals(property)) {
            info.name = "contentToken";
            info.type = "java.lang.String";
            info.flags = 8;
        } else if ("author".equals(property)) {
            info.name = "author";
            info.type = "com.bridato.lcc.dv.model.UserDetails";
            info.flags = 8;
        } else if ("commentCount".equals(property)) {
            info.name = "commentCount";
            info.type = "java.lang.Integer";
            info.flags = 8;
        } else if ("commentsUpdated".equals(property)) {
            info.name = "commentsUpdated";
            info.type = "java.util.Date";
            info.flags = 8;
        } else if ("uri".equals(property)) {
            info.name = "uri";
            info.type = "java.lang.String";
            info.flags = 8;
        } else if ("version".equals(property)) {
            info.name = "version";
            info.type = "java.lang.Integer";
            info.flags = 8;
        } else if ("fromVersion".equals(property)) {
            info.name = "fromVersion";
            info.type = "java.lang.Integer";
            info.flags = 8;
        } else {
            super.getPropertyInfo(property, info);
        }
    }

    public String[] getNames() {
        return propertyNames25;
    }
}
