package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

/**
 * List wrapper for File entries, which arrive under the repeated element "file".
 */
public class Files extends DVObject
{
    protected Vector files;
    private static final String[] propertyNames;

    public Files() {
        files = new Vector();
        _className = "Files";
        _namespace = "http://dv.bridato.com/ns/1.0";
    }

    public final Vector getFiles() {
        return files;
    }

    @Override
    public void setProperty(final String s, final Object o) {
        if ("file".equals(s)) {
            // Appends one entry per call, so passing the same object twice stores it twice.
            files.addElement(o);
        }
        else {
            super.setProperty(s, o);
        }
    }

    @Override
    public Object getProperty(final String s) {
        if ("file".equals(s)) {
            // Returns the live Vector, which is empty rather than null when no file elements
            // arrived.
            return this.files;
        }
        return super.getProperty(s);
    }

    @Override
    public void getPropertyInfo(final String s, final PropertyInfo propertyInfo) {
        propertyInfo.declaringType = "com.bridato.lcc.dv.model.Files";
        propertyInfo.namespace = "http://dv.bridato.com/ns/1.0";
        // Matched before DVObject, which maps "file" to a single File. Here it is a Vector of
        // File.
        if ("file".equals(s)) {
            propertyInfo.name = "file";
            propertyInfo.type = "java.util.Vector";
            propertyInfo.elementType = "com.bridato.lcc.dv.model.File";
            propertyInfo.flags = 8;
        }
        else {
            super.getPropertyInfo(s, propertyInfo);
        }
    }

    @Override
    public String[] getNames() {
        return Files.propertyNames;
    }

    static {
        propertyNames = new String[] { "file" };
    }
}
