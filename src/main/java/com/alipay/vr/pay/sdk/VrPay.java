/*
 * Entry point that sends pay, account-init, init-cancel and binding requests to the VR payment app
 * and routes its reply to a callback. Each constructor keeps weak references to the activity and
 * callback and registers itself as the static instance, so the most recently constructed VrPay is
 * the one VrPayTransActivity finds through getInstance. Every request method first verifies the
 * payment app with AlipayChecker, then starts it with an explicit-package Intent naming
 * VrPayTransActivity as the return target. The reply comes back into handleResult, which filters
 * it and calls VrPayCallback.onResponse.
 */
package com.alipay.vr.pay.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class VrPay {

    /**
     * 保存实例
     */
    private static VrPay sVrPay;

    /**
     * 保存页面节点引用
     */
    private final WeakReference<Activity> activityRef;

    /**
     * 支付的回调
     */
    private final WeakReference<VrPayCallback> callbackRef;

    /**
     * Activity必须实现VrPayCallback的构造函数
     *
     * @param activity
     */
    public VrPay(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity must not be null.");
        }
        if (!(activity instanceof VrPayCallback)) {
            throw new IllegalArgumentException("activity must implement VrPayCallback.");
        }
        activityRef = new WeakReference<>(activity);
        callbackRef = new WeakReference<>((VrPayCallback) activity);
        // Registering here means constructing a second VrPay redirects all later replies,
        // including replies to requests sent through the earlier instance.
        sVrPay = this;
    }

    /**
     * 可以使用的构造函数，用于Activity不能实现VrPayCallback的场景
     *
     * @param activity
     * @param callback
     */
    public VrPay(Activity activity, VrPayCallback callback) {
        if (activity == null) {
            throw new IllegalArgumentException("activity must not be null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("callback must not be null.");
        }
        activityRef = new WeakReference<>(activity);
        // With this constructor the callback is only weakly held, so the caller must keep its own
        // strong reference or replies are dropped once it is collected.
        callbackRef = new WeakReference<>(callback);
        sVrPay = this;
    }

    /**
     * Package-private; returns null until some VrPay has been constructed.
     */
    static VrPay getInstance() {
        return sVrPay;
    }

    /**
     * 货币支付入口
     *
     * @param args
     */
    public void pay(Bundle args) throws VrPayException {
        // Unlike the other request methods, pay rejects a null Bundle outright.
        if (args == null) {
            throw new IllegalArgumentException("args must not be null.");
        }
        Activity activity = activityRef.get();
        // A collected activity makes the call a silent no-op rather than an error.
        if (activity == null) {
            return;
        }
        // Throws VrPayException carrying the CheckResult name before anything is launched.
        this.checkInstalled(activity);

        Intent intent = new Intent("action.alipay.vr.pay");
        intent.setPackage("com.alipay.vr.vrpay");
        intent.putExtra("method", "pay");
        // The payment app receives the caller's package and the VrPayTransActivity class name,
        // which together identify where the result should be sent.
        intent.putExtra("callingPkgName", activity.getPackageName());
        intent.putExtra("callingActivity", VrPayTransActivity.class.getName());
        // Caller extras are added last, so a key such as method in args overrides the value set
        // above.
        intent.putExtras(args);
        int displayId = getMainDisplayId(activity);

        // -1 means no display reported type 1; the launch then uses the system's default
        // placement.
        if (displayId != -1) {
            ActivityOptions options = ActivityOptions.makeBasic();
            options.setLaunchDisplayId(displayId);

            activity.startActivity(intent, options.toBundle());
            // Disables the transition animation when switching into the payment app.
            activity.overridePendingTransition(0, 0);

        } else {
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Same flow as pay but with the accountInit action; a null args is allowed and no display is
     * targeted.
     */
    public void accountInit(Bundle args) throws VrPayException {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        this.checkInstalled(activity);

        Intent intent = new Intent("action.alipay.vr.accountInit");
        intent.setPackage("com.alipay.vr.vrpay");
        intent.putExtra("method", "accountInit");
        intent.putExtra("callingPkgName", activity.getPackageName());
        intent.putExtra("callingActivity", VrPayTransActivity.class.getName());
        if (args != null) {
            intent.putExtras(args);
        }

        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Reuses the accountInit action, so only the method extra, accountInitCancel, tells the
     * payment app this is a cancel.
     */
    public void accountInitCancel(Bundle args) throws VrPayException {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        this.checkInstalled(activity);

        Intent intent = new Intent("action.alipay.vr.accountInit");
        intent.setPackage("com.alipay.vr.vrpay");
        intent.putExtra("method", "accountInitCancel");
        intent.putExtra("callingPkgName", activity.getPackageName());
        intent.putExtra("callingActivity", VrPayTransActivity.class.getName());
        if (args != null) {
            intent.putExtras(args);
        }

        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }


    /**
     * Same flow with the checkBinding action and method; null args is allowed and no display is
     * targeted.
     */
    public void checkBinding(Bundle args) throws VrPayException {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        this.checkInstalled(activity);

        Intent intent = new Intent("action.alipay.vr.checkBinding");
        intent.setPackage("com.alipay.vr.vrpay");
        intent.putExtra("method", "checkBinding");
        intent.putExtra("callingPkgName", activity.getPackageName());
        intent.putExtra("callingActivity", VrPayTransActivity.class.getName());
        if (args != null) {
            intent.putExtras(args);
        }

        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * 处理支付后返回的Intent
     *
     * @param intent
     */
    void handleResult(Intent intent) {
        // The callback is checked first, so a collected callback drops the reply before any
        // validation or bringing to front.
        VrPayCallback vrPayCallback = callbackRef.get();
        if (vrPayCallback == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        /**
         * 校验是否是来自支付宝VR
         */
        boolean isFromAlipayVr = bundle.getBoolean("from_alipay_vr", false);
        boolean isFromAlipayInside = bundle.getBoolean("from_alipay_inside", false);

        String method = bundle.getString("method", "");
        // Both flags must be true and method must be non-empty; a reply missing any of these is
        // ignored without a callback.
        if (!isFromAlipayVr
                || !isFromAlipayInside
                || TextUtils.isEmpty(method)) {
            return;
        }

        Activity activity = activityRef.get();
        if (activity != null) {
            /**
             * 当前页面，拉到前台
             */
            bringToFront(activity);
        }

        // The whole extras bundle, including the two flags and method, is passed on as the result.
        vrPayCallback.onResponse(method, bundle);
    }

    /**
     * 拉到前台
     *
     * @param activity
     */
    private void bringToFront(Activity activity) {
        try {
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            // A failure here, such as a missing permission, is only logged, and the callback still
            // runs.
            am.moveTaskToFront(activity.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 校验支付宝VR
     *
     * @param activity
     * @throws VrPayException
     */
    private void checkInstalled(Activity activity) throws VrPayException {
        // A minimum version of 0 means only installation and signature are actually enforced.
        CheckResult result = AlipayChecker.checkStatus(activity, 0);
        if (result != CheckResult.SUCCESS) {
            throw new VrPayException(result.toString());
        }
    }


    public static Display[] getDisplays(Context context) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        return displayManager.getDisplays();
    }

    /**
     * 获取type为1的display
     *
     * @param context
     * @return
     */
    public static int getMainDisplayId(Context context) {
        Display[] displays = getDisplays(context);
        // Returns the first display, in DisplayManager order, whose type is 1. The type lookup
        // falls back to Display.DEFAULT_DISPLAY (0) on failure, which never matches.
        for (Display display : displays) {
            int displayType = getDisplayType(display);
            if (displayType == 1) {
                return display.getDisplayId();
            }
        }
        return -1;
    }

    /**
     * 通过反射获取android.view.Display的type
     *
     * @param display
     * @return
     */
    public static int getDisplayType(@NonNull Display display) {
        try {
            // getType is looked up by reflection, and its result is converted to an int through
            // its string form.
            Class<?> clazz = Class.forName("android.view.Display");
            Method method = clazz.getMethod("getType");
            return Integer.parseInt(String.valueOf(method.invoke(display)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the reflection call or the parsing fails.
        return Display.DEFAULT_DISPLAY;
    }
}
