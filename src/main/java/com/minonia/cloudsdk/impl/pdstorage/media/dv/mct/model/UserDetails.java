/*
 * Maps user details, such as a file's author element. It has no Root annotation, so its element
 * name comes from the field that holds it.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class UserDetails
{
    @Element(name = "uid", required = false)
    public String uid;

    @Element(name = "accountName", required = false)
    public String accountName;

    @Element(name = "firstName", required = false)
    public String firstName;

    @Element(name = "lastName", required = false)
    public String lastName;

    @Element(name = "contactEmail", required = false)
    public String contactEmail;

    @Element(name = "email", required = false)
    public String email;

    @Element(name = "serviceLevel", required = false)
    public String serviceLevel;

    @Element(name = "phone", required = false)
    public String phone;

    @Element(name = "notificationMethod", required = false)
    public String notificationMethod;

    /**
     * An absent flag reads as false and an absent count as 0, so missing values look like real
     * ones.
     */
    @Element(name = "smartAlbumEnabled", required = false)
    public boolean smartAlbumEnabled;

    @Element(name = "accountStatus", required = false)
    public String accountStatus;

    @Element(name = "repositoryCount", required = false)
    public int repositoryCount;

    /**
     * Nested usage element with its own required allowed and total values.
     */
    @Element(name = "usage", required = false)
    public Usage usage;

    /**
     * Inline link list; null when no link elements occur.
     */
    @ElementList(name = "link", inline = true, required = false)
    public List<Link> link;
}
