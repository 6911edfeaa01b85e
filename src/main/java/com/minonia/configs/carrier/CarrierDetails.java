/*
 * Holds one carrier's settings as read from a carrier configuration: display and operator names,
 * country codes, a set of service and policy URLs, login and registration switches, and per-media
 * feature flags. The object starts with the defaults from its field initialisers and is filled in
 * one setter call at a time, so any value that is never set keeps its default. Boolean attributes
 * that arrive as text go through String setters that parse them, while the media flags take ready
 * booleans. toString joins every field into one line for logging.
 */
package com.minonia.configs.carrier;

public class CarrierDetails {

    /**
     * Unlike the other text fields this one has no initialiser, so it stays null until
     * setUpgradeUrl is called, and toString then prints "null" for it.
     */
    private String        upgradeUrl;

    /**
     * Self registration modes; setSelfReg maps the lower-case names "sms", "web" and "native" onto
     * these constants.
     */
    public enum SelfReg {
        SMS,
        WEB,
        NATIVE
    }

    /**
     * Text fields default to the empty string, so a getter still returns a non-null value when the
     * source omits the attribute, unless a setter was explicitly given null.
     */
    private String        displayName                  = "";
    private String        opCo                         = "";
    private boolean       enableMsisdnEnrichment       = false;                         // allowMSISDNEnrichedAuth

    /**
     * SMS is kept when the source gives no registration mode, or gives one that setSelfReg does
     * not recognise.
     */
    private SelfReg       selfReg                      = SelfReg.SMS;

    private String        regUrl                       = "";
    private boolean       browseable                   = false;
    private String        country                      = "";
    /**
     * Zero stands for an MCC that was never set.
     */
    private int           mcc                          = 0;
    private String        icc                          = "";
    private String        service                      = "";

    private String        helpUrl                      = "";
    private String        forgetPasswordUrl            = "";
    private String        resetPasswordUrl             = "";
    private String        tenantId                     = "";

    private String        atpUrl                       = "";

    private String        nabUrl                       = "";

    private String        grantType                    = "";

    private String        tandcUrl                     = "";

    private String        privacyPolicyUrl             = "";

    private String        ssoLoginUrl                  = "";
    private String        ssoRedirectUrl               = "";
    private String        notifierUrl                  = "";
    private String        eulaUrl                      = "";
    private boolean       disablePasswordVerification  = false;

    /**
     * Media flags start enabled, so a feature stays on unless its setter is explicitly called with
     * false.
     */
    private boolean       photosEnabled                = true;
    private boolean       videosEnabled                = true;
    private boolean       musicEnabled                 = true;
    private boolean       documentsEnabled             = true;
    private boolean       contactsEnabled              = true;
    private boolean       messagesEnabled              = true;
    private boolean       callsEnabled                 = true;
    /**
     * Unlike the media flags, this switch starts off and only becomes true through
     * setAccountProvision.
     */
    private boolean       accountProvision             = false;

    /**
     * Leaves every field at its initialiser value.
     */
    public CarrierDetails() {
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final void setDisplayName(final String value) {
        this.displayName = value;
    }

    public final String getOpCo() {
        return opCo;
    }

    public final void setOpCo(final String value) {
        this.opCo = value;
    }

    public final String getRegUrl() {
        return regUrl;
    }

    public final void setRegUrl(final String value) {
        this.regUrl = value;
    }

    public final String getCountry() {
        return country;
    }

    public final void setCountry(final String value) {
        this.country = value;
    }

    public final int getMcc() {
        return mcc;
    }

    public final void setMcc(final int value) {
        this.mcc = value;
    }

    public final String getIcc() {
        return icc;
    }

    public final void setIcc(final String value) {
        this.icc = value;
    }

    /**
     * False unless setBrowseable received "true" in some letter case.
     */
    public final boolean getBrowseable() {
        return browseable;
    }

    /**
     * The text is parsed with Boolean.parseBoolean: "true" in any letter case gives true, while
     * "yes", "1", an empty string or null all give false.
     */
    public final void setBrowseable(final String value) {
        this.browseable = Boolean.parseBoolean(value);
    }

    public final void setService(final String value) {
        this.service = value;
    }

    public final String getService() {
        return service;
    }

    public final void setGrantType(final String value) {
        this.grantType = value;
    }

    public final String getGrantType() {
        return grantType;
    }

    public final void setAtpUrl(final String value) {
        this.atpUrl = value;
    }

    public final String getAtpUrl() {
        return atpUrl;
    }

    public final void setNabUrl(final String value) {
        this.nabUrl = value;
    }

    public final String getNabUrl() {
        return nabUrl;
    }

    public final void setHelpUrl(final String value) {
        this.helpUrl = value;
    }

    public final String getHelpUrl() {
        return helpUrl;
    }

    public final void setTandcUrl(final String value) {
        this.tandcUrl = value;
    }

    public final String getTandcUrl() {
        return tandcUrl;
    }

    public final void setPrivacyPolicyUrl(final String value) {
        this.privacyPolicyUrl = value;
    }

    public final String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public final void setForgetPasswordUrl(final String value) {
        this.forgetPasswordUrl = value;
    }

    public final void setResetPasswordUrl(final String value) {
        this.resetPasswordUrl = value;
    }

    public final String getForgetPasswordUrl() {
        return forgetPasswordUrl;
    }

    public final String getResetPasswordUrl() {
        return resetPasswordUrl;
    }

    /**
     * Parsed the same way as setBrowseable, so only a case-insensitive "true" sets the flag.
     */
    public final void setDisablePasswordVerification(final String value) {
        this.disablePasswordVerification = Boolean.parseBoolean(value);
    }

    public final boolean getDisablePasswordVerification() {
        return disablePasswordVerification;
    }

    public final void setTenantId(final String value) {
        this.tenantId = value;
    }

    public final String getTenantId() {
        return tenantId;
    }

    /**
     * Parsed like setBrowseable, so the flag stays false for any value other than a
     * case-insensitive "true".
     */
    public final void setEnableMsisdnEnrichment(final String value) {
        this.enableMsisdnEnrichment = Boolean.parseBoolean(value);
    }

    public final boolean getEnableMsisdnEnrichment() {
        return enableMsisdnEnrichment;
    }

    /**
     * Sets the self registration type from "sms", "web" or "native"; other values keep the current type.
     * 
     * @param value
     *            self registration type name
     */
    public final void setSelfReg(final String value) {
        // Matching is case sensitive: "Web" or "SMS" match nothing and leave the current mode
        // unchanged. Null also leaves it unchanged, because the literal is the receiver of equals.
        if ("sms".equals(value)) {
            selfReg = SelfReg.SMS;
        } else if ("web".equals(value)) {
            selfReg = SelfReg.WEB;
        } else if ("native".equals(value)) {
            selfReg = SelfReg.NATIVE;
        }
    }

    /**
     * Never null: the field starts at SMS, and setSelfReg only ever assigns one of the enum
     * constants.
     */
    public final SelfReg getSelfReg() {
        return selfReg;
    }

    public final boolean getPhotosEnabled() {
        return photosEnabled;
    }

    /**
     * The media flag setters take a boolean, so the caller converts element text itself before
     * calling them.
     */
    public final void setPhotosEnabled(final boolean value) {
        this.photosEnabled = value;
    }

    public final boolean getVideosEnabled() {
        return videosEnabled;
    }

    public final void setVideosEnabled(final boolean value) {
        this.videosEnabled = value;
    }

    public final boolean getMusicEnabled() {
        return musicEnabled;
    }

    public final void setMusicEnabled(final boolean value) {
        this.musicEnabled = value;
    }

    public final boolean getDocumentsEnabled() {
        return documentsEnabled;
    }

    public final void setDocumentsEnabled(final boolean value) {
        this.documentsEnabled = value;
    }

    public final boolean getContactsEnabled() {
        return contactsEnabled;
    }

    public final void setContactsEnabled(final boolean value) {
        this.contactsEnabled = value;
    }

    public final boolean getMessagesEnabled() {
        return messagesEnabled;
    }

    public final void setMessagesEnabled(final boolean value) {
        this.messagesEnabled = value;
    }

    public final boolean getCallsEnabled() {
        return callsEnabled;
    }

    public final void setCallsEnabled(final boolean value) {
        this.callsEnabled = value;
    }

    /**
     * Parsed like setBrowseable, so only a case-insensitive "true" turns this switch on.
     */
    public final void setAccountProvision(final String value) {
        this.accountProvision = Boolean.parseBoolean(value);
    }

    public final void setSsoLoginUrl(final String value) {
        this.ssoLoginUrl = value;
    }

    public final void setNotifierUrl(final String value) {
        this.notifierUrl = value;
    }

    public final String getSsoLoginUrl() {
        return ssoLoginUrl;
    }

    public final void setSsoRedirectUrl(final String value) {
        this.ssoRedirectUrl = value;
    }

    /**
     * This is the only assignment that can replace the null default of upgradeUrl.
     */
    public final void setUpgradeUrl(final String value) {
        this.upgradeUrl = value;
    }

    public final void setEulaUrl(final String value) {
        this.eulaUrl = value;
    }

    @Override
    public String toString() {
        /* Format the output with all the properties */
        StringBuffer sb = new StringBuffer();
        // super.toString gives the class name and hash code, so each line starts with the
        // instance's identity. The labels keep their m prefixes, and any field holding null is
        // printed as "null" rather than causing an exception.
        sb.append(super.toString()).append(": DisplayName: ").append(displayName).append(", OpCo: ").append(opCo)
                .append(", RegUrl: ").append(regUrl).append(", Browseable: ").append(browseable).append(", Country: ")
                .append(country).append(", mcc: ").append(mcc).append(", mIcc: ").append(icc).append(", mService: ")
                .append(service).append(", mGrantType: ").append(grantType).append(", mAtpURL: ").append(atpUrl)
                .append(", mNabURL: ").append(nabUrl).append(", mHelpURL: ").append(helpUrl).append(", mTandcURL: ")
                .append(tandcUrl).append(", mPrivacyPolicyURL: ").append(privacyPolicyUrl)
                .append(", mEnableMsisdnEnrichment: ").append(enableMsisdnEnrichment).append(", mSelfReg: ")
                .append(selfReg).append(", mForgetPasswordURL: ").append(forgetPasswordUrl)
                .append(", mResetPasswordURL: ").append(resetPasswordUrl).append(", mDisablePasswordVerfication: ")
                .append(disablePasswordVerification).append(", mTenantId: ").append(tenantId)
                .append(", photosEnabled: ").append(photosEnabled).append(", videosEnabled: ").append(videosEnabled)
                .append(", musicEnabled: ").append(musicEnabled).append(", documentsEnabled: ").append(documentsEnabled)
                .append(", contactsEnabled: ").append(contactsEnabled).append(", messagesEnabled: ")
                .append(messagesEnabled).append(", callsEnabled: ").append(callsEnabled).append(", accountProvision: ")
                .append(accountProvision).append(", mSSOLoginURL: ").append(ssoLoginUrl).append(", mNotifierUrl: ")
                .append(notifierUrl).append(", mSSORedirectURL: ").append(ssoRedirectUrl).append(", mUpgradeUrl: ")
                .append(upgradeUrl).append(", mEulaURL: ").append(eulaUrl);
        // The buffer is local to this call, so the returned string is simply the joined text of
        // all fields at the moment of the call.
        return sb.toString();

    }
}
