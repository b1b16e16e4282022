/*
 * Exercises the screens reached after login: Requests, the Features services, the dashboard,
 * backup, MMID cancellation and the branch list. Each test starts its own server on a copy of the
 * data file with production set to N, then registers and logs in to account AC. The helpers act as
 * a user, and each ends in Host.idle, so the request it starts and the views it updates are done
 * before the next step. Results are read from the latest alert dialog, toasts, list adapters
 * rendered through Host.texts, files on disk and the server.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.os.Environment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppSession;
import bankserver.BankServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest {
    private static final String AC = "001011000000101";
    private MainActivity a;

    /** A non-production server (the Features screen's services shown), logged in as Asha. */
    @Before
    public void setUp() throws Exception {
        // A server a previous test left running is stopped first, since Host.newServer is not used
        // here.
        if (Host.server != null) Host.server.stop();
        Path data = Files.createTempFile("bank", ".txt");
        Files.writeString(data, Files.readString(Paths.get("stubs/bankserver/bank-data.txt"))
                .replace("production|Y", "production|N"));
        Host.server = BankServer.start(0, data.toString());
        a = Host.registerAndLogin(AC, "123456");
    }

    private void open(int item) {
        a.navigateToItem(item);
        Host.idle();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        Host.idle();
    }

    private void type(int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
        Host.idle();
    }

    /** A tap on the drop-down's item at pos. */
    private void pick(int spinner, int pos) {
        AutoCompleteTextView s = (AutoCompleteTextView) a.findViewById(spinner);
        // A throwaway ListView carrying the drop-down's adapter is passed to its click listener
        // with position and id both pos, as a tap on that popup row would, without opening the
        // popup.
        ListView list = new ListView(a);
        list.setAdapter(s.getAdapter());
        s.getOnItemClickListener().onItemClick(list, null, pos, pos);
        Host.idle();
    }

    /** Picks the date daysAgo before today in the picker the date field opens. */
    private void date(int field, int daysAgo) {
        click(field);
        // Counts back from the current date: with daysAgo 400 the picker is set to 400 days before
        // today.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        // Only a date picker can be the latest dialog here; if the click showed a message instead,
        // this cast fails.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    private static String message() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static String texts(ListAdapter rows) {
        StringBuilder out = new StringBuilder();
        // Each row is built fresh by getView with no recycled view and no parent, then its visible
        // texts are collected.
        for (int i = 0; i < rows.getCount(); i++) out.append(Host.texts(rows.getView(i, null, null)));
        return out.toString();
    }

    /** Opens Requests, picks the account and the request (Cheque Book or Email Statement). */
    private void request(int button) {
        open(ResourceIds2.nav_requests);
        pick(ResourceIds2._spnrFundTrfDebitAc, 0);
        click(button);
    }

    /** Types the MPIN, proceeds, types the OTP and confirms; the message shown. */
    private String send(String mpin, String otp) {
        type(ResourceIds2._txtFundTrfMpin, mpin);
        click(ResourceIds2._btnFundTrfProceed);
        // Null takes the server's last OTP; wrong takes it plus one wrapped to six digits, so
        // 123456 gives 123457 and 999999 gives 000000, never the real one; anything else is typed
        // as is. The OTP is read after Proceed, which is when the server issues it.
        type(ResourceIds2._txtFundTrfOTP, otp == null ? Host.server.lastOtp() : otp.equals("wrong")
                ? String.format("%06d", (Integer.parseInt(Host.server.lastOtp()) + 1) % 1000000) : otp);
        click(ResourceIds2._btnFundTrfConfirm);
        return message();
    }

    @Test
    public void chequeBookRequestReturnsAReferenceNumber() {
        request(ResourceIds2._btnFundTrfIMPS);
        String shown = send("123456", null);
        // matches needs the whole message to fit, with any run of digits as the reference number.
        assertTrue(shown, shown.matches("Transaction Reference No : \n\\d+\nCheque Book Request registered for A/c " + AC));
    }

    @Test
    public void statementRequestTakesASpanOfAtMostAYear() {
        request(ResourceIds2._btnFundTrfNEFT);
        date(ResourceIds2._txtFromDate, 400);
        date(ResourceIds2._txtToDate, 1);
        // From 400 days ago to yesterday is 399 days, more than a year, so the message shows and
        // Proceed stays hidden.
        assertEquals("Date span selected must not be greater than 1 year", message());
        assertNotEquals(View.VISIBLE, a.findViewById(ResourceIds2._btnFundTrfProceed).getVisibility());

        // From 366 days ago to yesterday is 365 days, which is accepted.
        date(ResourceIds2._txtFromDate, 366);
        date(ResourceIds2._txtToDate, 1);
        assertEquals(View.VISIBLE, a.findViewById(ResourceIds2._btnFundTrfProceed).getVisibility());
        String from = ((EditText) a.findViewById(ResourceIds2._txtFromDate)).getText().toString();
        String to = ((EditText) a.findViewById(ResourceIds2._txtToDate)).getText().toString();
        String shown = send("123456", null);
        assertTrue(shown, shown.matches("Transaction Reference No : \n\\d+\nStatement " + from + " to " + to + " will be sent.*"));
    }

    @Test
    public void clearingListsTheAccountsChequesWithTheirTotal() {
        open(ResourceIds2.nav_features);
        click(ResourceIds2._btnClearing);
        pick(ResourceIds2._spnrClearingAcList, 0);
        pick(ResourceIds2._spnrClearingType, 0);
        View frame = a.findViewById(ResourceIds2.frame_container);
        // The first account and first clearing type give one cheque; the total prints as a double
        // (1500.0) while rows show two decimals (1500.00).
        assertTrue(Host.texts(frame).contains("No of Cheques : 1\nTotal Clearing : 1500.0"));
        ListView list = a.findViewById(ResourceIds2._lvClearingList);
        assertEquals("Chq No : 000124\nDetails : CHQ TO CITY TRADERS\nAmount : 1500.00\n", texts(list.getAdapter()));
        // Changing the type alone reloads the list: two cheques totalling 5000.0.
        pick(ResourceIds2._spnrClearingType, 1);
        assertTrue(Host.texts(frame).contains("No of Cheques : 2\nTotal Clearing : 5000.0"));
    }

    @Test
    public void featuresShowImpsBalanceAndStatements() {
        open(ResourceIds2.bottom_nav_features);
        click(ResourceIds2._btnIMPSBalance);
        assertEquals("SB Balance : Rs. 25000.00", message());
        click(ResourceIds2._btnIMPSMiniStat);
        // The statement opens in an alert dialog whose _lvAcExtract list holds the rows; the mini
        // statement has one.
        ListView rows = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(ResourceIds2._lvAcExtract);
        assertEquals("05/06/2025\nIMPS/P2A/Rent\n510000000001\n-8000.00\n", texts(rows.getAdapter()));
        click(ResourceIds2._btnIMPSCbsStat);
        rows = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(ResourceIds2._lvAcExtract);
        assertEquals(4, rows.getAdapter().getCount());
        assertTrue(texts(rows.getAdapter()).contains("SALARY CREDIT"));

        // The Dashboard button stays hidden; opened, its page is the server's.
        assertEquals(View.GONE, a.findViewById(ResourceIds2._btnDashboard).getVisibility());
        // performClick runs the listener even though the button is GONE.
        click(ResourceIds2._btnDashboard);
        android.webkit.WebView web = a.findViewById(ResourceIds2._webView);
        assertEquals("http://127.0.0.1:" + Host.server.port() + "/jdashboard", shadowOf(web).getLastLoadedUrl());
        // A certificate error: the activity's dialog, whose OK leaves the page unloaded
        final String[] answer = {""};
        // The SSL callback is called directly on the client the fragment installed, with a handler
        // that records whether it got proceed or cancel; the certificate is null.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new android.webkit.SslErrorHandler() {
            public void proceed() { answer[0] = "proceed"; }
            public void cancel() { answer[0] = "cancel"; }
        }, new android.net.http.SslError(android.net.http.SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://127.0.0.1/jdashboard"));
        android.app.AlertDialog d = Host.dialog("The certificate authority is not trusted.");
        // A window token shows the dialog was attached to the activity's window.
        assertNotNull(d.getWindow().getAttributes().token);
        d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("cancel", answer[0]);
    }

    @Test
    public void featuresLeftBeforeTheirRequestRuns() {
        open(ResourceIds2.nav_features);
        // The balance request is queued while AsyncTask work is held, the screen is swapped for
        // the branch list, and only then does the request run; null means no background thread
        // threw an uncaught exception.
        assertNull(Host.detached(new Runnable() {
            public void run() {
                a.findViewById(ResourceIds2._btnIMPSBalance).performClick();
            }
        }, new Runnable() {
            public void run() {
                a.navigateToItem(ResourceIds2.nav_branches);
            }
        }));
    }

    @Test
    public void backupCopiesTheDatabaseToExternalStorage() throws Exception {
        open(ResourceIds2.nav_features);
        click(ResourceIds2._btnBackup);
        String name = ((AppSession) a.getApplication()).getDbName();
        // The copy's name ends with today's date as eight digits, day, month and year, before .db.
        File copy = new File(Environment.getExternalStorageDirectory(), "jMobile/jMobile_" + name + "_"
                + new SimpleDateFormat("ddMMyyyy").format(new Date()) + ".db");
        // The copy must match the app's database byte for byte.
        assertArrayEquals(Files.readAllBytes(a.getDatabasePath("jMobile" + name + ".db").toPath()),
                Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void branchListShowsTheBranchesOfTheDataFile() {
        open(ResourceIds2.nav_branches);
        ListView list = a.findViewById(ResourceIds2._lvBcListBc);
        assertEquals("Branch Code : 001\nBranch Name : Main Branch\n12 Station Road, Pune 411001\nContact : 020-24450001\n"
                + "MICR Code : 411123001\nIFSC Code : SAHY0000001\nBranch Code : 002\nBranch Name : Kothrud Branch\n"
                + "5 Paud Road, Pune 411038\nContact : 020-25380002\nMICR Code : 411123002\nIFSC Code : SAHY0000002\n",
                texts(list.getAdapter()));
    }

    @Test
    public void cancelMmidDeregistersAndRemovesTheLocalDatabase() {
        File db = a.getDatabasePath("jMobile" + ((AppSession) a.getApplication()).getDbName() + ".db");
        assertTrue(db.exists());
        open(ResourceIds2.nav_features);
        click(ResourceIds2._btnCancelMMID);
        assertEquals("MMID Cancellation successful", ShadowToast.getTextOfLatestToast());
        assertEquals("", Host.server.mmid(AC));
        assertFalse(db.exists());
    }

    @Test
    public void errorPaths() {
        // Requests: a wrong MPIN asks for no OTP; a wrong OTP sends nothing.
        String otp = Host.server.lastOtp();
        request(ResourceIds2._btnFundTrfIMPS);
        type(ResourceIds2._txtFundTrfMpin, "111111");
        click(ResourceIds2._btnFundTrfProceed);
        assertEquals("mPin is Incorrect...!", ((EditText) a.findViewById(ResourceIds2._txtFundTrfMpin)).getError().toString());
        assertEquals(otp, Host.server.lastOtp());
        // A correct MPIN now draws a fresh OTP, and one differing from it is refused.
        assertEquals("Invalid OTP...!", send("123456", "wrong"));
        // Statement dates: the to-date needs a from-date and must not come before it.
        request(ResourceIds2._btnFundTrfNEFT);
        click(ResourceIds2._txtToDate);
        assertEquals("Please choose from date first", message());
        date(ResourceIds2._txtFromDate, 5);
        date(ResourceIds2._txtToDate, 10);
        // A to-date 10 days back is before a from-date 5 days back, so it is refused and the field
        // is cleared.
        assertEquals("Please select valid tenure", message());
        assertEquals("", ((EditText) a.findViewById(ResourceIds2._txtToDate)).getText().toString());
        // Clearing: a type before an account.
        open(ResourceIds2.nav_features);
        click(ResourceIds2._btnClearing);
        // A clearing type picked with no account chosen is refused with a toast.
        pick(ResourceIds2._spnrClearingType, 0);
        assertEquals("Please select proper Account...!", ShadowToast.getTextOfLatestToast());
        // Features: no server.
        open(ResourceIds2.nav_features);
        // Stopped only here, after the earlier steps have used it; the balance request then shows
        // a toast rather than a dialog.
        Host.server.stop();
        click(ResourceIds2._btnIMPSBalance);
        assertEquals("Error while Communicating with Server...", ShadowToast.getTextOfLatestToast());
    }
}
