/*
 * Wraps a list of ImportResult entries, the element type that getPropertyInfo reports for the key
 * "importResult". Each setProperty call with that key appends one entry, and getProperty with it
 * returns the whole Vector.
 */
package com.bridato.lcc.mm.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class ImportResults extends MMObject
{
	private static final String[] propertyNames = {
		"importResult",
	};

	protected Vector importResults;
	
	public ImportResults()
	{
		importResults = new Vector();
		_className = "ImportResults";
		_namespace = "http://mm.bridato.com/ns/1.0";
	}
	
	/**
	 * The returned Vector is the object's own, so changes made through it are also seen by
	 * getProperty.
	 */
	public final Vector getImportResults()
	{
		return importResults;
	}
	
	public void setProperty(String propertyName, Object propertyValue)
	{
		if ("importResult".equals(propertyName)) {
			// The element is appended unchecked; for example, two calls with r1 and then r2 leave
			// [r1, r2].
			importResults.addElement(propertyValue);
		} else
		super.setProperty(propertyName, propertyValue);
	}
	
	public Object getProperty(String propertyName)
	{
		if ("importResult".equals(propertyName)) return importResults; else
		return super.getProperty(propertyName);
	}

	public void getPropertyInfo(String namespace, PropertyInfo info)
	{
		info.declaringType = "com.bridato.lcc.mm.model.ImportResults";
		info.namespace = "http://mm.bridato.com/ns/1.0";
		if ("importResult".equals(namespace)) {
			info.name = "importResult";
			info.type = "java.util.Vector";
			info.elementType = "com.bridato.lcc.mm.model.ImportResult";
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
