package com.minonia.cloudsdk.impl.authentication.atp.core;

import com.bridato.serialization.PropertyInfo;

/**
 * Captcha challenge made of a token string and an image string. Either may be set through its
 * setter or through setProperty by name.
 */
public class Captcha extends ATPObject {

	private static final String[] PROPERTY_NAMES = { "captchaToken", "captchaImage" };

	protected String captchaToken;
	protected String captchaImage;

	public Captcha() {
		super();
		this._className = "Captcha";
		this._namespace = "http://sng.bridato.com/ns/2.0";
	}

	/**
	 * Sets the value of captchaToken
	 */
	public final void setCaptchaToken(final String captchaToken) {
		this.captchaToken = captchaToken;
	}

	/**
	 * Sets the value of captchaImage
	 */
	public final void setCaptchaImage(final String captchaImage) {
		this.captchaImage = captchaImage;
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
		// Casts are unchecked, so a non-String value for either name throws ClassCastException.
		// Other names go to the superclass.
		if ("captchaToken".equals(name)) {
			this.captchaToken = (String) value;
		} else if ("captchaImage".equals(name)) {
			this.captchaImage = (String) value;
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
		if ("captchaToken".equals(name)) {
			return captchaToken;
		}
		if ("captchaImage".equals(name)) {
			return captchaImage;
		}
		return super.getProperty(name);
	}

	/**
	 * Fills in the serialization info of a property.
	 */
	@Override
	public void getPropertyInfo(String name, PropertyInfo info) {
		// These two values are written for every name, including names passed on to ATPObject.
		info.declaringType = "com.bridato.lcc.atp.model.Captcha";
		info.namespace = "http://sng.bridato.com/ns/2.0";
		if ("captchaToken".equals(name)) {
			info.name = "captchaToken";
			info.type = "java.lang.String";
			info.flags = 8;
		} else if ("captchaImage".equals(name)) {
			info.name = "captchaImage";
			info.type = "java.lang.String";
			info.flags = 8;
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
