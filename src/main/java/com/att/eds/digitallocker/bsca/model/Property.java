package com.att.eds.digitallocker.bsca.model;

/**
 * Corresponds to PropertyType object defined in an API JSON: one name/value pair of the client
 * properties the service hands out.
 */
public class Property {

    String name;
    String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
