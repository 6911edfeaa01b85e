package com.minonia.cloudsdk.impl.authentication.atp.core;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

/**
 * Holds the list of Error entries. The property name is the singular "error" even though it stands
 * for the whole list.
 */
public class Errors extends ATPObject {

	private static final String[] PROPERTY_NAMES = { "error" };
	protected Vector errors = new Vector();

	/**
	 * Constructor.
	 */
	public Errors() {
		super();
		this._className = "Errors";
		this._namespace = "http://sng.bridato.com/ns/2.0";
	}

	/**
	 * Gets the value of errors
	 */
	public final Vector getErrors() {
		return errors;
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
		if ("error".equals(name)) {
			// Each "error" value is appended, never replaced, so repeated elements accumulate in
			// arrival order. Values of any type are accepted.
			errors.addElement(value);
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
		if ("error".equals(name)) {
			// Returns the live vector, not a copy.
			return errors;
		}
		return super.getProperty(name);
	}

	/**
	 * Fills in the serialization info of a property.
	 */
	@Override
	public void getPropertyInfo(String name, PropertyInfo info) {
		info.declaringType = "com.bridato.lcc.atp.model.Errors";
		info.namespace = "http://sng.bridato.com/ns/2.0";
		if ("error".equals(name)) {
			info.name = "error";
			info.type = "java.util.Vector";
			info.elementType = "com.bridato.lcc.atp.model.Error";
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
		return PROPERTY_NAMES;

	}

}
