/*
 * Describes a command that adds no properties of its own. Every set, get and info lookup is passed
 * to Command after declaringType and namespace are stamped. getNames reports the single name path.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class Delete extends Command
{
    private static final String[] propertyNames;

    public Delete() {
        _className = "Delete";
        _namespace = "http://dv.bridato.com/ns/1.0";
    }

    @Override
    public void setProperty(final String name, final Object value) {
        super.setProperty(name, value);
    }

    @Override
    public Object getProperty(final String name) {
        return super.getProperty(name);
    }

    @Override
    public void getPropertyInfo(final String name, final PropertyInfo propertyInfo) {
        propertyInfo.declaringType = "com.bridato.lcc.dv.model.Delete";
        propertyInfo.namespace = "http://dv.bridato.com/ns/1.0";
        super.getPropertyInfo(name, propertyInfo);
    }

    @Override
    public String[] getNames() {
        return Delete.propertyNames;
    }

    static {
        // None of this class's methods match path, so any handling of it takes place in Command.
        propertyNames = new String[] { "path" };
    }
}
