/*
 * A plain holder for an author's first name, last name, email and phone number. The fields are
 * protected, and all of them stay null when the no-argument constructor is used.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.pdstorage.media.IPDAuthor;

/**
 * Author of a media item
 *
 */
public class PDAuthor implements IPDAuthor
{
	protected String firstName;
	protected String lastName;
	protected String email;
	protected String phoneNumber;
	
    public PDAuthor(){};
    
    public PDAuthor(String firstName, String lastName, String email, String phoneNumber)
    {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phoneNumber = phoneNumber;
        
    }


    /**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		
		StringBuilder poSB = new StringBuilder();
		// super.toString() here is Object's class name and hash code, which tells instances apart
		// in logs.
		poSB.append (String.format ("<PDAuthor> %s firstname=%s lastname=%s email=%s phonenumber=%s", super.toString(), firstName, lastName, email, phoneNumber));
		return poSB.toString();
	}

	/**
	 * @see com.minonia.cloudsdk.api.pdstorage.media.IPDAuthor#getFirstName()
	 */
    @Override
	public String getFirstName()
    {
		return firstName;
	}

	/**
	 * @see com.minonia.cloudsdk.api.pdstorage.media.IPDAuthor#getLastName()
	 */
    @Override
	public String getLastName()
    {
        return lastName;
    }

	/**
	 * @see com.minonia.cloudsdk.api.pdstorage.media.IPDAuthor#getEmail()
	 */
    @Override
	public String getEmail()
    {
    	return email;
    }

	/**
	 * @see com.minonia.cloudsdk.api.pdstorage.media.IPDAuthor#getPhoneNumber()
	 */
    @Override
	public String getPhoneNumber()
    {
        return phoneNumber;
    }
}
