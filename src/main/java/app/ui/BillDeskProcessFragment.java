/*
 * Runs a bill-payment form for one biller category. It fetches the billers on start and lets the
 * user pick one. It then collects up to three biller-defined inputs and an amount, asks the server
 * to validate them, and finally takes a debit account and MPIN and sends the payment. Every server
 * call has the same body, a val1 JSON string naming the service code and a val2 JSON string of
 * parameters, and is sent through a BalanceFetchTask from createTask, whose callback switches on
 * that code. Fields appear step by step, as Enter handlers move from each input to the next and a
 * successful validation opens a dialog that reveals the payment fields. The biller maps, chosen
 * biller, selected account, current request and task live in fields that all these callbacks
 * share, and the key handlers read the details that the biller pick stored.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jjit.jjit.com.jspinner.jSpinner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.AcmstRepository;
import app.core.AppSession;
import app.core.ServerResolver;
import app.core.ServerResolver.BillCategory;
import app.core.ServerResolver.ServiceCode;

/**
 * Fields hold both the views found in setupViews and the state carried between request callbacks.
 * Each new request replaces requestType, requestJson and paymentTask, so these three describe only
 * the latest call.
 */
public class BillDeskProcessFragment extends Fragment {
    /**
     * Form layout inflated in onCreateView; setupViews and the biller pick look their views up in
     * it.
     */
    View rootView;
    /**
     * Receipt layout, inflated once without a parent and handed to each receipt dialog by
     * showReceipt.
     */
    View receiptView;
    /**
     * Body of the most recent request, rebuilt from scratch before every call.
     */
    JSONObject requestJson;
    ScrollView scrollView;
    TextView authenticatorTextView1, authenticatorTextView2, authenticatorTextView3,
            amountTextView, remarksTextView, debitTextView, runningBalTextView, mpinTextView, mpinEditText;
    EditText authenticatorEditText1, authenticatorEditText2, authenticatorEditText3,
            amountEditText, remarksEditText;
    jSpinner billerTypeSpinner, debitAcSpinner;
    LinearLayout proceedButton, confirmButton;
    /**
     * Latest task created; the callbacks show their toasts through it, so a toast goes through
     * whichever task was made last.
     */
    BalanceFetchTask paymentTask = null;
    /**
     * Set directly by newInstance and read back from the arguments bundle when the view is made,
     * as the framework recreates the fragment. It is used by the hint choice, every request and
     * the amount rules.
     */
    BillCategory billerType;
    /**
     * Both stay empty until a pick from the matching spinner sets them, and the requests send
     * whatever they hold at that moment.
     */
    String selectedAccount = "", billerId = "";
    /**
     * billersById maps each biller id to its detail map from the GETBILLERS reply. billerDetails
     * is the entry of the picked biller and stays null until a pick; the Enter handlers, the
     * validation reply and showReceipt read keys from it.
     */
    HashMap<String, Object> billerDetails = null, billersById = null;
    /**
     * Created when the first biller name is seen; a name that appears twice keeps the id of the
     * entry iterated last.
     */
    HashMap<String, String> billerNameToId = null;
    /**
     * Service code of the latest request, set just before that request's body is built.
     */
    ServiceCode requestType = null;

    /**
     * The string stored under _billertype must be one that BillCategory.of accepts, because
     * onCreateView replaces the field with the value parsed from it.
     */
    public static BillDeskProcessFragment newInstance(BillCategory billerType) {
        Bundle args = new Bundle();
        BillDeskProcessFragment fragment = new BillDeskProcessFragment();
        fragment.billerType = billerType;
        args.putString("_billertype", billerType.toString());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Finds every view and puts the form in its starting state. The biller spinner is enabled, the
     * authenticator inputs are hidden and empty, and the debit spinner is disabled. Amount,
     * remarks, balance and MPIN are hidden, proceed is disabled, and confirm is hidden and
     * disabled. Later steps reveal these through setViewVisibilityOnUi.
     */
    private void setupViews() {
        scrollView = (ScrollView) rootView.findViewById(ResourceIds2.scrollView1);
        // Starts the form scrolled to its top.
        scrollView.fullScroll(ScrollView.FOCUS_UP);
        billerTypeSpinner = (jSpinner) rootView.findViewById(ResourceIds2._spnrBillers);
        billerTypeSpinner.setEnabled(true);
        // Only these four categories get a hint here; for any other category no hint is set.
        if(billerType == BillCategory.MOBILEPREPAID || billerType == BillCategory.MOBILEPOSTPAID) {
            billerTypeSpinner.setHint("Mobile Operator");
        } else if (billerType == BillCategory.DTHRECHARGE) {
            billerTypeSpinner.setHint("DTH Operator");
        } else if (billerType == BillCategory.ELECTRICITYBILL) {
            billerTypeSpinner.setHint("Service Provider");
        }
        // Labels are cleared here and filled later from the picked biller's INPUT_LABEL values.
        authenticatorTextView1 = (TextView) rootView.findViewById(ResourceIds2._txtViewAuthenticator1);
        authenticatorTextView1.setText("");
        authenticatorEditText1 = (EditText) rootView.findViewById(ResourceIds2._txtAuthenticator1);
        authenticatorEditText1.setVisibility(View.GONE);
        authenticatorEditText1.setText("");
        authenticatorTextView2 = (TextView) rootView.findViewById(ResourceIds2._txtViewAuthenticator2);
        authenticatorTextView2.setText("");
        authenticatorEditText2 = (EditText) rootView.findViewById(ResourceIds2._txtAuthenticator2);
        authenticatorEditText2.setVisibility(View.GONE);
        authenticatorEditText2.setText("");
        authenticatorTextView3 = (TextView) rootView.findViewById(ResourceIds2._txtViewAuthenticator3);
        authenticatorTextView3.setText("");
        authenticatorEditText3 = (EditText) rootView.findViewById(ResourceIds2._txtAuthenticator3);
        authenticatorEditText3.setVisibility(View.GONE);
        authenticatorEditText3.setText("");
        debitTextView = (TextView) rootView.findViewById(ResourceIds2._txtViewDebitAc);
        debitAcSpinner = (jSpinner) rootView.findViewById(ResourceIds2._spnrDebitAc);
        // Stays disabled until the Confirm button of the validation dialog reveals it;
        // setViewVisibilityOnUi enables a jSpinner when it makes it visible.
        debitAcSpinner.setEnabled(false);
        amountTextView = (TextView) rootView.findViewById(ResourceIds2._txtViewAmount);
        amountEditText = (EditText) rootView.findViewById(ResourceIds2._txtAmount);
        amountTextView.setVisibility(View.GONE);
        amountEditText.setVisibility(View.GONE);
        remarksTextView = (TextView) rootView.findViewById(ResourceIds2._txtViewRemarks);
        remarksEditText = (EditText) rootView.findViewById(ResourceIds2._txtRemarks);
        remarksTextView.setVisibility(View.GONE);
        remarksEditText.setVisibility(View.GONE);
        runningBalTextView = (TextView) rootView.findViewById(ResourceIds2._txtViewRunningBal);
        runningBalTextView.setVisibility(View.GONE);
        mpinTextView = (TextView) rootView.findViewById(ResourceIds2._txtViewMpin);
        mpinEditText = (EditText) rootView.findViewById(ResourceIds2._txtMpin);
        mpinTextView.setVisibility(View.GONE);
        mpinEditText.setVisibility(View.GONE);
        proceedButton = (LinearLayout) rootView.findViewById(ResourceIds2._btnProceed);
        confirmButton = (LinearLayout) rootView.findViewById(ResourceIds2._btnConfirm);
        // Proceed starts disabled; the Enter handler that finishes the inputs shows and enables it
        // through setViewVisibilityOnUi.
        proceedButton.setEnabled(false);
        confirmButton.setVisibility(View.GONE);
        confirmButton.setEnabled(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Asks the server for this category's billers each time the fragment starts, but only when the
     * session id is non-empty; with an empty id no request goes out and the biller spinner gets no
     * adapter from this class.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (((BankingApplication) getActivity().getApplicationContext()).getSessionId().toString().length() > 0) {
            try {
                // val1 and val2 are put as JSON strings rather than nested objects, so the body is
                // an object with two string values; every request in this class uses this shape.
                JSONObject valObj1 = new JSONObject();
                requestType = ServerResolver.ServiceCode.GETBILLERS;
                valObj1.put(ServerResolver.FieldKey.JSONFUNCTIONCODE.toString(), requestType.toString());
                requestJson = new JSONObject();
                requestJson.put("val1", valObj1.toString());
                JSONObject valObj2 = new JSONObject();
                valObj2.put(ServerResolver.FieldKey.BILLERTYPE.toString(), billerType);
                requestJson.put("val2", valObj2.toString());
                paymentTask =  createTask(requestType);
                paymentTask.setRequestJson(requestJson);
                paymentTask.execute();
            } catch (JSONException jex) {
                paymentTask.showLongToast("There is a security issue while " +
                        "connecting to server...!, Encoding not supported. " +
                        "Please relaunch App to try again...!");
            }
        }
    }

    /**
     * Inflates the form, restores the category from the arguments, fills the debit account list
     * from the local account records, and wires the listeners for the account pick, proceed, MPIN
     * Enter and confirm. The biller spinner and the Enter handlers for the inputs are wired later,
     * when a successful GETBILLERS reply arrives in createTask.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragment_billdesk_process, container, false);
        receiptView = inflater.inflate(LayoutIds.billpay_receipt, null);
        billerType = BillCategory.of(getArguments().getString("_billertype"));
        setupViews();

        final  BankingApplication app = (BankingApplication) getActivity().getApplicationContext();
        List<String> accountList = new ArrayList<String>();
        // Account records come back as maps with string keys; AO, AC and YN are the keys this
        // class reads.
        ArrayList<HashMap<String, String>> acmstList = new AcmstRepository().listAcmst(getActivity().getApplicationContext(), app.getDbName(), app.getMobileId());
        for(int i = 0; i < acmstList.size(); i++) {
            HashMap<String, String> acInfo = acmstList.get(i);
            // An account is offered when its AO is 00 or 01, or when it is 04 and
            // getType04AccountFlag returns Y; no other record reaches the spinner.
            if(acInfo.get("AO").equals("00") || acInfo.get("AO").equals("01") ||
                    (acInfo.get("AO").equals("04") && app.getType04AccountFlag().equals("Y"))) {
                accountList.add(acInfo.get("AC").toString());
            }
        }
        ArrayAdapter<String> acAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, accountList);
        debitAcSpinner.setAdapter(acAdapter);
        // Picking an account sets selectedAccount, decides whether confirm is enabled, and asks
        // the server for that account's balance.
        debitAcSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                debitAcSpinner.setError(null);
                selectedAccount = parent.getItemAtPosition(position).toString();
                // The records are read again at pick time rather than reused from the list built
                // above.
                ArrayList<HashMap<String, String>> acmstList = new AcmstRepository().listAcmst(getActivity().getApplicationContext(), app.getDbName(), app.getMobileId());
                // The loop enables confirm on each record it passes. When it reaches the picked
                // account with YN equal to N, it disables confirm and stops. For records A with YN
                // Y and B with YN N, picking B ends disabled and picking A ends enabled. An empty
                // list leaves the button as it was.
                for(int i = 0; i < acmstList.size(); i++) {
                    HashMap<String, String> acInfo = acmstList.get(i);
                    if(acInfo.get("AC").equals(selectedAccount) && acInfo.get("YN").equals("N")) {
                        confirmButton.setEnabled(false);
                        break;
                    }
                    if(!confirmButton.isEnabled())
                        confirmButton.setEnabled(true);
                }

                try {
                    JSONObject valObj1 = new JSONObject();
                    // The reply is shown as the running balance by the GETACBALANCE case in
                    // createTask.
                    requestType = ServerResolver.ServiceCode.GETACBALANCE;
                    valObj1.put(ServerResolver.FieldKey.JSONFUNCTIONCODE.toString(), requestType.toString());
                    requestJson = new JSONObject();
                    requestJson.put("val1", valObj1.toString());
                    JSONObject valObj2 = new JSONObject();
                    // The balance request identifies the device and customer as well as the
                    // account number.
                    valObj2.put(ServerResolver.FieldKey.MOBILEID.toString(), app.getMobileId());
                    valObj2.put(ServerResolver.FieldKey.CUSTMOBILE.toString(), app.getCustomerMobile());
                    valObj2.put(ServerResolver.FieldKey.IMEI1.toString(), app.getImei());
                    valObj2.put(ServerResolver.FieldKey.ACNUMBER.toString(), selectedAccount);
                    requestJson.put("val2", valObj2.toString());
                    paymentTask = createTask(requestType);
                    paymentTask.setRequestJson(requestJson);
                    paymentTask.execute();
                } catch (JSONException jsonEx) {
                    Log.d("getBalance", jsonEx.toString());
                }
            }
        });

        // Proceed sends the biller id, the three authenticator fields, the amount and device info
        // for validation. An authenticator that was never revealed still holds the empty text
        // setupViews gave it.
        proceedButton.setOnClickListener(new View.OnClickListener() {
            // These listener fields are made once, when the listener is built; buildDeviceInfo
            // still runs on every click.
            final BankingApplication app = (BankingApplication) getActivity().getApplicationContext();
            ServerResolver resolver = new ServerResolver(app);
            @Override
            public void onClick(View v) {
                try {
                    JSONObject valObj1 = new JSONObject();
                    requestType = ServerResolver.ServiceCode.VALIDATEBEFOREPAY;
                    valObj1.put(ServerResolver.FieldKey.JSONFUNCTIONCODE.toString(), requestType.toString());
                    requestJson = new JSONObject();
                    requestJson.put("val1", valObj1.toString());
                    JSONObject valObj2 = new JSONObject();
                    valObj2.put(ServerResolver.FieldKey.BILLERTYPE.toString(), billerType.toString());
                    valObj2.put(ServerResolver.FieldKey.BILLERID.toString(), billerId);
                    // The Editable is written through its text when valObj2.toString() runs a few
                    // lines later, so the value sent is the field's text at the moment of the
                    // click.
                    valObj2.put(ServerResolver.FieldKey.AUTHENTICATOR1.toString(), authenticatorEditText1.getText());
                    valObj2.put(ServerResolver.FieldKey.AUTHENTICATOR2.toString(), authenticatorEditText2.getText());
                    valObj2.put(ServerResolver.FieldKey.AUTHENTICATOR3.toString(), authenticatorEditText3.getText());
                    valObj2.put(ServerResolver.FieldKey.BILLAMOUNT.toString(), amountEditText.getText());
                    valObj2.put(ServerResolver.FieldKey.FILLER.toString(), resolver.buildDeviceInfo());
                    requestJson.put("val2", valObj2.toString());
                    paymentTask = createTask(requestType);
                    paymentTask.setRequestJson(requestJson);
                    paymentTask.execute();
                } catch (JSONException jsonEx) {
                    Log.d("getBalance", jsonEx.toString());
                }
            }
        });

        // Enter in the MPIN field shows and focuses confirm, but only once some text is entered.
        // It leaves confirm disabled for an account the pick above blocked. The Enter key is
        // consumed either way.
        mpinEditText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    if(mpinEditText.getText().length() > 0) {
                        // Showing confirm here does not enable it; only the account pick and the
                        // dialog's Confirm change its enabled state.
                        confirmButton.setVisibility(View.VISIBLE);
                        confirmButton.requestFocus();
                    }
                    return true;
                }
                return false;
            }
        });

        // Confirm builds the payment from the account, MPIN, biller, the three inputs, the amount,
        // remarks and device info, and sends it under MAKEPAYMENT.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            final BankingApplication app = (BankingApplication) getActivity().getApplicationContext();
            ServerResolver resolver = new ServerResolver(app);
            @Override
            public void onClick(View v) {
                if(selectedAccount.isEmpty()) debitAcSpinner.requestFocus();
                AppSession app = (BankingApplication) getActivity().getApplicationContext();
                ServerResolver resolver = new ServerResolver(app);
                try {
                    JSONObject valObj1 = new JSONObject();
                    requestType = ServerResolver.ServiceCode.MAKEPAYMENT;
                    valObj1.put(ServerResolver.FieldKey.JSONFUNCTIONCODE.toString(), requestType.toString());
                    requestJson = new JSONObject();
                    requestJson.put("val1", valObj1.toString());
                    JSONObject valObj2 = new JSONObject();
                    valObj2.put(ServerResolver.FieldKey.MOBILEID.toString(), app.getMobileId());
                    // The PIN sent is the text typed into the MPIN field, for the server to check.
                    valObj2.put(ServerResolver.FieldKey.MOBILEPIN.toString(), mpinEditText.getText().toString());
                    valObj2.put(ServerResolver.FieldKey.CUSTMOBILE.toString(), app.getCustomerMobile());
                    valObj2.put(ServerResolver.FieldKey.IMEI1.toString(), app.getImei());
                    valObj2.put(ServerResolver.FieldKey.ACNUMBER.toString(), selectedAccount);
                    valObj2.put(ServerResolver.FieldKey.BILLERTYPE.toString(), billerType.toString());
                    valObj2.put(ServerResolver.FieldKey.BILLERID.toString(), billerId);
                    valObj2.put(ServerResolver.FieldKey.AUTHENTICATOR1.toString(), authenticatorEditText1.getText());
                    valObj2.put(ServerResolver.FieldKey.AUTHENTICATOR2.toString(), authenticatorEditText2.getText());
                    valObj2.put(ServerResolver.FieldKey.AUTHENTICATOR3.toString(), authenticatorEditText3.getText());
                    valObj2.put(ServerResolver.FieldKey.BILLAMOUNT.toString(), amountEditText.getText());
                    valObj2.put(ServerResolver.FieldKey.FILLER.toString(), resolver.buildDeviceInfo());
                    // Remarks go under TRXDETAILS; an empty field sends empty text.
                    valObj2.put(ServerResolver.FieldKey.TRXDETAILS.toString(), remarksEditText.getText());
                    requestJson.put("val2", valObj2.toString());
                    paymentTask = createTask(requestType);
                    paymentTask.setRequestJson(requestJson);
                    // Disabled while the payment is in flight, so a second tap sends no second one.
                    confirmButton.setEnabled(false);
                    paymentTask.execute();
                } catch (JSONException jsonEx) {
                    Log.d("getBalance", jsonEx.toString());
                }
            }
        });
        return rootView;
    }

    /**
     * Returns a task bound to one service code, and its callback switches on that captured code so
     * a single callback handles all four request kinds. A null result shows the error text in a
     * dialog. A JSONException or other exception thrown while handling a reply is logged under the
     * service name, and the screen is left as far as it got.
     */
    public BalanceFetchTask createTask(final ServiceCode service) {
        return new BalanceFetchTask(getActivity(), service, new BalanceFetchTask.ResultCallback() {
            @Override
            public void onResult(JSONObject result, String error) {
                if (result != null) {
                    try {
                        switch (service) {
                            case GETBILLERS: {
                                // Only the exact text True counts as success; a missing RESULT
                                // reads as empty and falls to the toast branch.
                                if(result.optString(ServerResolver.FieldKey.RESULT.toString()).equals("True")) {
                                    List<String> billerList = new ArrayList<String>();
                                    // The biller list arrives as a string that itself holds a JSON
                                    // array, so it is parsed a second time; if the key is missing,
                                    // getString throws and the catch below logs it.
                                    JSONArray billersJsArr = new JSONArray(result.getString(ServerResolver.FieldKey.BILLERLIST.toString()).toString());
                                    billersById = ServerResolver.parseResponseMap(billersJsArr);
                                    // Entries whose value is not a map are skipped. For a map only
                                    // BILLER_NAME is looked at, and an empty name leaves that
                                    // biller out of the list. The spinner order follows the map's
                                    // iteration order, not the order of the server's array.
                                    for(Map.Entry<String, Object> biller : billersById.entrySet()) {
                                        if(biller.getValue() instanceof HashMap) {
                                            for(Map.Entry<String, Object> billerMap : ((HashMap<String, Object>) biller.getValue()).entrySet()) {
                                                if(billerMap.getKey().equals("BILLER_NAME")) {
                                                    if(billerNameToId == null) billerNameToId = new HashMap<String, String>();
                                                    if(!billerMap.getValue().toString().isEmpty()) {
                                                        billerNameToId.put(billerMap.getValue().toString(), biller.getKey());
                                                        billerList.add(billerMap.getValue().toString());
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // The adapter is set only now, so the biller spinner has no
                                    // choices until this reply arrives.
                                    ArrayAdapter<String> billerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, billerList);
                                    billerTypeSpinner.setAdapter(billerAdapter);
                                    // Picking a biller fills label 1 and its hint and shows them.
                                    // Labels 2 and 3 are filled only when the label before them is
                                    // non-empty, and a BBPS biller gets the image. The spinner is
                                    // then locked, so the biller cannot change on this form.
                                    billerTypeSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View itemView,
                                                                int position, long id) {
                                            billerTypeSpinner.setError(null);
                                            String billerName = parent.getItemAtPosition(position).toString();
                                            // A name not in the map changes nothing.
                                            if(billerNameToId.containsKey(billerName)) {
                                                billerId = billerNameToId.get(billerName);
                                                billerDetails = (HashMap<String, Object>) billersById.get(billerId);
                                                authenticatorTextView1.setText(billerDetails.get("INPUT_LABEL1").toString());
                                                authenticatorEditText1.setHint(billerDetails.get("TOOLTIP1").toString());
                                                setViewVisibilityOnUi(authenticatorTextView1, View.VISIBLE);
                                                setViewVisibilityOnUi(authenticatorEditText1, View.VISIBLE);
                                                // Labels 2 and 3 get their text here but stay
                                                // hidden; the Enter handler of the input before each
                                                // one reveals it.
                                                if(billerDetails.get("INPUT_LABEL2").toString().length() > 0) {
                                                    authenticatorTextView2.setText(billerDetails.get("INPUT_LABEL2").toString());
                                                    authenticatorEditText2.setHint(billerDetails.get("TOOLTIP2").toString());
                                                    if(billerDetails.get("INPUT_LABEL3").toString().length() > 0) {
                                                        authenticatorTextView3.setText(billerDetails.get("INPUT_LABEL3").toString());
                                                        authenticatorEditText3.setHint(billerDetails.get("TOOLTIP3").toString());
                                                    }
                                                }
                                                if(billerDetails.get("BBPS").toString().equals("Y"))
                                                    ((ImageView) rootView.findViewById(ResourceIds2._imgViewBBPS)).setImageResource(R.drawable.index);
                                                billerTypeSpinner.setEnabled(false);
                                                // The keyboard is forced visible only when focus
                                                // actually moved to input 1.
                                                if (authenticatorEditText1.requestFocus()) {
                                                    getActivity().getWindow().setSoftInputMode(
                                                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                                }
                                            }
                                        }
                                    });

                                    // Enter on input 1 checks it against INPUT_VALIDATOR1, marks
                                    // an error on a mismatch, and stops there. On a match it goes
                                    // to input 2 when the biller has a second label. Otherwise it
                                    // goes to the amount for prepaid, for DTH or for a biller with
                                    // Capture_Amount Y, and straight to proceed in any other case.
                                    authenticatorEditText1.setOnKeyListener(new View.OnKeyListener() {
                                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                                            // If the event is a key-down event on the "enter" button
                                            if((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                                                // Perform action on key press
                                                if(authenticatorEditText1.getText().length() > 0) {
                                                    // The validator text comes from the biller details
                                                    // and is compiled on each Enter. matches() needs the
                                                    // whole entry to fit, so a validator of [0-9]{10}
                                                    // accepts 1234567890 but rejects 12345678901.
                                                    Pattern p = Pattern.compile(billerDetails.get("INPUT_VALIDATOR1").toString());
                                                    Matcher m = p.matcher(authenticatorEditText1.getText());
                                                    if(!m.matches()) {
                                                        authenticatorEditText1.setError("Invalid value");
                                                        return true;
                                                    }
                                                    if(billerDetails.get("INPUT_LABEL2").toString().isEmpty()) {
                                                        if (billerType == BillCategory.MOBILEPREPAID || billerType == BillCategory.DTHRECHARGE ||
                                                                billerDetails.get("Capture_Amount").toString().equals("Y")) {
                                                            setViewVisibilityOnUi(amountTextView, View.VISIBLE);
                                                            setViewVisibilityOnUi(amountEditText, View.VISIBLE);
                                                            // The forward focus target is set before focus is
                                                            // requested, so a later forward move from input 1
                                                            // also lands on the amount.
                                                            authenticatorEditText1.setNextFocusForwardId(ResourceIds2._txtAmount);
                                                            // When focus cannot move, the handler consumes Enter
                                                            // without forcing the keyboard.
                                                            if(!amountEditText.requestFocus()) {
                                                                return true;
                                                            }
                                                        } else {
                                                            // With no amount to collect, proceed is shown and
                                                            // enabled at once.
                                                            setViewVisibilityOnUi(proceedButton, View.VISIBLE);
                                                            proceedButton.requestFocus();
                                                            return true;
                                                        }
                                                    } else  {
                                                        setViewVisibilityOnUi(authenticatorTextView2, View.VISIBLE);
                                                        setViewVisibilityOnUi(authenticatorEditText2, View.VISIBLE);
                                                        authenticatorEditText1.setNextFocusForwardId(ResourceIds2._txtAuthenticator2);
                                                        if(!authenticatorEditText2.requestFocus()) {
                                                            return true;
                                                        }
                                                    }
                                                }
                                                // Reached after a successful focus move or with an
                                                // empty input; both force the keyboard visible and
                                                // consume Enter.
                                                getActivity().getWindow().setSoftInputMode(
                                                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                                return true;
                                            }
                                            return false;
                                        }
                                    });

                                    // Same steps as input 1, using INPUT_VALIDATOR2, and going on
                                    // to input 3 when INPUT_LABEL3 is non-empty.
                                    authenticatorEditText2.setOnKeyListener(new View.OnKeyListener() {
                                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                                            // If the event is a key-down event on the "enter" button
                                            if((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                                                // Perform action on key press
                                                if(authenticatorEditText2.getText().length() > 0) {
                                                    Pattern p = Pattern.compile(billerDetails.get("INPUT_VALIDATOR2").toString());
                                                    Matcher m = p.matcher(authenticatorEditText2.getText());
                                                    if(!m.matches()) {
                                                        authenticatorEditText2.setError("Invalid value");
                                                        return true;
                                                    }
                                                    if (billerDetails.get("INPUT_LABEL3").toString().isEmpty()) {
                                                        if (billerType == BillCategory.MOBILEPREPAID || billerType == BillCategory.DTHRECHARGE ||
                                                                billerDetails.get("Capture_Amount").toString().equals("Y")) {
                                                            setViewVisibilityOnUi(amountTextView, View.VISIBLE);
                                                            setViewVisibilityOnUi(amountEditText, View.VISIBLE);
                                                            if(!amountEditText.requestFocus()) {
                                                                return true;
                                                            }
                                                        } else {
                                                            setViewVisibilityOnUi(proceedButton, View.VISIBLE);
                                                            proceedButton.requestFocus();
                                                            return true;
                                                        }
                                                    } else  {
                                                        setViewVisibilityOnUi(authenticatorTextView3, View.VISIBLE);
                                                        setViewVisibilityOnUi(authenticatorEditText3, View.VISIBLE);
                                                        if(!authenticatorEditText3.requestFocus()) {
                                                            return true;
                                                        }
                                                    }
                                                }
                                                getActivity().getWindow().setSoftInputMode(
                                                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                                return true;
                                            }
                                            return false;
                                        }
                                    });

                                    // Input 3 is the last input, so after INPUT_VALIDATOR3 matches
                                    // only the choice between amount and proceed remains.
                                    authenticatorEditText3.setOnKeyListener(new View.OnKeyListener() {
                                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                                            // If the event is a key-down event on the "enter" button
                                            if((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                                                // Perform action on key press
                                                if(authenticatorEditText3.getText().length() > 0) {
                                                    Pattern p = Pattern.compile(billerDetails.get("INPUT_VALIDATOR3").toString());
                                                    Matcher m = p.matcher(authenticatorEditText3.getText());
                                                    if(!m.matches()) {
                                                        authenticatorEditText3.setError("Invalid value");
                                                        return true;
                                                    }
                                                    if (billerType == BillCategory.MOBILEPREPAID || billerType == BillCategory.DTHRECHARGE ||
                                                            billerDetails.get("Capture_Amount").toString().equals("Y")) {
                                                        setViewVisibilityOnUi(amountTextView, View.VISIBLE);
                                                        setViewVisibilityOnUi(amountEditText, View.VISIBLE);
                                                        if(!amountEditText.requestFocus()) {
                                                            return true;
                                                        }
                                                    } else {
                                                        setViewVisibilityOnUi(proceedButton, View.VISIBLE);
                                                        proceedButton.requestFocus();
                                                        return true;
                                                    }
                                                }
                                                getActivity().getWindow().setSoftInputMode(
                                                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                                return true;
                                            }
                                            return false;
                                        }
                                    });

                                    // Enter on the amount shows proceed only for a well-formed
                                    // amount; the key is consumed either way.
                                    amountEditText.setOnKeyListener(new View.OnKeyListener() {
                                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                                            // If the event is a key-down event on the "enter" button
                                            if((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                                                // Perform action on key press
                                                if(amountEditText.getText().length() > 0) {
                                                    // Accepts whole digits with no leading zero, or a
                                                    // single 0, optionally followed by a dot and exactly
                                                    // two digits. So 150, 0, 0.50 and 150.00 pass, while
                                                    // 05, 12.5 and 1,000 fail. No comma, sign or space
                                                    // is allowed.
                                                    String amountRegex = "^(([1-9]\\d{0,2}(\\d{3})*)|(([1-9]\\d*)?\\d))(\\.\\d\\d)?$";
                                                    Pattern p = Pattern.compile(amountRegex);
                                                    Matcher m = p.matcher(amountEditText.getText());
                                                    if(!m.matches()) {
                                                        amountEditText.setError("Invalid value");
                                                    } else {
                                                        setViewVisibilityOnUi(proceedButton, View.VISIBLE);
                                                        proceedButton.requestFocus();
                                                    }
                                                }
                                                return true;
                                            }
                                            return false;
                                        }
                                    });

                                    // Enter in remarks reveals and enables proceed, but only when
                                    // remarks hold text.
                                    remarksEditText.setOnKeyListener(new View.OnKeyListener() {
                                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                                            // If the event is a key-down event on the "enter" button
                                            if((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                                                // Perform action on key press
                                                if(remarksEditText.getText().length() > 0) {
                                                    setViewVisibilityOnUi(proceedButton, View.VISIBLE);
                                                    proceedButton.requestFocus();
                                                }
                                                return true;
                                            }
                                            return false;
                                        }
                                    });
                                } else {
                                    // On an unsuccessful biller fetch only the server's RESPONSE
                                    // text is shown, and none of the handlers above are attached.
                                    paymentTask.showShortToast(result.optString(ServerResolver.FieldKey.RESPONSE.toString()));
                                }
                                break;
                            }
                            // Success shows the server text with a Confirm choice that opens the
                            // payment step. Failure shows the text with only OK, and the form
                            // stays as it was.
                            case VALIDATEBEFOREPAY: {
                                String response = result.optString(ServerResolver.FieldKey.RESPONSE.toString());
                                if(result.optString(ServerResolver.FieldKey.RESULT.toString()).equals("True")) {
                                    showDialog(response + "\r\n" +
                                            "select confirm and then choose account to proceed", true);
                                    // For postpaid and electricity billers that capture an amount,
                                    // the amount field is enabled and focused again after
                                    // validation.
                                    if(billerDetails.get("Capture_Amount").toString().equals("Y") &&
                                            (billerType == BillCategory.MOBILEPOSTPAID ||
                                                billerType == BillCategory.ELECTRICITYBILL)) {
                                        amountEditText.setEnabled(true);
                                        amountEditText.requestFocus();
                                    }
                                } else {
                                    showDialog(response, false);
                                }
                                break;
                            }
                            // A True result shows the BILLRECEIPT text and anything else shows the
                            // RESPONSE text. Both go through the same receipt dialog, whose OK
                            // leaves for the payments screen.
                            case MAKEPAYMENT: {
                                String response = "";
                                if (result.optString(ServerResolver.FieldKey.RESULT.toString()).equals("True")) {
                                    response = result.optString(ServerResolver.FieldKey.BILLRECEIPT.toString());

                                } else {
                                    response = result.optString(ServerResolver.FieldKey.RESPONSE.toString());
                                }
                                showReceipt(response);
                                break;
                            }
                            case GETACBALANCE: {
                                if(result.optString(ServerResolver.FieldKey.RESULT.toString()).equals("True")) {
                                    String clearBalance = "";
                                    // The account list also arrives as a string holding a JSON
                                    // array and is parsed again here.
                                    JSONArray acmstJsArr = new JSONArray(result.getString(ServerResolver.FieldKey.REGACCOUNTSLIST.toString()).toString());
                                    // Each pass overwrites the text, so the last entry wins:
                                    // entries with balances 100.00 then 250.00 show Available
                                    // Balance : 250.00. An empty array leaves the text empty.
                                    for(int i = 0; i < acmstJsArr.length(); i++) {
                                        clearBalance = "Available Balance : " + acmstJsArr.getJSONObject(i).getString(ServerResolver.FieldKey.CLEARBALANCE.toString());
                                    }
                                    setRunningBalance(clearBalance);
                                } else {
                                    paymentTask.showShortToast(result.optString(ServerResolver.FieldKey.RESPONSE.toString()));
                                }
                                break;
                            }

                        }
                    } catch (JSONException ex) {
                        Log.w(service.toString(), ex.toString());
                    } catch (Exception ex) {
                        Log.w(service.toString(), ex.toString());
                    }
                } else {
                    // A refused payment may be tried again.
                    if (service == ServiceCode.MAKEPAYMENT) confirmButton.setEnabled(true);
                    showDialog(error, false);
                }
            }
        });
    }

    /**
     * Posts the change with runOnUiThread, which runs it at once on the UI thread and queues it
     * from any other thread. A jSpinner or LinearLayout is also enabled when made visible and
     * disabled otherwise. A TextView, including an EditText, only changes visibility, and any
     * other type is ignored. jSpinner is tested first, so a jSpinner always gets the enable step.
     */
    public void setViewVisibilityOnUi(final Object view, final int visibility) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    if (view instanceof jSpinner) {
                        ((jSpinner) view).setEnabled(visibility == View.VISIBLE ? true : false);
                        ((jSpinner) view).setVisibility(visibility);
                    } else if (view instanceof TextView) {
                        ((TextView) view).setVisibility(visibility);
                    } else if (view instanceof LinearLayout) {
                        ((LinearLayout) view).setEnabled(visibility == View.VISIBLE ? true : false);
                        ((LinearLayout) view).setVisibility(visibility);
                    }
            }
        });
    }

    /**
     * With proceed set, the dialog offers Confirm, which opens the payment step, and Cancel, which
     * does nothing. Without it the dialog offers only OK. Either dialog can be dismissed with
     * back.
     */
    public void showDialog(String message, boolean proceed) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(StringRes.app_name);
        alertDialogBuilder.setIcon(DrawableRes.ic_launcher);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(true);
        if(proceed) {
            alertDialogBuilder.setPositiveButton("Confirm",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    // Confirm reveals remarks, the debit account, MPIN, balance and confirm, and
                    // hides and disables proceed. Forward focus is chained from remarks to the
                    // account spinner, then to MPIN, then to confirm.
                    setViewVisibilityOnUi(remarksEditText, View.VISIBLE);
                    setViewVisibilityOnUi(remarksTextView, View.VISIBLE);
                    // This is where the debit spinner first becomes enabled, through the jSpinner
                    // branch of setViewVisibilityOnUi.
                    setViewVisibilityOnUi(debitAcSpinner, View.VISIBLE);
                    setViewVisibilityOnUi(debitTextView, View.VISIBLE);
                    remarksEditText.requestFocus();
                    remarksEditText.setNextFocusForwardId(debitAcSpinner.getId());
                    debitAcSpinner.setNextFocusForwardId(mpinEditText.getId());
                    setViewVisibilityOnUi(mpinEditText, View.VISIBLE);
                    setViewVisibilityOnUi(mpinTextView, View.VISIBLE);
                    setViewVisibilityOnUi(debitTextView, View.VISIBLE);
                    setViewVisibilityOnUi(runningBalTextView, View.VISIBLE);
                    // Confirm is shown and enabled here whatever the account; a later account pick
                    // whose record has YN equal to N disables it again.
                    setViewVisibilityOnUi(confirmButton, View.VISIBLE);
                    mpinEditText.setNextFocusForwardId(confirmButton.getId());
                    setViewVisibilityOnUi(proceedButton, View.GONE);
                }
            });

            alertDialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                }
            });
        } else {
            alertDialogBuilder.setNegativeButton("OK",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show alert
        alertDialog.show();
    }

    /**
     * Sets the balance text on the UI thread; an empty string clears it.
     */
    public void setRunningBalance(final String clearBalance) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runningBalTextView.setText(clearBalance);
            }
        });
    }

    /**
     * Builds the receipt dialog around receiptView, adding the BBPS label and image when the
     * picked biller's BBPS flag is Y. The message and the view are set only while receiptView is
     * non-null.
     */
    public void showReceipt(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(StringRes.app_name);
        alertDialogBuilder.setIcon(DrawableRes.ic_launcher);
        if(receiptView != null) {
            if(billerDetails.get("BBPS").toString().equals("Y")) {
                ((TextView) receiptView.findViewById(ResourceIds2._txtViewBBPS)).setText("Bharat Bill Payment System");
                ((ImageView) receiptView.findViewById(ResourceIds2._imgViewBBPS)).setImageResource(R.drawable.index);
            }
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setView(receiptView);
        }
        alertDialogBuilder.setCancelable(true);

        // OK moves MainActivity to the payments item, leaving this form.
        alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                ((MainActivity) getActivity()).navigateToItem(ResourceIds2.nav_payments);
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        // show alert
        alertDialog.show();
    }
}
