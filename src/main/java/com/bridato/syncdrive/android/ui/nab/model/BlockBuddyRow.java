/*
 * A plain mutable holder with getters and setters and no checks, so any field may be null until it
 * is set.
 */
package com.bridato.syncdrive.android.ui.nab.model;

import android.net.Uri;

/**
 * One blocked buddy in the profile settings list: its contact id, name and photo URI.
 */
public class BlockBuddyRow
{
    /**
     * Kept as a string, unlike the photo, which is held as a parsed Uri.
     */
    private String buddycontactId;

    private String buddyName;

    private Uri buddyPhotoURI;

    public String getBuddycontactId()
    {
        return buddycontactId;
    }

    public void setBuddycontactId(String buddycontactId)
    {
        this.buddycontactId = buddycontactId;
    }

    public String getBuddyName()
    {
        return buddyName;
    }

    public void setBuddyName(String buddyName)
    {
        this.buddyName = buddyName;
    }

    public Uri getBuddyPhotoURI()
    {
        return buddyPhotoURI;
    }

    public void setBuddyPhotoURI(Uri buddyPhotoURI)
    {
        this.buddyPhotoURI = buddyPhotoURI;
    }
}
