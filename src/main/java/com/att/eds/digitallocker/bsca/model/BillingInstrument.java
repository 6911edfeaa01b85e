/*
 * Holds one billing instrument: its payment method, whether it is the one currently billed, its
 * instrument type, a ctn and a profile name, with a copy constructor for duplicating an instance.
 */
package com.att.eds.digitallocker.bsca.model;

/**
 * The billing instrument types are -
 * 1. PRIMARY-MAINCTN
 * 2. NEW-WIRELESSNUMBER
 * 3. CURRENT-BILLED
 */
public class BillingInstrument{

    public static final String PRIMARY_MAINCTN = "PRIMARY-MAINCTN";
    public static final String NEW_WIRELESSNUMBER = "NEW-WIRELESSNUMBER";
    public static final String CURRENT_BILLED = "CURRENT-BILLED";

    /**
     * Values for paymentMethod; the same strings appear as constants in GetSubscription.
     */
    public static final String PAYMENT_METHOD_CARD = "card";
    public static final String PAYMENT_METHOD_CTN = "ctn";

    /**
     * Either card or ctn.
     */
    private String paymentMethod;
    /**
     * Whether this is the instrument currently billed, defaults to false.
     */
    private boolean isCurrentlyBilled = false;
    /**
     * Billing Instrument can be PRIMARY-MAINCTN or NEW-WIRELESSNUMBER
     */
    private String instrumentType;
    private String ctn;
    /**
     * The name of the profile the user has selected
     */
    private String profileName;

    public BillingInstrument(){

    }

    /**
     * Copies all five fields one by one; Strings are immutable, so either instance can later
     * change a field without affecting the other. A null argument throws NullPointerException.
     */
    public BillingInstrument(BillingInstrument paymentMethodType){
        this.paymentMethod = paymentMethodType.paymentMethod;
        this.isCurrentlyBilled = paymentMethodType.isCurrentlyBilled;
        this.instrumentType = paymentMethodType.instrumentType;
        this.ctn = paymentMethodType.ctn;
        this.profileName = paymentMethodType.profileName;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    /**
     * Returns the primitive field boxed, so the result is never null.
     */
    public Boolean isCurrentlyBilled() {
        return isCurrentlyBilled;
    }

    /**
     * A null argument throws NullPointerException when it is unboxed into the primitive field.
     */
    public void setCurrentlyBilled(Boolean currentlyBilled) {
        isCurrentlyBilled = currentlyBilled;
    }

    public String getInstrumentType() {
        return instrumentType;
    }

    public void setInstrumentType(String instrumentType) {
        this.instrumentType = instrumentType;
    }

    public String getCtn() {
        return ctn;
    }

    public void setCtn(String ctn) {
        this.ctn = ctn;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }
}
