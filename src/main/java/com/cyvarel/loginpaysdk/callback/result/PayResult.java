package com.cyvarel.loginpaysdk.callback.result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of an order answer: {"status": "success", "payUrl": "..."}.
 */
public class PayResult {
    private String status;
    private String payUrl;

    /**
     * A message that is not such an object gives a result with neither field.
     */
    public static PayResult parse(String msg) {
        PayResult result = new PayResult();
        try {
            JSONObject json = new JSONObject(msg);
            result.status = json.optString("status", null);
            result.payUrl = json.optString("payUrl", null);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getStatus() {
        return status;
    }

    public String getPayUrl() {
        return payUrl;
    }
}
