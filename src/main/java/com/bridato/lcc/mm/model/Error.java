/*
 * Carries an integer code and a text message, set through typed setters or by key through
 * setProperty, read back through getters or getProperty, and described by getPropertyInfo. Inside
 * this package the simple name Error refers to this class rather than java.lang.Error, which is
 * how ImportResult's error field gets this type.
 */
package com.bridato.lcc.mm.model;

import com.bridato.serialization.PropertyInfo;

public class Error extends MMObject
{
	private static final String[] propertyNames = {
		"code",
		"message",
	};

	protected Integer code;
	protected String message;
	
	public Error()
	{
		_className = "Error";
		_namespace = "http://mm.bridato.com/ns/1.0";
	}
	
	public final Integer getCode()
	{
		return code;
	}
	
	public final void setCode(Integer code)
	{
		this.code = code;
	}

	public final String getMessage()
	{
		return message;
	}
	
	public final void setMessage(String message)
	{
		this.message = message;
	}

	/**
	 * code accepts only an Integer; a Long or a String value throws ClassCastException.
	 */
	public void setProperty(String propertyName, Object propertyValue)
	{
		if ("code".equals(propertyName)) {
			code = (Integer)propertyValue;
		} else
		if ("message".equals(propertyName)) {
			message = (String)propertyValue;
		} else
		super.setProperty(propertyName, propertyValue);
	}
	
	public Object getProperty(String propertyName)
	{
		if ("code".equals(propertyName)) return code; else
		if ("message".equals(propertyName)) return message; else
		return super.getProperty(propertyName);
	}

	public void getPropertyInfo(String namespace, PropertyInfo info)
	{
		info.declaringType = "com.bridato.lcc.mm.model.Error";
		info.namespace = "http://mm.bridato.com/ns/1.0";
		if ("code".equals(namespace)) {
			info.name = "code";
			info.type = "java.lang.Integer";
			info.flags = 8;
		} else
		if ("message".equals(namespace)) {
			info.name = "message";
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
