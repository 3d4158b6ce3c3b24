/*
 * Reads and writes device-level settings: Settings.Global values through the ContentResolver, and
 * android.os.SystemProperties through reflection. On top of these it builds product, region,
 * locale and network queries. Each property getter returns the caller's default when reflection
 * fails, and the product and region helpers fall back further when a value is empty.
 */
package com.cyvarel.loginpaysdk.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import java.lang.reflect.Method;
import java.util.Locale;

public class DeviceUtils {

    //----------Settings.Global start------------
    public static String getGlobalString(Context context, @NonNull String key) {
        ContentResolver resolver = context.getContentResolver();
        // Returns null when the key is unset; the helpers below map null and empty to their own
        // defaults with TextUtils.isEmpty.
        return Settings.Global.getString(resolver, key);
    }

    public static int getGlobalInt(Context context, @NonNull String key, int defValue) {
        ContentResolver resolver = context.getContentResolver();
        return Settings.Global.getInt(resolver, key, defValue);
    }

    public static boolean putGlobalString(Context context, @NonNull String key, @NonNull String value) {
        ContentResolver resolver = context.getContentResolver();
        // Writing Settings.Global needs the WRITE_SECURE_SETTINGS permission; without it the call
        // throws SecurityException instead of returning false.
        return Settings.Global.putString(resolver, key, value);
    }

    public static boolean putGlobalInt(Context context, @NonNull String key, int value) {
        ContentResolver resolver = context.getContentResolver();
        return Settings.Global.putInt(resolver, key, value);
    }
    //----------Settings.Global end------------

    //----------SystemProperties start------------
    /**
     * Reads a system property through reflection.
     * @param key property name
     * @param defValue returned when the property is empty or cannot be read
     */
    public static String getSystemProperty(@NonNull String key, @NonNull String defValue) {
        try {
            // SystemProperties is not in the public SDK, so it is looked up by name; a missing
            // class or method, or refused access, falls through to defValue.
            Class<?> SystemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = SystemPropertiesClass.getMethod("get", new Class<?>[]{String.class, String.class});
            String value = (String) getMethod.invoke(null, key, defValue);
            // An empty result is also replaced by defValue, so a property set to an empty string
            // reads as unset.
            if (TextUtils.isEmpty(value)) {
                value = defValue;
            }
            return value;
        } catch (Exception e) {
            // fall back to defValue
        }
        return defValue;
    }

    public static int getSystemPropertyInt(@NonNull String key, int defValue) {
        try {
            Class<?> SystemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = SystemPropertiesClass.getMethod("getInt", new Class<?>[]{String.class, int.class});
            // SystemProperties.getInt returns defValue for an unset or non-numeric property, so a
            // value of "yes" under persist.pvr.logcatch makes isLogCatchEnabled false.
            return (Integer) getMethod.invoke(null, key, defValue);
        } catch (Exception e) {
            // fall back to defValue
        }
        return defValue;
    }

    public static void setSystemProperty(@NonNull String key, @NonNull String value) {
        try {
            Class<?> SystemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method setMethod = SystemPropertiesClass.getMethod("set", new Class<?>[]{String.class, String.class});
            // Failures, including a rejected write, are printed and never reported to the caller.
            setMethod.invoke(null, key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //----------SystemProperties end------------

    public static String getInternalVersion() {
        return getSystemProperty("ro.pvr.internal.version", "unknown");
    }

    public static String getDisplayBuild() {
        return Build.DISPLAY;
    }

    public static String getProductName() {
        // The second property's "unknown" default comes back only when the first property is empty
        // and the second is empty too.
        String productName = getSystemProperty("ro.pvr.product.name", "");
        if (TextUtils.isEmpty(productName)) {
            productName = getSystemProperty("ro.quasavex.product.name", "unknown");
        }

        return productName;
    }

    public static String getProductModel() {
        // Three-step fallback: the forced-name property, then the vendor hardware property, then
        // Build.PRODUCT.
        String productModel = getSystemProperty("persist.pxr.product.forcename", "");
        if (TextUtils.isEmpty(productModel)) {
            productModel = getSystemProperty("pxr.vendorhw.product.name", "");
        }
        if (TextUtils.isEmpty(productModel)) {
            productModel = Build.PRODUCT;
        }

        return productModel;
    }

    public static String getDistributionChannel(Context context) {
        String channel = getGlobalString(context, "product_distribution_channel");
        if (TextUtils.isEmpty(channel)) {
            channel = "";
        }
        return channel;
    }

    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    public static String getRegion(Context context) {
        //default CN
        String region = getGlobalString(context, "user_settings_initialized");
        if (TextUtils.isEmpty(region)) {
            region = "CN";
        }
        return region;
    }

    public static boolean isChinaRegion(Context context) {
        String region = getRegion(context);
        if ("CN".equals(region)) {
            return true;
        }

        return false;
    }

    public static String getCountry2() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage2() {
        return Locale.getDefault().getLanguage();
    }

    public static boolean isLogCatchEnabled() {
        if (getSystemPropertyInt("persist.pvr.logcatch", 0) == 1) {
            return true;
        }
        return false;
    }

    public static boolean isNestEnabled() {
        if (getSystemPropertyInt("persist.nest.currentvalue", 0) == 1) {
            return true;
        }
        return false;
    }

    @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null with no default network; isAvailable reports that
        // connectivity is possible, not that a connection is established.
        if (networkInfo == null || !networkInfo.isAvailable()) {
            return false;
        }
        return true;
    }

}
