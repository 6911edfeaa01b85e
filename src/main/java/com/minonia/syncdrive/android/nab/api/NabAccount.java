package com.minonia.syncdrive.android.nab.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * This class represent an account.<br>
 * It contains information like type & name.<br>
 * Two accounts are equal when their type and name are equal.<br>
 */
public class NabAccount implements Parcelable
{

    /** Display name of the account. */
    private String displayName = null;

    /**
     * Name of the account.
     */
    private String accountName = null;

    /**
     * Like com.google
     */
    private String accountType = null;

    /** Is the account set as a default account. */
    private boolean isDefault;

    /** Is the account has a writable contact list. */
    private boolean isReadWrite;

    /** Is the account has been already synced. */
    private boolean isSynced;

    /** Number of contact associated to the account. */
    private int contactsCount = 0;

    /**
     * This parcelable creator. It's static field named CREATOR (requested for Parcelable implementation)
     */
    public static final Parcelable.Creator<NabAccount> CREATOR = new Parcelable.Creator<NabAccount>()
    {
        // Returns null if construction or reading throws. readFromParcel catches its own read
        // errors, so a short parcel leaves the remaining fields at their defaults instead of
        // giving null.
        @Override
        public NabAccount createFromParcel(Parcel source)
        {
            NabAccount account = null;
            try
            {
                account = new NabAccount();
                account.readFromParcel(source);
            }
            catch (Exception e)
            {
                account = null;
            }
            return account;
        }

        @Override
        public NabAccount[] newArray(int size)
        {
            return new NabAccount[size];
        }
    };

    /**
     * Default constructor to have to be minimal to instantiate a default Account.
     */
    protected NabAccount()
    {
    }

    /**
     * Basic constructor of complete contact account.
     * 
     * @param p_AccountDisplayName
     *            The display name of this account.
     * @param p_AccountName
     *            The name of this account.
     * @param p_AccountType
     *            The type of this account.
     * @param p_bIsDefault
     *            Whether this account is the default account.
     * @param p_bIsReadWrite
     *            Whether this account is writable.
     * @param p_bIsSynced
     *            Whether this account is synced.
     */
    public NabAccount(String p_AccountDisplayName, String p_AccountName, String p_AccountType, boolean p_bIsDefault, boolean p_bIsReadWrite, boolean p_bIsSynced)
    {
        // contactsCount is not set here and stays 0.
        this.displayName = p_AccountDisplayName;
        this.accountName = p_AccountName;
        this.accountType = p_AccountType;
        this.isDefault = p_bIsDefault;
        this.isReadWrite = p_bIsReadWrite;
        this.isSynced = p_bIsSynced;
    }

    /**
     * Basic constructor of complete contact account. The account is always marked as synced.
     * 
     * @param p_AccountDisplayName
     *            The display name of this account.
     * @param p_AccountName
     *            The name of this account.
     * @param p_AccountType
     *            The type of this account.
     * @param p_bIsDefault
     *            Whether this account is the default account.
     * @param p_bIsReadWrite
     *            Whether this account is writable.
     * @param p_bIsSynced
     *            Ignored, the account is always marked as synced.
     * @param p_iContactsCount
     *            The number of contacts associated to the account.
     */
    public NabAccount(String p_AccountDisplayName, String p_AccountName, String p_AccountType, boolean p_bIsDefault, boolean p_bIsReadWrite, boolean p_bIsSynced,
            int p_iContactsCount)
    {
        this.displayName = p_AccountDisplayName;
        this.accountName = p_AccountName;
        this.accountType = p_AccountType;
        this.isDefault = p_bIsDefault;
        this.isReadWrite = p_bIsReadWrite;
        this.isSynced = true;
        this.contactsCount = p_iContactsCount;
    }

    /**
     * Write a boolean into a Parcel.
     * 
     * @param p_Parcel
     *            The Parcel in which the boolean should be written.
     * @param p_bBool
     *            The boolean value to write in parcel.
     */
    private static void writeBooleanToParcel(Parcel p_Parcel, boolean p_bBool)
    {
        if (p_bBool == true)
        {
            p_Parcel.writeInt(1);
        }
        else
        {
            p_Parcel.writeInt(0);
        }
    }

    /**
     * Read a boolean from Parcel.
     * 
     * @param p_Parcel
     *            The Parcel from which the boolean should be read.
     * @return The boolean.
     */
    private static boolean readBooleanFromParcel(Parcel p_Parcel)
    {
        int iBool = p_Parcel.readInt();
        // Any positive int reads as true, and 0 or a negative reads as false. This matches the 1
        // or 0 written by writeBooleanToParcel.
        return iBool > 0;
    }

    @Override
    public boolean equals(Object other)
    {
        boolean ret = false;
        if ((other instanceof NabAccount))
        {
            NabAccount otherAccount = (NabAccount) other;
            // Only type and name are compared; display name, flags and count are ignored.
            // TextUtils.equals treats two nulls as equal, so two accounts with null type and null
            // name are equal.
            ret = TextUtils.equals(otherAccount.accountType, this.accountType) && TextUtils.equals(otherAccount.accountName, this.accountName);
        }
        return ret;
    }

    @Override
    public int hashCode()
    {
        // Every account hashes to 0, which keeps hashCode consistent with equals whatever fields
        // equals compares.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        try
        {
            // The order here must match readFromParcel exactly: three strings, then three booleans
            // as ints, then the count. A new field must go at the same position in both methods.
            dest.writeString(displayName);
            dest.writeString(accountName);
            dest.writeString(accountType);
            writeBooleanToParcel(dest, isDefault);
            writeBooleanToParcel(dest, isReadWrite);
            writeBooleanToParcel(dest, isSynced);
            dest.writeInt(this.contactsCount);
        }
        catch (Exception exp)
        {
        }
    }

    /**
     * Give the format to read the parcel (i.e. how the object should be restored).
     * 
     * @param in
     *            The parcel where to read the object.
     */
    public final void readFromParcel(Parcel in)
    {
        try
        {
            // Reads back in the exact order used by writeToParcel.
            this.displayName = in.readString();
            this.accountName = in.readString();
            this.accountType = in.readString();
            this.isDefault = readBooleanFromParcel(in);
            this.isReadWrite = readBooleanFromParcel(in);
            this.isSynced = readBooleanFromParcel(in);
            this.contactsCount = in.readInt();
        }
        catch (Exception exp)
        {
        }
    }

    @Override
    public int describeContents()
    {
        // The parcel holds no file descriptors, so no special content flags are reported.
        return 0;
    }

    /**
     * The account display name.
     * 
     * @return The account display name.
     */
    public final String getDisplayName()
    {
        return displayName;
    }

    /**
     * The account name.
     * 
     * @return The account name.
     */
    public final String getAccountName()
    {
        return accountName;
    }

    /**
     * The account type.
     * 
     * @return The account type.
     */
    public final String getAccountType()
    {
        return accountType;
    }

    /**
     * Does the property is a default.
     * 
     * @return The property is a default.
     */
    public final boolean isDefault()
    {
        return isDefault;
    }

    /**
     * Does the property is read/writable.
     * 
     * @return The property is read/writable.
     */
    public final boolean isReadWrite()
    {
        return isReadWrite;
    }

    /**
     * Does the property is synced.
     * 
     * @return The property is synced.
     */
    public final boolean isSynced()
    {
        return isSynced;
    }

    /**
     * Set the value of the property is synced or not.
     * 
     * @param p_boolIsSynced
     *            The new value of property is synced or not.
     */
    public final void setSynced(boolean p_boolIsSynced)
    {
        // This is the only setter. Other fields change only through a constructor or
        // readFromParcel.
        this.isSynced = p_boolIsSynced;
    }

    /**
     * Number of contact associated to the account or 0 if no contacts
     * 
     * @return The number of contact associated to the account or 0 if no contacts
     */
    public final int getContactsCount()
    {
        return contactsCount;
    }

    /**
     * Print object content. The format of printed string object is: <br>
     * Account { <br>
     * AccountDisplayName: displayname <br>
     * AccountName: accountname <br>
     * AccountType: accounttype <br>
     * IsDefault: true/false <br>
     * IsReadWrite: true/false <br>
     * IsSynced: true/false <br>
     * ContactsCount: 0 <br>
     * } <br>
     * 
     * @return The string representing the object.
     */
    @Override
    public String toString()
    {
        // Uses the platform line separator, so the output spans several lines. The closing brace
        // has no separator after it.
        final String separator = System.getProperty("line.separator");
        String result = " Account {" + separator;
        result += " AccountDisplayName: " + displayName + separator;
        result += " AccountName: " + accountName + separator;
        result += " AccountType: " + accountType + separator;
        result += " IsDefault: " + isDefault + separator;
        result += " IsReadWrite: " + isReadWrite + separator;
        result += " IsSynced: " + isSynced + separator;
        result += " ContactsCount: " + contactsCount + separator;
        result += "}";

        return result;
    }
}
