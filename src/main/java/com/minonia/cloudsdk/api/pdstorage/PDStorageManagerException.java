/*
 * Reports storage failures as a CloudSDKException and, for the constructors that receive a server
 * code together with an HTTP code, normalizes them. wrapServerErrorCode runs after the parent
 * constructor has run. It first swaps in a message from the shared CloudSDKShareObjectImpl
 * instance when one exists for the server code. A switch on the server code then passes a fixed
 * HTTP status to updateHttpCode and sometimes replaces the error code or message. Finally any 401
 * result is turned into an unauthorized error, and the remaining constructors only delegate to the
 * parent.
 */
package com.minonia.cloudsdk.api.pdstorage;

import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;

/**
 * Exception raised by PDStorageManager operations.
 *
 */
public class PDStorageManagerException extends CloudSDKException {
    /**
     * Generated SUID constant
     */
    private static final long serialVersionUID = 1L;

    /**
     * @see CloudSDKException#CloudSDKException(Exception)
     */
    public PDStorageManagerException(Exception ex) {
        super(ex);
    }

    /**
     * @see CloudSDKException#CloudSDKException(CloudSDKException.ErrorCode,
     *      Exception)
     */
    public PDStorageManagerException(CloudSDKException.ErrorCode code, Exception ex) {
        super(code, ex);
    }

    /**
     * @see CloudSDKException#CloudSDKException(CloudSDKException.ErrorCode)
     */
    public PDStorageManagerException(CloudSDKException.ErrorCode code) {
        super(code);
    }

    /**
     * @see CloudSDKException#CloudSDKException(CloudSDKException.ErrorCode,
     *      String)
     */
    public PDStorageManagerException(CloudSDKException.ErrorCode code, String message) {
        super(code, message);
    }

    /**
     * @see CloudSDKException#CloudSDKException(CloudSDKException.ErrorCode,
     *      int)
     */
    public PDStorageManagerException(CloudSDKException.ErrorCode code, int serverErrorCode) {
        super(code, serverErrorCode);
    }

    /**
     * @see CloudSDKException#CloudSDKException(CloudSDKException.ErrorCode,
     *      int, int, String)
     */
    public PDStorageManagerException(CloudSDKException.ErrorCode code, int serverErrorCode,
            int httpCode, String message) {
        super(code, serverErrorCode, httpCode, message);
        // This constructor and the one that also takes a cause map the server code. The other
        // constructors keep the error code, HTTP code and message exactly as passed.
        wrapServerErrorCode();
    }
    
    public PDStorageManagerException(CloudSDKException.ErrorCode code, int serverErrorCode,
            String message, String messageID) {
        super(code, serverErrorCode, message, messageID);
    }

    /**
     * @see
     *      CloudSDKException#CloudSDKException(CloudSDKException.ErrorCode,
     *      int, int, String)
     */
    public PDStorageManagerException(CloudSDKException.ErrorCode code, int serverErrorCode,
            int httpCode, String message,
            Exception ex) {
        // It takes the same codes plus a cause, and maps them the same way. The server code
        // can therefore change the HTTP or error code.
        super(code, serverErrorCode, httpCode, message);
        // The four-argument parent constructor takes no cause, so the cause is attached here,
        // before the server-code mapping runs.
        setException(ex);
        wrapServerErrorCode();
    }

    /**
     * Replaces the message with the storage server code message provided by
     * the shared object, if any, and maps the server error code to an HTTP
     * code and error code.
     */
    private void wrapServerErrorCode() {
		// With no shared instance, or an empty message for this server code, the message given to
		// the constructor is kept. The lookup happens before the switch, so cases 2100, 2200, 3001
		// and 9999 and the 401 check below can overwrite it.
		if (CloudSDKShareObjectImpl.getInstance() != null) {
			if (!TextUtils.isEmpty(CloudSDKShareObjectImpl.getInstance()
					.getStorageServerCodeMsg(getServerCode()))) {
				mMessage = CloudSDKShareObjectImpl.getInstance()
						.getStorageServerCodeMsg(getServerCode());
			}
		}

		// Each case sends a fixed HTTP status to updateHttpCode, and cases listed together share
		// one mapping. Only some cases also replace mCode: for example 106 gives 404 with
		// ERR_FILENOTFOUND, while 112 gives 404 and keeps the caller's error code.
		switch (this.getServerCode()) {
		case 9:
		case 10:
			updateHttpCode(400);
			break;
		case 100:
			updateHttpCode(503);
			break;
		case 101:
			updateHttpCode(503);
			break;
		case 102:
			updateHttpCode(412);
			break;
		case 103:
			updateHttpCode(400);
			break;
		case 104:
			updateHttpCode(411);
			break;
		case 105:
			updateHttpCode(406);
			break;
		case 106:
			updateHttpCode(404);
			mCode = CloudSDKException.ErrorCode.ERR_FILENOTFOUND;
			break;
		case 107:
			updateHttpCode(403);
			mCode = CloudSDKException.ErrorCode.OPERATION_UNAUTHORIZED;
			break;
		case 108:
			updateHttpCode(400);
			break;
		case 110:
			updateHttpCode(400);
			break;
		case 111:
			updateHttpCode(403);
			mCode = CloudSDKException.ErrorCode.ERR_FORBIDDEN;
			break;
		case 112:
			updateHttpCode(404);
			break;
		case 113:
			updateHttpCode(413);
			mCode = CloudSDKException.ErrorCode.ERR_FILE_CONTENT_TOO_LARGE;
			break;
		case 114:
			updateHttpCode(409);
			mCode = CloudSDKException.ErrorCode.ERR_OPERATION_IN_PROGRESS;
			break;
		case 115:
			updateHttpCode(409);
			break;
		case 116:
			updateHttpCode(409);
			mCode = CloudSDKException.ErrorCode.ERR_OPERATION_IN_PROGRESS;
			break;
		case 117:
			updateHttpCode(502);
			break;
		case 118:
		case 119:
			updateHttpCode(400);
			break;
		case 120:
			updateHttpCode(413);
			mCode = CloudSDKException.ErrorCode.ERR_FILE_CONTENT_TOO_LARGE;
			break;
		case 121:
			updateHttpCode(403);
			mCode = CloudSDKException.ErrorCode.ERR_PERMISSIONS_VIRUS;
			break;
		// 2000 and 2004 map to 410 and keep the error code, whereas 2001 and 2002 also become
		// ERR_FILENOTFOUND.
		case 2000:
		case 2004:
			updateHttpCode(410);
			break;
		case 2001:
		case 2002:
			updateHttpCode(410);
			mCode = CloudSDKException.ErrorCode.ERR_FILENOTFOUND;
			break;
		case 2003:
			updateHttpCode(409);
			break;
		case 2100:
			// The current HTTP code picks the branch. When it is already 410, updateHttpCode is
			// not called and only the message changes; any other value is mapped to 404.
			if (mHttpCode == 410) {
				mMessage = "Repository with the name does not exist";
			} else {
				updateHttpCode(404);
				mMessage = "Repository not found";
			}
			break;
		case 2101:
		case 2102:
		case 2107:
		case 2108:
		case 2109:
		case 2110:
		case 2118:
			updateHttpCode(404);
			mCode = CloudSDKException.ErrorCode.ERR_FILENOTFOUND;
			break;
		case 2104:
		case 2105:
		case 2111:
		case 2112:
		case 2113:
		case 2114:
		case 2116:
			updateHttpCode(404);
			break;
		case 2200:
			// Same pattern: a 400 keeps its status with a file-versus-folder message, and anything
			// else becomes 409 with a name-conflict message.
			if (mHttpCode == 400) {
				mMessage = "File was expected, but folder was found at the specified path";
			} else {
				updateHttpCode(409);
				mMessage = "Can't execute operations, because an item with the same name already exists";
			}
			break;
		case 2201:
		case 2202:
		case 2205:
		case 2206:
		case 2209:
			updateHttpCode(400);
			break;
		case 2207:
			updateHttpCode(400);
			mCode = CloudSDKException.ErrorCode.INVALID_PARAMETER;
			break;
		case 2208:
			updateHttpCode(406);
			break;
		case 2210:
		case 2211:
		case 2212:
		case 2213:
		case 2214:
		case 2215:
		case 2216:
		case 2217:
		case 2218:
		case 2219:
		case 2220:
		case 2221:
		case 2223:
		case 2225:
		case 2226:
		case 2227:
		case 2228:
		case 2229:
		case 2230:
			updateHttpCode(400);
			break;
		case 2300:
			updateHttpCode(413);
			break;
		case 2301:
			updateHttpCode(409);
			break;
		case 2302:
			updateHttpCode(403);
			mCode = CloudSDKException.ErrorCode.ERR_PERMISSIONS_VIRUS;
			break;
		case 2303:
		case 2304:
		case 2305:
		case 2306:
			updateHttpCode(413);
			mCode = CloudSDKException.ErrorCode.ERR_FILE_CONTENT_TOO_LARGE;
			break;
		case 2307:
		case 2308:
		case 2309:
		case 2310:
			updateHttpCode(413);
			break;
		case 2311:
			updateHttpCode(412);
			break;
		case 2312:
			updateHttpCode(403);
			mCode = CloudSDKException.ErrorCode.OPERATION_UNAUTHORIZED;
			break;
		case 2315:
			updateHttpCode(415);
			break;
		case 2402:
		case 2600:
		case 2601:
			updateHttpCode(503);
			break;
		case 2700:
			updateHttpCode(400);
			break;
		case 2800:
			updateHttpCode(500);
			break;
		case 2802:
		case 2803:
			updateHttpCode(500);
			break;
		case 2900:
			updateHttpCode(503);
			break;
		case 3001:
			// Both branches set the same message; the current HTTP code only decides whether 400
			// is kept or 409 is requested.
			if (mHttpCode == 400) {
				mMessage = "Error creating share in Cloud Share";
			} else {
				updateHttpCode(409);
				mMessage = "Error creating share in Cloud Share";
			}
			break;
		case 3002:
		case 3003:
			updateHttpCode(400);
			break;
		case 9999:
			// A 503 stays, with a misconfiguration message; any other status is sent as 500 with a
			// generic unknown-error message.
			if (mHttpCode == 503) {
				mMessage = "Service misconfiguration";
			} else {
				updateHttpCode(500);
				mMessage = "Unknown error";
			}
			break;
		// Server codes not listed, including 0, leave the HTTP code and error code untouched; only
		// the shared-object message may have changed.
		default:
			break;
		}

        // Runs after the switch and the shared-object lookup, so when the final HTTP code is 401
        // this error code and message replace whatever they set. No case above passes 401 to
        // updateHttpCode.
        if(getHttpCode() == 401) {
            mCode =  CloudSDKException.ErrorCode.OPERATION_UNAUTHORIZED;
            mMessage = "Not authorized ";
        }

	}




}
