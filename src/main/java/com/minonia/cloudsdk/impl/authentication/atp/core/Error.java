package com.minonia.cloudsdk.impl.authentication.atp.core;

import com.bridato.serialization.PropertyInfo;

/**
 * One error entry: message, optional captcha, status code, code and snsUid. Because this class is
 * named Error, code in this package must qualify java.lang.Error explicitly to reach it.
 */
public class Error extends ATPObject {

	private static final String[] PROPERTY_NAMES = { "message", "captcha", "statusCode", "code", "snsUid" };

	protected String message;

	protected Captcha captcha;
	protected Integer statusCode;
	protected String code;

	protected String snsUid;

	/**
	 * Constructor.
	 */
	public Error() {
		super();
		this._className = "Error";
		this._namespace = "http://sng.bridato.com/ns/2.0";
	}

	/**
	 * Gets the value of message
	 */
	public final String getMessage() {
		return message;
	}

	/**
	 * Sets the value of message
	 */
	public final void setMessage(final String message) {
		this.message = message;
	}

	/**
	 * Sets the value of captcha
	 */
	public final void setCaptcha(final Captcha captcha) {
		this.captcha = captcha;
	}

	/**
	 * Gets the value of statusCode
	 */
	public final Integer getStatusCode() {
		return statusCode;
	}

	/**
	 * Sets the value of statusCode
	 */
	public final void setStatusCode(final Integer statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * Gets the value of code
	 */
	public final String getCode() {
		return code;
	}

	/**
	 * Sets the value of code
	 */
	public final void setCode(final String code) {
		this.code = code;
	}

	/**
	 * Sets the value of snsUid
	 */
	public final void setSnsUid(final String snsUid) {
		this.snsUid = snsUid;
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
		// Casts are unchecked. statusCode must be an Integer, so a Long or String value throws
		// ClassCastException. Unknown names go to the superclass.
		if ("message".equals(name)) {
			this.message = (String) value;
		} else if ("captcha".equals(name)) {
			this.captcha = (Captcha) value;
		} else if ("statusCode".equals(name)) {
			this.statusCode = (Integer) value;
		} else if ("code".equals(name)) {
			this.code = (String) value;
		} else if ("snsUid".equals(name)) {
			this.snsUid = (String) value;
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
		if ("message".equals(name)) {
			return message;
		}
		if ("captcha".equals(name)) {
			return captcha;
		}
		if ("statusCode".equals(name)) {
			return statusCode;
		}
		if ("code".equals(name)) {
			return code;
		}
		if ("snsUid".equals(name)) {
			return snsUid;
		}
		return super.getProperty(name);
	}

	/**
	 * Fills in the serialization info of a property.
	 */
	@Override
	public void getPropertyInfo(String name, PropertyInfo info) {
		// These two values are written for every name, including names handed on to ATPObject.
		info.declaringType = "com.bridato.lcc.atp.model.Error";
		info.namespace = "http://sng.bridato.com/ns/2.0";
		if ("message".equals(name)) {
			info.name = "message";
			info.type = "java.lang.String";
			info.flags = 8;
		} else if ("captcha".equals(name)) {
			info.name = "captcha";
			info.type = "com.bridato.lcc.atp.model.Captcha";
			info.flags = 8;
		} else if ("statusCode".equals(name)) {
			info.name = "statusCode";
			info.type = "java.lang.Integer";
			info.flags = 8;
		} else if ("code".equals(name)) {
			info.name = "code";
			info.type = "java.lang.String";
			info.flags = 8;
		} else if ("snsUid".equals(name)) {
			info.name = "snsUid";
			info.type = "java.lang.String";
			// snsUid alone differs from its sibling properties in this value. Keep it as written
			// when editing the chain.
			info.flags = 16;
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
