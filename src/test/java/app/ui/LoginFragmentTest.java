/*
 * Drives the launcher against a local bank server through its real screens: the Settings account
 * field, the Login MPIN fields, the registration OTP dialog and the logout menu item. Each step is
 * a click or a dialog button followed by Host.idle, so server calls and the callbacks they post
 * finish before anything is asserted. Results are checked in three places: dialogs found by their
 * message, the app's own tables read back through SessionManager, AcmstRepository and Config, and
 * the server's state (lastOtp, mpin). Expected values all come from the server's data file.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.AcmstRepository;
import app.core.AppSession;
import app.core.Config;
import app.core.SessionManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    @Before
    public void setUp() throws Exception {
        // Every test gets a new server on the unedited data file, so OTPs, registered MPINs and a
        // server a test stopped do not carry into the next test.
        Host.newServer();
    }

    /** From the start: Settings with the account, then Login with MPIN and its confirmation. */
    static MainActivity register(String account, String mpin, String confirm) throws Exception {
        // Stops before the OTP: whether a dialog then asks for one depends on the account and on
        // mpin matching confirm.
        MainActivity a = Host.launch();
        ((EditText) a.findViewById(ResourceIds2._txtRegAcNumber)).setText(account);
        a.findViewById(ResourceIds2._btnConfirm).performClick();
        Host.idle();
        ((EditText) a.findViewById(ResourceIds2._txtMpin)).setText(mpin);
        Host.login(a, confirm);
        return a;
    }

    static SessionManager mbmst(MainActivity a) {
        // A fresh SessionManager reads the MBMST row from the app's database; isLoaded stays false
        // when registration never saved one.
        SessionManager s = new SessionManager();
        s.loadMbmst(a, ((AppSession) a.getApplication()).getDbName());
        return s;
    }

    static void enterOtp(String otp) {
        // Finds the dialog by its message; if it was not shown, d is null and the test fails at
        // the next line.
        android.app.AlertDialog d = Host.dialog("Please Enter Registration OTP...!");
        ((EditText) shadowOf(d).getView()).setText(otp);
        d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    @Test
    public void registersWithTheServersOtp() throws Exception {
        MainActivity a = register("001011000000101", "123456", "123456");
        enterOtp(Host.server.lastOtp());
        assertNotNull(Host.dialog("Registration is Successful...\nPlease Login Again...!"));
        assertEquals("9051001", ((TextView) a.findViewById(ResourceIds2._txtMMID)).getText().toString());
        assertEquals("Sahyadri Sahakari Bank", ((TextView) a.findViewById(ResourceIds2._txtViewBankName)).getText());
        SessionManager s = mbmst(a);
        assertEquals("9051001|Asha Patil|1001|123456|9876543210", String.join("|", s.getMmid(), s.getCustomerName(), s.getUcno(), s.getMpin(), s.getCustMobile()));
        AcmstRepository ac = new AcmstRepository();
        ac.loadActiveAcmst(a, "JJSB");
        assertEquals("001011000000101", ac.getAc());
        // Both accounts the server lists for this customer are stored under MMID 9051001.
        assertEquals(2, ac.listAcmst(a, "JJSB", "9051001").size());
        Config c = new Config();
        c.loadConfig(a, "JJSB", 0, "SC", "MSK");
        assertEquals("SAHYBK", c.getT1());
        assertEquals("123456", Host.server.mpin("001011000000101"));
    }

    @Test
    public void logsInWithTheMpin() throws Exception {
        MainActivity a = Host.registerAndLogin("001011000000101", "123456");
        AppSession app = (AppSession) a.getApplication();
        assertTrue(app.isLoggedIn());
        assertTrue(app.getSessionId().startsWith("SessionId="));
        // The date shown and kept in the session is the one saved in MBMST at login.
        assertEquals(mbmst(a).getLastLoginDate(), app.getLastLogin());
        assertEquals("Last Login : " + app.getLastLogin(), ((TextView) a.findViewById(ResourceIds2._txtViewLoginTime)).getText());
        // The limits are doubles, so the concatenation prints them as 50000.0 and so on.
        assertEquals("Y|Y|Y|50000.0|200000.0|100000.0|15|30", String.join("|", app.getSameBankFlag(), app.getImpsFlag(),
                app.getOtherBankFlag(), "" + app.getImpsLimit(), "" + app.getP2aLimit(), "" + app.getSbaLimit(),
                "" + app.getAcNumberLen(), "" + app.getBeneficiaryActivationMinutes()));
        // On to the accounts, which the server lists only for the session the login cookie names.
        assertEquals(View.VISIBLE, a.bottomNav.getVisibility());
        assertTrue(Host.texts(a.findViewById(ResourceIds2.frame_container)).contains("001021000000102"));
    }

    @Test
    public void registrationRefusals() throws Exception {
        MainActivity a = register("001011000000999", "123456", "123457");
        assertEquals("Mpin and Re-Mpin does not match..", ((EditText) a.findViewById(ResourceIds2._txtConfMpin)).getError());
        assertNotNull(Host.dialog("Please Enter Proper Login Details...!"));
        // _txtMpin still holds 123456, so the two fields now match and the request reaches the
        // server, which refuses this account; no OTP dialog appears.
        Host.login(a, "123456");
        assertNotNull(Host.dialog("Account is not registered for Mobile Banking...!"));
        assertEquals(View.GONE, a.bottomNav.getVisibility());
        assertNull(Host.dialog("Please Enter Registration OTP"));
    }

    @Test
    public void wrongOtpThenStoppedServer() throws Exception {
        MainActivity a = register("001011000000101", "123456", "123456");
        // Any OTP other than the server's: 000000, or 111111 when the server's happens to be
        // 000000.
        enterOtp(Host.server.lastOtp().equals("000000") ? "111111" : "000000");
        assertNull(Host.dialog("Registration is Successful"));
        assertFalse(mbmst(a).isLoaded());
        Host.server.stop();
        Host.login(a, "123456");
        assertNotNull(Host.dialog("Error while Communicating with Server..."));
    }

    @Test
    public void wrongMpinAndOverdueLoans() throws Exception {
        MainActivity a = Host.registerAndLogin("001011000000201", "123456");
        assertNotNull(Host.dialog("You have following overdues against your loans\n001041000000203 : Rs. 7600.00"));
        assertEquals(View.VISIBLE, a.bottomNav.getVisibility());
        shadowOf(a).clickMenuItem(ResourceIds2.action_logout);
        Host.idle();
        assertEquals(View.GONE, a.bottomNav.getVisibility());
        // 654321 is not the registered MPIN, and the failure counts against the login attempts.
        Host.login(a, "654321");
        assertNotNull(Host.dialog("Invalid mPin...!\nYou have 2 out of 3 login attempts remaining."));
        assertFalse(((AppSession) a.getApplication()).isLoggedIn());
    }

    @Test
    public void unauthorizedCountryAndLongMpin() throws Exception {
        MainActivity a = Host.registerAndLogin("002011000000301", "1234567");
        AppSession app = (AppSession) a.getApplication();
        assertEquals("Y", app.getImpsFlag());
        // Pressing OK on the country warning turns all four transfer flags off, though IMPS was Y
        // after login.
        Host.dialog("You are running this app from an unauthorized country").getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("NNNN", app.getSameBankFlag() + app.getImpsFlag() + app.getOtherBankFlag() + app.getType04AccountFlag());
        // An MPIN that is not 6 digits long leads to Change MPIN, without the bottom bar.
        assertNotNull(a.findViewById(ResourceIds2._btnChangeMPinConfirm));
        assertEquals(View.GONE, a.bottomNav.getVisibility());
    }
}
