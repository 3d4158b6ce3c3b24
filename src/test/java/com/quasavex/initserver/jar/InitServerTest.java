/*
 * Exercises InitServer against stub content providers registered for the serverSetting and sncode
 * authorities. Server URLs are looked up by setting name, with an optional prefix that falls back
 * to the bare name. Serial numbers come from the ro.serialno property, then from the provider, or
 * are generated and stored there.
 */
package com.quasavex.initserver.jar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import stubs.InitServerProvider;

@RunWith(RobolectricTestRunner.class)
public class InitServerTest {
    /**
     * The sncode provider's table, queried directly to check what getSNCode stored.
     */
    private static final Uri SN = Uri.parse("content://com.quasavex.initserver.sncode/sn_code");
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both providers are registered before InitServer.init, so every lookup in the tests
        // reaches them.
        Robolectric.setupContentProvider(InitServerProvider.class, "com.quasavex.initserver.serverSetting");
        Robolectric.setupContentProvider(InitServerProvider.class, "com.quasavex.initserver.sncode");
        InitServer.init(app);
    }

    /**
     * Inserts one server_setting row mapping a setting name to its URL, which the tests then read
     * back through InitServer's getters.
     */
    private void setting(String name, String url) {
        ContentValues values = new ContentValues();
        values.put("settingName", name);
        values.put("settingUrl", url);
        app.getContentResolver().insert(Uri.parse("content://com.quasavex.initserver.serverSetting/server_setting"), values);
    }

    @Test
    public void getUrlWithSuffixFallsBackFromPreSuffixToSuffix() {
        setting("Pay", "http://pay");
        // Only "Pay" is stored, so the prefixed name "CN-Pay" is missing and the lookup falls back
        // to the bare suffix.
        assertEquals("http://pay", InitServer.GetUrlWithSuffix("CN", "Pay"));
        setting("CN-Pay", "http://cn-pay");
        // Once "CN-Pay" exists, the prefix-dash-suffix row wins over the bare one.
        assertEquals("http://cn-pay", InitServer.GetUrlWithSuffix("CN", "Pay"));
        // An empty prefix skips the prefixed name and goes straight to the suffix.
        assertEquals("http://pay", InitServer.GetUrlWithSuffix("", "Pay"));
        assertEquals("http://pay", InitServer.GetUrlWithSuffix("Pay"));
        // An empty suffix gives an empty string here, while the one-argument form with an empty
        // name gives null.
        assertEquals("", InitServer.GetUrlWithSuffix("CN", ""));
        assertNull(InitServer.GetUrlWithSuffix(""));
    }

    @Test
    public void settingsAreReadByNameOrAllWithTitles() {
        setting("PMS", "http://pms");
        setting("PUC", "http://puc");
        assertEquals("http://pms", InitServer.GetPMSInfoFromDB());
        assertEquals("http://puc", InitServer.GetPUCInfoFromDB());
        // Rows come out in insertion order, each as a settingName line and a settingUrl line
        // followed by a blank line.
        assertEquals("settingName=PMS\nsettingUrl=http://pms\n\nsettingName=PUC\nsettingUrl=http://puc\n\n", InitServer.GetAllInfoFromDB());
    }

    @Test
    public void getSnCodeWritesAGeneratedSerialThatGetSnFromDbReads() {
        long before = System.currentTimeMillis();
        String sn = InitServer.getSNCode();
        // A generated serial is "JD" followed by 15 digits; passing sn as the message shows the
        // actual value when the match fails.
        assertTrue(sn, sn.matches("JD[0-9]{15}"));
        assertEquals(sn, InitServer.GetSnFromDB());
        Cursor cursor = app.getContentResolver().query(SN, null, null, null, null);
        cursor.moveToFirst();
        // The stored time_stamp must be taken at or after the start of the test.
        assertTrue(cursor.getLong(cursor.getColumnIndex("time_stamp")) >= before);
        // One call stores exactly one row in the otherwise empty provider.
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    @Test
    public void getSnCodeTakesThePropertyThenTheProvider() {
        ContentValues values = new ContentValues();
        values.put("sn_code", "PA7710");
        values.put("time_stamp", 1L);
        app.getContentResolver().insert(SN, values);
        // With no ro.serialno property set, the serial already stored in the provider is returned.
        assertEquals("PA7710", InitServer.getSNCode());
        ShadowSystemProperties.override("ro.serialno", "PROP42");
        // The property takes precedence over the provider once it is set.
        assertEquals("PROP42", InitServer.getSNCode());
        // Reading the property does not overwrite the stored row, which still holds PA7710.
        assertEquals("PA7710", InitServer.GetSnFromDB());
    }
}
