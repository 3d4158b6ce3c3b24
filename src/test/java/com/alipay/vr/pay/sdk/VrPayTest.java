/*
 * Robolectric tests for the VR payment client: VrPay's argument checks, AlipayChecker's install,
 * version and signature gate, the intents VrPay starts once that gate passes, how handleResult
 * filters answers, and how VrPayTransActivity passes an answer on and opens the store. HeadsetApps
 * installs the payment package with a chosen version and signature, and trustSignature writes the
 * caller's manifest fingerprints, so each test builds exactly the package state it needs. Answers
 * reach callback, which records "method resultStatus" in responses so assertions compare plain
 * strings.
 */
package com.alipay.vr.pay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Display;

import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubs.HeadsetApps;

@RunWith(RobolectricTestRunner.class)
public class VrPayTest {
    /**
     * Signature bytes the payment package is installed with; the checks compare their SHA-256
     * fingerprint, built by sha256, with the manifest values.
     */
    private static final byte[] SIGNATURE = {0x30, 0x1a, 0x7f, (byte) 0xc2, 0x05};
    private final List<String> responses = new ArrayList<>();
    /**
     * Each answer becomes one string such as "pay 6001", so tests compare responses with List.of.
     */
    private final VrPayCallback callback = (method, result) -> responses.add(method + " " + result.getString("resultStatus"));
    private Application app;
    private Activity activity;

    /**
     * An activity that is its own callback, for the one-argument VrPay constructor, which refuses
     * activities that are not.
     */
    public static class CallerActivity extends Activity implements VrPayCallback {
        @Override
        public void onResponse(String method, Bundle result) {
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A plain Activity, not a VrPayCallback, so the one-argument constructor refuses it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The test's own setting: the caller's manifest vouches for the test-made signature. */
    private void trustSignature(String release, String debug) {
        // Replaces the whole meta-data Bundle, so each call drops the fingerprints set by the
        // previous one.
        Bundle metaData = new Bundle();
        metaData.putString("fingerprint_release", release);
        metaData.putString("fingerprint_debug", debug);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    private static String sha256(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Upper-case two-digit hex pairs joined by colons: bytes 0A and FF give "0A:FF", the form
        // the checker's signatureHashes take.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
            hex.append(hex.length() > 0 ? ":" : "").append(String.format("%02X", b));
        }
        return hex.toString();
    }

    @Test
    public void constructorsAndPayCheckTheirArguments() {
        assertThrows(IllegalArgumentException.class, () -> new VrPay(null));
        assertEquals("activity must implement VrPayCallback.",
                assertThrows(IllegalArgumentException.class, () -> new VrPay(activity)).getMessage());
        assertThrows(IllegalArgumentException.class, () -> new VrPay(null, callback));
        assertEquals("callback must not be null.", assertThrows(IllegalArgumentException.class, () -> new VrPay(activity, null)).getMessage());
        VrPay vrPay = new VrPay(Robolectric.buildActivity(CallerActivity.class).setup().get());
        // Building a VrPay makes it the object getInstance returns.
        assertEquals(vrPay, VrPay.getInstance());
        assertThrows(IllegalArgumentException.class, () -> vrPay.pay(null));
    }

    @Test
    public void checkStatusNeedsTheAppItsVersionAndATrustedSignature() throws Exception {
        // The checks run in order: a missing package first, then an installed version below the
        // required one (5 against 6 fails, 5 against 5 passes), then the signature.
        assertEquals(CheckResult.ALIPAY_NOT_INSTALL, AlipayChecker.checkStatus(app, 0));
        HeadsetApps.installAlipayVr(app, 5, SIGNATURE);
        assertEquals(CheckResult.ALIPAY_VERSION_NOT_MATCH, AlipayChecker.checkStatus(app, 6));
        assertEquals(CheckResult.ALIPAY_CHECK_SIGN_ERROR, AlipayChecker.checkStatus(app, 5));
        trustSignature(sha256(SIGNATURE), "");
        assertEquals(CheckResult.ALIPAY_CHECK_SIGN_ERROR, AlipayChecker.checkStatus(app, 5));
        // Neither fingerprint matches the installed signature.
        trustSignature("00:11", "22:33");
        assertEquals(CheckResult.ALIPAY_CHECK_SIGN_ERROR, AlipayChecker.checkStatus(app, 5));
        // A matching debug fingerprint is enough on its own.
        trustSignature("00:11", sha256(SIGNATURE));
        assertEquals(CheckResult.SUCCESS, AlipayChecker.checkStatus(app, 5));
    }

    @Test
    public void signatureHashesAreUpperCaseSha256PairsJoinedByColons() throws Exception {
        HeadsetApps.installAlipayVr(app, 5, SIGNATURE);
        List<String> hashes = AlipayChecker.queryAppInfo(app, "com.alipay.vr.vrpay").signatureHashes;
        assertEquals(List.of(sha256(SIGNATURE)), hashes);
        // 31 pairs each followed by a colon, plus a last pair, make the 32 bytes of a SHA-256
        // digest.
        assertTrue(hashes.get(0).matches("([0-9A-F]{2}:){31}[0-9A-F]{2}"));
    }

    @Test
    public void requestsStopAtTheCheckAndOtherwiseStartAlipayVr() throws Exception {
        VrPay vrPay = new VrPay(activity, callback);
        // Each request runs the check first and throws VrPayException with the CheckResult name as
        // error code, and on failure nothing is started.
        assertEquals("ALIPAY_NOT_INSTALL", assertThrows(VrPayException.class, () -> vrPay.pay(new Bundle())).getErrorCode());
        HeadsetApps.installAlipayVr(app, 5, SIGNATURE);
        assertEquals("ALIPAY_CHECK_SIGN_ERROR", assertThrows(VrPayException.class, () -> vrPay.checkBinding(null)).getErrorCode());
        assertNull(shadowOf(activity).getNextStartedActivity());

        trustSignature(sha256(SIGNATURE), "debug");
        // Adds an internal display; the pay intent's launch options must target it.
        int main = HeadsetApps.addDisplay("Built-in", Display.TYPE_INTERNAL);
        Bundle args = new Bundle();
        args.putString("orderInfo", "order-7");
        vrPay.pay(args);
        // pay is read from its request-for-result record, which also carries the launch options.
        IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("action.alipay.vr.pay", pay.intent.getAction());
        assertEquals("com.alipay.vr.vrpay", pay.intent.getPackage());
        assertEquals("pay", pay.intent.getStringExtra("method"));
        // The payment app answers to VrPayTransActivity, named in the callingActivity extra.
        assertEquals(VrPayTransActivity.class.getName(), pay.intent.getStringExtra("callingActivity"));
        // Entries of the caller's Bundle travel in the intent as extras.
        assertEquals("order-7", pay.intent.getStringExtra("orderInfo"));
        assertEquals(main, ActivityOptions.fromBundle(pay.options).getLaunchDisplayId());
        vrPay.accountInit(null);
        assertEquals("accountInit", shadowOf(activity).getNextStartedActivity().getStringExtra("method"));
        vrPay.accountInitCancel(null);
        assertEquals("accountInitCancel", shadowOf(activity).getNextStartedActivity().getStringExtra("method"));
        vrPay.checkBinding(null);
        // accountInit and accountInitCancel are told apart by their method extra, checkBinding by
        // its own action.
        assertEquals("action.alipay.vr.checkBinding", shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * Builds an answer as the payment app sends it; resultStatus is fixed, so only the two origin
     * flags and the method vary.
     */
    private static Intent answer(boolean fromVr, boolean fromInside, String method) {
        return new Intent().putExtra("from_alipay_vr", fromVr).putExtra("from_alipay_inside", fromInside)
                .putExtra("method", method).putExtra("resultStatus", "6001");
    }

    @Test
    public void handleResultTakesOnlyAnswersMarkedFromAlipayVr() {
        VrPay vrPay = new VrPay(activity, callback);
        // An answer reaches the callback only with both origin flags true and a non-empty method;
        // a bare Intent is dropped as well.
        vrPay.handleResult(answer(false, true, "pay"));
        vrPay.handleResult(answer(true, false, "pay"));
        vrPay.handleResult(answer(true, true, ""));
        vrPay.handleResult(new Intent());
        assertTrue(responses.isEmpty());
        vrPay.handleResult(answer(true, true, "pay"));
        assertEquals(List.of("pay 6001"), responses);
    }

    @Test
    public void theTransActivityHandsTheAnswerOnAndStartsTheStore() {
        new VrPay(activity, callback);
        // Creating the activity with the answer intent hands the answer to the callback of the
        // VrPay built above, during setup.
        Activity trans = Robolectric.buildActivity(VrPayTransActivity.class, answer(true, true, "pay")).setup().get();
        assertEquals(List.of("pay 6001"), responses);
        // Runs a second of main-looper time so that posted or delayed work has run before
        // finishing and the store start are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(trans.isFinishing());
        assertEquals("com.quasavex.store.MainActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theStoreIsStartedThroughTheAdapterThenTheShellThenDirectly() {
        // With only the shell installed, the store is started through the shell action, with its
        // package as the first args entry; once the adapter is installed too, the adapter is used
        // instead.
        HeadsetApps.install(app, "com.prilevik.vrshell", null, null, "pvr.intent.action.VRSHELL");
        VrPayTransActivity.startActivity(app, "com.quasavex.store", "com.quasavex.store.MainActivity", null);
        Intent byShell = shadowOf(app).getNextStartedActivity();
        assertEquals("pvr.intent.action.VRSHELL", byShell.getAction());
        assertEquals("com.quasavex.store", byShell.getStringArrayExtra("args")[0]);
        HeadsetApps.install(app, "com.prilevik.adapter", null, null, "pvr.intent.action.ADAPTER");
        VrPayTransActivity.startActivity(app, "com.quasavex.store", "com.quasavex.store.MainActivity", null);
        assertEquals("com.prilevik.adapter", shadowOf(app).getNextStartedActivity().getPackage());
    }
}
