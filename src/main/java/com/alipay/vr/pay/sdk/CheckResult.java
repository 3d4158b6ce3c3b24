/*
 * Outcomes of the payment-app check. toString returns each constant's own name, which VrPay uses
 * as the VrPayException error code.
 */
package com.alipay.vr.pay.sdk;

public enum CheckResult {
    ALIPAY_NOT_INSTALL("ALIPAY_NOT_INSTALL"),
    ALIPAY_VERSION_NOT_MATCH("ALIPAY_VERSION_NOT_MATCH"),
    ALIPAY_CHECK_SIGN_ERROR("ALIPAY_CHECK_SIGN_ERROR"),
    SUCCESS("SUCCESS");

    private final String message;

    private CheckResult(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return this.message;
    }
}
