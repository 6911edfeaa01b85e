/*
 * Model object for a page of share members. It holds a list of links and a list of members, both
 * filled one item at a time by setProperty, and an optional notification message. A caller can set
 * the message with setNotificationMessage or the serializer can set it by name. getPropertyInfo
 * describes the two lists with their element classes and the message as a plain string.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Members extends CSObject  
{
    /** @exclude */
	private static final String[] propertyNames = new String[]{"link", "member", "notificationMessage"};
	
    /**
     * Lcc.Cs.Model.Link
     *  
     */
    protected Vector links;
	
    /**
     * Lcc.Cs.Model.Member
     *  
     */
    protected Vector members;
	
    /**
     * A j.l.S
     *  
     */
    protected String notificationMessage;
	
	/** @exclude */
    public Members ()
	{		
		_className = "Members"; 
		_namespace = "http://cloud.share.bridato.com/ns/1.0";
		links = new Vector();
		// Both lists start empty here, so setProperty can append without a null check and
		// getMembers returns a list from the start.
		members = new Vector();
	}
	
	public final Vector getMembers ()
	{
		return members;
	}
	
	/** @exclude */
    public final void setNotificationMessage (String val)
	{
		// Sets the same field as setProperty("notificationMessage", ...), and whichever call runs
		// last wins.
		notificationMessage = val;
	}
	
	
	/** @exclude */
    @Override
    public void setProperty (String name, Object value)
	{
		 // "link" and "member" append, so four member elements give a four-entry members list in
		 // arrival order. notificationMessage is cast and replaced.
		 if ("link".equals(name)) { links.addElement(value); }
		else if ("member".equals(name)) { members.addElement(value); }
		else if ("notificationMessage".equals(name)) { this.notificationMessage = (String)value; }
		else { super.setProperty(name, value); } 
	}

    /** @exclude */
    @Override
    public Object getProperty (String name)
	{
		// List names return the live Vector objects, not copies.
		if ("link".equals(name)) { return links; }
		else if ("member".equals(name)) { return members; }
		else if ("notificationMessage".equals(name)) { return notificationMessage; }
		else { return super.getProperty(name); }
	}

    /** @exclude */
    @Override
    public void getPropertyInfo (String name, PropertyInfo info)
	{
        // Set before matching, so the fields carry Members' values even for names that only
        // CSObject resolves.
        info.declaringType = "com.bridato.lcc.cs.model.Members";
        info.namespace = "http://cloud.share.bridato.com/ns/1.0";
        if ("link".equals(name))
        {
           info.name = "link";
           info.type = "java.util.Vector";
           info.elementType = "com.bridato.lcc.cs.model.Link";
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
        if ("notificationMessage".equals(name))
        {
           info.name = "notificationMessage";
           info.type = "java.lang.String";
           info.flags = 8;            
           return;
        }
        // Unknown names go to CSObject. For example, "members" resolves there to type Members,
        // while "notification" resolves to Notification.
        super.getPropertyInfo(name, info);
    }

    /** @exclude */
    @Override
    public String[] getNames()
    {
        return propertyNames;
    }
}
