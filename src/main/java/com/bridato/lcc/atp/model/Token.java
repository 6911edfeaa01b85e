/*
 * Models a token with its creation and expiry times, an expired flag and the token text, for use
 * inside Auth. Properties are read and written by name with setProperty and getProperty, and
 * getPropertyInfo gives their Java types and flags. Names other than these four go to ATPObject.
 */
package com.bridato.lcc.atp.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;

public class Token
    extends ATPObject {

    /**
     * getNames returns this array itself, so all Token instances share it, and names are reported
     * in this order.
     */
    private static final String[] propertyNames = new String[] {
        "created", "expires", "expired", "elementText",
    };

    protected Date created;
    protected Date expires;
    /**
     * Boxed, so besides true and false it can be null when the flag was never set.
     */
    protected Boolean expired;
    protected String elementText;

    public Token() {
        this._className = "Token";
        this._namespace = "http://sng.bridato.com/ns/2.0";
    }

    public final void setCreated(final Date created) {
        this.created = created;
    }

    public final void setExpires(final Date expires) {
        this.expires = expires;
    }

    public final void setExpired(final Boolean expired) {
        this.expired = expired;
    }

    public final void setElementText(final String elementText) {
        this.elementText = elementText;
    }

    @Override
    public void setProperty(final String propertyName, final Object value) {
        if ("created".equals(propertyName)) {
            // Expects a java.util.Date that is already parsed; a date string here throws
            // ClassCastException.
            this.created = (Date) value;
        } else if ("expires".equals(propertyName)) {
            this.expires = (Date) value;
        } else if ("expired".equals(propertyName)) {
            // Needs a Boolean object; a string such as "true" fails the cast.
            this.expired = (Boolean) value;
        } else if ("elementText".equals(propertyName)) {
            this.elementText = (String) value;
        } else {
            super.setProperty(propertyName, value);
        }
    }

    @Override
    public Object getProperty(final String propertyName) {
        if ("created".equals(propertyName)) {
            return this.created;
        } else if ("expires".equals(propertyName)) {
            return this.expires;
        } else if ("expired".equals(propertyName)) {
            return this.expired;
        } else if ("elementText".equals(propertyName)) {
            return this.elementText;
        }
        return super.getProperty(propertyName);
    }

    @Override
    public void getPropertyInfo(final String propertyName, final PropertyInfo pi) {
        // Filled before the name check, so names passed to ATPObject, such as "auth", still report
        // Token as the declaring type.
        pi.declaringType = "com.bridato.lcc.atp.model.Token";
        pi.namespace = "http://sng.bridato.com/ns/2.0";

        if ("created".equals(propertyName)) {
            pi.name = "created";
            pi.type = "java.util.Date";
            // created, expires and expired share flags 16 while elementText has 32; the other
            // model classes mostly use 8.
            pi.flags = 16;
        } else if ("expires".equals(propertyName)) {
            pi.name = "expires";
            pi.type = "java.util.Date";
            pi.flags = 16;
        } else if ("expired".equals(propertyName)) {
            pi.name = "expired";
            pi.type = "java.lang.Boolean";
            pi.flags = 16;
        } else if ("elementText".equals(propertyName)) {
            pi.name = "elementText";
            pi.type = "java.lang.String";
            pi.flags = 32;
        } else {
            super.getPropertyInfo(propertyName, pi);
        }
    }

    @Override
    public String[] getNames() {
        return propertyNames;
    }
}
