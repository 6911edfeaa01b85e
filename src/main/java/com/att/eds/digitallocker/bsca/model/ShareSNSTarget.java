package com.att.eds.digitallocker.bsca.model;

/**
 * Corresponds to ShareSNSTarget object defined in an API JSON. May be used for sharing files
 * with an SNS account.
 *
 */
public class ShareSNSTarget {

    /**
     * The fields are package-private, so code in this package can read and write them without the
     * accessors.
     */
    String snsAppId;
    String snsUserId;
    /**
     * This is boxed, so null means not specified, which is distinct from false.
     */
    Boolean asLink;

    /**
     * ShareSNSTarget Constructor
     */
    public ShareSNSTarget() {

    }

    /**
     * getSnsAppId()
     * @return the app ID that is associated with this SNS account
     */
    public String getSnsAppId() {
        return snsAppId;
    }

    /**
     * setSnsAppId(String snsAppId)
     * @param snsAppId the app ID that is associated with this SNS account
     */
    public void setSnsAppId(String snsAppId) {
        this.snsAppId = snsAppId;
    }

    /**
     * getSnsUserId()
     * @return the user ID that is associated with this SNS account
     */
    public String getSnsUserId() {
        return snsUserId;
    }

    /**
     * setSnsUserId(String snsUserId)
     * @param snsUserId the user ID that is associated with this SNS account
     */
    public void setSnsUserId(String snsUserId) {
        this.snsUserId = snsUserId;
    }

    /**
     * getAsLink()
     * @return True if the file is shared as a link in an SNS message
     */
    public Boolean getAsLink() {
        return asLink;
    }

    /**
     * setAsLink(Boolean asLink)
     * @param asLink True if the file is shared as a link in an SNS message
     */
    public void setAsLink(Boolean asLink) {
        this.asLink = asLink;
    }

}
