/*
 * Keeps two separate lists, content items and content challenges. Each list is filled by repeated
 * setProperty calls under the singular names content and contentChallenge, and returned whole by
 * getProperty and the matching getter. getPropertyInfo gives each name its element type, and any
 * other name falls to DVObject.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Contents extends DVObject
{
    protected Vector contents;
    protected Vector contentChallenges;
    private static final String[] propertyNames;

    public Contents() {
        // Both Vectors exist before any property can be set, so setProperty can append to them
        // without a null check.
        contents = new Vector();
        contentChallenges = new Vector();
        _className = "Contents";
        _namespace = "http://dv.bridato.com/ns/1.0";
    }

    public final Vector getContents() {
        return contents;
    }

    public final Vector getContentChallenges() {
        return contentChallenges;
    }

    @Override
    public void setProperty(final String name, final Object value) {
        // Each call adds one element, in call order. Setting content three times yields a Vector
        // of size 3.
        if ("content".equals(name)) {
            contents.addElement(value);
        }
        else if ("contentChallenge".equals(name)) {
            contentChallenges.addElement(value);
        }
        else {
            super.setProperty(name, value);
        }
    }

    @Override
    public Object getProperty(final String name) {
        if ("content".equals(name)) {
            return this.contents;
        }
        if ("contentChallenge".equals(name)) {
            return this.contentChallenges;
        }
        return super.getProperty(name);
    }

    @Override
    public void getPropertyInfo(final String name, final PropertyInfo propertyInfo) {
        propertyInfo.declaringType = "com.bridato.lcc.dv.model.Contents";
        propertyInfo.namespace = "http://dv.bridato.com/ns/1.0";
        // This branch is tested before DVObject's. DVObject also knows content, but as a single
        // Content object; for Contents the name resolves to a Vector of Content here.
        if ("content".equals(name)) {
            propertyInfo.name = "content";
            propertyInfo.type = "java.util.Vector";
            propertyInfo.elementType = "com.bridato.lcc.dv.model.Content";
            propertyInfo.flags = 8;
        }
        else if ("contentChallenge".equals(name)) {
            propertyInfo.name = "contentChallenge";
            propertyInfo.type = "java.util.Vector";
            propertyInfo.elementType = "com.bridato.lcc.dv.model.ContentChallenge";
            propertyInfo.flags = 8;
        }
        else {
            super.getPropertyInfo(name, propertyInfo);
        }
    }

    @Override
    public String[] getNames() {
        return Contents.propertyNames;
    }

    static {
        // The order matches the order of the branches above.
        propertyNames = new String[] { "content", "contentChallenge" };
    }
}
