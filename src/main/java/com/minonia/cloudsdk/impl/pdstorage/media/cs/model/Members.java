/*
 * XML model of a members element: the Member entries appear directly as its children, with no
 * wrapper, plus an optional notificationMessage attribute. The list starts empty, so a payload
 * with no members leaves an empty list rather than null.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.cs.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@Root(name = "members", strict = false)
@NamespaceList({
        @Namespace(reference = "http://cloud.share.bridato.com/ns/1.0")
})
public class Members {

    @ElementList(required = false, inline = true)
    public List<Member> members = new ArrayList<>();

    @Attribute(required = false, name = "notificationMessage")
    public String notificationMessage;
}
