package com.torsavio.android.share;

/**
 * A contact shared with the user (for example the sharer of a share), sent to the contacts
 * download as one contact.
 */
public class CsContact {

    private String firstName;
    private String lastName;
    private String phoneNumber;
    private String email;

    public final String getFirstName() {
        return firstName;
    }

    public final void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public final String getLastName() {
        return lastName;
    }

    public final void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public final String getPhoneNumber() {
        return phoneNumber;
    }

    public final void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public final String getEmail() {
        return email;
    }

    public final void setEmail(String email) {
        this.email = email;
    }
}
