/*
 * Model object for an event: one type string plus two lists, resources and members. The lists grow
 * by one entry on each setProperty call for "resource" or "member". All three are read back by
 * name through getProperty. getPropertyInfo marks the two list properties with their element
 * classes, which lets the serialization layer know what each appended item should be.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Event extends CSObject  
{
    /** @exclude */
	private static final String[] propertyNames = new String[]{"type", "resource", "member"};
	
	
    /**
     * A j.l.S
     *  
     */
    protected String type;
	
    /**
     * Lcc.Cs.Model.Resource
     *  
     */
    protected Vector resources = new Vector();
	
    /**
     * Lcc.Cs.Model.Member
     *  
     */
    protected Vector members = new Vector();
	
	public Event ()
	{		
		_className = "Event"; 
		_namespace = "http://cloud.share.bridato.com/ns/1.0";
	}
	
    /** @exclude */
	@Override
	public void setProperty (String name, Object value)
	{
		 // "type" overwrites, so a second type value replaces the first. "resource" and "member"
		 // append, so two member elements give a two-entry members list.
		 if ("type".equals(name)) { this.type = (String)value; }
		else if ("resource".equals(name)) { resources.addElement(value); }
		else if ("member".equals(name)) { members.addElement(value); }
		else { super.setProperty(name, value); } 
	}

    /** @exclude */
	@Override
	public Object getProperty (String name)
	{
		// The list branches return the live Vector objects that setProperty fills.
		if ("type".equals(name)) { return type; }
		else if ("resource".equals(name)) { return resources; }
		else if ("member".equals(name)) { return members; }
		else { return super.getProperty(name); }
	}

    /** @exclude */
	@Override
	public void getPropertyInfo (String name, PropertyInfo info)
	{
        // Set before matching, so the fields also carry Event's values for names passed on to
        // CSObject.
        info.declaringType = "com.bridato.lcc.cs.model.Event";
        info.namespace = "http://cloud.share.bridato.com/ns/1.0";
        if ("type".equals(name))
        {
           info.name = "type";
           info.type = "java.lang.String";
           info.flags = 8;            
           return;
        }
        if ("resource".equals(name))
        {
           // The type is the Vector and elementType names the class of its items; "member" below
           // follows the same pattern.
           info.name = "resource";
           info.type = "java.util.Vector";
           info.elementType = "com.bridato.lcc.cs.model.Resource";
           info.flags = 8;            
           return;
        }
        if ("member".equals(name))
        {
           info.name = "member";
           info.type = "java.util.Vector";
           info.elementType = "com.bridato.lcc.cs.model.Member";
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
