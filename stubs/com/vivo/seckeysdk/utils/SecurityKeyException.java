// Stands in for the maker's security-key SDK error type (com.vivo.seckeysdk.utils.SecurityKeyException):
// an exception carrying the SDK's numeric error code.
package com.vivo.seckeysdk.utils;

public class SecurityKeyException extends Exception {
    private final int errorCode;

    public SecurityKeyException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public SecurityKeyException(Throwable cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }
}
