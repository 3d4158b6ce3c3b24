/*
 * Carries the name of a failed CheckResult as both its message and its error code.
 */
package com.alipay.vr.pay.sdk;

public class VrPayException extends Exception {

    private String errorCode;

    public VrPayException(String errorCode) {
        super(errorCode);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
