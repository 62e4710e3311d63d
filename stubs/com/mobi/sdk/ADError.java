// Stands in for the Altamob (com.mobi.sdk) error.
package com.mobi.sdk;

public class ADError {
    public int errorCode;
    public String errorMessage;

    ADError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
