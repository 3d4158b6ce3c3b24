/*
 * Drives the PAYPAL pay channel end to end against a local PayServer and records each callback as
 * a string in outcomes, so each test can compare the exact sequence of reports. setUp points
 * NetConfig.payServerUrl at the stub and initialises the PayManager singleton before any pay call.
 * pay() starts an order, awaitBrowserOrOutcome pumps the main looper until the channel starts
 * PayBrowserActivity or reports a result, and openBrowser builds that activity from the started
 * intent. The tests then feed WebView page events or a back press into the activity and check
 * which outcome reaches the callback.
 */
package com.cyvarel.loginpaysdk.callback.paypal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyvarel.loginpaysdk.callback.PayCallback;
import com.cyvarel.loginpaysdk.callback.PayManager;
import com.cyvarel.loginpaysdk.net.NetConfig;
import com.cyvarel.loginpaysdk.pay.model.PayOrder;
import com.cyvarel.loginpaysdk.type.paypal.webview.PayBrowserActivity;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.PayServer;
import stubs.StubHttpServer;

@RunWith(RobolectricTestRunner.class)
public class PaypalPayChannelTest {
    /**
     * A success is recorded as "success" and a failure as "<payType> <code> <msg>", e.g. "PAYPAL
     * 17001 businessOrder is empty", so one assertEquals on the list checks both the kind and the
     * order of reports.
     */
    private final List<String> outcomes = new ArrayList<>();
    private final PayCallback callback = new PayCallback() {
        @Override
        public void onSuccess() {
            outcomes.add("success");
        }

        @Override
        public void onFailure(PayManager.PayType payType, String code, String msg) {
            outcomes.add(payType + " " + code + " " + msg);
        }
    };
    private Application app;
    private PayServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new PayServer();
        // Set before any pay call so that requests reach this test's stub.
        NetConfig.payServerUrl = server.url();
        PayManager.getInstance().init(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void pay(String businessOrder) {
        PayManager.getInstance().getPayChannel(PayManager.PayType.PAYPAL)
                .pay(new PayOrder(businessOrder, "Gem pack", "4.99", "USD"), callback);
    }

    /** Runs the main looper until the pay answer has been handled. */
    private Intent awaitBrowserOrOutcome() throws InterruptedException {
        // Polls at most 500 times with a 10 ms sleep, about five seconds, because the server
        // answer arrives asynchronously and only takes effect once the paused main looper is idled
        // here.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null || !outcomes.isEmpty()) {
                // Returns null when the channel reported a failure without starting the browser;
                // tests that expect a failure ignore the result.
                return started;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer from the pay server");
    }

    private PayBrowserActivity openBrowser(String businessOrder) throws InterruptedException {
        pay(businessOrder);
        // setup() takes the activity through create, start and resume, so its WebView is in place
        // before the test inspects it.
        return Robolectric.buildActivity(PayBrowserActivity.class, awaitBrowserOrOutcome()).setup().get();
    }

    private static WebView webView(PayBrowserActivity activity) {
        // Relies on the WebView being the first child of the content frame.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void payOpensTheBrowserOnThePayUrlOfTheOrder() throws Exception {
        pay("ORDER-1");
        Intent intent = awaitBrowserOrOutcome();
        assertEquals(PayBrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ORDER-1", intent.getStringExtra("outTradeNo"));
        PayBrowserActivity activity = Robolectric.buildActivity(PayBrowserActivity.class, intent).setup().get();
        String loaded = shadowOf(webView(activity)).getLastLoadedUrl();
        // Only the prefix is checked, so further query parameters after amount are allowed.
        assertTrue(loaded, loaded.startsWith(server.url() + "/checkout?outTradeNo=ORDER-1&amount=4.99"));
        // Opening the browser by itself must not report any outcome.
        assertTrue(outcomes.isEmpty());
    }

    @Test
    public void reachingTheReturnUrlReportsSuccessAndFinishes() throws Exception {
        PayBrowserActivity activity = openBrowser("ORDER-2");
        WebView webView = webView(activity);
        // Simulates the WebView starting to load the return URL, which the activity treats as a
        // completed payment.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, NetConfig.PAY_RETURN_URL, null);
        assertEquals(List.of("success"), outcomes);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backBeforePayingReportsCancel() throws Exception {
        PayBrowserActivity activity = openBrowser("ORDER-3");
        // A page start on the checkout URL, which is not the return URL, leaves the payment open,
        // so the back press that follows counts as a cancel.
        shadowOf(webView(activity)).getWebViewClient().onPageStarted(webView(activity), server.url() + "/checkout", null);
        activity.onBackPressed();
        assertEquals(List.of("PAYPAL 12005 AYPAL_PAY_CANNEL"), outcomes);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backReachesACallbackThatOnlyThePaymentHolds() throws Exception {
        // This callback is created inline and referenced nowhere else, so only the pay channel
        // keeps it reachable.
        PayManager.getInstance().getPayChannel(PayManager.PayType.PAYPAL).pay(new PayOrder("ORDER-5", "Gem pack", "4.99", "USD"), new PayCallback() {
            @Override
            public void onSuccess() {
                outcomes.add("success");
            }

            @Override
            public void onFailure(PayManager.PayType payType, String code, String msg) {
                outcomes.add(code);
            }
        });
        PayBrowserActivity activity = Robolectric.buildActivity(PayBrowserActivity.class, awaitBrowserOrOutcome()).setup().get();
        // Requests a garbage collection before the back press; if the channel held the callback
        // only weakly it could be cleared here, and "12005" would never be recorded.
        System.gc();
        activity.onBackPressed();
        assertEquals(List.of("12005"), outcomes);
    }

    @Test
    public void aRefusedOrderReportsTheServersCode() throws Exception {
        // PayServer refuses an empty business order with code 17001 and the message checked below,
        // before any browser opens.
        pay("");
        awaitBrowserOrOutcome();
        assertEquals(List.of("PAYPAL 17001 businessOrder is empty"), outcomes);
        // A stub that answers every request with code 17000 and a data object; the expected
        // failure shows that the raw data JSON is passed on as the message.
        StubHttpServer closed = new StubHttpServer() {
            @Override
            protected void handle(HttpExchange exchange) throws IOException {
                send(exchange, 200, "{\"code\":\"17000\",\"data\":{\"status\":\"closed\"}}");
            }
        };
        NetConfig.payServerUrl = closed.url();
        outcomes.clear();
        pay("ORDER-6");
        awaitBrowserOrOutcome();
        // Stopped before asserting, so a failing assertion does not leave this stub running.
        closed.stop();
        assertEquals(List.of("PAYPAL 17000 {\"status\":\"closed\"}"), outcomes);
    }

    @Test
    public void anUnreachablePayServerReportsANetworkError() throws Exception {
        // With the stub stopped the request cannot connect, and the channel reports
        // SERVER_NETWORK_ERROR as both the code and the message.
        server.stop();
        pay("ORDER-4");
        awaitBrowserOrOutcome();
        assertEquals(List.of("PAYPAL SERVER_NETWORK_ERROR SERVER_NETWORK_ERROR"), outcomes);
    }
}
