/*
 * Holds one summary group, which is a type and subType pair, an Integer count and a single sample
 * Resource, and exposes those four properties through the same name-based override pattern as
 * Resource. Every property is single-valued, so a second setProperty call for a name replaces the
 * earlier value; names not matched here go to CSObject.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

public class ResourceSummaryGroup extends CSObject {

	private static final String[] propertyNames = { "type", "subType", "count", "sample" };	
	
	protected String type;

	protected String subType;

	protected Integer count;

	protected Resource sample;

	public ResourceSummaryGroup() {
		_className = "ResourceSummaryGroup";
		_namespace = "http://cloud.share.bridato.com/ns/1.0";
	}

	public final String getType() {
		return type;
	}

	public final String getSubType() {
		return subType;
	}

	public final Integer getCount() {
		return count;
	}

	public final Resource getSample() {
		return sample;
	}

	/**
	 * Casts to the field's type, so "count" needs an Integer and "sample" a Resource; another type
	 * throws ClassCastException, and null clears the field.
	 */
	@Override
	public void setProperty(String propName, Object value) {
		if ("type".equals(propName))
			type = (String) value;
		else if ("subType".equals(propName))
			subType = (String) value;
		else if ("count".equals(propName))
			count = (Integer) value;
		else if ("sample".equals(propName))
			sample = (Resource) value;
		else
			super.setProperty(propName, value);
	}

	@Override
	public Object getProperty(String propName) {
		if ("type".equals(propName))
			return type;
		if ("subType".equals(propName))
			return subType;
		if ("count".equals(propName))
			return count;
		if ("sample".equals(propName))
			return sample;

		return super.getProperty(propName);
	}

	/**
	 * "sample" is the one entry whose type is a model class rather than a java.lang type; no
	 * branch sets elementType because none of these properties is a Vector.
	 */
	@Override
	public void getPropertyInfo(String propName, PropertyInfo info) {
		info.declaringType = "com.bridato.lcc.cs.model.ResourceSummaryGroup";
		info.namespace = "http://cloud.share.bridato.com/ns/1.0";
		if ("type".equals(propName)) {
			info.name = "type";
			info.type = "java.lang.String";
			info.flags = 8;
		} else if ("subType".equals(propName)) {
			info.name = "subType";
			info.type = "java.lang.String";
			info.flags = 8;
		} else if ("count".equals(propName)) {
			info.name = "count";
			info.type = "java.lang.Integer";
			info.flags = 8;
		} else if ("sample".equals(propName)) {
			info.name = "sample";
			info.type = "com.bridato.lcc.cs.model.Resource";
			info.flags = 8;
		} else
			super.getPropertyInfo(propName, info);
	}

	@Override
	public String[] getNames() {	
		return propertyNames;
	}
}
