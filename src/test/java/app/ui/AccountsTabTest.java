/*
 * Drives the accounts screen under Robolectric against a fresh bank server for each test. It logs
 * in, switches between the Accounts, Deposits and Loans tabs, taps list rows and dialog buttons,
 * and compares all visible text with fixed expectations. Every helper calls Host.idle after a
 * click so queued work finishes before texts are read. Several tests stop the server midway to
 * check the toast shown for each failed fetch.
 */
package app.ui;

import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AcmstRepository;
import app.core.AppSession;
import app.core.JMobileDbHelper;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AccountsTabTest {
    /**
     * Each test sets this through Host.registerAndLogin before any helper reads it.
     */
    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        // A new server for every test keeps balances and stopped servers from one test out of the
        // next.
        Host.newServer();
    }

    /**
     * Reads only the views under frame_container, so it captures the current fragment and not the
     * drawer or the bottom bar.
     */
    private String shown() {
        return Host.texts(a.findViewById(ResourceIds2.frame_container));
    }

    /**
     * Clicks the tab view at index page: 0 is Accounts, 1 Deposits and 2 Loans, as the label order
     * in the expected texts shows.
     */
    private void tab(int page) {
        AccountsTabFragment.tabLayout.getChildAt(page).performClick();
        Host.idle();
    }

    /** Taps the list's row; the texts of the dialog it opens. */
    private String tap(int list, int row) {
        ListView lv = a.findViewById(list);
        // getChildAt(row) is a visible child, so the row must be on screen. The same number is
        // passed as position and id.
        lv.performItemClick(lv.getChildAt(row), row, row);
        Host.idle();
        return Host.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
    }

    /**
     * Taps the row, presses the given button on the dialog that opens, and returns the texts of
     * whichever dialog is newest afterwards.
     */
    private String option(int list, int row, int button) {
        tap(list, row);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Host.idle();
        return Host.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
    }

    @Test
    public void accountsShowBalancesAndStatement() throws Exception {
        a = Host.registerAndLogin("001011000000101", "123456");
        AppSession s = (AppSession) a.getApplication();
        // Clears the local account table first. The check against listAcmst below then shows that
        // opening Accounts refilled it from the server.
        new JMobileDbHelper(a, s.getDbName()).getWritableDatabase("").execSQL("DELETE FROM ACMST");
        a.findViewById(ResourceIds2.nav_accounts).performClick();
        Host.idle();
        // The amount before the rows matches the balance of the account stored with YN=Y, not the
        // 105000.00 sum of both accounts.
        assertEquals("Accounts\nDeposits\nLoans\nRs. 25000.00\nSB - Saving A/c\n001011000000101\nRs. 25000.00\n"
                + "CA - Current A/c\n001021000000102\nRs. 80000.00\n", shown());
        assertEquals("[{AC=001011000000101, YN=Y, AO=00, MMID=9051001}, {AC=001021000000102, YN=N, AO=01, MMID=9051001}]",
                new AcmstRepository().listAcmst(a, s.getDbName(), s.getMobileId()).toString());

        // The second row gives a dialog with only its balance line ahead of OK, while the first
        // row's dialog continues with statement rows.
        assertTrue(tap(ResourceIds2._lvAcListAc, 1).startsWith("CA - Current A/c\nBalance : Rs. 80000.00\nOK"));
        String stat = tap(ResourceIds2._lvAcListAc, 0);
        assertTrue(stat, stat.startsWith("SB - Saving A/c\nBalance : Rs. 25000.00\n15/06/2025\nSALARY CREDIT\n0\n25000.00\n"));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The statement dialog's list, found by the id showAccountDialog gives it, has 4 rows.
        assertEquals(4, ((ListView) d.findViewById(ResourceIds2._lvAcExtract)).getAdapter().getCount());
    }

    @Test
    public void depositsShowReceiptAndMaturity() throws Exception {
        a = Host.registerAndLogin("001011000000101", "123456");
        tab(1);
        assertTrue(shown().startsWith("Accounts\nDeposits\nLoans\nTD - Term Deposit A/c\n001031000000103\nRD - Recurring Deposit A/c\n"));
        // Six fields on the Deposits tab, so each value gets a deposit label.
        assertEquals("TD - Term Deposit A/c\nReceipt Date : 01/04/2024\nAmount : 100000.00\nType : Cumulative\nPeriod : 24 Months\n"
                + "Maturity Date : 01/04/2026\nMaturity Amount : 115500.00\nOK\n", tap(ResourceIds2._lvAcListDep, 0));
        // The third row has three fields, so it gets the shares labels.
        assertEquals("SH - Shares A/c\nQuantity : 25\nCertificate No : SH-1021\nDistinctive No : 5001-5025\nOK\n",
                tap(ResourceIds2._lvAcListDep, 2));
        // Details that fail show no dialog after the progress, none with the shares' details
        Host.server.stop();
        // With the server down, the newest dialog is still the progress one, and only a toast
        // reports the failure.
        String shown = tap(ResourceIds2._lvAcListDep, 1);
        assertTrue(shown, shown.startsWith("Loading Contract Details...\n"));
        assertEquals("Error while Communicating with Server...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void depositsLeftBeforeTheirListLoads() throws Exception {
        a = Host.registerAndLogin("001011000000101", "123456");
        // Switches to Deposits and straight back to Accounts before the deposit list loads.
        // Host.detached must then return null.
        assertNull(Host.detached(new Runnable() {
            public void run() {
                AccountsTabFragment.tabLayout.getChildAt(1).performClick();
            }
        }, new Runnable() {
            public void run() {
                AccountsTabFragment.tabLayout.getChildAt(0).performClick();
            }
        }));
    }

    @Test
    public void loansShowDetailsAndExtract() throws Exception {
        a = Host.registerAndLogin("001011000000101", "123456");
        tab(2);
        assertEquals("Accounts\nDeposits\nLoans\nTL - Term Loan A/c\n001041000000106\nRs. 350000.00\n", shown());
        assertEquals("TL - Term Loan A/c\nLoan Type : Housing Loan\nLoan Amount : 500000.00\nFirst Installment Date : 05/05/2020\n"
                + "Installments : 120\nInstallment Amount : 6000.00\nDue Date : 05/07/2025\nOK\n",
                option(ResourceIds2._lvAcListLoan, 0, AlertDialog.BUTTON_NEGATIVE));
        assertEquals("TL - Term Loan A/c\nBalance : Rs. 350000.00\n05/06/2025\nEMI RECOVERY\n0\n6000.00\nOK\n",
                option(ResourceIds2._lvAcListLoan, 0, AlertDialog.BUTTON_POSITIVE));
        // Details that fail after the extract show nothing of its balance
        Host.server.stop();
        // The server is stopped here, so only the toast checked below shows that the details fetch
        // failed.
        option(ResourceIds2._lvAcListLoan, 0, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Error while fetching data...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cashCreditFalseAnswerAndServerDown() throws Exception {
        // Logs in as a customer whose accounts include a cash credit, which lists the cash credit
        // and a term loan under Loans.
        a = Host.registerAndLogin("001011000000201", "123456");
        a.findViewById(ResourceIds2.bottom_nav_home).performClick();
        Host.idle();
        // A cash credit that is not primary is listed under Loans only.
        assertEquals("Accounts\nDeposits\nLoans\nRs. 5000.00\nSB - Saving A/c\n001011000000201\nRs. 5000.00\n", shown());
        tab(2);
        assertEquals("Accounts\nDeposits\nLoans\nCC - Cash Credit A/c\n001081000000202\nRs. 150000.00\n"
                + "TL - Term Loan A/c\n001041000000203\nRs. 90000.00\n", shown());
        // For the cash credit row, a "not available" toast appears first, and the last toast is
        // the fetch error.
        option(ResourceIds2._lvAcListLoan, 0, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(ShadowToast.showedToast("Contract details are not available...!"));
        assertEquals("Error while fetching data...", ShadowToast.getTextOfLatestToast());

        Host.server.stop();
        // After the stop, the balance dialog still shows the already loaded amount, but the
        // statement rows are missing.
        assertEquals("TL - Term Loan A/c\nBalance : Rs. 90000.00\nOK\n", option(ResourceIds2._lvAcListLoan, 1, AlertDialog.BUTTON_POSITIVE));
        assertEquals("Error while Communicating with Server...", ShadowToast.getTextOfLatestToast());
        tab(0);
        // Switching back to Accounts tries a refresh and reports its failure as a toast.
        assertEquals("Error While Refreshing Data...!", ShadowToast.getTextOfLatestToast());
    }
}
