/*
 * XML model of one share authorization, held in optional attributes; any attribute that is absent
 * leaves its field null.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.cs.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class ShareAuth {

    @Attribute(name = "shareUid", required = false)
    public String shareUid;

    @Attribute(name = "shareToken", required = false)
    public String shareToken;

    @Attribute(name = "permissions", required = false)
    public String permissions;

    @Attribute(name = "expirationDate", required = false)
    public String expirationDate;
}
