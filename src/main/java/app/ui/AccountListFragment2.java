/*
 * Shows a list of the customer's accounts and, when a row is tapped, fetches and displays that
 * account's contract details. onCreateView starts AccountsLoadTask. That task builds a two-part
 * request: "val1" holds the function code and "val2" holds the device and customer identifiers,
 * each as a serialized JSON string. It posts the request, unwraps the reply under "d", turns each
 * account into a row map, drops the flagged types and binds the rows through setAccountAdapter. A
 * tap builds a contract request into the shared request field and runs ContractDetailsTask, which
 * joins the reply fields with pipes for showAccountDialog.
 */
package app.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.ApiClient;
import app.core.AppSession;
import app.core.ServerResolver;
import app.core.ServerResolver.AccountType;
import app.core.ServerResolver.FieldKey;
import app.core.ServerResolver.ServiceCode;

public class AccountListFragment2 extends Fragment {

    /**
     * Both tasks overwrite this with the raw reply and then with the unwrapped payload, so it
     * holds whichever reply arrived last.
     */
    JSONObject response;
    /**
     * Shared by both tasks; ContractDetailsTask posts this field, not its execute argument, so it
     * must hold the contract request when that task runs.
     */
    JSONObject request;
    ListView accountList;
    /**
     * Set from the tapped row's display label, for example "TD - Term Deposit A/c", and passed to
     * showAccountDialog once the contract details arrive.
     */
    String accountType = "";
    String balance;
    /**
     * Result of the last contract lookup: a pipe-joined string, or "" after any failure.
     */
    String contractInfo = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(LayoutIds.fragment_deplist, container, false);

        accountList = (ListView) rootView.findViewById(ResourceIds2._lvAcListDep);

        // Captured by the click listener below to supply the mobile id, customer mobile and IMEI
        // for each contract request.
        BankingApplication bApplication = (BankingApplication) getActivity().getApplicationContext();

        // This empty object is only the execute argument; AccountsLoadTask builds and posts its
        // own request.
        request = new JSONObject();
        AccountsLoadTask accountsLoadTask = new AccountsLoadTask();
        accountsLoadTask.execute(request);

        accountList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row is one of the maps built in AccountsLoadTask, keyed by the AOTYPE,
                // ACNUMBER and CLEARBALANCE field keys.
                HashMap<String, String> selectedAccount = (HashMap<String, String>) ((SimpleAdapter) parent.getAdapter()).getItem(position);
                if (!selectedAccount.isEmpty()) {
                    try {

                        JSONObject jsonObject = new JSONObject();
                        // The function code goes into its own object and is stored under "val1" as
                        // a string, so the request nests JSON text inside JSON.
                        jsonObject.put(FieldKey.JSONFUNCTIONCODE.toString(), ServiceCode.GETCONTRACT.toString());

                        request = new JSONObject();
                        request.put("val1", jsonObject.toString());

                        jsonObject = new JSONObject();
                        jsonObject.put(FieldKey.MOBILEID.toString(), bApplication.getMobileId());
                        jsonObject.put(FieldKey.CUSTMOBILE.toString(), bApplication.getCustomerMobile());
                        jsonObject.put(FieldKey.IMEI1.toString(), bApplication.getImei());
                        // The account number is the only per-row value the server needs to find
                        // the contract.
                        jsonObject.put(FieldKey.ACNUMBER.toString(), selectedAccount.get(FieldKey.ACNUMBER.toString()));

                        balance = selectedAccount.get(FieldKey.BALANCE.toString());
                        accountType = selectedAccount.get(FieldKey.AOTYPE.toString());

                        request.put("val2", jsonObject.toString());

                        // The request field was rebuilt just above, and this task reads it
                        // directly, so the assignment must come before execute.
                        ContractDetailsTask contractDetailsTask = new ContractDetailsTask();
                        contractDetailsTask.execute(request);

                    } catch (JSONException jsone) {
                        Log.w("DepContract", jsone.toString());
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * All network work, parsing and UI updates happen in doInBackground; UI changes are posted to
     * the main thread, so the pre and post hooks are left empty.
     */
    private class AccountsLoadTask extends AsyncTask<JSONObject, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
        }

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            // This runs off the UI thread; a fragment detached before it runs loads nothing.
            if (getActivity() == null) return null;
            AppSession bApplication = (BankingApplication) getActivity().getApplicationContext();
            ServerResolver resolver = new ServerResolver(bApplication);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(FieldKey.JSONFUNCTIONCODE.toString(), ServiceCode.GETALLACCOUNTS.toString());

                request = new JSONObject();
                request.put("val1", jsonObject.toString());

                jsonObject = new JSONObject();
                jsonObject.put(FieldKey.MOBILEID.toString(), bApplication.getMobileId());
                jsonObject.put(FieldKey.IMEI1.toString(), bApplication.getImei());
                jsonObject.put(FieldKey.CUSTMOBILE.toString(), bApplication.getCustomerMobile());
                // Asks for term-deposit type accounts; the reply is still filtered by type code
                // below.
                jsonObject.put(FieldKey.AOTYPE.toString(), AccountType.TD.toString());

                request.put("val2", jsonObject.toString());

                // Returns null when no usable reply comes back, which leads to the generic refresh
                // error below.
                response = ApiClient.postEncrypted(getActivity(), bApplication, resolver.resolveServerUrl(), request, 5, 5);

                if (response != null) {
                    // The real payload is a JSON string under "d", so it is parsed a second time.
                    response = new JSONObject(response.getString("d").toString());

                    String result = response.getString(FieldKey.RESULT.toString());
                    String resposeMessage = response.getString(FieldKey.RESPONSE.toString());
                    // The match is case-sensitive: only the exact text "True" counts as success,
                    // and anything else shows the server's message.
                    if (result.equals("True")) {
                        // The account list also arrives as a string and has to be parsed into an
                        // array.
                        JSONArray jsonArray = new JSONArray(response.getString(FieldKey.ALLACCOUNTSLIST.toString()).toString());


                        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject account = jsonArray.getJSONObject(i);

                            String accountBalance = account.getString(FieldKey.CLEARBALANCE.toString());
                            // Drops the last three characters, so "1500.00" becomes "1500". A
                            // value shorter than three characters throws, and the outer Exception
                            // handler only logs it, so the whole list is abandoned without a
                            // toast.
                            accountBalance = accountBalance.substring(0, accountBalance.length() - 3);
                            Double balance = Double.valueOf(accountBalance);

                            // Flagged accounts are left out of the list
                            boolean omitIt = false;
                            HashMap<String, String> map = new HashMap<String, String>();
                            // Some deployments use their own set of account type codes
                            if (resolver.encodeBase64(bApplication.getDbName()).equals("ODFjNTYx\n")) {

                                // In this table, codes 08 to 10 are omitted. A code not listed
                                // leaves AOTYPE unset, and the row is still added with an empty
                                // type column.
                                switch (account.getString(FieldKey.AOTYPE.toString())) {
                                    case "05":
                                        map.put(FieldKey.AOTYPE.toString(), "SH - Share");
                                        break;
                                    case "06":
                                        map.put(FieldKey.AOTYPE.toString(), "VR - Vargani");
                                        break;
                                    case "07":
                                        map.put(FieldKey.AOTYPE.toString(), "PS - P S Fund");
                                        break;
                                    case "08":
                                        map.put(FieldKey.AOTYPE.toString(), "SL - SPL Loan");
                                        omitIt = true;
                                        break;
                                    case "09":
                                        map.put(FieldKey.AOTYPE.toString(), "JL - Jamin Loan");
                                        omitIt = true;
                                        break;
                                    case "10":
                                        map.put(FieldKey.AOTYPE.toString(), "VL - Vargani Loan");
                                        omitIt = true;
                                        break;
                                }
                            } else {
                                // In this table, only 02, 05 and 06 are kept, and 00, 01, 03 and
                                // 04 are dropped. Unlisted codes are kept with no type label.
                                switch (account.getString(FieldKey.AOTYPE.toString())) {
                                    case "00":
                                        map.put(FieldKey.AOTYPE.toString(), "SB - Saving A/c");
                                        omitIt = true;
                                        break;
                                    case "01":
                                        map.put(FieldKey.AOTYPE.toString(), "CA - Current A/c");
                                        omitIt = true;
                                        break;
                                    case "02":
                                        map.put(FieldKey.AOTYPE.toString(), "TD - Term Deposit A/c");
                                        break;
                                    case "03":
                                        map.put(FieldKey.AOTYPE.toString(), "TL - Term Loan A/c");
                                        omitIt = true;
                                        break;
                                    case "04":
                                        map.put(FieldKey.AOTYPE.toString(), "CC - Cash Credit A/c");
                                        omitIt = true;
                                        break;
                                    case "05":
                                        map.put(FieldKey.AOTYPE.toString(), "SH - Shares A/c");
                                        break;
                                    case "06":
                                        map.put(FieldKey.AOTYPE.toString(), "RD - Recurring Deposit A/c");
                                        break;
                                }
                            }

                            map.put(FieldKey.ACNUMBER.toString(), account.getString(FieldKey.ACNUMBER.toString()));
                            // The balance column is bound but always shown blank.
                            map.put(FieldKey.CLEARBALANCE.toString(), "");

                            if (omitIt == false) {
                                list.add(map);
                            }
                        }

                        // When every account is filtered out, no adapter is set and no message is
                        // shown, so the list stays as it was.
                        if (list.size() > 0) {
                            // The three keys bind in order to the type, number and balance text
                            // views of each row layout.
                            SimpleAdapter adapter = new SimpleAdapter(getActivity().getApplicationContext(), list, LayoutIds.ac_details_layout, new String[]{FieldKey.AOTYPE.toString(),
                                    FieldKey.ACNUMBER.toString(), FieldKey.CLEARBALANCE.toString()}, new int[]{ResourceIds2._txtViewAcDetailsLayoutAcType,
                                    ResourceIds2._txtViewAcDetailsLayoutAcNumber, ResourceIds2._txtViewAcDetailsLayoutAcBalance});
                            AccountListFragment2.this.setAccountAdapter(adapter);
                        }
                    } else {
                        showError(resposeMessage);
                    }
                } else {
                    showError("Error While Refreshing Data...!");
                }
            } catch (JSONException jsone) {
                // Only JSON errors show a toast; any other exception is only logged.
                showError("Error While Refreshing Data...!");
                Log.w("Landing Page", jsone.toString());
            } catch (Exception e) {
                Log.w("Landing Page", e.toString());
            }
            // Always null, because onPostExecute does nothing with the result.
            return null;
        }
    }

    /**
     * Called from the background thread, so the adapter is handed to the ListView on the UI
     * thread; this needs the fragment to still have an activity.
     */
    public void setAccountAdapter(final SimpleAdapter simpleAdapter) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                accountList.setAdapter(simpleAdapter);
            }
        });
    }

    /**
     * Shows the message as a short toast through MainActivity, posted to the UI thread so
     * background tasks can call it.
     */
    public void showError(final String error) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) getActivity()).showShortToast(error);
            }
        });
    }

    private class ContractDetailsTask extends AsyncTask<JSONObject, Void, String> {

        @Override
        protected void onPreExecute() {
            ((MainActivity) getActivity()).showProgress("Loading Contract Details...\nPlease Wait for moment...");
        }

        @Override
        protected void onPostExecute(String string) {
            ((MainActivity) getActivity()).hideProgress();
            // An empty string means the lookup failed, and its error toast has already been
            // posted, so no dialog opens.
            if (!string.isEmpty()) {
                ((MainActivity) getActivity()).showAccountDialog("CONT", null, accountType, string);
            }
        }

        @Override
        protected String doInBackground(JSONObject... params) {
            BankingApplication bApplication = (BankingApplication) getActivity().getApplicationContext();
            ServerResolver resolver = new ServerResolver(bApplication);
            // Cleared first, so a failed lookup returns "" and not the previous account's details.
            contractInfo = "";
            try {
                // Posts the shared request field, which the click handler filled just before
                // starting this task.
                response = ApiClient.postEncrypted(getActivity(), bApplication, resolver.resolveServerUrl(), request, 5, 5);

                if (response != null) {
                    response = new JSONObject(response.getString("d").toString());

                    String result = response.getString(FieldKey.RESULT.toString());
                    String responsemessage = response.getString(FieldKey.RESPONSE.toString());

                    if (result.equals("True")) {
                        // The contract details also arrive as a JSON string and are parsed into
                        // their own object.
                        response = new JSONObject(response.getString(FieldKey.CONTRACTDETAILS.toString()));
                        try {
                            String intRate = response.optString(FieldKey.INTERESTRATE.toString());
                            if (!intRate.isEmpty())
                                intRate = "(" + intRate + "p.a." + ")";
                            // Deposit contracts give six fields in this order: receipt date,
                            // amount, type and period, then maturity date and amount.
                            contractInfo = response.getString(FieldKey.RECEIPTDATE.toString()) + "|" + response.getString(FieldKey.RECEIPTAMT.toString()) + "|" +
                                    response.getString(FieldKey.RECEIPTTYPE.toString()) + "|" + response.getString(FieldKey.RECEIPTPERIOD.toString());
                            contractInfo = contractInfo + "|" + response.getString(FieldKey.MATURITYDATE.toString()) + "|" + response.getString(FieldKey.MATURITYAMT.toString());
                        } catch (JSONException jsone) {
                            // If any deposit field is missing, getString throws and the share
                            // format is used: quantity, certificate number and distinct number. If
                            // these fields are missing too, the outer catch returns "".
                            contractInfo = response.getString(FieldKey.SHRQTY.toString()) + "|" + response.getString(FieldKey.CERT_NO.toString()) + "|" + response.getString(FieldKey.DISTINCT_NO.toString());
                        }
                    } else {
                        // A failed result leaves contractInfo as "", so only the server's message
                        // toast appears.
                        showError(responsemessage);
                    }
                } else {
                    showError("Error while Communicating with Server...");
                }
            } catch (JSONException jsone) {
                contractInfo = "";
                Log.w("Error While Login", jsone.getMessage().toString());
            }
            // On a failed or empty response this is "", and no dialog is shown.
            return contractInfo;
        }
    }
}
