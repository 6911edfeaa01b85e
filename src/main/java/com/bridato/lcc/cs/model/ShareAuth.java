/*
 * Carries six share-access values, namely share uid, share token, invite key, permissions, uri and
 * expiration date, as properties set and read by name through the same override pattern as the
 * other model classes. Only shareToken has a typed getter and no field has a setter, so the other
 * five are read only through getProperty and every field is filled only through setProperty. Names
 * not matched here go to CSObject.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;

public class ShareAuth extends CSObject {

	private static final String[] propertyNames = { "shareUid", "shareToken",
			"inviteKey", "permissions", "uri", "expirationDate" };

	protected String shareUid;
	protected String shareToken;
	protected String inviteKey;
	protected String permissions;
	protected String uri;
	protected Date expirationDate;

	public ShareAuth() {
		_className = "ShareAuth";
		_namespace = "http://cloud.share.bridato.com/ns/1.0";
	}

	public final String getShareToken() {
		return shareToken;
	}

	/**
	 * Five names expect a String and "expirationDate" a Date; a value of another type throws
	 * ClassCastException, and null clears the field.
	 */
	@Override
	public void setProperty(String propName, Object value) {
		if ("shareUid".equals(propName))
			shareUid = (String) value;
		else if ("shareToken".equals(propName))
			shareToken = (String) value;
		else if ("inviteKey".equals(propName))
			inviteKey = (String) value;
		else if ("permissions".equals(propName))
			permissions = (String) value;
		else if ("uri".equals(propName))
			uri = (String) value;
		else if ("expirationDate".equals(propName))
			expirationDate = (Date) value;
		else
			super.setProperty(propName, value);
	}

	@Override
	public Object getProperty(String propName) {
		if ("shareUid".equals(propName))
			return shareUid;
		if ("shareToken".equals(propName))
			return shareToken;
		if ("inviteKey".equals(propName))
			return inviteKey;
		if ("permissions".equals(propName))
			return permissions;
		if ("uri".equals(propName))
			return uri;
		if ("expirationDate".equals(propName))
			return expirationDate;

		return super.getProperty(propName);
	}

	/**
	 * Every branch describes a single value, so none sets elementType; declaringType and namespace
	 * are written first, including for names passed on to the superclass.
	 */
	@Override
	public void getPropertyInfo(String propName, PropertyInfo info) {
		info.declaringType = "com.bridato.lcc.cs.model.ShareAuth";
		info.namespace = "http://cloud.share.bridato.com/ns/1.0";
		if ("shareUid".equals(propName)) {
			info.name = "shareUid";
			info.type = "java.lang.String";
			info.flags = 8;
		} else if ("shareToken".equals(propName)) {
			info.name = "shareToken";
			info.type = "java.lang.String";
			info.flags = 8;
		} else if ("inviteKey".equals(propName)) {
			info.name = "inviteKey";
			info.type = "java.lang.String";
			info.flags = 8;
		} else if ("permissions".equals(propName)) {
			info.name = "permissions";
			info.type = "java.lang.String";
			info.flags = 8;
		} else if ("uri".equals(propName)) {
			info.name = "uri";
			info.type = "java.lang.String";
			info.flags = 8;
		} else if ("expirationDate".equals(propName)) {
			info.name = "expirationDate";
			info.type = "java.util.Date";
			info.flags = 8;
		} else
			super.getPropertyInfo(propName, info);
	}

	@Override
	public String[] getNames() {
		return propertyNames;
	}
}
