package com.minonia.cloudsdk.impl.authentication.atp.core;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;

/**
 * Token element: creation and expiry dates, an expired flag and the element's own text.
 */
public class Token extends ATPObject {

	private static final String[] PROPERTY_NAMES = { "created", "expires", "expired", "elementText" };
	protected Date created;
	protected Date expires;
	protected Boolean expired;

	protected String elementText;

	public Token() {
		super();
		this._className = "Token";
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
		// Casts are unchecked. Dates must be java.util.Date and expired a Boolean, or
		// ClassCastException is thrown. Unknown names go to the superclass.
		if ("created".equals(name)) {
			this.created = (Date) value;
		} else if ("expires".equals(name)) {
			this.expires = (Date) value;
		} else if ("expired".equals(name)) {
			this.expired = (Boolean) value;
		} else if ("elementText".equals(name)) {
			this.elementText = (String) value;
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
		if ("created".equals(name)) {
			return created;
		}
		if ("expires".equals(name)) {
			return expires;
		}
		if ("expired".equals(name)) {
			return expired;
		}
		if ("elementText".equals(name)) {
			return elementText;
		}
		return super.getProperty(name);
	}

	/**
	 * Fills in the serialization info of a property.
	 */
	@Override
	public void getPropertyInfo(String name, PropertyInfo info) {
		// These two values are written for every name, including names passed on to ATPObject.
		info.declaringType = "com.bridato.lcc.atp.model.Token";
		info.namespace = "http://sng.bridato.com/ns/2.0";
		if ("created".equals(name)) {
			info.name = "created";
			info.type = "java.util.Date";
			// Unlike the 8 used elsewhere, the dates and the flag share 16, while elementText
			// alone gets 32. Keep these values when adding properties.
			info.flags = 16;
		} else if ("expires".equals(name)) {
			info.name = "expires";
			info.type = "java.util.Date";
			info.flags = 16;
		} else if ("expired".equals(name)) {
			info.name = "expired";
			info.type = "java.lang.Boolean";
			info.flags = 16;
		} else if ("elementText".equals(name)) {
			info.name = "elementText";
			info.type = "java.lang.String";
			info.flags = 32;
		} else {
			super.getPropertyInfo(name, info);
		}
	}

	/**
	 * Gets property names.
	 * 
	 * @return String[] property names array
	 */
	@Override
	public String[] getNames() {
		// The shared array itself is returned, so callers must not modify it.
		return PROPERTY_NAMES;
	}

}
