/*
 * Holds a token and response string pair behind a name-keyed property interface. setProperty and
 * getProperty match the names token and response, getPropertyInfo describes both as strings, and
 * getNames lists them. Any other name is handed to DVObject.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class ContentChallengeResponse extends DVObject
{
    protected String token;
    protected String response;
    /**
     * Every instance shares this one array, and getNames returns it as is, so writing into it
     * would change the names that all instances report.
     */
    private static final String[] propertyNames;

    public ContentChallengeResponse() {
        _className = "ContentChallengeResponse";
        _namespace = "http://dv.bridato.com/ns/1.0";
    }

    public final void setToken(final String token) {
        this.token = token;
    }

    public final void setResponse(final String response) {
        this.response = response;
    }

    /**
     * A value for token or response must be a String or null. Any other type throws
     * ClassCastException at the cast.
     */
    @Override
    public void setProperty(final String name, final Object value) {
        if ("token".equals(name)) {
            token = (String)value;
        }
        else if ("response".equals(name)) {
            response = (String)value;
        }
        else {
            super.setProperty(name, value);
        }
    }

    @Override
    public Object getProperty(final String name) {
        if ("token".equals(name)) {
            return this.token;
        }
        if ("response".equals(name)) {
            return this.response;
        }
        return super.getProperty(name);
    }

    @Override
    public void getPropertyInfo(final String name, final PropertyInfo propertyInfo) {
        // These two fields are assigned before the branch, so they stay in place when the name
        // falls through to DVObject. DVObject's getPropertyInfo does not assign them.
        propertyInfo.declaringType = "com.bridato.lcc.dv.model.ContentChallengeResponse";
        propertyInfo.namespace = "http://dv.bridato.com/ns/1.0";
        if ("token".equals(name)) {
            propertyInfo.name = "token";
            propertyInfo.type = "java.lang.String";
            // Both properties here carry flag 16, while DVObject gives 8 to every name it
            // describes.
            propertyInfo.flags = 16;
        }
        else if ("response".equals(name)) {
            propertyInfo.name = "response";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 16;
        }
        else {
            super.getPropertyInfo(name, propertyInfo);
        }
    }

    @Override
    public String[] getNames() {
        return ContentChallengeResponse.propertyNames;
    }

    static {
        propertyNames = new String[] { "token", "response" };
    }
}
