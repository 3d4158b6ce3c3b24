/*
 * Checks how DisplayUtils picks the shell display and the primary display from the displays
 * DisplayManager knows, and what it returns when neither exists.
 */
package com.cyvarel.loginpaysdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.Display;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.HeadsetApps;

@RunWith(RobolectricTestRunner.class)
public class DisplayUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void withoutAShellOrBuiltInDisplayTheFallbacksApply() {
        // Without either display, the ids fall back to -1 and DEFAULT_DISPLAY, while both Display
        // lookups give null.
        assertEquals(-1, DisplayUtils.getPvrShellDisplayId(app));
        assertNull(DisplayUtils.getPvrShellDisplay(app));
        assertEquals(Display.DEFAULT_DISPLAY, DisplayUtils.getPrimaryDisplayId(app));
        assertNull(DisplayUtils.getPrimaryDisplay(app));
    }

    @Test
    public void theShellDisplayIsTheVirtualOneNamedPvrShellDisplay() {
        int builtIn = HeadsetApps.addDisplay("Built-in", Display.TYPE_INTERNAL);
        // An external display that carries the shell name is not chosen; the display created by
        // addShellDisplay is.
        HeadsetApps.addDisplay("PvrShellDisplay", Display.TYPE_EXTERNAL);
        int shell = HeadsetApps.addShellDisplay();
        assertEquals(shell, DisplayUtils.getPvrShellDisplayId(app));
        assertEquals(shell, DisplayUtils.getPvrShellDisplay(app).getDisplayId());
        // The added internal display is chosen as the primary one.
        assertEquals(builtIn, DisplayUtils.getPrimaryDisplayId(app));
        assertEquals(builtIn, DisplayUtils.getPrimaryDisplay(app).getDisplayId());
    }
}
