/*
 * Deposit interest calculator. It checks that amount, period and rate are filled in. With the
 * period in months, it fills five payout figures: cumulative maturity, simple interest, monthly,
 * quarterly and half-yearly payouts, plus a recurring-deposit maturity. With the period in days,
 * it fills only a simple-interest maturity and leaves the other labels without a figure. When the
 * view is created, it also loads the language setting for the session's database.
 */
package app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Calendar;

import app.core.AppSession;
import app.core.Config;
import app.core.LoanSchedulePdf;

public class DepositCalcFragment extends Fragment {

    EditText depositAmount;
    RadioButton monthsRadio, daysRadio;
    EditText rateInput;
    EditText periodInput;
    TextView cumulativeView;
    TextView simpleInterestView;
    TextView misView;
    TextView quarterlyView;
    TextView halfYearlyView;
    TextView recurringView;
    LinearLayout calculateButton;

    public DepositCalcFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragment_deposit_intcalc, container, false);
        ScrollView scrollView = (ScrollView) rootView.findViewById(ResourceIds2.scrollView1);
        // Scrolls the form to the top when the view is created.
        scrollView.fullScroll(ScrollView.FOCUS_UP);
        depositAmount = (EditText) rootView.findViewById(ResourceIds2._txtDepAmount);
        monthsRadio = (RadioButton) rootView.findViewById(ResourceIds2._rdbtnMonths);
        daysRadio = (RadioButton) rootView.findViewById(ResourceIds2._rdbtnDays);
        rateInput = (EditText) rootView.findViewById(ResourceIds2._txtDepRate);
        periodInput = (EditText) rootView.findViewById(ResourceIds2._txtDepPeriod);
        cumulativeView = (TextView) rootView.findViewById(ResourceIds2._depCMat);
        simpleInterestView = (TextView) rootView.findViewById(ResourceIds2._depSMat);
        misView = (TextView) rootView.findViewById(ResourceIds2._depMIS);
        quarterlyView = (TextView) rootView.findViewById(ResourceIds2._depQIS);
        halfYearlyView = (TextView) rootView.findViewById(ResourceIds2._depHYS);
        recurringView = (TextView) rootView.findViewById(ResourceIds2._depRD);

        AppSession bApplication = (BankingApplication) getActivity().getApplicationContext();

        Config config = new Config();
        // Looks up the "SC"/"LNG" setting for this database; only when it is found does its T1
        // value become the session language.
        config.loadConfig(getActivity().getApplicationContext(), bApplication.getDbName(), 0, "SC", "LNG");
        if (config.isFound()) {
            bApplication.setLanguage(config.getT1());
        }

        calculateButton = (LinearLayout) rootView.findViewById(ResourceIds2._btnDepCalculate);
        calculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean isvalid = false;


                // Only a filled amount sets the flag to true, and any later empty field clears it,
                // so all three fields must be non-empty.
                isvalid = false;
                if (depositAmount.getText().length() <= 0) {
                    depositAmount.setError("Please enter proper Deposit Amount...!");
                    isvalid = false;
                } else {
                    isvalid = true;
                }
                if (periodInput.getText().length() <= 0) {
                    periodInput.setError("Please enter proper Deposit Period...!");
                    isvalid = false;
                }
                if (rateInput.getText().length() <= 0) {
                    rateInput.setError("Please enter proper Int. Rate...!");
                    isvalid = false;
                }
                if (isvalid == true) {
                    // Prints at least two and at most four decimals: 212.5 shows as "212.50" and
                    // 66 as "66.00".
                    DecimalFormat df = new DecimalFormat("0.00##");
                    double amount = Double.parseDouble(depositAmount.getText().toString());
                    int period = Integer.parseInt(periodInput.getText().toString());
                    double rate = Double.parseDouble(rateInput.getText().toString());
                    double n, mint, cint;
                    Calendar start = Calendar.getInstance();
                    Calendar end = Calendar.getInstance();
                    double tia;
                    int i;
                    if (monthsRadio.isChecked() && !daysRadio.isChecked()) {

                        if (monthsRadio.isChecked()) {
                            // Moves the end date forward by the period in months, so the split
                            // below reflects real calendar lengths.
                            end.add(Calendar.MONTH, period);
                        }
                        if (daysRadio.isChecked()) {
                            end.add(Calendar.DATE, period);
                        }

                        // Period split into quarters, months and days
                        String[] split = LoanSchedulePdf.diffYearsMonthsDays(start, end);

                        // split[0] counts whole quarters, each compounded at a quarter of the annual
                        // rate. For example, 10000 at 8% over 2 years gives 10000 × 1.02⁸ = 11717.
                        cint = ((amount) * (Math.pow(1 + (rate / 100 / 4), Double.valueOf(split[0]))));
                        // Rounded to whole units before interest on the leftover months and days
                        // is added.
                        cint = Math.round(cint);
                        // Leftover months earn simple interest on the compounded amount at rate/12
                        // per month. With 11717 at 8%, that is 78.11 per month.
                        n = cint * rate / 1200;
                        mint = Math.round(n * Double.valueOf(split[1]));
                        // Leftover days earn rate/36500 per day on the compounded amount: 11717 at
                        // 8% gives about 2.57 per day.
                        n = cint * rate / 36500;
                        n = Math.round(n * Double.valueOf(split[2]));
                        cumulativeView.setText(getResources().getText(StringRes._depCalcCumAmt) + " " + df.format(cint + mint + n));
                        // Simple interest over the whole period: 10000 at 8% for 12 months gives
                        // 10000 × 8 / 1200 × 12 = 800.
                        tia = Math.round(amount * rate / 1200 * period);
                        simpleInterestView.setText(getResources().getText(StringRes._depCalcSmpAmt) + " " + df.format(tia));
                        // Simplifies to amount × rate / (rate + 1200): 10000 at 8% gives 80000 /
                        // 1208 = 66.23, which rounds to 66.
                        tia = Math.round(rate * 1200 / (rate + 1200) * amount / 1200);
                        misView.setText(getResources().getText(StringRes._depCalcMISAmt) + " " + df.format(tia));
                        // Quarterly payout at a quarter of the annual rate, not rounded: 10000 at
                        // 8% gives 200.
                        tia = amount * rate / 100 / 4;
                        quarterlyView.setText(getResources().getText(StringRes._depCalcQISAmt) + " " + df.format(tia));
                        // Half-yearly payout at half the annual rate: 10000 at 8% gives 400.
                        tia = amount * rate / 100 / 2;
                        halfYearlyView.setText(getResources().getText(StringRes._depCalcHYSAmt) + " " + df.format(tia));
                        Double principleamt = 0.0;
                        Double maturityamt = 0.0;

                        // Monthly instalments compounded month by month
                        for (i = 1; i <= period; i++) {
                            // Each month adds one more instalment to the running maturity before
                            // that month's interest is applied.
                            principleamt = maturityamt + amount;
                            // Interest is principal × rate / (1200 + rate): 1000 at 12% for one
                            // month gives 12000 / 1212 = 9.90, so maturity is 1009.90.
                            cint = principleamt * rate / (1200 + rate);
                            maturityamt = principleamt + cint;
                        }
                        tia = Math.round(maturityamt);
                        recurringView.setText(getResources().getText(StringRes._depCalcRDAmt) + " " + df.format(tia));
                    } else if (daysRadio.isChecked() && !monthsRadio.isChecked()) {
                        cumulativeView.setText(getResources().getText(StringRes._depCalcCumAmt));
                        end.add(Calendar.DATE, period);
                        // Counts whole days by dividing the millisecond gap by the length of a
                        // day.
                        long diffMil = end.getTimeInMillis() - start.getTimeInMillis();
                        long diffDay = diffMil / (24 * 60 * 60 * 1000);
                        // Simple interest by days: 10000 at 8% for 91 days gives 10000 × 8 / 36500
                        // × 91 = 199.45, so maturity rounds to 10199.
                        cint = amount * rate / 36500 * diffDay;
                        cint = Math.round(amount + cint);

                        simpleInterestView.setText(getResources().getText(StringRes._depCalcSmpAmt) + " " + df.format(cint));
                        // In days mode, these labels are reset to show no figure.
                        misView.setText(getResources().getText(StringRes._depCalcMISAmt));
                        quarterlyView.setText(getResources().getText(StringRes._depCalcQISAmt));
                        halfYearlyView.setText(getResources().getText(StringRes._depCalcHYSAmt));
                        recurringView.setText(getResources().getText(StringRes._depCalcRDAmt));
                    }
                }
            }
        });
        return rootView;
    }
}
