package com.bridato.lcc;

import com.bridato.serialization.PropertyInfo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of the LCC data model. Subclasses keep their known properties in fields and describe them
 * through getPropertyInfo; any other property lands in this object's table, where a name that is
 * set twice collects its values in a Vector.
 */
public class LCCObject {

    private static final String[] EMPTY_STRINGS = new String[0];

    protected String _namespace;
    protected String _className;

    /**
     * The table that contains all the property values no subclass field holds.
     */
    private final Hashtable properties = new Hashtable();
    private Vector skippedXml;

    public String getNamespace() {
        return _namespace;
    }

    public String getClassName() {
        return _className;
    }

    public void setProperty(String name, Object value) {
        if (value == null) {
            properties.remove(name);
            return;
        }
        Object old = properties.get(name);
        if (old instanceof Vector) {
            ((Vector) old).addElement(value);
        } else if (old != null) {
            Vector v = new Vector();
            v.addElement(old);
            v.addElement(value);
            properties.put(name, v);
        } else {
            properties.put(name, value);
        }
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public String[] getNames() {
        if (properties.isEmpty()) {
            return EMPTY_STRINGS;
        }
        String[] names = new String[properties.size()];
        int i = 0;
        for (Enumeration e = properties.keys(); e.hasMoreElements();) {
            names[i++] = (String) e.nextElement();
        }
        return names;
    }

    /**
     * The base class knows no property; info is left as it is.
     */
    public void getPropertyInfo(String name, PropertyInfo info) {
    }

    /**
     * Properties kept in the table (not described by getPropertyInfo), or null when there are none.
     */
    public Hashtable getOtherAttributes() {
        return properties.isEmpty() ? null : properties;
    }

    public void addSkippedXml(String xml) {
        if (skippedXml == null) {
            skippedXml = new Vector();
        }
        skippedXml.addElement(xml);
    }

    public Vector getSkippedXml() {
        return skippedXml;
    }
}
