/*
 * Carries a status code and an error object as two properties read and written by name, in the
 * same pattern as the other model classes; names not matched here go to CSObject.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

public class Response extends CSObject {

	private static final String[] propertyNames = { "statusCode", "error" };

	/**
	 * Boxed Integer, so it stays null until a "statusCode" value arrives, and callers that unbox
	 * it must handle that case.
	 */
	protected Integer statusCode;
	/**
	 * Error resolves to a same-package class, which takes precedence over java.lang.Error.
	 * getPropertyInfo names it as com.bridato.lcc.cs.model.Error, and the cast in setProperty must
	 * match that class.
	 */
	protected Error error;

	public Response() {
		_className = "Response";
		_namespace = "http://cloud.share.bridato.com/ns/1.0";
	}

	public final Integer getStatusCode() {
		return statusCode;
	}

	public final Error getError() {
		return error;
	}

	/**
	 * A value for "statusCode" must be an Integer and one for "error" an instance of the
	 * same-package Error; any other type throws ClassCastException.
	 */
	@Override
	public void setProperty(String propName, Object value) {
		if ("statusCode".equals(propName))
			statusCode = (Integer) value;
		else if ("error".equals(propName))
			error = (Error) value;
		else
			super.setProperty(propName, value);
	}

	@Override
	public Object getProperty(String propName) {
		if ("statusCode".equals(propName))
			return statusCode;
		if ("error".equals(propName))
			return error;

		return super.getProperty(propName);
	}

	@Override
	public void getPropertyInfo(String propName, PropertyInfo info) {
		info.declaringType = "com.bridato.lcc.cs.model.Response";
		info.namespace = "http://cloud.share.bridato.com/ns/1.0";
		if ("statusCode".equals(propName)) {
			info.name = "statusCode";
			info.type = "java.lang.Integer";
			info.flags = 8;
		} else if ("error".equals(propName)) {
			info.name = "error";
			info.type = "com.bridato.lcc.cs.model.Error";
			info.flags = 8;
		} else
			super.getPropertyInfo(propName, info);
	}
	
	@Override
	public String[] getNames() {	
		return propertyNames;
	}
}
