/*
 * Immutable value for one contacts account. Its identity for equals and hashCode is the pair of
 * account name and type; the display name and both flags are ignored. That lets it serve as the
 * key of a map that counts contacts per account.
 */
package com.vallevel.api.sync.launcher;

/**
 * A contacts account of the device, as the sync launcher shows it.
 */
public class SyncAccount {

    private final String accountDisplayName;
    private final String accountName;
    private final String accountType;
    private final boolean isDefault;
    private final boolean isReadWrite;

    public SyncAccount(String accountDisplayName, String accountName, String accountType, boolean isDefault, boolean isReadWrite) {
        this.accountDisplayName = accountDisplayName;
        this.accountName = accountName;
        this.accountType = accountType;
        this.isDefault = isDefault;
        this.isReadWrite = isReadWrite;
    }

    public String getAccountDisplayName() {
        return accountDisplayName;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isReadWrite() {
        return isReadWrite;
    }

    /**
     * Returns the same value as isReadWrite, under a getter-style name.
     */
    public boolean getIsReadWrite() {
        return isReadWrite;
    }

    /** Accounts are the same when their names and types are. */
    @Override
    public boolean equals(Object o) {
        // Two null names match, and so do two null types. Accounts with no name and no type are
        // therefore equal whatever their display names, which is how the phone's own contacts
        // collapse into one key.
        if (!(o instanceof SyncAccount)) {
            return false;
        }
        SyncAccount other = (SyncAccount) o;
        return (accountName == null ? other.accountName == null : accountName.equals(other.accountName))
                && (accountType == null ? other.accountType == null : accountType.equals(other.accountType));
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, counting null as 0, so accounts that
        // are equal always hash alike.
        return (accountName == null ? 0 : accountName.hashCode()) * 31 + (accountType == null ? 0 : accountType.hashCode());
    }
}
