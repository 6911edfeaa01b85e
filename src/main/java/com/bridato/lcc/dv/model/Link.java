/*
 * Carries one link's rel and element text as named properties; Linkable objects collect instances
 * of it in their "link" Vector, whose elementType names this class. It extends DVObject, so a Link
 * holds no links of its own.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class Link extends DVObject {

    protected String rel;

    protected String elementText;

    private static final String[] propertyNames = {
            "rel",
            "elementText"
    };

    public Link() {
        super();
        this._className = "Link";
        this._namespace = "http://dv.bridato.com/ns/1.0";
    }

    public void setProperty(String propertyName, Object value) {
        if ("rel".equals(propertyName))
            this.rel = (String) value;
        else if ("elementText".equals(propertyName))
            this.elementText = (String) value;
        else
            super.setProperty(propertyName, value);
    }

    public Object getProperty(String propertyName) {
        if ("rel".equals(propertyName))
            return this.rel;
        else if ("elementText".equals(propertyName))
            return this.elementText;
        else
            return super.getProperty(propertyName);
    }

    /**
     * Where most properties in these models use flag value 8, rel is given 16 and elementText 32,
     * so the two are described differently from each other and from the rest.
     */
    public void getPropertyInfo(String propertyName, PropertyInfo info) {
        info.declaringType = "com.bridato.lcc.dv.model.Link";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        if ("rel".equals(propertyName)) {
            info.name = "rel";
            info.type = "java.lang.String";
            info.flags = 16;
        }
        else if ("elementText".equals(propertyName)) {
            info.name = "elementText";
            info.type = "java.lang.String";
            info.flags = 32;
        }
        else {
            super.getPropertyInfo(propertyName, info);
        }
    }

    /**
     * Both names are listed without "link", matching the DVObject parent.
     */
    public String[] getNames() {
        return propertyNames;
    }
}
