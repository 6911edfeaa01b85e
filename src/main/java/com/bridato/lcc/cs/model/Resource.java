/*
 * Holds one resource record in plain fields and exposes them through four name-based overrides.
 * getNames lists the thirteen property names, setProperty and getProperty map each name to its
 * field, and getPropertyInfo describes each field's Java type. Calling setProperty repeatedly with
 * "link" adds to one Vector, while every other name overwrites its field. Names this class does
 * not match are passed to CSObject, so these thirteen are tested before any inherited ones.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;
import java.util.Vector;

public class Resource extends CSObject {

	/**
	 * Order and spelling must match the string tests in setProperty, getProperty and
	 * getPropertyInfo; a name added here but missing there falls through to the superclass instead
	 * of reaching a field. getNames hands out this same array, so writing into the returned array
	 * changes it for every instance.
	 */
	private static final String[] propertyNames = { "link", "uid", "name",
			"type", "subType", "mimeType", "resourceId", "location",
			"contentToken", "checksum", "size", "lastModifiedDate",
			"viewedSinceShareLastViewed" };

	/**
	 * Created eagerly so setProperty can append without a null check; each "link" call adds one
	 * element, so three calls leave size 3.
	 */
	protected Vector links = new Vector();
	protected String uid;
	protected String name;
	protected String type;
	protected String subType;
	protected String mimeType;
	protected String resourceId;
	protected String location;
	protected String contentToken;
	protected String checksum;
	protected Long size;
	protected Date lastModifiedDate;

	protected Boolean viewedSinceShareLastViewed;

	/**
	 * Sets the inherited class name and the namespace, the same string getPropertyInfo writes into
	 * every description.
	 */
	public Resource() {
		_className = "Resource";
		_namespace = "http://cloud.share.bridato.com/ns/1.0";
	}

	/**
	 * Returns the live Vector, not a copy, so changes made by the caller show up in
	 * getProperty("link").
	 */
	public final Vector getLinks() {
		return links;
	}

	public final String getUid() {
		return uid;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String value) {
		name = value;
	}

	public final String getType() {
		return type;
	}

	public final void setType(String value) {
		type = value;
	}

	public final String getSubType() {
		return subType;
	}

	public final void setSubType(String value) {
		subType = value;
	}

	public final String getMimeType() {
		return mimeType;
	}

	public final void setMimeType(String value) {
		mimeType = value;
	}

	public final String getResourceId() {
		return resourceId;
	}

	public final void setResourceId(String value) {
		resourceId = value;
	}

	public final String getLocation() {
		return location;
	}

	public final void setLocation(String value) {
		location = value;
	}

	public final String getContentToken() {
		return contentToken;
	}

	public final void setContentToken(String value) {
		contentToken = value;
	}

	public final Long getSize() {
		return size;
	}

	public final void setSize(Long value) {
		size = value;
	}

	public final Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	/**
	 * Casts each value to the field's declared type, so a value of another type throws
	 * ClassCastException and a null value clears the field. For "link" the value, null included,
	 * is appended rather than replacing earlier ones.
	 */
	@Override
	public void setProperty(String propName, Object value) {
		if ("link".equals(propName))
			links.addElement(value);
		else if ("uid".equals(propName))
			uid = (String) value;
		else if ("name".equals(propName))
			name = (String) value;
		else if ("type".equals(propName))
			type = (String) value;
		else if ("subType".equals(propName))
			subType = (String) value;
		else if ("mimeType".equals(propName))
			mimeType = (String) value;
		else if ("resourceId".equals(propName))
			resourceId = (String) value;
		else if ("location".equals(propName))
			location = (String) value;
		else if ("contentToken".equals(propName))
			contentToken = (String) value;
		else if ("checksum".equals(propName))
			checksum = (String) value;
		else if ("size".equals(propName))
			size = (Long) value;
		else if ("lastModifiedDate".equals(propName))
			lastModifiedDate = (Date) value;
		else if ("viewedSinceShareLastViewed".equals(propName))
			viewedSinceShareLastViewed = (Boolean) value;
		else
			super.setProperty(propName, value);
	}

	/**
	 * Returns the field itself, null if never set; for "link" it returns the whole Vector rather
	 * than one element, matching how setProperty adds elements one at a time.
	 */
	@Override
	public Object getProperty(String propName) {
		if ("link".equals(propName))
			return links;
		if ("uid".equals(propName))
			return uid;
		if ("name".equals(propName))
			return name;
		if ("type".equals(propName))
			return type;
		if ("subType".equals(propName))
			return subType;
		if ("mimeType".equals(propName))
			return mimeType;
		if ("resourceId".equals(propName))
			return resourceId;
		if ("location".equals(propName))
			return location;
		if ("contentToken".equals(propName))
			return contentToken;
		if ("checksum".equals(propName))
			return checksum;
		if ("size".equals(propName))
			return size;
		if ("lastModifiedDate".equals(propName))
			return lastModifiedDate;
		if ("viewedSinceShareLastViewed".equals(propName))
			return viewedSinceShareLastViewed;

		return super.getProperty(propName);
	}

	/**
	 * Fills the caller's PropertyInfo in place. declaringType and namespace are written before the
	 * name test, so a name passed to the superclass arrives with them already set. Only "link"
	 * sets elementType, naming Link for each Vector element; other branches leave elementType as
	 * supplied.
	 */
	@Override
	public void getPropertyInfo(String propName, PropertyInfo info) {
		info.declaringType = "com.bridato.lcc.cs.model.Resource";
		info.namespace = "http://cloud.share.bridato.com/ns/1.0";
		if ("link".equals(propName)) {
			info.name = "link";
			info.type = "java.util.Vector";
			info.elementType = "com.bridato.lcc.cs.model.Link";
			info.flags = 8;
		} else if ("uid".equals(propName)) {
			info.name = "uid";
			info.type = "java.lang.String";
			info.flags = 8;
		} else if ("name".equals(propName)) {
			info.name = "name";
			info.type = "java.lang.String";
			info.flags = 8;
		} else if ("type".equals(propName)) {
			info.name = "type";
			info.type = "java.lang.String";
			info.flags = 8;
		} else if ("subType".equals(propName)) {
			info.name = "subType";
			info.type = "java.lang.String";
			info.flags = 8;
		} else if ("mimeType".equals(propName)) {
			info.name = "mimeType";
			info.type = "java.lang.String";
			info.flags = 8;
		} else if ("resourceId".equals(propName)) {
			info.name = "resourceId";
			info.type = "java.lang.String";
			info.flags = 8;
		} else if ("location".equals(propName)) {
			info.name = "location";
			info.type = "java.lang.String";
			info.flags = 8;
		} else if ("contentToken".equals(propName)) {
			info.name = "contentToken";
			info.type = "java.lang.String";
			info.flags = 8;
		} else if ("checksum".equals(propName)) {
			info.name = "checksum";
			info.type = "java.lang.String";
			info.flags = 8;
		} else if ("size".equals(propName)) {
			info.name = "size";
			info.type = "java.lang.Long";
			info.flags = 8;
		} else if ("lastModifiedDate".equals(propName)) {
			info.name = "lastModifiedDate";
			info.type = "java.util.Date";
			info.flags = 8;
		} else if ("viewedSinceShareLastViewed".equals(propName)) {
			info.name = "viewedSinceShareLastViewed";
			info.type = "java.lang.Boolean";
			info.flags = 8;
		}
		else
			super.getPropertyInfo(propName, info);
	}
	@Override
	public String[] getNames() {	
		return propertyNames;
	}
}
