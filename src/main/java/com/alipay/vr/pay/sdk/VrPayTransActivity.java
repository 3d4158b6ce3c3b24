/*
 * Invisible hop that the payment app returns to. Each incoming Intent, whether delivered at
 * creation or via onNewIntent, goes to the current VrPay's handleResult; the activity then
 * finishes itself and, one second later, launches a fixed store activity. That launch tries an
 * adapter package's action first, then any activity handling a VR shell action, and only then a
 * direct explicit Intent, stopping at the first route that applies. Since these launches start
 * from the application context, they carry FLAG_ACTIVITY_NEW_TASK.
 */
package com.alipay.vr.pay.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.List;

/**
 * 支付宝回来的中转，不需要有界面，只要把数据回传给VrPay
 */
public class VrPayTransActivity extends Activity {

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created on the main thread, so both the posted finish and the delayed store launch run
        // on its looper.
        handler = new Handler();

        VrPay vrPay = VrPay.getInstance();
        // If no VrPay was ever constructed in this process, the reply is dropped, but the store
        // launch and finish still happen.
        if (vrPay != null) {
            vrPay.handleResult(getIntent());
        }
        // Queued with a 1000 ms delay before finish is posted, so it fires after the activity has
        // closed; it uses the application context for that reason.
        startStore(getApplicationContext());
        // Posting finish lets onCreate complete before the activity closes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });

    }

    private void startStore(final Context context) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Null extras, so the store activity opens without arguments.
                VrPayTransActivity.startActivity(context, "com.quasavex.store", "com.quasavex.store.MainActivity", null);

            }
        }, 1000);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        VrPay vrPay = VrPay.getInstance();
        if (vrPay != null) {
            vrPay.handleResult(intent);
        }
        startStore(getApplicationContext());
        handler.post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });

    }

    @Override
    public void finish() {
        super.finish();

        // Applies on every finish, including the posted ones above, so leaving this hop has no
        // animation.
        overridePendingTransition(0, 0);
    }

    static void startActivity(Context context, String packageName, String className, Bundle bundle) {
        // The first route that resolves wins, and later routes are not tried.
        if (startByAdapter(context, packageName, className, bundle)) {
            return;
        }
        if (startByVrShell(context, packageName, className, bundle)) {
            return;
        }
        startByNormal(context, packageName, className, bundle);
    }

    private static void startByNormal(Context context, String packageName, String className, Bundle bundle) {
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setClassName(packageName, className);
        // NEW_TASK is required because the context passed in is the application context; this last
        // route does not check resolution before starting.
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Log.i("VrPayTransActivity", "startByNormal# start app :" + packageName);
    }

    private static boolean startByVrShell(Context context, String packageName, String className, Bundle bundle) {
        // No package is set, so any installed activity handling this action counts.
        Intent intent = new Intent("pvr.intent.action.VRSHELL");
        PackageManager pkgManager = context.getPackageManager();
        List<ResolveInfo> resolveList = pkgManager.queryIntentActivities(intent, 0);
        Log.i("VrPayTransActivity", "openApp: response verify launcher size：" + resolveList.size());
        if (resolveList.size() > 0) {
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            // The target is passed as the args extra, package name then class name, alongside way
            // set to 0.
            intent.putExtra("way", 0);
            intent.putExtra("args", new String[]{packageName, className});
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            Log.i("VrPayTransActivity", "startByVrShell# start form vrshell");
            return true;
        }
        return false;
    }


    private static boolean startByAdapter(Context context, String packageName, String className, Bundle bundle) {
        Intent intent = new Intent("pvr.intent.action.ADAPTER");
        // Restricted to the adapter package, so this route applies only when that package has an
        // activity for the action.
        intent.setPackage("com.prilevik.adapter");
        PackageManager pkgManager = context.getPackageManager();
        List<ResolveInfo> resolveList = pkgManager.queryIntentActivities(intent, 0);
        Log.i("VrPayTransActivity", "openApp: response verify launcher size：" + resolveList.size());
        if (resolveList.size() > 0) {
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            intent.putExtra("way", 0);
            intent.putExtra("args", new String[]{packageName, className});
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            Log.i("VrPayTransActivity", "startByAdapter# adapter start app :" + packageName);
            return true;
        }
        return false;
    }
}
