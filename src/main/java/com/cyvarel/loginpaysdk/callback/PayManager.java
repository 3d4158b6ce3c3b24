package com.cyvarel.loginpaysdk.callback;

import android.content.Context;

import com.cyvarel.loginpaysdk.callback.channel.PayChannel;
import com.cyvarel.loginpaysdk.callback.paypal.PaypalPayChannel;

/**
 * Holds the context the SDK was given and the one channel of each pay type, so that the browser
 * finds the callback of the payment that opened it.
 */
public class PayManager {

    public enum PayType {
        PAYPAL
    }

    private static final PayManager instance = new PayManager();

    public Context context;
    private final PaypalPayChannel paypalPayChannel = new PaypalPayChannel();

    public static PayManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public PayChannel getPayChannel(PayType payType) {
        return paypalPayChannel;
    }
}
