/*
 * Serializable contact record that CsDtoBuilder builds for a share's owner and sharer, with a
 * lazily built display name. getDisplayedName builds the name on first use and caches it in
 * displayedName. Every setter for a field the name uses resets it to empty, so the next call
 * rebuilds it; setUid does not, since uid is not part of the name.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto;

import android.text.TextUtils;

import java.io.Serializable;

public class User implements Serializable {

    private static final long serialVersionUID = -2716253850668176829L;
    private String uid;
    private String firstName;

    private String lastName;

    private String phoneNumber;

    private String email;

    /**
     * An empty value means the name has not been built yet, or that every source field is empty.
     */
    private String displayedName = "";

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Prefers first plus last name. Only when both are empty does it fall back to phone and email,
     * formatted with the given patterns and joined by a comma. Examples: first "Ann" with no last
     * name gives "Ann " with a trailing space; no names, phone "123", email "x@y" and formats "T:
     * %s", "E: %s" give "T: 123, E: x@y". A non-empty result is cached, so later calls with
     * different formats still return the old text.
     */
    @SuppressWarnings({"PMD.InefficientEmptyStringCheck", "PMD.UseStringBufferForStringAppends"})
    public String getDisplayedName(String phoneFormat, String emailFormat) {
        if (TextUtils.isEmpty(displayedName)) {
            if (!TextUtils.isEmpty(firstName)) {
                displayedName += firstName + " ";
            }
            if (!TextUtils.isEmpty(lastName)) {
                displayedName += lastName;
            }
            if (TextUtils.isEmpty(displayedName)) {
                if (!TextUtils.isEmpty(phoneNumber)) {
                    displayedName = String.format(phoneFormat, phoneNumber);
                }
                if (!TextUtils.isEmpty(displayedName) && !TextUtils.isEmpty(email)) {
                    displayedName += ", ";
                }
                if (!TextUtils.isEmpty(email)) {
                    displayedName += String.format(emailFormat, email);
                }
            }
        }
        return displayedName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
        this.displayedName = "";
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
        this.displayedName = "";
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        this.displayedName = "";
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
        this.displayedName = "";
    }

    @Override
    public String toString() {
        return "User{" + "mUid='" + uid + '\'' + ", mFirstName='" + firstName + '\'' + ", mLastName='" + lastName
                            + '\'' + ", mPhoneNumber='" + phoneNumber + '\'' + ", mEmail='" + email + '\'' + '}';
    }

}
