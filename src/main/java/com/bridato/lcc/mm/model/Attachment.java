/*
 * Holds one attachment's content fields plus repeatable attribute and link entries, and exposes
 * them through typed accessors and through a string-keyed property interface. setProperty and
 * getProperty route each name in propertyNames to one field and pass any other name to MMObject's
 * handling. getPropertyInfo describes the declared Java type of each name and names Attribute and
 * Link as the element types of the two lists. When a property is added, propertyNames and the
 * branches of all three dispatch methods must be kept in step, since getNames reports only the
 * array.
 */
package com.bridato.lcc.mm.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Attachment extends MMObject
{
	/**
	 * The singular keys "attribute" and "link" stand for whole lists; each is the key used to add
	 * one element or to read the full Vector.
	 */
	private static final String[] propertyNames = {
		"content",
		"contentToken",
		"contentType",
		"filename",
		"size",
		"checksum",
		"attribute",
		"link",
	};

	protected String content;
	protected String contentToken;
	protected String contentType;
	protected String filename;
	protected Long size;
	protected String checksum;
	/**
	 * Created in the constructor, so it is empty rather than null on a new object; it is filled
	 * only by appending.
	 */
	protected Vector attributes;
	protected Vector links;
	
	/**
	 * Assigns _className after the MMObject constructor has already set _namespace.
	 */
	public Attachment()
	{
		attributes = new Vector();
		links = new Vector();
		_className = "Attachment";
		_namespace = "http://mm.bridato.com/ns/1.0";
	}
	
	public final String getContent()
	{
		return content;
	}
	
	public final void setContent(String content)
	{
		this.content = content;
	}

	public final String getContentToken()
	{
		return contentToken;
	}
	
	public final void setContentToken(String contentToken)
	{
		this.contentToken = contentToken;
	}

	public final String getContentType()
	{
		return contentType;
	}
	
	public final void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	public final String getFilename()
	{
		return filename;
	}
	
	public final void setFilename(String filename)
	{
		this.filename = filename;
	}

	public final Long getSize()
	{
		return size;
	}
	
	public final void setSize(Long size)
	{
		this.size = size;
	}

	public final String getChecksum()
	{
		return checksum;
	}
	
	public final void setChecksum(String checksum)
	{
		this.checksum = checksum;
	}

	/**
	 * Returns the live Vector, so callers that add or remove elements change this attachment
	 * directly.
	 */
	public final Vector getAttributes()
	{
		return attributes;
	}
	
	public final Vector getLinks()
	{
		return links;
	}
	
	/**
	 * A wrong value type fails at the cast with ClassCastException: for example
	 * setProperty("size", Integer.valueOf(5)) throws, because only a Long is accepted for that
	 * key.
	 */
	public void setProperty(String propertyName, Object propertyValue)
	{
		if ("content".equals(propertyName)) {
			content = (String)propertyValue;
		} else
		if ("contentToken".equals(propertyName)) {
			contentToken = (String)propertyValue;
		} else
		if ("contentType".equals(propertyName)) {
			contentType = (String)propertyValue;
		} else
		if ("filename".equals(propertyName)) {
			filename = (String)propertyValue;
		} else
		if ("size".equals(propertyName)) {
			size = (Long)propertyValue;
		} else
		if ("checksum".equals(propertyName)) {
			checksum = (String)propertyValue;
		} else
		if ("attribute".equals(propertyName)) {
			// Appends instead of replacing: calls with a1 and then a2 leave attributes as [a1,
			// a2], and nothing checks that the element is an Attribute.
			attributes.addElement(propertyValue);
		} else
		if ("link".equals(propertyName)) {
			links.addElement(propertyValue);
		} else
		super.setProperty(propertyName, propertyValue);
	}
	
	/**
	 * For the list keys the returned object is the Vector itself, not one element, and string
	 * comparison means a null name falls through to the superclass.
	 */
	public Object getProperty(String propertyName)
	{
		if ("content".equals(propertyName)) return content; else
		if ("contentToken".equals(propertyName)) return contentToken; else
		if ("contentType".equals(propertyName)) return contentType; else
		if ("filename".equals(propertyName)) return filename; else
		if ("size".equals(propertyName)) return size; else
		if ("checksum".equals(propertyName)) return checksum; else
		if ("attribute".equals(propertyName)) return attributes; else
		if ("link".equals(propertyName)) return links; else
		return super.getProperty(propertyName);
	}

	/**
	 * declaringType and namespace are written before the name test, so they are set even when the
	 * name is unknown and handling passes to MMObject.
	 */
	public void getPropertyInfo(String namespace, PropertyInfo info)
	{
		info.declaringType = "com.bridato.lcc.mm.model.Attachment";
		info.namespace = "http://mm.bridato.com/ns/1.0";
		if ("content".equals(namespace)) {
			info.name = "content";
			info.type = "java.lang.String";
			info.flags = 8;
		} else
		if ("contentToken".equals(namespace)) {
			info.name = "contentToken";
			info.type = "java.lang.String";
			info.flags = 8;
		} else
		if ("contentType".equals(namespace)) {
			info.name = "contentType";
			info.type = "java.lang.String";
			info.flags = 8;
		} else
		if ("filename".equals(namespace)) {
			info.name = "filename";
			info.type = "java.lang.String";
			info.flags = 8;
		} else
		if ("size".equals(namespace)) {
			info.name = "size";
			info.type = "java.lang.Long";
			info.flags = 8;
		} else
		if ("checksum".equals(namespace)) {
			info.name = "checksum";
			info.type = "java.lang.String";
			info.flags = 8;
		} else
		if ("attribute".equals(namespace)) {
			info.name = "attribute";
			info.type = "java.util.Vector";
			info.elementType = "com.bridato.lcc.mm.model.Attribute";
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
