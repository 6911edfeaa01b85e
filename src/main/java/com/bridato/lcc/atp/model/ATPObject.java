/*
 * Base for the model types in this package: sets their shared namespace and describes the nested
 * properties auth, errors and captcha, so the serialization layer can resolve their types.
 */
package com.bridato.lcc.atp.model;

import com.bridato.lcc.LCCObject;
import com.bridato.serialization.PropertyInfo;

public class ATPObject
    extends LCCObject {

    public ATPObject() {
        this._namespace = "http://sng.bridato.com/ns/2.0";
    }

    @Override
    public void getPropertyInfo(final String propertyName, final PropertyInfo pi) {
        // Any other name leaves pi as the caller passed it, since there is no super call here.
        if ("auth".equals(propertyName)) {
            pi.name = "auth";
            pi.type = "com.bridato.lcc.atp.model.Auth";
            pi.flags = 8;
        } else if ("errors".equals(propertyName)) {
            pi.name = "errors";
            pi.type = "com.bridato.lcc.atp.model.Errors";
            pi.flags = 8;
        } else if ("captcha".equals(propertyName)) {
            pi.name = "captcha";
            pi.type = "com.bridato.lcc.atp.model.Captcha";
            pi.flags = 8;
        }
    }
}
