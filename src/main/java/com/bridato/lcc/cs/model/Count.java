/*
 * Model object holding a single Integer named "value". The value can be read with getValue, or set
 * and read by name through setProperty and getProperty. getPropertyInfo and getNames describe that
 * one property to the serialization layer, and any other name is passed to CSObject.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

public class Count extends CSObject  
{
    /** @exclude */
	private static final String[] propertyNames = new String[]{"value"};
	
	
    /**
     * A j.l.I
     *  
     */
    protected Integer value;
	
	public Count ()
	{		
		_className = "Count"; 
		_namespace = "http://cloud.share.bridato.com/ns/1.0";
	}
	
	public final Integer getValue ()
	{
		return value;
	}
	
    /** @exclude */
	@Override
	public void setProperty (String name, Object value)
	{
		 // A value that is not an Integer throws ClassCastException here, while null is stored as
		 // null.
		 if ("value".equals(name)) { this.value = (Integer)value; }
		else { super.setProperty(name, value); } 
	}

    /** @exclude */
	@Override
	public Object getProperty (String name)
	{
		if ("value".equals(name)) { return value; }
		else { return super.getProperty(name); }
	}

    /** @exclude */
	@Override
	public void getPropertyInfo (String name, PropertyInfo info)
	{
        // These two fields are set before the name check. So for a name that CSObject resolves,
        // such as "count", info still reports Count as the declaring type.
        info.declaringType = "com.bridato.lcc.cs.model.Count";
        info.namespace = "http://cloud.share.bridato.com/ns/1.0";
        if ("value".equals(name))
        {
           info.name = "value";
           info.type = "java.lang.Integer";
           info.flags = 8;            
           return;
        }
        super.getPropertyInfo(name, info);
    }

    /** @exclude */
    @Override
    public String[] getNames()
    {
        // Returns the static array itself, shared by every Count instance.
        return propertyNames;
    }
}
