/*
 * Represents a single name and value pair of strings, read and written either through the typed
 * getters and setters or by key through setProperty and getProperty. getPropertyInfo reports
 * String as the type of both keys, and any other key is passed on to MMObject's handling.
 */
package com.bridato.lcc.mm.model;

import com.bridato.serialization.PropertyInfo;

public class Attribute extends MMObject
{
	private static final String[] propertyNames = {
		"name",
		"value",
	};

	protected String name;
	protected String value;
	
	public Attribute()
	{
		_className = "Attribute";
		_namespace = "http://mm.bridato.com/ns/1.0";
	}
	
	public final String getName()
	{
		return name;
	}
	
	public final void setName(String name)
	{
		this.name = name;
	}

	public final String getValue()
	{
		return value;
	}
	
	public final void setValue(String value)
	{
		this.value = value;
	}

	
	/**
	 * Either value may be null, and a non-String value throws ClassCastException at the cast.
	 */
	public void setProperty(String propertyName, Object propertyValue)
	{
		if ("name".equals(propertyName)) {
			name = (String)propertyValue;
		} else
		if ("value".equals(propertyName)) {
			value = (String)propertyValue;
		} else
		super.setProperty(propertyName, propertyValue);
	}
	
	public Object getProperty(String propertyName)
	{
		if ("name".equals(propertyName)) return name; else
		if ("value".equals(propertyName)) return value; else
		return super.getProperty(propertyName);
	}

	/**
	 * Any key other than "name" or "value" falls through to MMObject, which covers the wrapper
	 * names such as "errors".
	 */
	public void getPropertyInfo(String namespace, PropertyInfo info)
	{
		info.declaringType = "com.bridato.lcc.mm.model.Attribute";
		info.namespace = "http://mm.bridato.com/ns/1.0";
		if ("name".equals(namespace)) {
			info.name = "name";
			info.type = "java.lang.String";
			info.flags = 8;
		} else
		if ("value".equals(namespace)) {
			info.name = "value";
			info.type = "java.lang.String";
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
