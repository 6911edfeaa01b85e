package com.att.eds.digitallocker.bsca.model;

/**
 * An email address of the user's profile, with whether the user has validated it.
 */
public class ProfileEmailAddress extends ProfileListItem {

    String emailAddress;
    /**
     * Null when the service sent no flag.
     */
    Boolean isValidated;

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    /**
     * A missing flag reads as false.
     */
    public boolean getIsValidated() {
        return Boolean.TRUE.equals(isValidated);
    }

    public void setIsValidated(Boolean isValidated) {
        this.isValidated = isValidated;
    }
}
