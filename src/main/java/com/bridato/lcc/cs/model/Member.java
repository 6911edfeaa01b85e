/*
 * Model object for one member of a share. It has fifteen named properties: mostly strings, a tags
 * list, a Boolean flag and two Response objects. The serialization layer fills it by calling
 * setProperty with each wire name, reads it back through getProperty, and learns each property's
 * class from getPropertyInfo. The list of names comes from getNames. A few contact fields also
 * have typed setters so a caller can fill them in directly. Names this class does not know are
 * passed to CSObject.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Member extends CSObject  
{
    /** @exclude */
	private static final String[] propertyNames = new String[]{"uid", "userUid", "firstName", "lastName", "phoneNumber", "email", "tag", "contactId", "groupId", "permissions", "viewedSinceShareLastModified", "membershipStatus", "notificationResponse", "pushNotificationResponse", "inviteKey"};
	
    /**
     * A j.l.S
     *  
     */
    protected String uid;
	
    /**
     * A j.l.S
     *  
     */
    protected String userUid;
	
    /**
     * A j.l.S
     *  
     */
    protected String firstName;
	
    /**
     * A j.l.S
     *  
     */
    protected String lastName;
	
    /**
     * A j.l.S
     *  
     */
    protected String phoneNumber;
	
    /**
     * A j.l.S
     *  
     */
    protected String email;
	
    /**
     * A j.l.S
     *  
     */
    protected Vector tags;
	
    /**
     * A j.l.S
     *  
     */
    protected String contactId;
	
    /**
     * A j.l.S
     *  
     */
    protected String groupId;
	
    /**
     * A j.l.S
     *  
     */
    protected String permissions;
	
    /**
     * A j.l.B
     *  
     */
    protected Boolean viewedSinceShareLastModified;
	
    /**
     * A j.l.S
     *  
     */
    protected String membershipStatus;
	
    /**
     * Lcc.Cs.Model.Response
     *  
     */
    protected Response notificationResponse;
	
    /**
     * Lcc.Cs.Model.Response
     *  
     */
    protected Response pushNotificationResponse;
	
    /**
     * A j.l.S
     *  
     */
    protected String inviteKey;
	
	/** @exclude */
    public Member ()
	{		
		_className = "Member"; 
		_namespace = "http://cloud.share.bridato.com/ns/1.0";
		// Only tags starts as an empty Vector. The other fields stay null until set, so getTags
		// returns a list even when no tag was received.
		tags = new Vector();
	}
	
	public final String getUid ()
	{
		return uid;
	}
	
	public final String getUserUid ()
	{
		return userUid;
	}
	
	public final String getFirstName ()
	{
		return firstName;
	}
	
	/** @exclude */
    public final void setFirstName (String val)
	{
		// Typed setters exist for firstName, lastName, phoneNumber, email, contactId, groupId and
		// permissions. The remaining fields are filled through setProperty.
		firstName = val;
	}
	
	public final String getLastName ()
	{
		return lastName;
	}
	
	/** @exclude */
    public final void setLastName (String val)
	{
		lastName = val;
	}
	
	public final String getPhoneNumber ()
	{
		return phoneNumber;
	}
	
	/** @exclude */
    public final void setPhoneNumber (String val)
	{
		phoneNumber = val;
	}
	
	public final String getEmail ()
	{
		return email;
	}
	
	/** @exclude */
    public final void setEmail (String val)
	{
		email = val;
	}
	
	/**
	 * Returns the live Vector, so a caller adding to it changes this member's tags.
	 */
	public final Vector getTags ()
	{
		return tags;
	}
	
	public final String getContactId ()
	{
		return contactId;
	}
	
	/** @exclude */
    public final void setContactId (String val)
	{
		contactId = val;
	}
	
	public final String getGroupId ()
	{
		return groupId;
	}
	
	/** @exclude */
    public final void setGroupId (String val)
	{
		groupId = val;
	}
	
	public final String getPermissions ()
	{
		return permissions;
	}
	
	/** @exclude */
    public final void setPermissions (String val)
	{
		permissions = val;
	}
	
	/**
	 * Being a Boolean, this is null when the property never arrived, which is distinct from false.
	 */
	public final Boolean getViewedSinceShareLastModified ()
	{
		return viewedSinceShareLastModified;
	}
	
	public final String getMembershipStatus ()
	{
		return membershipStatus;
	}
	
	public final Response getNotificationResponse ()
	{
		return notificationResponse;
	}
	
	public final String getInviteKey ()
	{
		return inviteKey;
	}
	
	
	/** @exclude */
    @Override
    public void setProperty (String name, Object value)
	{
		 // Scalar names overwrite and "tag" appends. For example, setProperty("tag", "a") then
		 // setProperty("tag", "b") leaves tags as [a, b], while two "email" calls keep only the
		 // second. Every cast expects the declared class already, so a String "true" for
		 // viewedSinceShareLastModified throws ClassCastException.
		 if ("uid".equals(name)) { this.uid = (String)value; }
		else if ("userUid".equals(name)) { this.userUid = (String)value; }
		else if ("firstName".equals(name)) { this.firstName = (String)value; }
		else if ("lastName".equals(name)) { this.lastName = (String)value; }
		else if ("phoneNumber".equals(name)) { this.phoneNumber = (String)value; }
		else if ("email".equals(name)) { this.email = (String)value; }
		else if ("tag".equals(name)) { tags.addElement(value); }
		else if ("contactId".equals(name)) { this.contactId = (String)value; }
		else if ("groupId".equals(name)) { this.groupId = (String)value; }
		else if ("permissions".equals(name)) { this.permissions = (String)value; }
		else if ("viewedSinceShareLastModified".equals(name)) { this.viewedSinceShareLastModified = (Boolean)value; }
		else if ("membershipStatus".equals(name)) { this.membershipStatus = (String)value; }
		else if ("notificationResponse".equals(name)) { this.notificationResponse = (Response)value; }
		else if ("pushNotificationResponse".equals(name)) { this.pushNotificationResponse = (Response)value; }
		else if ("inviteKey".equals(name)) { this.inviteKey = (String)value; }
		else { super.setProperty(name, value); } 
	}

    /** @exclude */
    @Override
    public Object getProperty (String name)
	{
		// Uses the same wire names as setProperty; "tag" returns the whole tags Vector rather than
		// a single tag.
		if ("uid".equals(name)) { return uid; }
		else if ("userUid".equals(name)) { return userUid; }
		else if ("firstName".equals(name)) { return firstName; }
		else if ("lastName".equals(name)) { return lastName; }
		else if ("phoneNumber".equals(name)) { return phoneNumber; }
		else if ("email".equals(name)) { return email; }
		else if ("tag".equals(name)) { return tags; }
		else if ("contactId".equals(name)) { return contactId; }
		else if ("groupId".equals(name)) { return groupId; }
		else if ("permissions".equals(name)) { return permissions; }
		else if ("viewedSinceShareLastModified".equals(name)) { return viewedSinceShareLastModified; }
		else if ("membershipStatus".equals(name)) { return membershipStatus; }
		else if ("notificationResponse".equals(name)) { return notificationResponse; }
		else if ("pushNotificationResponse".equals(name)) { return pushNotificationResponse; }
		else if ("inviteKey".equals(name)) { return inviteKey; }
		else { return super.getProperty(name); }
	}

    /** @exclude */
    @Override
    public void getPropertyInfo (String name, PropertyInfo info)
	{
        // Set before any match. For example, a call with "count" ends in CSObject's branch and
        // reports type Count but declaring type Member.
        info.declaringType = "com.bridato.lcc.cs.model.Member";
        info.namespace = "http://cloud.share.bridato.com/ns/1.0";
        if ("uid".equals(name))
        {
           info.name = "uid";
           info.type = "java.lang.String";
           info.flags = 8;            
           return;
        }
        if ("userUid".equals(name))
        {
           info.name = "userUid";
           info.type = "java.lang.String";
           info.flags = 8;            
           return;
        }
        if ("firstName".equals(name))
        {
           info.name = "firstName";
           info.type = "java.lang.String";
           info.flags = 8;            
           return;
        }
        if ("lastName".equals(name))
        {
           info.name = "lastName";
           info.type = "java.lang.String";
           info.flags = 8;            
           return;
        }
        if ("phoneNumber".equals(name))
        {
           info.name = "phoneNumber";
           info.type = "java.lang.String";
           info.flags = 8;            
           return;
        }
        if ("email".equals(name))
        {
           info.name = "email";
           info.type = "java.lang.String";
           info.flags = 8;            
           return;
        }
        // Here type is the container and elementType the class of each item, which is how the
        // list's String entries are described.
        if ("tag".equals(name))
        {
           info.name = "tag";
           info.type = "java.util.Vector";
           info.elementType = "java.lang.String";
           info.flags = 8;            
           return;
        }
        if ("contactId".equals(name))
        {
           info.name = "contactId";
           info.type = "java.lang.String";
           info.flags = 8;            
           return;
        }
        if ("groupId".equals(name))
        {
           info.name = "groupId";
           info.type = "java.lang.String";
           info.flags = 8;            
           return;
        }
        if ("permissions".equals(name))
        {
           info.name = "permissions";
           info.type = "java.lang.String";
           info.flags = 8;            
           return;
        }
        if ("viewedSinceShareLastModified".equals(name))
        {
           info.name = "viewedSinceShareLastModified";
           info.type = "java.lang.Boolean";
           info.flags = 8;            
           return;
        }
        if ("membershipStatus".equals(name))
        {
           info.name = "membershipStatus";
           info.type = "java.lang.String";
           info.flags = 8;            
           return;
        }
        // Typed as the model's Response class, which tells the serialization layer to build a
        // nested object for this property; pushNotificationResponse below is the same.
        if ("notificationResponse".equals(name))
        {
           info.name = "notificationResponse";
           info.type = "com.bridato.lcc.cs.model.Response";
           info.flags = 8;            
           return;
        }
        if ("pushNotificationResponse".equals(name))
        {
           info.name = "pushNotificationResponse";
           info.type = "com.bridato.lcc.cs.model.Response";
           info.flags = 8;            
           return;
        }
        if ("inviteKey".equals(name))
        {
           info.name = "inviteKey";
           info.type = "java.lang.String";
           info.flags = 8;            
           return;
        }
        // Falls back to CSObject's top-level names, and leaves name and type untouched for
        // anything else.
        super.getPropertyInfo(name, info);
    }

    /** @exclude */
    @Override
    public String[] getNames()
    {
        // Its order follows setProperty's branches and is shared by all Member instances.
        return propertyNames;
    }
    
}
