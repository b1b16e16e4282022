/*
 * Checks the deposit and loan EMI calculators on a freshly launched activity, with a new server
 * for each test. Most expected figures are computed in the test with the same formulas and
 * Math.round, so they match the screen's rounding. The helpers open a navigation item, fill fields
 * and click, read a view's error or else its text, and accept the schedule prompt, returning page
 * 1 of the PDF handed to the viewer as text. Further tests cover the second language and refused
 * inputs.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.core.LoanSchedulePdf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalculatorsTest {

    @Before
    public void server() throws Exception {
        Host.newServer();
    }

    private static Activity open(int item) throws Exception {
        Activity a = Host.launch();
        a.findViewById(item).performClick();
        Host.idle();
        return a;
    }

    private static void fill(Activity a, int button, int... idsThenValues) {
        // idsThenValues alternates view id and integer value, and an odd count throws at i + 1. No
        // Host.idle follows the click; the assertions read the results straight after it.
        for (int i = 0; i < idsThenValues.length; i += 2) {
            ((EditText) a.findViewById(idsThenValues[i])).setText(String.valueOf(idsThenValues[i + 1]));
        }
        a.findViewById(button).performClick();
    }

    private static String text(Activity a, int id) {
        TextView view = a.findViewById(id);
        // The error takes precedence, so refusals are read through the same helper as results.
        return (view.getError() != null ? view.getError() : view.getText()).toString();
    }

    private static String f(double v) {
        // Locale.US keeps '.' as the decimal separator, e.g. f(10700) is "10700.00".
        return String.format(java.util.Locale.US, "%.2f", v);
    }

    /** Yes on the schedule question: the PDF handed to the viewer, as text. */
    private static String yes(Activity a) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The PDF is read straight from the path of the intent's data URI.
        return new PdfTextExtractor(new PdfReader(view.getData().getPath())).getTextFromPage(1);
    }

    @Test
    public void depositCalculator() throws Exception {
        Activity a = open(ResourceIds2.nav_DepoCalc);
        a.findViewById(ResourceIds2._rdbtnDays).performClick();
        fill(a, ResourceIds2._btnDepCalculate, ResourceIds2._txtDepAmount, 10000,
                ResourceIds2._txtDepPeriod, 365, ResourceIds2._txtDepRate, 7);
        // 7 % of 10000 over 365 days is 700, giving 10700.00.
        assertEquals("Simple Interest Maturity : 10700.00", text(a, ResourceIds2._depSMat));
        assertEquals("Monthly Interest :", text(a, ResourceIds2._depMIS));

        a.findViewById(ResourceIds2._rdbtnMonths).performClick();
        // Only the period changes; amount and rate stay from the previous fill.
        fill(a, ResourceIds2._btnDepCalculate, ResourceIds2._txtDepPeriod, 12);
        fill(a, ResourceIds2._btnDepCalculate); // again: the same amounts, however fast the clicks
        // 12 months are 4 whole quarters compounded at 7/4 %
        assertEquals("Cumulative Maturity Amount : " + f(Math.round(10000 * Math.pow(1.0175, 4))),
                text(a, ResourceIds2._depCMat));
        assertEquals("Simple Interest Maturity : 700.00", text(a, ResourceIds2._depSMat));
        // 70000 / 1207 ≈ 57.996, which rounds to 58.00.
        assertEquals("Monthly Interest : " + f(Math.round(7 * 10000 / 1207.0)), text(a, ResourceIds2._depMIS));
        // The yearly 700 split into 4 and 2 parts.
        assertEquals("Quarterly Interest : 175.00", text(a, ResourceIds2._depQIS));
        assertEquals("Half-yearly Interest : 350.00", text(a, ResourceIds2._depHYS));
        // 10000 a month, each month growing by x = 1 + 7/1207: the sum of 10000·x^k for k = 1..12
        double x = 1 + 7 / 1207.0;
        assertEquals("Recurring Deposit Maturity : " + f(Math.round(10000 * x * (Math.pow(x, 12) - 1) / (x - 1))),
                text(a, ResourceIds2._depRD));

        // Days again: no cumulative figure is left from the months
        a.findViewById(ResourceIds2._rdbtnDays).performClick();
        fill(a, ResourceIds2._btnDepCalculate, ResourceIds2._txtDepPeriod, 365);
        assertEquals("Cumulative Maturity Amount :", text(a, ResourceIds2._depCMat));
    }

    @Test
    public void loanEmiCalculator() throws Exception {
        Activity a = open(ResourceIds2.nav_EmiCalc);
        fill(a, ResourceIds2._btnLoanCalculate, ResourceIds2._txtloanAmount, 100000,
                ResourceIds2._txtLoanPeriod, 12, ResourceIds2._txtLoanRate, 12);
        // 12 % a year is 1 % a month: 100000·0.01·1.01^12/(1.01^12−1) = 8884.88.
        assertEquals("EMI : 8884.88", text(a, ResourceIds2._loanEMI));
        assertEquals("Do you wish to Generate EMI Schedule..?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        String pdf = yes(a);
        // 12 rows and the header's Installment Amt; row 1 pays 1% interest on 100000
        assertEquals(14, pdf.split("8884\\.88").length);
        assertTrue(pdf, pdf.contains("\n 1 8884.88 1000.00 7884.88 92115.12\n"));
        // The last row's balance must lie within 0.09 of zero on either side, leaving room for
        // rounding over 12 rows.
        assertTrue(pdf, pdf.matches("(?s).*\n 12 8884\\.88 [\\d.]+ [\\d.]+ -?0\\.0\\d\\s*"));

        // at no interest each installment is an equal share of the loan
        fill(a, ResourceIds2._btnLoanCalculate, ResourceIds2._txtloanAmount, 120000, ResourceIds2._txtLoanRate, 0);
        assertEquals("EMI : 10000.00", text(a, ResourceIds2._loanEMI));
        pdf = yes(a);
        assertTrue(pdf, pdf.contains("\n 12 10000.00 0.00 10000.00 0.00"));
        // the logo may be left out; the page header still carries the title
        Uri plain = new LoanSchedulePdf().createSchedulePdf(a, null, "Header Bank", 1000.0, 500.0, 0.0, 2, "M");
        assertTrue(new PdfTextExtractor(new PdfReader(plain.getPath())).getTextFromPage(1).contains("Header Bank"));
    }

    @Test
    public void loanCalculatorInLanguageTwo() throws Exception {
        Activity a = Host.launch();
        ((app.core.AppSession) a.getApplication()).setLanguage("2");
        a.findViewById(ResourceIds2.nav_EmiCalc).performClick();
        Host.idle();
        assertEquals(a.getText(StringRes._MdepCalcCalculate), text(a, ResourceIds2._txtViewBtnDepCalc));
    }

    @Test
    public void refusalsAndTheQuarterlySchedule() throws Exception {
        Activity a = open(ResourceIds2.nav_DepoCalc);
        // Without a deposit amount, the error goes on the amount field and the results stay blank.
        fill(a, ResourceIds2._btnDepCalculate, ResourceIds2._txtDepPeriod, 12, ResourceIds2._txtDepRate, 7);
        assertEquals("Please enter proper Deposit Amount...!", text(a, ResourceIds2._txtDepAmount));
        assertEquals("Cumulative Maturity Amount :", text(a, ResourceIds2._depCMat));

        a.findViewById(ResourceIds2.nav_EmiCalc).performClick();
        Host.idle();
        a.findViewById(ResourceIds2._rdbtnQtr).performClick();
        fill(a, ResourceIds2._btnLoanCalculate, ResourceIds2._txtloanAmount, 100000,
                ResourceIds2._txtLoanPeriod, 2, ResourceIds2._txtLoanRate, 12);
        // Period 2 is refused in quarterly mode, no EMI is shown and no schedule prompt opens.
        assertEquals("Please enter Loan Repay Period", text(a, ResourceIds2._txtLoanPeriod));
        assertEquals("EMI :", text(a, ResourceIds2._loanEMI));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // 12 months are 4 quarters at 3%: 100000·0.03·1.03^4/(1.03^4−1)
        fill(a, ResourceIds2._btnLoanCalculate, ResourceIds2._txtLoanPeriod, 12);
        // 3000·1.12550881/0.12550881 ≈ 26902.70.
        assertEquals("EMI : 26902.70", text(a, ResourceIds2._loanEMI));
        String pdf = yes(a);
        // The schedule ends at row 4, one row per quarter.
        assertTrue(pdf, pdf.contains("\n 4 26902.70 "));
    }
}
