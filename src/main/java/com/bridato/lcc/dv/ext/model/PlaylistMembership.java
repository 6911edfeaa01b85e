/*
 * Describes a user's membership in a playlist as a property bag keyed by string names. It holds a
 * uid string, owner details, name, type, a MIME-type pattern, invite and password strings, dates,
 * a subscription flag and a path count. setProperty, getProperty and getPropertyInfo test the same
 * thirteen names in the same order, so a new property needs a branch in all three and an entry in
 * propertyNames. Any other name, link included, is passed to the superclass.
 */
package com.bridato.lcc.dv.ext.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;

public class PlaylistMembership extends Linkable {
    protected String uid;
    /**
     * A nested UserDetails object rather than a plain value; setProperty accepts only a
     * UserDetails instance or null.
     */
    protected UserDetails        owner;
    protected String name;
    protected String type;
    /**
     * Held as an uncompiled String; nothing in this class matches MIME types against it.
     */
    protected String mimeTypeRegex;
    protected Date         expirationDate;
    /**
     * Stored as given; it is not derived from expirationDate here, so the two can disagree.
     */
    protected Boolean      expired;
    protected String inviteKey;
    protected String password;
    protected Date         creationDate;
    protected Date         invitationDate;
    protected Boolean      subscribed;
    protected Integer      pathCount;
    /**
     * Matched names plus link, which only the superclass handles; getNames returns this shared
     * array to every caller.
     */
    private static final String[] propertyNames =
    { "uid", "owner", "name", "type", "mimeTypeRegex", "expirationDate",
            "expired", "inviteKey", "password", "creationDate",
            "invitationDate", "subscribed", "pathCount", "link" };

    public PlaylistMembership() {
        _className = "PlaylistMembership";
        _namespace =
                "http://playlist.dv.bridato.com/ns/1.0";
    }

    /**
     * Literal-first equals keeps a null name from throwing here; such a name simply reaches the
     * superclass. Each branch casts to the field's declared type, so a wrong class throws
     * ClassCastException and null clears the field.
     */
    @Override
    public void setProperty(String name, Object value) {
        if ("uid".equals(name)) {
            uid = (String) value;
            return;
        }
        if ("owner".equals(name)) {
            // The cast fails unless the value is a UserDetails or null.
            owner = (UserDetails) value;
            return;
        }
        if ("name".equals(name)) {
            // this.name is required because the parameter called name shadows the field; a bare
            // name = ... would reassign the parameter and leave the field unset.
            this.name = (String) value;
            return;
        }
        if ("type".equals(name)) {
            type = (String) value;
            return;
        }
        if ("mimeTypeRegex".equals(name)) {
            mimeTypeRegex = (String) value;
            return;
        }
        if ("expirationDate".equals(name)) {
            expirationDate = (Date) value;
            return;
        }
        if ("expired".equals(name)) {
            expired = (Boolean) value;
            return;
        }
        if ("inviteKey".equals(name)) {
            inviteKey = (String) value;
            return;
        }
        if ("password".equals(name)) {
            password = (String) value;
            return;
        }
        if ("creationDate".equals(name)) {
            creationDate = (Date) value;
            return;
        }
        if ("invitationDate".equals(name)) {
            invitationDate = (Date) value;
            return;
        }
        if ("subscribed".equals(name)) {
            subscribed = (Boolean) value;
            return;
        }
        if ("pathCount".equals(name)) {
            // Integer only; a Long would throw on this cast.
            pathCount = (Integer) value;
            return;
        }
        super.setProperty(name, value);
    }

    /**
     * Null for any field never set; unmatched names return whatever the superclass gives.
     */
    @Override
    public Object getProperty(String name) {
        if ("uid".equals(name)) {
            return uid;
        }
        if ("owner".equals(name)) {
            return owner;
        }
        if ("name".equals(name)) {
            // Again this.name, since a bare name would be the String parameter and would return
            // the requested key itself.
            return this.name;
        }
        if ("type".equals(name)) {
            return type;
        }
        if ("mimeTypeRegex".equals(name)) {
            return mimeTypeRegex;
        }
        if ("expirationDate".equals(name)) {
            return expirationDate;
        }
        if ("expired".equals(name)) {
            return expired;
        }
        if ("inviteKey".equals(name)) {
            return inviteKey;
        }
        if ("password".equals(name)) {
            return password;
        }
        if ("creationDate".equals(name)) {
            return creationDate;
        }
        if ("invitationDate".equals(name)) {
            return invitationDate;
        }
        if ("subscribed".equals(name)) {
            return subscribed;
        }
        if ("pathCount".equals(name)) {
            return pathCount;
        }
        return super.getProperty(name);
    }

    /**
     * Writes declaringType and namespace before testing the name, then writes the matched
     * property's name, type and flags into the caller's PropertyInfo.
     */
    @Override
    public void getPropertyInfo(String name, PropertyInfo propertyInfo) {
        propertyInfo.declaringType =
                "com.bridato.lcc.dv.ext.model.PlaylistMembership";
        propertyInfo.namespace =
                "http://playlist.dv.bridato.com/ns/1.0";
        if ("uid".equals(name)) {
            propertyInfo.name = "uid";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
            return;
        }
        if ("owner".equals(name)) {
            propertyInfo.name = "owner";
            // Declares the owner property with the fully qualified UserDetails class name rather
            // than a built-in type.
            propertyInfo.type = "com.bridato.lcc.dv.ext.model.UserDetails";
            propertyInfo.flags = 8;
            return;
        }
        if ("name".equals(name)) {
            propertyInfo.name = "name";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
            return;
        }
        if ("type".equals(name)) {
            propertyInfo.name = "type";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
            return;
        }
        if ("mimeTypeRegex".equals(name)) {
            propertyInfo.name = "mimeTypeRegex";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
            return;
        }
        if ("expirationDate".equals(name)) {
            propertyInfo.name = "expirationDate";
            propertyInfo.type = "java.util.Date";
            propertyInfo.flags = 8;
            return;
        }
        if ("expired".equals(name)) {
            propertyInfo.name = "expired";
            propertyInfo.type = "java.lang.Boolean";
            propertyInfo.flags = 8;
            return;
        }
        if ("inviteKey".equals(name)) {
            propertyInfo.name = "inviteKey";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
            return;
        }
        if ("password".equals(name)) {
            propertyInfo.name = "password";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
            return;
        }
        if ("creationDate".equals(name)) {
            propertyInfo.name = "creationDate";
            propertyInfo.type = "java.util.Date";
            propertyInfo.flags = 8;
            return;
        }
        if ("invitationDate".equals(name)) {
            propertyInfo.name = "invitationDate";
            propertyInfo.type = "java.util.Date";
            propertyInfo.flags = 8;
            return;
        }
        if ("subscribed".equals(name)) {
            propertyInfo.name = "subscribed";
            propertyInfo.type = "java.lang.Boolean";
            propertyInfo.flags = 8;
            return;
        }
        if ("pathCount".equals(name)) {
            propertyInfo.name = "pathCount";
            propertyInfo.type = "java.lang.Integer";
            // pathCount is the one property here given flags 16; every other branch uses 8.
            propertyInfo.flags = 16;
            return;
        }
        super.getPropertyInfo(name, propertyInfo);
    }

    @Override
    public String[] getNames() {
        return propertyNames;
    }
}
