package com.bridato.serialization;

/**
 * Describes one property of an LCCObject for DataModelSerializer: its element or attribute name,
 * namespace, Java type (a class name, compared as the literal constant), element type of a Vector
 * property, and flags: 0x08 written as a child element, 0x10 as an attribute, 0x20 as the text.
 */
public class PropertyInfo {

    public String name;
    public String namespace;
    public String type;
    public String elementType;
    public int flags;
    /**
     * The model class that describes the property.
     */
    public String declaringType;
}
