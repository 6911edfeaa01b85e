/*
 * Holds one summary entry, a string value with its count and two attribute lists, exposed through
 * the name-keyed property methods for serialization. setProperty stores or appends, getProperty
 * returns the stored value or list, and getPropertyInfo describes each name. All three defer
 * unknown names to the superclass. SummaryResults keeps a list of these entries.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class SummaryResult extends Linkable {
    private static final String[] propertyNames27 = { "value", // 0
            "count", // 1
            "systemAttribute", // 2
            "repositoryAttribute", // 3
            "link" // 4
    };

    public SummaryResult() {
        _className = "SummaryResult";
        _namespace = "http://dv.bridato.com/ns/1.0";
    }

    protected String value;

    /**
     * This is a Long, so counts beyond the int range fit, and the field stays null until it is
     * set.
     */
    protected Long count;

    protected Vector systemAttributes = new Vector();

    protected Vector repositoryAttributes = new Vector();

    /**
     * The parameter named value hides the field of the same name, so the "value" branch must write
     * this.value. Without the qualifier, the assignment would change only the parameter and the
     * field would stay null.
     */
    public void setProperty(String property, Object value) {
        if ("value".equals(property))
            this.value = (String) value;
        else if ("count".equals(property))
            count = (Long) value;
        else if ("systemAttribute".equals(property))
            systemAttributes.addElement(value);
        else if ("repositoryAttribute".equals(property))
            repositoryAttributes.addElement(value);
        else
            super.setProperty(property, value);
    }

    public Object getProperty(String property) {
        // This method has no parameter named value, so this line reads the field.
        if ("value".equals(property))
            return value;
        else if ("count".equals(property))
            return count;
        else if ("systemAttribute".equals(property))
            return systemAttributes;
        else if ("repositoryAttribute".equals(property))
            return repositoryAttributes;
        else
            return super.getProperty(property);
    }

    /**
     * Both list properties record Attribute as their element type, and the two scalar properties
     * leave elementType unset.
     */
    public void getPropertyInfo(String property, PropertyInfo info) {
        info.declaringType = "com.bridato.lcc.dv.model.SummaryResult";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        if ("value".equals(property)) {
            info.name = "value";
            info.type = "java.lang.String";
            info.flags = 8;
        } else if ("count".equals(property)) {
            info.name = "count";
            info.type = "java.lang.Long";
            info.flags = 8;
        } else if ("systemAttribute".equals(property)) {
            info.name = "systemAttribute";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.dv.model.Attribute";
            info.flags = 8;
        } else if ("repositoryAttribute".equals(property)) {
            info.name = "repositoryAttribute";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.dv.model.Attribute";
            info.flags = 8;
        } else {
            super.getPropertyInfo(property, info);
        }
    }

    public String[] getNames() {
        return propertyNames27;
    }
}
