/*
 * Holds a list of File objects, built one element per setProperty call under the name file.
 * getFiles and getProperty return the list whole. getPropertyInfo reports that name as a Vector of
 * File, and other names go to DVObject.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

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
    public void setProperty(final String name, final Object value) {
        if ("file".equals(name)) {
            // Appends without a type check. Setting file twice gives a Vector of size 2, in call
            // order.
            files.addElement(value);
        }
        else {
            super.setProperty(name, value);
        }
    }

    @Override
    public Object getProperty(final String name) {
        if ("file".equals(name)) {
            return this.files;
        }
        return super.getProperty(name);
    }

    @Override
    public void getPropertyInfo(final String name, final PropertyInfo propertyInfo) {
        propertyInfo.declaringType = "com.bridato.lcc.dv.model.Files";
        propertyInfo.namespace = "http://dv.bridato.com/ns/1.0";
        // Tested ahead of DVObject, which maps file to a single File. For Files, the name always
        // means this list.
        if ("file".equals(name)) {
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
        return Files.propertyNames;
    }

    static {
        propertyNames = new String[] { "file" };
    }
}
