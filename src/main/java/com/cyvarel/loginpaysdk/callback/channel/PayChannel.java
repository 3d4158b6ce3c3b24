/*
 * Takes an order and reports its outcome through the given PayCallback.
 */
package com.cyvarel.loginpaysdk.callback.channel;

import com.cyvarel.loginpaysdk.callback.PayCallback;
import com.cyvarel.loginpaysdk.pay.model.PayOrder;

public interface PayChannel {
    void pay(PayOrder payOrder, PayCallback callback);
}
