/*
 * Starts a payment order and shows the resulting pay page in PayBrowserActivity. pay stores the
 * order and callback and asks PicoPay to create the order. PaypalCallback then calls launchBrowser
 * with the pay URL. Later the browser side finds the callback through callbackRef, on the channel
 * that PayManager holds for the PAYPAL type. So pay must run before launchBrowser, and each new
 * pay call replaces the order and callback of the previous one.
 */
package com.cyvarel.loginpaysdk.callback.paypal;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cyvarel.loginpaysdk.callback.PayCallback;
import com.cyvarel.loginpaysdk.callback.PayManager;
import com.cyvarel.loginpaysdk.callback.channel.PayChannel;
import com.cyvarel.loginpaysdk.pay.PicoPay;
import com.cyvarel.loginpaysdk.pay.model.PayOrder;
import com.cyvarel.loginpaysdk.type.paypal.webview.BrowserController;
import com.cyvarel.loginpaysdk.type.paypal.webview.PayBrowserActivity;
import com.cyvarel.loginpaysdk.utils.DisplayUtils;

import java.lang.ref.WeakReference;

public class PaypalPayChannel implements PayChannel {

    public static final String STATUS_SUCCESS = "SUCCESS";
    public static final String STATUS_NOTPAY = "NOTPAY";
    public static final String STATUS_CLOSED = "CLOSED";
    public static final String STATUS_REFUND = "REFUND";
    public static final String STATUS_REVOKED = "REVOKED";
    public static final String STATUS_FINISHED = "FINISHED";
    public static final String STATUS_PAYERROR = "PAYERROR";

    private PayOrder payOrder;
    /**
     * Read by BrowserController when the pay page finishes, to tell the caller the result.
     */
    public WeakReference<PayCallback> callbackRef;
    // Keeps the caller's callback alive while the pay page is open; callbackRef alone may lose it.
    private PayCallback callback;

    public static final String TAG = "PaypalPayChannel";

    void launchBrowser(Context context, String payUrl) {
        Intent intent = new Intent(context, PayBrowserActivity.class);
        intent.putExtra(BrowserController.URL_KEY, payUrl);
        // payOrder must already be set by pay. The business order number lets the web client
        // recognise the return page as belonging to an order.
        intent.putExtra(BrowserController.OUT_TRADE_NO, payOrder.getBusinessOrder());
        // Needed because the context may be PayManager's context rather than an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        int launchDisplay = DisplayUtils.getPvrShellDisplayId(context);
        // -1 means no shell display was found, and the activity then starts on the default
        // display.
        if (launchDisplay != -1) {
            ActivityOptions launchOption = ActivityOptions.makeBasic();
            launchOption.setLaunchDisplayId(launchDisplay);
            context.startActivity(intent, launchOption.toBundle());
        } else {
            context.startActivity(intent);
        }
        Log.i(TAG, "open paypal browser activity");
    }

    @Override
    public void pay(PayOrder payOrder, PayCallback callback) {
        this.payOrder = payOrder;
        this.callback = callback;
        this.callbackRef = new WeakReference<>(callback);
        PicoPay payManager = PicoPay.getInstance(PayManager.getInstance().context);
        // The callback is handed to PaypalCallback as well, so order-creation failures reach it
        // directly.
        payManager.paypalOrder(payOrder, new PaypalCallback(this, callback));
    }

}
