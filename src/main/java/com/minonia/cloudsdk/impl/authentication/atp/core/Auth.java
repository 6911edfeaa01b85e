package com.minonia.cloudsdk.impl.authentication.atp.core;

import com.bridato.serialization.PropertyInfo;

/**
 * Auth element holding a user uid, an msisdn and a nested Token. getNames reports them in
 * PROPERTY_NAMES order.
 */
public class Auth extends ATPObject {

	private static final String[] PROPERTY_NAMES = { "userUid", "msisdn", "token" };

	protected String userUid;
	protected String msisdn;
	protected Token token;

	public Auth() {
		super();
		this._className = "Auth";
		this._namespace = "http://sng.bridato.com/ns/2.0";
	}

	/**
	 * Sets the value of a property.
	 * 
	 * @param name
	 *            name of the property to set
	 * @param value
	 *            value of the property to set
	 */
	@Override
	public void setProperty(String name, Object value) {
		// Values are cast without checks, so a wrong type for a known name throws
		// ClassCastException. Unknown names go to the superclass.
		if ("userUid".equals(name)) {
			this.userUid = (String) value;
		} else if ("msisdn".equals(name)) {
			this.msisdn = (String) value;
		} else if ("token".equals(name)) {
			this.token = (Token) value;
		} else {
			super.setProperty(name, value);
		}
	}

	/**
	 * Gets the value of a property.
	 * 
	 * @param name
	 *            name of the property to get
	 */
	@Override
	public Object getProperty(String name) {
		if ("userUid".equals(name))

			return userUid;
		if ("msisdn".equals(name))

			return msisdn;
		if ("token".equals(name))

			return token;
		return super.getProperty(name);
	}

	/**
	 * Fills in the serialization info of a property.
	 */
	@Override
	public void getPropertyInfo(String name, PropertyInfo info) {
		// These two values are written for every name, including names handed on to ATPObject.
		info.declaringType = "com.bridato.lcc.atp.model.Auth";
		info.namespace = "http://sng.bridato.com/ns/2.0";
		if ("userUid".equals(name)) {
			info.name = "userUid";
			info.type = "java.lang.String";
			info.flags = 8;
		} else if ("msisdn".equals(name)) {
			info.name = "msisdn";
			info.type = "java.lang.String";
			info.flags = 8;
		} else if ("token".equals(name)) {
			info.name = "token";
			info.type = "com.bridato.lcc.atp.model.Token";
			info.flags = 8;
		} else {
			super.getPropertyInfo(name, info);
		}
	}

	@Override
	public String[] getNames() {
		// The shared array itself is returned, so callers must not modify it.
		return PROPERTY_NAMES;
	}
}
