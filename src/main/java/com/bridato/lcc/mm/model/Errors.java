/*
 * Collects Error entries in one Vector, adding one entry per setProperty("error", ...) call and
 * returning the whole list for getProperty("error"). getPropertyInfo names this package's Error
 * class as the element type.
 */
package com.bridato.lcc.mm.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Errors extends MMObject
{
	private static final String[] propertyNames = {
		"error",
	};

	/**
	 * Starts empty in the constructor; the key that fills it is the singular "error".
	 */
	protected Vector errors;
	
	public Errors()
	{
		errors = new Vector();
		_className = "Errors";
		_namespace = "http://mm.bridato.com/ns/1.0";
	}
	
	public final Vector getErrors()
	{
		return errors;
	}
	
	public void setProperty(String propertyName, Object propertyValue)
	{
		if ("error".equals(propertyName)) {
			// Each call appends, so three calls yield three elements in arrival order; the element
			// type is not checked.
			errors.addElement(propertyValue);
		} else
		super.setProperty(propertyName, propertyValue);
	}
	
	public Object getProperty(String propertyName)
	{
		if ("error".equals(propertyName)) return errors; else
		return super.getProperty(propertyName);
	}

	public void getPropertyInfo(String namespace, PropertyInfo info)
	{
		info.declaringType = "com.bridato.lcc.mm.model.Errors";
		info.namespace = "http://mm.bridato.com/ns/1.0";
		if ("error".equals(namespace)) {
			info.name = "error";
			info.type = "java.util.Vector";
			info.elementType = "com.bridato.lcc.mm.model.Error";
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
