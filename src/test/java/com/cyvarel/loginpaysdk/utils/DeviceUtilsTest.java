/*
 * Checks how DeviceUtils reads system properties, global settings and connectivity under
 * Robolectric, overriding properties with ShadowSystemProperties to show which source takes
 * precedence. The tests add overrides one after another, so a single test traces a whole fallback
 * chain.
 */
package com.cyvarel.loginpaysdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void productNameAndModelFallBackInOrder() {
        // With neither property set the name is "unknown"; once both are present,
        // ro.pvr.product.name wins over ro.quasavex.product.name.
        assertEquals("unknown", DeviceUtils.getProductName());
        ShadowSystemProperties.override("ro.quasavex.product.name", "Neo");
        assertEquals("Neo", DeviceUtils.getProductName());
        ShadowSystemProperties.override("ro.pvr.product.name", "Neo 3");
        assertEquals("Neo 3", DeviceUtils.getProductName());

        // The model falls back to Build.PRODUCT; the vendor property beats that, and
        // persist.pxr.product.forcename beats both.
        assertEquals(Build.PRODUCT, DeviceUtils.getProductModel());
        ShadowSystemProperties.override("pxr.vendorhw.product.name", "A7H10");
        assertEquals("A7H10", DeviceUtils.getProductModel());
        ShadowSystemProperties.override("persist.pxr.product.forcename", "Forced");
        assertEquals("Forced", DeviceUtils.getProductModel());
    }

    @Test
    public void globalSettingsHaveTheirDefaults() {
        // An unset region reads as "CN" and counts as the China region; writing "US" under
        // user_settings_initialized changes that.
        assertEquals("CN", DeviceUtils.getRegion(app));
        assertTrue(DeviceUtils.isChinaRegion(app));
        assertEquals("", DeviceUtils.getDistributionChannel(app));
        DeviceUtils.putGlobalString(app, "user_settings_initialized", "US");
        DeviceUtils.putGlobalString(app, "product_distribution_channel", "store-eu");
        assertFalse(DeviceUtils.isChinaRegion(app));
        assertEquals("store-eu", DeviceUtils.getDistributionChannel(app));
        // A missing global int gives the caller's default until a value is stored.
        assertEquals(7, DeviceUtils.getGlobalInt(app, "missing_setting", 7));
        DeviceUtils.putGlobalInt(app, "missing_setting", 2);
        assertEquals(2, DeviceUtils.getGlobalInt(app, "missing_setting", 7));
    }

    @Test
    public void flagPropertiesAreOnOnlyAtOne() {
        assertFalse(DeviceUtils.isLogCatchEnabled());
        // Only the value "1" turns a flag on; "2" still reads as off.
        ShadowSystemProperties.override("persist.pvr.logcatch", "2");
        assertFalse(DeviceUtils.isLogCatchEnabled());
        ShadowSystemProperties.override("persist.pvr.logcatch", "1");
        ShadowSystemProperties.override("persist.nest.currentvalue", "1");
        assertTrue(DeviceUtils.isLogCatchEnabled());
        assertTrue(DeviceUtils.isNestEnabled());
        assertEquals(5, DeviceUtils.getSystemPropertyInt("ro.pvr.internal.version", 5));
        // A value set through DeviceUtils is read back by getInternalVersion, so the setter and
        // the reader meet on the same property.
        DeviceUtils.setSystemProperty("ro.pvr.internal.version", "2.4");
        assertEquals("2.4", DeviceUtils.getInternalVersion());
    }

    @Test
    public void networkStateFollowsTheActiveNetwork() {
        assertTrue(DeviceUtils.isNetworkAvailable(app));
        // Robolectric starts with a connected active network; clearing it makes the check false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(DeviceUtils.isNetworkAvailable(app));
    }
}
