/*
 * Describes a folder on top of FolderItem: a total count plus two lists, subfolders and files.
 * Each list is filled one element per setProperty call under folder or file. No getters are
 * declared, so the lists and the count are reached through getProperty. Names outside these three
 * go to FolderItem, and getNames puts the three ahead of the inherited ones.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Folder extends FolderItem
{
    /**
     * Null until set. It is a separate stored value, not computed from the sizes of folders and
     * files.
     */
    protected Long totalCount;
    protected Vector folders;
    protected Vector files;
    private static final String[] propertyNames;

    public Folder() {
        folders = new Vector();
        files = new Vector();
        _className = "Folder";
        _namespace = "http://dv.bridato.com/ns/1.0";
    }

    @Override
    public void setProperty(final String name, final Object value) {
        if ("totalCount".equals(name)) {
            // The value must be a Long or null. An Integer throws ClassCastException at this cast.
            totalCount = (Long)value;
        }
        else if ("folder".equals(name)) {
            // folder appends to folders and file appends to files, and the two lists stay
            // separate. Setting folder a, file b, then folder c gives folders [a, c] and files
            // [b].
            folders.addElement(value);
        }
        else if ("file".equals(name)) {
            files.addElement(value);
        }
        else {
            super.setProperty(name, value);
        }
    }

    @Override
    public Object getProperty(final String name) {
        if ("totalCount".equals(name)) {
            return this.totalCount;
        }
        if ("folder".equals(name)) {
            return this.folders;
        }
        if ("file".equals(name)) {
            return this.files;
        }
        return super.getProperty(name);
    }

    @Override
    public void getPropertyInfo(final String name, final PropertyInfo propertyInfo) {
        propertyInfo.declaringType = "com.bridato.lcc.dv.model.Folder";
        propertyInfo.namespace = "http://dv.bridato.com/ns/1.0";
        if ("totalCount".equals(name)) {
            propertyInfo.name = "totalCount";
            propertyInfo.type = "java.lang.Long";
            propertyInfo.flags = 16;
        }
        else if ("folder".equals(name)) {
            propertyInfo.name = "folder";
            propertyInfo.type = "java.util.Vector";
            // The element type is Folder itself, so folders can nest as deep as the input goes.
            propertyInfo.elementType = "com.bridato.lcc.dv.model.Folder";
            propertyInfo.flags = 8;
        }
        else if ("file".equals(name)) {
            propertyInfo.name = "file";
            propertyInfo.type = "java.util.Vector";
            propertyInfo.elementType = "com.bridato.lcc.dv.model.File";
            propertyInfo.flags = 8;
        }
        else {
            super.getPropertyInfo(name, propertyInfo);
        }
    }

    @Override
    public String[] getNames() {
        return Folder.propertyNames;
    }

    static {
        // Laid out like File: this class's three names come first, then the names from name to
        // link, which no branch here matches.
        propertyNames = new String[] { "totalCount", "folder", "file", "name", "parentPath", "author", "size", "versionCreated", "clientAttribute", "systemAttribute", "attachmentAttribute", "changes", "attributesChanged", "deleted", "viewUid", "repository", "uri", "shareAssociation", "commentCount", "version", "fromVersion", "deletionDate", "link" };
    }
}
