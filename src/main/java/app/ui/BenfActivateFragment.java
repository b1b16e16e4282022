/*
 * Runs one transfer to a saved beneficiary. It loads the beneficiary from the id in the fragment
 * arguments and picks one of three transfer kinds (SBA, P2A or P2P), then shows only the rows that
 * kind needs. Picking a debit account fetches its balance in the background. The IMPS and NEFT
 * buttons check amount, remarks and account, set trxType and open mPIN entry; Proceed checks the
 * mPIN and asks the server for an OTP, and Confirm compares the OTP with the session copy before
 * posting the transaction. Amount, remarks, trxType, selectedAccount and the two payload fields
 * are shared by the click handlers and the AsyncTask classes, so each step depends on earlier
 * steps having filled them.
 */
package app.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jjit.jjit.com.jspinner.jSpinner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.AcmstRepository;
import app.core.ApiClient;
import app.core.AppSession;
import app.core.Beneficiary;
import app.core.ServerResolver;

public class BenfActivateFragment extends android.support.v4.app.Fragment {

    /**
     * Set in onCreateView. Every lookup in bindViews goes through it, so bindViews and
     * hideTransferViews must not run before the layout is inflated.
     */
    View rootView;
    /**
     * Stays 0 when the arguments are empty, and only a value above 0 loads a beneficiary. Confirm
     * sends it as BENRNO.
     */
    int beneficiaryId;
    /**
     * trxType is set by the IMPS or NEFT handler and remarks is copied once validation passes.
     * beneficiaryAccount is used to reject picking the beneficiary's own account as the debit
     * account. otp is filled only by the OTP text watcher.
     */
    String remarks, trxType, beneficiaryAccount, otp;
    /**
     * Counts OTP resends whose background request got past the post call. The resend handler stops
     * offering resends once it reaches 3.
     */
    int otpAttempts;
    /**
     * Parsed from the amount field only after the other checks pass, and sent as TRXAMT on
     * Confirm.
     */
    Double amount;
    /**
     * Each network step overwrites these. BalanceTask and TransactionTask read the requestPayload
     * field, not their execute argument, so the field must still hold their request when their
     * background work runs.
     */
    JSONObject requestPayload, responsePayload;
    /**
     * Holds "", "SBA", "P2A" or "P2P". It chooses which rows are shown, which buttons are visible
     * and which payment mode each button sends.
     */
    String transferType;
    TextView beneficiaryNameView, transferTypeView, ifscOrMmidLabelView, ifscOrMmidView, acNumberLabel, acNumberView, mobileLabel, mobileView, runningBalanceView;
    TextView resendOtpView, resendCounterView, mpinLabel, otpLabel;
    EditText amountInput, remarksInput, mpinInput, otpInput;
    LinearLayout impsButton, neftButton, proceedButton, confirmButton;
    jSpinner debitAccountSpinner;
    /**
     * Starts empty, so the length checks in the IMPS and NEFT handlers refuse to submit until an
     * account has been picked from the spinner.
     */
    String selectedAccount = "";

    /**
     * Looks the views up again first, so the hiding applies to the current rootView. It then hides
     * every optional row plus the mPIN, OTP, Proceed and Confirm controls. Each transfer case
     * calls it and then shows only its own rows. The name, type, amount, remarks, spinner and
     * payment buttons are left as the layout declares them.
     */
    private void hideTransferViews() {
        bindViews();
        ifscOrMmidLabelView.setVisibility(View.GONE);
        ifscOrMmidView.setVisibility(View.GONE);
        acNumberLabel.setVisibility(View.GONE);
        acNumberView.setVisibility(View.GONE);
        mobileLabel.setVisibility(View.GONE);
        mobileView.setVisibility(View.GONE);
        mpinLabel.setVisibility(View.GONE);
        mpinInput.setVisibility(View.GONE);
        otpLabel.setVisibility(View.GONE);
        otpInput.setVisibility(View.GONE);
        resendOtpView.setVisibility(View.GONE);
        resendCounterView.setVisibility(View.GONE);
        proceedButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
    }

    /**
     * Fetches every widget from rootView by id. Labels whose text never changes are kept in
     * locals, and the rest go into fields that the handlers and UI helpers use later.
     */
    private void bindViews() {
        TextView beneficiaryNameLabel = rootView.findViewById(ResourceIds2._txtViewFundTrfBenfName);
        beneficiaryNameView = rootView.findViewById(ResourceIds2._txtFundTrfBenfName);
        TextView transferTypeLabel = rootView.findViewById(ResourceIds2._txtViewFundTrfType);
        transferTypeView = rootView.findViewById(ResourceIds2._txtFundTrfType);
        ifscOrMmidLabelView = rootView.findViewById(ResourceIds2._txtViewFundTrfIfscORMmid);
        ifscOrMmidView = rootView.findViewById(ResourceIds2._txtFundTrfIfscORMmid);
        acNumberLabel = rootView.findViewById(ResourceIds2._txtViewFundTrfAcNumber);
        acNumberView = rootView.findViewById(ResourceIds2._txtFundTrfAcNumber);
        mobileLabel = rootView.findViewById(ResourceIds2._txtViewFundTrfMobile);
        mobileView = rootView.findViewById(ResourceIds2._txtFundTrfMobile);
        TextView amountLabel = rootView.findViewById(ResourceIds2._txtViewFundTrfAmount);
        amountInput = rootView.findViewById(ResourceIds2._txtFundTrfAmount);
        // setFilters replaces the whole filter array, so calling bindViews a second time from
        // hideTransferViews still leaves a single DecimalInputFilter, built with 10 and 2, on the
        // amount field.
        amountInput.setFilters(new InputFilter[]{new DecimalInputFilter(10, 2)});
        TextView remarksLabel = rootView.findViewById(ResourceIds2._txtViewFundTrfNarration);
        remarksInput = rootView.findViewById(ResourceIds2._txtFundTrfNarration);
        mpinLabel = rootView.findViewById(ResourceIds2._txtViewFundTrfMpin);
        mpinInput = rootView.findViewById(ResourceIds2._txtFundTrfMpin);
        impsButton = rootView.findViewById(ResourceIds2._btnFundTrfIMPS);
        neftButton = rootView.findViewById(ResourceIds2._btnFundTrfNEFT);
        TextView debitAccountLabel = rootView.findViewById(ResourceIds2._txtViewFundTrfDebitAc);
        debitAccountSpinner = rootView.findViewById(ResourceIds2._spnrFundTrfDebitAc);
        runningBalanceView = rootView.findViewById(ResourceIds2._txtViewRunningBal);
        otpLabel = rootView.findViewById(ResourceIds2._txtViewFundTrfOTP);
        otpInput = rootView.findViewById(ResourceIds2._txtFundTrfOTP);
        resendOtpView = rootView.findViewById(ResourceIds2._txtViewResendOTP);
        resendCounterView = rootView.findViewById(ResourceIds2._txtViewResendOTPCounter);
        proceedButton = rootView.findViewById(ResourceIds2._btnFundTrfProceed);
        confirmButton = rootView.findViewById(ResourceIds2._btnFundTrfConfirm);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(LayoutIds.fragment_fundtransfer, container, false);
        // The application context must be a BankingApplication. The listeners below capture this
        // session, and it supplies ids, limits, feature flags, the mPIN and the stored OTP.
        final BankingApplication session = (BankingApplication) getActivity().getApplicationContext();
        final ServerResolver serverResolver = new ServerResolver(session);
        final Beneficiary beneficiary = new Beneficiary();
        bindViews();
        ((ScrollView) rootView.findViewById(ResourceIds2.scrollView1)).fullScroll(ScrollView.FOCUS_UP);
        debitAccountSpinner = rootView.findViewById(ResourceIds2._spnrFundTrfDebitAc);
        ArrayList<String> financialAccounts = new ArrayList<String>();
        ArrayList<HashMap<String, String>> myAccounts;
        AcmstRepository acmstRepository = new AcmstRepository();
        // Reads the locally stored account list for this mobile id. The IMPS handler reads the
        // same list again when it checks registration.
        myAccounts = acmstRepository.listAcmst(getActivity().getApplicationContext(), session.getDbName(), session.getMobileId());
        for (int i = 0; i < myAccounts.size(); i++) {
            HashMap<String, String> account = myAccounts.get(i);
            // Only accounts whose AO is "00" or "01" can be debit accounts, plus "04" when the
            // session's type-04 flag is "Y". For example, an AO "04" account is dropped when that
            // flag is "N".
            if (account.get("AO").equals("00") || account.get("AO").equals("01") || (account.get("AO").equals("04") && session.getType04AccountFlag().equals("Y"))) {
                financialAccounts.add(account.get("AC"));
            }
        }
        // The spinner lists account numbers only, in the order the repository returned them.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, financialAccounts);
        debitAccountSpinner.setAdapter(adapter);
        // Picking an account clears any old error. It then either refuses the beneficiary's own
        // account or starts a balance lookup for the chosen one.
        debitAccountSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                debitAccountSpinner.setError(null);
                selectedAccount = parent.getItemAtPosition(position).toString();
                // Picking the beneficiary's own account flags the spinner and starts no balance
                // fetch.
                if (selectedAccount.equals(beneficiaryAccount)) {
                    debitAccountSpinner.setError("Transaction not Allowed in same Accounts,\nPlease Select Proper Debit A/c");
                    debitAccountSpinner.requestFocus();
                } else {
                    try {
                        // Every server call here uses the same shape: val1 holds a JSON string
                        // with the function code, and val2 holds a JSON string with the
                        // parameters. Each string is the toString of a nested object, not a nested
                        // JSONObject.
                        JSONObject request = new JSONObject();
                        request.put(ServerResolver.FieldKey.JSONFUNCTIONCODE.toString(), ServerResolver.ServiceCode.GETACBALANCE.toString());
                        requestPayload = new JSONObject();
                        requestPayload.put("val1", request.toString());
                        request = new JSONObject();
                        request.put(ServerResolver.FieldKey.MOBILEID.toString(), session.getMobileId());
                        request.put(ServerResolver.FieldKey.CUSTMOBILE.toString(), session.getCustomerMobile());
                        request.put(ServerResolver.FieldKey.IMEI1.toString(), session.getImei());
                        request.put(ServerResolver.FieldKey.ACNUMBER.toString(), selectedAccount);
                        requestPayload.put("val2", request.toString());
                        // The task does not use the payload passed to execute. It posts whatever
                        // requestPayload holds when its background thread runs.
                        BalanceTask balanceTask = new BalanceTask();
                        balanceTask.execute(requestPayload);
                    } catch (JSONException e) {
                        Log.d("getBalance", e.toString());
                    }
                }
            }
        });

        //Following Code is to check if sending Beneficiary id and try to bind UI accordingly
        if (getArguments().isEmpty()) {
            transferType = "";
        } else {
            // The "_bnfID" argument arrives as a string and is parsed to an int.
            beneficiaryId = Integer.valueOf(getArguments().getString("_bnfID").toString());
        }
        if (beneficiaryId > 0) {
            // Fills the Beneficiary object in place. Every getter used below reads what this call
            // loaded.
            beneficiary.loadBeneficiary(getActivity(), session, beneficiaryId);
            transferType = beneficiary.getType();
            beneficiaryAccount = beneficiary.getAccountNumber();
            // A P2P beneficiary is treated as same-bank (SBA) when the first four characters of
            // its stored IFSC field equal the first four characters of the session's mobile id.
            if (transferType.equals("P2P") && beneficiary.getIfsc().substring(0, 4).equals(session.getMobileId().substring(0, 4))) {
                transferType = "SBA";
            }
        }
        // Only these three values change the layout. Any other value leaves the optional rows as
        // the layout declares them.
        switch (transferType) {
            case "SBA":
                hideTransferViews();
                beneficiaryNameView.setText(beneficiary.getName());
                // When both IFSC and account are filled, the beneficiary is shown as same-bank
                // person-to-person, with the account number in the mobile row. Otherwise it is a
                // plain same-bank account transfer shown in the account row.
                if (!beneficiary.getIfsc().isEmpty() && !beneficiary.getAccountNumber().isEmpty()) {
                    transferTypeView.setText("Person to Person (Same Bank)");
                    mobileLabel.setVisibility(View.VISIBLE);
                    mobileView.setText(beneficiary.getAccountNumber());
                    mobileView.setVisibility(View.VISIBLE);
                } else {
                    transferTypeView.setText("Same Bank A/c Trf.");
                    acNumberView.setText((beneficiary.getAccountNumber()));
                    acNumberLabel.setVisibility(View.VISIBLE);
                    acNumberView.setVisibility(View.VISIBLE);
                }
                // For SBA, the IMPS button is shown only when the bank is not local and the IMPS
                // flag is "Y". A local bank always hides it.
                if (!session.isLocalBank()) {
                    if (!session.getImpsFlag().equals("Y")) {
                        impsButton.setVisibility(View.GONE);
                    } else {
                        impsButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    impsButton.setVisibility(View.GONE);
                }

                break;
            case "P2A":
                hideTransferViews();
                beneficiaryNameView.setText(beneficiary.getName());
                transferTypeView.setText("Person to A/c (Other Bank)");
                ifscOrMmidLabelView.setVisibility(View.VISIBLE);
                ifscOrMmidLabelView.setText("Beneficiary IFSC Code");
                ifscOrMmidView.setVisibility(View.VISIBLE);
                ifscOrMmidView.setText(beneficiary.getIfsc());
                acNumberLabel.setVisibility(View.VISIBLE);
                acNumberView.setVisibility(View.VISIBLE);
                acNumberView.setText(beneficiary.getAccountNumber());
                mobileLabel.setVisibility(View.VISIBLE);
                mobileLabel.setText("Beneficiary Bank & Branch");
                mobileView.setVisibility(View.VISIBLE);
                String bankBranch;
                // Caps the branch text at 50 characters. For example, a 72-character name shows
                // its first 50 characters, and a 49-character name is shown whole.
                if (beneficiary.getBranchName().length() < 50) {
                    bankBranch = beneficiary.getBranchName();
                } else {
                    bankBranch = beneficiary.getBranchName().substring(0, 50);
                }
                mobileView.setText(bankBranch);
                mobileView.setSingleLine(false);
                // For P2A, the IMPS button is shown only when the bank is local and the IMPS flag
                // is "Y". Either condition failing hides it.
                if (!session.isLocalBank() || !session.getImpsFlag().equals("Y")) {
                    impsButton.setVisibility(View.GONE);
                } else {
                    impsButton.setVisibility(View.VISIBLE);
                }
                break;
            case "P2P":
                hideTransferViews();
                beneficiaryNameView.setText(beneficiary.getName());
                transferTypeView.setText("Person to Person (Other Bank)");
                ifscOrMmidLabelView.setVisibility(View.VISIBLE);
                ifscOrMmidLabelView.setText("Beneficiary MMID");
                ifscOrMmidView.setVisibility(View.VISIBLE);
                ifscOrMmidView.setText(beneficiary.getIfsc());
                mobileLabel.setVisibility(View.VISIBLE);
                mobileLabel.setText("Beneficiary Mobile Number");
                mobileView.setVisibility(View.VISIBLE);
                mobileView.setText(beneficiary.getMobile());
                // For P2P, only the IMPS flag decides whether the button is visible.
                if (!session.getImpsFlag().equals("Y")) {
                    impsButton.setVisibility(View.GONE);
                } else {
                    impsButton.setVisibility(View.VISIBLE);
                }
                break;
        }
        amountInput.requestFocus();
        // canSubmit lives in the listener object across clicks, but every path below assigns it
        // before it is read. A result from an earlier click therefore never carries over.
        impsButton.setOnClickListener(new View.OnClickListener() {
            boolean canSubmit = false;

            @Override
            public void onClick(View v) {
                // Picks the IMPS payment mode. SBA at a local bank leaves trxType unchanged, but
                // that case is refused by the check just below.
                switch (transferType) {
                    case "P2A":
                        trxType = ServerResolver.PaymentMode.IMPSP2A.toString();
                        break;
                    case "P2P":
                        trxType = ServerResolver.PaymentMode.IMPSP2P.toString();
                        break;
                    case "SBA":
                        if (!session.isLocalBank()) {
                            trxType = ServerResolver.PaymentMode.IMPSP2A.toString();
                        }
                        break;
                }
                //Conditions Section for all Request Parameters
                if (transferType.equals("P2A") || transferType.equals("P2P") || (!session.isLocalBank() && transferType.equals("SBA"))) {
                    //Conditions Section for Amount
                    if (amountInput.length() > 0) {
                        // The amount limit is checked before remarks and account, so only the
                        // first failing field gets an error on each click.
                        Double enteredAmount = Double.valueOf(amountInput.getText().toString());
                        if (enteredAmount > session.getImpsLimit()) {
                            amountInput.setError("Amount exceeding valid Limit for Instant Payment...!");
                            amountInput.requestFocus();
                            canSubmit = false;
                        } else if (remarksInput.getText().toString().length() <= 0) {
                            remarksInput.setError("Please Enter Valid Remarks...");
                            remarksInput.requestFocus();
                            canSubmit = false;
                        } else {
                            // An empty selectedAccount means nothing has been picked yet.
                            if (selectedAccount.length() <= 0) {
                                debitAccountSpinner.setError("Please Select Proper Debit Account...");
                                debitAccountSpinner.requestFocus();
                                canSubmit = false;
                            } else {
                                // Reads the account list again and looks for the selected account.
                                // If its YN value is "N", it is refused and the scan stops at that
                                // match.
                                boolean registered = true;
                                ArrayList<HashMap<String, String>> myAccounts;
                                AcmstRepository acmstRepository = new AcmstRepository();
                                myAccounts = acmstRepository.listAcmst(getActivity().getApplicationContext(), session.getDbName(), session.getMobileId());
                                for (int i = 0; i < myAccounts.size(); i++) {
                                    HashMap<String, String> account = myAccounts.get(i);
                                    if (account.get("AC").equals(selectedAccount)) {
                                        if (account.get("YN").equals(("N"))) {
                                            //Not Registered Account
                                            registered = false;
                                            debitAccountSpinner.setError("Please Select only registered account for IMPS Debit...");
                                            debitAccountSpinner.setEnabled(true);
                                            runningBalanceView.setText("");
                                            debitAccountSpinner.requestFocus();
                                            canSubmit = false;
                                            break;
                                        }
                                    }
                                }
                                // The amount is parsed again after the account check, so zero or a
                                // negative value such as "0.00" is still refused, even for a
                                // registered account.
                                amount = Double.valueOf(amountInput.getText().toString());
                                if (amount <= 0) {
                                    amountInput.setError("Please Enter Valid Amount to be Transfer...!");
                                    amountInput.requestFocus();
                                    canSubmit = false;
                                } else {
                                    amount = Double.valueOf(amountInput.getText().toString());
                                    remarks = remarksInput.getText().toString();
                                    // An unregistered account already set canSubmit to false
                                    // inside the loop, so only a registered account reaches true
                                    // here.
                                    if (registered == true) {
                                        canSubmit = true;
                                    }
                                }
                            }
                        }
                    } else {
                        amountInput.setError("Please Enter Valid Amount to be Transfer...!");
                        amountInput.requestFocus();
                        canSubmit = false;
                    }
                    // Only a click that passes every check locks the form and opens mPIN entry.
                    if (canSubmit) {
                        enableMpinEntry(transferType);
                    }
                } else {
                    // Reached for SBA at a local bank and for an empty transferType.
                    showMessage("Please Use Standard Pay for Account based Transactions...!");
                }
            }
        });

        // Same structure as the IMPS listener, but checks the per-type flag and limit and has no
        // registration check.
        neftButton.setOnClickListener(new View.OnClickListener() {
            boolean canSubmit = false;

            @Override
            public void onClick(View v) {
                // P2P leaves trxType unchanged. The check below then routes it to the Instant Pay
                // message.
                switch (transferType) {
                    case "P2A":
                        trxType = ServerResolver.PaymentMode.NEFT.toString();
                        break;
                    case "SBA":
                        trxType = ServerResolver.PaymentMode.INTERBRANCH.toString();
                        break;
                }

                //Conditions Section for all Request Parameters
                if (transferType.equals("SBA") || transferType.equals("P2A")) {
                    // Because && binds tighter than ||, this reads as (P2A and the other-bank flag
                    // is "Y") or (SBA and the same-bank flag is "Y"). Any other mix shows the "not
                    // supported" message.
                    if ((transferType.equals("P2A") && session.getOtherBankFlag().equals("Y")) || transferType.equals("SBA") && session.getSameBankFlag().equals("Y")) {
                        //Conditions Section for Amount
                        if (amountInput.length() > 0) {
                            // Each type is checked against its own limit. For example, a P2A
                            // amount of 60000 against a P2A limit of 50000 is refused, while the
                            // SBA limit plays no part.
                            Double enteredAmount = Double.valueOf(amountInput.getText().toString());
                            //Check Limits here
                            if ((transferType.equals("P2A") && enteredAmount > session.getP2aLimit()) ||
                                    (transferType.equals("SBA") && enteredAmount > session.getSbaLimit())) {
                                amountInput.setError("Amount exceeding valid Limit for Mobile Payment...!");
                                amountInput.requestFocus();
                                canSubmit = false;
                            } else if (remarksInput.getText().toString().length() <= 0) {
                                remarksInput.setError("Please Enter Valid Remarks...");
                                remarksInput.requestFocus();
                                canSubmit = false;
                            } else {
                                if (selectedAccount.toString().length() <= 0) {
                                    debitAccountSpinner.setError("Please Select Proper Debit Account...");
                                    debitAccountSpinner.requestFocus();
                                    canSubmit = false;
                                } else {
                                    amount = Double.valueOf(amountInput.getText().toString());
                                    if (amount <= 0) {
                                        amountInput.setError("Please Enter Valid Amount to be Transfer...!");
                                        amountInput.requestFocus();
                                        canSubmit = false;
                                    } else {
                                        amount = Double.valueOf(amountInput.getText().toString());
                                        remarks = remarksInput.getText().toString();
                                        canSubmit = true;
                                    }
                                }
                            }
                        } else {
                            amountInput.setError("Please Enter Valid Amount to be Transfer...!");
                            amountInput.requestFocus();
                            canSubmit = false;
                        }
                        if (canSubmit) {
                            enableMpinEntry(transferType);
                        }
                    } else {
                        showMessage("NEFT Transactions are not supported yet...!");
                    }
                } else {
                    showMessage("Please Use Instant Pay for MMID based Transactions...!");
                }
            }
        });

        // Only afterTextChanged does any work. The other two callbacks are required by the
        // interface.
        otpInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the text only when it is exactly six digits. "123456" is stored, while
                // "12345a" and "1234567" are ignored.
                if ((s.length() == 6) && (s.toString().matches("^[0-9]*$"))) {
                    otp = otpInput.getText().toString();
                }
            }
        });
        // Each click reports the remaining attempts and sends a new OTP request, until three sends
        // have been counted.
        resendOtpView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Once three resends are counted, the link is disabled and no request is sent.
                if (otpAttempts >= 3) {
                    resendCounterView.setText("Attempts completed...!");
                    resendOtpView.setEnabled(false);
                } else {
                    // Shows the attempts left before this send is counted. Clicks show 2, 1 and
                    // then 0 as the count goes 0, 1, 2. After the third send the count is 3, so
                    // the next click disables the link.
                    String attemptNo = String.valueOf(2 - otpAttempts);
                    resendCounterView.setText("Attempts Left : " + attemptNo);
                    resendOtpView.setEnabled(true);
                    resendOtpView.setTextColor(getResources().getColor(R.color.colorPrimary));
                    // The post runs off the UI thread. Results reach the screen only through
                    // showMessage, which moves to the UI thread, and through the session OTP.
                    new AsyncTask<Void, Void, Void>() {
                        protected Void doInBackground(Void... params) {
                            requestPayload = new JSONObject();
                            responsePayload = new JSONObject();
                            JSONObject request = new JSONObject();
                            try {
                                request.put(ServerResolver.FieldKey.JSONFUNCTIONCODE.toString(), ServerResolver.ServiceCode.GENERATEOTP.toString());
                                requestPayload = new JSONObject();
                                requestPayload.put("val1", request.toString());
                                request = new JSONObject();
                                request.put(ServerResolver.FieldKey.MOBILEID.toString(), session.getMobileId());
                                request.put(ServerResolver.FieldKey.CUSTMOBILE.toString(), session.getCustomerMobile());
                                request.put(ServerResolver.FieldKey.IMEI1.toString(), session.getImei());
                                request.put(ServerResolver.FieldKey.SMSTYPE.toString(), ServerResolver.RequestCategory.TRANSACTIONAL.toString());
                                requestPayload.put("val2", request.toString());
                                responsePayload = ApiClient.postEncrypted(getActivity(), session, serverResolver.resolveServerUrl(), requestPayload, 5, 5);
                                // The counter rises after the post returns, whether or not the
                                // response is null. An exception thrown during the post skips it.
                                otpAttempts = otpAttempts + 1;
                                if (responsePayload != null) {
                                    // The response wraps the real JSON as a string under "d", so
                                    // it is parsed a second time before RESULT is read.
                                    responsePayload = new JSONObject(responsePayload.getString("d").toString());
                                    String result = responsePayload.getString(ServerResolver.FieldKey.RESULT.toString());
                                    String response = responsePayload.getString(ServerResolver.FieldKey.RESPONSE.toString());
                                    if (result.equals("True")) {
                                        // Replaces the OTP that Confirm compares against, so only
                                        // the latest OTP sent is accepted.
                                        session.setOtp(responsePayload.getString(ServerResolver.FieldKey.OTP.toString()));
                                    } else {
                                        showMessage(response);
                                    }
                                } else {
                                    showMessage("Error while sending OTP, Please try later....!");
                                }
                            } catch (JSONException e) {
                                Log.w("resendOTP", e.toString());
                            } catch (Exception e) {
                                Log.w("resendOTP", e.toString());
                            }
                            return null;
                        }
                    }.execute();
                }
            }
        });
        // The mPIN must match before any OTP is generated. A mismatch only flags the field.
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServerResolver serverResolver = new ServerResolver(session);
                Boolean authenticated = false;
                // Both sides go through the same encodeBase64 call, so the entered text must
                // encode exactly as the session mPIN does to pass.
                if (serverResolver.encodeBase64((mpinInput.getText()).toString()).equals(
                        serverResolver.encodeBase64(session.getMpin()))) {
                    authenticated = true;
                }
                if (!authenticated) {
                    mpinInput.setError("mPin is Incorrect...!");
                    mpinInput.requestFocus();
                } else {
                    // The OTP task stores the new OTP in the session and then reveals the OTP row
                    // and the Confirm button.
                    OtpTask otpTask = new OtpTask();
                    otpTask.execute(beneficiary);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty OTP field makes Confirm do nothing, with no message.
                if ((otpInput.getText().length() > 0)) {
                    // Compares the trimmed input with the OTP last stored in the session by the
                    // OTP task or a resend.
                    if (session.getOtp().equals(otpInput.getText().toString().trim())) {
                        try {
                            // Builds the TRANSACTION request from values gathered earlier:
                            // selectedAccount, trxType, remarks and amount set during validation,
                            // and beneficiaryId from the arguments.
                            JSONObject request = new JSONObject();
                            request.put(ServerResolver.FieldKey.JSONFUNCTIONCODE.toString(), ServerResolver.ServiceCode.TRANSACTION.toString());
                            requestPayload = new JSONObject();
                            requestPayload.put("val1", request.toString());
                            request = new JSONObject();
                            request.put(ServerResolver.FieldKey.MOBILEID.toString(), session.getMobileId());
                            request.put(ServerResolver.FieldKey.MOBILEPIN.toString(), serverResolver.encodeBase64(session.getMpin()));
                            request.put(ServerResolver.FieldKey.CUSTMOBILE.toString(), session.getCustomerMobile());
                            request.put(ServerResolver.FieldKey.IMEI1.toString(), session.getImei());
                            request.put(ServerResolver.FieldKey.CUSTMOBILE.toString(), session.getCustomerMobile());
                            request.put(ServerResolver.FieldKey.ACNUMBER.toString(), selectedAccount);
                            request.put(ServerResolver.FieldKey.BENRNO.toString(), beneficiaryId);
                            request.put(ServerResolver.FieldKey.TRXTYPE.toString(), trxType);
                            request.put(ServerResolver.FieldKey.TRXDETAILS.toString(), remarks);
                            request.put(ServerResolver.FieldKey.TRXAMT.toString(), amount);
                            request.put(ServerResolver.FieldKey.OTP.toString(), otpInput.getText().toString().trim());
                            requestPayload.put("val2", request.toString());
                            // The task reads requestPayload, which was assigned just above, so
                            // this request is the one it posts.
                            TransactionTask transactionTask = new TransactionTask();
                            transactionTask.execute(requestPayload);
                        } catch (JSONException e) {
                            Log.w("BenfValidate", e.toString());
                        } catch (Exception e) {
                            Log.w("BenfValidate", e.toString());
                        }
                    } else {
                        showError("Invalid OTP...!");
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Called from BalanceTask's background thread, so the label is set through runOnUiThread.
     */
    public void showBalance(final String balance) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runningBalanceView.setText(balance);
            }
        });
    }

    /**
     * Receives both success summaries and error text. It pops the back stack and then asks
     * MainActivity to show the text in a dialog and move on to a new BenfListFragment.
     */
    public void showTransactionResult(final String result) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mpinInput.setEnabled(false);
                proceedButton.setEnabled(false);
                otpLabel.setVisibility(View.VISIBLE);
                otpInput.setVisibility(View.VISIBLE);
                resendOtpView.setVisibility(View.VISIBLE);
                resendCounterView.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.VISIBLE);
                android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
                // popBackStack is asynchronous, so the count read on each pass does not drop while
                // the loop runs. This queues one pop for each entry present at the start.
                for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                    fm.popBackStack();
                }
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.showDialogThenFragment(result, new BenfListFragment(), false);
            }
        });
    }

    /**
     * Locks the mPIN field and the Proceed button so the mPIN step cannot be repeated, then
     * reveals the OTP row and the Confirm button.
     */
    public void showOtpEntry() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mpinInput.setEnabled(false);
                proceedButton.setEnabled(false);
                otpLabel.setVisibility(View.VISIBLE);
                otpInput.setVisibility(View.VISIBLE);
                resendOtpView.setVisibility(View.VISIBLE);
                resendCounterView.setVisibility(View.VISIBLE);
                otpInput.requestFocus();
                confirmButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Locks the inputs that validation already approved, so amount, remarks, account and payment
     * button cannot change before Confirm. Any transferType outside the three cases changes
     * nothing.
     */
    public void enableMpinEntry(final String transferType) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (transferType) {
                    case "SBA":
                    case "P2A":
                    case "P2P":
                        amountInput.setEnabled(false);
                        remarksInput.setEnabled(false);
                        debitAccountSpinner.setEnabled(false);
                        runningBalanceView.setEnabled(false);
                        impsButton.setEnabled(false);
                        neftButton.setEnabled(false);
                        mpinLabel.setVisibility(View.VISIBLE);
                        mpinInput.setVisibility(View.VISIBLE);
                        mpinInput.requestFocus();
                        proceedButton.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    /**
     * Posts to the UI thread so it can be called from background work, and shows the text as a
     * short toast through MainActivity.
     */
    public void showError(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.showShortToast(message);
            }
        });
    }

    /**
     * Posts to the UI thread so it can be called from background work, and shows the text as a
     * short toast through MainActivity.
     */
    public void showMessage(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.showShortToast(message);
            }
        });
    }

    /**
     * Shows a progress message naming the account, posts the balance request, and hides the
     * progress when done. It always returns null, and its results reach the screen only through
     * showBalance and showMessage.
     */
    private class BalanceTask extends AsyncTask<JSONObject, Void, JSONObject> {
        protected void onPreExecute() {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.showProgress("Fetching Balance \nFor Selected Ac : " + selectedAccount + "\nPlease Wait for moment...");
        }

        protected JSONObject doInBackground(JSONObject... payload) {
            final BankingApplication session = (BankingApplication) getActivity().getApplicationContext();
            ServerResolver serverResolver = new ServerResolver(session);
            try {
                // Posts the shared requestPayload field, which the spinner handler set just before
                // calling execute.
                responsePayload = ApiClient.postEncrypted(getActivity(), session, serverResolver.resolveServerUrl(), requestPayload, 7, 7);
                if (responsePayload != null) {
                    responsePayload = new JSONObject(responsePayload.getString("d").toString());
                    String result = responsePayload.getString(ServerResolver.FieldKey.RESULT.toString());
                    String response = responsePayload.getString(ServerResolver.FieldKey.RESPONSE.toString());
                    if (result.equals("True")) {
                        // REGACCOUNTSLIST arrives as a JSON array string. The loop overwrites
                        // clearBalance on each pass, so only the last entry's balance is shown,
                        // and an empty array shows "".
                        JSONArray clearBalanceList = new JSONArray(responsePayload.getString(ServerResolver.FieldKey.REGACCOUNTSLIST.toString()).toString());
                        String clearBalance = "";
                        for (int i = 0; i < clearBalanceList.length(); i++) {
                            clearBalance = "Available Balance : " + clearBalanceList.getJSONObject(i).getString(ServerResolver.FieldKey.CLEARBALANCE.toString());
                        }
                        showBalance(clearBalance);
                    } else {
                        // A result other than "True" shows the server's text. A null response
                        // shows nothing and only hides the progress.
                        showMessage(response);
                    }
                }
            } catch (JSONException e) {
                Log.w("getBalance", e.toString());
            } catch (Exception e) {
                Log.w("getBalance", e.toString());
            }
            return null;
        }

        protected void onPostExecute(JSONObject result) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.hideProgress();
        }
    }

    /**
     * Posts the transaction. Every outcome, including a null response and any exception, ends in
     * showTransactionResult, which leaves this screen.
     */
    private class TransactionTask extends AsyncTask<JSONObject, Void, JSONObject> {
        protected void onPreExecute() {
            MainActivity mainActivity = (MainActivity) getActivity();
            // If the fragment has no activity, the progress step is skipped instead of being
            // shown.
            if (mainActivity != null) {
                mainActivity.showProgress("Transaction is in Process...\nPlease Wait for moment...");
            }
        }

        protected JSONObject doInBackground(JSONObject... payload) {
            final BankingApplication session = (BankingApplication) getActivity().getApplicationContext();
            ServerResolver serverResolver = new ServerResolver(session);
            try {
                responsePayload = ApiClient.postEncrypted(getActivity(), session, serverResolver.resolveServerUrl(), requestPayload, 7, 7);
                if (responsePayload != null) {
                    responsePayload = new JSONObject(responsePayload.getString("d").toString());
                    String result = responsePayload.getString(ServerResolver.FieldKey.RESULT.toString());
                    String response = responsePayload.getString(ServerResolver.FieldKey.RESPONSE.toString());
                    if (result.equals("True")) {
                        // On success the dialog shows two parts: the reference number, and then
                        // the available balance on a new line.
                        String trxRefNo = "Transaction Reference No : \n" + responsePayload.getString(ServerResolver.FieldKey.TRXREFNO.toString());
                        String clearBalance = "Available Balance : " + responsePayload.getString(ServerResolver.FieldKey.CLEARBALANCE.toString());
                        String trxSummary = trxRefNo + "\n" + clearBalance;
                        showTransactionResult(trxSummary);
                    } else {
                        showTransactionResult(response);
                    }
                } else {
                    showTransactionResult("Error while processing your Transaction...!");
                }
            } catch (JSONException e) {
                showTransactionResult("Error while processing your Transaction...!");
                Log.w("PerformTrx", e.toString());
            } catch (Exception e) {
                showTransactionResult("Error while processing your Transaction...!");
                Log.w("PerformTrx", e.toString());
            }
            return null;
        }

        protected void onPostExecute(JSONObject result) {
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null) {
                mainActivity.hideProgress();
            }
        }
    }

    /**
     * Generates the OTP after the mPIN check. It builds its own local request, so it leaves
     * requestPayload untouched.
     */
    private class OtpTask extends AsyncTask<Beneficiary, Void, JSONObject> {
        protected void onPreExecute() {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.showProgress("Validating Transaction Details...\nPlease Wait for moment...");

        }

        protected JSONObject doInBackground(Beneficiary... beneficiary) {
            // The session is held as an AppSession but cast from the application context, which
            // must be a BankingApplication.
            final AppSession session = (BankingApplication) getActivity().getApplicationContext();
            ServerResolver serverResolver = new ServerResolver(session);
            try {
                JSONObject request = new JSONObject();
                request.put(ServerResolver.FieldKey.JSONFUNCTIONCODE.toString(), ServerResolver.ServiceCode.GENERATEOTP.toString());
                JSONObject otpRequest = new JSONObject();
                otpRequest.put("val1", request.toString());
                request = new JSONObject();
                request.put(ServerResolver.FieldKey.MOBILEID.toString(), session.getMobileId());
                request.put(ServerResolver.FieldKey.CUSTMOBILE.toString(), session.getCustomerMobile());
                request.put(ServerResolver.FieldKey.IMEI1.toString(), session.getImei());
                request.put(ServerResolver.FieldKey.SMSTYPE.toString(), ServerResolver.RequestCategory.TRANSACTIONAL.toString());
                otpRequest.put("val2", request.toString());
                responsePayload = ApiClient.postEncrypted(getActivity(), session, serverResolver.resolveServerUrl(), otpRequest, 5, 5);
                if (responsePayload != null) {
                    responsePayload = new JSONObject(responsePayload.getString("d").toString());
                    String result = responsePayload.getString(ServerResolver.FieldKey.RESULT.toString());
                    String response = responsePayload.getString(ServerResolver.FieldKey.RESPONSE.toString());
                    if (result.equals("True")) {
                        session.setOtp(responsePayload.getString(ServerResolver.FieldKey.OTP.toString()));
                        // Only a "True" result stores the OTP and reveals OTP entry. A failure
                        // shows the server text, and a null response leaves the screen unchanged.
                        showOtpEntry();
                    } else {
                        showMessage(response);
                    }
                }
            } catch (JSONException e) {
                Log.w("BenfValidate", e.toString());
            } catch (Exception e) {
                Log.w("BenfValidate", e.toString());
            }
            return null;
        }

        protected void onPostExecute(JSONObject result) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.hideProgress();
        }
    }
}
