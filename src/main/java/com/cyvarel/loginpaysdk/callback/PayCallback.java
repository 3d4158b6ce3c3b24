/*
 * The two outcomes of a payment that a pay channel reports.
 */
package com.cyvarel.loginpaysdk.callback;

public interface PayCallback {
    void onSuccess();

    void onFailure(PayManager.PayType payType, String code, String msg);
}
