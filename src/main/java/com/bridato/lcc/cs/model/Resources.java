/*
 * Collects resources and links in two growing Vectors, filled one element per setProperty call
 * named "resource" or "link" and returned whole by getProperty and the getters. getPropertyInfo
 * names Resource and Link as the element types; any other name goes to CSObject.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Resources extends CSObject {

	private static final String[] propertyNames = { "link", "resource" };

	/**
	 * Both Vectors start empty and are never reassigned, so references returned by the getters
	 * stay valid as more elements are appended.
	 */
	protected Vector links = new Vector();
	protected Vector resources = new Vector();

	public Resources() {
		_className = "Resources";
		_namespace = "http://cloud.share.bridato.com/ns/1.0";
	}

	public final Vector getLinks() {
		return links;
	}

	public final Vector getResources() {
		return resources;
	}

	@Override
	public void setProperty(String propName, Object value) {
		if ("link".equals(propName))
			links.addElement(value);
		else if ("resource".equals(propName))
			resources.addElement(value);
		else
			super.setProperty(propName, value);
	}

	@Override
	public Object getProperty(String propName) {
		if ("link".equals(propName))
			return links;
		if ("resource".equals(propName))
			return resources;

		return super.getProperty(propName);
	}

	@Override
	public void getPropertyInfo(String propName, PropertyInfo info) {
		info.declaringType = "com.bridato.lcc.cs.model.Resources";
		info.namespace = "http://cloud.share.bridato.com/ns/1.0";
		if ("link".equals(propName)) {
			info.name = "link";
			info.type = "java.util.Vector";
			info.elementType = "com.bridato.lcc.cs.model.Link";
			info.flags = 8;
		} else if ("resource".equals(propName)) {
			info.name = "resource";
			info.type = "java.util.Vector";
			info.elementType = "com.bridato.lcc.cs.model.Resource";
			info.flags = 8;
		} else
			super.getPropertyInfo(propName, info);
	}
	
	@Override
	public String[] getNames() {	
		return propertyNames;
	}
}
