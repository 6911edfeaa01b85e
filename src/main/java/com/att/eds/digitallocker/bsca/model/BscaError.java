/*
 * Carries one error as a numeric code, a message and a displayable flag, and defines the named
 * codes that callers compare getErrorCode() against. Header comments group the codes into general
 * call errors, validation routine errors and service call errors. A block of values in the tens of
 * thousands follows, with no header.
 */
package com.att.eds.digitallocker.bsca.model;

public class BscaError {
    /**
     * BSCA ERROR CODES
     */
    public static final int INVALID_XDAC_KEY = 100;
    public static final int SERVICE_TEMPORARILY_UNAVAILABLE = 101;
    public static final int METHOD_NOT_SUPPORTED = 102;
    public static final int VERSION_NOT_SUPPORTED = 103;
    public static final int INVALID_AUTHENTICATION = 104;
    public static final int AUTHENTICATION_MISSING = 105;
    public static final int MALFORMED_XML_MESSAGE = 106;
    public static final int INVALID_ID = 107;
    public static final int MISSING_CALL_PARAMETER = 108;
    public static final int INVALID_OBJECT_NAME = 109;
    public static final int ACCESS_DENIED_FOR_OBJECT = 110;
    public static final int OBJECT_ALREADY_EXISTS = 111;
    public static final int LIMIT_EXCEEDS_PERMITTED_NUMBER = 112;
    public static final int MARKER_OUT_OF_BOUNDS = 113;
    public static final int OBJECT_TOO_SMALL = 117;
    public static final int SESSION_EXPIRED = 118;
    public static final int OBJECT_TOO_LARGE = 118;
    public static final int UPLOAD_TOKEN_EXPIRED = 119;
    public static final int UPLOAD_TOKEN_ALREADY_USED = 120;
    public static final int TTL_OUT_OF_RANGE = 121;
    public static final int ERROR_CTN_ID = 122;
    public static final int EXCEEDED_REACTIVATION_LIMIT = 125;

    /**
     * BSCA VALIDATION ROUTINE ERROR CODES
     */
    public static final int CAPTCHA_PHRASE = 201;
    public static final int USERID_ALREADY_EXISTS = 202;
    public static final int INVALID_USER_ID = 203;
    public static final int INVALID_PASSWORD = 204;
    public static final int ID_NOT_AUTHORIZED_INT = 205;
    /**
     * The only String code: its dotted form cannot fit in the int errorCode, so it is compared as
     * text, while ID_NOT_AUTHORIZED_INT gives the plain 205 form.
     */
    public static final String ID_NOT_AUTHORIZED = "205.4";
    public static final int INVALID_REQUEST = 206;
    public static final int DATA_VALIDATION_ERROR = 206;
    public static final int SNS_USER_UNAUTHORIZED = 229;
    public static final int UPDATE_PROFILE_FAILED = 227;
    public static final int ACCOUNT_LOCKED_TOO_MANY_RESETS = 225;
    public static final int PIN_GOT_EXPIRED = 222;
    public static final int EMAIL_ALREADY_VALIDATED = 236;
    public static final int EMAIL_VALIDATION_NOT_REQUESTED = 237;
    public static final int NO_TOKEN_REQUESTED_TO_VALIDATE = 232;
    public static final int TOKEN_EXPIRED = 233;
    public static final int INCORRECT_TOKEN = 234;


    /**
     * BSCA SERVICE CALL ERROR CODES
     */
    public static final int CTN_ALREADY_ASSIGNED = 265;
    public static final int INVALID_ATT_CTN = 263;
    public static final int INVALID_EMAIL_ID = 283;
    public static final int HASH_KEY_EXPIRED = 309;
    public static final int ATT_ID_INVALID = 507;
    public static final int UNHANDLED_INTERNAL_EXCEPTION = 304;
    public static final int HASH_KEY_INVALID = 307;
    public static final int CTN_INSUFFICIENT_BALANCE = 317;
    public static final int CTN_LOCKED = 320;
    public static final int CREDIT_CARD_INSUFFICIENT_BALANCE = 321;
    public static final int INVALID_CREDIT_CARD = 318;
    public static final int REASON_CODE_NOT_ALLOWED = 319;
    public static final int PRIMARY_EMAIL_ADDRESS_NOT_AVAILABLE = 308;
    public static final int GUID_NOT_AVAILABLE = 315;
    public static final int UNABLE_TO_COMMUNICATE_WITH_ESSD = 312;
    public static final int OVERSPENDING_LIMIT = 316;
    public static final int VALID_ACTION_TO_BE_PREFORMED_MUST_BE_SPECIFIED = 310;
    /**
     * Listed in the service-call group, but its value 139 falls in the numeric range of the first
     * group.
     */
    public static final int BSCA_3S_SESSION_EXPIRED = 139;
    public static final int FACEBOOK_AUTHENTICATION_ERROR = 410;
    public static final int QUOTA_EXCEEDS = 811;
    public static final int EXCEED_ALLOW_QUOTA = 752;

    /**
     * No group header covers these, and they sit far above every grouped code (the highest there
     * is 811), so they cannot collide with those.
     */
    public static final int NETWORK_ERROR = 13001;
    public static final int INVALID_DOWNSTREAM_RESPONSE = 13002;
    public static final int INVALID_ID_FORMAT = 15002;
    public static final int INVALID_PASSWORD_FORMAT = 15003;
    public static final int SERVER_ERROR = 14500;
    public static final int UNAUTHORIZED = 14401;
    public static final int SESSION_ERROR = 15001;
    public static final int UNKNOWN_ERROR = 98765;

    /**
     * Stays 0 until set, a value no constant here uses, so an unset code can be told apart from
     * every named code.
     */
    private int errorCode;
    private String errorMsg;
    /**
     * Defaults to false, so a message counts as not displayable unless
     * setErrorMsgDisplayable(true) is called.
     */
    private boolean isErrorMsgDisplayable = false;

    public BscaError(){

    }
    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode){
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg){
        this.errorMsg = errorMsg;
    }

    public boolean isErrorMsgDisplayable() {
        return isErrorMsgDisplayable;
    }

    public void setErrorMsgDisplayable(boolean isErrorMsgDisplayable) {
        this.isErrorMsgDisplayable = isErrorMsgDisplayable;
    }

    @Override
    public String toString(){
        // Falls back to a fixed generic sentence when errorMsg was never set or was set to null,
        // so the result is never null.
        return ((errorMsg == null) ? "Sorry, an error occurred" : errorMsg);
    }
}
