package com.att.eds.digitallocker.bsca.model;

/**
 * A postal address of the user's profile.
 */
public class ProfileAddress extends ProfileListItem {

    String address1;
    String address2;
    String city;
    String state;
    String zip;
    String country;

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
