/*
 * Finds particular displays among those DisplayManager reports: the built-in display by its type,
 * and a virtual display named PvrShellDisplay by type and name. Display types come from the hidden
 * Display.getType through reflection, and the focused stack's display comes from hidden
 * ActivityManager internals; each lookup returns a fallback when reflection fails.
 * AppUtils.startActivityOnDisplay uses the primary and shell display ids to route launches.
 */
package com.cyvarel.loginpaysdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.Log;
import android.view.Display;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DisplayUtils {

    private static final String TAG = "DisplayUtils";

    //display uuid
    public static final String DISPLAY_UUID = "277f1a09-b88d-4d1e-8716-796f114d09cd";

    //special display type
    public static final int DISPLAY_TYPE_UNKNOWN = 0;
    /**
     * These codes mirror the values the hidden Display.getType returns; getDisplayType yields
     * DISPLAY_TYPE_UNKNOWN when it cannot read them.
     */
    public static final int DISPLAY_TYPE_BUILT_IN = 1;
    public static final int DISPLAY_TYPE_HDMI = 2;
    public static final int DISPLAY_TYPE_WIFI = 3;
    public static final int DISPLAY_TYPE_OVERLAY = 4;
    public static final int DISPLAY_TYPE_VIRTUAL = 5;

    //vr shell name
    public static final String DISPLAY_NAME_PVR_SHELL = "PvrShellDisplay";

    /**
     * First virtual display whose name equals DISPLAY_NAME_PVR_SHELL, or -1 when there is none;
     * real display ids are never negative, so -1 never equals a current display.
     */
    public static int getPvrShellDisplayId(Context context) {
        Display[] displays = getDisplays2(context);
        for (Display display : displays) {
            int type = getDisplayType(display);
            if (type == DISPLAY_TYPE_VIRTUAL && DISPLAY_NAME_PVR_SHELL.equals(display.getName())) {
                return display.getDisplayId();
            }
        }

        return -1;
    }

    public static Display getPvrShellDisplay(Context context) {
        Display[] displays = getDisplays2(context);
        for (Display display : displays) {
            int type = getDisplayType(display);
            if (type == DISPLAY_TYPE_VIRTUAL && DISPLAY_NAME_PVR_SHELL.equals(display.getName())) {
                return display;
            }
        }

        return null;
    }

    /**
     * First BUILT_IN display in DisplayManager's order, falling back to Display.DEFAULT_DISPLAY
     * (0) when none is found or every type lookup fails.
     */
    public static int getPrimaryDisplayId(Context context) {
        Display[] displays = getDisplays2(context);
        for (Display display : displays) {
            int type = getDisplayType(display);
            if (type == DISPLAY_TYPE_BUILT_IN) {
                return display.getDisplayId();
            }
        }
        return Display.DEFAULT_DISPLAY;
    }

    /**
     * Unlike getPrimaryDisplayId, this returns null rather than the default display when no
     * built-in display is found.
     */
    public static Display getPrimaryDisplay(Context context) {
        Display[] displays = getDisplays2(context);
        for (Display display : displays) {
            int type = getDisplayType(display);
            if (type == DISPLAY_TYPE_BUILT_IN) {
                return display;
            }
        }
        return null;
    }

    public static int getDisplayType(@NonNull Display display) {
        int displayType = DISPLAY_TYPE_UNKNOWN;
        try {
            // getType is called by reflection because it is hidden; its boxed int result is turned
            // into a string and parsed back.
            Method method = Class.forName("android.view.Display").getMethod("getType");
            displayType = Integer.parseInt(String.valueOf(method.invoke(display)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return displayType;
    }

    public static Display[] getDisplays2(Context context) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        // getDisplays() without a category lists every current display, including virtual ones
        // such as the shell display.
        return displayManager.getDisplays();
    }

    /**
     * Walks hidden internals by reflection: the service object from ActivityManager.getService,
     * its focused stack info, then that object's stackId and displayId fields. Any missing method
     * or field, refused access or null result ends in the catch and leaves 0, the default display
     * id.
     */
    public static int getFocusedStackDisplayId(Context context) {
        int focusedStackDisplayId = 0;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            Method getService = am.getClass().getDeclaredMethod("getService");
            Object iActivityManagerObj = getService.invoke(am);

            Method getFocusedStackInfo = iActivityManagerObj.getClass().getDeclaredMethod("getFocusedStackInfo");
            Object stackInfoObj = getFocusedStackInfo.invoke(iActivityManagerObj);

            Class<?> clazz = stackInfoObj.getClass();
            Field stackId = clazz.getDeclaredField("stackId");
            Field displayId = clazz.getDeclaredField("displayId");
            int focusedStackId = stackId.getInt(stackInfoObj);
            focusedStackDisplayId = displayId.getInt(stackInfoObj);
            Log.i("AppUtils", "focusedStackId = " + focusedStackId + ", focusedStackDisplayId = " + focusedStackDisplayId);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("AppUtils", "getFocusedStackDisplayId exception!");
        }

        return focusedStackDisplayId;
    }
}
