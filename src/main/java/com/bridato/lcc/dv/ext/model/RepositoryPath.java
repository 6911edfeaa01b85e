/*
 * Pairs a pathId with element text as a property bag. It extends DVPObject rather than Linkable,
 * so it has no link entry. Its setter, getter and getPropertyInfo handle just these two names and
 * pass others to the superclass.
 */
package com.bridato.lcc.dv.ext.model;

import com.bridato.serialization.PropertyInfo;

public class RepositoryPath extends DVPObject {
    protected String pathId;
    protected String elementText;
    /**
     * Holds only the two names matched below; getNames returns this shared array.
     */
    private static final String[] propertyNames =
    { "pathId", "elementText" };

    public RepositoryPath() {
        _className = "RepositoryPath";
        _namespace =
                "http://playlist.dv.bridato.com/ns/1.0";
    }

    /**
     * A non-String value for either name throws ClassCastException.
     */
    @Override
    public void setProperty(String name, Object value) {
        if ("pathId".equals(name)) {
            pathId = (String) value;
            return;
        }
        if ("elementText".equals(name)) {
            elementText = (String) value;
            return;
        }
        super.setProperty(name, value);
    }

    @Override
    public Object getProperty(String name) {
        if ("pathId".equals(name)) {
            return pathId;
        }
        if ("elementText".equals(name)) {
            return elementText;
        }
        return super.getProperty(name);
    }

    @Override
    public void getPropertyInfo(String name, PropertyInfo propertyInfo) {
        propertyInfo.declaringType =
                "com.bridato.lcc.dv.ext.model.RepositoryPath";
        propertyInfo.namespace =
                "http://playlist.dv.bridato.com/ns/1.0";
        // Each of the two names gets its own flags value, 16 for pathId and 32 for elementText,
        // unlike the 8 used by most properties of the other classes.
        if ("pathId".equals(name)) {
            propertyInfo.name = "pathId";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 16;
        } else {
            if ("elementText".equals(name)) {
                propertyInfo.name = "elementText";
                propertyInfo.type = "java.lang.String";
                propertyInfo.flags = 32;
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
