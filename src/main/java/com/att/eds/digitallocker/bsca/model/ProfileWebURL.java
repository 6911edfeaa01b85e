package com.att.eds.digitallocker.bsca.model;

/**
 * A web address of the user's profile, with whether it has been validated.
 */
public class ProfileWebURL extends ProfileListItem {

    String url;
    Boolean isValidated;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIsValidated(Boolean isValidated) {
        this.isValidated = isValidated;
    }
}
