/*
 * Holds a single share identifier that a property-based serializer reads and writes by name.
 * setProperty, getProperty and getPropertyInfo each check for the name "shareUid" and hand any
 * other name to CSObject, while getNames reports only that one name; the constructor fills the
 * inherited class name and namespace fields.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

/**
 * Represents a share index.
 */
public class ShareIndex extends CSObject {

	// ----------------------------------------------------------
	// PROPERTIES
	// ----------------------------------------------------------

	private static final String[] propertyNames = { "shareUid" };

	protected String shareUid;

	// ----------------------------------------------------------
	// CONSTRUCOTRS
	// ----------------------------------------------------------

	public ShareIndex(){
		_className = "ShareIndex";
		_namespace = "http://cloud.share.bridato.com/ns/1.0";
	}

	// ----------------------------------------------------------
	// SOAP PROPERTIES
	// ----------------------------------------------------------

	@Override
	public void setProperty(String name, Object value) {
		if ("shareUid".equals(name)) {
			// A value that is not a String fails the cast with ClassCastException; null is stored
			// as null.
			shareUid = ((String) value);
		} else {
			super.setProperty(name, value);
		}
	}

	@Override
	public Object getProperty(String name) {
		if ("shareUid".equals(name)) {
			return shareUid;
		}
		return super.getProperty(name);
	}

	@Override
	public void getPropertyInfo(String name, PropertyInfo propertyInfo) {
		// These are set before the name check, so both fields are written even when the name goes
		// on to the superclass.
		propertyInfo.declaringType = "com.bridato.lcc.cs.model.ShareIndex";
		propertyInfo.namespace = "http://cloud.share.bridato.com/ns/1.0";

		if ("shareUid".equals(name)) {
			propertyInfo.name = "shareUid";
			propertyInfo.type = "java.lang.String";
			propertyInfo.flags = 8;
		} else {
			super.getPropertyInfo(name, propertyInfo);
		}
	}

	@Override
	public String[] getNames() {
		return propertyNames;
	}

}
