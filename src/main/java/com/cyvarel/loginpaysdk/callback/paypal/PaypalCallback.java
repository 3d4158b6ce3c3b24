/*
 * Receives the result of creating an order through PicoPay.paypalOrder. Result code "17000" with a
 * parsed status of "success" opens the pay page through the owning channel. Every other outcome,
 * including an exception, goes to onFailure with the PAYPAL type. When no callback was given,
 * nothing is reported.
 */
package com.cyvarel.loginpaysdk.callback.paypal;

import android.util.Log;

import com.cyvarel.loginpaysdk.callback.PayCallback;
import com.cyvarel.loginpaysdk.callback.PayManager;
import com.cyvarel.loginpaysdk.callback.result.PayResult;
import com.cyvarel.loginpaysdk.pay.PaySdkCallBack;

class PaypalCallback implements PaySdkCallBack {
    final PayCallback payCallback;
    final PaypalPayChannel payChannel;

    PaypalCallback(PaypalPayChannel payChannel, PayCallback payCallback) {
        this.payChannel = payChannel;
        this.payCallback = payCallback;
    }

    @Override
    public void callback(String resultCode, String msg) {
        Log.i(PaypalPayChannel.TAG, "callback: " + resultCode + "," + msg);
        // Only this code leads to parsing msg as a PayResult that holds the status and the pay
        // URL.
        if ("17000".equals(resultCode)) {
            PayResult result = PayResult.parse(msg);
            // The comparison ignores case, so "SUCCESS" passes too.
            if ("success".equalsIgnoreCase(result.getStatus())) {
                payChannel.launchBrowser(PayManager.getInstance().context, result.getPayUrl());
            } else if (payCallback != null) {
                payCallback.onFailure(PayManager.PayType.PAYPAL, resultCode, msg);
            }
        } else {
            if (payCallback != null) {
                payCallback.onFailure(PayManager.PayType.PAYPAL, resultCode, msg);
            }
        }
    }

    @Override
    public void exceptionCallBack(String msg) {
        Log.e(PaypalPayChannel.TAG, "exceptionCallBack: " + msg);
        if (payCallback != null) {
            // An exception carries no result code, so a fixed code and message are sent.
            payCallback.onFailure(PayManager.PayType.PAYPAL, "SERVER_NETWORK_ERROR", "SERVER_NETWORK_ERROR");
        }
    }
}
