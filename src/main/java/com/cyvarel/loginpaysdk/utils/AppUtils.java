/*
 * Static helpers that inspect installed apps through PackageManager and start their activities,
 * optionally on a chosen display. The metadata readers resolve an intent to its first matching
 * activity and read a key from that activity's meta-data. If the activity lacks the key they read
 * the application's meta-data, and otherwise return the caller's default. The launch methods
 * resolve the target the same way, set the resolved class on the intent and start it with
 * NEW_TASK, so a non-Activity context works. startActivityOnDisplay combines the two: the app's
 * metadata, a system property read through DeviceUtils and display ids from DisplayUtils decide
 * where the intent goes.
 */
package com.cyvarel.loginpaysdk.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.List;

public class AppUtils {

    private static final String TAG = "AppUtils";

    //PVR action
    private static final String ACTION_VRSHELL = "pvr.intent.action.VRSHELL";
    /**
     * Action of the broadcast sent by sendBroadcastToVrShell; the target intent travels in the
     * EXTRA_INTENT extra.
     */
    private static final String ACTION_START_ACTIVITY = "pvr.intent.action.START_ACTIVITY";
    /**
     * Service action that launchToLauncherService sends only to LAUNCHER_PACKAGE.
     */
    private static final String ACTION_LAUNCHER_SERVICE = "pvr.intent.action.LAUNCHER_SERVICE";

    //PVR package
    private static final String LAUNCHER_PACKAGE = "com.prilevik.launcher";

    // intent
    private static final String EXTRA_INTENT = "intent";

    //manifest meta data
    private static final String KEY_APP_TYPE = "pvr.app.type";
    /**
     * Values of KEY_APP_TYPE; startActivityOnDisplay treats any value other than APP_TYPE_VR,
     * including a missing key, like APP_TYPE_2D.
     */
    private static final String APP_TYPE_VR = "vr";
    private static final String APP_TYPE_2D = "2d";

    /**
     * Integer metadata read by the getVrShellMode methods; the routing in startActivityOnDisplay
     * reads the PROP_LAUNCH_VRSHELL system property instead of this key.
     */
    private static final String KEY_VRSHELL_MODE = "pvr.vrshell.mode";
    private static final int VRSHELL_MODE_OFF = 0;
    private static final int VRSHELL_MODE_ON = 1;

    /**
     * Integer metadata where only PUI_ENABLED (1) counts as enabled, so a missing key or any other
     * number reads as disabled.
     */
    private static final String KEY_PUI = "isPUI";
    private static final int PUI_DISABLED = 0;
    private static final int PUI_ENABLED = 1;

    //system properties
    private static final String PROP_LAUNCH_VRSHELL = "persist.pvr.launch.vrshell";
    /**
     * An unset or unreadable PROP_LAUNCH_VRSHELL reads as LAUNCH_VRSHELL_OFF, because that is the
     * default passed to DeviceUtils.getSystemPropertyInt.
     */
    private static final int LAUNCH_VRSHELL_OFF = 0;
    private static final int LAUNCH_VRSHELL_ON = 1;

    //----------check package type start------------
    public static int getIntMetaData(@NonNull ResolveInfo info, @NonNull String key, int defValue) {
        // Activity meta-data wins over application meta-data: the application bundle is consulted
        // only when the activity bundle is null or lacks the key. The ResolveInfo must come from a
        // GET_META_DATA query, otherwise the bundles are null and defValue is returned.
        ActivityInfo activityInfo = info.activityInfo;
        Bundle metaData;
        // containsKey is checked first so that a key missing from the activity falls through to
        // the application instead of returning defValue at once.
        if (activityInfo.metaData != null && activityInfo.metaData.containsKey(key)) {
            metaData = activityInfo.metaData;
            // Bundle.getInt returns defValue when the stored value is not an int, for example a
            // key whose value is a string.
            return metaData.getInt(key, defValue);
        } else {
            Bundle applicationMetaData = activityInfo.applicationInfo.metaData;
            if (applicationMetaData != null && applicationMetaData.containsKey(key)) {
                return applicationMetaData.getInt(key, defValue);
            }
        }
        return defValue;
    }

    /**
     * Same activity-then-application lookup as getIntMetaData, for strings; a non-string value
     * under the key yields defValue.
     */
    public static String getStringMetaData(@NonNull ResolveInfo info, @NonNull String key, @NonNull String defValue) {
        ActivityInfo activityInfo = info.activityInfo;
        Bundle metaData;
        if (activityInfo.metaData != null && activityInfo.metaData.containsKey(key)) {
            metaData = activityInfo.metaData;
            return metaData.getString(key, defValue);
        } else {
            Bundle applicationMetaData = activityInfo.applicationInfo.metaData;
            if (applicationMetaData != null && applicationMetaData.containsKey(key)) {
                return applicationMetaData.getString(key, defValue);
            }
        }
        return defValue;
    }

    public static String getAppTypeByIntent(Context context, @NonNull Intent intent, @NonNull String defValue) {
        return getStringMetaDataByIntent(context, intent, KEY_APP_TYPE, defValue);
    }

    public static String getAppTypeByPackage(Context context, @NonNull String packageName, @NonNull String defValue) {
        return getStringMetaDataByPackage(context, packageName, KEY_APP_TYPE, defValue);
    }

    /**
     * Only the first ResolveInfo is read, so when several activities match, PackageManager's
     * ordering decides whose metadata counts.
     */
    public static String getStringMetaDataByIntent(Context context, @NonNull Intent intent, @NonNull String key, @NonNull String defValue) {
        List<ResolveInfo> resolveInfoList = queryActivities(context, intent, PackageManager.GET_META_DATA);
        if (resolveInfoList.size() == 0) {
            Log.e(TAG, "Don't find matched app!");
            return defValue;
        } else {
            return getStringMetaData(resolveInfoList.get(0), key, defValue);
        }
    }

    /**
     * The ACTION_MAIN intent is limited to packageName, so any ACTION_MAIN activity of the package
     * can match, not only launcher entries.
     */
    public static String getStringMetaDataByPackage(Context context, @NonNull String packageName, @NonNull String key, @NonNull String defValue) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setPackage(packageName);
        List<ResolveInfo> resolveInfoList = queryActivities(context, intent, PackageManager.GET_META_DATA);
        if (resolveInfoList.size() == 0) {
            Log.e(TAG, "Don't find matched app!");
            return defValue;
        } else {
            return getStringMetaData(resolveInfoList.get(0), key, defValue);
        }
    }

    public static String getAppType(@NonNull ResolveInfo info, @NonNull String defValue) {
        return getStringMetaData(info, KEY_APP_TYPE, defValue);
    }

    /**
     * True only when the resolved activity or its application declares isPUI as 1; an intent that
     * resolves to nothing gives PUI_DISABLED.
     */
    public static boolean isPuiIntent(Context context, @NonNull Intent intent) {
        int result = getIntMetaDataByIntent(context, intent, KEY_PUI, PUI_DISABLED);
        return result == PUI_ENABLED;
    }

    public static boolean isPuiPackage(Context context, @NonNull String packageName) {
        int result = getIntMetaDataByPackage(context, packageName, KEY_PUI, PUI_DISABLED);
        return result == PUI_ENABLED;
    }

    public static boolean isPui(@NonNull ResolveInfo info) {
        int result = getIntMetaData(info, KEY_PUI, PUI_DISABLED);
        return result == PUI_ENABLED;
    }

    public static int getVrShellModeByIntent(Context context, @NonNull Intent intent, @NonNull int defValue) {
        return getIntMetaDataByIntent(context, intent, KEY_VRSHELL_MODE, defValue);
    }

    public static int getVrShellModeByPackage(Context context, @NonNull String packageName, @NonNull int defValue) {
        return getIntMetaDataByPackage(context, packageName, KEY_VRSHELL_MODE, defValue);
    }

    /**
     * Int counterpart of getStringMetaDataByIntent: it logs and returns defValue when nothing
     * matches, and otherwise reads the first match.
     */
    public static int getIntMetaDataByIntent(Context context, @NonNull Intent intent, @NonNull String key, int defValue) {
        List<ResolveInfo> resolveInfoList = queryActivities(context, intent, PackageManager.GET_META_DATA);
        if (resolveInfoList.size() == 0) {
            Log.e(TAG, "Don't find matched app!");
            return defValue;
        } else {
            return getIntMetaData(resolveInfoList.get(0), key, defValue);
        }
    }

    public static int getIntMetaDataByPackage(Context context, @NonNull String packageName, @NonNull String key, int defValue) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setPackage(packageName);
        List<ResolveInfo> resolveInfoList = queryActivities(context, intent, PackageManager.GET_META_DATA);
        if (resolveInfoList.size() == 0) {
            Log.e(TAG, "Don't find matched app!");
            return defValue;
        } else {
            return getIntMetaData(resolveInfoList.get(0), key, defValue);
        }
    }

    public static int getVrShellMode(@NonNull ResolveInfo info, @NonNull int defValue) {
        return getIntMetaData(info, KEY_VRSHELL_MODE, defValue);
    }
    //----------check package type end------------

    //----------check app state start------------
    public static boolean isPackageEnabled(Context context, @NonNull String packageName) {
        // DEFAULT means the manifest's own state applies and is counted as enabled; every DISABLED
        // state returns false. getApplicationEnabledSetting throws IllegalArgumentException for an
        // unknown package, which is why isPackageUsable checks installation first.
        int state = context.getPackageManager().getApplicationEnabledSetting(packageName);
        return state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    public static boolean isPackageInstalled(Context context, @NonNull String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // getPackageInfo throws NameNotFoundException instead of returning null for an
            // uninstalled package, so the catch is the normal not-installed path.
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isPackageUsable(Context context, @NonNull String packageName) {
        // The && short-circuit means isPackageEnabled runs only for an installed package, which
        // avoids the exception it raises for unknown names.
        return isPackageInstalled(context, packageName) && isPackageEnabled(context, packageName);
    }

    public static boolean isComponentEnabled(Context context, @NonNull String packageName, @NonNull String className) {
        ComponentName componentName = new ComponentName(packageName, className);
        // As in isPackageEnabled, DEFAULT counts as enabled without reading the component's
        // android:enabled attribute.
        int state = context.getPackageManager().getComponentEnabledSetting(componentName);
        return state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    public static boolean isSystemApp(Context context, @NonNull String packageName) {
        PackageInfo info = getPackageInfo2(context, packageName, 0);
        if (info != null) {
            // FLAG_SYSTEM is also kept by updated system apps; a package that cannot be found
            // yields false.
            return (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
        }
        return false;
    }

    public static boolean hasCategoryForPackage(Context context, @NonNull String packageName, @NonNull String category) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setPackage(packageName);
        // GET_RESOLVED_FILTER is needed so ResolveInfo.filter is filled in; without it hasCategory
        // sees a null filter and returns false.
        List<ResolveInfo> resolveInfoList = queryActivities(context, intent, PackageManager.GET_RESOLVED_FILTER);
        if (resolveInfoList.size() == 0) {
            Log.e(TAG, "Don't find matched app!");
            return false;
        } else {
            // Only the first matching activity's filter is examined; categories on other
            // ACTION_MAIN activities of the package are not considered.
            return hasCategory(resolveInfoList.get(0), category);
        }
    }

    public static boolean hasCategory(@NonNull ResolveInfo info, @NonNull String category) {
        IntentFilter intentFilter = info.filter;
        // filter is null unless the query used GET_RESOLVED_FILTER.
        if (intentFilter == null) {
            return false;
        }
        Iterator<String> iterator = intentFilter.categoriesIterator();
        boolean hasCategory = false;
        while (iterator.hasNext()) {
            String iteratorString = iterator.next();
            // Exact, case-sensitive match; the loop stops at the first hit.
            if (category.equals(iteratorString)) {
                hasCategory = true;
                break;
            }
        }
        return hasCategory;
    }
    //----------check app state end------------

    //----------query method start------------
    public static PackageInfo getPackageInfo2(Context context, @NonNull String packageName, int flags) {
        // Returns null instead of throwing for a missing package; isSystemApp, getVersionCode and
        // getVersionName rely on this null check.
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo2(context, context.getPackageName(), 0);
        if (info != null) {
            return info.versionCode;
        }
        return 0;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo2(context, context.getPackageName(), 0);
        if (info != null) {
            return info.versionName;
        }
        // "1.0" is returned only when the lookup fails; an installed package without a versionName
        // still returns null.
        return "1.0";
    }

    /**
     * The flags choose what each ResolveInfo carries: GET_META_DATA for the metadata readers, and
     * 0 for the launchers. The list is empty rather than null when nothing matches, which the size
     * checks throughout rely on.
     */
    public static List<ResolveInfo> queryActivities(Context context, @NonNull Intent intent, int flags) {
        PackageManager pm = context.getPackageManager();
        return pm.queryIntentActivities(intent, flags);
    }

    public static List<ResolveInfo> queryLauncherActivities(Context context, int flags) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = context.getPackageManager();
        return pm.queryIntentActivities(intent, flags);
    }

    public static List<ResolveInfo> queryLauncherActivitiesForPackage(Context context, @NonNull String packageName, int flags) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setPackage(packageName);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = context.getPackageManager();
        return pm.queryIntentActivities(intent, flags);
    }
    //----------query method end------------

    //----------launch method start------------
    public static void moveTaskToFront(Activity activity) {
        // MOVE_TASK_WITH_HOME also places the home activity directly behind the task. The call
        // needs the REORDER_TASKS permission; any Throwable, including a SecurityException, is
        // printed and swallowed.
        try {
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            am.moveTaskToFront(activity.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void launchIntent(Context context, @NonNull Intent intent) {
        // Flags 0 are enough here because only the package and class names of the match are
        // needed.
        List<ResolveInfo> infoList = queryActivities(context, intent, 0);
        if (infoList.size() == 0) {
            Log.e(TAG, "Don't find matched app!");
            return;
        }
        // Setting the first match as an explicit class means startActivity never shows a chooser,
        // even when several activities match.
        String appPackage = infoList.get(0).activityInfo.packageName;
        String appName = infoList.get(0).activityInfo.name;
        Log.i(TAG, "launchIntent{" + appPackage + "/" + appName + "}");
        intent.setClassName(appPackage, appName);
        // setFlags replaces any flags the caller had set. NEW_TASK allows a non-Activity context,
        // and RESET_TASK_IF_NEEDED resets an existing task of the app when it is brought forward.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The caller's intent is changed in place (class name and flags), and a caller that reuses
        // the object will see this.
        context.startActivity(intent);
    }

    public static void launchPackage(Context context, @NonNull String packageName) {
        // createPackageIntent gives ACTION_MAIN limited to the package, so the package's first
        // ACTION_MAIN activity is started.
        launchIntent(context, createPackageIntent(packageName));
    }

    public static void launchPackageMain(Context context, @NonNull String packageName) {
        // Here packageName is used as the intent action: createActionIntent builds an intent with
        // that action and CATEGORY_DEFAULT.
        launchIntent(context, createActionIntent(packageName));
    }

    public static void launchComponentByName(Context context, @NonNull String packageName, @NonNull String className) {
        // If the component does not resolve, launchIntent logs and returns without starting
        // anything.
        launchIntent(context, createComponentIntent(packageName, className));
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void launchOnDisplay(Context context, @NonNull Intent intent, int displayId) {
        List<ResolveInfo> infoList = queryActivities(context, intent, 0);
        if (infoList.size() == 0) {
            Log.e(TAG, "Don't find matched app!");
            return;
        }
        String appPackage = infoList.get(0).activityInfo.packageName;
        String appName = infoList.get(0).activityInfo.name;
        Log.i(TAG, "launchIntent{" + appPackage + "/" + appName + "/" + displayId + "}");
        intent.setClassName(appPackage, appName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        ActivityOptions ao = ActivityOptions.makeBasic();
        ao.setLaunchDisplayId(displayId);
        context.startActivity(intent, ao.toBundle());
    }

    public static void launchPackageOnDisplay(Context context, @NonNull String packageName, int displayId) {
        launchOnDisplay(context, createPackageIntent(packageName), displayId);
    }

    public static void launchPackageMainOnDisplay(Context context, @NonNull String packageName, int displayId) {
        launchOnDisplay(context, createActionIntent(packageName), displayId);
    }

    public static void launchComponent(Context context, @NonNull String packageName, @NonNull String className, int displayId) {
        launchOnDisplay(context, createComponentIntent(packageName, className), displayId);
    }

    /**
     * Puts the caller's intent, unresolved and unchanged, into EXTRA_INTENT and starts the
     * ACTION_LAUNCHER_SERVICE service. setPackage makes the service intent explicit, which
     * startService requires on API 21 and later.
     */
    public static void launchToLauncherService(Context context, @NonNull Intent intent) {
        Log.i(TAG, "launchIntentToLauncher{" + intent.toString() + "}");
        Intent i = new Intent(ACTION_LAUNCHER_SERVICE);
        i.setPackage(LAUNCHER_PACKAGE);
        i.putExtra(EXTRA_INTENT, intent);
        context.startService(i);
    }

    //Launch To VR Shell
    public static void launchToVrShell(Context context, @NonNull Intent intent) {
        Log.i(TAG, "launchIntentToVRShell{" + intent.toString() + "}");
        // No package is set, so whichever activity handles ACTION_VRSHELL receives it; if none
        // does, startActivity throws ActivityNotFoundException.
        Intent i = new Intent(ACTION_VRSHELL);
        i.putExtra(EXTRA_INTENT, intent);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(i);
    }

    public static void sendBroadcastToVrShell(Context context, @NonNull Intent intent) {
        Log.i(TAG, "sendBroadcastToVRShell{" + intent.toString() + "}");
        Intent i = new Intent(ACTION_START_ACTIVITY);
        i.putExtra(EXTRA_INTENT, intent);
        // Unlike the launch methods, this neither resolves a target nor fails when no receiver is
        // listening.
        context.sendBroadcast(i);
    }

    public static void launchVrShellSelf(Context context) {
        // Starts the ACTION_VRSHELL activity with no EXTRA_INTENT extra.
        Intent i = new Intent(ACTION_VRSHELL);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(i);
        Log.i(TAG, "launchIntentToVRShellSelf--");
    }

    /**
     * With cur as the context's display and shell as getPvrShellDisplayId: a vr app is broadcast
     * to the shell when cur equals shell, and otherwise goes to the primary display. Any other app
     * takes the shell route when the property is 1 or isPUI is 1: it starts on the shell display
     * when cur equals shell, and otherwise goes through launchToVrShell. All remaining apps are
     * routed like vr apps. Example: a 2d app without isPUI, with the property at 0, started from
     * the built-in display, launches on primaryDisplayId.
     */
    public static void startActivityOnDisplay(Context context, @NonNull Intent intent) {
        // GET_META_DATA is needed so that getAppType and isPui can see the activity and
        // application bundles.
        List<ResolveInfo> infoList = queryActivities(context, intent, PackageManager.GET_META_DATA);
        if (infoList.size() == 0) {
            Log.e(TAG, "Don't find matched app!");
            return;
        }
        ResolveInfo info = infoList.get(0);

        String appPackage = info.activityInfo.packageName;
        String appName = info.activityInfo.name;
        // A missing KEY_APP_TYPE defaults to APP_TYPE_2D, so only an explicit "vr" value takes the
        // vr branch.
        String appType = getAppType(info, APP_TYPE_2D);
        boolean isPui = isPui(info);
        int VRShellMode = DeviceUtils.getSystemPropertyInt(PROP_LAUNCH_VRSHELL, LAUNCH_VRSHELL_OFF);

        Log.i(TAG, "startActivity{" + appPackage + "/" + appName + "/" + appType + "/" + isPui + "/" + VRShellMode + "}");

        // Set before branching, so every route, including the broadcast and the wrapped extra,
        // carries an explicit component.
        intent.setClassName(appPackage, appName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        int primaryDisplayId = DisplayUtils.getPrimaryDisplayId(context);
        int pvrShellDisplayId = DisplayUtils.getPvrShellDisplayId(context);
        // currentDisplayId is whatever display the passed context's WindowManager reports, so the
        // route depends on which context the caller supplies.
        Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int currentDisplayId = defaultDisplay.getDisplayId();

        Log.i(TAG, "startActivity{" + primaryDisplayId + ", " + pvrShellDisplayId + ", " + currentDisplayId + "}");

        if (APP_TYPE_VR.equals(appType)) {
            //vr app type
            if (currentDisplayId == pvrShellDisplayId) {
                // getPvrShellDisplayId gives -1 (Display.INVALID_DISPLAY) when there is no shell
                // display, and cur is a real id, so this branch needs the shell display to exist
                // and be current.
                sendBroadcastToVrShell(context, intent);
            } else {
                launchOnDisplay(context, intent, primaryDisplayId);
            }
        } else {
            // The property, when 1, sends every non-vr app on the shell route, whatever its isPUI
            // value.
            if (VRShellMode == LAUNCH_VRSHELL_ON) {
                if (currentDisplayId == pvrShellDisplayId) {
                    launchOnDisplay(context, intent, pvrShellDisplayId);
                } else {
                    launchToVrShell(context, intent);
                }
            } else {
                if (isPui) {
                    if (currentDisplayId == pvrShellDisplayId) {
                        launchOnDisplay(context, intent, pvrShellDisplayId);
                    } else {
                        launchToVrShell(context, intent);
                    }
                } else {
                    // Neither the property nor isPUI is set, so the app is routed exactly as a vr
                    // app is.
                    if (currentDisplayId == pvrShellDisplayId) {
                        sendBroadcastToVrShell(context, intent);
                    } else {
                        launchOnDisplay(context, intent, primaryDisplayId);
                    }
                }
            }
        }

    }
    //----------launch method end------------

    //----------create intent method start------------
    public static Intent createPackageIntent(String packageName) {
        // No category is added, so the intent matches any ACTION_MAIN activity of the package, not
        // just CATEGORY_LAUNCHER ones.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setPackage(packageName);
        return intent;
    }

    public static Intent createComponentIntent(String packageName, String className) {
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        return intent;
    }

    public static Intent createActionIntent(String action) {
        Intent intent = new Intent(action);
        // Adding CATEGORY_DEFAULT limits resolution to activities whose filters declare it, the
        // same set startActivity accepts for an implicit intent.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }
    //----------create intent method end------------
}
