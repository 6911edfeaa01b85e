/*
 * XML model of a share. Scalar values come from optional child elements, and member and link
 * entries appear inline as repeated children of the root. Because strict is false, unknown content
 * is skipped.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.cs.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@Root(name = "share", strict = false)
@NamespaceList({
        @Namespace(reference = "http://cloud.share.bridato.com/ns/1.0")
})
public class Share {

    @Element(name = "uid", required = false)
    public String uid;

    @Element(name = "name", required = false)
    public String name;

    @Element(name = "visibility", required = false)
    public String visibility;

    @Element(name = "creationDate", required = false)
    public String creationDate;

    @Element(name = "lastModifiedDate", required = false)
    public String lastModifiedDate;

    @Element(name = "expirationDate", required = false)
    public String expirationDate;

    @Element(name = "memberInvitationDate", required = false)
    public String memberInvitationDate;

    @Element(name = "inboundLastModifiedDate", required = false)
    public String inboundLastModifiedDate;

    @Element(name = "owner", required = false)
    public User owner;

    @Element(name = "permissions", required = false)
    public String permissions;

    // int, so a missing count reads as 0, unlike the nullable counts in Groupspace.
    @Element(name = "totalMemberCount", required = false)
    public int totalMemberCount;

    // Initialized to an empty list, so a share without member or link elements still has non-null
    // lists.
    @ElementList(inline = true, name = "member", required = false)
    public List<Member> members = new ArrayList<>();

    @ElementList(inline = true, name = "link", required = false)
    public List<Link> links = new ArrayList<>();


    // Needed by the XML deserializer.
    public Share() {
    }

    // Sets only uid and name; the other fields keep their defaults.
    public Share(String uid, String name) {
        this.uid = uid;
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
