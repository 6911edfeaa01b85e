/*
 * Supplies serialization metadata for seven media properties (width, height, bitrate, quality,
 * imageFormat, mimeType, size) under its own namespace, which the constructor sets. Only
 * getPropertyInfo is overridden, so reading and writing the values is left to LCCObject.
 */
package com.bridato.lcc.dv.model;

import com.bridato.lcc.LCCObject;
import com.bridato.serialization.PropertyInfo;

public class ALTObject extends LCCObject {

    public ALTObject() {
        super();

        // Assigned after super(), so it replaces whatever namespace LCCObject set; no _className
        // is assigned here.
        this._namespace = "http://alternate.bridato.com/ns/1.0";
    }

    /**
     * Fills info for a matching name with its Java wrapper type and flag 16. An unknown name has
     * no else branch and leaves info untouched, and this method never writes declaringType or
     * namespace.
     */
    @Override
    public void getPropertyInfo(String propertyname, PropertyInfo info) {
        if ("width".equals(propertyname)) {
            info.name = "width";
            info.type = "java.lang.Integer";
            info.flags = 16;
        } else if ("height".equals(propertyname)) {
            info.name = "height";
            info.type = "java.lang.Integer";
            info.flags = 16;
        } else if ("bitrate".equals(propertyname)) {
            info.name = "bitrate";
            info.type = "java.lang.Double";
            info.flags = 16;
        } else if ("quality".equals(propertyname)) {
            info.name = "quality";
            info.type = "java.lang.Integer";
            info.flags = 16;
        } else if ("imageFormat".equals(propertyname)) {
            info.name = "imageFormat";
            info.type = "java.lang.String";
            info.flags = 16;
        } else if ("mimeType".equals(propertyname)) {
            info.name = "mimeType";
            info.type = "java.lang.String";
            info.flags = 16;
        } else if ("size".equals(propertyname)) {
            info.name = "size";
            info.type = "java.lang.Long";
            info.flags = 16;
        }
    }

}
