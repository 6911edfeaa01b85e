package com.att.eds.digitallocker.bsca.model;

/**
 * A phone number of the user's profile.
 */
public class ProfilePhoneNumber extends ProfileListItem {

    String phoneNumber;

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
