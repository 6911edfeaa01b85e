/*
 * Collects ContentChallengeResponse objects in a Vector, filled one element at a time through the
 * property name contentChallengeResponse. getPropertyInfo reports that name as a Vector of
 * ContentChallengeResponse, so a reader knows what each element is. Other names go to DVObject.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class ContentChallengeResponses extends DVObject
{
    /**
     * Created in the constructor, so it is never null here. getResponses and getProperty both
     * return this same Vector, so changes made through either are seen by both.
     */
    protected Vector responses;
    private static final String[] propertyNames;

    public ContentChallengeResponses() {
        responses = new Vector();
        _className = "ContentChallengeResponses";
        _namespace = "http://dv.bridato.com/ns/1.0";
    }

    public final Vector getResponses() {
        return responses;
    }

    @Override
    public void setProperty(final String name, final Object value) {
        // Appends instead of replacing. Setting the name twice, with a then b, leaves the Vector
        // holding [a, b]. The value's type is not checked, so any object is accepted.
        if ("contentChallengeResponse".equals(name)) {
            responses.addElement(value);
        }
        else {
            super.setProperty(name, value);
        }
    }

    @Override
    public Object getProperty(final String name) {
        if ("contentChallengeResponse".equals(name)) {
            return this.responses;
        }
        return super.getProperty(name);
    }

    @Override
    public void getPropertyInfo(final String name, final PropertyInfo propertyInfo) {
        propertyInfo.declaringType = "com.bridato.lcc.dv.model.ContentChallengeResponses";
        propertyInfo.namespace = "http://dv.bridato.com/ns/1.0";
        if ("contentChallengeResponse".equals(name)) {
            propertyInfo.name = "contentChallengeResponse";
            propertyInfo.type = "java.util.Vector";
            propertyInfo.elementType = "com.bridato.lcc.dv.model.ContentChallengeResponse";
            propertyInfo.flags = 8;
        }
        else {
            super.getPropertyInfo(name, propertyInfo);
        }
    }

    @Override
    public String[] getNames() {
        return ContentChallengeResponses.propertyNames;
    }

    static {
        propertyNames = new String[] { "contentChallengeResponse" };
    }
}
