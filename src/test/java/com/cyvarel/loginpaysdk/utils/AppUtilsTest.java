/*
 * Checks AppUtils against packages that HeadsetApps installs into Robolectric's package manager: a
 * launcher activity with conflicting meta-data bundles, one package flagged with isPUI and a vr
 * shell mode, and a plain package without meta-data. The tests cover meta-data lookup with
 * defaults, package and component states, launch helpers that start activities or services, and
 * the display routing of startActivityOnDisplay, whose outcome the route helper reduces to one
 * string per call. setUp installs the three packages before each test. The routing test changes
 * display and system property state partway through, so its assertions depend on their order.
 */
package com.cyvarel.loginpaysdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityOptions;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.view.Display;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSystemProperties;

import stubs.HeadsetApps;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private Application app;
    private ComponentName vrGame;

    /**
     * An Integer is stored with putInt and any other value is cast to String, so passing another
     * type fails with ClassCastException.
     */
    private static Bundle meta(String key, Object value) {
        Bundle bundle = new Bundle();
        if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else {
            bundle.putString(key, (String) value);
        }
        return bundle;
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The package gets "2d" in one meta-data bundle and "vr" in the other, so the lookup test
        // can tell which source wins; vrGame keeps the component for the later enable and launch
        // checks.
        vrGame = HeadsetApps.install(app, "com.game.vr", meta("pvr.app.type", "2d"), meta("pvr.app.type", "vr"),
                Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        // Both keys share one bundle, so this package is a PUI package and also has vr shell mode
        // 1.
        Bundle pui = meta("isPUI", 1);
        pui.putInt("pvr.vrshell.mode", 1);
        HeadsetApps.install(app, "com.app.pui", pui, null, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        HeadsetApps.install(app, "com.app.plain", null, null, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void metaDataOfTheActivityWinsAndAMissingKeyGivesTheDefault() {
        assertEquals("vr", AppUtils.getAppTypeByPackage(app, "com.game.vr", "2d"));
        assertEquals("vr", AppUtils.getAppTypeByIntent(app, new Intent(Intent.ACTION_MAIN).setPackage("com.game.vr"), "2d"));
        assertEquals("none", AppUtils.getAppTypeByPackage(app, "com.app.plain", "none"));
        assertEquals("none", AppUtils.getAppTypeByPackage(app, "com.not.installed", "none"));
        assertTrue(AppUtils.isPuiPackage(app, "com.app.pui"));
        assertFalse(AppUtils.isPuiIntent(app, new Intent(Intent.ACTION_MAIN).setPackage("com.app.plain")));
        assertEquals(1, AppUtils.getVrShellModeByPackage(app, "com.app.pui", 0));
        // com.game.vr has no pvr.vrshell.mode key, so the given default 7 comes back.
        assertEquals(7, AppUtils.getVrShellModeByIntent(app, new Intent(Intent.ACTION_MAIN).setPackage("com.game.vr"), 7));
        // A string value read as an int gives the default rather than the application's value.
        assertEquals(3, AppUtils.getIntMetaDataByPackage(app, "com.game.vr", "pvr.app.type", 3));
    }

    @Test
    public void packageStatesComeFromThePackageManager() {
        // Counts the three launcher activities installed in setUp; the per-package query narrows
        // this to the single one of com.app.pui.
        assertEquals(3, AppUtils.queryLauncherActivities(app, 0).size());
        assertEquals(1, AppUtils.queryLauncherActivitiesForPackage(app, "com.app.pui", 0).size());
        assertTrue(AppUtils.isPackageUsable(app, "com.app.plain"));
        assertFalse(AppUtils.isPackageUsable(app, "com.not.installed"));
        // Disabling the application keeps it installed but makes it unusable, which shows that the
        // two checks differ.
        app.getPackageManager().setApplicationEnabledSetting("com.app.plain", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        assertTrue(AppUtils.isPackageInstalled(app, "com.app.plain"));
        assertFalse(AppUtils.isPackageUsable(app, "com.app.plain"));
        // Enablement is read per component, so disabling vrGame flips only this check.
        assertTrue(AppUtils.isComponentEnabled(app, "com.game.vr", vrGame.getClassName()));
        app.getPackageManager().setComponentEnabledSetting(vrGame, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        assertFalse(AppUtils.isComponentEnabled(app, "com.game.vr", vrGame.getClassName()));
        assertFalse(AppUtils.isSystemApp(app, "com.game.vr"));
        // An unknown package reports false.
        assertFalse(AppUtils.isSystemApp(app, "com.not.installed"));
        assertTrue(AppUtils.hasCategoryForPackage(app, "com.app.pui", Intent.CATEGORY_LAUNCHER));
        assertFalse(AppUtils.hasCategoryForPackage(app, "com.app.pui", Intent.CATEGORY_HOME));
    }

    @Test
    public void launchIntentPinsTheFirstMatchAndReplacesTheFlags() {
        Intent intent = new Intent(Intent.ACTION_MAIN).setPackage("com.game.vr").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AppUtils.launchIntent(app, intent);
        Intent started = shadowOf(app).getNextStartedActivity();
        // The started intent has its component pinned to the matched launcher activity instead of
        // staying a package-level intent.
        assertEquals(vrGame, started.getComponent());
        // FLAG_ACTIVITY_CLEAR_TOP, added above, is gone, so launchIntent replaces the flags rather
        // than adding to them.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, started.getFlags());
        AppUtils.launchPackage(app, "com.not.installed");
        // Launching an uninstalled package starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        AppUtils.launchComponent(app, "com.app.pui", "com.app.pui.MainActivity", 4);
        // The display id 4 passed to launchComponent ends up as the launch display in the
        // ActivityOptions of the start.
        assertEquals(4, ActivityOptions.fromBundle(shadowOf(app).getNextStartedActivityForResult().options).getLaunchDisplayId());
    }

    @Test
    public void launchesThroughTheLauncherServiceAndTheShell() {
        Intent target = new Intent(Intent.ACTION_MAIN).setPackage("com.app.plain");
        AppUtils.launchToLauncherService(app, target);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.prilevik.launcher", service.getPackage());
        // The target intent travels unchanged as the "intent" extra, both to the launcher service
        // and to the shell activity.
        assertEquals(target, service.getParcelableExtra("intent"));
        AppUtils.launchToVrShell(app, target);
        assertEquals(target, shadowOf(app).getNextStartedActivity().getParcelableExtra("intent"));
        AppUtils.launchVrShellSelf(app);
        assertEquals("pvr.intent.action.VRSHELL", shadowOf(app).getNextStartedActivity().getAction());
    }

    /** Where startActivityOnDisplay sends pkg when called from a context on the given display. */
    private String route(Context from, String pkg) {
        AppUtils.startActivityOnDisplay(from, new Intent(Intent.ACTION_MAIN).setPackage(pkg));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // A broadcast means the start was handed off by action; the broadcast list is cleared so
        // that the next call does not read this one again.
        if (!broadcasts.isEmpty()) {
            Intent broadcast = broadcasts.get(0);
            shadowOf(app).clearBroadcastIntents();
            return broadcast.getAction();
        }
        IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        // A start without ActivityOptions is reported by its action, as for the VRSHELL start, and
        // one with options by its launch display, e.g. "display 0".
        if (started.options == null) {
            return started.intent.getAction();
        }
        return "display " + ActivityOptions.fromBundle(started.options).getLaunchDisplayId();
    }

    @Test
    public void startActivityOnDisplayFollowsTheRoutingTable() {
        // With only the default internal display, ordinary packages open on display 0 and the PUI
        // package goes through the VRSHELL action.
        HeadsetApps.setDisplayType(Display.DEFAULT_DISPLAY, Display.TYPE_INTERNAL);
        assertEquals("display 0", route(app, "com.game.vr"));
        assertEquals("display 0", route(app, "com.app.plain"));
        assertEquals("pvr.intent.action.VRSHELL", route(app, "com.app.pui"));

        // Adding the shell display changes routing only for calls made from a context on that
        // display: from there, non-PUI packages are broadcast with START_ACTIVITY and the PUI
        // package opens directly on the shell display, while calls from the application context
        // route as before.
        int shell = HeadsetApps.addShellDisplay();
        Context onShell = app.createDisplayContext(app.getSystemService(DisplayManager.class).getDisplay(shell));
        assertEquals("pvr.intent.action.START_ACTIVITY", route(onShell, "com.game.vr"));
        assertEquals("display 0", route(app, "com.game.vr"));
        assertEquals("display " + shell, route(onShell, "com.app.pui"));
        assertEquals("pvr.intent.action.VRSHELL", route(app, "com.app.pui"));
        assertEquals("pvr.intent.action.START_ACTIVITY", route(onShell, "com.app.plain"));
        assertEquals("display 0", route(app, "com.app.plain"));

        // With this property set to "1", com.app.plain routes like the PUI package from both
        // contexts, but com.game.vr still opens on display 0 from the application context.
        ShadowSystemProperties.override("persist.pvr.launch.vrshell", "1");
        assertEquals("display " + shell, route(onShell, "com.app.plain"));
        assertEquals("pvr.intent.action.VRSHELL", route(app, "com.app.plain"));
        assertEquals("display 0", route(app, "com.game.vr"));
    }
}
