/*
 * Model object for one error entry with an Integer code and two strings, message and source. The
 * three names are set and read through setProperty and getProperty and described to the
 * serialization layer by getPropertyInfo and getNames. Unknown names fall through to CSObject.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

public class Error extends CSObject  
{
    /** @exclude */
	private static final String[] propertyNames = new String[]{"code", "message", "source"};
	
	
    /**
     * A j.l.I
     *  
     */
    protected Integer code;
	
    /**
     * A j.l.S
     *  
     */
    protected String message;
	
    /**
     * A j.l.S
     *  
     */
    protected String source;
	
	public Error ()
	{		
		_className = "Error"; 
		_namespace = "http://cloud.share.bridato.com/ns/1.0";
	}
	
	public final Integer getCode ()
	{
		return code;
	}
	
	public final String getMessage ()
	{
		return message;
	}
	
	public final String getSource ()
	{
		return source;
	}
	
    /** @exclude */
	@Override
	public void setProperty (String name, Object value)
	{
		 // Each branch casts to the declared type, so a String code or an Integer message throws
		 // ClassCastException. A repeated name overwrites the earlier value.
		 if ("code".equals(name)) { this.code = (Integer)value; }
		else if ("message".equals(name)) { this.message = (String)value; }
		else if ("source".equals(name)) { this.source = (String)value; }
		else { super.setProperty(name, value); } 
	}

    /** @exclude */
	@Override
	public Object getProperty (String name)
	{
		if ("code".equals(name)) { return code; }
		else if ("message".equals(name)) { return message; }
		else if ("source".equals(name)) { return source; }
		else { return super.getProperty(name); }
	}

    /** @exclude */
	@Override
	public void getPropertyInfo (String name, PropertyInfo info)
	{
        // Set before matching, so names that reach CSObject still report Error as the declaring
        // type.
        info.declaringType = "com.bridato.lcc.cs.model.Error";
        info.namespace = "http://cloud.share.bridato.com/ns/1.0";
        if ("code".equals(name))
        {
           info.name = "code";
           info.type = "java.lang.Integer";
           info.flags = 8;            
           return;
        }
        if ("message".equals(name))
        {
           info.name = "message";
           info.type = "java.lang.String";
           info.flags = 8;            
           return;
        }
        if ("source".equals(name))
        {
           info.name = "source";
           info.type = "java.lang.String";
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
