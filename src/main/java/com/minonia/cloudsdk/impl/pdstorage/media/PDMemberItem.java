/*
 * Plain data holder for a member of shared content: a uid fixed at construction, names, email,
 * MSISDN and a permission, each set later through a setter. Equality and hashing use only uid,
 * email and MSISDN.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.pdstorage.media.EPDPermission;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMemberItem;

public class PDMemberItem implements IPDMemberItem {
    
    protected String           uid;
    protected String           firstName;
    protected String           lastName;
    protected String           email;
    protected String           msisdn;
    protected EPDPermission    permission;
    
	public PDMemberItem(String uid) {
		this.uid = uid;
	}

	@Override
	public String toString()
	{
	    // super.toString() is Object's default class-name-and-hash text, so two equal members
	    // print differently.
	    return String.format("<PDMemberItem> %s firstname=%s lastname=%s email=%s msisdn=%s permission=%s", super.toString(), firstName, lastName, email, msisdn, permission);
	}
	
	@Override
	public String getUid() {
		return uid;
	}

	@Override
	public String getFirstName() {
		return firstName;
	}


	public final void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	@Override
	public String getLastName() {
		return lastName;
	}

	public final void setLastName(String lastName) {
		this.lastName = lastName;
	}

	@Override
	public String getEmail() {
		return email;
	}

	public final void setEmail(String email) {
		this.email = email;
	}

	@Override
	public String getMSISDN() {
		return msisdn;
	}

	public final void setMSISDN(String msisdn) {
		this.msisdn = msisdn;
	}
	
	@Override
	public EPDPermission getPermission() {
		return permission;
	}


	@Override
	public void setPermission(EPDPermission permission) {
	    this.permission = permission;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) 
		{
			return true;
		}
		// Comparing getClass rather than using instanceof means a PDOwnerItem never equals a
		// PDMemberItem, even with the same uid, email and MSISDN.
		if (o == null ||
				getClass() != o.getClass()) 
		{
			return false;
		}

		PDMemberItem that = (PDMemberItem) o;

		// Each field counts as equal when both sides are null or both are equal. First name, last
		// name and permission are ignored, so members that differ only by permission are equal.
		return !(getUid() != null ? !getUid().equals(that.getUid()) : that.getUid() != null) &&
				!(email != null ? !email.equals(that.email) : that.email != null) &&
				!(msisdn != null ? !msisdn.equals(that.msisdn) : that.msisdn != null);
	}

	@Override
	public int hashCode() {
		// Combines the same three fields as equals, using 0 for null, so equal members hash alike.
		int result = getUid() != null ? getUid().hashCode() : 0;
		result = 31 * result + (email != null ? email.hashCode() : 0);
		result = 31 * result + (msisdn != null ? msisdn.hashCode() : 0);
		return result;
	}

}
