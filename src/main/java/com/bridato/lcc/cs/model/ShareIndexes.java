/*
 * Collects link and share-index entries that a property-based serializer adds one at a time by
 * name. Each setProperty call for "link" or "shareIndex" appends to its own Vector, getProperty
 * returns that whole Vector, and getPropertyInfo describes each name as a Vector with its element
 * type; other names go to CSObject.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

/** 
 * Represents a list of share indexes.
 */
public class ShareIndexes extends CSObject
{
	// ----------------------------------------------------------
	// PROPERTIES
	// ----------------------------------------------------------
	
	private final static String[] propertyNames = { "link", "shareIndex" };
	
	protected Vector links = new Vector();
	/**
	 * Both lists are created with the object, so getProperty returns an empty Vector, not null,
	 * before any value is added.
	 */
	protected Vector shareIndexes = new Vector();
	
	// ----------------------------------------------------------
    // CONSTRUCOTRS
	// ----------------------------------------------------------
	
	public ShareIndexes()
	{
		_className = "ShareIndexes";
		_namespace = "http://cloud.share.bridato.com/ns/1.0";
	}

	// ----------------------------------------------------------
    // SOAP PROPERTIES
	// ----------------------------------------------------------
	
	public void setProperty(String name, Object value)
	{
		if ("link".equals(name)) 
		{
			// Appends instead of replacing: setting "link" twice with the same value leaves two
			// elements, and the value is stored without a check against the declared element type.
			links.addElement(value);
		}
		else if ("shareIndex".equals(name))
		{
			shareIndexes.addElement(value);
		}
		else
		{
			super.setProperty(name, value);
		}
	}
	
	public Object getProperty(String name)
	{
		if ("link".equals(name)) 
		{
			// Returns the Vector itself, so a caller that changes it changes this object's
			// contents.
			return links;
		}
		
		if ("shareIndex".equals(name)) 
		{
			return shareIndexes;
		}
		
		return super.getProperty(name);
	}

	public void getPropertyInfo(String name, PropertyInfo propertyInfo)
	{
		propertyInfo.declaringType = "com.bridato.lcc.cs.model.ShareIndexes";
		propertyInfo.namespace = "http://cloud.share.bridato.com/ns/1.0";
		
		if ("link".equals(name)) 
		{
			propertyInfo.name = "link";
			propertyInfo.type = "java.util.Vector";
			propertyInfo.elementType = "com.bridato.lcc.cs.model.Link";
			propertyInfo.flags = 8;
		}
		else if ("shareIndex".equals(name))
		{
			propertyInfo.name = "shareIndex";
			propertyInfo.type = "java.util.Vector";
			propertyInfo.elementType = "com.bridato.lcc.cs.model.ShareIndex";
			propertyInfo.flags = 8;
		}
		else
		{
			super.getPropertyInfo(name, propertyInfo);
		}
	}
	
	public String[] getNames()
	{
		return propertyNames;
	}
	
}
