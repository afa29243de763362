package com.valrovan.sdk.exception;

/**
 * An SDK error: a code and a message fit to show the user; detail and cause are for logs.
 */
public class ValroVanFusionException extends Exception {
    private final int errorCode;
    private final String message;
    private final String detail;

    public ValroVanFusionException(int errorCode, String message) {
        this(errorCode, message, null, null);
    }

    public ValroVanFusionException(int errorCode, String message, String detail, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
        this.message = message == null ? "" : message;
        this.detail = detail;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ValroVanFusionException(" + errorCode + ", " + message + (detail == null ? "" : ", " + detail) + ")";
    }
}
