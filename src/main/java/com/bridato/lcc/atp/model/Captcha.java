/*
 * Carries a captcha token and image as strings in a serializable model, used on its own or nested
 * inside Error. Both fields are reached by name through setProperty and getProperty, and
 * getPropertyInfo describes them as strings. Other names go to ATPObject.
 */
package com.bridato.lcc.atp.model;

import com.bridato.serialization.PropertyInfo;

public class Captcha
    extends ATPObject {

    private static final String[] propertyNames = new String[] {
        "captchaToken", "captchaImage",
    };

    protected String captchaToken;
    protected String captchaImage;

    public Captcha() {
        this._className = "Captcha";
        this._namespace = "http://sng.bridato.com/ns/2.0";
    }

    public final void setCaptchaToken(final String captchaToken) {
        this.captchaToken = captchaToken;
    }

    public final void setCaptchaImage(final String captchaImage) {
        this.captchaImage = captchaImage;
    }

    @Override
    public void setProperty(final String propertyName, final Object value) {
        if ("captchaToken".equals(propertyName)) {
            // A value that is not a String throws ClassCastException; null is stored as it is.
            this.captchaToken = (String) value;
        } else if ("captchaImage".equals(propertyName)) {
            this.captchaImage = (String) value;
        } else {
            super.setProperty(propertyName, value);
        }
    }

    @Override
    public Object getProperty(final String propertyName) {
        if ("captchaToken".equals(propertyName)) {
            return this.captchaToken;
        } else if ("captchaImage".equals(propertyName)) {
            return this.captchaImage;
        }
        // Falls through to the inherited getProperty, since ATPObject does not override it.
        return super.getProperty(propertyName);
    }

    @Override
    public void getPropertyInfo(final String propertyName, final PropertyInfo pi) {
        // Filled for every name, so a name unknown here still leaves pi marked as declared by
        // Captcha and in this namespace.
        pi.declaringType = "com.bridato.lcc.atp.model.Captcha";
        pi.namespace = "http://sng.bridato.com/ns/2.0";

        if ("captchaToken".equals(propertyName)) {
            pi.name = "captchaToken";
            pi.type = "java.lang.String";
            pi.flags = 8;
        } else if ("captchaImage".equals(propertyName)) {
            pi.name = "captchaImage";
            pi.type = "java.lang.String";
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
