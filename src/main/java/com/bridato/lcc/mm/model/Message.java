/*
 * Represents one message with identity, routing, timing, content and status fields, plus four
 * lists: recipients, attachments, attributes and links. Scalar fields are set by typed setters or
 * by setProperty, which casts the value to the field's type. List fields have no setters and grow
 * only by appending through setProperty with the singular key, such as "recipient" or
 * "attachment". getProperty returns either the field value or the whole Vector for a list key.
 * getPropertyInfo reports the Java type and, for lists, the element type, so every key in
 * propertyNames needs matching branches in all three methods.
 */
package com.bridato.lcc.mm.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;
import java.util.Vector;

public class Message extends MMObject
{
	/**
	 * The order follows the field declarations; getNames hands out this same array, so a caller
	 * that writes into it changes the names seen by every Message.
	 */
	private static final String[] propertyNames = {
		"id",
		"correlationId",
		"type",
		"subType",
		"deviceId",
		"sent",
		"received",
		"duration",
		"direction",
		"status",
		"sender",
		"recipient",
		"title",
		"body",
		"language",
		"attachment",
		"attribute",
		"link",
	};

	protected String id;
	protected String correlationId;
	protected String type;
	protected String subType;
	protected String deviceId;
	/**
	 * sent and received hold mutable java.util.Date objects, and the getters return the stored
	 * object itself, so a caller that changes it alters this message.
	 */
	protected Date sent;
	protected Date received;
	/**
	 * A Long wrapper, so it stays null until set by setDuration or setProperty("duration", ...).
	 */
	protected Long duration;
	protected String direction;
	protected String status;
	protected String sender;
	/**
	 * Holds plain Strings, per the element type given in getPropertyInfo, unlike the other three
	 * lists, which hold model objects.
	 */
	protected Vector recipients;
	protected String title;
	protected String body;
	protected String language;
	protected Vector attachments;
	protected Vector attributes;
	protected Vector links;
	
	/**
	 * All four lists are created here, so on a new message their getters return empty lists rather
	 * than null, and setProperty can append at once.
	 */
	public Message()
	{
		recipients = new Vector();
		attachments = new Vector();
		attributes = new Vector();
		links = new Vector();
		_className = "Message";
		_namespace = "http://mm.bridato.com/ns/1.0";
	}
	
	public final String getId()
	{
		return id;
	}
	
	public final void setId(String id)
	{
		this.id = id;
	}
	
	public final String getCorrelationId()
	{
		return correlationId;
	}
	
	public final void setCorrelationId(String correlationId)
	{
		this.correlationId = correlationId;
	}
	
	public final String getType()
	{
		return type;
	}
	
	public final void setType(String type)
	{
		this.type = type;
	}

	public final String getSubType()
	{
		return subType;
	}
	
	public final void setSubType(String subType)
	{
		this.subType = subType;
	}

	public final String getDeviceId()
	{
		return deviceId;
	}
	
	public final void setDeviceId(String deviceId)
	{
		this.deviceId = deviceId;
	}

	public final Date getSent()
	{
		return sent;
	}
	
	public final void setSent(Date sent)
	{
		this.sent = sent;
	}

	public final Date getReceived()
	{
		return received;
	}
	
	public final void setReceived(Date received)
	{
		this.received = received;
	}

	public final Long getDuration()
	{
		return duration;
	}
	
	public final void setDuration(Long duration)
	{
		this.duration = duration;
	}

	public final String getDirection()
	{
		return direction;
	}
	
	public final void setDirection(String direction)
	{
		this.direction = direction;
	}

	public final String getStatus()
	{
		return status;
	}
	
	public final void setStatus(String status)
	{
		this.status = status;
	}

	public final String getSender()
	{
		return sender;
	}
	
	public final void setSender(String sender)
	{
		this.sender = sender;
	}

	/**
	 * There is no setter for recipients; callers add to the returned Vector or call
	 * setProperty("recipient", ...) once per entry.
	 */
	public final Vector getRecipients()
	{
		return recipients;
	}
	
	public final String getTitle()
	{
		return title;
	}
	
	public final void setTitle(String title)
	{
		this.title = title;
	}

	public final String getBody()
	{
		return body;
	}
	
	public final void setBody(String body)
	{
		this.body = body;
	}

	public final String getLanguage()
	{
		return language;
	}
	
	public final void setLanguage(String language)
	{
		this.language = language;
	}

	public final Vector getAttachments()
	{
		return attachments;
	}
	
	public final Vector getAttributes()
	{
		return attributes;
	}
	
	public final Vector getLinks()
	{
		return links;
	}
	
	/**
	 * Each key is tested in turn with a string comparison, so a null propertyName matches none of
	 * them and goes to the superclass; a wrong value type, such as a String for "sent", throws
	 * ClassCastException.
	 */
	public void setProperty(String propertyName, Object propertyValue)
	{
		if ("id".equals(propertyName)) {
			id = (String)propertyValue;
		} else
		if ("correlationId".equals(propertyName)) {
			correlationId = (String)propertyValue;
		} else
		if ("type".equals(propertyName)) {
			type = (String)propertyValue;
		} else
		if ("subType".equals(propertyName)) {
			subType = (String)propertyValue;
		} else
		if ("deviceId".equals(propertyName)) {
			deviceId = (String)propertyValue;
		} else
		if ("sent".equals(propertyName)) {
			sent = (Date)propertyValue;
		} else
		if ("received".equals(propertyName)) {
			received = (Date)propertyValue;
		} else
		if ("duration".equals(propertyName)) {
			duration = (Long)propertyValue;
		} else
		if ("direction".equals(propertyName)) {
			direction = (String)propertyValue;
		} else
		if ("status".equals(propertyName)) {
			status = (String)propertyValue;
		} else
		if ("sender".equals(propertyName)) {
			sender = (String)propertyValue;
		} else
		if ("recipient".equals(propertyName)) {
			// Appends one recipient per call: setProperty("recipient", "a") then
			// setProperty("recipient", "b") leaves recipients as ["a", "b"], and
			// getProperty("recipient") then returns that two-element Vector.
			recipients.addElement(propertyValue);
		} else
		if ("title".equals(propertyName)) {
			title = (String)propertyValue;
		} else
		if ("body".equals(propertyName)) {
			body = (String)propertyValue;
		} else
		if ("language".equals(propertyName)) {
			language = (String)propertyValue;
		} else
		if ("attachment".equals(propertyName)) {
			// Neither this branch nor the attribute and link branches check the element class, so
			// anything passed in is stored.
			attachments.addElement(propertyValue);
		} else
		if ("attribute".equals(propertyName)) {
			attributes.addElement(propertyValue);
		} else
		if ("link".equals(propertyName)) {
			links.addElement(propertyValue);
		} else
		super.setProperty(propertyName, propertyValue);
	}
	
	/**
	 * The read keys match the write keys exactly, so a plural such as "recipients" is not found
	 * here and is passed to the superclass.
	 */
	public Object getProperty(String propertyName)
	{
		if ("id".equals(propertyName)) return id; else
		if ("correlationId".equals(propertyName)) return correlationId; else
		if ("type".equals(propertyName)) return type; else
		if ("subType".equals(propertyName)) return subType; else
		if ("deviceId".equals(propertyName)) return deviceId; else
		if ("sent".equals(propertyName)) return sent; else
		if ("received".equals(propertyName)) return received; else
		if ("duration".equals(propertyName)) return duration; else
		if ("direction".equals(propertyName)) return direction; else
		if ("status".equals(propertyName)) return status; else
		if ("sender".equals(propertyName)) return sender; else
		if ("recipient".equals(propertyName)) return recipients; else
		if ("title".equals(propertyName)) return title; else
		if ("body".equals(propertyName)) return body; else
		if ("language".equals(propertyName)) return language; else
		if ("attachment".equals(propertyName)) return attachments; else
		if ("attribute".equals(propertyName)) return attributes; else
		if ("link".equals(propertyName)) return links; else
		return super.getProperty(propertyName);
	}

	/**
	 * declaringType and namespace are set before the name test. Then exactly one branch fills
	 * name, type and flags, and the four list branches also set elementType.
	 */
	public void getPropertyInfo(String namespace, PropertyInfo info)
	{
		info.declaringType = "com.bridato.lcc.mm.model.Message";
		info.namespace = "http://mm.bridato.com/ns/1.0";
		if ("id".equals(namespace)) {
			info.name = "id";
			info.type = "java.lang.String";
			info.flags = 8;
		} else
		if ("correlationId".equals(namespace)) {
			info.name = "correlationId";
			info.type = "java.lang.String";
			info.flags = 8;
		} else
		if ("type".equals(namespace)) {
			info.name = "type";
			info.type = "java.lang.String";
			info.flags = 8;
		} else
		if ("subType".equals(namespace)) {
			info.name = "subType";
			info.type = "java.lang.String";
			info.flags = 8;
		} else
		if ("deviceId".equals(namespace)) {
			info.name = "deviceId";
			info.type = "java.lang.String";
			info.flags = 8;
		} else
		if ("sent".equals(namespace)) {
			info.name = "sent";
			info.type = "java.util.Date";
			info.flags = 8;
		} else
		if ("received".equals(namespace)) {
			info.name = "received";
			info.type = "java.util.Date";
			info.flags = 8;
		} else
		if ("duration".equals(namespace)) {
			info.name = "duration";
			info.type = "java.lang.Long";
			info.flags = 8;
		} else
		if ("direction".equals(namespace)) {
			info.name = "direction";
			info.type = "java.lang.String";
			info.flags = 8;
		} else
		if ("status".equals(namespace)) {
			info.name = "status";
			info.type = "java.lang.String";
			info.flags = 8;
		} else
		if ("sender".equals(namespace)) {
			info.name = "sender";
			info.type = "java.lang.String";
			info.flags = 8;
		} else
		if ("recipient".equals(namespace)) {
			info.name = "recipient";
			info.type = "java.util.Vector";
			info.elementType = "java.lang.String";
			info.flags = 8;
		} else
		if ("title".equals(namespace)) {
			info.name = "title";
			info.type = "java.lang.String";
			info.flags = 8;
		} else
		if ("body".equals(namespace)) {
			info.name = "body";
			info.type = "java.lang.String";
			info.flags = 8;
		} else
		if ("language".equals(namespace)) {
			info.name = "language";
			info.type = "java.lang.String";
			info.flags = 8;
		} else
		if ("attachment".equals(namespace)) {
			info.name = "attachment";
			info.type = "java.util.Vector";
			info.elementType = "com.bridato.lcc.mm.model.Attachment";
			info.flags = 8;
		} else
		if ("attribute".equals(namespace)) {
			info.name = "attribute";
			info.type = "java.util.Vector";
			info.elementType = "com.bridato.lcc.mm.model.Attribute";
			info.flags = 8;
		} else
		if ("link".equals(namespace)) {
			info.name = "link";
			info.type = "java.util.Vector";
			info.elementType = "com.bridato.lcc.mm.model.Link";
			info.flags = 8;
		} else
		super.getPropertyInfo(namespace, info);
	}

	
   /**
    * getNames returns the static array itself rather than a copy.
    */
   @Override
	public String[] getNames()
	{
		return propertyNames;
	}
}
