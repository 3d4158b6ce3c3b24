/*
 * Decides whether the VR payment app is installed, new enough, and signed by a certificate whose
 * fingerprint this app declares. checkStatus looks up the payment package through queryAppInfo,
 * which gathers the install state, the version code and the SHA-256 signer fingerprints via
 * getSignatureHashes. checkStatus then compares the version and passes the fingerprints to
 * verifySignature, which reads two expected fingerprints from this app's manifest meta-data. The
 * checks run in order, and the first one that fails decides the result, so a missing package is
 * reported before a version or signature mismatch.
 */
package com.alipay.vr.pay.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class AlipayChecker {

    /**
     * 检查结果的实体
     *
     * @param context
     * @param requiredVersionCode
     * @return
     */
    public static synchronized CheckResult checkStatus(Context context,
                                                       int requiredVersionCode) {
        // 已经装了的版本是否大于要求的最小的版本
        AppInfo appInfo = queryAppInfo(context, "com.alipay.vr.vrpay");
        // queryAppInfo leaves installed false when the package lookup throws, which is how a
        // missing package arrives here.
        if (!appInfo.installed) {
            return CheckResult.ALIPAY_NOT_INSTALL;
        } else if (appInfo.versionCode < requiredVersionCode) {
            return CheckResult.ALIPAY_VERSION_NOT_MATCH;
        }
        // 已经安装了的版本签名与本地存储的签名是否一致
        boolean verifyResult = verifySignature(context,
                appInfo);
        if (!verifyResult) {
            return CheckResult.ALIPAY_CHECK_SIGN_ERROR;
        }

        return CheckResult.SUCCESS;
    }


    /**
     * 校验签名
     *
     * @param context
     * @param appInfo
     * @return
     */
    private static boolean verifySignature(Context context, AppInfo appInfo) {
        // Both keys come from this app's own manifest meta-data. If reading them throws, for
        // example when there is no meta-data bundle, both stay empty and the emptiness check below
        // rejects the signature.
        String fingerprintRelease = "";
        String fingerprintDebug = "";
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            fingerprintRelease = info.metaData.getString("fingerprint_release");
            fingerprintDebug = info.metaData.getString("fingerprint_debug");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Both the release and the debug fingerprint must be declared, even though a match against
        // either one is enough below.
        if (TextUtils.isEmpty(fingerprintRelease) || TextUtils.isEmpty(fingerprintDebug)) {
            return false;
        }

        // Accepts as soon as any signer fingerprint equals either stored value. The comparison is
        // exact string equality, so the stored values must use the uppercase, colon-separated form
        // that getSignatureHashes builds.
        for (int i = 0; i < appInfo.signatureHashes.size(); i++) {
            if (fingerprintRelease.equals(appInfo.signatureHashes
                    .get(i))
                    || fingerprintDebug.equals(appInfo.signatureHashes
                    .get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 返回安装信息的实体
     * @param context
     * @param pkgName
     * @return
     */
    public static AppInfo queryAppInfo(Context context, String pkgName) {
        // installed starts false and signatureHashes starts null, so a lookup that throws returns
        // this default object instead of propagating the error.
        AppInfo appInfo = new AppInfo();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName,
                    PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                appInfo.installed = true;
                appInfo.signatureHashes = getSignatureHashes(packageInfo,
                        pkgName);
                appInfo.versionCode = packageInfo.versionCode;
            } else {
                appInfo.installed = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    /**
     * Lookup table for hex digits; its uppercase letters fix the case that manifest fingerprints
     * must match.
     */
    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    /**
     * 获取签名的SHA-256指纹列表，出错时返回null
     * @param packageInfo
     * @param pkgName
     * @return
     */
    public static List<String> getSignatureHashes(PackageInfo packageInfo,
                                                  String pkgName) {
        try {
            // Each signer certificate is hashed separately, giving one list entry per signature in
            // array order.
            Signature[] sig = packageInfo.signatures;
            MessageDigest mDigest = MessageDigest.getInstance("SHA-256");
            List<String> result = new ArrayList<String>();
            final int N = sig.length;
            for (int i = 0; i < N; i++) {
                byte[] fingerprint = mDigest.digest(sig[i].toByteArray());
                // Capacity is two hex characters per byte plus a colon between bytes: for a
                // 32-byte SHA-256 digest that is 32*3-1 = 95 characters.
                StringBuilder sb = new StringBuilder(fingerprint.length * 3 - 1);
                final int N2 = fingerprint.length - 1;
                for (int j = 0; j <= N2; ++j) {
                    // The byte is sign-extended, but the masks keep only its two nibbles: for byte
                    // 0xAB, v is -85, d is 10 ('A') and m is 11 ('B').
                    final int v = fingerprint[j];
                    final int d = (v & 0xF0) >> 4;
                    final int m = v & 0xF;
                    sb.append(HEX_CHARS[d]);
                    sb.append(HEX_CHARS[m]);
                    // Colons go only between bytes, so the string has no trailing separator.
                    if (j < N2) {
                        sb.append(':');
                    }
                }

                result.add(sb.toString());
            }
            return result;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Holder filled by queryAppInfo; versionCode and signatureHashes are set only when the package
     * was found.
     */
    public static class AppInfo {
        public boolean installed = false;
        public int versionCode;
        public List<String> signatureHashes;
    }

}
