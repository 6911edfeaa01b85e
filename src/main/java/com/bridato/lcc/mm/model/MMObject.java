package com.bridato.lcc.mm.model;

import com.bridato.lcc.LCCObject;
import com.bridato.serialization.PropertyInfo;

/**
 * Base class of the model. Its getPropertyInfo covers the top-level wrapper names.
 */
public class MMObject extends LCCObject
{
	
	public MMObject()
	{
		_namespace = "http://mm.bridato.com/ns/1.0";
	}
	

	/**
	 * Subclasses test their own names first, so a shared name such as "message" resolves here only
	 * when no subclass claims it. Unknown names leave info untouched.
	 */
	public void getPropertyInfo(String namespace, PropertyInfo info)
	{
		if ("message".equals(namespace)) {
			info.b = "message";
			info.e = "com.bridato.lcc.mm.model.Message";
			info.d = 8;
		} else
		if ("messages".equals(namespace)) {
			info.b = "messages";
			info.e = "com.bridato.lcc.mm.model.Messages";
			info.d = 8;
		} else
		if ("importResults".equals(namespace)) {
			info.b = "importResults";
			info.e = "com.bridato.lcc.mm.model.ImportResults";
			info.d = 8;
		} else
		if ("errors".equals(namespace)) {
			info.b = "errors";
			info.e = "com.bridato.lcc.mm.model.Errors";
			info.d = 8;
		} else
		if ("messagesCounts".equals(namespace)) {
			info.b = "messagesCounts";
			info.e = "com.bridato.lcc.mm.model.MessagesCounts";
			info.d = 8;
		} else
		if ("transactions".equals(namespace)) {
			info.b = "transactions";
			info.e = "com.bridato.lcc.mm.model.Transactions";
			info.d = 8;
		}
	}

}
