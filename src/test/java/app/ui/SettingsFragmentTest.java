/*
 * Checks the Settings screen: a short account number is refused with a toast and nothing is
 * stored, a full one is saved to the SC config rows RAC and LNG and opens Login, and a second
 * launch of the activity goes straight to Login.
 */
package app.ui;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.core.AppSession;
import app.core.Config;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Reads the config row with this key from the app's own database; isFound is false when no row
     * exists.
     */
    private static Config stored(Activity activity, String key) {
        Config config = new Config();
        config.loadConfig(activity, ((AppSession) activity.getApplication()).getDbName(), 0, "SC", key);
        return config;
    }

    private static void confirm(Activity activity, String account) {
        ((EditText) activity.findViewById(ResourceIds2._txtRegAcNumber)).setText(account);
        activity.findViewById(ResourceIds2._btnConfirm).performClick();
        Host.idle();
    }

    @Test
    public void savesTheRegisteredAccountThenOpensLogin() throws Exception {
        Activity activity = Host.launch();
        confirm(activity, "12345");
        assertEquals("Enter Proper Account Number", ShadowToast.getTextOfLatestToast());
        assertFalse(stored(activity, "RAC").isFound());
        assertNull(activity.findViewById(ResourceIds2._btnLogin));

        confirm(activity, "001011000001234");
        assertEquals("001011000001234", stored(activity, "RAC").getT1());
        assertEquals("1", stored(activity, "LNG").getT1());
        assertNotNull(activity.findViewById(ResourceIds2._btnLogin));

        // Started again with an account stored, the first screen is Login.
        Activity again = Host.launch();
        assertNotNull(again.findViewById(ResourceIds2._btnLogin));
        assertNull(again.findViewById(ResourceIds2._txtRegAcNumber));
    }
}
