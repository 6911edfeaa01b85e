/*
 * LCCObject subclass that sets its namespace when constructed and describes each child property by
 * deriving a type name from the property name.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model;

import android.text.TextUtils;

import com.bridato.lcc.LCCObject;
import com.bridato.serialization.PropertyInfo;

public class DVObject extends LCCObject
{

    public DVObject()
    {
        super();

        _namespace = "http://dv.bridato.com/ns/1.0";
    }

    @Override
    public void getPropertyInfo(String name, PropertyInfo info)
    {
        // A null or empty name leaves info untouched, so the caller keeps whatever values it
        // already held.
        if (!TextUtils.isEmpty(name))
        {
            info.name = name;
            // Capitalises the first letter of the name, so "file" gives
            // com.bridato.lcc.dv.model.File.
            info.type = "com.bridato.lcc.dv.model." + name.substring(0, 1).toUpperCase() + name.substring(1);
            info.flags = 8;
        }

    }

}
