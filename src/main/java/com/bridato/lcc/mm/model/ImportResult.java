/*
 * Records the outcome of one import: a status string, a correlation id, an id and an optional
 * nested Error. Values arrive either through the setters or through setProperty by key.
 * getPropertyInfo reports each key's type and names this package's Error class for "error".
 */
package com.bridato.lcc.mm.model;

import com.bridato.serialization.PropertyInfo;

public class ImportResult extends MMObject
{
	private static final String[] propertyNames = {
		"status",
		"correlationId",
		"id",
		"error",
	};

	/**
	 * status and correlationId have setters but no typed getters here; they are read back through
	 * getProperty("status") and getProperty("correlationId").
	 */
	protected String status;
	protected String correlationId;
	protected String id;
	/**
	 * Error here resolves to the same-package class, not java.lang.Error, because package members
	 * take precedence over the implicit java.lang import.
	 */
	protected Error error;
	
	public ImportResult()
	{
		_className = "ImportResult";
		_namespace = "http://mm.bridato.com/ns/1.0";
	}
	
	public final void setStatus(String status)
	{
		this.status = status;
	}
	
	public final void setCorrelationId(String correlationId)
	{
		this.correlationId = correlationId;
	}
	
	public final String getId()
	{
		return id;
	}
	
	public final void setId(String id)
	{
		this.id = id;
	}

	public final Error getError()
	{
		return error;
	}
	
	public final void setError(Error error)
	{
		this.error = error;
	}

	public void setProperty(String propertyName, Object propertyValue)
	{
		if ("status".equals(propertyName)) {
			status = (String)propertyValue;
		} else
		if ("correlationId".equals(propertyName)) {
			correlationId = (String)propertyValue;
		} else
		if ("id".equals(propertyName)) {
			id = (String)propertyValue;
		} else
		if ("error".equals(propertyName)) {
			// Replaces any earlier Error rather than adding to a list; a null value clears it.
			error = (Error)propertyValue;
		} else
		super.setProperty(propertyName, propertyValue);
	}
	
	public Object getProperty(String propertyName)
	{
		if ("status".equals(propertyName)) return status; else
		if ("correlationId".equals(propertyName)) return correlationId; else
		if ("id".equals(propertyName)) return id; else
		if ("error".equals(propertyName)) return error; else
		return super.getProperty(propertyName);
	}

	public void getPropertyInfo(String namespace, PropertyInfo info)
	{
		info.declaringType = "com.bridato.lcc.mm.model.ImportResult";
		info.namespace = "http://mm.bridato.com/ns/1.0";
		if ("status".equals(namespace)) {
			info.name = "status";
			info.type = "java.lang.String";
			info.flags = 8;
		} else
		if ("correlationId".equals(namespace)) {
			info.name = "correlationId";
			info.type = "java.lang.String";
			info.flags = 8;
		} else
		if ("id".equals(namespace)) {
			info.name = "id";
			info.type = "java.lang.String";
			info.flags = 8;
		} else
		if ("error".equals(namespace)) {
			info.name = "error";
			info.type = "com.bridato.lcc.mm.model.Error";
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
