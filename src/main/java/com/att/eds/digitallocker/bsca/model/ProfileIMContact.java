package com.att.eds.digitallocker.bsca.model;

/**
 * An instant messaging name of the user's profile.
 */
public class ProfileIMContact extends ProfileListItem {

    String name;

    public void setName(String name) {
        this.name = name;
    }
}
