/*
 * Model object for a notification with a message and two lists, member uids and full member
 * records. The serialization layer fills the object by name through setProperty; uids and members
 * grow by one entry per call, while the message is replaced. Callers can set the message with
 * setMessage and read the uid list with getMemberUids. getPropertyInfo tells the serializer that
 * uids are strings and that members are Member objects.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Notification extends CSObject  
{
    /** @exclude */
	private static final String[] propertyNames = new String[]{"message", "memberUid", "member"};
	
	
    /**
     * A j.l.S
     *  
     */
    protected String message;
	
    /**
     * A j.l.S
     *  
     */
    protected Vector memberUids;
	
    /**
     * Lcc.Cs.Model.Member
     *  
     */
    protected Vector members;
	
	/** @exclude */
    public Notification ()
	{		
		_className = "Notification"; 
		_namespace = "http://cloud.share.bridato.com/ns/1.0";
		memberUids = new Vector();
		// Both lists are created here so that setProperty can append to them immediately.
		members = new Vector();
	}
	
	/** @exclude */
    public final void setMessage (String val)
	{
		// Writes the same field that setProperty("message", ...) writes.
		message = val;
	}
	
	/**
	 * Returns the live Vector, which setProperty keeps appending to.
	 */
	public final Vector getMemberUids ()
	{
		return memberUids;
	}
	
	
	/** @exclude */
    @Override
    public void setProperty (String name, Object value)
	{
		 // memberUid values are appended without a cast, so the String element type is recorded
		 // only in getPropertyInfo. Three memberUid calls give three entries in call order.
		 if ("message".equals(name)) { this.message = (String)value; }
		else if ("memberUid".equals(name)) { memberUids.addElement(value); }
		else if ("member".equals(name)) { members.addElement(value); }
		else { super.setProperty(name, value); } 
	}

    /** @exclude */
    @Override
    public Object getProperty (String name)
	{
		// The list names return the Vectors themselves; "message" returns the current string or
		// null.
		if ("message".equals(name)) { return message; }
		else if ("memberUid".equals(name)) { return memberUids; }
		else if ("member".equals(name)) { return members; }
		else { return super.getProperty(name); }
	}

    /** @exclude */
	@Override
	public void getPropertyInfo (String name, PropertyInfo info)
	{
        // Set before matching, so names that go on to CSObject still report Notification as the
        // declaring type.
        info.declaringType = "com.bridato.lcc.cs.model.Notification";
        info.namespace = "http://cloud.share.bridato.com/ns/1.0";
        if ("message".equals(name))
        {
           info.name = "message";
           info.type = "java.lang.String";
           info.flags = 8;            
           return;
        }
        if ("memberUid".equals(name))
        {
           info.name = "memberUid";
           info.type = "java.util.Vector";
           info.elementType = "java.lang.String";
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
        // Names such as "share" or "event" are resolved by CSObject. Anything else returns with
        // name and type unchanged.
        super.getPropertyInfo(name, info);
    }

    /** @exclude */
    @Override
    public String[] getNames()
    {
        return propertyNames;
    }
}
