/*
 * Account description that can travel in a Parcel, used for the remote account list in user
 * directory events. It extends DefaultAccount and writes and reads that class's fields in one
 * fixed order.
 */
package com.vallevel.api.userdirectory.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallevel.api.contactsimport.impl.DefaultAccount;

public class RemoteAccount
	extends DefaultAccount
	implements Parcelable
{
	
	/**
	 * Used by getParcelableArrayListExtra to rebuild each account from the parcel.
	 */
	public static final android.os.Parcelable.Creator<RemoteAccount> CREATOR = new android.os.Parcelable.Creator<RemoteAccount>() {
		public RemoteAccount createFromParcel(Parcel in) {
			return new RemoteAccount(in);
		}

		public RemoteAccount[] newArray(int size) {
			return new RemoteAccount[size];
		}
	};
	
	private static final long serialVersionUID = 257672005562437610L;

	public RemoteAccount(String accountDisplayName, String accountName,
			String accountType, boolean isReadWrite, boolean isSIM,
			boolean isSlave) {
		// Accounts built this way get authorities -1 and are never marked default.
		super(accountDisplayName, accountName, accountType, -1, isReadWrite, isSIM, false, isSlave);
	}

	
	/**
	 * Reads fields in exactly the order writeToParcel writes them, with booleans stored as ints
	 * and any non-zero value meaning true. Adding a field means changing both methods in step.
	 */
	public RemoteAccount(Parcel in) {
		super(null);
		this._accountDisplayName = in.readString();
		this._accountName = in.readString();
		this._accountType = in.readString();
		this._authorities = in.readInt();
		this._isReadWrite = in.readInt()!=0;
		this._isSim = in.readInt()!=0;
		this._isDefault = in.readInt()!=0;
		this._isSlave  = in.readInt()!=0;
		this._contactCount = in.readLong();
	}
	
	
	/**
	 * Returns 0 because no file descriptors are written.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this._accountDisplayName);
		dest.writeString(this._accountName);
		dest.writeString(this._accountType);
		dest.writeInt(this._authorities);
		dest.writeInt(this._isReadWrite?1:0);
		dest.writeInt(this._isSim?1:0);
		dest.writeInt(this._isDefault?1:0);
		dest.writeInt(this._isSlave?1:0);
		dest.writeLong(this._contactCount);
	}

}
