/*
 * Holds an immutable contact made of an email address, a display name and an optional photo, and
 * orders contacts by display name, ignoring case.
 */
package com.att.android.digitallocker.model;

import android.graphics.Bitmap;

/**
 * Contact - general class for Digital Locker contacts
 * 
 */
public class Contact implements Comparable<Contact>
{
    private final String mEmailAddress;
    private final String mDisplayName;
    private final Bitmap mPhoto;
    
    public Contact(String emailAddress)
    {
        this(emailAddress, emailAddress, null);
	}
	
    public Contact(String emailAddress, String displayName)
    {
        this(emailAddress, displayName, null);
	}

    public Contact(String emailAddress, String displayName, Bitmap photo)
    {
        mEmailAddress = emailAddress;
        // A null display name takes the email address, so the name can be null only when the email
        // address is null too.
        mDisplayName = (displayName != null ? displayName : mEmailAddress);
        mPhoto = photo;
	}
	
	@Override
	public String toString()
	{
        return mDisplayName;
    }

    public String getEmailAddress()
    {
        return mEmailAddress;
    }
    
    public String getDisplayName()
    {
        return mDisplayName;
    }
    
    public Bitmap getPhoto()
    {
        return mPhoto;
    }
    
    public boolean hasPhoto()
    {
        return mPhoto != null;
    }

    @Override
    public int compareTo(Contact another)
    {
        if (this == another)
        {
            return 0;
        }
        
        // Any contact orders after null, so comparing with null returns 1.
        if (another == null)
        {
            return 1;
        }
        
        String thisName = mDisplayName;
        String anotherName = another.mDisplayName;
        
        // a contact without a name orders before one with a name
        if (thisName == null)
        {
            return (anotherName == null ? 0 : -1);
        }
        else if (anotherName == null)
        {
            return 1;
        }
        else
        {
            // Case is ignored, so "alice" and "Alice" compare equal (0) even when their email
            // addresses differ.
            return (thisName.compareToIgnoreCase(anotherName));
        }
    }
}
