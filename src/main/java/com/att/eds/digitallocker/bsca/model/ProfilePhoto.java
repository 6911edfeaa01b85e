package com.att.eds.digitallocker.bsca.model;

/**
 * A photo of the user's profile; content holds the image data as the service sent it.
 */
public class ProfilePhoto extends ProfileListItem {

    String content;

    public void setContent(String content) {
        this.content = content;
    }
}
