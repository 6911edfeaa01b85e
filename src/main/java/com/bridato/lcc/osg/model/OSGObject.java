/*
 * Base class for the osg model types. Its constructor sets the shared namespace, and its
 * getPropertyInfo describes "content", "contents" and "errors" as single objects of the matching
 * model classes.
 */
package com.bridato.lcc.osg.model;

import com.bridato.lcc.LCCObject;
import com.bridato.serialization.PropertyInfo;

public class OSGObject extends LCCObject {

	public OSGObject() {
		super();
		_namespace = "http://osg.bridato.com/ns/1.0";
	}

	/**
	 * Unlike the subclasses, this does not set declaringType or namespace. For any other name it
	 * leaves pi unchanged.
	 */
	@Override
	public void getPropertyInfo(final String name,
					final PropertyInfo pi) {
		if ("content".equals(name)) {
			pi.name = "content";
			pi.type = "com.bridato.lcc.osg.model.Content";
			pi.flags = 8;
		} else if ("contents".equals(name)) {
			pi.name = "contents";
			pi.type = "com.bridato.lcc.osg.model.Contents";
			pi.flags = 8;
		} else if ("errors".equals(name)) {
			pi.name = "errors";
			pi.type = "com.bridato.lcc.osg.model.Errors";
			pi.flags = 8;
		}
	}

}
