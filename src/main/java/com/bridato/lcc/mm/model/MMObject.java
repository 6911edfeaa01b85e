/*
 * Base for this package's model classes: its constructor sets the shared namespace. Its
 * getPropertyInfo describes the top-level wrapper names such as "messages", "importResults" and
 * "errors", which subclass lookups reach when their own keys do not match.
 */
package com.bridato.lcc.mm.model;

import com.bridato.lcc.LCCObject;
import com.bridato.serialization.PropertyInfo;

public class MMObject extends LCCObject
{
	
	public MMObject()
	{
		_namespace = "http://mm.bridato.com/ns/1.0";
	}
	

	/**
	 * An unmatched name leaves info as it was, with no further delegation; declaringType and
	 * namespace are not written here, so they keep whatever the caller or subclass set.
	 */
	public void getPropertyInfo(String namespace, PropertyInfo info)
	{
		if ("message".equals(namespace)) {
			info.name = "message";
			info.type = "com.bridato.lcc.mm.model.Message";
			info.flags = 8;
		} else
		if ("messages".equals(namespace)) {
			info.name = "messages";
			info.type = "com.bridato.lcc.mm.model.Messages";
			info.flags = 8;
		} else
		if ("importResults".equals(namespace)) {
			info.name = "importResults";
			info.type = "com.bridato.lcc.mm.model.ImportResults";
			info.flags = 8;
		} else
		if ("errors".equals(namespace)) {
			info.name = "errors";
			info.type = "com.bridato.lcc.mm.model.Errors";
			info.flags = 8;
		} else
		if ("messagesCounts".equals(namespace)) {
			info.name = "messagesCounts";
			info.type = "com.bridato.lcc.mm.model.MessagesCounts";
			info.flags = 8;
		} else
		if ("transactions".equals(namespace)) {
			info.name = "transactions";
			info.type = "com.bridato.lcc.mm.model.Transactions";
			info.flags = 8;
		}
	}

}
