/*
 * Stand-in for the pay server and PayPal (billing services, not rebuilt), on 127.0.0.1. It takes
 * the order the SDK sends and answers 17000 with a pay URL made from it, or 17001 for an order
 * without a business order number. It never marks anything paid.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayServer extends StubHttpServer {

    public PayServer() throws IOException {
        super();
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        Map<String, String> order = params(exchange);
        String businessOrder = order.get("businessOrder");
        try {
            JSONObject answer;
            if (!exchange.getRequestURI().getPath().equals("/pay/paypal/order")) {
                send(exchange, 404, "{\"msg\":\"not found\"}");
                return;
            } else if (businessOrder == null || businessOrder.isEmpty()) {
                answer = new JSONObject().put("code", "17001").put("msg", "businessOrder is empty");
            } else {
                String payUrl = url() + "/checkout?outTradeNo=" + URLEncoder.encode(businessOrder, StandardCharsets.UTF_8)
                        + "&amount=" + order.get("amount") + "&currency=" + order.get("currency")
                        + "&returnUrl=" + URLEncoder.encode(String.valueOf(order.get("returnUrl")), StandardCharsets.UTF_8);
                answer = new JSONObject().put("code", "17000")
                        .put("data", new JSONObject().put("status", "success").put("payUrl", payUrl));
            }
            send(exchange, 200, answer.toString());
        } catch (JSONException e) {
            send(exchange, 500, "{\"msg\":\"" + e.getMessage() + "\"}");
        }
    }
}
