/*
 * Describes a file entry on top of FolderItem. It adds checksums, an extension, a content token
 * with accessibility and change flags, and a list of attributes. setProperty, getProperty and
 * getPropertyInfo test these seven names first and pass every other name to FolderItem. getNames
 * lists the seven ahead of the names that reach FolderItem through those else branches. The
 * attribute list grows by one element for each fileAttribute value set, while each other property
 * is replaced on every set.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class File extends FolderItem
{
    protected String checksum;
    protected String extension;
    /**
     * Created in the constructor, so it is never null here. getFileAttributes and
     * getProperty("fileAttribute") both return this same Vector.
     */
    protected Vector fileAttributes;
    protected String contentToken;
    /**
     * Boxed Boolean, so it stays null until set, which is distinct from false. Unboxing a null
     * result of getContentAccessible into a boolean throws NullPointerException.
     */
    protected Boolean contentAccessible;
    protected String baseChecksum;
    /**
     * Also boxed and null until set, like contentAccessible.
     */
    protected Boolean contentChanged;
    private static final String[] propertyNames;

    public File() {
        fileAttributes = new Vector();
        _className = "File";
        _namespace = "http://dv.bridato.com/ns/1.0";
    }

    public final String getChecksum() {
        return checksum;
    }

    public final void setChecksum(final String checksum) {
        this.checksum = checksum;
    }

    public final Vector getFileAttributes() {
        return fileAttributes;
    }

    public final void setContentToken(final String contentToken) {
        this.contentToken = contentToken;
    }

    public final Boolean getContentAccessible() {
        return contentAccessible;
    }

    @Override
    public void setProperty(final String name, final Object value) {
        // Each cast throws ClassCastException on a mismatched type. checksum, extension,
        // contentToken and baseChecksum need a String; contentAccessible and contentChanged need a
        // Boolean.
        if ("checksum".equals(name)) {
            checksum = (String)value;
        }
        else if ("extension".equals(name)) {
            extension = (String)value;
        }
        else if ("fileAttribute".equals(name)) {
            // The singular name appends to the list. Setting fileAttribute with x and then y gives
            // [x, y].
            fileAttributes.addElement(value);
        }
        else if ("contentToken".equals(name)) {
            contentToken = (String)value;
        }
        else if ("contentAccessible".equals(name)) {
            contentAccessible = (Boolean)value;
        }
        else if ("baseChecksum".equals(name)) {
            baseChecksum = (String)value;
        }
        else if ("contentChanged".equals(name)) {
            contentChanged = (Boolean)value;
        }
        else {
            super.setProperty(name, value);
        }
    }

    @Override
    public Object getProperty(final String name) {
        if ("checksum".equals(name)) {
            return this.checksum;
        }
        if ("extension".equals(name)) {
            return this.extension;
        }
        // Returns the whole list rather than a single attribute.
        if ("fileAttribute".equals(name)) {
            return this.fileAttributes;
        }
        if ("contentToken".equals(name)) {
            return this.contentToken;
        }
        if ("contentAccessible".equals(name)) {
            return this.contentAccessible;
        }
        if ("baseChecksum".equals(name)) {
            return this.baseChecksum;
        }
        if ("contentChanged".equals(name)) {
            return this.contentChanged;
        }
        return super.getProperty(name);
    }

    @Override
    public void getPropertyInfo(final String name, final PropertyInfo propertyInfo) {
        // Assigned before the branches, so these values are already in place when a name is passed
        // on to FolderItem.
        propertyInfo.declaringType = "com.bridato.lcc.dv.model.File";
        propertyInfo.namespace = "http://dv.bridato.com/ns/1.0";
        if ("checksum".equals(name)) {
            propertyInfo.name = "checksum";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        }
        else if ("extension".equals(name)) {
            propertyInfo.name = "extension";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        }
        else if ("fileAttribute".equals(name)) {
            propertyInfo.name = "fileAttribute";
            propertyInfo.type = "java.util.Vector";
            // Only this property in File sets elementType, naming Attribute as the type of each
            // list element.
            propertyInfo.elementType = "com.bridato.lcc.dv.model.Attribute";
            propertyInfo.flags = 8;
        }
        else if ("contentToken".equals(name)) {
            propertyInfo.name = "contentToken";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        }
        else if ("contentAccessible".equals(name)) {
            propertyInfo.name = "contentAccessible";
            propertyInfo.type = "java.lang.Boolean";
            propertyInfo.flags = 8;
        }
        else if ("baseChecksum".equals(name)) {
            propertyInfo.name = "baseChecksum";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        }
        else if ("contentChanged".equals(name)) {
            propertyInfo.name = "contentChanged";
            propertyInfo.type = "java.lang.Boolean";
            propertyInfo.flags = 8;
        }
        else {
            super.getPropertyInfo(name, propertyInfo);
        }
    }

    @Override
    public String[] getNames() {
        return File.propertyNames;
    }

    static {
        // The first seven names are the ones matched in this class, in branch order. The rest,
        // from name to link, match none of its branches and go through the calls to FolderItem.
        propertyNames = new String[] { "checksum", "extension", "fileAttribute", "contentToken", "contentAccessible", "baseChecksum", "contentChanged", "name", "parentPath", "author", "size", "versionCreated", "clientAttribute", "systemAttribute", "attachmentAttribute", "changes", "attributesChanged", "deleted", "viewUid", "repository", "uri", "shareAssociation", "commentCount", "version", "fromVersion", "deletionDate", "link" };
    }
}
