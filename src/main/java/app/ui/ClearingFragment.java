/*
 * Lists the cheques in clearing for one of the user's accounts, with a count and a rounded total.
 * onCreateView fills the account spinner from locally stored account records, filtered by their AO
 * value, and fills the type spinner with two fixed clearing types. Choosing an account records it.
 * Choosing a type starts ClearingLoadTask, which posts the account and the two-letter type to the
 * server and builds a list adapter while adding up the cheque count and amount in the fragment's
 * fields. onPostExecute hands the adapter to showTransactions, which rounds the total and
 * refreshes the list and both labels.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import jjit.jjit.com.jspinner.jSpinner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.AcmstRepository;
import app.core.ApiClient;
import app.core.AppSession;
import app.core.ServerResolver;
import app.core.ServerResolver.FieldKey;
import app.core.ServerResolver.ServiceCode;

public class ClearingFragment extends Fragment {

    ListView transactionsListView;
    TextView chequeCountText;
    TextView totalClearingText;

    jSpinner accountSpinner;
    jSpinner typeSpinner;

    JSONObject response;

    /**
     * Set by the account spinner's click handler. While it is empty, the type handler starts no
     * fetch.
     */
    String selectedAccount = "";
    /**
     * Holds the first two characters of the chosen type, IW or OW, which are sent as the clearing
     * type.
     */
    String selectedClearingType = "";

    /**
     * Running totals written by ClearingLoadTask as rows are parsed, reset in onPreExecute and
     * shown by showTransactions.
     */
    double totalClearing;
    int chequeCount;

    // builds the fragment's view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(LayoutIds.fragment_clearing, container, false);

        AppSession session = (BankingApplication) (getActivity().getApplicationContext());

        chequeCountText = rootView.findViewById(ResourceIds2._txtViewAcBalanceLayoutHeader);
        totalClearingText = rootView.findViewById(ResourceIds2._txtViewAcBalanceLayoutAvblBal);

        // Both labels read zero until the first fetch completes.
        chequeCountText.setText("No of Cheques : " + "0");
        totalClearingText.setText("Total Clearing : " + "0");

        // Bind ListView
        transactionsListView = rootView.findViewById(ResourceIds2._lvClearingList);

        // Bind account spinner
        accountSpinner = rootView.findViewById(ResourceIds2._spnrClearingAcList);

        // Fill up Account List in Spinner
        ArrayList<String> accList = new ArrayList<String>();
        // Account records come from the local store for the session's database and mobile id. Each
        // record is a map read here by its AO and AC keys.
        ArrayList<HashMap<String, String>> entries = new AcmstRepository().listAcmst(getActivity().getApplicationContext(),
                session.getDbName(), session.getMobileId());
        // Both branches apply the same test, so each record whose AO is 00, 01 or 04 adds its AC
        // account number, in stored order.
        for(int i =0; i<entries.size();i++) {
            HashMap<String, String> elements = entries.get(i);
            if (i == 0) {
                if (elements.get("AO").equals("00") ||
                        elements.get("AO").equals("01") ||
                        elements.get("AO").equals("04")) {
                    String acNumber = elements.get("AC").toString();
                    accList.add(acNumber);
                }
            }
            else {
                if (elements.get("AO").equals("00") ||
                        elements.get("AO").equals("01") ||
                        elements.get("AO").equals("04")) {
                    String acNumber = elements.get("AC").toString();
                    accList.add(acNumber);
                }
            }
        }

        final ArrayAdapter<String> adp = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, accList);
        accountSpinner.setAdapter(adp);
        accountSpinner.setSelection(0);

        // Fill up Clearing Type in Spinner
        typeSpinner = rootView.findViewById(ResourceIds2._spnrClearingType);

        // The first two characters of each entry are the code sent to the server, so a new type
        // must keep that prefix.
        final String clearingTypes[] = {"IW - Todays Debit Clg", "OW - Todays Credit Clg (Unclear)"};

        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, clearingTypes);
        typeSpinner.setAdapter(typeAdapter);

        // Only the type handler starts a fetch, so picking an account alone loads nothing; the
        // account has to be chosen before the type.
        accountSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedAccount = parent.getItemAtPosition(position).toString();
            }
        });

        typeSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, the second entry becomes OW.
                selectedClearingType = clearingTypes[position].toString();
                selectedClearingType = selectedClearingType.substring(0, 2);

                // The list is emptied before the new fetch, so rows for the previous account or
                // type do not stay on screen.
                transactionsListView.setAdapter(null);

                if (selectedAccount.toString().length()  > 0) {
                    if (selectedClearingType.toString().length() > 0) {
                        new ClearingLoadTask().execute("");
                    } else {
                        showError("Please select Clearing Type...!");
                    }
                } else {
                    showError("Please select proper Account...!");
                }
            }
        });

        return rootView;
    }

    public void showTransactions(final SimpleAdapter adapter) {
        transactionsListView.setAdapter(null);
        DecimalFormat df = new DecimalFormat("#.##");
        // Math.round drops the fraction before formatting, so the total becomes a whole number:
        // 300.5 rounds to 301 and is shown as 301.0.
        totalClearing = Double.valueOf(df.format(Math.round(totalClearing)));
        transactionsListView.setAdapter(adapter);
        chequeCountText.setText("No of Cheques : " + String.valueOf(chequeCount));
        totalClearingText.setText("Total Clearing : " + String.valueOf(totalClearing));
    }

    public void showError(final String message) {
        // Posting through runOnUiThread lets ClearingLoadTask call this from its background thread
        // while the toast is still shown on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                ((MainActivity) getActivity()).showShortToast(message);
            }
        });
    }

    public void showMessage(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                ((MainActivity) getActivity()).showShortToast(message);
            }
        });
    }

    private class ClearingLoadTask extends AsyncTask<String, Void, SimpleAdapter> {

        /**
         * Stays null unless the server reports True; a null adapter leaves the list empty.
         */
        SimpleAdapter adapter = null;
        @Override
        protected SimpleAdapter doInBackground(String... params) {

            AppSession session = (BankingApplication) (getActivity().getApplicationContext());
            ServerResolver server = new ServerResolver(session);

            try {
                JSONObject jsonData = new JSONObject();
                jsonData.put(FieldKey.JSONFUNCTIONCODE.toString(), ServiceCode.IOCHEQUES.toString());

                JSONObject jsonDataFinal = new JSONObject();
                jsonDataFinal.put("val1", jsonData.toString());

                JSONObject mainData = new JSONObject();
                mainData.put(FieldKey.MOBILEID.toString(), session.getMobileId());
                mainData.put(FieldKey.CUSTMOBILE.toString(), session.getCustomerMobile());
                mainData.put(FieldKey.IMEI1.toString(), session.getImei());
                mainData.put(FieldKey.ACNUMBER.toString(), selectedAccount);
                // The selected account and the two-letter clearing type are sent alongside the
                // device identifiers.
                mainData.put(FieldKey.CLGTYPE.toString(), selectedClearingType);
                jsonDataFinal.put("val2", mainData.toString());

                String serverUrl = server.resolveServerUrl();
                response = ApiClient.postEncrypted(getActivity(), session, serverUrl, jsonDataFinal, 5, 5);
                if (response != null) {
                    // The reply nests its payload as a JSON string under d, which is parsed again
                    // to reach the result, the message and the transaction list.
                    response = new JSONObject(response.getString("d").toString());
                    String result = response.getString(FieldKey.RESULT.toString());
                    String msgBody = response.getString(FieldKey.RESPONSE.toString());

                    if(result.equals("True")) {

                        // Parse the transaction list from the response
                        JSONArray trxList = new JSONArray(response.getString(FieldKey.TRXLIST.toString()).toString());

                        // add items to arraylist
                        ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();

                        for (int i = 0; i < trxList.length(); i++) {
                            JSONObject cheque = trxList.getJSONObject(i);

                            HashMap<String, String> row = new HashMap<String, String>();
                            // Each row holds the labelled display strings under the same keys as
                            // the reply fields.
                            row.put(FieldKey.TRXDETAILS.toString(), "Details : " + cheque.getString(FieldKey.TRXDETAILS.toString()));
                            row.put(FieldKey.INSTRUMENTNO.toString(), "Chq No : " + cheque.getString(FieldKey.INSTRUMENTNO.toString()));
                            row.put(FieldKey.TRXAMT.toString(), "Amount : " + cheque.getString(FieldKey.TRXAMT.toString()));

                            chequeCount++;
                            // The amount is also parsed as a double and added to the total. A
                            // non-numeric amount throws, which ends parsing through the catch and
                            // returns no adapter. With amounts 100.50 and 200, the count becomes 2
                            // and the total 300.5.
                            totalClearing = totalClearing + Double.valueOf(cheque.getString(FieldKey.TRXAMT.toString()));
                            items.add(row);
                        }

                        // keys used in hashmap
                        String[] flds = {FieldKey.INSTRUMENTNO.toString(), FieldKey.TRXDETAILS.toString(), FieldKey.TRXAMT.toString()};

                        // ids of views in ac_clearing_layout
                        int[] ids = {ResourceIds2._txtViewClearingIn1, ResourceIds2._txtViewClearingNarration, ResourceIds2._txtViewClearingAmt};

                        // Instantiating an adapter to store each items
                        adapter = new SimpleAdapter(getActivity().getApplicationContext(), items, LayoutIds.ac_clearing_layout, flds, ids);

                    }
                    else {
                        // A result other than True shows the server's own message as a toast and
                        // leaves the adapter null.
                        showMessage(msgBody);
                    }
                } else {
                    // When there is no reply at all, this fixed message is shown instead.
                    showError("Error while Communicating with Server...");
                }
            } catch (JSONException e) {
                Log.w("ClearingGet", e.toString());
            }
            catch (Exception ex) {
                Log.w("ClearingGet", ex.toString());
            }

            return adapter;
        }

        @Override
        protected void onPostExecute(SimpleAdapter adapter) {
            ((MainActivity) getActivity()).hideProgress();
            // After any failure this runs with a null adapter, which clears the list and shows
            // whatever totals were reached.
            showTransactions(adapter);
        }

        @Override
        protected void onPreExecute() {
            // totals cover only the current fetch
            chequeCount = 0;
            totalClearing = 0;
            ((MainActivity) getActivity()).showProgress("Fetching Transactions...\nPlease Wait for moment...");
        }
    }
}
