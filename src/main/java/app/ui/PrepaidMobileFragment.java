/*
 * Runs a step-by-step prepaid recharge and bill-payment form. On start it fetches billers; fields
 * then appear one at a time as each Enter key or pick passes validation. Proceed asks the server
 * to validate, and a confirm dialog then reveals the debit-account and MPIN steps that lead to
 * payment. Every server call goes through createTask, whose callback switches on the service code
 * captured for that task. Requests carry "val1" (the function code) and "val2" (the parameters),
 * each as JSON text. Selections that must outlive a move to the recharge screen go through
 * AppSession: the biller pick stores them and onCreateView reads them back, clearing most.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import jjit.jjit.com.jspinner.jSpinner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.AcmstRepository;
import app.core.AppSession;
import app.core.ServerResolver;
import app.core.ServerResolver.BillCategory;
import app.core.ServerResolver.FieldKey;
import app.core.ServerResolver.ServiceCode;

/**
 * Every view is a field so that the listeners and the task callback, created at different times,
 * can reach it; the selection fields below carry the form's state between steps.
 */
public class PrepaidMobileFragment extends Fragment {

    /**
     * Set by newInstance and again from the arguments in onCreateView. It is sent in the biller,
     * validation and payment requests, and the prepaid and DTH categories always ask for an
     * amount.
     */
    ServerResolver.BillCategory billerType;
    /**
     * Rebuilt by each request just before its task is created; after that only the task it was
     * handed to reads it.
     */
    JSONObject requestJson;
    /**
     * Holds the most recently created task; the failure branches also show their toasts through
     * it.
     */
    BalanceFetchTask billRequestTask = null;
    View rootView;
    TextView billersLabel;
    ScrollView scrollView;
    TextView authenticator1Label;
    EditText authenticator1Input;
    TextView circlesLabel;
    EditText authenticator2Input;
    TextView authenticator3Label;
    EditText authenticator3Input;
    TextView planTypesLabel;
    TextView amountLabel;
    EditText amountInput;
    jSpinner billersSpinner;
    jSpinner circlesSpinner;
    jSpinner planTypesSpinner;
    TextView debitAcLabel;
    jSpinner debitAcSpinner;
    TextView runningBalanceLabel;
    TextView mpinLabel;
    TextView mpinInput;
    /**
     * Account number picked in the debit spinner, sent as ACNUMBER in both the balance and payment
     * requests; it stays empty until a pick is made.
     */
    String selectedAccount = "";
    /**
     * Key of the picked biller in billerList. It can also come from AppSession when the form is
     * rebuilt after the recharge screen.
     */
    String selectedBillerId = "";
    /**
     * Field map of the picked biller; BILLER_NAME, Capture_Amount, BBPS, INPUT_VALIDATOR2,
     * INPUT_VALIDATOR3 and INPUT_LABEL3 are read from it. Null until a pick is made or a
     * handed-over biller is restored.
     */
    HashMap<String, Object> selectedBiller = null;
    /**
     * Parsed biller list keyed by biller id; each value is a map of that biller's fields.
     */
    HashMap<String, Object> billerList = null;
    /**
     * Maps display name to biller id and is created on the first named biller. When two billers
     * share a name, the one iterated later wins the id.
     */
    HashMap<String, String> billerIdByName = null;
    LinearLayout proceedButton;
    LinearLayout confirmButton;
    /**
     * Inflated once, without a parent, and used as the body of the receipt dialog.
     */
    View receiptView;
    ListView rechargePlansList;
    ListView topupPlansList;
    TextView rechargePlansLabel;
    TextView topupPlansLabel;
    /**
     * Code of the last request sent. The callback does not read it; it switches on the code
     * captured in createTask.
     */
    ServiceCode requestType = null;
    /**
     * Both adapters are rebuilt from each successful validation reply and handed to showPlans.
     */
    SimpleAdapter rechargePlansAdapter = null;
    SimpleAdapter topupPlansAdapter = null;

    /**
     * Keeps the category both in the field and in the arguments bundle under "_billertype", so the
     * field is usable at once and the value also travels with the fragment's arguments, from which
     * the view reads it back when the framework recreates the fragment.
     */
    public static PrepaidMobileFragment newInstance(BillCategory billerType) {
        PrepaidMobileFragment fragment = new PrepaidMobileFragment();
        Bundle bundle = new Bundle();
        fragment.billerType = billerType;
        bundle.putString("_billertype", billerType.toString());
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds the tab fragment for the recharge-plan step. It sets the fragment's fields directly
     * and also puts the category and the same three values into the arguments under
     * underscore-prefixed keys, as newInstance does for the category.
     */
    public static RechargeTabFragment newRechargeInstance(BillCategory billerType, String billerId, String mobileNumber, String amount) {
        RechargeTabFragment tabFragment = new RechargeTabFragment();
        Bundle bundle = new Bundle();
        tabFragment.chosenBillerId = billerId;
        tabFragment.mobileNumber = mobileNumber;
        tabFragment.rechargeAmount = amount;
        bundle.putString("_billertype", billerType.toString());
        bundle.putString("_chosenBillerId", billerId);
        bundle.putString("_mobileNumber", mobileNumber);
        bundle.putString("_rechargeAmount", amount);
        tabFragment.setArguments(bundle);
        return tabFragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        AppSession app = (AppSession) getActivity().getApplicationContext();

        if (app.getSessionId().toString().length() > 0) {

            try {
                JSONObject servRequestJson = new JSONObject();

                // The code is set first so the function code in val1 and the task created below
                // use the same value.
                requestType = ServiceCode.GETBILLERS;
                servRequestJson.put(FieldKey.JSONFUNCTIONCODE.toString(), requestType.toString());

                requestJson = new JSONObject();
                // The envelope nests JSON as text: val1 is the text of an object with the function
                // code, and val2 is the text of the parameters object.
                requestJson.put("val1", servRequestJson.toString());

                servRequestJson = new JSONObject();
                servRequestJson.put(FieldKey.BILLERTYPE.toString(), billerType);
                requestJson.put("val2", servRequestJson.toString());

                billRequestTask = createTask(requestType);
                billRequestTask.setRequestJson(requestJson);
                // Runs asynchronously. The GETBILLERS branch of the callback builds the biller
                // adapter and the Enter-key listeners of the inputs.
                billRequestTask.execute();

            } catch (JSONException jex) {
                billRequestTask.showLongToast("There is a security issue while connecting to server...!, Encoding not supported. Please relaunch App to try again...!");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(LayoutIds.fragment_bill_desk_prepaid_mobile, container, false);
        // Inflated here so it already exists when a payment reply arrives; showReceipt only uses
        // it when it is not null.
        receiptView = inflater.inflate(LayoutIds.billpay_receipt, null);
        // Reading the category back from the arguments keeps it after the framework recreates the
        // fragment, when the field set in newInstance is no longer there.
        billerType = BillCategory.of(getArguments().getString("_billertype"));

        // Must run before the lines below, which fill and listen on the views that bindViews looks
        // up.
        bindViews();

        final AppSession app = (AppSession) getActivity().getApplicationContext();

        ArrayList<String> accountids = new ArrayList<>();
        AcmstRepository acmstRepository = new AcmstRepository();
        // Each record is a row of string columns: AC is the account number, AO is the code
        // filtered below, and YN is checked when an account is picked.
        ArrayList<HashMap<String, String>> acmstRecords = acmstRepository.listAcmst(getActivity().getApplicationContext(), app.getDbName(), app.getMobileId());

        for (int i = 0; i < acmstRecords.size(); i++) {
            HashMap<String, String> rowData = acmstRecords.get(i);
            // Accounts with AO code 00 or 01 are always offered. Code 04 is offered only when the
            // session's type-04 flag is exactly "Y".
            if (rowData.get("AO").equals("00") || rowData.get("AO").equals("01") || (rowData.get("AO").equals("04") && app.getType04AccountFlag().equals("Y"))) {
                accountids.add(rowData.get("AC").toString());
            }
        }

        // The values below are left in AppSession by the biller pick before openRechargeFragment.
        // Each one found is shown disabled, and most are cleared so they apply to this rebuild
        // only.
        if (!app.getPendingMobile().isEmpty()) {
            authenticator1Input.setText(app.getPendingMobile());
            authenticator1Input.setEnabled(false);
            authenticator1Input.setVisibility(View.VISIBLE);
            app.setPendingMobile("");
        }

        // Only the biller is copied into a field here. Its name is shown and the spinner disabled,
        // so the handed-over pick stays fixed.
        if (app.getSelectedBiller() != null) {
            billersSpinner.setText(app.getSelectedBiller().get("BILLER_NAME").toString());
            billersSpinner.setVisibility(View.VISIBLE);
            billersSpinner.setEnabled(false);
            selectedBiller = app.getSelectedBiller();
            app.setSelectedBiller(null);
        }

        // The circle is shown but not kept in a field; both the stored circle and the circle name
        // are reset.
        if (app.getSelectedCircle() != null) {
            circlesSpinner.setText(app.getSelectedCircle().get("CIRCLE_NAME").toString());
            circlesSpinner.setVisibility(View.VISIBLE);
            circlesSpinner.setEnabled(false);
            app.setSelectedCircle(null);
            app.setCircleName("");
        }

        // Plan type is a string; an empty string means none is pending.
        if (!app.getPlanType().isEmpty()) {
            planTypesSpinner.setText(app.getPlanType());
            planTypesSpinner.setVisibility(View.VISIBLE);
            planTypesSpinner.setEnabled(false);
            app.setPlanType("");
        }

        // The biller id is copied but not cleared in AppSession.
        if (!app.getSelectedBillerId().isEmpty()) {
            selectedBillerId = app.getSelectedBillerId();
        }

        // A chosen recharge plan fills the plan panel and shows the amount input. The plan itself
        // is not cleared here, and the proceed listener reads it again for its plan id.
        if (app.getRechargePlan() != null) {
            showRechargePlan(app.getRechargePlan());
            setViewVisibility(amountInput, View.VISIBLE);
            final String rechargeAmount;
            // Strips the label from the amount text: "RechargeAmount : 199" becomes " : 199", then
            // ": 199" after trim, " 199" after removing the colon, and "199" after the second
            // trim. A plain "199" passes through unchanged.
            rechargeAmount = app.getRechargePlan().get("RechargeAmount").toString().replace("RechargeAmount", "").trim().replace(":", "").trim();
            // For this one biller id the plan fixes the amount, so the input is filled and
            // disabled and Proceed is shown at once. For any other biller the amount is cleared
            // and must be typed by hand.
            if (app.getSelectedBillerId().toString().equals("JIOPRE")) {
                amountInput.setText(rechargeAmount);
                amountInput.setEnabled(false);
                setViewVisibility(proceedButton, View.VISIBLE);
                proceedButton.requestFocus();
            } else {
                amountInput.setText("");
                amountInput.setHint("Enter amount");
                amountInput.setEnabled(true);
                // The keyboard is forced open only when the amount field actually took focus.
                if (amountInput.requestFocus()) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        }

        // Initializing an ArrayAdapter - account nos
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, accountids);
        // The spinner lists the filtered account numbers in store order. It stays disabled until
        // the confirm dialog of the validation step shows it.
        debitAcSpinner.setAdapter(spinnerAdapter);

        // Set onItemClickListener
        debitAcSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                debitAcSpinner.setError(null);
                // The pick is recorded before the lookup and the balance request below, since both
                // use it.
                selectedAccount = parent.getItemAtPosition(position).toString();

                AcmstRepository acmstRepository = new AcmstRepository();
                ArrayList<HashMap<String, String>> acmstRecords = acmstRepository.listAcmst(getActivity().getApplicationContext(), app.getDbName(), app.getMobileId());
                // The scan enables Confirm at each row that does not disable it, and disables
                // Confirm only when the picked account's row has YN "N", then stops. Example: rows
                // A (YN=Y) and B (YN=N); picking B, row A enables and row B disables and breaks,
                // so Confirm ends disabled; picking A, it ends enabled. With no records nothing
                // changes.
                for (int i = 0; i < acmstRecords.size(); i++) {
                    HashMap<String, String> rowData = acmstRecords.get(i);
                    if (rowData.get("AC").equals(selectedAccount) && rowData.get("YN").equals("N")) {
                        confirmButton.setEnabled(false);
                        break;
                    } else if (!confirmButton.isEnabled()) {
                        confirmButton.setEnabled(true);
                    }
                }

                try {
                    JSONObject servRequestJson = new JSONObject();

                    // Every account pick sends a balance request, and its reply sets the
                    // running-balance label through showBalance.
                    requestType = ServiceCode.GETACBALANCE;
                    servRequestJson.put(FieldKey.JSONFUNCTIONCODE.toString(), requestType.toString());

                    requestJson = new JSONObject();
                    requestJson.put("val1", servRequestJson.toString());

                    servRequestJson = new JSONObject();
                    // Mobile id, customer mobile and IMEI identify the device and customer
                    // alongside the account.
                    servRequestJson.put(FieldKey.MOBILEID.toString(), app.getMobileId());
                    servRequestJson.put(FieldKey.CUSTMOBILE.toString(), app.getCustomerMobile());
                    servRequestJson.put(FieldKey.IMEI1.toString(), app.getImei());
                    servRequestJson.put(FieldKey.ACNUMBER.toString(), selectedAccount);
                    requestJson.put("val2", servRequestJson.toString());

                    billRequestTask = createTask(requestType);
                    billRequestTask.setRequestJson(requestJson);
                    billRequestTask.execute();

                } catch (JSONException jex) {
                    Log.d("getBalance", jex.toString());
                }
            }
        });


        // Proceed sends the validation request. Its reply either lists plans or opens the dialog
        // whose Confirm reveals the account and MPIN steps.
        proceedButton.setOnClickListener(new View.OnClickListener() {
            // This listener takes its own session and resolver when it is created, not when it is
            // clicked.
            final AppSession app = (AppSession) getActivity().getApplicationContext();
            final ServerResolver serverResolver = new ServerResolver(app);

            @Override
            public void onClick(View v) {
                try {

                    JSONObject servRequestJson = new JSONObject();

                    requestType = ServiceCode.VALIDATEBEFOREPAY;
                    servRequestJson.put(FieldKey.JSONFUNCTIONCODE.toString(), requestType.toString());

                    requestJson = new JSONObject();
                    requestJson.put("val1", servRequestJson.toString());

                    servRequestJson = new JSONObject();
                    servRequestJson.put(FieldKey.BILLERTYPE.toString(), billerType.toString());
                    servRequestJson.put(FieldKey.BILLERID.toString(), selectedBillerId);
                    // getText() hands over the field's Editable; its current text is what goes
                    // into the string that val2 gets below.
                    servRequestJson.put(FieldKey.AUTHENTICATOR1.toString(), authenticator1Input.getText());

                    // The plan id goes in AUTHENTICATOR2 only when a plan is held with a non-empty
                    // Rec_plan_id. With no plan the field is sent as an empty string; with a plan
                    // that has no id the key is left out.
                    if (app.getRechargePlan() != null) {

                        if ((app.getRechargePlan().get("Rec_plan_id")) != null && !(app.getRechargePlan().get("Rec_plan_id")).toString().isEmpty()) {
                            servRequestJson.put(FieldKey.AUTHENTICATOR2.toString(), app.getRechargePlan().get("Rec_plan_id").toString());
                        }
                    } else {
                        servRequestJson.put(FieldKey.AUTHENTICATOR2.toString(), "");
                    }

                    // For billers whose name contains either fixed substring, AUTHENTICATOR3 is
                    // "1" when the session option is on and left out when it is off; every other
                    // biller sends it empty. selectedBiller must already be set, by the spinner
                    // pick or by a handed-over biller.
                    if (selectedBiller.get("BILLER_NAME").toString().contains("BSNL") || selectedBiller.get("BILLER_NAME").toString().contains("MTNL")) {
                        if (app.isBsnlOptionEnabled()) {
                            servRequestJson.put(FieldKey.AUTHENTICATOR3.toString(), "1");
                        }
                    } else {
                        servRequestJson.put(FieldKey.AUTHENTICATOR3.toString(), "");
                    }

                    servRequestJson.put(FieldKey.BILLAMOUNT.toString(), amountInput.getText());
                    // Device info comes from the resolver this listener built when it was created.
                    servRequestJson.put(FieldKey.FILLER.toString(), serverResolver.buildDeviceInfo());
                    requestJson.put("val2", servRequestJson.toString());

                    billRequestTask = createTask(requestType);
                    billRequestTask.setRequestJson(requestJson);
                    billRequestTask.execute();

                } catch (JSONException jex) {
                    Log.d("getBalance", jex.toString());
                }
            }
        });

        mpinInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is always consumed. Confirm appears only once some MPIN has been typed, and
                // stays disabled for an account the pick above blocked.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (mpinInput.getText().length() > 0) {
                        confirmButton.setVisibility(View.VISIBLE);
                        confirmButton.requestFocus();
                    }
                    return true;
                }
                return false;
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            // The session is taken once, when the listener is created, and reused for every
            // payment click.
            final AppSession app = (AppSession) getActivity().getApplicationContext();

            @Override
            public void onClick(View v) {
                // a fresh resolver is built for every payment request
                ServerResolver clickResolver = new ServerResolver(app);
                try {
                    JSONObject servRequestJson = new JSONObject();

                    requestType = ServiceCode.MAKEPAYMENT;
                    servRequestJson.put(FieldKey.JSONFUNCTIONCODE.toString(), requestType.toString());

                    requestJson = new JSONObject();
                    requestJson.put("val1", servRequestJson.toString());

                    servRequestJson = new JSONObject();
                    servRequestJson.put(FieldKey.MOBILEID.toString(), app.getMobileId());
                    servRequestJson.put(FieldKey.MOBILEPIN.toString(), mpinInput.getText().toString());
                    servRequestJson.put(FieldKey.CUSTMOBILE.toString(), app.getCustomerMobile());
                    servRequestJson.put(FieldKey.IMEI1.toString(), app.getImei());
                    servRequestJson.put(FieldKey.ACNUMBER.toString(), selectedAccount);
                    servRequestJson.put(FieldKey.BILLERTYPE.toString(), billerType.toString());
                    servRequestJson.put(FieldKey.BILLERID.toString(), selectedBillerId);
                    servRequestJson.put(FieldKey.AUTHENTICATOR1.toString(), authenticator1Input.getText());

                    // Both extra authenticators go out empty in the payment, whatever the
                    // validation request sent for them.
                    servRequestJson.put(FieldKey.AUTHENTICATOR2.toString(), "");
                    servRequestJson.put(FieldKey.AUTHENTICATOR3.toString(), "");

                    servRequestJson.put(FieldKey.BILLAMOUNT.toString(), amountInput.getText());
                    servRequestJson.put(FieldKey.FILLER.toString(), clickResolver.buildDeviceInfo());
                    servRequestJson.put(FieldKey.TRXDETAILS.toString(), "");
                    requestJson.put("val2", servRequestJson.toString());

                    billRequestTask = createTask(requestType);
                    billRequestTask.setRequestJson(requestJson);
                    // Disabled while the payment is in flight, so a second tap sends no second one.
                    confirmButton.setEnabled(false);
                    billRequestTask.execute();

                } catch (JSONException jex) {
                    Log.d("getBalance", jex.toString());
                }
            }
        });

        return rootView;
    }

    /**
     * Binds one service code to the task's callback. Because requestType is overwritten by each
     * new request, the captured serviceCode keeps each reply routed to its own branch even if
     * another request was sent meanwhile. A null response takes the error path with the task's
     * message. Otherwise each branch treats the RESULT field equal to "True" as success.
     */
    public BalanceFetchTask createTask(final ServiceCode serviceCode) {
        return new BalanceFetchTask(getActivity(), serviceCode, new BalanceFetchTask.ResultCallback() {
            @Override
            public void onResult(JSONObject response, String errorMessage) {
                if (response != null) {

                    try {
                        // optString gives "" when RESULT is absent, and every branch counts that
                        // as failure.
                        String responseCode = response.optString(FieldKey.RESULT.toString());
                        String responseMessage = "";

                        switch (serviceCode) {
                            case GETBILLERS:
                                if (responseCode.equals("True")) {

                                    final ArrayList<String> listBillerOptions = new ArrayList<>();
                                    // The list is read as text and parsed again into an array.
                                    final JSONArray listBillers = new JSONArray(response.getString(FieldKey.BILLERLIST.toString()).toString());
                                    // parseResponseMap turns the array into billerList keyed by
                                    // biller id. The spinner order below follows this HashMap's
                                    // iteration order, not the order of the reply.
                                    billerList = ServerResolver.parseResponseMap(listBillers);

                                    // Only map-valued entries are read, and only their first
                                    // BILLER_NAME field. A biller with an empty name is skipped
                                    // and never offered.
                                    for (Map.Entry biller : billerList.entrySet()) {
                                        if (biller.getValue() instanceof HashMap) {
                                            for (Map.Entry field : ((HashMap<?, ?>) biller.getValue()).entrySet()) {
                                                if (field.getKey().equals("BILLER_NAME")) {
                                                    if (billerIdByName == null) {
                                                        billerIdByName = new HashMap<>();
                                                    }
                                                    if (!field.getValue().toString().isEmpty()) {
                                                        billerIdByName.put(field.getValue().toString(), biller.getKey().toString());
                                                        listBillerOptions.add(field.getValue().toString());
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    // These input listeners are attached only once billers have
                                    // arrived; before that, Enter on these inputs gets no special
                                    // handling.
                                    authenticator1Input.setOnKeyListener(new View.OnKeyListener() {
                                        @Override
                                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                                            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                                                if (authenticator1Input.getText().length() > 0) {
                                                    // Exactly ten digits: "0123456789" passes, while a
                                                    // number with a leading "+" or only nine digits
                                                    // fails and gets an error mark.
                                                    final Pattern pattern = Pattern.compile("^[0-9]{10}$");
                                                    if (!pattern.matcher(authenticator1Input.getText()).matches()) {
                                                        authenticator1Input.setError("Invalid value");
                                                    } else {
                                                        // setViewVisibility also enables the spinner,
                                                        // undoing the disabled state set in bindViews.
                                                        setViewVisibility(billersLabel, View.VISIBLE);
                                                        setViewVisibility(billersSpinner, View.VISIBLE);

                                                        // Sets the keyboard's forward order: mobile number,
                                                        // then billers, then amount.
                                                        authenticator1Input.setNextFocusForwardId(ResourceIds2._spnrBillers);
                                                        billersSpinner.setNextFocusForwardId(ResourceIds2._txtAmount);
                                                    }
                                                } else {
                                                    // With no text, Enter only keeps the soft keyboard
                                                    // forced visible.
                                                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                                }
                                                return true;
                                            }
                                            return false;
                                        }
                                    });

                                    // Initializing an ArrayAdapter - biller names
                                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, listBillerOptions);
                                    billersSpinner.setAdapter(spinnerAdapter);

                                    // Implement On Item click listener
                                    billersSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            billersSpinner.setError(null);
                                            String selectedItem = parent.getItemAtPosition(position).toString();
                                            // The pick is ignored unless its name maps to an id.
                                            // Once mapped, it fixes selectedBillerId and
                                            // selectedBiller, which every later request and check
                                            // reads.
                                            if (billerIdByName.containsKey(selectedItem)) {
                                                selectedBillerId = billerIdByName.get(selectedItem);
                                                selectedBiller = (HashMap<String, Object>) billerList.get(selectedBillerId);

                                                // Prepaid and DTH categories always need an amount;
                                                // other categories need one only when the biller's
                                                // Capture_Amount is "Y". In that case mobile, biller
                                                // and id are saved to AppSession first, so
                                                // onCreateView can restore them on the way back from
                                                // the recharge screen.
                                                if (billerType == BillCategory.MOBILEPREPAID || billerType == BillCategory.DTHRECHARGE || selectedBiller.get("Capture_Amount").toString().equals("Y")) {
                                                    AppSession app = (AppSession) getActivity().getApplicationContext();
                                                    app.setPendingMobile(authenticator1Input.getText().toString());
                                                    app.setSelectedBiller(selectedBiller);
                                                    app.setSelectedBillerId(selectedBillerId);

                                                    // This one biller id goes to the recharge-plan
                                                    // screen instead of a typed amount; the chosen plan
                                                    // later supplies the amount.
                                                    if ((selectedBillerId.equals("JIOPRE"))) {
                                                        openRechargeFragment();
                                                    } else {
                                                        setViewVisibility(amountLabel, View.VISIBLE);
                                                        setViewVisibility(amountInput, View.VISIBLE);
                                                    }

                                                    if (amountInput.requestFocus()) {
                                                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                                    }

                                                    // Replaces the amount listener set further below in
                                                    // this reply; the validation it applies is the same.
                                                    amountInput.setOnKeyListener(new View.OnKeyListener() {
                                                        @Override
                                                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                                                            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                                                                if (amountInput.getText().length() > 0) {
                                                                    // Accepts a whole number without leading zeros, or
                                                                    // 0, optionally with exactly two decimals. "250",
                                                                    // "1000", "0.50" and "99.99" pass; "050", "12.5" and
                                                                    // "1,000" fail.
                                                                    Pattern pattern = Pattern.compile("^(([1-9]\\d{0,2}(\\d{3})*)|(([1-9]\\d*)?\\d))(\\.\\d\\d)?$"); //? = optional, \. escape character for .
                                                                    if (!pattern.matcher(amountInput.getText()).matches()) {
                                                                        amountInput.setError("Invalid value");
                                                                    } else {
                                                                        setViewVisibility(proceedButton, View.VISIBLE);
                                                                        proceedButton.requestFocus();
                                                                    }
                                                                }
                                                                return true;
                                                            }
                                                            return false;
                                                        }
                                                    });
                                                } else {
                                                    // Billers that need no amount go straight to
                                                    // Proceed, which setViewVisibility also enables.
                                                    setViewVisibility(proceedButton, View.VISIBLE);
                                                    proceedButton.requestFocus();
                                                }

                                                // Shows the logo on the form for billers whose BBPS
                                                // field is "Y"; showReceipt repeats the check for
                                                // the receipt.
                                                if (selectedBiller.get("BBPS").toString().equals("Y")) {
                                                    ImageView logoView = (ImageView) rootView.findViewById(ResourceIds2._imgViewBBPS);
                                                    logoView.setImageResource(R.drawable.index);
                                                }

                                                // Disables the spinner after a pick. A later valid
                                                // Enter on the mobile number shows it again through
                                                // setViewVisibility, which also re-enables it.
                                                billersSpinner.setEnabled(false);
                                            }
                                        }
                                    });

                                    authenticator2Input.setOnKeyListener(new View.OnKeyListener() {
                                        @Override
                                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                                            // The biller's own INPUT_VALIDATOR2 pattern checks
                                            // this input. On a pass it moves to the third input
                                            // when INPUT_LABEL3 is non-empty, otherwise to the
                                            // amount or to Proceed, as the biller pick does. Empty
                                            // text, or a focus move that succeeded, ends by
                                            // forcing the soft keyboard visible; a failed focus
                                            // move returns without doing so.
                                            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                                                if (authenticator2Input.getText().length() > 0) {
                                                    final Pattern pattern = Pattern.compile(selectedBiller.get("INPUT_VALIDATOR2").toString());
                                                    if (!pattern.matcher(authenticator2Input.getText()).matches()) {
                                                        authenticator2Input.setError("Invalid value");
                                                        return true;
                                                    } else {
                                                        if (selectedBiller.get("INPUT_LABEL3").toString().isEmpty()) {
                                                            if (billerType == BillCategory.MOBILEPREPAID || billerType == BillCategory.DTHRECHARGE || selectedBiller.get("Capture_Amount").toString().equals("Y")) {
                                                                setViewVisibility(amountLabel, View.VISIBLE);
                                                                setViewVisibility(amountInput, View.VISIBLE);
                                                                if (!amountInput.requestFocus()) {
                                                                    return true;
                                                                }
                                                            } else {
                                                                setViewVisibility(proceedButton, View.VISIBLE);
                                                                proceedButton.requestFocus();
                                                                return true;
                                                            }
                                                        } else {
                                                            setViewVisibility(authenticator3Label, View.VISIBLE);
                                                            setViewVisibility(authenticator3Input, View.VISIBLE);
                                                            if (!authenticator3Input.requestFocus()) {
                                                                return true;
                                                            }
                                                        }
                                                    }
                                                }
                                                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                                return true;
                                            }
                                            return false;
                                        }
                                    });

                                    authenticator3Input.setOnKeyListener(new View.OnKeyListener() {
                                        @Override
                                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                                            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                                                if (authenticator3Input.getText().length() > 0) {
                                                    // Same flow one step later, using INPUT_VALIDATOR3;
                                                    // no further input follows this one.
                                                    final Pattern pattern = Pattern.compile(selectedBiller.get("INPUT_VALIDATOR3").toString());
                                                    if (!pattern.matcher(authenticator3Input.getText()).matches()) {
                                                        authenticator3Input.setError("Invalid value");
                                                        return true;
                                                    } else {
                                                        if (billerType == BillCategory.MOBILEPREPAID || billerType == BillCategory.DTHRECHARGE || selectedBiller.get("Capture_Amount").toString().equals("Y")) {
                                                            setViewVisibility(amountLabel, View.VISIBLE);
                                                            setViewVisibility(amountInput, View.VISIBLE);
                                                            if (!amountInput.requestFocus()) {
                                                                return true;
                                                            }
                                                        } else {
                                                            setViewVisibility(proceedButton, View.VISIBLE);
                                                            proceedButton.requestFocus();
                                                            return true;
                                                        }
                                                    }
                                                }
                                                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                                return true;
                                            }
                                            return false;
                                        }
                                    });

                                    // Default amount listener for this reply; a biller pick that
                                    // needs an amount replaces it with an identical one. With
                                    // empty text, Enter is only consumed.
                                    amountInput.setOnKeyListener(new View.OnKeyListener() {
                                        @Override
                                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                                            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                                                if (amountInput.getText().length() > 0) {
                                                    Pattern pattern = Pattern.compile("^(([1-9]\\d{0,2}(\\d{3})*)|(([1-9]\\d*)?\\d))(\\.\\d\\d)?$"); //? = optional, \. escape character for .
                                                    if (!pattern.matcher(amountInput.getText()).matches()) {
                                                        amountInput.setError("Invalid value");
                                                    } else {
                                                        setViewVisibility(proceedButton, View.VISIBLE);
                                                        proceedButton.requestFocus();

                                                    }
                                                }
                                                return true;
                                            }
                                            return false;
                                        }
                                    });
                                } else {
                                    // A failed biller fetch only shows the server's RESPONSE text;
                                    // no input listeners are attached.
                                    responseMessage = response.optString(FieldKey.RESPONSE.toString());
                                    billRequestTask.showShortToast(responseMessage);
                                }
                                break;

                            case VALIDATEBEFOREPAY:
                                responseMessage = response.optString(FieldKey.RESPONSE.toString());
                                // Success with the message "Successful" lists plans. Success with
                                // any other message opens a Confirm/Cancel dialog. Failure shows
                                // the message with only OK.
                                if (responseCode.equals("True")) {
                                    if (responseMessage.equals("Successful")) {

                                        // PLANDETAILS holds JSON text carrying two array texts.
                                        // When a key is absent the parse gets an empty string and
                                        // throws, which ends this branch in the log below.
                                        final JSONObject planDetails = new JSONObject(response.optString(FieldKey.PLANDETAILS.toString()));

                                        final String rechargePlans = planDetails.optString(FieldKey.RECHARGEPLANS.toString());
                                        final String topupPlans = planDetails.optString(FieldKey.TOPUPPLANS.toString());

                                        JSONArray rechargePlansJsonArray = new JSONArray(rechargePlans);
                                        JSONArray topupPlansJsonArray = new JSONArray(topupPlans);

                                        JSONObject plansDetails;

                                        ArrayList<HashMap<String, String>> rechargePlansData = new ArrayList<HashMap<String, String>>();
                                        ArrayList<HashMap<String, String>> topupPlansData = new ArrayList<HashMap<String, String>>();

                                        // Each plan becomes a row with the same six string keys,
                                        // an absent field giving "", so the adapters can bind
                                        // every row by key.
                                        for (int i = 0; i < rechargePlansJsonArray.length(); i++) {
                                            HashMap<String, String> plansData = new HashMap<String, String>();
                                            plansDetails = rechargePlansJsonArray.getJSONObject(i);

                                            plansData.put("Category", plansDetails.optString("Category"));
                                            plansData.put("TalkTime", plansDetails.optString("TalkTime"));
                                            plansData.put("Rec_plan_id", plansDetails.optString("Rec_plan_id"));
                                            plansData.put("Validity", plansDetails.optString("Validity"));
                                            plansData.put("Description", plansDetails.optString("Description"));
                                            plansData.put("RechargeAmount", plansDetails.optString("RechargeAmount"));

                                            rechargePlansData.add(plansData);
                                        }

                                        for (int i = 0; i < topupPlansJsonArray.length(); i++) {
                                            HashMap<String, String> plansData = new HashMap<String, String>();
                                            plansDetails = topupPlansJsonArray.getJSONObject(i);

                                            plansData.put("Category", plansDetails.optString("Category"));
                                            plansData.put("TalkTime", plansDetails.optString("TalkTime"));
                                            plansData.put("Rec_plan_id", plansDetails.optString("Rec_plan_id"));
                                            plansData.put("Validity", plansDetails.optString("Validity"));
                                            plansData.put("Description", plansDetails.optString("Description"));
                                            plansData.put("RechargeAmount", plansDetails.optString("RechargeAmount"));

                                            topupPlansData.add(plansData);
                                        }

                                        // The key array and the view-id array pair up by position,
                                        // Category with the category view and so on through
                                        // RechargeAmount.
                                        rechargePlansAdapter = new SimpleAdapter(getActivity().getApplicationContext(), rechargePlansData, LayoutIds.plans_layout, new String[]{"Category", "TalkTime", "Rec_plan_id", "Validity", "Description", "RechargeAmount"}, new int[]{ResourceIds2._txtViewCategory, ResourceIds2._txtViewTalkTIme, ResourceIds2._txtViewAcPlanId, ResourceIds2._txtViewAcValidity, ResourceIds2._txtViewAcDescription, ResourceIds2._txtViewAcRechargeAmount});
                                        PrepaidMobileFragment.this.showPlans(rechargePlansAdapter, false);

                                        topupPlansAdapter = new SimpleAdapter(getActivity().getApplicationContext(), topupPlansData, LayoutIds.plans_layout, new String[]{"Category", "TalkTime", "Rec_plan_id", "Validity", "Description", "RechargeAmount"}, new int[]{ResourceIds2._txtViewCategory, ResourceIds2._txtViewTalkTIme, ResourceIds2._txtViewAcPlanId, ResourceIds2._txtViewAcValidity, ResourceIds2._txtViewAcDescription, ResourceIds2._txtViewAcRechargeAmount});
                                        // Top-ups use the same layout; the flag passed to
                                        // showPlans decides which list receives each adapter.
                                        PrepaidMobileFragment.this.showPlans(topupPlansAdapter, true);

                                    } else {
                                        // Validation passed but returned a message to confirm;
                                        // this dialog's Confirm button is what reveals the
                                        // account, MPIN and Confirm steps.
                                        PrepaidMobileFragment.this.showAlert(responseMessage + "\r\nselect confirm and then choose account to proceed", true);
                                    }
                                } else {
                                    PrepaidMobileFragment.this.showAlert(responseMessage, false);
                                }
                                break;

                            case MAKEPAYMENT:
                                // On success the receipt text is shown, otherwise the server's
                                // message, both in the receipt dialog. Confirm stays disabled
                                // after either reply.
                                responseMessage = responseCode.equals("True") ? response.optString(FieldKey.BILLRECEIPT.toString()) : response.optString(FieldKey.RESPONSE.toString());
                                PrepaidMobileFragment.this.showReceipt(responseMessage);
                                break;

                            case GETACBALANCE:
                                if (responseCode.equals("True")) {
                                    String balance = "";
                                    JSONArray json = new JSONArray(response.getString(FieldKey.REGACCOUNTSLIST.toString()));
                                    // Each entry overwrites the text, so the last account in the
                                    // list sets the label, and an empty list clears it. Example:
                                    // entries with clear balances 100.00 and 250.00 show
                                    // "Available Balance : 250.00".
                                    for (int i = 0; i < json.length(); i++) {
                                        balance = "Available Balance : " + json.getJSONObject(i).getString(FieldKey.CLEARBALANCE.toString());
                                    }
                                    PrepaidMobileFragment.this.showBalance(balance);
                                } else {
                                    responseMessage = response.optString(FieldKey.RESPONSE.toString());
                                    billRequestTask.showShortToast(responseMessage);
                                }
                                break;
                        }
                    }

                    catch (JSONException jex) {
                        // A parse or runtime failure inside a branch is only logged under its
                        // service code, so the form stays at its current step with no message
                        // shown.
                        Log.w(serviceCode.toString(), jex.toString());
                    } catch (Exception ex) {
                        Log.w(serviceCode.toString(), ex.toString());
                    }
                } else {
                    // A refused payment may be tried again.
                    if (serviceCode == ServiceCode.MAKEPAYMENT) confirmButton.setEnabled(true);
                    PrepaidMobileFragment.this.showAlert(errorMessage, false);
                }
            }
        });
    }

    /**
     * Looks up every view and sets the starting state. The mobile input is cleared and labelled;
     * billers, circles, plan types, amount, balance and MPIN are hidden; the debit spinner and
     * Proceed are disabled; Confirm is hidden and disabled. rootView must already be inflated.
     */
    private void bindViews() {
        scrollView = (ScrollView) rootView.findViewById(ResourceIds2.scrollView1);
        scrollView.fullScroll(View.FOCUS_UP);

        authenticator1Label = (TextView) rootView.findViewById(ResourceIds2._txtViewAuthenticator1);
        authenticator1Input = (EditText) rootView.findViewById(ResourceIds2._txtAuthenticator1);
        authenticator2Input = (EditText) rootView.findViewById(ResourceIds2._txtAuthenticator2);
        authenticator3Input = (EditText) rootView.findViewById(ResourceIds2._txtAuthenticator3);
        rechargePlansList = (ListView) rootView.findViewById(R.id._lvRechargePlans);
        topupPlansList = (ListView) rootView.findViewById(R.id._lvTopupPlans);
        rechargePlansLabel = (TextView) rootView.findViewById(R.id._txtViewRechargePlans);
        topupPlansLabel = (TextView) rootView.findViewById(R.id._txtViewTopupPlans);

        authenticator1Input.setText("");
        authenticator1Label.setText("Mobile Number");
        authenticator1Input.setHint("Enter mobile number to recharge");

        billersLabel = (TextView) rootView.findViewById(ResourceIds2._txtViewBillers);
        billersLabel.setVisibility(View.GONE);

        billersSpinner = (jSpinner) rootView.findViewById(ResourceIds2._spnrBillers);
        // Spinners start disabled as well as hidden; setViewVisibility enables them when it shows
        // them.
        billersSpinner.setEnabled(false);
        setViewVisibility(billersSpinner, View.GONE);

        circlesLabel = (TextView) rootView.findViewById(ResourceIds2._txtViewCircles);
        circlesLabel.setVisibility(View.GONE);

        circlesSpinner = (jSpinner) rootView.findViewById(ResourceIds2._spnrCircles);
        circlesSpinner.setEnabled(false);
        setViewVisibility(circlesSpinner, View.GONE);

        planTypesLabel = (TextView) rootView.findViewById(ResourceIds2._txtViewPlanTypes);
        planTypesLabel.setVisibility(View.GONE);

        planTypesSpinner = (jSpinner) rootView.findViewById(ResourceIds2._spnrPlanTypes);
        planTypesSpinner.setEnabled(false);
        setViewVisibility(planTypesSpinner, View.GONE);

        debitAcLabel = (TextView) rootView.findViewById(ResourceIds2._txtViewDebitAc);
        debitAcSpinner = (jSpinner) rootView.findViewById(ResourceIds2._spnrDebitAc);
        debitAcSpinner.setEnabled(false);

        amountLabel = (TextView) rootView.findViewById(ResourceIds2._txtViewAmount);
        amountInput = (EditText) rootView.findViewById(ResourceIds2._txtAmount);
        amountLabel.setVisibility(View.GONE);
        amountInput.setVisibility(View.GONE);

        runningBalanceLabel = (TextView) rootView.findViewById(ResourceIds2._txtViewRunningBal);
        runningBalanceLabel.setVisibility(View.GONE);

        mpinLabel = (TextView) rootView.findViewById(ResourceIds2._txtViewMpin);
        mpinInput = (EditText) rootView.findViewById(ResourceIds2._txtMpin);
        mpinLabel.setVisibility(View.GONE);
        mpinInput.setVisibility(View.GONE);

        proceedButton = (LinearLayout) rootView.findViewById(ResourceIds2._btnProceed);
        confirmButton = (LinearLayout) rootView.findViewById(ResourceIds2._btnConfirm);
        proceedButton.setEnabled(false);
        confirmButton.setVisibility(View.GONE);
        confirmButton.setEnabled(false);
    }

    /**
     * Runs the change on the UI thread, at once when already on it and posted otherwise, so task
     * callbacks can call it. Spinners and LinearLayouts are enabled exactly when shown; text
     * views, EditText included, only change visibility; any other type is left alone. The jSpinner
     * test comes first, so it decides for a view matching more than one type.
     */
    public void setViewVisibility(final Object targetView, final int layout) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (targetView instanceof jSpinner) {
                    ((jSpinner) targetView).setEnabled((layout == View.VISIBLE) ? true : false);
                    ((jSpinner) targetView).setVisibility(layout);
                } else if (targetView instanceof TextView) {
                    ((TextView) targetView).setVisibility(layout);
                } else if (targetView instanceof LinearLayout) {
                    ((LinearLayout) targetView).setEnabled((layout == View.VISIBLE) ? true : false);
                    ((LinearLayout) targetView).setVisibility(layout);
                }
            }
        });
    }

    /**
     * The adapter is replaced on every call. Showing the list and hiding its label happen only
     * when the list is not yet visible; topup picks the top-up list, otherwise the recharge list.
     */
    public void showPlans(final SimpleAdapter arrayAdapter, final boolean topup) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (topup) {
                    topupPlansList.setAdapter(arrayAdapter);
                    if (topupPlansList.getVisibility() == View.VISIBLE) {
                        return;
                    } else {
                        topupPlansList.setVisibility(View.VISIBLE);
                        topupPlansLabel.setVisibility(View.GONE);
                    }
                } else {
                    rechargePlansList.setAdapter(arrayAdapter);
                    if (rechargePlansList.getVisibility() == View.VISIBLE) {
                        return;
                    } else {
                        rechargePlansList.setVisibility(View.VISIBLE);
                        rechargePlansLabel.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * With showOKCancel the dialog offers Confirm and Cancel, and Confirm moves the form to the
     * payment step. Without it there is only an OK button. Cancel and OK only close the dialog.
     */
    public void showAlert(final String message, final boolean showOKCancel) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        alertDialog.setTitle(StringRes.app_name);
        alertDialog.setIcon(DrawableRes.ic_launcher);

        alertDialog.setMessage(message);


        alertDialog.setCancelable(true);

        if (showOKCancel) {
            alertDialog.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Showing the debit spinner also enables it, and the focus order becomes
                    // account, then MPIN, then Confirm.
                    setViewVisibility(debitAcSpinner, View.VISIBLE);

                    setViewVisibility(debitAcLabel, View.VISIBLE);
                    debitAcSpinner.requestFocus();
                    debitAcSpinner.setNextFocusForwardId(mpinInput.getId());
                    setViewVisibility(mpinInput, View.VISIBLE);
                    setViewVisibility(mpinLabel, View.VISIBLE);

                    setViewVisibility(debitAcLabel, View.VISIBLE);
                    setViewVisibility(runningBalanceLabel, View.VISIBLE);
                    // Confirm is enabled here whatever account is later picked; the account pick
                    // can disable it again.
                    setViewVisibility(confirmButton, View.VISIBLE);
                    mpinInput.setNextFocusForwardId(confirmButton.getId());
                    // Hiding Proceed through setViewVisibility also disables it, so validation
                    // cannot be sent again from this step.
                    setViewVisibility(proceedButton, View.GONE);
                }
            });

            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        } else {
            alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }

        alertDialog.create().show();
    }

    /**
     * Fills the plan panel from a plan row using the keys of the validation reply. An empty or
     * absent field leaves its view's text as it was, except Rec_plan_id, which is always written
     * with its label.
     */
    public void showRechargePlan(final HashMap<String, String> details) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The panel is looked up in rootView on each call, so it must run after
                // onCreateView has inflated the form.
                RelativeLayout rechargeLayout = (RelativeLayout) rootView.findViewById(ResourceIds2._rechargeLayout);
                rechargeLayout.setVisibility(View.VISIBLE);
                TextView category = (TextView) rootView.findViewById(ResourceIds2._txtViewCategory);
                TextView talkTime = (TextView) rootView.findViewById(ResourceIds2._txtViewTalkTIme);
                TextView RecPlanId = (TextView) rootView.findViewById(ResourceIds2._txtViewAcPlanId);
                TextView validity = (TextView) rootView.findViewById(ResourceIds2._txtViewAcValidity);
                TextView description = (TextView) rootView.findViewById(ResourceIds2._txtViewAcDescription);
                TextView rechargeAmount = (TextView) rootView.findViewById(ResourceIds2._txtViewAcRechargeAmount);


                if (details.get("Category") != null && !details.get("Category").isEmpty()) {
                    category.setText("Category : " + details.get("Category"));
                }
                if (details.get("TalkTime") != null && !details.get("TalkTime").isEmpty()) {
                    talkTime.setText("Talktime : " + details.get("TalkTime"));
                }
                RecPlanId.setText("Rec_plan_id : " + details.get("Rec_plan_id"));

                if (details.get("Validity") != null && !details.get("Validity").isEmpty()) {
                    validity.setText("Validity : " + details.get("Validity"));
                }
                if (details.get("Description") != null && !details.get("Description").isEmpty()) {
                    description.setText(details.get("Description"));
                }
                if (details.get("RechargeAmount") != null && !details.get("RechargeAmount").isEmpty()) {
                    rechargeAmount.setText(details.get("RechargeAmount"));
                }
            }
        });
    }

    /**
     * Called from the balance reply; the label is set on the UI thread.
     */
    public void showBalance(final String balance) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runningBalanceLabel.setText(balance);
            }
        });
    }

    /**
     * Shows billRes as the dialog message above receiptView. For billers whose BBPS field is "Y"
     * the receipt also gets the network label and logo. OK takes the user to the payments screen
     * through MainActivity.
     */
    public void showReceipt(final String billRes) {

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        alertDialog.setTitle(StringRes.app_name);
        alertDialog.setIcon(DrawableRes
                .ic_launcher);

        // When receiptView is null the dialog shows only title, icon and OK, without billRes.
        if (receiptView != null) {
            if (selectedBiller.get("BBPS").toString().equals("Y")) {
                TextView BBPS = (TextView) receiptView.findViewById(ResourceIds2._txtViewBBPS);
                BBPS.setText("Bharat Bill Payment System");

                ImageView logoView = (ImageView) receiptView.findViewById(ResourceIds2._imgViewBBPS);
                logoView.setImageResource(R.drawable.index);
            }

            alertDialog.setMessage(billRes);

            alertDialog.setView(receiptView);
        }

        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            // Leaving through the payments item is the only exit the receipt offers besides
            // cancelling the dialog.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((MainActivity) getActivity()).navigateToItem(ResourceIds2.nav_payments);
            }
        });

        alertDialog.create().show();
    }

    /**
     * Swaps this form for the recharge tab screen inside frame_container and adds the swap to the
     * back stack, so Back returns here. The values the biller pick stored in AppSession let
     * onCreateView rebuild the form with the choices disabled.
     */
    public void openRechargeFragment() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Passes the current mobile and amount text; the category is always MOBILEPREPAID
                // here, whatever billerType holds.
                RechargeTabFragment rechargeTabFragment = newRechargeInstance(BillCategory.MOBILEPREPAID, selectedBillerId, authenticator1Input.getText().toString(), amountInput.getText().toString());
                transaction.replace(ResourceIds2.frame_container, rechargeTabFragment);
                transaction.addToBackStack(null);
                transaction.commit();

            }
        });
    }
}
