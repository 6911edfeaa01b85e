package com.minonia.cloudsdk.impl.pdstorage.media.cs.model;

import org.simpleframework.xml.Element;

/**
 * Owner of a share or groupspace; every element is optional and stays null when absent.
 */
public class User {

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
}
