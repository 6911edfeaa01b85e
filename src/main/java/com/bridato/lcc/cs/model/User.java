/*
 * Holds a user's uid, first and last name, phone number and email as strings that a property-based
 * serializer fills and reads by name. setProperty and getProperty match each of the five names to
 * its field in a chain of equality checks and hand unknown names to CSObject. getPropertyInfo
 * reports each of the five as a java.lang.String with the same flag value. The final getters give
 * typed read access to the same fields that getProperty returns.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

public class User extends CSObject {

    // ----------------------------------------------------------
    // PROPERTIES
    // ----------------------------------------------------------

    private static final String[] propertyNames = { "uid", "firstName", "lastName", "phoneNumber",
            "email" };

    /**
     * Stays null until setProperty receives "uid"; the same holds for the other four fields.
     */
    protected String uid;

    protected String firstName;

    protected String lastName;

    protected String phoneNumber;

    protected String email;

    // ----------------------------------------------------------
    // CONSTRUCOTRS
    // ----------------------------------------------------------

    public User() {
        _className = "User";
        _namespace = "http://cloud.share.bridato.com/ns/1.0";
    }

    /**
     * @return the uid
     */
    public final String getUid() {
        return uid;
    }

    /**
     * @return the firstName
     */
    public final String getFirstName() {
        return firstName;
    }

    /**
     * @return the lastName
     */
    public final String getLastName() {
        return lastName;
    }

    /**
     * @return the phoneNumber
     */
    public final String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * @return the email
     */
    public final String getEmail() {
        return email;
    }

    // ----------------------------------------------------------
    // SOAP PROPERTIES
    // ----------------------------------------------------------

    public void setProperty(String name, Object value) {
        if ("uid".equals(name)) {
            // Each branch casts to String, so a value of another type throws ClassCastException
            // and leaves the field unchanged, while null clears the field.
            uid = ((String) value);
        } else if ("firstName".equals(name)) {
            firstName = ((String) value);
        } else if ("lastName".equals(name)) {
            lastName = ((String) value);
        } else if ("phoneNumber".equals(name)) {
            phoneNumber = ((String) value);
        } else if ("email".equals(name)) {
            email = ((String) value);
        } else {
            super.setProperty(name, value);
        }
    }

    public Object getProperty(String name) {
        // Checks run in order and return at the first match; a null name matches none of them,
        // because the literal's equals returns false, and goes to the superclass.
        if ("uid".equals(name)) {
            return uid;
        }
        if ("firstName".equals(name)) {
            return firstName;
        }
        if ("lastName".equals(name)) {
            return lastName;
        }
        if ("phoneNumber".equals(name)) {
            return phoneNumber;
        }
        if ("email".equals(name)) {
            return email;
        }
        return super.getProperty(name);
    }

    public void getPropertyInfo(String name, PropertyInfo propertyInfo) {
        // Set before the name check, so these fields are written even for names the superclass
        // handles.
        propertyInfo.declaringType = "com.bridato.lcc.cs.model.User";
        propertyInfo.namespace = "http://cloud.share.bridato.com/ns/1.0";

        if ("uid".equals(name)) {
            propertyInfo.name = "uid";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        } else if ("firstName".equals(name)) {
            propertyInfo.name = "firstName";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        } else if ("lastName".equals(name)) {
            propertyInfo.name = "lastName";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        } else if ("phoneNumber".equals(name)) {
            propertyInfo.name = "phoneNumber";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        } else if ("email".equals(name)) {
            propertyInfo.name = "email";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        } else {
            // Names outside the five, including null, are described by the superclass.
            super.getPropertyInfo(name, propertyInfo);
        }
    }

    /**
     * Returns the static array itself, so a caller that changes it changes it for every User; its
     * five names match the branches above.
     */
    public String[] getNames() {
        return propertyNames;
    }

}
