/*
 * Holds one error entry: a message, a status code, a code string, an optional nested Captcha and
 * an snsUid string. Errors collects these objects. The serialization layer reads and fills them
 * through the name-based accessors, which handle the five names in propertyNames and pass any
 * others to ATPObject.
 */
package com.bridato.lcc.atp.model;

import com.bridato.serialization.PropertyInfo;

public class Error
    extends ATPObject {

    /**
     * getNames reports names in this order. An entry is readable or writable by name only if it
     * matches a branch in setProperty, getProperty and getPropertyInfo.
     */
    private static final String[] propertyNames = new String[] {
        "message", "captcha", "statusCode", "code", "snsUid",
    };

    protected String message;
    protected Captcha captcha;
    /**
     * Boxed, so it stays null until it is set.
     */
    protected Integer statusCode;
    protected String code;
    protected String snsUid;

    public Error() {
        this._className = "Error";
        this._namespace = "http://sng.bridato.com/ns/2.0";
    }

    public final void setMessage(final String message) {
        this.message = message;
    }

    public final void setCaptcha(final Captcha captcha) {
        this.captcha = captcha;
    }

    public final void setStatusCode(final Integer statusCode) {
        this.statusCode = statusCode;
    }

    public final void setCode(final String code) {
        this.code = code;
    }

    public final void setSnsUid(final String snsUid) {
        this.snsUid = snsUid;
    }

    @Override
    public void setProperty(final String propertyName, final Object value) {
        if ("message".equals(propertyName)) {
            this.message = (String) value;
        } else if ("captcha".equals(propertyName)) {
            // Expects a Captcha that is already built; a raw string or map here throws
            // ClassCastException.
            this.captcha = (Captcha) value;
        } else if ("statusCode".equals(propertyName)) {
            // Must be an Integer; a Long or String value fails the cast.
            this.statusCode = (Integer) value;
        } else if ("code".equals(propertyName)) {
            this.code = (String) value;
        } else if ("snsUid".equals(propertyName)) {
            this.snsUid = (String) value;
        } else {
            super.setProperty(propertyName, value);
        }
    }

    @Override
    public Object getProperty(final String propertyName) {
        if ("message".equals(propertyName)) {
            return this.message;
        } else if ("captcha".equals(propertyName)) {
            return this.captcha;
        } else if ("statusCode".equals(propertyName)) {
            return this.statusCode;
        } else if ("code".equals(propertyName)) {
            return this.code;
        } else if ("snsUid".equals(propertyName)) {
            return this.snsUid;
        }
        return super.getProperty(propertyName);
    }

    @Override
    public void getPropertyInfo(final String propertyName, final PropertyInfo pi) {
        // Set on every call, so names passed to the parent still report Error as the declaring
        // type.
        pi.declaringType = "com.bridato.lcc.atp.model.Error";
        pi.namespace = "http://sng.bridato.com/ns/2.0";

        if ("message".equals(propertyName)) {
            pi.name = "message";
            pi.type = "java.lang.String";
            pi.flags = 8;
        } else if ("captcha".equals(propertyName)) {
            pi.name = "captcha";
            pi.type = "com.bridato.lcc.atp.model.Captcha";
            pi.flags = 8;
        } else if ("statusCode".equals(propertyName)) {
            pi.name = "statusCode";
            pi.type = "java.lang.Integer";
            pi.flags = 8;
        } else if ("code".equals(propertyName)) {
            pi.name = "code";
            pi.type = "java.lang.String";
            pi.flags = 8;
        } else if ("snsUid".equals(propertyName)) {
            pi.name = "snsUid";
            pi.type = "java.lang.String";
            // snsUid alone has flags 16, while the other four properties use 8.
            pi.flags = 16;
        } else {
            super.getPropertyInfo(propertyName, pi);
        }
    }

    @Override
    public String[] getNames() {
        return propertyNames;
    }
}
