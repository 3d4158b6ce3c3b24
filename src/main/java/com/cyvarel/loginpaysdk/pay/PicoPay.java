/*
 * Posts an order as form parameters to the pay server and hands its answer to a PaySdkCallBack on
 * the main thread. One instance, made on the first getInstance call, keeps a Handler on that
 * context's main looper. paypalOrder reads NetConfig.payServerUrl on every call, so the URL must
 * be set first.
 */
package com.cyvarel.loginpaysdk.pay;

import android.content.Context;
import android.os.Handler;

import com.cyvarel.loginpaysdk.net.NetConfig;
import com.cyvarel.loginpaysdk.pay.model.PayOrder;
import com.quasavex.achievement.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends orders to the pay server at NetConfig.payServerUrl. Its answer {"code": ..., "data": {...}}
 * or {"code": ..., "msg": ...} reaches the PaySdkCallBack on the main thread.
 */
public class PicoPay {
    private static PicoPay instance;
    private final Handler mainHandler;

    private PicoPay(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * synchronized, so concurrent first calls make one instance; the context passed to later calls
     * is ignored.
     */
    public static synchronized PicoPay getInstance(Context context) {
        if (instance == null) {
            instance = new PicoPay(context);
        }
        return instance;
    }

    public void paypalOrder(PayOrder order, final PaySdkCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("businessOrder", order.getBusinessOrder());
        params.put("subject", order.getSubject());
        params.put("amount", order.getAmount());
        params.put("currency", order.getCurrency());
        params.put("returnUrl", NetConfig.PAY_RETURN_URL);
        // With payServerUrl left empty, the target is just the relative path /pay/paypal/order.
        HttpUtils.doPostAsyn(NetConfig.payServerUrl + "/pay/paypal/order", params, new HttpUtils.HttpCallbackStringListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    final String code = json.getString("code");
                    // A data object is sent on as its JSON text; without data, msg is used, or an
                    // empty string when msg is absent too.
                    final String msg = json.has("data") ? json.getJSONObject("data").toString() : json.optString("msg");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.callback(code, msg);
                        }
                    });
                } catch (JSONException | NullPointerException e) {
                    // A body that is not JSON or lacks code goes to onError with the raw text and
                    // 200, so exceptionCallBack receives the body.
                    onError(result, 200);
                }
            }

            @Override
            public void onError(final String errorInfo, int code) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.exceptionCallBack(errorInfo);
                    }
                });
            }
        });
    }
}
