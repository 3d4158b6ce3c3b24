/*
 * Watches page loads in the pay WebView for BrowserController. Finished loads are passed to the
 * controller's listener. When the return URL starts loading, the client marks the payment paid and
 * reports success. Returning false keeps all navigation inside this WebView.
 */
package com.cyvarel.loginpaysdk.type.paypal.webview;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class BrowserWebViewClient extends WebViewClient {

    final BrowserController controller;

    BrowserWebViewClient(BrowserController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        Log.d("BrowserController", "页面加载完毕" + url);
        if (controller.listener != null) {
            controller.listener.onPageLoaded(url);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        Log.d("BrowserController", "web view页面开始加载 url = " + url);
        // Success needs both arguments and a non-empty order number, so a page opened without
        // OUT_TRADE_NO never reports success.
        if (controller.arguments == null) {
            return;
        }
        String outTradeNo = controller.arguments.getString(BrowserController.OUT_TRADE_NO, "");
        if (TextUtils.isEmpty(outTradeNo)) {
            return;
        }
        if (controller.isReturnUrl(url)) {
            // Set before notifySuccess, so a later cancelPay does nothing.
            controller.paid = true;
            controller.notifySuccess(outTradeNo);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        /**
         * 返回false：在当前webView里加载url
         * 返回true：当前webView不加载，获取原生组件加载
         * **/
        Log.i("BrowserController", "打开了网页shouldOverrideUrlLoading url = " + url);
        return false;
    }
}
