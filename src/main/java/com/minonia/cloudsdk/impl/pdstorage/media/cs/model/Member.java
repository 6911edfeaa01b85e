/*
 * XML model of one member of a share, with every element optional. Members and Share embed it as
 * inline lists. The permissions field starts as the viewer value, so a member read from XML
 * without a permissions element, or built with the no-arg constructor, is a viewer. The setters
 * simply overwrite their field.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.cs.model;

import org.simpleframework.xml.Element;

public class Member {

    /**
     * The two permission values this class defines. P_VIEWER is the default for permissions.
     */
    public static final String P_CONTRIBUTOR = "contributor";
    public static final String P_VIEWER = "viewer";

    @Element(name = "uid", required = false)
    public String uid;

    @Element(name = "firstName", required = false)
    public String firstName;

    @Element(name = "lastName", required = false)
    public String lastName;

    @Element(name = "email", required = false)
    public String email;

    @Element(name = "phoneNumber", required = false)
    public String phoneNumber;

    @Element(name = "permissions", required = false)
    public String permissions = P_VIEWER;

    @Element(name = "membershipStatus", required = false)
    public String membershipStatus;

    @Element(name = "groupId", required = false)
    public String groupId;

    @Element(name = "userUid", required = false)
    public String userUid;

    /**
     * Boolean, so an absent element leaves null rather than false.
     */
    @Element(name = "viewedSinceShareLastModified", required = false)
    public Boolean viewedSinceShareLastModified;

    @Element(name = "inviteKey", required = false)
    public String inviteKey;

    @Element(name = "contactId", required = false)
    public String contactId;

    /**
     * Nested Response objects. A Response's statusCode element is required, so a notification
     * element without one fails deserialization.
     */
    @Element(name = "pushNotificationResponse", required = false)
    public com.minonia.cloudsdk.impl.pdstorage.media.cs.model.Response pushNotificationResponse;

    @Element(name = "notificationResponse", required = false)
    public com.minonia.cloudsdk.impl.pdstorage.media.cs.model.Response notificationResponse;


    /**
     * Needed by the XML deserializer; keeps the viewer default.
     */
    public Member() {

    }

    /**
     * The permissions argument replaces the viewer default; passing null leaves permissions null.
     */
    public Member(String firstName, String lastName, String email, String permissions) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.permissions = permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
}
