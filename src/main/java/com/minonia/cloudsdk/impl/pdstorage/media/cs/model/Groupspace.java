/*
 * XML model of a groupspace in which every value comes from an optional attribute of the root
 * element. Because strict is false, the deserializer skips any elements or attributes that have no
 * matching field. Absent attributes leave their fields null.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.cs.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@Root(name = "groupsapce", strict = false)
@NamespaceList({
        @Namespace(reference = "http://dv.bridato.com/ns/1.0")
})
public class Groupspace {

    @Attribute(required = false, name = "uid")
    public String uid;

    @Attribute(required = false, name = "name")
    public String name;

    @Attribute(required = false, name = "visibility")
    public String visibility;

    // Dates are kept as the raw strings from the XML; this class does no parsing.
    @Attribute(required = false, name = "creationDate")
    public String creationDate;

    @Attribute(required = false, name = "lastModifiedDate")
    public String lastModifiedDate;

    @Attribute(required = false, name = "expirationDate")
    public String expirationDate;

    @Attribute(required = false, name = "memberInvitationDate")
    public String memberInvitationDate;

    @Attribute(required = false, name = "inboundLastModifiedDate")
    public String inboundLastModifiedDate;

    // Integer rather than int, so a missing count stays null instead of becoming 0.
    @Attribute(required = false, name = "totalMemberCount")
    public Integer totalMemberCount;

    @Attribute(required = false, name = "totalResourceCount")
    public Integer totalResourceCount;

    @Attribute(required = false, name = "owner")
    public User owner;
}
