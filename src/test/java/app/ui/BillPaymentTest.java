/*
 * Drives the payments screen of MainActivity under Robolectric against a fresh server from Host,
 * with account AC registered and logged in with MPIN 123456 before each test. The helpers stand in
 * for user steps: tapping a view, choosing a drop-down entry by its text, typing and pressing
 * Enter, and reading then tapping the latest alert dialog. Each helper ends with Host.idle, so the
 * next assertion sees what the step produced. A payment runs in this order: Proceed, accept the
 * validation dialog, pick the debit account, type the MPIN, Confirm, then read the receipt dialog.
 * Server balances are checked after each flow.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillPaymentTest {
    /**
     * The debit account that setUp logs in; the tests expect its server balance to start at
     * 25000.00.
     */
    private static final String AC = "001011000000101";
    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        Host.newServer();
        a = Host.registerAndLogin(AC, "123456");
        // Every test starts from the payments item, where the biller cards are shown.
        a.navigateToItem(ResourceIds2.nav_payments);
        Host.idle();
    }

    private View v(int id) {
        return a.findViewById(id);
    }

    private void click(int id) {
        v(id).performClick();
        Host.idle();
    }

    /** A tap on the drop-down item showing text. */
    private void pick(int spinner, String text) {
        // A throwaway ListView over the field's own adapter gives the item-click listener a real
        // AdapterView and position, as a real tap would. Every entry equal to text is clicked, and
        // if none matches nothing happens, so the selection stays as it was.
        AutoCompleteTextView s = (AutoCompleteTextView) v(spinner);
        ListView list = new ListView(a);
        list.setAdapter(s.getAdapter());
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i).equals(text)) s.getOnItemClickListener().onItemClick(list, null, i, i);
        Host.idle();
    }

    private EditText enter(int id, String text) {
        EditText e = (EditText) v(id);
        e.setText(text);
        // The tests read getError right after this Enter key event, e.g. "Invalid value" for an
        // 11-digit consumer number.
        e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Host.idle();
        return e;
    }

    /** The latest dialog's message, after tapping its button. */
    private String answer(int button) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read from this dialog before its button is tapped, so the text returned
        // is the tapped dialog's and not that of any dialog the tap opens.
        String msg = shadowOf(d).getMessage().toString();
        d.getButton(button).performClick();
        Host.idle();
        return msg;
    }

    /** Confirms the validation, picks the account, types the MPIN and confirms; the receipt. */
    private String pay() {
        // Accepts the validation dialog that Proceed opened; the balance check below confirms the
        // chosen account's balance is shown before the MPIN is typed.
        answer(AlertDialog.BUTTON_POSITIVE);
        pick(ResourceIds2._spnrDebitAc, AC);
        assertTrue(Host.texts(v(ResourceIds2.frame_container)).contains("Available Balance : 25000.00"));
        enter(ResourceIds2._txtMpin, "123456");
        click(ResourceIds2._btnConfirm);
        // The dialog after Confirm is the receipt, whose message is returned.
        return answer(AlertDialog.BUTTON_POSITIVE);
    }

    /** Fills the electricity bill of 170012345678 and proceeds. */
    private void electricityBill() {
        click(R.id.card_mseb);
        pick(ResourceIds2._spnrBillers, "State Electricity Board");
        enter(ResourceIds2._txtAuthenticator1, "170012345678");
        enter(ResourceIds2._txtAuthenticator2, "1234");
        click(ResourceIds2._btnProceed);
    }

    private void prepaid(String mobile) {
        click(R.id.card_mobile_prepaid);
        // Only the number is typed; the caller picks the biller and the amount.
        enter(ResourceIds2._txtAuthenticator1, mobile);
    }

    @Test
    public void paysAnElectricityBill() {
        electricityBill();
        // Before paying, the validation dialog shows the bill amount the server holds for
        // 170012345678.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Bill Amount : Rs. 1450.00"));
        assertTrue(pay().startsWith("Payment of Rs. 1450.00 to State Electricity Board for 170012345678 is successful."));
        // 25000.00 − 1450.00 = 23550.00.
        assertEquals("23550.00", Host.server.balance(AC));
        // After the receipt is accepted, the payments cards are shown again.
        assertNotNull(v(R.id.card_mseb));
    }

    @Test
    public void rechargesAPrepaidMobile() {
        prepaid("9876543210");
        pick(ResourceIds2._spnrBillers, "BSNL Prepaid");
        enter(ResourceIds2._txtAmount, "150");
        click(ResourceIds2._btnProceed);
        assertTrue(pay().startsWith("Payment of Rs. 150.00 to BSNL Prepaid for 9876543210 is successful."));
        // 25000.00 − 150.00 = 24850.00.
        assertEquals("24850.00", Host.server.balance(AC));
    }

    @Test
    public void browsesPlansAndATappedPlanFillsTheAmount() {
        prepaid("9876543210");
        pick(ResourceIds2._spnrBillers, "JIO Prepaid");
        ViewGroup tabs = (ViewGroup) v(ResourceIds2.tabs);
        // The two tab labels, each followed by a newline as Host.texts joins them.
        assertEquals("Recharge Plans\nTopup Plans\n", Host.texts(tabs));
        ListView list = (ListView) v(ResourceIds2._lvRechargeList);
        assertEquals(3, list.getCount());
        // The first plan row, rendered through the adapter's getView rather than read from a
        // laid-out child.
        assertTrue(Host.texts(list.getAdapter().getView(0, null, list)).contains("P199\nValidity : 28 Days\n"));
        tabs.getChildAt(1).performClick();
        Host.idle();
        // The list is looked up again after the tab change instead of reusing the earlier
        // reference.
        list = (ListView) v(ResourceIds2._lvRechargeList);
        assertEquals(2, list.getCount());
        // Tapping the second top-up plan fills the amount with 100 and locks the field, while the
        // mobile number is kept.
        list.performItemClick(null, 1, 1);
        Host.idle();
        EditText amount = (EditText) v(ResourceIds2._txtAmount);
        assertEquals("100", amount.getText().toString());
        assertFalse(amount.isEnabled());
        assertEquals("9876543210", ((EditText) v(ResourceIds2._txtAuthenticator1)).getText().toString());
        click(ResourceIds2._btnProceed);
        // The negative button cancels at the validation dialog, so nothing is paid.
        assertEquals("JIO Prepaid : 9876543210\nAmount : Rs. 100.00\r\nselect confirm and then choose account to proceed",
                answer(AlertDialog.BUTTON_NEGATIVE));
    }

    @Test
    public void refusedInputsAndBillsStopThePayment() {
        click(R.id.card_mseb);
        pick(ResourceIds2._spnrBillers, "State Electricity Board");
        // An 11-digit consumer number is refused, and the second field stays hidden until the
        // first is accepted.
        assertEquals("Invalid value", enter(ResourceIds2._txtAuthenticator1, "17001234567").getError());
        assertEquals(View.GONE, v(ResourceIds2._txtAuthenticator2).getVisibility());
        // This number passes the format check, but the server has no bill due for it.
        enter(ResourceIds2._txtAuthenticator1, "170099999999");
        assertEquals("Invalid value", enter(ResourceIds2._txtAuthenticator2, "12").getError());
        enter(ResourceIds2._txtAuthenticator2, "1234");
        click(ResourceIds2._btnProceed);
        assertEquals("No bill is due for 170099999999", answer(AlertDialog.BUTTON_NEGATIVE));
        // Confirm never appears, so the flow ends without a payment.
        assertEquals(View.GONE, v(ResourceIds2._btnConfirm).getVisibility());

        // Navigating again resets the screen to the cards before the prepaid checks.
        a.navigateToItem(ResourceIds2.nav_payments);
        Host.idle();
        // A 5-digit mobile number is refused and the biller drop-down stays hidden.
        prepaid("98765");
        assertEquals("Invalid value", ((EditText) v(ResourceIds2._txtAuthenticator1)).getError());
        assertEquals(View.GONE, v(ResourceIds2._spnrBillers).getVisibility());
        enter(ResourceIds2._txtAuthenticator1, "9876543210");
        pick(ResourceIds2._spnrBillers, "BSNL Prepaid");
        // A fractional amount is refused and Proceed stays disabled; the unchanged 25000.00 shows
        // that none of these inputs reached a payment.
        assertEquals("Invalid value", enter(ResourceIds2._txtAmount, "1.5").getError());
        assertFalse(v(ResourceIds2._btnProceed).isEnabled());
        assertEquals("25000.00", Host.server.balance(AC));
    }

    /** After validation: a blocked account keeps confirm off; a wrong typed MPIN is refused. The refusal. */
    private String blockedAccountAndWrongMpin() {
        // The caller must already have accepted the validation dialog. With account
        // 001021000000102, Confirm stays disabled even with the right MPIN. With AC and a wrong
        // MPIN, Confirm is disabled while the request runs, before Host.idle, and enabled again
        // afterwards. The balance is unchanged, and the refusal message comes back from the
        // dialog.
        String balance = Host.server.balance(AC);
        pick(ResourceIds2._spnrDebitAc, "001021000000102");
        enter(ResourceIds2._txtMpin, "123456");
        assertFalse(v(ResourceIds2._btnConfirm).isEnabled());
        pick(ResourceIds2._spnrDebitAc, AC);
        enter(ResourceIds2._txtMpin, "654321");
        v(ResourceIds2._btnConfirm).performClick();
        assertFalse(v(ResourceIds2._btnConfirm).isEnabled());
        Host.idle();
        assertEquals(balance, Host.server.balance(AC));
        assertTrue(v(ResourceIds2._btnConfirm).isEnabled());
        return answer(AlertDialog.BUTTON_NEGATIVE);
    }

    @Test
    public void theTypedMpinPaysFromAnAllowedAccountOnly() {
        electricityBill();
        answer(AlertDialog.BUTTON_POSITIVE);
        enter(ResourceIds2._txtMpin, "123456");
        click(ResourceIds2._btnConfirm);
        // Confirming with an MPIN but no debit account picked is refused.
        assertEquals("Please Select Proper Debit Account...", answer(AlertDialog.BUTTON_NEGATIVE));
        assertEquals("Invalid mPin...!", blockedAccountAndWrongMpin());
        // The wrong MPIN is also reported as a toast.
        assertEquals("Invalid mPin...!", ShadowToast.getTextOfLatestToast());
        // After a refusal, the right MPIN on the same screen still pays.
        enter(ResourceIds2._txtMpin, "123456");
        click(ResourceIds2._btnConfirm);
        assertTrue(answer(AlertDialog.BUTTON_POSITIVE).startsWith("Payment of Rs. 1450.00"));

        // The same refusals are checked on a prepaid recharge.
        prepaid("9876543210");
        pick(ResourceIds2._spnrBillers, "BSNL Prepaid");
        enter(ResourceIds2._txtAmount, "150");
        click(ResourceIds2._btnProceed);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Invalid mPin...!", blockedAccountAndWrongMpin());
    }

    /** Waits, without running the main looper, until the background tasks have been done a while. */
    private static void waitForTasks() throws InterruptedException {
        // Counts consecutive 20 ms checks in which the AsyncTask pool has no active or queued
        // task; any busy check resets the count to 0. It returns after 20 quiet checks in a row,
        // so about 400 ms of quiet.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0; quiet < 20; Thread.sleep(20))
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
    }

    @Test
    public void plansOfATabLeftWhileLoadingAreDropped() throws Exception {
        prepaid("9876543210");
        pick(ResourceIds2._spnrBillers, "JIO Prepaid");
        ViewGroup tabs = (ViewGroup) v(ResourceIds2.tabs);
        // The tab pages are children of the fragment in frame_container, so their transactions go
        // through its child manager.
        android.app.FragmentManager pages = a.getFragmentManager().findFragmentById(ResourceIds2.frame_container).getChildFragmentManager();
        // Each tap replaces the page whose plans are still to be shown.
        for (int tab : new int[] {1, 0, 1}) {
            tabs.getChildAt(tab).performClick();
            // Runs each page replacement at once, and waitForTasks lets that page's plan load
            // finish in the background. The loads' results reach the main thread only at the
            // Host.idle below.
            pages.executePendingTransactions();
            waitForTasks();
        }
        Host.idle();
        // Only the last chosen tab, top-up with 2 plans as at the earlier browse test, is shown.
        assertEquals(2, ((ListView) v(ResourceIds2._lvRechargeList)).getCount());
    }

    @Test
    public void theMessageOfAMissingBrowserCanBeClosed() {
        // With checkActivities on, Robolectric throws when no activity resolves a started intent,
        // so the grievance button meets a missing browser.
        shadowOf(a.getApplication()).checkActivities(true);
        click(R.id._btnGrievance);
        Dialog d = ShadowDialog.getLatestDialog();
        d.onBackPressed();
        assertFalse(d.isShowing());
    }
}
