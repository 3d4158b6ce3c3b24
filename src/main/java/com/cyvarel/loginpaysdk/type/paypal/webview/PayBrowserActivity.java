package com.cyvarel.loginpaysdk.type.paypal.webview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the pay page of the intent's URL; back before the page returns cancels the payment.
 */
public class PayBrowserActivity extends Activity {
    private BrowserController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        controller = new BrowserController(this);
        controller.attachWebView(webView);
        controller.setArguments(getIntent().getExtras());
        controller.loadPage();
    }

    @Override
    public void onBackPressed() {
        controller.cancelPay();
        super.onBackPressed();
    }
}
