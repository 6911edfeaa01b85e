package com.bridato.syncdrive.android.model.nab.exceptions;

/**
 * A failed call to the contacts backup service, with its error code (0 when unknown) and, where
 * known, the account and the result of the operation.
 */
public class NabException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;
    private String accountName;
    private Object operationResult;

    public NabException(int errorCode) {
        super("error " + errorCode);
        this.errorCode = errorCode;
    }

    public NabException(String message) {
        this(message, 0);
    }

    public NabException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    /** Takes the error code of the contacts sync engine's exceptions, which all offer getErrorCode(). */
    public NabException(Throwable cause) {
        super(cause);
        int code = 0;
        if (cause != null) {
            try {
                Object value = cause.getClass().getMethod("getErrorCode").invoke(cause);
                if (value instanceof Integer) {
                    code = (Integer) value;
                }
            } catch (ReflectiveOperationException ignored) {
                // no code to take
            }
        }
        this.errorCode = code;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public Object getOperationResult() {
        return operationResult;
    }

    public void setOperationResult(Object operationResult) {
        this.operationResult = operationResult;
    }
}
