/*
 * Carries an SDK failure as a checked exception made of an ErrorCode category, an HTTP status, a
 * numeric server error code and a text message, where 0 in either numeric field means unset. The
 * constructors fill these from plain values, from a server code given as text, or from another
 * exception, copying all three codes when that exception is itself a CloudSDKException. Callers
 * can later append text with addToMessage and set the HTTP status once with updateHttpCode, and
 * getMessage joins the code and the message into one string.
 */
package com.minonia.cloudsdk.api;

import android.text.TextUtils;

import java.io.Serializable;

public class CloudSDKException extends Exception implements Serializable {

    private static final long serialVersionUID = 3836767764528777669L;

    /**
     * Category of the failure, assigned by every constructor.
     */
    protected ErrorCode mCode;
    /**
     * HTTP status of the failed call; 0 means none was given, which updateHttpCode relies on.
     */
    protected int mHttpCode;
    protected int mServerErrorCode = 0;
    /**
     * Detail text; it stays null in the constructors that take no message, and getMessage then
     * prints it as "null".
     */
    protected String mMessage;

    /**
     * The wrapped cause is kept here rather than passed to Exception as its cause, so getCause
     * does not return it; read it with getException.
     */
    private Exception mException;

    /**
     * Failure categories held in mCode and returned by getCode.
     */
    public enum ErrorCode {

        ERR_NOT_IMPLEMENTED,
        ERR_LOST_CONN,
        ERR_PARS_XML,
        ERR_PARS_DATE,
        ERR_PARS_LONG,
        ERR_PARS_INT,
        ERR_CONN,
        ERR_IO,
        ERR_IO_RETRY,
        ERR_XML,
        ERR_CP,
        ERR_FILENOTFOUND,
        ERR_URL,
        ERR_HTTP_CODE,
        ERR_HTTP_ABORT,
        ERR_SDCARD_UNMOUNTED,
        ERR_NO_ALGORITHM,
        ERR_KEY_MANAGAMENT,
        ERR_SECURITY,
        ERR_CAST,
        ERR_BOUNDS,
        ERR_ILLEGAL,

        ERR_MSG_UNABLE_RUN_PROVISIOING,

        ERR_EMAIL_EMPTY,

        ERR_ONE_TOUCH_TOKEN,
        ERR_ONE_TOUCH_TOKEN_USER_CANCEL,
        ERR_ONE_TOUCH_SSO_TOKEN_OBSERVING,

        ERR_SPG_UPGRADE,
        ERR_SPG_UPGRADE_DONE,
        ERR_GENERIC,
        ERR_OPERATION_IN_PROGRESS,
        ERR_NO_SPACE,
        ERR_OUT_OF_MEMORY,

        ERR_UNABLE_SEND_FB,
        ERR_UNABLE_CONNECT_FB,
        ERR_CANNOT_LOGIN_FB,
        ERR_CANNOT_LOGOUT_FB,
        ERR_UNABLE_SEND_MS,
        ERR_UNABLE_CONNECT_MS,
        ERR_CANNOT_LOGIN_MS,
        ERR_CANNOT_LOGOUT_MS,

        ERR_UNABLE_SEND,
        ERR_UNABLE_CONNECT,
        ERR_CANNOT_LOGIN,

        ERR_CANNOT_CHECK_LOGGIN,

        ERR_NO_TMP_SPACE,
        ERR_FILE_TOO_LARGE,
        ERR_CARD_NOT_INSERTED,
        ERR_COULDNT_DOWN,
        ERR_COULDNT_UPLOAD,
        ERR_COULDNT_UPLOAD_NEED_TO_LOG_IN,
        ERR_ANDROID_NOTSUPPORT,

        ERR_CALLBACK_CANCELLED,

        ERR_FILE_NOT_FOUND_TRANSCODED,
        ERR_FILE_NOT_FOUND_TRANSCODED_PLAY,
        ERR_FILE_NOT_FOUND_TRANSCODED_FOR_SENDING,
        ERR_FILE_NOT_FOUND_TRANSCODED_PROCESSING,
        ERR_FILE_NOT_FOUND_TRANSCODED_FAILED,

        ERR_CANT_RESTORE_DOWNLOAD_IN_PROGRESS,
        ERR_CANT_DOWNLOAD_RESTORE_IN_PROGRESS,
        ERR_CANT_RESTORE_RESTORE_IN_PROGRESS,
        ERR_CANT_TRANSFER_RESTORE_IN_PROGRESS,
        ERR_CANT_TRANSFER_DOWNLOAD_IN_PROGRESS,
        ERR_CANT_TRANSFER_BACKUP_IN_PROGRESS,

        ERR_WIFI_LOGIN_SCREEN_REQUIRED,

        ERR_CONNECTION_ERR_HANDLING,

        ERR_SONG_TOO_LARGE,
        ERR_VIDEO_TOO_LARGE,

        ERR_NEED_CLEAR_CACHE_THUMBNAILS,
        ERR_PERMISSIONS_VIRUS,
        ERR_PERMISSIONS_COPYRIGHT_SEND,
        ERR_UNRECOGNIZED_FILE_TYPE,

        // Backup Status
        ERR_BACKUP_ABORTED,
        ERR_BACKUP_ABORTED_DOWNLOAD_IN_PROGRESS,
        ERR_BACKUP_ABORTED_NO_WIFI,
        ERR_BACKUP_ON_MOBILE,
        ERR_CANCEL_QUEUE,
        ERR_INVALID_INSTANCE,
        MISSING_PERMISSION,
        OPERATION_FAILED,
        OPERATION_UNAUTHORIZED,
        INVALID_PARAMETER,
        OPERATION_PAUSED,
        OPERATION_CANCELED,
        OTHER_EXCEPTION,
        ERR_MAINTENANCE_MODE,
        ERR_FILE_CONTENT_TOO_LARGE,
        ERR_REMOTE_SYNC_CONNECTION,
        ERR_FORBIDDEN,
        INVALID_ACCESS_INFO,
        ERR_PERMISSION_DENIED,
        ERR_CLIENT_CONFIGURATION_MISSING,
        ERR_MATCHING_CHECKSUM,
        ERR_DUPLICATED,
    }

    //
    // / Description: CloudSDKException API constructor
    // /
    //
    public CloudSDKException(ErrorCode code, String message) {
        this.mCode = code;
        this.mMessage = message;
        this.mHttpCode = 0;
        this.mServerErrorCode = 0;
    }

    //
    // / Description: CloudSDKException API constructor
    // /
    //
    public CloudSDKException(ErrorCode code, Exception error) {
        // error must not be null, because its message is read before anything else.
        this.mException = error;
        this.mMessage = error.getMessage();
        // For a wrapped CloudSDKException the code argument is ignored and all three codes are
        // copied; its text comes through the overridden getMessage, so wrapping (ERR_IO, "disk")
        // stores "Abnormal situation Code ERR_IO/ disk".
        if (error instanceof CloudSDKException) {
            CloudSDKException e = (CloudSDKException) error;
            this.mCode = e.getCode();
            this.mHttpCode = e.getHttpCode();
            this.mServerErrorCode = e.getServerCode();
        } else {
            this.mCode = code;
            this.mHttpCode = 0;
            this.mServerErrorCode = 0;
        }
    }

    //
    // / Description: CloudSDKException API constructor
    // /
    //
    public CloudSDKException(Exception error) {
        // OTHER_EXCEPTION is used only when error is not a CloudSDKException.
        this(ErrorCode.OTHER_EXCEPTION, error);
    }

/*
 * Description: CloudSDKException API constructor
 */

    public CloudSDKException(ErrorCode code) {
        this.mCode = code;
        this.mHttpCode = 0;
        this.mServerErrorCode = 0;
    }

/*
 * Description: CloudSDKException API constructor
 */

    public CloudSDKException(ErrorCode code, int httpCode) {
        this.mCode = code;
        this.mHttpCode = httpCode;
        this.mServerErrorCode = 0;
    }

 /*
 * Description: CloudSDKException API constructor
 */
    public CloudSDKException(ErrorCode code, int httpCode, int serverErrorCode, String message) {
        this.mCode = code;
        this.mHttpCode = httpCode;
        this.mMessage = message;
        this.mServerErrorCode = serverErrorCode;
    }

     /*
     * Description: CloudSDKException API constructor
     */

    public CloudSDKException(ErrorCode code, int httpCode, String serverErrorCode, String message) {
        this.mCode = code;
        this.mHttpCode = httpCode;
        this.mMessage = message;
        // Empty or null text gives 0; otherwise the text must parse as an integer, so "1024" gives
        // 1024, and any other text makes Integer.valueOf throw NumberFormatException out of the
        // constructor.
        if (!TextUtils.isEmpty(serverErrorCode))
            this.mServerErrorCode = Integer.valueOf(serverErrorCode);
        else
            this.mServerErrorCode = 0;
    }

    @Override
    public String getMessage() {
        // Code ERR_CONN with message "timeout" gives "Abnormal situation Code ERR_CONN/ timeout";
        // a null message prints as "null".
        return "Abnormal situation Code " + mCode + "/ " + mMessage;
    }

    //
    // / Description: Set the Message error with additional Info
    // /
    //
    public void addToMessage(String addMessage) {
        // Appends with no separator, and a null message is replaced, so the text never starts with
        // "null".
        if (mMessage == null) {
            mMessage = addMessage;
        }
        else {
            mMessage += addMessage;
        }
    }

    //
    // / Description: Getter to accessing the code error Info
    // /
    //
    public ErrorCode getCode() {
        return mCode;
    }

    //
    // / Description: Getter accessing the Http Code
    // /
    //
    public int getHttpCode() {
        return mHttpCode;
    }

public Exception getException() {
        return this.mException;
    }

    protected void setException(Exception exception) {
        this.mException = exception;
    }

    /**
     * Server error code from the constructors that take one, or copied from a wrapped
     * CloudSDKException; 0 when none was given.
     */
    public int getServerCode() {
        return this.mServerErrorCode;
    }

    /*
     * To update the HttpCode, only if it has not been set yet
     */

    protected void updateHttpCode(int httpCode) {
        // Only the first nonzero status is kept: after the constructor received 404,
        // updateHttpCode(500) leaves 404, while a status of 0 becomes 500.
        if (mHttpCode == 0) {
            mHttpCode = httpCode;
        }
    }

}
