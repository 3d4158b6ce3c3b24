/*
 * The example: plays the host's part (the engine that calls the SDK, the headset's other apps and
 * services through Robolectric's shadows and the stand-ins in stubs/) and prints what each call gave
 * back. Run with the start command in README.md.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Display;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.alipay.vr.pay.sdk.AlipayChecker;
import com.alipay.vr.pay.sdk.VrPay;
import com.alipay.vr.pay.sdk.VrPayException;
import com.alipay.vr.pay.sdk.VrPayTransActivity;
import com.cyvarel.achievenment.AchievementAPI;
import com.cyvarel.loginpaysdk.callback.PayCallback;
import com.cyvarel.loginpaysdk.callback.PayManager;
import com.cyvarel.loginpaysdk.callback.channel.PayChannel;
import com.cyvarel.loginpaysdk.net.NetConfig;
import com.cyvarel.loginpaysdk.pay.model.PayOrder;
import com.cyvarel.loginpaysdk.type.paypal.webview.PayBrowserActivity;
import com.cyvarel.loginpaysdk.utils.AppUtils;
import com.cyvarel.loginpaysdk.utils.DeviceUtils;
import com.cyvarel.loginpaysdk.utils.DisplayUtils;
import com.galdadex.backgrounddownloader.BackgroundDownloader;
import com.galdadex.backgrounddownloader.DownloadDelegateProxy;
import com.galdadex.backgrounddownloader.File;
import com.prilevik.tobservice.enums.PBS_HomeFunctionEnum;
import com.prilevik.tobservice.enums.PBS_SystemFunctionSwitchEnum;
import com.quasavex.achievement.bean.AchievementDefinitionArray;
import com.quasavex.achievement.bean.AchievementError;
import com.quasavex.achievement.bean.AchievementProgress;
import com.quasavex.achievement.bean.AchievementUpdate;
import com.quasavex.achievement.bean.PvrMessage;
import com.quasavex.achievement.utils.pvrAchievementProgressArrayHandle;
import com.quasavex.achievement.utils.pvrAchievementProgressHandle;
import com.quasavex.achievement.utils.pvrAchievementUpdateHandle;
import com.quasavex.initserver.jar.InitServer;

import java.nio.file.Files;
import java.time.Duration;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSystemProperties;

import stubs.AchievementServer;
import stubs.HeadsetApps;
import stubs.FileServer;
import stubs.PayServer;
import stubs.InitServerProvider;

/**
 * Runs as a Robolectric test class whose methods print each SDK result instead of asserting it.
 * NAME_ASCENDING makes the letter prefixes a_ to f_ fix the order in which the tests run and
 * print.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Example {

    private static void print(String line) {
        System.out.println(line);
    }

    /** The engine's loop: pops messages until the one with this id comes. */
    private static PvrMessage await(long id) throws InterruptedException {
        // Polls at most 500 times with a 10 ms sleep between tries, so it gives up after roughly 5
        // seconds of waiting. A popped message with another id is not kept here, so it is lost to
        // any later await.
        for (int i = 0; i < 500; i++) {
            PvrMessage msg = AchievementAPI.pvr_PopMessage();
            // A null from pvr_PopMessage is handled like a message for another id: sleep and try
            // again.
            if (msg != null && msg.getId() == id) {
                return msg;
            }
            Thread.sleep(10);
        }
        // Throwing AssertionError fails the running test and names the id that never came.
        throw new AssertionError("no message " + id);
    }

    /**
     * Picks the format by the message's runtime class. The checks run error first, then update,
     * then definition array. Any other message falls through to the progress-array handles, so a
     * new message type would be read as progress.
     */
    private static String describe(PvrMessage msg) {
        if (msg instanceof AchievementError) {
            AchievementError e = (AchievementError) msg;
            return "error code=" + e.getCode() + " http=" + e.getHttpCode() + " msg=" + e.getMessage();
        }
        if (msg instanceof AchievementUpdate) {
            return "name=" + pvrAchievementUpdateHandle.pvr_AchievementUpdate_GetName(msg)
                    + " justUnlocked=" + pvrAchievementUpdateHandle.pvr_AchievementUpdate_GetJustUnlocked(msg);
        }
        if (msg instanceof AchievementDefinitionArray) {
            AchievementDefinitionArray a = (AchievementDefinitionArray) msg;
            StringBuilder s = new StringBuilder("definitions");
            for (com.quasavex.achievement.bean.Achievement d : a.getAchilist()) {
                s.append(" [").append(d.getName()).append(' ').append(d.getType()).append(" target=").append(d.getTarget()).append(']');
            }
            // isHaseNextPage and getNextUrl tell whether another page exists; test a passes this
            // nextUrl on to GetAllDefinitionsByUrl.
            return s + " hasNextPage=" + a.isHaseNextPage() + " nextUrl=" + a.getNextUrl();
        }
        StringBuilder s = new StringBuilder("progress");
        // Reads size and elements through the handle helpers. With size 0 the loop body never
        // runs, and only the page fields are printed.
        for (int i = 0; i < pvrAchievementProgressArrayHandle.pvr_AchievementProgressArray_GetSize(msg); i++) {
            AchievementProgress p = pvrAchievementProgressArrayHandle.pvr_AchievementProgressArray_GetElement(msg, i);
            s.append(" [").append(pvrAchievementProgressHandle.pvr_AchievementProgress_GetName(p))
                    .append(" count=").append(pvrAchievementProgressHandle.pvr_AchievementProgress_GetCount(p))
                    .append(" bits=").append(pvrAchievementProgressHandle.pvr_AchievementProgress_GetBitfield(p))
                    .append(" unlocked=").append(pvrAchievementProgressHandle.pvr_AchievementProgress_GetIsUnlocked(p)).append(']');
        }
        return s + " hasNextPage=" + pvrAchievementProgressArrayHandle.pvr_AchievementProgressArray_HasNextPage(msg)
                + " nextUrl=" + pvrAchievementProgressArrayHandle.pvr_AchievementProgressArray_GetNextUrl(msg);
    }

    /**
     * Blocks in await until the answer to this id arrives, then prints one indented line with the
     * call label, the id and the described message.
     */
    private static void show(String call, long id) throws InterruptedException {
        print("  " + call + " -> id " + id + ": " + describe(await(id)));
    }

    @Test
    public void a_achievementsAndServerSettings() throws Exception {
        print("== Achievements and server settings");
        Application app = RuntimeEnvironment.getApplication();
        // Filled before any SDK call: one token mapped to player-1, and three definitions of the
        // types simple, count and bitfield.
        AchievementServer server = new AchievementServer();
        server.addToken("token-1", "player-1");
        server.addAchievement("first_win", "simple", 1, 0, "First win");
        server.addAchievement("ten_kills", "count", 10, 0, "Ten kills");
        server.addAchievement("explorer", "bitfield", 3, 4, "Explorer");
        // Registers InitServerProvider under both authorities, so content URIs of serverSetting
        // and sncode both resolve to it.
        Robolectric.setupContentProvider(InitServerProvider.class, "com.quasavex.initserver.serverSetting");
        Robolectric.setupContentProvider(InitServerProvider.class, "com.quasavex.initserver.sncode");
        ContentValues setting = new ContentValues();
        setting.put("settingName", "Achievement");
        setting.put("settingUrl", server.url());
        // Points the setting named Achievement at this server's URL. The row is in place before
        // registerNetwork and init run below.
        app.getContentResolver().insert(Uri.parse("content://com.quasavex.initserver.serverSetting/server_setting"), setting);

        // Paired with the unregisterNetwork call after the offline section; the connectivity
        // broadcast sent in between comes while it is registered.
        AchievementAPI.registerNetwork(app);
        show("init(token-1, player-1)", AchievementAPI.init("token-1", "player-1", app));
        // 6 and then 4 give ten_kills a total of 10, the number passed for it to addAchievement.
        show("AddCount(ten_kills, 6)", AchievementAPI.pvr_Achievements_AddCount("ten_kills", 6, "token-1"));
        show("AddCount(ten_kills, 4)", AchievementAPI.pvr_Achievements_AddCount("ten_kills", 4, "token-1"));
        // The bit string 0101 has four characters, matching the 4 passed as the last number for
        // explorer.
        show("AddFields(explorer, 0101)", AchievementAPI.pvr_Achievements_AddFields("explorer", "0101", "token-1"));
        show("Unlock(first_win)", AchievementAPI.pvr_Achievements_Unlock("first_win", "token-1"));
        long id = AchievementAPI.pvr_Achievements_GetAllDefinitions("app-1", app);
        // The cast assumes the answer is a definition page; an AchievementError here would throw
        // ClassCastException.
        AchievementDefinitionArray page = (AchievementDefinitionArray) await(id);
        print("  GetAllDefinitions(app-1) -> id " + id + ": " + describe(page));
        // The second page is asked for with the nextUrl the first page gave back.
        show("GetAllDefinitionsByUrl(nextUrl)", AchievementAPI.pvr_Achievements_GetAllDefinitionsByUrl(page.getNextUrl(), app));
        show("GetDefinitionsByName(explorer)", AchievementAPI.pvr_Achievements_GetDefinitionsByName(new String[]{"explorer"}, app));
        id = AchievementAPI.pvr_Achievements_GetAllProgress("token-1");
        // Kept as a plain PvrMessage because the next page's URL is read through the
        // progress-array handle, not through a cast.
        PvrMessage progress = await(id);
        print("  GetAllProgress -> id " + id + ": " + describe(progress));
        show("GetAllProgressByUrl(nextUrl)", AchievementAPI.pvr_Achievements_GetAllProgressByUrl(
                pvrAchievementProgressArrayHandle.pvr_AchievementProgressArray_GetNextUrl(progress)));
        show("GetProgressByName(ten_kills)", AchievementAPI.pvr_Achievements_GetProgressByName(new String[]{"ten_kills"}, "token-1"));

        print("  -- offline");
        server.addAchievement("marathon", "count", 5, 0, "Marathon");
        server.addAchievement("secret_room", "simple", 1, 0, "Secret room");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the same network info can be restored once the offline calls are done.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the device look offline to anything that asks
        // ConnectivityManager.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // 2 and then 3 add up to 5, the number passed for marathon. Both calls and the Unlock are
        // made while offline, and the cache is printed after them.
        show("AddCount(marathon, 2)", AchievementAPI.pvr_Achievements_AddCount("marathon", 2, "token-1"));
        show("AddCount(marathon, 3)", AchievementAPI.pvr_Achievements_AddCount("marathon", 3, "token-1"));
        show("Unlock(secret_room)", AchievementAPI.pvr_Achievements_Unlock("secret_room", "token-1"));
        print("  cache: " + cache(app));
        print("  -- back online");
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Restoring the network info alone announces nothing. The broadcast, plus idling the main
        // looper where Robolectric delivers it, is what brings CONNECTIVITY_ACTION to registered
        // receivers.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Waits up to about 5 seconds for the cache to read exactly []. If it never does, the loop
        // just ends and the next line prints whatever is left. The empty default from cache() does
        // not count as [] either.
        for (int i = 0; i < 500 && !"[]".equals(cache(app)); i++) {
            Thread.sleep(10);
        }
        print("  cache after replay: " + cache(app));
        // Asks for both offline achievements once the replay is done.
        show("GetProgressByName(marathon, secret_room)", AchievementAPI.pvr_Achievements_GetProgressByName(new String[]{"marathon", "secret_room"}, "token-1"));
        // 12a is a bit string with characters other than 0 and 1; its answer is printed like any
        // other.
        show("AddFields(explorer, 12a)", AchievementAPI.pvr_Achievements_AddFields("explorer", "12a", "token-1"));
        AchievementAPI.unregisterNetwork();

        print("  InitServer.getSNCode() -> " + InitServer.getSNCode());
        print("  InitServer.GetSnFromDB() -> " + InitServer.GetSnFromDB());
        // Trims the text first, then (?m)^ matches the start of every line, so each line gets four
        // spaces of indent under the label.
        print("  InitServer.GetAllInfoFromDB() ->\n" + InitServer.GetAllInfoFromDB().trim().replaceAll("(?m)^", "    "));
        // Stops the server last, after every call that needed it.
        server.stop();
    }

    @Test
    public void b_paypalPayment() throws Exception {
        print("== PayPal payment");
        Application app = RuntimeEnvironment.getApplication();
        PayServer server = new PayServer();
        // Set before the first order, because PicoPay reads NetConfig.payServerUrl each time it
        // posts one.
        NetConfig.payServerUrl = server.url();
        // Stores the application context in the PayManager singleton.
        PayManager.getInstance().init(app);
        PayCallback callback = new PayCallback() {
            @Override
            public void onSuccess() {
                print("  onSuccess");
            }

            @Override
            public void onFailure(PayManager.PayType payType, String code, String msg) {
                print("  onFailure(" + payType + ", " + code + ", " + msg + ")");
            }
        };
        // getPayChannel returns the same PaypalPayChannel whatever PayType is passed.
        PayChannel channel = PayManager.getInstance().getPayChannel(PayManager.PayType.PAYPAL);
        print("  pay(ORDER-1001, 4.99 USD)");
        channel.pay(new PayOrder("ORDER-1001", "Gem pack", "4.99", "USD"), callback);
        Intent started = null;
        // Up to 500 rounds of 10 ms. Each round idles the main looper, so callbacks that PicoPay
        // posts to its Handler run, then checks whether an activity was started. started stays
        // null if none was, and the next line reads it.
        for (int i = 0; i < 500 && started == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
        }
        print("  started " + started.getComponent().getShortClassName() + " outTradeNo=" + started.getStringExtra("outTradeNo"));
        // setup() drives the activity through create, start and resume, so onCreate has built the
        // WebView and asked it to load the page.
        PayBrowserActivity browser = Robolectric.buildActivity(PayBrowserActivity.class, started).setup().get();
        // onCreate sets a bare WebView as the content view, so it is the first child of
        // android.R.id.content.
        WebView webView = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        print("  WebView loaded " + shadowOf(webView).getLastLoadedUrl());
        print("  back pressed:");
        // onBackPressed calls the controller's cancelPay before finishing, so any callback output
        // after this label follows cancelPay.
        browser.onBackPressed();
        print("  pay(\"\") (no business order number):");
        // Same order with an empty business order number. The loop below idles the main looper for
        // about a second, so any callback posted back has run before the server stops.
        channel.pay(new PayOrder("", "Gem pack", "4.99", "USD"), callback);
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();
    }

    @Test
    public void c_backgroundDownloads() throws Exception {
        print("== Background downloads");
        Application app = RuntimeEnvironment.getApplication();
        // The host's part: WorkManager set up for Robolectric, its work run on the calling thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // Two temp dirs: served holds what the server offers, and local receives the downloads.
        java.io.File served = Files.createTempDirectory("served").toFile();
        java.io.File local = Files.createTempDirectory("local").toFile();
        // level1.pak is 3000 zero bytes. intro.txt is 40 copies of a 16-character line, which
        // makes 640 bytes.
        Files.write(served.toPath().resolve("level1.pak"), new byte[3000]);
        Files.writeString(served.toPath().resolve("intro.txt"), "Welcome aboard.\n".repeat(40));
        FileServer server = new FileServer(served, "max-age=600");
        DownloadDelegateProxy proxy = new DownloadDelegateProxy() {
            // The last finished byte count printed. It starts at -1, so even a finished 0-byte
            // file prints once.
            long lastPrinted = -1;

            @Override
            public void OnDone() {
                print("  OnDone");
            }

            @Override
            public void OnError(String message) {
                print("  OnError(" + message + ")");
            }

            @Override
            public synchronized void OnProgress(long downloadedBytes, long totalBytes) {
                // Prints only finished files, and skips a count equal to the last one printed. A
                // file that reports 3000 of 3000 twice prints once, but two files of the same size
                // in a row would print only the first.
                if (downloadedBytes == totalBytes && downloadedBytes != lastPrinted) {
                    lastPrinted = downloadedBytes;
                    print("  OnProgress(" + downloadedBytes + ", " + totalBytes + ")");
                }
            }
        };
        // Each entry gives the remote URL, the local path, a size and an empty string. The size
        // 3000 for level1.pak matches the served file, while intro.txt passes 0.
        File[] files = {
                new File(server.url() + "/level1.pak", local + "/level1.pak", 3000, ""),
                new File(server.url() + "/intro.txt", local + "/intro.txt", 0, "")};
        BackgroundDownloader.init(app);
        print("  downloadFiles(level1.pak size 3000, intro.txt size 0):");
        // The loop below reads the files and their .meta files right after this call, which relies
        // on the synchronous executor set up above.
        BackgroundDownloader.downloadFiles(files, proxy, "content-1");
        for (String name : new String[]{"level1.pak", "intro.txt"}) {
            java.nio.file.Path path = local.toPath().resolve(name);
            // Each download leaves a .meta file beside the data file, and it is printed as it is.
            print("  " + name + ": " + Files.size(path) + " bytes, " + name + ".meta: " + Files.readString(java.nio.file.Path.of(path + ".meta")));
        }
        Thread.sleep(1100);
        print("  downloadFiles again (304 Not Modified):");
        // Repeats the same two files under a new content id. The .meta of intro.txt is printed
        // again to compare with the first run.
        BackgroundDownloader.downloadFiles(files, proxy, "content-2");
        print("  intro.txt.meta: " + Files.readString(local.toPath().resolve("intro.txt.meta")));
        print("  downloadFiles(missing.pak):");
        // A name for which the served dir has no file.
        BackgroundDownloader.downloadFiles(new File[]{new File(server.url() + "/missing.pak", local + "/missing.pak", 0, "")}, proxy, "content-3");
        server.stop();
        // Closes WorkManager's test database once every download is done.
        WorkManagerTestInitHelper.closeWorkDatabase();
    }

    /** The host's part: the last intent or broadcast the SDK sent, and where to. */
    private static String sent(Application app) {
        // Broadcasts are checked first. The first one is taken and the list cleared, so the next
        // call does not report it again. Its extra named intent is the wrapped launch intent whose
        // component is printed.
        if (!shadowOf(app).getBroadcastIntents().isEmpty()) {
            Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
            shadowOf(app).clearBroadcastIntents();
            return "broadcast " + broadcast.getAction() + " carrying " + ((Intent) broadcast.getParcelableExtra("intent")).getComponent().flattenToShortString();
        }
        // Otherwise takes the next activity started for result. The intent's action is shown when
        // it names no component, and the launch display is read back from the options bundle when
        // there is one.
        IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        String target = started.intent.getComponent() != null ? started.intent.getComponent().flattenToShortString() : started.intent.getAction();
        return "activity " + target + (started.options == null ? "" : " on display " + ActivityOptions.fromBundle(started.options).getLaunchDisplayId());
    }

    @Test
    public void d_deviceHelpers() {
        print("== Device helpers");
        Application app = RuntimeEnvironment.getApplication();
        // Two bundles handed to HeadsetApps.install in different argument positions: one with
        // pvr.app.type=vr, the other with isPUI=1.
        Bundle vr = new Bundle();
        vr.putString("pvr.app.type", "vr");
        Bundle pui = new Bundle();
        pui.putInt("isPUI", 1);
        HeadsetApps.install(app, "com.example.vrgame", null, vr, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        HeadsetApps.install(app, "com.example.pui", pui, null, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        HeadsetApps.install(app, "com.example.plain", null, null, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        HeadsetApps.install(app, "com.example.disabled", null, null, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        // Installed and then disabled, so its installed and usable results can be compared.
        app.getPackageManager().setApplicationEnabledSetting("com.example.disabled", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        HeadsetApps.setDisplayType(Display.DEFAULT_DISPLAY, Display.TYPE_INTERNAL);
        // Adds a second display and keeps its id for the display context below.
        int shell = HeadsetApps.addShellDisplay();
        // com.example.missing is never installed, so every check also runs against an unknown
        // package; (none) and 0 are the defaults passed in.
        for (String pkg : new String[]{"com.example.vrgame", "com.example.pui", "com.example.plain", "com.example.disabled", "com.example.missing"}) {
            print("  " + pkg + ": type=" + AppUtils.getAppTypeByPackage(app, pkg, "(none)") + " isPUI=" + AppUtils.isPuiPackage(app, pkg)
                    + " vrShellMode=" + AppUtils.getVrShellModeByPackage(app, pkg, 0) + " installed=" + AppUtils.isPackageInstalled(app, pkg)
                    + " usable=" + AppUtils.isPackageUsable(app, pkg) + " launcher=" + AppUtils.hasCategoryForPackage(app, pkg, Intent.CATEGORY_LAUNCHER));
        }
        print("  own version: " + AppUtils.getVersionCode(app) + " / " + AppUtils.getVersionName(app) + ", launcher activities: " + AppUtils.queryLauncherActivities(app, 0).size());
        // A context bound to the shell display, so the same launch can be made from each display.
        Context onShell = app.createDisplayContext(app.getSystemService(DisplayManager.class).getDisplay(shell));
        for (String pkg : new String[]{"com.example.vrgame", "com.example.pui", "com.example.plain"}) {
            // Each launch is read back through sent() right away, which also drains it, so the
            // next read sees only the next launch.
            AppUtils.startActivityOnDisplay(app, new Intent(Intent.ACTION_MAIN).setPackage(pkg));
            print("  startActivityOnDisplay(" + pkg + ") from display 0 -> " + sent(app));
            AppUtils.startActivityOnDisplay(onShell, new Intent(Intent.ACTION_MAIN).setPackage(pkg));
            print("  startActivityOnDisplay(" + pkg + ") from the shell display -> " + sent(app));
        }
        // Overrides the system property, then repeats one launch from display 0 with it set.
        ShadowSystemProperties.override("persist.pvr.launch.vrshell", "1");
        AppUtils.startActivityOnDisplay(app, new Intent(Intent.ACTION_MAIN).setPackage("com.example.plain"));
        print("  with persist.pvr.launch.vrshell=1, com.example.plain from display 0 -> " + sent(app));
        // Both values are set before the DeviceUtils reads below.
        ShadowSystemProperties.override("ro.quasavex.product.name", "Neo");
        DeviceUtils.putGlobalString(app, "product_distribution_channel", "store-eu");
        print("  DeviceUtils: product=" + DeviceUtils.getProductName() + " model=" + DeviceUtils.getProductModel() + " build=" + DeviceUtils.getDisplayBuild()
                + " serial=" + DeviceUtils.getSerialNumber() + " channel=" + DeviceUtils.getDistributionChannel(app) + " region=" + DeviceUtils.getRegion(app)
                + " language=" + DeviceUtils.getLanguage2() + " country=" + DeviceUtils.getCountry2() + " logcatch=" + DeviceUtils.isLogCatchEnabled()
                + " nest=" + DeviceUtils.isNestEnabled() + " network=" + DeviceUtils.isNetworkAvailable(app));
        print("  DisplayUtils: primary=" + DisplayUtils.getPrimaryDisplayId(app) + " shell=" + DisplayUtils.getPvrShellDisplayId(app)
                + " focused=" + DisplayUtils.getFocusedStackDisplayId(app));
    }

    @Test
    public void e_alipayVrPayment() {
        print("== Alipay VR payment");
        Application app = RuntimeEnvironment.getApplication();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The callback prints the method and the resultStatus of the Bundle the SDK answers with.
        VrPay vrPay = new VrPay(caller, (method, result) -> print("  onResponse(" + method + ", resultStatus=" + result.getString("resultStatus") + ")"));
        // Version 0 installs nothing, so the first pass runs with no app. 3 and 10 install the app
        // with that version before paying.
        for (int version : new int[]{0, 3, 10}) {
            if (version > 0) {
                HeadsetApps.installAlipayVr(app, version, new byte[]{0x30, 0x1a, 0x7f});
            }
            try {
                // pay either starts an activity, which is printed from the caller's shadow, or
                // throws VrPayException. The catch prints its error code next to checkStatus(app,
                // 5) for the same install.
                vrPay.pay(new Bundle());
                print("  pay started " + shadowOf(caller).getNextStartedActivity());
            } catch (VrPayException e) {
                print("  pay with " + (version == 0 ? "no Alipay VR app" : "Alipay VR version " + version)
                        + " -> VrPayException " + e.getErrorCode() + ", checkStatus(app, 5) = " + AlipayChecker.checkStatus(app, 5));
            }
        }
        // An answer with both source flags true, method pay and a resultStatus, delivered as the
        // intent of VrPayTransActivity.
        Intent unpaid = new Intent().putExtra("from_alipay_vr", true).putExtra("from_alipay_inside", true)
                .putExtra("method", "pay").putExtra("resultStatus", "6001");
        print("  Alipay VR's answer (unpaid) to VrPayTransActivity:");
        Robolectric.buildActivity(VrPayTransActivity.class, unpaid).setup();
        // Runs main-looper tasks due within one second, so work the activity posted with a delay
        // has run before sent() reads what it launched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        print("  then " + sent(app));
        print("  an answer not marked from Alipay VR:");
        // A copy of the same intent with from_alipay_vr set to false, which leaves unpaid
        // unchanged. The label that follows records that no onResponse is printed for it.
        Robolectric.buildActivity(VrPayTransActivity.class, new Intent(unpaid).putExtra("from_alipay_vr", false)).setup();
        print("  (no onResponse)");
    }

    @Test
    public void f_serviceEnums() {
        print("== Service enums through a Parcel");
        for (Parcelable value : new Parcelable[]{PBS_HomeFunctionEnum.VALUE_HOME_RECENTER, PBS_SystemFunctionSwitchEnum.SFS_USB_BOOT}) {
            Parcel parcel = Parcel.obtain();
            value.writeToParcel(parcel, 0);
            // Rewinds to the start; reading from where writing stopped would find no data.
            parcel.setDataPosition(0);
            // Each enum has its own CREATOR, chosen by the value's type.
            Object back = value instanceof PBS_HomeFunctionEnum ? PBS_HomeFunctionEnum.CREATOR.createFromParcel(parcel)
                    : PBS_SystemFunctionSwitchEnum.CREATOR.createFromParcel(parcel);
            print("  " + value + " -> " + back);
            // Returns the parcel to the pool once it has been read.
            parcel.recycle();
        }
    }

    /**
     * The SDK's offline cache as stored in the SharedPreferences file pvr_achievement under
     * CATCH_KEY. It is an empty string when nothing was ever stored, which the wait in test a
     * treats as not yet replayed.
     */
    private static String cache(Context context) {
        return context.getSharedPreferences("pvr_achievement", Context.MODE_PRIVATE).getString("CATCH_KEY", "");
    }
}
