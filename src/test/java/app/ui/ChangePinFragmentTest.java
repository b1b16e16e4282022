/*
 * Tests changing the MPIN of account 001011000000101, logged in with 123456. changeTo opens the
 * change screen, can stop the server first, types the same value in both fields and confirms. The
 * tests then check the server's and the local record's MPIN, logging in again, the refusal of the
 * current MPIN, and the server-down message.
 */
package app.ui;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.AppSession;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ChangePinFragmentTest {

    @Before
    public void setUp() throws Exception {
        Host.newServer();
    }

    static MainActivity changeTo(String mpin, boolean serverDown) throws Exception {
        MainActivity a = Host.registerAndLogin("001011000000101", "123456");
        a.findViewById(ResourceIds2.nav_ChangemPin).performClick();
        Host.idle();
        // The server is stopped only after the screen has opened, so just the change request meets
        // it.
        if (serverDown) Host.server.stop();
        ((EditText) a.findViewById(ResourceIds2._txtMpin)).setText(mpin);
        ((EditText) a.findViewById(ResourceIds2._txtConfMpin)).setText(mpin);
        a.findViewById(ResourceIds2._btnChangeMPinConfirm).performClick();
        Host.idle();
        return a;
    }

    @Test
    public void changesTheMpin() throws Exception {
        MainActivity a = changeTo("246810", false);
        assertEquals("246810", Host.server.mpin("001011000000101"));
        // The locally kept record holds the new MPIN too.
        assertEquals("246810", LoginFragmentTest.mbmst(a).getMpin());
        Host.dialog("mPin Changed Successfully...!").getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        // After the change, the old MPIN is refused and the new one logs in.
        Host.login(a, "123456");
        assertNotNull(Host.dialog("Invalid mPin...!"));
        assertFalse(((AppSession) a.getApplication()).isLoggedIn());
        Host.login(a, "246810");
        assertTrue(((AppSession) a.getApplication()).isLoggedIn());
    }

    @Test
    public void refusesTheCurrentMpin() throws Exception {
        MainActivity a = changeTo("123456", false);
        assertEquals("Previous password can not be accepted...!", ((EditText) a.findViewById(ResourceIds2._txtConfMpin)).getError());
        // The refusal leaves the server's MPIN unchanged.
        assertEquals("123456", Host.server.mpin("001011000000101"));
    }

    @Test
    public void tellsWhenTheServerIsDown() throws Exception {
        MainActivity a = changeTo("246810", true);
        assertNotNull(Host.dialog("Error while Communicating with Server..."));
        // A failed request leaves the local MPIN unchanged.
        assertEquals("123456", LoginFragmentTest.mbmst(a).getMpin());
    }
}
