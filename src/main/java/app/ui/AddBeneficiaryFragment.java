/*
 * Lets the user register a payee of one of three kinds, "P2A", "P2P" or "SBA", in two server round
 * trips. Continue checks the visible inputs locally, locks them and posts a VALIDATEBENF request;
 * a successful reply carries an OTP, which is stored in the session, and the OTP input, resend
 * link and Confirm button then appear. Confirm compares the typed OTP with the stored one, posts
 * ADDBENEFICIARY, saves the returned record to the local database and navigates to the transaction
 * screen. The click handlers and background tasks share the benf* strings, requestJson,
 * responseJson and benfValidated, so Continue must succeed before Confirm does anything.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.core.ApiClient;
import app.core.AppSession;
import app.core.Beneficiary;
import app.core.ServerResolver;
import app.core.ServerResolver.FieldKey;
import app.core.ServerResolver.RequestCategory;
import app.core.ServerResolver.ServiceCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view reference is refreshed through bindViews before use. The type-specific screens differ
 * only in which inputs are visible or enabled, chosen by switching on benfType.
 */
public class AddBeneficiaryFragment extends Fragment {

    /**
     * Set once in onCreateView, and every findViewById in bindViews goes through it, so bindViews
     * cannot run before inflation.
     */
    View rootView;
    /**
     * ifscInput is shared by two types: it holds the 11-character code for "P2A" and the
     * 7-character code for "P2P", and showFields switches its hint between them.
     */
    EditText benfNameInput, acNumberInput, bankInput, branchInput, mobileInput, ifscInput, otpInput;
    LinearLayout continueButton, resetButton, confirmButton;
    TextView resendOtpView;
    /**
     * Written by the click handlers and read by the background tasks; the tasks ignore their
     * execute argument and post whatever requestJson holds when they run.
     */
    JSONObject requestJson, responseJson;
    String benfName;
    /**
     * Holds the typed code for "P2A" and "P2P"; for "SBA" it is overwritten with the BENMMID value
     * from the validation reply.
     */
    String benfCode = "";
    String benfBank;
    String benfBranch;
    String benfMobile = "";
    String benfAccount = "";
    String benfExtra = "";
    /**
     * Filled from the optional BENTIMESTAMP field of the add reply, so it is an empty string when
     * the server omits it.
     */
    String benfTimestamp = "";
    String otpValue;
    String benfType;
    /**
     * Becomes true only when ValidateBenfTask gets a "True" result; the Confirm handler refuses to
     * proceed while it is false.
     */
    boolean benfValidated;

    /**
     * Inflates the layout, hides every control, shows the inputs for the requested type and wires
     * the Continue, Confirm, Reset and resend-OTP listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_addbnf, container, false);

        bindViews();

        hideAllFields();

        final ScrollView scroll = (ScrollView) rootView.findViewById(R.id.scrollView1);
        // Starts the form scrolled to the top.
        scroll.fullScroll(View.FOCUS_UP);

        // An empty arguments bundle falls back to "P2A"; otherwise the "_benfType" string is used,
        // so a bundle holding {"_benfType": "SBA"} gives the SBA form. An unrecognised type makes
        // showFields return before it shows any buttons.
        benfType = getArguments().isEmpty() ? "P2A" : getArguments().getString("_benfType").toString();

        showFields(benfType);

        continueButton = (LinearLayout) rootView.findViewById(R.id._btnAddBnfContinue);

        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The application context is cast to BankingApplication and used through the
                // AppSession type for session values such as the mobile id, IMEI and OTP.
                final AppSession app = (BankingApplication) getActivity().getApplicationContext();
                final ServerResolver serverResolver = new ServerResolver(app);

                bindViews();

                // Stays false unless the branch for benfType passes every check, so a failed check
                // only sets a field error and sends nothing.
                boolean isValid = false;

                switch (benfType) {

                    case "P2A":

                        // All six inputs are read, but only the code and account are checked
                        // below; the name is not length-checked for this type.
                        benfName = benfNameInput.getText().toString().trim();
                        benfCode = ifscInput.getText().toString().trim();
                        benfAccount = acNumberInput.getText().toString().trim();
                        benfBank = bankInput.getText().toString().trim();
                        benfBranch = branchInput.getText().toString().trim();
                        benfMobile = mobileInput.getText().toString().trim();

                        benfNameInput.setError(null);
                        ifscInput.setError(null);
                        acNumberInput.setError(null);

                        // Rules: the code must be exactly 11 characters and the account at least
                        // 7. For example, an 11-character code with account "1234567" passes, but
                        // account "123456" puts the error on the account field.
                        if (benfCode.length() == 11) {

                            if (benfAccount.length() < 7) {

                                acNumberInput.setError("Please Enter Valid A/c Number..");
                                acNumberInput.requestFocus();

                            } else {

                                isValid = true;
                            }

                        } else {

                            ifscInput.setError("Please Enter Valid 11 Digit IFSC Code");
                            ifscInput.requestFocus();

                        }

                        break;

                    case "P2P":

                        benfName = benfNameInput.getText().toString().trim();
                        benfCode = ifscInput.getText().toString().trim();
                        benfMobile = mobileInput.getText().toString().trim();

                        benfNameInput.setError(null);
                        ifscInput.setError(null);
                        mobileInput.setError(null);

                        // The checks run in order (name of at least 3 characters, code of exactly
                        // 7, mobile of exactly 10), so only the first failing field gets the error
                        // and focus.
                        if (!(benfName.length() < 3)) {

                            if (benfCode.length() == 7) {

                                if (benfMobile.length() == 10) {
                                    // For a local-bank session, a code whose first four characters
                                    // match the first four of the session mobile id is rejected.
                                    // For example, code "ABCD123" against mobile id "ABCD..."
                                    // fails, but "WXYZ123" passes.
                                    if (app.isLocalBank() && benfCode.substring(0, 4).equals(app.getMobileId().substring(0, 4))) {

                                        mobileInput.setError("Same Bank MMID Not Allowed for Mobile Payee...!");
                                        mobileInput.requestFocus();
                                    } else {
                                        isValid = true;
                                    }
                                } else {
                                    mobileInput.setError("Please Enter Valid Mobile Number");
                                    mobileInput.requestFocus();
                                }

                            } else {

                                ifscInput.setError("Please Enter Valid 7 Digit MMID");
                                ifscInput.requestFocus();

                            }

                        } else {

                            benfNameInput.setError("Please Enter Valid Benf Name...!");
                            benfNameInput.requestFocus();

                        }

                        break;

                    case "SBA":

                        benfName = benfNameInput.getText().toString().trim();
                        benfAccount = acNumberInput.getText().toString().trim();
                        benfMobile = mobileInput.getText().toString().trim();

                        benfNameInput.setError(null);
                        acNumberInput.setError(null);
                        mobileInput.setError(null);

                        // The name needs at least 4 characters. A non-empty account must be
                        // exactly app.getAcNumberLen() long, and the mobile is not examined in
                        // that path.
                        if (!(benfName.length() < 4)) {
                            if (benfAccount.length() > 0) {
                                if (benfAccount.length() == app.getAcNumberLen()) {

                                    isValid = true;

                                } else {

                                    acNumberInput.setError("Please Enter Valid A/c Number..");
                                    acNumberInput.requestFocus();
                                } // if acNumber check

                            } else {

                                // Reached only with an empty account. A non-empty mobile must be
                                // exactly 10 characters, and the break leaves the switch with
                                // isValid false.
                                if (benfMobile.length() > 0) {
                                    if (benfMobile.length() != 10) {

                                        mobileInput.setError("Please Enter Valid Mobile Number..");
                                        acNumberInput.requestFocus();

                                        isValid = false;
                                        break;

                                    } else {
                                        isValid = true;
                                    }
                                } // if mobile no check

                                // The account is always empty here, so this test fires only when
                                // the mobile is empty too. Example: account "" and mobile "" puts
                                // errors on both fields, while account "" and a 10-digit mobile
                                // sets isValid true.
                                if ((benfAccount.length() > 0 && benfMobile.length() > 0)
                                        || (benfAccount.length() <= 0 && benfMobile.length() <= 0)) {

                                    acNumberInput.setError("Both Mobile No And Account No are Not Allowed...");
                                    mobileInput.setError("Both Mobile No And Account No are Not Allowed...");

                                    acNumberInput.requestFocus();
                                } else {
                                    isValid = true;
                                } // if mobile and account check

                            }
                        } else {

                            benfNameInput.setError("Please Enter Valid Benf Name...!");
                            benfNameInput.requestFocus();
                        } // if benfname check
                        break;
                } // benfType switch

                if (isValid) {

                    // The inputs and Continue are locked before the request goes out. After a
                    // failure they stay locked until Reset re-enables them.
                    disableFields(benfType);

                    try {
                        requestJson = new JSONObject();

                        JSONObject funcCode = new JSONObject();
                        // The envelope has two string members: "val1" is the serialised object
                        // holding the function code, and "val2" is the serialised type-specific
                        // payload. Both are nested as JSON text rather than as objects.
                        funcCode.put(FieldKey.JSONFUNCTIONCODE.toString(), ServiceCode.VALIDATEBENF.toString());

                        requestJson.put("val1", funcCode.toString());

                        switch (benfType) {
                            case "P2P":

                                JSONObject p2pObject = new JSONObject();

                                p2pObject.put(FieldKey.MOBILEID.toString(), app.getMobileId());
                                p2pObject.put(FieldKey.IMEI1.toString(), app.getImei());
                                p2pObject.put(FieldKey.CUSTMOBILE.toString(), app.getCustomerMobile());

                                // Here and in the P2A payload the raw input text is sent
                                // untrimmed, while the SBA payload uses the trimmed fields
                                // captured during the checks.
                                p2pObject.put(FieldKey.BENNAME.toString(), benfNameInput.getText().toString());
                                p2pObject.put(FieldKey.BENMMID.toString(), ifscInput.getText().toString());
                                p2pObject.put(FieldKey.BENFMOBILE.toString(), mobileInput.getText().toString());

                                requestJson.put("val2", p2pObject.toString());

                                break;

                            case "P2A":

                                JSONObject p2aObject = new JSONObject();

                                p2aObject.put(FieldKey.MOBILEID.toString(), app.getMobileId());
                                p2aObject.put(FieldKey.IMEI1.toString(), app.getImei());
                                p2aObject.put(FieldKey.CUSTMOBILE.toString(), app.getCustomerMobile());

                                p2aObject.put(FieldKey.BENNAME.toString(), benfNameInput.getText().toString());
                                p2aObject.put(FieldKey.BENIFSC.toString(), ifscInput.getText().toString());
                                p2aObject.put(FieldKey.BENAC.toString(), acNumberInput.getText().toString());

                                requestJson.put("val2", p2aObject.toString());

                                break;

                            case "SBA":
                                JSONObject sbaObject = new JSONObject();

                                sbaObject.put(FieldKey.MOBILEID.toString(), app.getMobileId());
                                sbaObject.put(FieldKey.IMEI1.toString(), app.getImei());
                                sbaObject.put(FieldKey.CUSTMOBILE.toString(), app.getCustomerMobile());

                                // Exactly one identifier is sent, and the account wins whenever it
                                // is non-empty.
                                if (benfAccount.length() > 0) {

                                    sbaObject.put(FieldKey.BENAC.toString(), benfAccount);

                                } else {

                                    sbaObject.put(FieldKey.BENFMOBILE.toString(), benfMobile);
                                }

                                requestJson.put("val2", sbaObject.toString());

                                break;
                        }

                        // Runs on a background thread, and the progress indicator is shown first
                        // through onPreExecute.
                        new ValidateBenfTask().execute(requestJson);

                    } catch (JSONException e) {
                        // Failures are only logged, and the fields stay disabled.
                        Log.w("AddBenf", e.toString());
                    } catch (Exception e) {
                        Log.w("AddBenf", e.toString());
                    }
                }

            }

        });

        confirmButton = (LinearLayout) rootView.findViewById(R.id._btnAddBnfConfirm);

        // Proceeds only after a successful validation and an exact OTP match, then sends the final
        // add request built from the current inputs.
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                bindViews();

                final AppSession app = (BankingApplication) getActivity().getApplicationContext();
                ServerResolver serverResolver = new ServerResolver(app);

                if (benfValidated) {

                    // Compares the session OTP, set by validation or resend, with the trimmed
                    // input; any difference gives the "Invalid OTP" toast.
                    if (app.getOtp().equals(otpInput.getText().toString().trim())) {

                        try {

                            requestJson = new JSONObject();

                            JSONObject funcCode = new JSONObject();
                            funcCode.put(FieldKey.JSONFUNCTIONCODE.toString(), ServiceCode.ADDBENEFICIARY.toString());

                            requestJson.put("val1", funcCode.toString());

                            switch (benfType) {
                                case "P2P":

                                    JSONObject p2pObject = new JSONObject();

                                    p2pObject.put(FieldKey.MOBILEID.toString(), app.getMobileId());
                                    p2pObject.put(FieldKey.IMEI1.toString(), app.getImei());
                                    p2pObject.put(FieldKey.CUSTMOBILE.toString(), app.getCustomerMobile());

                                    // Each value is re-read from its input and stored back into
                                    // the shared fields, because AddBenfTask builds the saved
                                    // Beneficiary from those fields.
                                    benfName = benfNameInput.getText().toString().trim();
                                    p2pObject.put(FieldKey.BENNAME.toString(), benfName);

                                    benfCode = ifscInput.getText().toString().trim();
                                    p2pObject.put(FieldKey.BENMMID.toString(), benfCode);

                                    benfMobile = mobileInput.getText().toString().trim();
                                    p2pObject.put(FieldKey.BENFMOBILE.toString(), benfMobile);

                                    requestJson.put("val2", p2pObject.toString());

                                    break;

                                case "P2A":
                                    JSONObject p2aObject = new JSONObject();

                                    p2aObject.put(FieldKey.MOBILEID.toString(), app.getMobileId());
                                    p2aObject.put(FieldKey.IMEI1.toString(), app.getImei());
                                    p2aObject.put(FieldKey.CUSTMOBILE.toString(), app.getCustomerMobile());

                                    benfName = benfNameInput.getText().toString().trim();
                                    p2aObject.put(FieldKey.BENNAME.toString(), benfName);

                                    benfCode = ifscInput.getText().toString().trim();
                                    p2aObject.put(FieldKey.BENIFSC.toString(), benfCode);

                                    benfAccount = acNumberInput.getText().toString().trim();
                                    p2aObject.put(FieldKey.BENAC.toString(), benfAccount);

                                    requestJson.put("val2", p2aObject.toString());

                                    break;
                                case "SBA":
                                    JSONObject sbaObject = new JSONObject();

                                    sbaObject.put(FieldKey.MOBILEID.toString(), app.getMobileId());
                                    sbaObject.put(FieldKey.IMEI1.toString(), app.getImei());
                                    sbaObject.put(FieldKey.CUSTMOBILE.toString(), app.getCustomerMobile());

                                    benfName = benfNameInput.getText().toString().trim();
                                    sbaObject.put(FieldKey.BENNAME.toString(), benfName);

                                    // The choice depends on benfAccount as left by validation. It
                                    // holds the server's BENAC value, or "" when the server
                                    // returned account, mobile and MMID together, in which case
                                    // the mobile is sent. The account input was overwritten with
                                    // that same value in showOtpFields.
                                    if (benfAccount.length() > 0) {
                                        benfAccount = acNumberInput.getText().toString().trim();
                                        sbaObject.put(FieldKey.BENAC.toString(), benfAccount);

                                    } else {
                                        benfMobile = mobileInput.getText().toString().trim();
                                        sbaObject.put(FieldKey.BENFMOBILE.toString(), benfMobile);
                                    }

                                    requestJson.put("val2", sbaObject.toString());

                                    break;
                            }

                            // execute returns at once, so the session flag is cleared and
                            // navigation is requested while the add request is still running in
                            // the background.
                            new AddBenfTask().execute(requestJson);

                            // Marks the session's beneficiary list as not loaded after an add is
                            // started.
                            app.setBeneficiariesLoaded(false);

                            openScreen("", R.id.nav_transaction);

                        } catch (JSONException e) {
                            Log.w("AddBenf", e.toString());
                        } catch (Exception e) {
                            Log.w("AddBenf", e.toString());
                        }

                    } else {

                        showToast("Invalid OTP...!");
                    }

                } else {

                    showToast("Beneficiary is not Validated...!");
                }

            }
        });

        // Restores the entry form for the current type without clearing any typed text.
        resetButton = (LinearLayout) rootView.findViewById(R.id._btnAddBnfReset);

        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                resetFields(benfType);

            }
        });

        // resendOtpClickListener

        resendOtpView.setOnClickListener(new View.OnClickListener() {

            // Initialised when the listener object is built inside onCreateView, so every tap
            // reuses the same session and resolver.
            final BankingApplication app = (BankingApplication) getActivity().getApplicationContext();
            final ServerResolver serverResolver = new ServerResolver(app);

            @Override
            public void onClick(View v) {

                // The link is disabled and recoloured before the request, which blocks repeated
                // taps while the request is pending.
                resendOtpView.setEnabled(false);
                resendOtpView.setTextColor(getResources().getColor(R.color.colorPrimary));

                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {

                    // Runs off the UI thread and overwrites the shared requestJson and
                    // responseJson fields.
                    requestJson = new JSONObject();
                    responseJson = new JSONObject();
                    JSONObject funcCode = new JSONObject();

                    try {
                        funcCode.put(FieldKey.JSONFUNCTIONCODE.toString(), ServiceCode.GENERATEOTP.toString());

                        requestJson = new JSONObject();
                        requestJson.put("val1", funcCode.toString());

                        JSONObject reqObject = new JSONObject();

                        reqObject.put(FieldKey.MOBILEID.toString(), app.getMobileId());
                        reqObject.put(FieldKey.CUSTMOBILE.toString(), app.getCustomerMobile());
                        reqObject.put(FieldKey.IMEI1.toString(), app.getImei());
                        // Asks for an OTP of the OPERATIONAL SMS category, tied to the session's
                        // mobile id, customer mobile and IMEI.
                        reqObject.put(FieldKey.SMSTYPE.toString(), RequestCategory.OPERATIONAL.toString());

                        requestJson.put("val2", reqObject.toString());

                        // A null return is treated below as a failed send.
                        responseJson = ApiClient.postEncrypted(getActivity(), app, serverResolver.resolveServerUrl(), requestJson, 5, 5);

                        if (responseJson != null) {

                            // The useful payload arrives as JSON text under "d" and is parsed a
                            // second time to reach the RESULT, RESPONSE and OTP members.
                            responseJson = new JSONObject(responseJson.getString("d").toString());

                            String result = responseJson.getString(FieldKey.RESULT.toString());
                            String response = responseJson.getString(FieldKey.RESPONSE.toString());

                            // The result must be exactly the string "True". On success the new OTP
                            // replaces the stored one, so only the most recent OTP will match at
                            // Confirm.
                            if (result.equals("True")) {

                                String otp = responseJson.getString(FieldKey.OTP.toString());

                                app.setOtp(otp);

                            } else {

                                // showError posts to the UI thread, which makes it usable from
                                // this background method.
                                showError(response);

                            }

                        } else {
                            showError("Error while sending OTP, Please try later....!");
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
        });

        return rootView;

    } // onCreateView

    /**
     * Runs on the UI thread and navigates only for a positive screen id; the title argument is not
     * read.
     */
    public void openScreen(String title, final int screenID) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (screenID > 0) {

                    ((MainActivity) getActivity()).navigateToItem(screenID);
                }

            }
        });
    }

    /**
     * Disables the type's inputs and Continue. Confirm, Reset and the OTP controls are left
     * untouched, and an unknown type changes nothing.
     */
    public void disableFields(String type) {

        bindViews();

        switch (type) {

            case "SBA":
                benfNameInput.setEnabled(false);
                acNumberInput.setEnabled(false);
                mobileInput.setEnabled(false);
                continueButton.setEnabled(false);

                break;
            case "P2A":
                benfNameInput.setEnabled(false);
                ifscInput.setEnabled(false);
                bankInput.setEnabled(false);
                branchInput.setEnabled(false);
                acNumberInput.setEnabled(false);
                continueButton.setEnabled(false);

                break;
            case "P2P":
                benfNameInput.setEnabled(false);
                ifscInput.setEnabled(false);
                mobileInput.setEnabled(false);
                continueButton.setEnabled(false);

                break;
        }

    }

    /**
     * Rebuilds the entry state for a type: it hides everything, shows the type's inputs, sets the
     * hint on the shared code input, then shows and enables Continue and Reset. An unknown type
     * returns right after the switch and leaves all controls hidden.
     */
    public void showFields(String type) {

        switch (type) {
            case "SBA":

                hideAllFields();

                benfNameInput.setVisibility(View.VISIBLE);
                acNumberInput.setVisibility(View.VISIBLE);
                mobileInput.setVisibility(View.VISIBLE);

                break;
            case "P2A":
                hideAllFields();

                benfNameInput.setVisibility(View.VISIBLE);
                ifscInput.setVisibility(View.VISIBLE);
                // Bank and branch stay hidden here; they are shown only once validation fills
                // them.
                ifscInput.setHint("Beneficiary IFSC Code");
                acNumberInput.setVisibility(View.VISIBLE);

                break;
            case "P2P":
                hideAllFields();

                benfNameInput.setVisibility(View.VISIBLE);
                ifscInput.setVisibility(View.VISIBLE);
                ifscInput.setHint("Beneficiary MMID");
                mobileInput.setVisibility(View.VISIBLE);

                break;
            default:
                return;
        }

        continueButton.setVisibility(View.VISIBLE);
        resetButton.setVisibility(View.VISIBLE);

        enableFields(type);

        benfNameInput.requestFocus();

    }

    /**
     * Hides every input and button, including the OTP input, resend link and Confirm; callers then
     * show what their state needs.
     */
    public void hideAllFields() {

        bindViews();

        benfNameInput.setVisibility(View.GONE);
        ifscInput.setVisibility(View.GONE);
        bankInput.setVisibility(View.GONE);
        branchInput.setVisibility(View.GONE);
        otpInput.setVisibility(View.GONE);
        resendOtpView.setVisibility(View.GONE);
        acNumberInput.setVisibility(View.GONE);
        mobileInput.setVisibility(View.GONE);
        continueButton.setVisibility(View.GONE);
        resetButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);

    }

    /**
     * Mirror of disableFields: it enables the same set of views for each type and does nothing for
     * an unknown type.
     */
    public void enableFields(String type) {

        bindViews();

        switch (type) {
            case "SBA":

                benfNameInput.setEnabled(true);
                acNumberInput.setEnabled(true);
                mobileInput.setEnabled(true);
                continueButton.setEnabled(true);

                break;
            case "P2A":
                benfNameInput.setEnabled(true);
                ifscInput.setEnabled(true);
                bankInput.setEnabled(true);
                branchInput.setEnabled(true);
                acNumberInput.setEnabled(true);
                continueButton.setEnabled(true);

                break;
            case "P2P":
                benfNameInput.setEnabled(true);
                ifscInput.setEnabled(true);
                mobileInput.setEnabled(true);
                continueButton.setEnabled(true);

                break;
        }

    }

    /**
     * Looks up all eleven views again on every call, so the other methods can call it first and
     * always hold current references.
     */
    public void bindViews() {

        benfNameInput = (EditText) rootView.findViewById(R.id._txtBnfName);
        ifscInput = (EditText) rootView.findViewById(R.id._txtIFSC);
        bankInput = (EditText) rootView.findViewById(R.id._txtBnfBank);
        branchInput = (EditText) rootView.findViewById(R.id._txtBnfBranch);
        otpInput = (EditText) rootView.findViewById(R.id._txtBnfOTP);
        resendOtpView = (TextView) rootView.findViewById(R.id._txtViewResendOTP);
        acNumberInput = (EditText) rootView.findViewById(R.id._txtBnfAcNumber);
        mobileInput = (EditText) rootView.findViewById(R.id._txtBnfMob);
        continueButton = (LinearLayout) rootView.findViewById(R.id._btnAddBnfContinue);
        resetButton = (LinearLayout) rootView.findViewById(R.id._btnAddBnfReset);
        confirmButton = (LinearLayout) rootView.findViewById(R.id._btnAddBnfConfirm);

    }

    /**
     * Returns to the pre-validation form: it shows the type's inputs and buttons, hides the OTP
     * input, resend link and Confirm, then re-enables inputs through enableFields. An unknown type
     * returns early with nothing changed.
     */
    public void resetFields(String type) {

        switch (type) {
            case "SBA":

                // disableFields also runs bindViews, which makes the view fields usable for the
                // visibility changes below.
                disableFields(type);

                benfNameInput.setVisibility(View.VISIBLE);
                acNumberInput.setVisibility(View.VISIBLE);
                mobileInput.setVisibility(View.VISIBLE);
                continueButton.setVisibility(View.VISIBLE);
                resetButton.setVisibility(View.VISIBLE);
                break;
            case "P2A":
                disableFields(type);

                benfNameInput.setVisibility(View.VISIBLE);
                ifscInput.setVisibility(View.VISIBLE);
                ifscInput.setHint("Beneficiary IFSC Code");
                acNumberInput.setVisibility(View.VISIBLE);
                continueButton.setVisibility(View.VISIBLE);
                resetButton.setVisibility(View.VISIBLE);

                // Bank and branch were shown and filled after a P2A validation, so they are hidden
                // again.
                bankInput.setVisibility(View.GONE);
                branchInput.setVisibility(View.GONE);

                break;
            case "P2P":
                disableFields(type);

                benfNameInput.setVisibility(View.VISIBLE);
                ifscInput.setVisibility(View.VISIBLE);
                ifscInput.setHint("Beneficiary MMID");
                mobileInput.setVisibility(View.VISIBLE);
                continueButton.setVisibility(View.VISIBLE);
                resetButton.setVisibility(View.VISIBLE);

                break;
            default:
                return;
        }

        otpInput.setVisibility(View.GONE);
        resendOtpView.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);

        enableFields(type);

    }

    /**
     * Posts the validation request in the background between a progress dialog shown in
     * onPreExecute and hidden in onPostExecute. doInBackground always returns null, so the result
     * passed to onPostExecute is never used.
     */
    private class ValidateBenfTask extends AsyncTask<JSONObject, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(JSONObject... params) {

            final AppSession app = (BankingApplication) getActivity().getApplicationContext();
            ServerResolver serverResolver = new ServerResolver(app);

            try {

                // Posts the shared requestJson field, not the params argument.
                responseJson = ApiClient.postEncrypted(getActivity(), app, serverResolver.resolveServerUrl(), requestJson, 5, 5);

                if (responseJson != null) {

                    responseJson = new JSONObject(responseJson.getString("d").toString());

                    String result = responseJson.getString(FieldKey.RESULT.toString());
                    String response = responseJson.getString(FieldKey.RESPONSE.toString());

                    if (result.equals("True")) {

                        switch (benfType) {

                            case "SBA":

                                // optString yields "" for any member the reply lacks, so each of
                                // the three values may be empty.
                                benfAccount = responseJson.optString(FieldKey.BENAC.toString());
                                benfMobile = responseJson.optString(FieldKey.BENFMOBILE.toString());
                                benfCode = responseJson.optString(FieldKey.BENMMID.toString());

                                // all three returned: keep mobile and MMID, drop the account number
                                if (!(benfMobile.isEmpty() || benfCode.isEmpty() || benfAccount.isEmpty())) {
                                    benfAccount = "";
                                }

                                break;

                            case "P2A":

                                // getString throws when either member is missing. The catch below
                                // then shows the error toast, and benfValidated stays false.
                                benfBank = responseJson.getString(FieldKey.BENBANK.toString());
                                benfBranch = responseJson.getString(FieldKey.BENNANKBRNM.toString());

                                break;

                        }

                        // Every successful reply must carry an OTP, which is stored in the session
                        // for the Confirm check.
                        String otp = responseJson.getString(FieldKey.OTP.toString());

                        app.setOtp(otp);

                        // showOtpFields posts its work to the UI thread; benfValidated becomes
                        // true only after the UI update is queued.
                        showOtpFields(benfType);

                        benfValidated = true;

                    } else {

                        // The server's RESPONSE text is shown as the error toast.
                        showError(response);

                    }

                } else {
                    showError("Error while sending OTP, Please try later....!");
                }

            } catch (JSONException e) {
                // Any parse or network failure shows the same generic message.
                showError("Error while sending OTP, Please try later....!");
                Log.w("BenfValidate", e.toString());
            } catch (Exception e) {
                showError("Error while sending OTP, Please try later....!");
                Log.w("BenfValidate", e.toString());
            }

            return null;

        } // doInBackground

        @Override
        protected void onPreExecute() {

            ((MainActivity) getActivity()).showProgress("Validating Beneficiary...\nPlease Wait for moment...");

        }

        @Override
        protected void onPostExecute(JSONObject param) {

            ((MainActivity) getActivity()).hideProgress();

        }

    }

    /**
     * Sends the add request in the background and, on success, saves the new beneficiary locally.
     * A non-null return from doInBackground is what onPostExecute treats as success.
     */
    private class AddBenfTask extends AsyncTask<JSONObject, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(JSONObject... params) {

            final AppSession app = (BankingApplication) getActivity().getApplicationContext();
            ServerResolver serverResolver = new ServerResolver(app);

            try {

                responseJson = ApiClient.postEncrypted(getActivity(), app, serverResolver.resolveServerUrl(), requestJson, 5, 5);

                if (responseJson != null) {

                    responseJson = new JSONObject(responseJson.getString("d").toString());

                    String result = responseJson.getString(FieldKey.RESULT.toString());
                    String response = responseJson.getString(FieldKey.RESPONSE.toString());

                    if (result.equals("True")) {

                        // The BENRNO value must parse as an int; a non-numeric value throws and
                        // ends in the generic error dialog.
                        int benfID = Integer.valueOf(responseJson.getString(FieldKey.BENRNO.toString()));
                        benfTimestamp = responseJson.optString(FieldKey.BENTIMESTAMP.toString());

                        Beneficiary benf = new Beneficiary();
                        // The record is built from the shared fields set during validation and
                        // confirm, with the literal status "LIV".
                        benf.setAll(app.getMobileId(), benfID, benfType, benfName, benfCode, benfBank, benfBranch, benfMobile,
                                benfAccount, benfExtra, "LIV", benfTimestamp);

                        benf.addBeneficiary(getActivity().getApplicationContext(), benf, app.getDbName());

                        // Returning the reply, rather than null, lets onPostExecute show the
                        // success dialog; every failure path already showed its own dialog.
                        return responseJson;

                    } else {

                        ((MainActivity) getActivity()).showDialogThenFragment(response, new BenfListFragment(), false);

                    }

                } else {
                    ((MainActivity) getActivity()).showDialogThenFragment("Error While Adding Benf.", null, false);
                }

            } catch (JSONException e) {
                ((MainActivity) getActivity()).showDialogThenFragment("Error While Adding Benf.", null, false);
                Log.w("AddValidate", e.toString());
            } catch (Exception e) {
                ((MainActivity) getActivity()).showDialogThenFragment("Error While Adding Benf.", null, false);
                Log.w("AddValidate", e.toString());
            }

            return null;

        } // doInBackground

        @Override
        protected void onPreExecute() {

            ((MainActivity) getActivity()).showProgress("Adding Beneficiary...\nPlease Wait for moment...");

        }

        @Override
        protected void onPostExecute(JSONObject param) {

            ((MainActivity) getActivity()).hideProgress();

            // popBackStack only queues a pop, so the entry count does not shrink during the loop.
            // Three entries give three queued pops.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                fm.popBackStack();
            }

            // The success dialog, leading to BenfListFragment, appears only when doInBackground
            // returned the reply.
            if (param != null) {
                ((MainActivity) getActivity()).showDialogThenFragment("Beneficiary Added....!", new BenfListFragment(), false);
            }

        } // onPostExecute
    }

    /**
     * Called from ValidateBenfTask's background thread, so all view work is posted to the UI
     * thread.
     */
    public void showOtpFields(final String type) {

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                switch (type) {

                    case "SBA":

                        otpInput.setVisibility(View.VISIBLE);
                        otpInput.requestFocus();

                        resendOtpView.setVisibility(View.VISIBLE);

                        // Writes the server-chosen account into the input, which may leave it
                        // empty. The Confirm handler reads the account back from this input.
                        acNumberInput.setText(benfAccount);

                        confirmButton.setVisibility(View.VISIBLE);

                        break;

                    case "P2A":

                        // The P2A case has no break and falls through into the P2P case, so it
                        // gets bank and branch plus the same OTP controls.
                        bankInput.setVisibility(View.VISIBLE);
                        bankInput.setText(benfBank);

                        branchInput.setVisibility(View.VISIBLE);
                        branchInput.setText(benfBranch);

                    case "P2P":

                        otpInput.setVisibility(View.VISIBLE);
                        otpInput.requestFocus();

                        resendOtpView.setVisibility(View.VISIBLE);

                        confirmButton.setVisibility(View.VISIBLE);

                        break;
                }

                // Each call adds another watcher to the OTP input; each watcher only records the
                // typed value.
                otpInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        // Matches exactly six ASCII digits: "123456" is stored, but "12345a" and
                        // "1234567" are not.
                        if (s.length() == 6 && s.toString().matches("^[0-9]*$")) {
                            otpValue = otpInput.getText().toString();
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });

            }
        });
    }

    /**
     * Posts the toast to the UI thread, so it can be called from background tasks as well as click
     * handlers.
     */
    public void showToast(final String message) {

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                ((MainActivity) getActivity()).showShortToast(message);

            }
        });
    }

    /**
     * Same behaviour as showToast: the message is shown as a short toast on the UI thread, which
     * lets background code report errors.
     */
    public void showError(final String message) {
        getActivity().runOnUiThread(new Runnable() {

            public void run() {
                ((MainActivity) getActivity()).showShortToast(message);
            }
        });
    }

}
