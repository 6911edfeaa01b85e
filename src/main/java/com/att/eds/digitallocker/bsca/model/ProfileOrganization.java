package com.att.eds.digitallocker.bsca.model;

/**
 * An organization that the user's profile names, with the user's title there.
 */
public class ProfileOrganization extends ProfileListItem {

    String name;
    String title;

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
