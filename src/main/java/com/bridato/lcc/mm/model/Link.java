/*
 * Holds a rel and href string pair, set by typed setters or by key through setProperty, and read
 * back by getters or getProperty. getPropertyInfo reports String for both keys. Lists of these
 * appear as the "link" element type in Attachment, Message and Messages.
 */
package com.bridato.lcc.mm.model;

import com.bridato.serialization.PropertyInfo;

public class Link extends MMObject
{
	private static final String[] propertyNames = {
		"rel",
		"href",
	};

	protected String rel;
	protected String href;
	
	public Link()
	{
		_className = "Link";
		_namespace = "http://mm.bridato.com/ns/1.0";
	}
	
	public final String getRel()
	{
		return rel;
	}
	
	public final void setRel(String rel)
	{
		this.rel = rel;
	}
	
	public final String getHref()
	{
		return href;
	}
	
	public final void setHref(String href)
	{
		this.href = href;
	}
	
	/**
	 * Unknown keys go on to MMObject's handling; a non-String value for either key throws
	 * ClassCastException.
	 */
	public void setProperty(String propertyName, Object propertyValue)
	{
		if ("rel".equals(propertyName)) {
			rel = (String)propertyValue;
		} else
		if ("href".equals(propertyName)) {
			href = (String)propertyValue;
		} else
		super.setProperty(propertyName, propertyValue);
	}
	
	public Object getProperty(String propertyName)
	{
		if ("rel".equals(propertyName)) return rel; else
		if ("href".equals(propertyName)) return href; else
		return super.getProperty(propertyName);
	}

	/**
	 * info.declaringType and info.namespace are filled first, whatever key is asked for.
	 */
	public void getPropertyInfo(String namespace, PropertyInfo info)
	{
		info.declaringType = "com.bridato.lcc.mm.model.Link";
		info.namespace = "http://mm.bridato.com/ns/1.0";
		if ("rel".equals(namespace)) {
			info.name = "rel";
			info.type = "java.lang.String";
			info.flags = 8;
		} else
		if ("href".equals(namespace)) {
			info.name = "href";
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
