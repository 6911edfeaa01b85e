package com.bridato.syncdrive.android.ui.nab.model;

/**
 * A phone number (MDN) of the account and whether it has been verified. Two entries are equal
 * when their numbers are; the number is what a spinner shows.
 */
public class AccountMdn
{
    private String mdn;

    private boolean verificationstaus;

    public String getMdn()
    {
        return mdn;
    }

    public void setMdn(String mdn)
    {
        this.mdn = mdn;
    }

    public boolean isVerified()
    {
        return verificationstaus;
    }

    public void setVerificationstaus(boolean verified)
    {
        this.verificationstaus = verified;
    }

    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof AccountMdn))
        {
            return false;
        }
        String otherMdn = ((AccountMdn) other).mdn;
        return mdn == null ? otherMdn == null : mdn.equals(otherMdn);
    }

    @Override
    public int hashCode()
    {
        return mdn == null ? 0 : mdn.hashCode();
    }

    @Override
    public String toString()
    {
        return mdn;
    }
}
