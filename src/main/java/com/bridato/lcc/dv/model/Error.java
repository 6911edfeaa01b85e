/*
 * Carries one error's message and numeric code behind the name-keyed property interface.
 * getPropertyInfo describes message as a String and code as an Integer, and other names go to
 * DVObject. Inside this package, the simple name Error refers to this class rather than
 * java.lang.Error.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class Error extends DVObject
{
    protected String message;
    protected Integer code;
    private static final String[] propertyNames;

    public Error() {
        _className = "Error";
        _namespace = "http://dv.bridato.com/ns/1.0";
    }

    public final void setMessage(final String message) {
        this.message = message;
    }

    /**
     * Returns null until a code has been set, either here or through setProperty.
     */
    public final Integer getCode() {
        return this.code;
    }

    public final void setCode(final Integer code) {
        this.code = code;
    }

    @Override
    public void setProperty(final String name, final Object value) {
        if ("message".equals(name)) {
            message = (String)value;
        }
        else if ("code".equals(name)) {
            // The value must be an Integer or null. A Long, or a String holding digits, throws
            // ClassCastException at this cast.
            code = (Integer)value;
        }
        else {
            super.setProperty(name, value);
        }
    }

    @Override
    public Object getProperty(final String name) {
        if ("message".equals(name)) {
            return this.message;
        }
        if ("code".equals(name)) {
            return this.code;
        }
        return super.getProperty(name);
    }

    @Override
    public void getPropertyInfo(final String name, final PropertyInfo propertyInfo) {
        propertyInfo.declaringType = "com.bridato.lcc.dv.model.Error";
        propertyInfo.namespace = "http://dv.bridato.com/ns/1.0";
        if ("message".equals(name)) {
            propertyInfo.name = "message";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        }
        else if ("code".equals(name)) {
            propertyInfo.name = "code";
            propertyInfo.type = "java.lang.Integer";
            // message carries flag 8 while code carries 16, the same value
            // ContentChallengeResponse uses for its string fields.
            propertyInfo.flags = 16;
        }
        else {
            super.getPropertyInfo(name, propertyInfo);
        }
    }

    @Override
    public String[] getNames() {
        return Error.propertyNames;
    }

    static {
        propertyNames = new String[] { "message", "code" };
    }
}
