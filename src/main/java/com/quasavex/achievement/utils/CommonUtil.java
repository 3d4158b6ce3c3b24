package com.quasavex.achievement.utils;

import android.content.Context;

import com.cyvarel.loginpaysdk.utils.DeviceUtils;

/**
 * String and state checks that the achievement requests and the offline cache rest on.
 */
public class CommonUtil {

    public static boolean isNetworkAvailable(Context context) {
        return context != null && DeviceUtils.isNetworkAvailable(context);
    }

    /**
     * True for null, blank text and the text "null", which JSONObject.getString gives for a JSON
     * null.
     */
    public static boolean isNull(String str) {
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }

    public static boolean isEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * True only for a non-empty run of decimal digits, such as a bit field "0101".
     */
    public static boolean isNumber(String str) {
        return str != null && str.matches("[0-9]+");
    }

    /**
     * ORs two bit fields position by position; the longer one sets the length. "1000" and "0011"
     * give "1011".
     */
    public static String mergeBit(String oldBit, String newBit) {
        if (isNull(oldBit)) {
            return newBit;
        }
        if (isNull(newBit)) {
            return oldBit;
        }
        StringBuilder merged = new StringBuilder();
        for (int i = 0; i < Math.max(oldBit.length(), newBit.length()); i++) {
            boolean set = (i < oldBit.length() && oldBit.charAt(i) == '1')
                    || (i < newBit.length() && newBit.charAt(i) == '1');
            merged.append(set ? '1' : '0');
        }
        return merged.toString();
    }

    public static String getLocalLanguage() {
        return DeviceUtils.getLanguage2();
    }
}
