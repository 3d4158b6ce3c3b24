/*
 * Drives the WebView inside the pay page. attachWebView configures the view and installs
 * BrowserWebViewClient, setArguments supplies the URL and order number, and loadPage opens the
 * URL. Every outcome ends in onPayReturn, which closes the activity and reports to the callback
 * held by the PAYPAL channel. "12000" from notifySuccess calls onSuccess; "12005" from cancelPay
 * and any other code call onFailure. The paid flag is set when the return URL starts loading, and
 * it stops cancelPay from reporting a cancel after a success.
 */
package com.cyvarel.loginpaysdk.type.paypal.webview;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvarel.loginpaysdk.callback.PayCallback;
import com.cyvarel.loginpaysdk.callback.PayManager;
import com.cyvarel.loginpaysdk.callback.paypal.PaypalPayChannel;
import com.cyvarel.loginpaysdk.net.NetConfig;
import com.cyvarel.loginpaysdk.utils.LogUtils;

import java.lang.ref.WeakReference;

public class BrowserController {

    private static final String logTag = "BrowserController";

    public final static String OUT_TRADE_NO = "outTradeNo";
    public final static String URL_KEY = "url";

    private WebView webView;
    Bundle arguments;
    /**
     * Reset by each loadPage call and set by BrowserWebViewClient when the return URL starts
     * loading.
     */
    boolean paid = false;
    private final Activity activity;
    private WebViewClient webViewClient = new BrowserWebViewClient(this);

    /**
     * Read directly by BrowserWebViewClient and may stay null.
     */
    BrowserListener listener;

    public BrowserController(Activity activity) {
        LogUtils.e(logTag, "新的browserController对象");
        this.activity = activity;
    }

    private void attachClient(WebViewClient client) {
        this.webView.setWebViewClient(client);
    }

    private void onPayReturn(String msg) {
        Log.i(logTag, "收到浏览器支付结束回调 returnMsg:" + msg);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.finishAndRemoveTask();
        } else {
            activity.finish();
        }
        // The cast expects PayManager's PAYPAL channel to be a PaypalPayChannel; the callback
        // comes from that channel, not from this controller.
        WeakReference<PayCallback> reference = ((PaypalPayChannel) PayManager.getInstance()
                .getPayChannel(PayManager.PayType.PAYPAL)).callbackRef;
        // If the weak reference has been cleared, the result is dropped after the activity closes.
        PayCallback payCallback = reference.get();
        if (payCallback != null) {
            if ("12000".equals(msg)) {
                payCallback.onSuccess();
            } else {
                // For "12005" the fixed cancel text is sent; for any other code the code itself
                // doubles as the message.
                payCallback.onFailure(PayManager.PayType.PAYPAL, msg, "12005".equals(msg) ? "AYPAL_PAY_CANNEL" : msg);
            }
        }

    }

    private void configureSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        // 设置WebView是否支持使用JS
        settings.setJavaScriptEnabled(true);
        //设置是否支持HTML的“viewport”标签或者使用 wide viewport
        settings.setUseWideViewPort(true);
        //适应手机屏幕
        settings.setLoadWithOverviewMode(true);
        // 按照缓存策略
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //允许访问文件
        settings.setAllowFileAccess(true);
        // 新窗口自动打开
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 加载图片
        settings.setLoadsImagesAutomatically(true);
        // 设置默认编码
        settings.setDefaultTextEncodingName("utf-8");
    }

    boolean isReturnUrl(String url) {
        // Only an exact match counts, so the return URL with extra query parameters would not be
        // recognised.
        return TextUtils.equals(url, NetConfig.PAY_RETURN_URL);
    }

    final void notifySuccess(String outTradeNo) {
        // 通知支付成功
        onPayReturn("12000");
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public void attachWebView(WebView w) {
        this.webView = w;
        configureSettings(webView);
        attachClient(webViewClient);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    public void setListener(BrowserListener listener) {
        this.listener = listener;
    }

    public boolean isPaid() {
        return paid;
    }

    public void loadPage() {

        // Nothing loads until setArguments has been called.
        if (arguments == null) {
            return;
        }
        paid = false;
        // When no URL extra was set, the given placeholder is loaded instead.
        String url = arguments.getString(URL_KEY, "http://about:blank");
        webView.loadUrl(url);
    }

    public void cancelPay() {
        // Skipped once the return URL was seen, so a success is never followed by a cancel report.
        if (!paid) {
            Log.w(logTag, "支付取消");
            onPayReturn("12005");
        }

    }

    public interface BrowserListener {
        void onReturnMsg(String msg);

        void onPageLoaded(String url);
    }
}
