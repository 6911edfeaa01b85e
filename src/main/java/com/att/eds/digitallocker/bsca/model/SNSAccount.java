package com.att.eds.digitallocker.bsca.model;

/**
 * Corresponds to a SNSAccount object defined in an API JSON. May be used for creating, finding, or modifying
 * SNS Account associated with digital locker account
 *
 */
public class SNSAccount {

    /**
     * This is a plain holder. Every field stays null until set, and no value is validated or
     * normalised.
     */
    private String appId;
    private String snsAppId;
    private String snsUserId;
    private String snsPassword;
    private String snsAccountName;
    /**
     * This is boxed, so null means not provided, which is distinct from false.
     */
    private Boolean passwordAlwaysRequired;

    /**
     * getAppId()
     * @return Application ID associated with the SNS App ID
     */
    public String getAppId() {
        return appId;
    }

    /**
     * setAppId(String appId)
     * @param appId Application ID of the SNS App account
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * getSnsAppId()
     * @return App ID associated with the SNS account
     */
    public String getSnsAppId() {
        return snsAppId;
    }

    /**
     * setSnsAppId(String snsAppId)
     * @param snsAppId App ID of the SNS account
     */
    public void setSnsAppId(String snsAppId) {
        this.snsAppId = snsAppId;
    }

    /**
     * getSnsUserId()
     * @return User ID associated with the SNS account.
     */
    public String getSnsUserId() {
        return snsUserId;
    }

    /**
     * setSnsUserId(String snsUserId)
     * @param snsUserId User ID associated with the SNS account.
     */
    public void setSnsUserId(String snsUserId) {
        this.snsUserId = snsUserId;
    }

    /**
     * getSnsPassword()
     * @return Password associated with the SNS user id
     */
    public String getSnsPassword() {
        // The password is kept and returned as plain text, exactly as set.
        return snsPassword;
    }

    /**
     * setSnsPassword(String snsPassword)
     * @param snsPassword Password associated with the SNS user ID
     */
    public void setSnsPassword(String snsPassword) {
        this.snsPassword = snsPassword;
    }

    /**
     * getSnsAccountName()
     * @return user readable name for this SNS account.
     */
    public String getSnsAccountName() {
        return snsAccountName;
    }

    /**
     * setSnsAccountName()
     * @param snsAccountName User readable name for this SNS account.
     */
    public void setSnsAccountName(String snsAccountName) {
        this.snsAccountName = snsAccountName;
    }

    /**
     * getPasswordAlwaysRequired()
     * @return true if password is always required for this SNS account.
     */
    public Boolean getPasswordAlwaysRequired() {
        return passwordAlwaysRequired;
    }

    /**
     * setPasswordAlwaysRequired()
     * @param passwordAlwaysRequired True to require password for this SNS account.
     */
    public void setPasswordAlwaysRequired(Boolean passwordAlwaysRequired) {
        // Passing null clears the setting back to not provided.
        this.passwordAlwaysRequired = passwordAlwaysRequired;
    }

}
