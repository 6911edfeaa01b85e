package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

/**
 * A token/response pair. ContentChallengeResponses names this class as the element type of its
 * list, and both values are plain strings.
 */
public class ContentChallengeResponse extends DVObject
{
    protected String token;
    protected String response;
    /**
     * getNames returns this array as is, so every caller and every instance shares the one array.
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

    @Override
    public void setProperty(final String s, final Object o) {
        if ("token".equals(s)) {
            token = (String)o;
        }
        else if ("response".equals(s)) {
            response = (String)o;
        }
        else {
            super.setProperty(s, o);
        }
    }

    @Override
    public Object getProperty(final String s) {
        if ("token".equals(s)) {
            return this.token;
        }
        if ("response".equals(s)) {
            return this.response;
        }
        return super.getProperty(s);
    }

    @Override
    public void getPropertyInfo(final String s, final PropertyInfo propertyInfo) {
        propertyInfo.declaringType = "com.bridato.lcc.dv.model.ContentChallengeResponse";
        propertyInfo.namespace = "http://dv.bridato.com/ns/1.0";
        if ("token".equals(s)) {
            propertyInfo.name = "token";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 16;
        }
        else if ("response".equals(s)) {
            propertyInfo.name = "response";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 16;
        }
        else {
            super.getPropertyInfo(s, propertyInfo);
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
