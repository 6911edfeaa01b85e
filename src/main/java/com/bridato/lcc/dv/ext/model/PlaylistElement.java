/*
 * Describes one file entry of a playlist as a property bag keyed by string names. It carries
 * storage details (path, MIME type, size, access token and permission) and media tags such as
 * title, artist and album. setProperty writes a field by name, getProperty reads it back, and
 * getPropertyInfo reports its Java type; the three methods test names in the same order and agree
 * on every name. Names they do not match, link among them, go to the superclass. Several property
 * names differ from the field names: filename, size and fileAttribute map to fileName, fileSize
 * and fileAttributes.
 */
package com.bridato.lcc.dv.ext.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;
import java.util.Vector;

public class PlaylistElement extends Linkable {
    /**
     * Reached under the property name filename, all lower case; fileName would not match and would
     * go to the superclass.
     */
    protected String fileName;
    protected String repositoryPath;
    protected String mimeType;
    protected String contentPermission;
    /**
     * Exposed as size and typed Long, so the setter needs a Long value.
     */
    protected Long         fileSize;
    protected Date         versionCreated;
    /**
     * Kept as a String, while versionCreated above is a Date; the two are typed and set
     * independently.
     */
    protected String creationDate;
    protected String pathId;
    /**
     * Holds one entry per fileAttribute set call. It starts empty rather than null, so getProperty
     * returns an empty Vector before any attribute arrives.
     */
    protected Vector        fileAttributes = new Vector();
    protected String contentToken;
    protected Boolean      contentAccessible;
    protected String extension;
    protected String tags;
    protected String title;
    protected String artist;
    protected String year;
    protected String genre;
    protected String album;
    protected String track;
    /**
     * Each name handled by the branches below plus link, which has no branch here and is served by
     * the superclass. getNames hands out this one static array for every instance, so its contents
     * must stay unchanged.
     */
    private static final String[] propertyNames =
    { "filename", "repositoryPath", "mimeType", "contentPermission", "size",
            "versionCreated", "creationDate", "pathId", "fileAttribute",
            "contentToken", "contentAccessible", "extension", "tags", "title",
            "artist", "year", "genre", "album", "track", "link" };

    /**
     * Fills the inherited _className and _namespace fields so the object identifies itself under
     * this type name and the playlist namespace.
     */
    public PlaylistElement() {
        _className = "PlaylistElement";
        _namespace =
                "http://playlist.dv.bridato.com/ns/1.0";
    }

    /**
     * Tests each name with the literal first, so a null name matches no branch and reaches the
     * superclass. Every scalar branch casts before storing: a value of the wrong class throws
     * ClassCastException, while null passes the cast and clears the field.
     */
    @Override
    public void setProperty(String name, Object value) {
        if ("filename".equals(name)) {
            fileName = (String) value;
            return;
        }
        if ("repositoryPath".equals(name)) {
            repositoryPath = (String) value;
            return;
        }
        if ("mimeType".equals(name)) {
            mimeType = (String) value;
            return;
        }
        if ("contentPermission".equals(name)) {
            contentPermission = (String) value;
            return;
        }
        if ("size".equals(name)) {
            // An Integer does not cast to Long: setting size to Integer 5 throws, while Long 5L is
            // stored.
            fileSize = (Long) value;
            return;
        }
        if ("versionCreated".equals(name)) {
            versionCreated = (Date) value;
            return;
        }
        if ("creationDate".equals(name)) {
            creationDate = (String) value;
            return;
        }
        if ("pathId".equals(name)) {
            pathId = (String) value;
            return;
        }
        if ("fileAttribute".equals(name)) {
            // Appends instead of replacing; two fileAttribute calls leave two elements, and the
            // value is kept uncast.
            fileAttributes.addElement(value);
            return;
        }
        if ("contentToken".equals(name)) {
            contentToken = (String) value;
            return;
        }
        if ("contentAccessible".equals(name)) {
            contentAccessible = (Boolean) value;
            return;
        }
        if ("extension".equals(name)) {
            extension = (String) value;
            return;
        }
        if ("tags".equals(name)) {
            tags = (String) value;
            return;
        }
        if ("title".equals(name)) {
            title = (String) value;
            return;
        }
        if ("artist".equals(name)) {
            artist = (String) value;
            return;
        }
        if ("year".equals(name)) {
            year = (String) value;
            return;
        }
        if ("genre".equals(name)) {
            genre = (String) value;
            return;
        }
        if ("album".equals(name)) {
            album = (String) value;
            return;
        }
        if ("track".equals(name)) {
            track = (String) value;
            return;
        }
        // Reached for link and any unknown name.
        super.setProperty(name, value);
    }

    /**
     * Returns the field for a matched name, or null when that field was never set; unmatched names
     * get whatever the superclass returns.
     */
    @Override
    public Object getProperty(String name) {
        if ("filename".equals(name)) {
            return fileName;
        }
        if ("repositoryPath".equals(name)) {
            return repositoryPath;
        }
        if ("mimeType".equals(name)) {
            return mimeType;
        }
        if ("contentPermission".equals(name)) {
            return contentPermission;
        }
        if ("size".equals(name)) {
            return fileSize;
        }
        if ("versionCreated".equals(name)) {
            return versionCreated;
        }
        if ("creationDate".equals(name)) {
            return creationDate;
        }
        if ("pathId".equals(name)) {
            return pathId;
        }
        if ("fileAttribute".equals(name)) {
            // Returns the list itself, so a caller that adds to it changes this element.
            return fileAttributes;
        }
        if ("contentToken".equals(name)) {
            return contentToken;
        }
        if ("contentAccessible".equals(name)) {
            return contentAccessible;
        }
        if ("extension".equals(name)) {
            return extension;
        }
        if ("tags".equals(name)) {
            return tags;
        }
        if ("title".equals(name)) {
            return title;
        }
        if ("artist".equals(name)) {
            return artist;
        }
        if ("year".equals(name)) {
            return year;
        }
        if ("genre".equals(name)) {
            return genre;
        }
        if ("album".equals(name)) {
            return album;
        }
        if ("track".equals(name)) {
            return track;
        }
        return super.getProperty(name);
    }

    /**
     * Writes into the caller's PropertyInfo rather than returning one. declaringType and namespace
     * are set before any name test, so even names passed on to the superclass start with them. A
     * match then sets name, type and flags, and every property in this class uses flags value 8.
     */
    @Override
    public void getPropertyInfo(String name, PropertyInfo propertyInfo) {
        propertyInfo.declaringType =
                "com.bridato.lcc.dv.ext.model.PlaylistElement";
        propertyInfo.namespace =
                "http://playlist.dv.bridato.com/ns/1.0";
        if ("filename".equals(name)) {
            propertyInfo.name = "filename";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
            return;
        }
        if ("repositoryPath".equals(name)) {
            propertyInfo.name = "repositoryPath";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
            return;
        }
        if ("mimeType".equals(name)) {
            propertyInfo.name = "mimeType";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
            return;
        }
        if ("contentPermission".equals(name)) {
            propertyInfo.name = "contentPermission";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
            return;
        }
        if ("size".equals(name)) {
            propertyInfo.name = "size";
            propertyInfo.type = "java.lang.Long";
            propertyInfo.flags = 8;
            return;
        }
        if ("versionCreated".equals(name)) {
            propertyInfo.name = "versionCreated";
            propertyInfo.type = "java.util.Date";
            propertyInfo.flags = 8;
            return;
        }
        if ("creationDate".equals(name)) {
            propertyInfo.name = "creationDate";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
            return;
        }
        if ("pathId".equals(name)) {
            propertyInfo.name = "pathId";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
            return;
        }
        if ("fileAttribute".equals(name)) {
            propertyInfo.name = "fileAttribute";
            propertyInfo.type = "java.util.Vector";
            // The only branch that writes elementType, giving the class expected for each list
            // entry; the other branches leave that field untouched.
            propertyInfo.elementType = "com.bridato.lcc.dv.ext.model.Attribute";
            propertyInfo.flags = 8;
            return;
        }
        if ("contentToken".equals(name)) {
            propertyInfo.name = "contentToken";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
            return;
        }
        if ("contentAccessible".equals(name)) {
            propertyInfo.name = "contentAccessible";
            propertyInfo.type = "java.lang.Boolean";
            propertyInfo.flags = 8;
            return;
        }
        if ("extension".equals(name)) {
            propertyInfo.name = "extension";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
            return;
        }
        if ("tags".equals(name)) {
            propertyInfo.name = "tags";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
            return;
        }
        if ("title".equals(name)) {
            propertyInfo.name = "title";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
            return;
        }
        if ("artist".equals(name)) {
            propertyInfo.name = "artist";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
            return;
        }
        if ("year".equals(name)) {
            propertyInfo.name = "year";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
            return;
        }
        if ("genre".equals(name)) {
            propertyInfo.name = "genre";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
            return;
        }
        if ("album".equals(name)) {
            propertyInfo.name = "album";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
            return;
        }
        if ("track".equals(name)) {
            propertyInfo.name = "track";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
            return;
        }
        // Link and unknown names are described by the superclass.
        super.getPropertyInfo(name, propertyInfo);
    }

    @Override
    public String[] getNames() {
        return propertyNames;
    }
}
