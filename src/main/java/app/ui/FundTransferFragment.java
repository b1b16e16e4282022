/*
 * Lets a customer choose a debit account and submit either a chequebook request or an emailed
 * statement request for a date span of up to one year. Each request is checked against the mPIN
 * and a one-time password. If the same-bank flag is not "Y", only a notice is shown. Otherwise the
 * steps run in order: choosing an account, choosing a type, proceed (mPIN check, then
 * OtpRequestTask stores the server OTP in the session), and confirm (OTP match, then
 * PerformTransactionTask sends the request). requestJson and responseJson are shared by the
 * handlers and both background tasks.
 */
package app.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import jjit.jjit.com.jspinner.jSpinner;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.AcmstRepository;
import app.core.ApiClient;
import app.core.AppSession;
import app.core.Beneficiary;
import app.core.ServerResolver;

public class FundTransferFragment extends Fragment {
    View rootView;
    TextView headerView;
    TextView fromDateLabel, toDateLabel;
    TextView otpLabel;
    TextView mpinLabel;
    TextView resendOtpButton;
    TextView resendCounterLabel;
    EditText otpInput;
    EditText mpinInput;
    /**
     * Set only when the OTP field holds exactly six digits; the confirm handler reads otpInput
     * itself.
     */
    String otpValue;
    /**
     * Counts resend requests. It starts at 0, rises after each resend post returns, and the resend
     * handler refuses to send once it reaches 3.
     */
    int otpAttempts;
    LinearLayout proceedButton;
    LinearLayout impsButton, neftButton;
    LinearLayout confirmButton;
    EditText fromDateInput,toDateInput;
    /**
     * Holds the PaymentMode string picked by one of the two type buttons. It is sent as TRXTYPE,
     * and the confirm handler uses it to decide whether the dates go into TRXDETAILS.
     */
    String transactionType;
    jSpinner debitAccountSpinner;
    /**
     * The account number from the spinner. It is empty until an item is picked and is sent as
     * ACNUMBER.
     */
    String selectedAccount="";
    /**
     * Filled by the confirm handler and then read by PerformTransactionTask from this field, not
     * from its execute argument, so it must be set before that task starts.
     */
    JSONObject requestJson;
    /**
     * Overwritten by each background task, first with the raw reply and then with the JSON parsed
     * from its "d" string.
     */
    JSONObject responseJson;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState){
        rootView =  inflater.inflate(LayoutIds.fragment_requests, container, false);
        BankingApplication bApp =(BankingApplication) getActivity().getApplicationContext();
        // final so the anonymous listeners below can use the same resolver for the server URL and
        // the mPIN encoding.
        final ServerResolver serverResolver=new ServerResolver(bApp);
        // Binds every view before any listener is attached and hides everything past the account
        // picker; the listener setup below depends on these fields being filled.
        resetViews();
        // Only the exact value "Y" wires up the request flow; any other value leaves the views
        // hidden and shows only the notice.
        if(!bApp.getSameBankFlag().equals("Y")){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    headerView.setText("Request feature is not supported yet.");
                }
            });
        }else{
            final ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollView1);
            scrollView.fullScroll(ScrollView.FOCUS_UP);
            debitAccountSpinner = (jSpinner)rootView.findViewById(R.id._spnrFundTrfDebitAc);
            ArrayList<String> spinnerArray = new ArrayList<String>();
            // Reads this mobile id's account rows from the local database; each row is a map of
            // short column keys.
            ArrayList<HashMap<String, String>> listAcmst = new AcmstRepository().listAcmst(getActivity().getApplicationContext(), bApp.getDbName(), bApp.getMobileId());
            for (int i = 0; i < listAcmst.size(); i++) {
                HashMap<String, String> account = listAcmst.get(i);
                // Only AO codes 00 and 01 are offered, plus 04 when the type-04 flag is "Y". For
                // example, a row with AO "04" and the flag "N" is left out. The AC value is what
                // the spinner shows and what is later sent.
                if (account.get("AO").equals("00") ||account.get("AO").equals("01") || ((account.get("AO").equals("04")) && bApp.getType04AccountFlag().equals("Y"))) {
                    spinnerArray.add(account.get("AC"));
                }

            }
            ArrayAdapter<String> adapter =new ArrayAdapter<String>(
                    getActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerArray);
            debitAccountSpinner.setAdapter(adapter);
            // Picking an account clears any spinner error, and for a non-empty value enables both
            // type buttons, which resetViews had disabled.
            debitAccountSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    debitAccountSpinner.setError(null);
                    selectedAccount = parent.getItemAtPosition(position).toString();
                    if(selectedAccount.length()>0){
                        impsButton.setEnabled(true);
                        neftButton.setEnabled(true);
                    }
                }

            });
            // This button starts a chequebook request: the date fields are hidden and disabled,
            // both type buttons are hidden, and the mPIN and proceed views appear at once because
            // no date span is needed.
            impsButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    transactionType=ServerResolver.PaymentMode.CHEQUEBOOK.toString();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            headerView.setText("Chequebook Request");
                            impsButton.setEnabled(false);
                            neftButton.setEnabled(false);

                            fromDateLabel.setVisibility(View.GONE);
                            fromDateInput.setVisibility(View.GONE);
                            toDateLabel.setVisibility(View.GONE);
                            toDateInput.setVisibility(View.GONE);

                            fromDateLabel.setEnabled(false);
                            toDateLabel.setEnabled(false);

                            impsButton.setVisibility(View.GONE);
                            neftButton.setVisibility(View.GONE);
                            mpinInput.setVisibility(View.VISIBLE);
                            mpinInput.setEnabled(true);
                            proceedButton.setVisibility(View.VISIBLE);
                            proceedButton.setEnabled(true);
                        }
                    });
                }
            });
            // This button starts a statement request: it shows the date fields and hides the type
            // buttons. The mPIN and proceed views stay hidden until the to-date watcher accepts a
            // span.
            neftButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    transactionType=ServerResolver.PaymentMode.MINISTATEMENT.toString();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            headerView.setText("Email Statement Request");
                            impsButton.setEnabled(false);
                            neftButton.setEnabled(false);

                            fromDateLabel.setVisibility(View.VISIBLE);
                            fromDateInput.setVisibility(View.VISIBLE);
                            toDateLabel.setVisibility(View.VISIBLE);
                            toDateInput.setVisibility(View.VISIBLE);

                            fromDateLabel.setEnabled(true);
                            toDateLabel.setEnabled(true);

                            impsButton.setVisibility(View.GONE);
                            neftButton.setVisibility(View.GONE);

                        }
                    });
                }
            });
            otpInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    // Keeps the value only when it is exactly six digits: "123456" is stored,
                    // while "12345" or "12345a" is ignored.
                    if (s.length() == 6 && s.toString().matches("^[0-9]*$")) {
                        otpValue =otpInput.getText().toString();
                    }
                }
            });

            fromDateInput.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // The date field is not focusable (see bindViews), so a tap opens the picker.
                    // The picker gets the target field's id under "_txtID" so it knows where to
                    // write.
                    DatePickerFragment newFragment = new DatePickerFragment();
                    Bundle bundleNew = new Bundle();
                    // Now set the arguments
                    bundleNew.putInt ("_txtID", fromDateInput.getId());
                    newFragment.setArguments(bundleNew);
                    newFragment.show(getFragmentManager(), "DatePicker");
                }
            });

            toDateInput.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The to-date picker opens only after a from date exists, and it also receives
                // that from date under "_txtFromDate"; otherwise an alert asks for the from date
                // first.
                if(fromDateInput.getText().length()>0){
                DatePickerFragment newFragment = new DatePickerFragment();
                Bundle bundleNew = new Bundle();
                // Now set the arguments
                bundleNew.putInt("_txtID", toDateInput.getId());
                bundleNew.putString("_txtFromDate", fromDateInput.getText().toString());
                newFragment.setArguments(bundleNew);
                newFragment.show(getFragmentManager(), "DatePicker");}else{
                    ((MainActivity)getActivity()).showAlert("Please choose from date first",null,false);
                }
            }
            });
            toDateInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    // Runs whenever the to-date text changes. Both fields are parsed as
                    // dd/MM/yyyy, and a ParseException, for example from an empty from date, is
                    // only printed, so nothing is revealed.
                    SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");
                    try {
                    Date dateFrom = myFormat.parse(fromDateInput.getText().toString());
                    Date dateTo = myFormat.parse(toDateInput.getText().toString());
                    long diff = dateTo.getTime() - dateFrom.getTime();
                    // Turns milliseconds into whole days by integer division by 86,400,000. For
                    // example, 01/03/2023 to 01/03/2024 gives 366.
                    long diffDays = diff / (1000 * 60 * 60 * 24);
                        // a February longer than 28 days marks a leap year
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(dateFrom);
                        // Moves the calendar to 1 February of the date's year so that
                        // getActualMaximum gives the length of that February. If either year's
                        // February has 29 days, the limit is 366 days, otherwise 365. For
                        // 01/03/2023 to 01/03/2024, 2024 qualifies, so 366 days passes.
                        cal.set(cal.get(Calendar.YEAR), Calendar.FEBRUARY, 1);
                        boolean leapYear=cal.getActualMaximum(Calendar.DATE)>28;
                        cal.setTime(dateTo);
                        cal.set(cal.get(Calendar.YEAR), Calendar.FEBRUARY, 1);
                        leapYear=(leapYear || (cal.getActualMaximum(Calendar.DATE)>28));
                        // A span over the limit only raises an alert and leaves the mPIN and
                        // proceed views hidden, so a request cannot continue with it.
                        if ((leapYear && diffDays>366) || (!leapYear && diffDays>365)){
                        ((MainActivity) getActivity()).showAlert("Date span selected must not be greater than 1 year", null, false);
                        }else{
                            mpinInput.setVisibility(View.VISIBLE);
                            mpinInput.setEnabled(true);
                            proceedButton.setVisibility(View.VISIBLE);
                            proceedButton.setEnabled(true);
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            });
           // From three attempts on, the button is disabled. Otherwise the label shows 2 minus the
           // current count before it rises, so the first tap shows 2, and a new OTP is requested
           // in the background.
           resendOtpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(otpAttempts>=3){
                        resendCounterLabel.setText("Attempts completed...!");
                        resendOtpButton.setEnabled(false);
                    }else{
                        resendCounterLabel.setText("Attempts Left : "+String.valueOf(2 - otpAttempts));
                        resendOtpButton.setEnabled(true);
                        resendOtpButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                        // Builds the same GENERATEOTP request as OtpRequestTask: val1 carries the
                        // function code as a JSON string, and val2 carries the mobile id, customer
                        // mobile, IMEI and SMS type as a JSON string. Messages are passed to
                        // showServerMessage, which moves them onto the UI thread because this code
                        // runs off it.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                requestJson = new JSONObject();
                                responseJson = new JSONObject();
                                JSONObject jsonText = new JSONObject();
                                try {
                                    jsonText.put(ServerResolver.FieldKey.JSONFUNCTIONCODE.toString(), ServerResolver.ServiceCode.GENERATEOTP.toString());
                                    requestJson = new JSONObject();
                                    requestJson.put("val1", jsonText.toString());
                                    jsonText = new JSONObject();
                                    jsonText.put(ServerResolver.FieldKey.MOBILEID.toString(), bApp.getMobileId());
                                    jsonText.put(ServerResolver.FieldKey.CUSTMOBILE.toString(), bApp.getCustomerMobile());
                                    jsonText.put(ServerResolver.FieldKey.IMEI1.toString(), bApp.getImei());
                                    jsonText.put(ServerResolver.FieldKey.SMSTYPE.toString(), ServerResolver.RequestCategory.TRANSACTIONAL.toString());
                                    requestJson.put("val2", jsonText.toString());
                                    responseJson = ApiClient.postEncrypted(getActivity(),bApp, serverResolver.resolveServerUrl(), requestJson, 5, 5);
                                    // Rises once the post returns, whether the reply is null or
                                    // not; an exception thrown inside postEncrypted skips it.
                                    otpAttempts++;
                                    if (responseJson != null){
                                        // The reply holds its real payload as a JSON string under
                                        // "d", which is parsed again before the result, message
                                        // and OTP are read.
                                        responseJson = new JSONObject(responseJson.getString("d").toString());
                                        String result = responseJson.getString(ServerResolver.FieldKey.RESULT.toString());
                                        String msg = responseJson.getString(ServerResolver.FieldKey.RESPONSE.toString());
                                        if (result.equals("True")) {
                                            // Replaces the session OTP, so only the most recently
                                            // received code passes the confirm check.
                                            bApp.setOtp(responseJson.getString(ServerResolver.FieldKey.OTP.toString()));
                                        }else{
                                            showServerMessage(msg);
                                        }
                                    }else{
                                        showServerMessage("Error while sending OTP, Please try later....!");
                                    }
                                } catch (JSONException ex) {
                                    Log.w("resendOTP",ex.toString());
                                } catch (Exception ex) {
                                    Log.w("resendOTP",ex.toString());
                                }
                                return null;
                            }
                        }.execute();
                    }
                }
            });
            proceedButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    ServerResolver resolver = new ServerResolver(bApp);
                    Boolean isValidMPIN = false;
                   // The mPIN is checked against the value held in the session, without a server
                   // call. Only a match starts the OTP request; a mismatch marks the field and
                   // focuses it.
                   if(!(mpinInput.getText().toString().equals(bApp.getMpin()))){
                        mpinInput.setError("mPin is Incorrect...!");
                        mpinInput.requestFocus();
                    }else {
                        new FundTransferFragment.OtpRequestTask().execute();
                    }

                }
            });
            confirmButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // An empty OTP field does nothing. Otherwise the trimmed input must equal the OTP
                // stored from the last successful generate reply.
                if(otpInput.getText().length()>0){
                    if(bApp.getOtp().equals(otpInput.getText().toString().trim())) {
                        try {
                            JSONObject jsonText = new JSONObject();
                            jsonText.put(ServerResolver.FieldKey.JSONFUNCTIONCODE.toString(), ServerResolver.ServiceCode.TRANSACTION.toString());
                            requestJson = new JSONObject();
                            requestJson.put("val1", jsonText.toString());
                            String additionalDetails="";
                            // For the statement mode TRXDETAILS becomes "from|to", for example
                            // "01/03/2023|01/03/2024"; the chequebook mode sends an empty string.
                            if(transactionType==ServerResolver.PaymentMode.MINISTATEMENT.toString())
                                additionalDetails=fromDateInput.getText().toString()+"|"+toDateInput.getText().toString();
                            jsonText = new JSONObject();
                            jsonText.put(ServerResolver.FieldKey.MOBILEID.toString(), bApp.getMobileId());
                            // The mPIN is sent after encodeBase64 from the resolver. BENRNO and
                            // TRXAMT are sent as 0 for these requests.
                            jsonText.put(ServerResolver.FieldKey.MOBILEPIN.toString(), serverResolver.encodeBase64(bApp.getMpin()));
                            jsonText.put(ServerResolver.FieldKey.CUSTMOBILE.toString(), bApp.getCustomerMobile());
                            jsonText.put(ServerResolver.FieldKey.IMEI1.toString(), bApp.getImei());
                            jsonText.put(ServerResolver.FieldKey.CUSTMOBILE.toString(), bApp.getCustomerMobile());
                            jsonText.put(ServerResolver.FieldKey.ACNUMBER.toString(), selectedAccount);
                            jsonText.put(ServerResolver.FieldKey.BENRNO.toString(), 0);
                            jsonText.put(ServerResolver.FieldKey.TRXTYPE.toString(), transactionType);
                            jsonText.put(ServerResolver.FieldKey.TRXDETAILS.toString(), additionalDetails);
                            jsonText.put(ServerResolver.FieldKey.TRXAMT.toString(), 0);
                            jsonText.put(ServerResolver.FieldKey.OTP.toString(), otpInput.getText().toString().trim());
                            requestJson.put("val2", jsonText.toString());
                            // requestJson is already stored in the field here;
                            // PerformTransactionTask posts that field.
                            new PerformTransactionTask().execute(requestJson);

                        } catch (JSONException ex) {
                            Log.w("BenfValidate",ex.toString());
                        } catch (Exception ex) {
                            Log.w("BenfValidate",ex.toString());
                        }
                    }else{
                        showValidationMessage("Invalid OTP...!");
                    }
                }
            }
            });
        }
        return rootView;
    }
    /**
     * Leaves only the account picker and the header usable: the later inputs are hidden and both
     * type buttons are disabled, so picking an account is the only way forward.
     */
    private void resetViews() {
        bindViews();
        mpinLabel.setVisibility(View.GONE);
        mpinInput.setVisibility(View.GONE);
        otpLabel.setVisibility(View.GONE);
        otpInput.setVisibility(View.GONE);
        resendOtpButton.setVisibility(View.GONE);
        resendCounterLabel.setVisibility(View.GONE);

        neftButton.setEnabled(false);
        impsButton.setEnabled(false);

        proceedButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
    }
    /**
     * Must run before any other view access in this class, since every view field is filled here.
     * The date fields are made non-focusable so that a tap goes to their click listeners and opens
     * a picker instead of the keyboard.
     */
    private void bindViews() {
        headerView = (TextView) rootView.findViewById(R.id._txtViewFundTrfHeader);
        mpinLabel = (TextView) rootView.findViewById(R.id._txtViewFundTrfMpin);
        mpinInput = (EditText) rootView.findViewById(R.id._txtFundTrfMpin);
        impsButton = (LinearLayout) rootView.findViewById(R.id._btnFundTrfIMPS);
        neftButton = (LinearLayout) rootView.findViewById(R.id._btnFundTrfNEFT);
        TextView lblDebitAccount = (TextView) rootView.findViewById(R.id._txtViewFundTrfDebitAc);
        debitAccountSpinner = (jSpinner)rootView.findViewById(R.id._spnrFundTrfDebitAc);
        otpLabel = (TextView) rootView.findViewById(R.id._txtViewFundTrfOTP);
        otpInput = (EditText) rootView.findViewById(R.id._txtFundTrfOTP);
        resendOtpButton = (TextView) rootView.findViewById(R.id._txtViewResendOTP);
        resendCounterLabel = (TextView) rootView.findViewById(R.id._txtViewResendOTPCounter);
        fromDateLabel =(TextView) rootView.findViewById(R.id._txtViewFromDate);
        fromDateInput =(EditText) rootView.findViewById(R.id._txtFromDate);
        fromDateInput.setFocusable(false);
        toDateLabel =(TextView) rootView.findViewById(R.id._txtViewToDate);
        toDateInput=(EditText) rootView.findViewById(R.id._txtToDate);
        toDateInput.setFocusable(false);
        proceedButton = (LinearLayout) rootView.findViewById(R.id._btnFundTrfProceed);
        confirmButton = (LinearLayout) rootView.findViewById(R.id._btnFundTrfConfirm);
    }
    /**
     * Runs on the UI thread because PerformTransactionTask calls it from its background thread. It
     * queues one popBackStack per entry counted at the start, then shows the alert with a
     * BenfListFragment passed to showAlert.
     */
    public void showTransactionResult(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mpinInput.setEnabled(false);
                proceedButton.setEnabled(false);
                otpLabel.setVisibility(View.VISIBLE);
                otpInput.setVisibility(View.VISIBLE);
                resendOtpButton.setVisibility(View.VISIBLE);
                resendCounterLabel.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.VISIBLE);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                for(int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                    fm.popBackStack();
                }
                ((MainActivity)getActivity()).showAlert(message, new BenfListFragment(), false);
            }
        });
    }
    /**
     * onPreExecute shows a progress dialog, and doInBackground posts the GENERATEOTP request with
     * 5, 5. On a "True" result it stores the OTP in the session and calls showOtpViews; otherwise
     * it passes the server message on. onPostExecute hides the progress dialog whatever happened.
     * It is started with no arguments.
     */
    private class OtpRequestTask extends AsyncTask<Beneficiary, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Beneficiary... benfs) {
            AppSession bApp = (BankingApplication) getActivity()
                    .getApplicationContext();
            ServerResolver serverResolver = new ServerResolver(bApp);
            try {
                JSONObject jsonText = new JSONObject();
                jsonText.put(ServerResolver.FieldKey.JSONFUNCTIONCODE.toString(), ServerResolver.ServiceCode.GENERATEOTP.toString());
                JSONObject otpRequest = new JSONObject();
                otpRequest.put("val1", jsonText.toString());
                jsonText = new JSONObject();
                jsonText.put(ServerResolver.FieldKey.MOBILEID.toString(), bApp.getMobileId());
                jsonText.put(ServerResolver.FieldKey.CUSTMOBILE.toString(), bApp.getCustomerMobile());
                jsonText.put(ServerResolver.FieldKey.IMEI1.toString(), bApp.getImei());
                jsonText.put(ServerResolver.FieldKey.SMSTYPE.toString(), ServerResolver.RequestCategory.TRANSACTIONAL.toString());
                otpRequest.put("val2", jsonText.toString());
                responseJson = ApiClient.postEncrypted(getActivity(),bApp, serverResolver.resolveServerUrl(), otpRequest, 5, 5);
                // A null reply shows no message; the user only sees the progress dialog close.
                if (responseJson != null){
                    responseJson = new JSONObject(responseJson.getString("d").toString());
                    String result = responseJson.getString(ServerResolver.FieldKey.RESULT.toString());
                    String msg = responseJson.getString(ServerResolver.FieldKey.RESPONSE.toString());
                    if (result.equals("True")) {
                        bApp.setOtp(responseJson.getString(ServerResolver.FieldKey.OTP.toString()));
                        showOtpViews();
                    }else{
                        showServerMessage(msg);
                    }
                }
            } catch (JSONException ex) {
                Log.w("BenfValidate",ex.toString());
            } catch (Exception ex) {
                Log.w("BenfValidate",ex.toString());
            }
            return null;
        }
        @Override
        protected void onPostExecute(JSONObject result) {
            ((MainActivity)getActivity()).hideProgress();
        }
        @Override
        protected void onPreExecute() {
            ((MainActivity)getActivity()).showProgress("Validating Transaction Details...\nPlease Wait for moment...");
        }
    }
    /**
     * Disables the mPIN field and proceed so the OTP request cannot be sent again from there, then
     * shows the OTP input, the resend views and confirm, and focuses the OTP field.
     */
    public void showOtpViews() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mpinInput.setEnabled(false);
                proceedButton.setEnabled(false);
                otpLabel.setVisibility(View.VISIBLE);
                otpInput.setVisibility(View.VISIBLE);
                resendOtpButton.setVisibility(View.VISIBLE);
                resendCounterLabel.setVisibility(View.VISIBLE);
                otpInput.requestFocus();
                confirmButton.setVisibility(View.VISIBLE);
            }
        });
    }
    /**
     * Posts the message to the UI thread for MainActivity to show, so it can be called from a
     * background task.
     */
    public void showValidationMessage(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                ((MainActivity)getActivity()).showMessage(message);
            }
        });
    }
    /**
     * Same route as showValidationMessage; it is used for texts from the server reply or a failed
     * post.
     */
    public void showServerMessage(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                ((MainActivity)getActivity()).showMessage(message);
            }
        });
    }
/**
 * Posts requestJson with 7, 7 and reports every outcome through showTransactionResult. On success
 * the message is "Transaction Reference No : \n" plus the reference, a newline and the server
 * text. A null reply or any exception gives the generic error text.
 */
private class PerformTransactionTask extends AsyncTask<JSONObject, Void, JSONObject> {
    @Override
    protected JSONObject doInBackground(JSONObject... jsonText) {
        BankingApplication bApp =(BankingApplication) getActivity().getApplicationContext();
        final ServerResolver serverResolver = new ServerResolver(bApp);
            try {
                responseJson = ApiClient.postEncrypted(getActivity(), bApp, serverResolver.resolveServerUrl(), requestJson, 7, 7);
                if (responseJson != null) {
                        responseJson = new JSONObject(responseJson.getString("d").toString());
                        String result = responseJson.getString(ServerResolver.FieldKey.RESULT.toString());
                        String message = responseJson.getString(ServerResolver.FieldKey.RESPONSE.toString());
                        if (result.equals("True")) {
                           message = "Transaction Reference No : \n"+responseJson.getString(ServerResolver.FieldKey.TRXREFNO.toString()) + "\n"+message;
                            showTransactionResult(message);
                         }else{
                            showTransactionResult(message);
                        }
                } else {
                    showTransactionResult("Error while processing your Transaction...!");
                }
            } catch (JSONException ex) {
                showTransactionResult("Error while processing your Transaction...!");
                Log.w("PerformTrx",ex.toString());
            } catch (Exception ex) {
                showTransactionResult("Error while processing your Transaction...!");
                Log.w("PerformTrx",ex.toString());
            }
        return null;
    }
    @Override
    protected void onPostExecute(JSONObject result) {
        // getActivity is null once the fragment is detached, so the check stops a crash when the
        // task ends after the user has left the screen.
        MainActivity mainActivity = (MainActivity)getActivity();
        if (mainActivity!=null)
            mainActivity.hideProgress();
    }
    @Override
    protected void onPreExecute() {
        // The same null check applies here before the progress dialog is shown.
        MainActivity mainActivity = (MainActivity)getActivity();
        if (mainActivity!=null)
            mainActivity.showProgress("Transaction is in Process...\nPlease Wait for moment...");
    }
}
}
