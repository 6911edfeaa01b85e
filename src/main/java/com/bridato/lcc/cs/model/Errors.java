/*
 * Collects a list of Error elements under the single property name "error". Each setProperty call
 * for that name appends to the list instead of replacing it, so three error elements in a payload
 * give three entries in arrival order.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Errors extends CSObject  
{
    /** @exclude */
	private static final String[] propertyNames = new String[]{"error"};
	
	
    /**
     * Lcc.Cs.Model.Error
     *  
     */
    protected Vector errors = new Vector();
	
	public Errors ()
	{		
		_className = "Errors"; 
		_namespace = "http://cloud.share.bridato.com/ns/1.0";
	}
	
	public final Vector getErrors ()
	{
		return errors;
	}
	
    /** @exclude */
	@Override
	public void setProperty (String name, Object value)
	{
		 // Added without a cast, so the Vector itself accepts any object. The expected element
		 // class is named only through elementType in getPropertyInfo.
		 if ("error".equals(name)) { errors.addElement(value); }
		else { super.setProperty(name, value); } 
	}

    /** @exclude */
	@Override
	public Object getProperty (String name)
	{
		// Returns the live Vector, so changes made by the caller show up in this object.
		if ("error".equals(name)) { return errors; }
		else { return super.getProperty(name); }
	}

    /** @exclude */
	@Override
	public void getPropertyInfo (String name, PropertyInfo info)
	{
        info.declaringType = "com.bridato.lcc.cs.model.Errors";
        info.namespace = "http://cloud.share.bridato.com/ns/1.0";
        if ("error".equals(name))
        {
           info.name = "error";
           info.type = "java.util.Vector";
           info.elementType = "com.bridato.lcc.cs.model.Error";
           info.flags = 8;            
           return;
        }
        super.getPropertyInfo(name, info);
    }

    /** @exclude */
    @Override
    public String[] getNames()
    {
        return propertyNames;
    }
}
