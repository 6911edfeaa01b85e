package com.att.eds.digitallocker.bsca.model;

/**
 * An association (group, club) that the user's profile names, with the user's role in it.
 */
public class ProfileAssociation extends ProfileListItem {

    String name;
    String role;

    public void setName(String name) {
        this.name = name;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
