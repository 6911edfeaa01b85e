/*
 * Wraps a collection of Message entries together with a list of Link entries. setProperty with
 * "message" or "link" appends one element, and getProperty with the same key returns the whole
 * Vector. getPropertyInfo names Message and Link as the element types.
 */
package com.bridato.lcc.mm.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Messages extends MMObject
{
	private static final String[] propertyNames = {
		"message",
		"link",
	};

	/**
	 * Both lists are created empty by the constructor and only grow through appends.
	 */
	protected Vector messages;
	protected Vector links;
	
	public Messages()
	{
		messages = new Vector();
		links = new Vector();
		_className = "Messages";
		_namespace = "http://mm.bridato.com/ns/1.0";
	}
	
	public final Vector getMessages()
	{
		return messages;
	}
	
	public final Vector getLinks()
	{
		return links;
	}
	
	public void setProperty(String propertyName, Object propertyValue)
	{
		if ("message".equals(propertyName)) {
			messages.addElement(propertyValue);
		} else
		if ("link".equals(propertyName)) {
			links.addElement(propertyValue);
		} else
		super.setProperty(propertyName, propertyValue);
	}
	
	public Object getProperty(String propertyName)
	{
		// Returns the live Vectors, so changes made through them are visible to later getProperty
		// calls and to getMessages or getLinks.
		if ("message".equals(propertyName)) return messages; else
		if ("link".equals(propertyName)) return links; else
		return super.getProperty(propertyName);
	}

	public void getPropertyInfo(String namespace, PropertyInfo info)
	{
		info.declaringType = "com.bridato.lcc.mm.model.Messages";
		info.namespace = "http://mm.bridato.com/ns/1.0";
		// This branch shadows MMObject's "message" entry, which reports a single Message type; for
		// this class the key describes a Vector of Message.
		if ("message".equals(namespace)) {
			info.name = "message";
			info.type = "java.util.Vector";
			info.elementType = "com.bridato.lcc.mm.model.Message";
			info.flags = 8;
		} else
		if ("link".equals(namespace)) {
			info.name = "link";
			info.type = "java.util.Vector";
			info.elementType = "com.bridato.lcc.mm.model.Link";
			info.flags = 8;
		} else
		super.getPropertyInfo(namespace, info);
	}

	
   @Override
	public String[] getNames()
	{
		return propertyNames;
	}
}
