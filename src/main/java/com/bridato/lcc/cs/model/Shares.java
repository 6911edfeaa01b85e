/*
 * Gathers link and share entries for a property-based serializer, keeping each kind in its own
 * Vector. setProperty appends one value per call, getProperty and the getLinkList and getShareList
 * getters return the same Vector objects, and getPropertyInfo describes both names as Vectors of
 * Link or Share. Any other name falls through to CSObject, and getNames returns the two names this
 * class handles.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Shares extends CSObject {

    // ----------------------------------------------------------
    // PROPERTIES
    // ----------------------------------------------------------

    private static final String[] NAMES = { "link", "share" };

    /**
     * Created with the object, so the getters return an empty Vector rather than null until values
     * arrive.
     */
    protected Vector linkList = new Vector();

    protected Vector shareList = new Vector();

    // ----------------------------------------------------------
    // CONSTRUCOTRS
    // ----------------------------------------------------------

    public Shares() {
        _className = "Shares";
        _namespace = "http://cloud.share.bridato.com/ns/1.0";
    }

    // ----------------------------------------------------------
    // CODE
    // ----------------------------------------------------------
    /**
     * @return the linkList
     */
    public Vector getLinkList() {
        // This is the same object getProperty("link") returns, so edits through either one are
        // shared.
        return linkList;
    }

    /**
     * @return the shareList
     */
    public Vector getShareList() {
        return shareList;
    }

    // ----------------------------------------------------------
    // SOAP PROPERTIES
    // ----------------------------------------------------------
    public void setProperty(String name, Object value) {
        if ("link".equals(name)) {
            // Each call adds an element, so a repeated name grows the list; values are not checked
            // against the declared element type.
            linkList.addElement(value);
        } else if ("share".equals(name)) {
            shareList.addElement(value);
        } else {
            super.setProperty(name, value);
        }
    }

    public Object getProperty(String name) {
        if ("link".equals(name)) {
            return linkList;
        }

        if ("share".equals(name)) {
            return shareList;
        }

        return super.getProperty(name);
    }

    public void getPropertyInfo(String name, PropertyInfo propertyInfo) {
        // Written on every call, including for names passed on to the superclass.
        propertyInfo.declaringType = "com.bridato.lcc.cs.model.Shares";
        propertyInfo.namespace = "http://cloud.share.bridato.com/ns/1.0";

        if ("link".equals(name)) {
            propertyInfo.name = "link";
            propertyInfo.type = "java.util.Vector";
            propertyInfo.elementType = "com.bridato.lcc.cs.model.Link";
            propertyInfo.flags = 8;
        } else if ("share".equals(name)) {
            propertyInfo.name = "share";
            propertyInfo.type = "java.util.Vector";
            propertyInfo.elementType = "com.bridato.lcc.cs.model.Share";
            propertyInfo.flags = 8;
        } else {
            super.getPropertyInfo(name, propertyInfo);
        }
    }

    @Override
    public String[] getNames() {
        return NAMES;
    }
}
