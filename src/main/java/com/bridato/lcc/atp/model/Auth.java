/*
 * Holds a userUid, an msisdn and a nested Token as a serializable model, exposing each by name
 * through setProperty, getProperty and getPropertyInfo. These methods handle those three names and
 * pass any other name to the parent, so auth, errors and captcha are still described by ATPObject.
 */
package com.bridato.lcc.atp.model;

import com.bridato.serialization.PropertyInfo;

public class Auth
    extends ATPObject {

    /**
     * getNames reports names in this order, and every call returns this same shared array.
     */
    private static final String[] propertyNames = new String[] {
        "userUid", "msisdn", "token",
    };

    protected String userUid;
    protected String msisdn;
    protected Token token;

    public Auth() {
        this._className = "Auth";
        this._namespace = "http://sng.bridato.com/ns/2.0";
    }

    public final void setUserUid(final String userUid) {
        this.userUid = userUid;
    }

    public final void setMsisdn(final String msisdn) {
        this.msisdn = msisdn;
    }

    public final void setToken(final Token token) {
        this.token = token;
    }

    @Override
    public void setProperty(final String propertyName, final Object value) {
        // Values are cast without checks, so a value of the wrong type fails with
        // ClassCastException; null is stored as it is.
        if ("userUid".equals(propertyName)) {
            this.userUid = (String) value;
        } else if ("msisdn".equals(propertyName)) {
            this.msisdn = (String) value;
        } else if ("token".equals(propertyName)) {
            this.token = (Token) value;
        } else {
            super.setProperty(propertyName, value);
        }
    }

    @Override
    public Object getProperty(final String propertyName) {
        if ("userUid".equals(propertyName)) {
            return this.userUid;
        } else if ("msisdn".equals(propertyName)) {
            return this.msisdn;
        } else if ("token".equals(propertyName)) {
            return this.token;
        }
        return super.getProperty(propertyName);
    }

    @Override
    public void getPropertyInfo(final String propertyName, final PropertyInfo pi) {
        // Set before the name check so they stay even when the name falls through; for example,
        // "errors" ends with declaringType Auth, name "errors" and type Errors from ATPObject.
        pi.declaringType = "com.bridato.lcc.atp.model.Auth";
        pi.namespace = "http://sng.bridato.com/ns/2.0";

        if ("userUid".equals(propertyName)) {
            pi.name = "userUid";
            pi.type = "java.lang.String";
            pi.flags = 8;
        } else if ("msisdn".equals(propertyName)) {
            pi.name = "msisdn";
            pi.type = "java.lang.String";
            pi.flags = 8;
        } else if ("token".equals(propertyName)) {
            pi.name = "token";
            pi.type = "com.bridato.lcc.atp.model.Token";
            pi.flags = 8;
        } else {
            super.getPropertyInfo(propertyName, pi);
        }
    }

    @Override
    public String[] getNames() {
        return propertyNames;
    }
}
