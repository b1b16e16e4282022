/*
 * Builds a loan instalment calculator screen: it inflates the layout, binds labels, radio buttons
 * and inputs into fields, loads a stored language setting, and swaps in alternate label strings
 * when that setting is "2". A click listener on the calculate button validates the amount, period
 * and rate, then branches on the checked repayment frequency. Each branch parses the inputs into
 * shared fields, asks LoanSchedulePdf for an instalment, and writes it into the EMI label. It then
 * shows a yes/no dialog whose yes handler reads those same fields to build a schedule PDF and hand
 * its Uri to MainActivity.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import app.core.Config;
import app.core.LoanSchedulePdf;

import java.text.DecimalFormat;
import java.util.Calendar;

public class LoanEmiFragment extends Fragment {

    TextView headerText,loanAmountLabel,loanTypeLabel,periodLabel,intRateLabel,emiView,calculateText;

    RadioButton monthsRadio,quarterRadio,halfYearlyRadio,yearlyRadio;

    EditText loanAmountInput,rateInput,periodInput;

    LinearLayout calculateButton;

    /**
     * Created on each valid calculation with pattern "#0.00", so 1234.5 prints as "1234.50" and
     * 0.5 prints as "0.50".
     */
    DecimalFormat formatter;

    /**
     * Written by the calculate click and read later by the dialog's yes handler, so the PDF uses
     * whatever values these hold when the user taps yes.
     */
    double principal,annualRate,emi;

    /**
     * Parsed from the period input in months, then reassigned in the quarterly, half-yearly and
     * yearly branches from the date-difference result before the instalment and PDF use it.
     */
    Integer repayPeriod;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View loanCalcView = inflater.inflate(LayoutIds.fragment_loan_emicalc, container, false);
        // Requests a jump to the top of the scroll view as the view is created.
        ScrollView sv = (ScrollView)loanCalcView.findViewById(ResourceIds2.scrollView1);
        sv.fullScroll(View.FOCUS_UP);

        headerText = (TextView) loanCalcView.findViewById(ResourceIds2._txtViewLoanCalc);
        loanAmountLabel = (TextView) loanCalcView.findViewById(ResourceIds2._loanAmount);
        loanTypeLabel = (TextView) loanCalcView.findViewById(ResourceIds2._loanType);

        monthsRadio = (RadioButton) loanCalcView.findViewById(ResourceIds2._rdbtnMonths);
        quarterRadio = (RadioButton) loanCalcView.findViewById(ResourceIds2._rdbtnQtr);
        halfYearlyRadio = (RadioButton) loanCalcView.findViewById(ResourceIds2._rdbtnHyrly);
        yearlyRadio = (RadioButton) loanCalcView.findViewById(ResourceIds2._rdbtnYrly);

        periodLabel = (TextView) loanCalcView.findViewById(ResourceIds2._loanPeriod);
        intRateLabel = (TextView) loanCalcView.findViewById(ResourceIds2._loanIntRate);

        emiView = (TextView) loanCalcView.findViewById(ResourceIds2._loanEMI);
        calculateText = (TextView) loanCalcView.findViewById(ResourceIds2._txtViewBtnDepCalc);

        loanAmountInput = (EditText) loanCalcView.findViewById(ResourceIds2._txtloanAmount);
        rateInput = (EditText) loanCalcView.findViewById(ResourceIds2._txtLoanRate);
        periodInput = (EditText) loanCalcView.findViewById(ResourceIds2._txtLoanPeriod);

        // Declared final so the dialog callbacks created inside the click listener can reach it
        // for the language and bank name.
        final BankingApplication app = ((BankingApplication) getActivity().getApplicationContext());

        Config config = new Config();
        // Looks up the stored setting under keys "SC" and "LNG"; when nothing is found, the
        // language already held by the application is kept.
        config.loadConfig(getActivity().getApplicationContext(), app.getDbName(), 0, "SC", "LNG");
        if (config.isFound()) {
            app.setLanguage(config.getT1());

        }
        // Only language "2" changes label text here; any other value leaves the strings defined in
        // the layout.
        if(app.getLanguage().equals("2")){
            headerText.setText(StringRes._MloanCalcHeaderText);

            loanAmountLabel.setText(StringRes._MloanCalcLoanAmt);
            loanTypeLabel.setText(StringRes._MloanCalcLoanType);

            monthsRadio.setText(StringRes._MloanCalcMonths);
            quarterRadio.setText(StringRes._MloanCalcQtr);
            halfYearlyRadio.setText(StringRes._MloanCalcHyrl);
            yearlyRadio.setText(StringRes._MloanCalcYrl);

            periodLabel.setText(StringRes._MloanCalcLoanPeriod);
            intRateLabel.setText(StringRes._MloanCalcLoanIntRate);

            calculateText.setText(StringRes._MdepCalcCalculate);
        }

        calculateButton = (LinearLayout) loanCalcView.findViewById(ResourceIds2._btnLoanCalculate);

        calculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each branch below assigns this, so it is true only when every check passes.
                Boolean valid = false;
                String message;

                // The checks run in order and stop at the first failure, so only one input shows
                // an error per click.
                if(loanAmountInput.getText().length() <= 0){
                    message = "Please enter proper Loan Amount";
                    loanAmountInput.setError(message);
                    valid = false;
                }
                else{
                    // This message is set before the period checks, so the minimum-period errors
                    // further down reuse it unless the rate branch replaced it.
                    message = "Please enter Loan Repay Period";
                    if(periodInput.getText().length() <= 0){
                        periodInput.setError(message);
                        valid = false;
                    }
                    else if(rateInput.getText().length() <= 0){
                        message = "Please enter proper Int. Rate";
                        rateInput.setError(message);
                        valid = false;
                    }
                    else if(monthsRadio.isChecked() && (Integer.parseInt(periodInput.getText().toString()) < 1)){
                        periodInput.setError(message);
                        valid = false;
                    }
                    else if(quarterRadio.isChecked() && (Integer.parseInt(periodInput.getText().toString()) < 3)){
                        periodInput.setError(message);
                        valid = false;
                    }
                    else if(halfYearlyRadio.isChecked() && (Integer.parseInt(periodInput.getText().toString()) < 6)){
                        periodInput.setError(message);
                        valid = false;
                    }
                    else if(yearlyRadio.isChecked() && (Integer.parseInt(periodInput.getText().toString()) < 12)){
                        periodInput.setError(message);
                        valid = false;
                    }
                    else{
                        // Reached also when no frequency radio is checked; in that case none of
                        // the calculation branches below runs.
                        valid = true;
                    }
                }

                if(valid){
                    formatter = new DecimalFormat("#0.00");

                    // All three parses read the raw text again; an amount or rate that is not a
                    // number makes parseDouble throw a NumberFormatException.
                    principal = Double.parseDouble(loanAmountInput.getText().toString());
                    repayPeriod = Integer.parseInt(periodInput.getText().toString());
                    annualRate = Double.parseDouble(rateInput.getText().toString());

                    // The monthly branch passes the entered month count straight through, while
                    // the other branches first convert it through a date difference.
                    if(monthsRadio.isChecked()){
                        LoanSchedulePdf pdf = null;
                        emi = pdf.calcMonthlyInstallment(principal, annualRate, repayPeriod);
                        // Keeps only the label text before the first colon and appends the new
                        // value, so repeated calculations replace the old figure. For example,
                        // "EMI : 100.00" becomes "EMI " + ": " + "250.50".
                        emiView.setText(emiView.getText().toString().split(":")[0] + ": " + formatter.format(emi));

                        // The negative button gets a null listener, so "no" only dismisses the
                        // dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(getResources().getText(StringRes.app_name))
                                .setMessage("Do you wish to Generate EMI Schedule..?")
                                .setNegativeButton(android.R.string.no, null);

                        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {

                                String exceptionName = null;
                                // A fresh instance is created inside the callback for building the
                                // PDF, separate from the variable used for the instalment
                                // calculation.
                                LoanSchedulePdf pdf = new LoanSchedulePdf();
                                try {
                                    Drawable drawable = getResources().getDrawable(DrawableRes.ic_launcher);

                                    // The final letter tells the PDF builder the frequency: "M"
                                    // here, "Q", "H" and "Y" in the other branches. The principal,
                                    // emi, annualRate and repayPeriod values are read from the
                                    // fields at the moment of the tap.
                                    Uri fname = pdf.createSchedulePdf(getActivity().getApplicationContext(), drawable, app.getBankName(),
                                            principal, emi, annualRate,  repayPeriod, "M");
                                    ((MainActivity) getActivity()).openPdf(fname);
                                    // Returning here skips the log line, so it is reached only
                                    // after an exception.
                                    return;
                                } catch (Exception e) {
                                    exceptionName = e.toString();
                                }

                                // Any failure from loading the drawable, building the PDF or the
                                // MainActivity cast is only logged, under the tag "Exception", and
                                // nothing is shown to the user.
                                Log.d("Exception", exceptionName);
                            }
                        }).create().show();
                    }
                    else if(quarterRadio.isChecked()){
                        // The end date is today plus the entered number of months plus one day,
                        // and it is compared against today.
                        Calendar start = Calendar.getInstance();
                        Calendar end = Calendar.getInstance(); // current date
                        end.add(Calendar.MONTH, repayPeriod);
                        end.add(Calendar.DAY_OF_MONTH,1);

                        LoanSchedulePdf pdf = null;
                        String[] dif = pdf.diffYearsMonthsDays(start, end);
                        // The first element of the date-difference result replaces the month count
                        // for the quarterly instalment and the quarterly PDF.
                        repayPeriod = Integer.valueOf(dif[0]);

                        emi = pdf.calcQuarterlyInstallment(principal, annualRate, repayPeriod);
                        emiView.setText(emiView.getText().toString().split(":")[0] + ": " + formatter.format(emi));

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(getResources().getText(StringRes.app_name))
                                .setMessage("Do you wish to Generate EMI Schedule..?")
                                .setNegativeButton(android.R.string.no, null);

                        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {

                                String exceptionName = null;
                                LoanSchedulePdf pdf = new LoanSchedulePdf();
                                try {
                                    Drawable drawable = getResources().getDrawable(DrawableRes.ic_launcher);

                                    Uri fname = pdf.createSchedulePdf(getActivity().getApplicationContext(), drawable, app.getBankName(),
                                            principal, emi, annualRate, repayPeriod, "Q");
                                    ((MainActivity) getActivity()).openPdf(fname);
                                    return;
                                } catch (Exception e) {
                                    exceptionName = e.toString();
                                }

                                Log.d("Exception", exceptionName);
                            }
                        }).create().show();
                    }
                    else if(halfYearlyRadio.isChecked()){
                        // Uses the same end-date construction as the quarterly branch: today plus
                        // the entered months plus one day.
                        Calendar start = Calendar.getInstance();
                        Calendar end = Calendar.getInstance(); // current date
                        end.add(Calendar.MONTH, repayPeriod);
                        end.add(Calendar.DAY_OF_MONTH,1);

                        LoanSchedulePdf pdf = null;
                        String[] dif = pdf.diffYearsMonthsDays(start, end);
                        // Integer division halves the first difference element and drops any
                        // remainder, so a value of "5" yields 2.
                        repayPeriod = Integer.valueOf(dif[0])/2;

                        emi = pdf.calcHalfYearlyInstallment(Double.valueOf(principal),Double.valueOf(annualRate),repayPeriod);
                        emiView.setText(emiView.getText().toString().split(":")[0] + ": " + formatter.format(emi));

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(getResources().getText(StringRes.app_name))
                                .setMessage("Do you wish to Generate EMI Schedule..?")
                                .setNegativeButton(android.R.string.no, null);

                        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {

                                String exceptionName = null;
                                LoanSchedulePdf pdf = new LoanSchedulePdf();
                                try {
                                    Drawable drawable = getResources().getDrawable(DrawableRes.ic_launcher);

                                    Uri fname = pdf.createSchedulePdf(getActivity().getApplicationContext(), drawable, app.getBankName(),
                                            principal, emi, annualRate, repayPeriod, "H");
                                    ((MainActivity) getActivity()).openPdf(fname);
                                    return;
                                } catch (Exception e) {
                                    exceptionName = e.toString();
                                }

                                Log.d("Exception", exceptionName);
                            }
                        }).create().show();
                    }
                    else if(yearlyRadio.isChecked()){
                        // Uses the same end-date construction as the other non-monthly branches.
                        Calendar start = Calendar.getInstance();
                        Calendar end = Calendar.getInstance(); // current date
                        end.add(Calendar.MONTH, repayPeriod);
                        end.add(Calendar.DAY_OF_MONTH,1);

                        LoanSchedulePdf pdf = null;
                        String[] dif = pdf.diffYearsMonthsDays(start, end);
                        // Integer division by 4 truncates, so a first element of "3" yields 0
                        // before the yearly instalment is calculated.
                        repayPeriod = Integer.valueOf(dif[0])/4;

                        emi = pdf.calcYearlyInstallment(principal,annualRate,repayPeriod);
                        emiView.setText(emiView.getText().toString().split(":")[0] + ": " + formatter.format(emi));

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(getResources().getText(StringRes.app_name))
                                .setMessage("Do you wish to Generate EMI Schedule..?")
                                .setNegativeButton(android.R.string.no, null);

                        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {

                                String exceptionName = null;
                                LoanSchedulePdf pdf = new LoanSchedulePdf();
                                try {
                                    Drawable drawable = getResources().getDrawable(DrawableRes.ic_launcher);

                                    Uri fname = pdf.createSchedulePdf(getActivity().getApplicationContext(), drawable, app.getBankName(),
                                            principal, emi, annualRate, repayPeriod, "Y");
                                    ((MainActivity) getActivity()).openPdf(fname);
                                    return;
                                } catch (Exception e) {
                                    exceptionName = e.toString();
                                }

                                Log.d("Exception", exceptionName);
                            }
                        }).create().show();
                    }
                }
            }
        });

        // Returned without being attached to the container, because inflate was called with
        // attachToRoot false.
        return loanCalcView;
    }
}
