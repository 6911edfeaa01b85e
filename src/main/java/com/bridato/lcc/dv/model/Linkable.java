/*
 * Base of most model classes: it owns the "link" list and is the next step in each subclass's
 * property dispatch chain, passing what it does not recognize to DVObject.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Linkable extends DVObject {

    /**
     * Starts empty; "link" values are appended one per setProperty call, and getProperty hands
     * back this same Vector.
     */
    protected Vector links = new Vector();

    private static final String[] propertyNames = {
            "link"
    };

    /**
     * Subclass constructors run their own assignments after this one and overwrite _className with
     * their own name.
     */
    public Linkable() {
        super();
        this._className = "Linkable";
        this._namespace = "http://dv.bridato.com/ns/1.0";
    }

    public void setProperty(String propertyName, Object value) {
        if ("link".equals(propertyName))
            this.links.addElement(value);
        else
            super.setProperty(propertyName, value);
    }

    public Object getProperty(String propertyName) {
        if ("link".equals(propertyName))
            return this.links;
        else
            return super.getProperty(propertyName);
    }

    public void getPropertyInfo(String propertyName, PropertyInfo info) {
        info.declaringType = "com.bridato.lcc.dv.model.Linkable";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        if ("link".equals(propertyName)) {
            info.name = "link";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.dv.model.Link";
            info.flags = 8;
        }
        else {
            super.getPropertyInfo(propertyName, info);
        }
    }

    public String[] getNames() {
        return propertyNames;
    }
}
