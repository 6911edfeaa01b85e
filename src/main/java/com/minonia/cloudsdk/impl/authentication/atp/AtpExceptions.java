/*
 * Groups the checked exceptions raised by the sign-in helper. All four concrete types extend the
 * abstract AtpLoginException, so one catch covers login, forgotten-password and logout failures.
 * Only the unauthorized variant carries data: the Errors payload from a 4xx response. The first
 * entry of that payload supplies its code, status and message.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

import com.minonia.cloudsdk.impl.authentication.atp.core.Error;
import com.minonia.cloudsdk.impl.authentication.atp.core.Errors;
import java.util.Vector;

/**
 * Holds the ATP exception types, one nested class each.
 */
public class AtpExceptions {

    public static class AtpForgetPasswordFailedException extends AtpExceptions.AtpLoginException {
        private static final long serialVersionUID = 8764402597396873893L;
    }

    public abstract static class AtpLoginException extends Exception {
        private static final long serialVersionUID = -2605123170791253190L;

        protected AtpLoginException() {
        }
    }

    public static class AtpLoginFailedException extends AtpExceptions.AtpLoginException {
        private static final long serialVersionUID = 3778282591761242078L;
    }

    public static class AtpLoginUnauthorizedException extends AtpExceptions.AtpLoginException {
        private static final long serialVersionUID = -1141778673867543976L;

        /**
         * May be null when the failing response carried no Errors object; every accessor below
         * checks each level before reading the first entry.
         */
        private final Errors mErrors;

        public AtpLoginUnauthorizedException(Errors errors) {
            mErrors = errors;
        }

        public Errors getErrors() {
            return mErrors;
        }

        /**
         * Parses the first error's code as a decimal integer, e.g. "401" gives 401, and returns 0
         * when there is no first error. A non-numeric code makes Integer.valueOf throw
         * NumberFormatException.
         */
        public int getErrorCodeValue() {
            int result = 0;
            if (mErrors != null) {
                if (mErrors.getErrors() != null) {
                    Vector<Error> errors = mErrors.getErrors();
                    if (!errors.isEmpty() && (errors.get(0) != null)) {
                        result = Integer.valueOf(errors.get(0).getCode());
                    }
                }
            }

            return result;
        }

        public int getStatusCode() {
            int result = 0;
            if (mErrors != null) {
                if (mErrors.getErrors() != null) {
                    Vector<Error> errors = mErrors.getErrors();
                    if (!errors.isEmpty() && errors.get(0) != null) {
                        // The status code is boxed; this check avoids an unboxing
                        // NullPointerException and leaves the result at 0.
                        if (errors.get(0).getStatusCode() != null) {
                            result = errors.get(0).getStatusCode();
                        }
                    }
                }
            }

            return result;
        }

        /**
         * Returns null rather than a default text when there is no first error.
         */
        @Override
        public String getMessage() {
            String result = null;
            if (mErrors != null) {
                if (mErrors.getErrors() != null) {
                    Vector<Error> errors = mErrors.getErrors();
                    if (!errors.isEmpty() && errors.get(0) != null) {
                        result = errors.get(0).getMessage();
                    }
                }
            }

            return result;
        }

        @Override
        public String toString() {
            // Without an Errors payload the standard Throwable text is used.
            if (mErrors == null) {
                return super.toString();
            }

            final StringBuffer sb = new StringBuffer();

            final Vector<Error> errors = mErrors.getErrors();
            // Indices count null entries too, so for entries [a, null, c] the text lists Error[0]
            // and Error[2].
            for (int i = 0; errors != null && i < errors.size(); i++) {
                final Error error = errors.elementAt(i);
                if (error == null) {
                    continue;
                }
                sb.append(
                        String.format("Error[%d], code: %s, message: %s;", i, error.getCode(), error.getMessage()));
            }

            String result = getClass().getName();
            // When nothing was appended, only the class name is returned, without the colon.
            if (sb.length() != 0) {
                result += ": " + sb.toString();
            }

            return result;
        }
    }

    public static class AtpLogoutFailedException extends AtpExceptions.AtpLoginException {
        private static final long serialVersionUID = 8764402597396873894L;
    }
}
