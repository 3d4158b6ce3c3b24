/*
 * Stand-in for the headset's other programs (launcher, VR shell, adapter, store, the Alipay VR
 * app) and its shell display: device programs and a billing host, not rebuilt. It installs plain
 * packages, activities, meta-data and displays through Robolectric's shadows.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.hardware.display.DisplayManagerGlobal;
import android.os.Bundle;
import android.view.Display;
import android.view.DisplayInfo;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class HeadsetApps {

    /**
     * Installs pkg with one activity, pkg.MainActivity, whose filter has the action and the
     * categories; either meta-data bundle may be null.
     */
    public static ComponentName install(Context context, String pkg, Bundle appMetaData, Bundle activityMetaData, String action, String... categories) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = 1;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.metaData = appMetaData;
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName component = new ComponentName(pkg, pkg + ".MainActivity");
        ActivityInfo activity = shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
        activity.metaData = activityMetaData;
        IntentFilter filter = new IntentFilter(action);
        for (String category : categories) {
            filter.addCategory(category);
        }
        try {
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return component;
    }

    /** The Alipay VR app at a version, signed with the given bytes. */
    public static void installAlipayVr(Context context, int versionCode, byte[] signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.alipay.vr.vrpay";
        info.versionCode = versionCode;
        info.signatures = new Signature[]{new Signature(signature)};
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** Adds a display of a type (Display.TYPE_*) and name; returns its id. */
    public static int addDisplay(String name, int type) {
        int id = ShadowDisplayManager.addDisplay("", name);
        setDisplayType(id, type);
        return id;
    }

    /** Robolectric's displays have no type (0) until one is set. */
    public static void setDisplayType(int id, int type) {
        DisplayManagerGlobal global = DisplayManagerGlobal.getInstance();
        DisplayInfo info = global.getDisplayInfo(id);
        info.type = type;
        ReflectionHelpers.callInstanceMethod(Shadow.extract(global), "changeDisplay",
                ClassParameter.from(int.class, id), ClassParameter.from(DisplayInfo.class, info));
    }

    /** The VR shell's virtual display. */
    public static int addShellDisplay() {
        return addDisplay("PvrShellDisplay", Display.TYPE_VIRTUAL);
    }
}
