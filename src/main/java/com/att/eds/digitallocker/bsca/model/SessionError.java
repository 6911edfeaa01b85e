package com.att.eds.digitallocker.bsca.model;

/**
 * A session-level error that the service returns with a response (for example a locked account
 * or terms to accept); the app reacts to its type.
 */
public class SessionError {

    public enum Type {
        INVALID_CREDENTIALS,
        ACCOUNT_HARD_LOCKED,
        ACCOUNT_SOFT_LOCKED,
        CONTACT_CUSTOMER_SERVICE,
        DIRTY_PASSWORD,
        OVER_QUOTA,
        CREDIT_CARD_ISSUE,
        VALIDATE_EMAIL,
        UPDATED_TC,
        CLIENT_VERSION_OBSOLETE,
        IS_OUTAGE,
        UNKNOWN
    }

    private Type type;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
