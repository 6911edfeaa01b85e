package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

/**
 * Adds file-specific fields on top of FolderItem. Names this class does not own fall through to
 * FolderItem.
 */
public class File extends FolderItem
{
    protected String checksum;
    protected String extension;
    protected Vector fileAttributes;
    protected String contentToken;
    protected Boolean contentAccessible;
    protected String baseChecksum;
    protected Boolean contentChanged;
    private static final String[] propertyNames;

    public File() {
        // Only the list is created here. The scalar fields stay null until set, so getChecksum and
        // getContentAccessible can return null.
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
    public void setProperty(final String s, final Object o) {
        if ("checksum".equals(s)) {
            checksum = (String)o;
        }
        else if ("extension".equals(s)) {
            extension = (String)o;
        }
        else if ("fileAttribute".equals(s)) {
            // The property name is the singular "fileAttribute" while the field is a list. Each
            // call appends one entry.
            fileAttributes.addElement(o);
        }
        else if ("contentToken".equals(s)) {
            contentToken = (String)o;
        }
        else if ("contentAccessible".equals(s)) {
            // contentAccessible and contentChanged take Boolean objects. A String such as "true"
            // throws ClassCastException.
            contentAccessible = (Boolean)o;
        }
        else if ("baseChecksum".equals(s)) {
            baseChecksum = (String)o;
        }
        else if ("contentChanged".equals(s)) {
            contentChanged = (Boolean)o;
        }
        else {
            super.setProperty(s, o);
        }
    }

    @Override
    public Object getProperty(final String s) {
        if ("checksum".equals(s)) {
            return this.checksum;
        }
        if ("extension".equals(s)) {
            return this.extension;
        }
        if ("fileAttribute".equals(s)) {
            // Returns the live attribute list under the singular name.
            return this.fileAttributes;
        }
        if ("contentToken".equals(s)) {
            return this.contentToken;
        }
        if ("contentAccessible".equals(s)) {
            return this.contentAccessible;
        }
        if ("baseChecksum".equals(s)) {
            return this.baseChecksum;
        }
        if ("contentChanged".equals(s)) {
            return this.contentChanged;
        }
        return super.getProperty(s);
    }

    @Override
    public void getPropertyInfo(final String s, final PropertyInfo propertyInfo) {
        // className stays File even when the name is resolved in FolderItem or DVObject.
        propertyInfo.declaringType = "com.bridato.lcc.dv.model.File";
        propertyInfo.namespace = "http://dv.bridato.com/ns/1.0";
        if ("checksum".equals(s)) {
            propertyInfo.name = "checksum";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        }
        else if ("extension".equals(s)) {
            propertyInfo.name = "extension";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        }
        else if ("fileAttribute".equals(s)) {
            propertyInfo.name = "fileAttribute";
            propertyInfo.type = "java.util.Vector";
            // Entries are described as Attribute, though setProperty accepts and appends any
            // object.
            propertyInfo.elementType = "com.bridato.lcc.dv.model.Attribute";
            propertyInfo.flags = 8;
        }
        else if ("contentToken".equals(s)) {
            propertyInfo.name = "contentToken";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        }
        else if ("contentAccessible".equals(s)) {
            propertyInfo.name = "contentAccessible";
            propertyInfo.type = "java.lang.Boolean";
            propertyInfo.flags = 8;
        }
        else if ("baseChecksum".equals(s)) {
            propertyInfo.name = "baseChecksum";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        }
        else if ("contentChanged".equals(s)) {
            propertyInfo.name = "contentChanged";
            propertyInfo.type = "java.lang.Boolean";
            propertyInfo.flags = 8;
        }
        else {
            super.getPropertyInfo(s, propertyInfo);
        }
    }

    @Override
    public String[] getNames() {
        return File.propertyNames;
    }

    static {
        // Only the first seven names are matched in this class. The rest, from "name" to "link",
        // reach FolderItem through super. Folder's array repeats the same inherited names.
        propertyNames = new String[] { "checksum", "extension", "fileAttribute", "contentToken", "contentAccessible", "baseChecksum", "contentChanged", "name", "parentPath", "author", "size", "versionCreated", "clientAttribute", "systemAttribute", "attachmentAttribute", "changes", "attributesChanged", "deleted", "viewUid", "repository", "uri", "shareAssociation", "commentCount", "version", "fromVersion", "deletionDate", "link" };
    }
}
