/*
 * Tests the beneficiary list, add, delete and fund transfer screens end to end against a bank
 * server started from a data file, sometimes an edited temp copy. Each test logs in, opens the
 * list through the bottom bar and drives views by id. It reads OTPs from the server and checks
 * both on-screen texts and server balances. The helpers share one pattern: click, run Host.idle so
 * posted work runs, then search shown dialogs by message. Failure paths cover a short IFSC, a
 * wrong OTP or mPin, limits, low balance, a restarted server and a stopped one.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppSession;
import app.core.Beneficiary;
import bankserver.BankServer;
import jjit.jjit.com.jspinner.jSpinner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BeneficiaryTest {

    /** Logged in as Asha on a fresh server (cooling 0 when not production), on the beneficiary list. */
    private static MainActivity start(boolean production) throws Exception {
        return start(production, "");
    }

    /** As start(production), the server's beneficiaries led by the record first. */
    private static MainActivity start(boolean production, String first) throws Exception {
        String data = "stubs/bankserver/bank-data.txt";
        // A temp copy is made only when the data must change. String.replace inserts first before
        // every occurrence of the prefix, not only the first one. Non-production appends the
        // production flag line.
        if (!production || !first.isEmpty()) {
            Path p = Files.createTempFile("bank", ".txt");
            Files.writeString(p, Files.readString(Paths.get(data)).replace("benf|1001|1|", first + "benf|1001|1|") + (production ? "" : "cfg|production|N\n"));
            data = p.toString();
        }
        // Stops any server from an earlier test before starting on port 0. Where a test needs the
        // port in use, it reads it back with port().
        if (Host.server != null) Host.server.stop();
        Host.server = BankServer.start(0, data);
        MainActivity a = Host.registerAndLogin("001011000000101", "123456");
        // The bottom transaction item opens the beneficiary list, as mapped in
        // MainActivity.navigateToItem.
        tap(a, ResourceIds2.bottom_nav_transaction);
        return a;
    }

    private static void type(MainActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void tap(MainActivity a, int id) {
        a.findViewById(id).performClick();
        // Running queued main-thread work here lets the next line see the result of the click.
        Host.idle();
    }

    /** The latest dialog showing text, or null. */
    private static AlertDialog dialog(String text) {
        AlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text)) found = (AlertDialog) d;
        return found;
    }

    private static void ok(String text) {
        // If no dialog shows the text, dialog returns null and this throws, failing the test.
        dialog(text).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    private static String rows(MainActivity a) {
        ListView list = a.findViewById(ResourceIds2._lvBnfList);
        java.util.List<Object> l = new java.util.ArrayList<>();
        // Each item prints as its map. The result is "[]" if the list has no adapter yet.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) l.add(list.getAdapter().getItem(i));
        return l.toString();
    }

    private static String stored(MainActivity a) {
        // Reads the app's local store rather than the list view, so it can show a delete before
        // the screen refetches.
        return new Beneficiary().getBeneficiaryList(a, (AppSession) a.getApplication(), "").toString();
    }

    /** Add, type chooser item (0 SBA, 2 P2A), entries, Continue. */
    private static void enter(MainActivity a, int kind, String name, String ifsc, String account) {
        tap(a, ResourceIds2._btnAddBnfAddBenf);
        // The index picks from the type chooser: 0 opens the account-only form, and 2 the IFSC
        // form.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(kind);
        Host.idle();
        type(a, R.id._txtBnfName, name);
        // A null ifsc leaves the IFSC field untouched, as with the account-only type.
        if (ifsc != null) type(a, R.id._txtIFSC, ifsc);
        type(a, R.id._txtBnfAcNumber, account);
        tap(a, R.id._btnAddBnfContinue);
    }

    private static void add(MainActivity a, int kind, String name, String ifsc, String account) {
        enter(a, kind, name, ifsc, account);
        // Uses the OTP the server issued for enter's Continue, so enter must have reached the OTP
        // step.
        type(a, R.id._txtBnfOTP, Host.server.lastOtp());
        tap(a, R.id._btnAddBnfConfirm);
        ok("Beneficiary Added....!");
    }

    /** Taps the row, picks the debit account, enters amount and remarks. */
    private static void transferScreen(MainActivity a, int row, String amount, String remarks) {
        ((ListView) a.findViewById(ResourceIds2._lvBnfList)).performItemClick(null, row, 0);
        Host.idle();
        // The debit account spinner must be opened before an account can be picked. The latest
        // popup window holds its list, and the first entry is chosen.
        jSpinner debit = a.findViewById(ResourceIds2._spnrFundTrfDebitAc);
        debit.showDropDown();
        Host.idle();
        ListView accounts = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        accounts.performItemClick(accounts.getChildAt(0), 0, 0);
        Host.idle();
        type(a, ResourceIds2._txtFundTrfAmount, amount);
        type(a, ResourceIds2._txtFundTrfNarration, remarks);
    }

    @Test
    public void listsTheServersBeneficiariesAndSearches() throws Exception {
        MainActivity a = start(true);
        String rows = rows(a);
        // The detail text depends on the kind: account number alone, IFSC plus account number, or
        // MMID plus mobile number.
        assertTrue(rows, rows.contains("BNM=Name : Ravi Kulkarni, STATUS=Active, BNFD=Ac No. : 001011000000201, ID=1"));
        assertTrue(rows, rows.contains("BNM=Name : Meera Desai, STATUS=Active, BNFD=IFSC Code : KONK0000123\nAc No. : 123456789012, ID=2"));
        assertTrue(rows, rows.contains("BNM=Name : Kiran More, STATUS=Active, BNFD=MMID : 9123456\nMobile No. : 9000000001, ID=3"));
        type(a, ResourceIds2._txtAddBnfSearch, "Meera");
        Host.idle();
        // Typing in the search box filters the list to the single matching row.
        assertEquals(1, ((ListView) a.findViewById(ResourceIds2._lvBnfList)).getAdapter().getCount());
    }

    @Test
    public void addsSbaAndP2aWithTheServersOtpInactiveUntilTheCoolingTime() throws Exception {
        MainActivity a = start(true);
        // In production the cooling time is not zero, so both additions stay Inactive. They get
        // ids 4 and 5 after the server's three.
        add(a, 0, "Sameer Khan", null, "002011000000301");
        add(a, 2, "Nisha Joshi", "DECN0000456", "987654321");
        String rows = rows(a);
        assertTrue(rows, rows.contains("BNM=Name : Sameer Khan, STATUS=Inactive, BNFD=Ac No. : 002011000000301, ID=4"));
        assertTrue(rows, rows.contains("BNM=Name : Nisha Joshi, STATUS=Inactive, BNFD=IFSC Code : DECN0000456\nAc No. : 987654321, ID=5"));
        ((ListView) a.findViewById(ResourceIds2._lvBnfList)).performItemClick(null, 4, 0);
        Host.idle();
        String active = String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertTrue(active, active.startsWith("Beneficiary will be active after "));
        // The prefix "Beneficiary will be active after " is 33 characters long. The rest parses as
        // a 12-hour date and time with an AM/PM marker in the default locale.
        long at = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.getDefault()).parse(active.substring(33)).getTime();
        // The activation time must be 30 minutes from now, within 1.1. For example, 10:30 AM
        // parsed at 10:00:20 gives 29.67 and passes.
        assertEquals(30, (at - System.currentTimeMillis()) / 60000.0, 1.1);
    }

    @Test
    public void transfersToAnActiveBeneficiaryWithMpinAndOtp() throws Exception {
        // Not production, so the cooling time is 0 and a new beneficiary is Active at once, in row
        // 3 after the server's three.
        MainActivity a = start(false);
        add(a, 0, "Sameer Khan", null, "002011000000301");
        assertTrue(rows(a), rows(a).contains("BNM=Name : Sameer Khan, STATUS=Active"));
        transferScreen(a, 3, "1500", "Rent");
        assertEquals("Available Balance : 25000.00", ((TextView) a.findViewById(ResourceIds2._txtViewRunningBal)).getText().toString());
        tap(a, ResourceIds2._btnFundTrfIMPS);
        type(a, ResourceIds2._txtFundTrfMpin, "123456");
        tap(a, ResourceIds2._btnFundTrfProceed);
        type(a, ResourceIds2._txtFundTrfOTP, Host.server.lastOtp());
        tap(a, ResourceIds2._btnFundTrfConfirm);
        String result = String.valueOf(shadowOf(dialog("Transaction Reference No")).getMessage());
        // The reference number is on its own line, and the balance is 25000.00 − 1500 = 23500.00.
        assertTrue(result, result.matches("Transaction Reference No : \n\\d+\nAvailable Balance : 23500.00"));
        assertEquals("23500.00", Host.server.balance("001011000000101"));
        // The payee's account rises by the same 1500, to 16500.00.
        assertEquals("16500.00", Host.server.balance("002011000000301"));
    }

    @Test
    public void deletesOnLongPress() throws Exception {
        MainActivity a = start(true);
        ListView list = a.findViewById(ResourceIds2._lvBnfList);
        // Calls the long-click listener directly for row 1, with no view. This opens the delete
        // screen showing that beneficiary's name.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        Host.idle();
        assertEquals("Meera Desai", ((TextView) a.findViewById(ResourceIds2._txtFundTrfBenfName)).getText().toString());
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The pool's completed count rises above done once the delete task has finished on the
        // background thread. That lets stored be read before Host.idle runs the main-thread
        // follow-up.
        long done = pool.getCompletedTaskCount();
        a.findViewById(ResourceIds2._btnFundTrfConfirm).performClick();
        while (pool.getCompletedTaskCount() == done) Thread.sleep(20);
        // Before the list fetches again from the server.
        assertFalse(stored(a), stored(a).contains("ID=2"));
        assertTrue(stored(a), stored(a).contains("ID=3"));
        Host.idle();
        ok("Beneficiary Deleted Successfully");
        assertFalse(rows(a), rows(a).contains("Meera"));
        assertTrue(rows(a), rows(a).contains("ID=3"));
    }

    @Test
    public void refusesShortIfscWrongOtpAndTransfersOverTheLimitsWithoutRemarksOrBalance() throws Exception {
        MainActivity a = start(true);
        // A 10-character IFSC fails validation, so the OTP field stays hidden and no OTP step
        // starts.
        enter(a, 2, "Nisha Joshi", "DECN000045", "987654321");
        assertEquals("Please Enter Valid 11 Digit IFSC Code", String.valueOf(((EditText) a.findViewById(R.id._txtIFSC)).getError()));
        assertEquals(View.GONE, a.findViewById(R.id._txtBnfOTP).getVisibility());
        type(a, R.id._txtIFSC, "DECN0000456");
        tap(a, R.id._btnAddBnfContinue);
        // wrong gives a different six-digit OTP, so the add is refused and the payee never reaches
        // the list.
        type(a, R.id._txtBnfOTP, wrong(Host.server.lastOtp()));
        tap(a, R.id._btnAddBnfConfirm);
        assertEquals("Invalid OTP...!", ShadowToast.getTextOfLatestToast());
        a.onBackPressed();
        Host.idle();
        assertFalse(rows(a), rows(a).contains("Nisha"));

        // Row 0 is the first server beneficiary. Starting at 60000 goes over the instant payment
        // limit.
        transferScreen(a, 0, "60000", "Rent");
        tap(a, ResourceIds2._btnFundTrfIMPS);
        assertEquals("Amount exceeding valid Limit for Instant Payment...!", error(a, ResourceIds2._txtFundTrfAmount));
        type(a, ResourceIds2._txtFundTrfAmount, "150000");
        tap(a, ResourceIds2._btnFundTrfNEFT);
        // 150000 goes over the other transfer kind's limit too. 30000 then passes both limits but
        // leaves empty remarks.
        assertEquals("Amount exceeding valid Limit for Mobile Payment...!", error(a, ResourceIds2._txtFundTrfAmount));
        type(a, ResourceIds2._txtFundTrfAmount, "30000");
        type(a, ResourceIds2._txtFundTrfNarration, "");
        tap(a, ResourceIds2._btnFundTrfNEFT);
        assertEquals("Please Enter Valid Remarks...", error(a, ResourceIds2._txtFundTrfNarration));
        // The mPin field appears only after amount and remarks pass validation.
        assertEquals(View.GONE, a.findViewById(ResourceIds2._txtFundTrfMpin).getVisibility());
        type(a, ResourceIds2._txtFundTrfNarration, "Rent");
        tap(a, ResourceIds2._btnFundTrfNEFT);
        type(a, ResourceIds2._txtFundTrfMpin, "111111");
        tap(a, ResourceIds2._btnFundTrfProceed);
        // mPin is checked before any OTP is sent.
        assertEquals("mPin is Incorrect...!", error(a, ResourceIds2._txtFundTrfMpin));
        type(a, ResourceIds2._txtFundTrfMpin, "123456");
        tap(a, ResourceIds2._btnFundTrfProceed);
        type(a, ResourceIds2._txtFundTrfOTP, wrong(Host.server.lastOtp()));
        tap(a, ResourceIds2._btnFundTrfConfirm);
        assertEquals("Invalid OTP...!", ShadowToast.getTextOfLatestToast());
        type(a, ResourceIds2._txtFundTrfOTP, Host.server.lastOtp());
        tap(a, ResourceIds2._btnFundTrfConfirm);
        // 30000 exceeds the 25000.00 balance, which is reported only after mPin and OTP pass, and
        // the balance stays unchanged.
        assertNotNull(dialog("Insufficient Balance...!"));
        assertEquals("25000.00", Host.server.balance("001011000000101"));
    }

    @Test
    public void resendsTheOtpAndReportsARefusedAddOrAFailedValidation() throws Exception {
        MainActivity a = start(true);
        enter(a, 0, "Sameer Khan", null, "002011000000301");
        String sent = Host.server.lastOtp();
        tap(a, R.id._txtViewResendOTP);
        String resent = Host.server.lastOtp();
        // Each resend issues a new OTP, so the last one differs from the first.
        assertNotEquals(sent, resent);
        // A restarted server knows no session: the add is refused, not reported as done.
        int port = Host.server.port();
        Host.server.stop();
        // Restarting on the same port from fresh data gives the app a reachable server that does
        // not know its session id.
        Host.server = BankServer.start(port, "stubs/bankserver/bank-data.txt");
        type(a, R.id._txtBnfOTP, resent);
        tap(a, R.id._btnAddBnfConfirm);
        assertNull(dialog("Beneficiary Added....!"));
        // ok fails the test if the session-expired dialog never appeared.
        ok("Session Expired, Please Login Again...!");
        // No server: validation says so.
        Host.server.stop();
        // With no server running, even sending the OTP fails at Continue.
        enter(a, 0, "Sameer Khan", null, "002011000000301");
        assertEquals("Error while sending OTP, Please try later....!", ShadowToast.getTextOfLatestToast());
        // Leaves a running server in Host.server once the test ends.
        Host.newServer();
    }

    @Test
    public void skipsAServerRecordOfNoType() throws Exception {
        // Puts a record whose third field is 4 ahead of the server's first beneficiary. The list
        // must still show ids 1 to 3 and leave this one out.
        MainActivity a = start(true, "benf|1001|4|Sunil Patil||00101100000040|||01/01/2025 09:55:00\n");
        String rows = rows(a);
        assertFalse(rows, rows.contains("Sunil"));
        assertTrue(rows, rows.contains("ID=1") && rows.contains("ID=2") && rows.contains("ID=3"));
    }

    private static String wrong(String otp) {
        // Adds one modulo 1000000 and pads the result to six digits. For example, "999999" becomes
        // "000000" and "012345" becomes "012346".
        return String.format("%06d", (Integer.parseInt(otp) + 1) % 1000000);
    }

    private static String error(MainActivity a, int id) {
        // String.valueOf turns a missing error into the text "null", so comparing against a
        // message fails instead of throwing.
        return String.valueOf(((EditText) a.findViewById(id)).getError());
    }
}
