/*
 * Serializable Account value that holds display name, name, type, authority, flags and contact
 * count. It is filled either from explicit values or from a ContactAccount, and its getters return
 * the stored fields.
 */
package com.vallevel.api.contactsimport.impl;

import com.vallevel.api.contactsimport.Account;
import com.vallevel.tools.account.ContactAccount;

import java.io.Serializable;

public class DefaultAccount implements Account, Serializable {


	/**
	 * Kept fixed so stored serialized instances still deserialize; changing it makes them
	 * unreadable.
	 */
	private static final long serialVersionUID = 257672005562437669L;
		
	protected String _accountDisplayName = null;
	protected String _accountName = null;
	protected String _accountType = null;
	protected int _authorities = 0;
	protected boolean _isReadWrite = false;
	protected boolean _isSim = false;
	protected boolean _isDefault = false;
	protected boolean _isSlave = false;
	protected long _contactCount = 0;
	
	public DefaultAccount(final String a_accountDisplayName, final String a_accountName, final String a_accountType, final int a_iAuthorities, final boolean a_isDefault, final boolean a_isReadWrite, final boolean a_isSim, final boolean a_isSlave )
	{	
		this._accountDisplayName = a_accountDisplayName;
		this._accountName = a_accountName;
		this._accountType = a_accountType;
		this._authorities = a_iAuthorities;
		this._isReadWrite = a_isReadWrite;
		this._isSim = a_isSim;
		this._isDefault = a_isDefault;
		this._isSlave = a_isSlave;

		// Contact count is not a parameter here and is set to -1, while the ContactAccount
		// constructor copies the real count.
		this._contactCount = -1;
	}
	
	public DefaultAccount(final ContactAccount a_oArg)
	{
		// A null argument leaves the defaults: null strings, authorities 0, all flags false and a
		// count of 0.
		if( null != a_oArg)
		{
			this._accountName = a_oArg.name;
			this._accountType =  a_oArg.type;
			this._accountDisplayName = (String) a_oArg.displayLabel ;

			// Defaults to contact, and only a case-insensitive match of the calendar authority
			// changes it, so a null or other authority stays contact.
			this._authorities = AUTHORITY_CONTACT;
			if("com.android.contacts".equalsIgnoreCase(a_oArg.authority))
			{
				this._authorities = AUTHORITY_CONTACT;
			}
			else if("com.android.calendar".equalsIgnoreCase(a_oArg.authority))
			{
				this._authorities = AUTHORITY_CALENDAR;
			}
			
			// Read-write is stored as the inverse of readOnly.
			this._isReadWrite = !a_oArg.readOnly;
			this._isSim = a_oArg.isSim();
			this._isDefault = a_oArg.isDefault();
			this._contactCount = a_oArg.getContactCount();
			this._isSlave = a_oArg.isSlave();
		}
	}
	
	@Override
	public boolean getIsReadWrite() {
		return this._isReadWrite;
	}

	@Override
	public int getAuthorities() {
		return this._authorities;
	}

	@Override
	public String getAccountDisplayName() {
		return this._accountDisplayName;
	}

	@Override
	public String getAccountName() {
		return this._accountName;
	}

	@Override
	public String getAccountType() {
		return this._accountType;
	}

	@Override
	public boolean isSim() {
		return this._isSim;
	}

	@Override
	public boolean isDefault() {
		return this._isDefault;
	}

	@Override
	public long getContactCount() {
		return this._contactCount;
	}

	@Override
	public boolean isSlave() {
		return this._isSlave;
	}

}
