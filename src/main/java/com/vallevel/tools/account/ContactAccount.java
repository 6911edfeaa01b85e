/*
 * Holds one Android account that contacts can live in: its name and type, which alone decide
 * equality and hash, plus display data and flags set by callers or taken from the authenticator of
 * the type. The account can be copied, cleared, sorted with sAccountComparator and used to switch
 * automatic sync and syncability for its authority, which falls back to the contacts provider when
 * unset.
 */
package com.vallevel.tools.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.Comparator;

/**
 * A contacts account of the device (name and type of an Android account), with what the account
 * XML file and the preferences tell of it.
 */
public class ContactAccount {

    /** Which account a preference entry holds. */
    public enum AccountInPrefs {
        LOCAL_ACCOUNT, SINGLE_ACCOUNT, NATIVE_ACCOUNT, MULTI_ACCOUNT
    }

    /** Default accounts first, then by name, case ignored; accounts without name last. */
    public static final Comparator<ContactAccount> sAccountComparator = new Comparator<ContactAccount>() {
        public int compare(ContactAccount a, ContactAccount b) {
            // Default accounts come first; among accounts with equal default flags a null name
            // sorts after any name, so [null, "b", "A"] becomes ["A", "b", null], and two null
            // names compare equal.
            if (a.isDefault != b.isDefault) {
                return a.isDefault ? -1 : 1;
            }
            if (a.name == null || b.name == null) {
                return a.name == null ? (b.name == null ? 0 : 1) : -1;
            }
            return a.name.compareToIgnoreCase(b.name);
        }
    };

    protected Context context;
    public String name;
    public String type;
    public CharSequence displayLabel;
    public Drawable icon;
    public String authority;
    public boolean readOnly;
    public boolean isSim;
    public boolean isDefault;
    public boolean hidden;
    public boolean excluded;
    public boolean mSlave;
    /**
     * Visible by default; the copy constructor copies it but empty leaves it as it is.
     */
    public boolean nameVisible = true;
    /** Set in the account XML file: 1 forces the contacts of the sync to this account. */
    public int forcetotarget;
    public String _manufacturer;
    public String _model;
    /**
     * Stays -1 until a count is set; empty does not reset it.
     */
    public long contactCount = -1;

    public ContactAccount() {
    }

    public ContactAccount(Context context) {
        this.context = context;
    }

    public ContactAccount(Context context, String name, String type) {
        this(context, name, type, false);
    }

    public ContactAccount(Context context, String name, String type, boolean readOnly) {
        this.context = context;
        this.name = name;
        this.type = type;
        this.readOnly = readOnly;
        // The constructors taking name and type set the authority; the others leave it null until
        // setContactAuthority is called, and the sync methods then fall back to the contacts
        // authority.
        setContactAuthority();
    }

    public ContactAccount(ContactAccount other) {
        // Every field is copied, with context and icon shared with the other account rather than
        // duplicated.
        context = other.context;
        name = other.name;
        type = other.type;
        displayLabel = other.displayLabel;
        icon = other.icon;
        authority = other.authority;
        readOnly = other.readOnly;
        isSim = other.isSim;
        isDefault = other.isDefault;
        hidden = other.hidden;
        excluded = other.excluded;
        mSlave = other.mSlave;
        nameVisible = other.nameVisible;
        forcetotarget = other.forcetotarget;
        _manufacturer = other._manufacturer;
        _model = other._model;
        contactCount = other.contactCount;
    }

    /** Clears every value. */
    public final void empty() {
        name = null;
        type = null;
        displayLabel = null;
        icon = null;
        authority = null;
        // Context, nameVisible and contactCount keep their values.
        readOnly = isSim = isDefault = hidden = excluded = mSlave = false;
        forcetotarget = 0;
        _manufacturer = null;
        _model = null;
    }

    /** True when the account has neither name nor type. */
    public final boolean isEmpty() {
        // Null and empty strings count alike, so an account with only a type is not empty.
        return TextUtils.isEmpty(name) && TextUtils.isEmpty(type);
    }

    public final void setNameVisible(boolean visible) {
        nameVisible = visible;
    }

    /** Contacts accounts hold their data in the contacts provider. */
    public final void setContactAuthority() {
        authority = ContactsContract.AUTHORITY;
    }

    /** Takes the label and icon of the account type from its authenticator. */
    public final void setFullDataDescriptor() {
        // Without a context or a type there is no authenticator to look up.
        if (context == null || TextUtils.isEmpty(type)) {
            return;
        }
        for (AuthenticatorDescription description : AccountManager.get(context).getAuthenticatorTypes()) {
            if (type.equals(description.type)) {
                PackageManager pm = context.getPackageManager();
                // Label and icon are only filled when still unset, and a resource id of 0 means
                // the authenticator gives none.
                if (TextUtils.isEmpty(displayLabel) && description.labelId != 0) {
                    displayLabel = pm.getText(description.packageName, description.labelId, null);
                }
                if (icon == null && description.iconId != 0) {
                    icon = pm.getDrawable(description.packageName, description.iconId, null);
                }
                // Only the first authenticator whose type matches is used.
                break;
            }
        }
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final boolean isSim() {
        return isSim;
    }

    public final void setSim(boolean sim) {
        isSim = sim;
    }

    public final boolean isSlave() {
        return mSlave;
    }

    public final boolean isDefault() {
        return isDefault;
    }

    public final boolean isForceToTarget() {
        // Only the value 1 forces; 0 or 2 give false.
        return forcetotarget == 1;
    }

    public final long getContactCount() {
        return contactCount;
    }

    /**
     * The Android Account constructor rejects an empty name or type, so the sync methods below
     * need both set.
     */
    private Account toAccount() {
        return new Account(name, type);
    }

    public final void enableAutoSync(boolean enable) {
        // When authority is null the contacts provider authority is used, the same fallback as in
        // the two methods below.
        ContentResolver.setSyncAutomatically(toAccount(), authority != null ? authority : ContactsContract.AUTHORITY, enable);
    }

    public final void enableSyncable(boolean syncable) {
        ContentResolver.setIsSyncable(toAccount(), authority != null ? authority : ContactsContract.AUTHORITY, syncable ? 1 : 0);
    }

    public final boolean autoSyncEnabled() {
        return ContentResolver.getSyncAutomatically(toAccount(), authority != null ? authority : ContactsContract.AUTHORITY);
    }

    /** Accounts are the same when their names and types are. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ContactAccount)) {
            return false;
        }
        ContactAccount other = (ContactAccount) o;
        // TextUtils.equals treats two nulls as equal, so two accounts without name and type are
        // equal, matching hashCode, which gives 0 for each null part.
        return TextUtils.equals(name, other.name) && TextUtils.equals(type, other.type);
    }

    @Override
    public int hashCode() {
        // For example, name null and type t give t.hashCode(), while name n and type null give 31
        // times n.hashCode().
        return (name == null ? 0 : name.hashCode()) * 31 + (type == null ? 0 : type.hashCode());
    }

    @Override
    public String toString() {
        return "ContactAccount[name=" + name + ", type=" + type + ", readOnly=" + readOnly + ", default=" + isDefault + "]";
    }

    /** toString with every flag. */
    public final String toStringEx() {
        // Unlike toString, also lists label, sim, hidden, excluded, slave, forcetotarget,
        // manufacturer and model, but not the icon or count.
        return "ContactAccount[name=" + name + ", type=" + type + ", label=" + displayLabel + ", readOnly=" + readOnly
                + ", sim=" + isSim + ", default=" + isDefault + ", hidden=" + hidden + ", excluded=" + excluded
                + ", slave=" + mSlave + ", forcetotarget=" + forcetotarget + ", manufacturer=" + _manufacturer
                + ", model=" + _model + "]";
    }
}
