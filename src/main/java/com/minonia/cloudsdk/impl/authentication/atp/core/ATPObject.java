/*
 * Base type for this package's serializable model objects: its constructor sets the inherited
 * namespace, and getPropertyInfo describes the auth, errors and captcha properties.
 */
package com.minonia.cloudsdk.impl.authentication.atp.core;

import com.bridato.lcc.LCCObject;
import com.bridato.serialization.PropertyInfo;

public class ATPObject extends LCCObject {

	public ATPObject() {
		_namespace = "http://sng.bridato.com/ns/2.0";
	}

	@Override
	public void getPropertyInfo(String name, PropertyInfo info) {
		// Any other name leaves info untouched.
		if ("auth".equals(name)) {
			info.name = "auth";
			info.type = "com.bridato.lcc.atp.model.Auth";
			info.flags = 8;

		} else if ("errors".equals(name)) {
			info.name = "errors";
			info.type = "com.bridato.lcc.atp.model.Errors";
			info.flags = 8;

		} else if ("captcha".equals(name)) {
			info.name = "captcha";
			info.type = "com.bridato.lcc.atp.model.Captcha";
			info.flags = 8;
		}
	}
}
