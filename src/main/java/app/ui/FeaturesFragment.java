/*
 * Shows a menu of account features. For four of them it builds a JSON request from the session and
 * the active account record, posts it with FetchDetailsTask and displays the reply. onCreateView
 * finds the buttons, sets their visibility by server type and wires their listeners: two listeners
 * swap in other fragments, one backs up the database, and four fill the shared fields requestType,
 * accountType and requestJson before starting a task. The task posts in the background, then on
 * the UI thread unwraps the reply and, by requestType, shows a balance dialog, deletes the local
 * database or lists a statement. Those shared fields are read when the reply arrives, so they hold
 * the values of the latest click.
 */
package app.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.AcmstRepository;
import app.core.ApiClient;
import app.core.AppSession;
import app.core.DatabaseBackup;
import app.core.ServerResolver;

public class FeaturesFragment extends android.support.v4.app.Fragment {
    RelativeLayout clearingButton, backupButton, impsBalanceButton, impsMiniStatButton, impsCbsStatButton, cancelMmidButton, dashboardButton;
    /**
     * requestType chooses the branch taken in onPostExecute. accountType keeps its last value when
     * an account code matches no case. clearBalance is set only by a successful IMPSBAL reply, so
     * a statement dialog receives "" until a balance has been fetched.
     */
    String requestType, clearBalance = "", accountType = "";
    /**
     * requestJson is rebuilt by each feature click. resultJson first holds the raw reply and then,
     * in onPostExecute, the object parsed from its d field.
     */
    JSONObject requestJson, resultJson;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_features, container, false);
        // Declared final so the click listeners below can use it; the session values such as
        // mobile id and PIN are read when a button is clicked, not when the view is built.
        final BankingApplication app = (BankingApplication) getActivity().getApplicationContext();
        clearingButton = (RelativeLayout) rootView.findViewById(R.id._btnClearing);
        clearingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClearingFragment clearingFragment = new ClearingFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_container, clearingFragment);
                // addToBackStack(null) lets the Back key undo the replace and show this menu
                // again.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        backupButton = (RelativeLayout) rootView.findViewById(R.id._btnBackup);
        impsBalanceButton = (RelativeLayout) rootView.findViewById(R.id._btnIMPSBalance);
        impsMiniStatButton = (RelativeLayout) rootView.findViewById(R.id._btnIMPSMiniStat);
        impsCbsStatButton = (RelativeLayout) rootView.findViewById(R.id._btnIMPSCbsStat);
        cancelMmidButton = (RelativeLayout) rootView.findViewById(R.id._btnCancelMMID);
        dashboardButton = (RelativeLayout) rootView.findViewById(R.id._btnDashboard);

        // Visibility is set explicitly in both branches, so the layout's own default does not
        // decide it.
        if (!app.isProduction()) {
            backupButton.setVisibility(View.VISIBLE);
            impsBalanceButton.setVisibility(View.VISIBLE);
            impsMiniStatButton.setVisibility(View.VISIBLE);
            impsCbsStatButton.setVisibility(View.VISIBLE);
            cancelMmidButton.setVisibility(View.VISIBLE);
        } else {
            // Only the production server hides the backup, balance, statement and MMID-cancel
            // buttons; a test server shows them.
            backupButton.setVisibility(View.GONE);
            impsBalanceButton.setVisibility(View.GONE);
            impsMiniStatButton.setVisibility(View.GONE);
            impsCbsStatButton.setVisibility(View.GONE);
            cancelMmidButton.setVisibility(View.GONE);

        }

        // Hidden whatever the server type, so its listener below runs only if something makes the
        // button visible again.
        dashboardButton.setVisibility(View.GONE);

        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The application object is cast to BankingApplication but held as AppSession, so
                // BankingApplication must be assignable to it; this local shadows the outer app.
                AppSession app = (BankingApplication) getActivity().getApplicationContext();
                DatabaseBackup backup = new DatabaseBackup();
                // Backs up the database named by the session's getDbName, the same name the
                // account lookups below use.
                backup.backupDatabase(getActivity().getApplicationContext(), app.getDbName());
            }
        });
        impsBalanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Set before the request is built, so the task's onPostExecute later takes the
                    // balance branch.
                    requestType = "IMPSBAL";
                    AcmstRepository database = new AcmstRepository();
                    // Loads the active account record; getAc and getAo below read from it, so this
                    // call must come first.
                    database.loadActiveAcmst(getActivity().getApplicationContext(), app.getDbName());
                    JSONObject val1 = new JSONObject();
                    // The outer request carries val1 and val2 as strings holding serialized JSON,
                    // not as nested objects; val1 only names the transaction service code.
                    val1.put(ServerResolver.FieldKey.JSONFUNCTIONCODE.toString(), ServerResolver.ServiceCode.TRANSACTION.toString());
                    requestJson = new JSONObject();
                    requestJson.put("val1", val1.toString());
                    JSONObject val2 = new JSONObject();
                    val2.put(ServerResolver.FieldKey.MOBILEID.toString(), app.getMobileId());
                    val2.put(ServerResolver.FieldKey.MOBILEPIN.toString(), app.getMpin());
                    val2.put(ServerResolver.FieldKey.CUSTMOBILE.toString(), app.getCustomerMobile());
                    val2.put(ServerResolver.FieldKey.IMEI1.toString(), app.getImei());
                    val2.put(ServerResolver.FieldKey.ACNUMBER.toString(), database.getAc());
                    val2.put(ServerResolver.FieldKey.TRXTYPE.toString(), ServerResolver.PaymentMode.IMPSBALANCEENQUIERY.toString());
                    // Maps the two-digit account code to the label passed to the dialogs, for
                    // example "02" gives "TD". Any other code leaves accountType at its previous
                    // value, which is "" on the first click.
                    switch (database.getAo()) {
                        case "00":
                            accountType = "SB";
                            break;
                        case "01":
                            accountType = "CA";
                            break;
                        case "02":
                            accountType = "TD";
                            break;
                        case "03":
                            accountType = "TL";
                            break;
                        case "04":
                            accountType = "CC";
                            break;
                    }
                    requestJson.put("val2", val2.toString());
                    // Each click starts a new task instance, since an AsyncTask can be executed
                    // only once.
                    new FetchDetailsTask().execute(requestJson);
                } catch (JSONException je) {
                    // A JSON failure while building is only logged; execute is never reached, so
                    // no progress is shown and nothing is sent.
                    Log.w("AcExtract", je.toString());
                }
            }
        });
        impsMiniStatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Same request as the balance button except for requestType and TRXTYPE; any
                    // reply that is neither IMPSBAL nor CANCELMMID is rendered as a statement
                    // list.
                    requestType = "IMPSMINISTAT";
                    AcmstRepository database = new AcmstRepository();
                    database.loadActiveAcmst(getActivity().getApplicationContext(), app.getDbName());
                    JSONObject val1 = new JSONObject();
                    val1.put(ServerResolver.FieldKey.JSONFUNCTIONCODE.toString(), ServerResolver.ServiceCode.TRANSACTION.toString());
                    requestJson = new JSONObject();
                    requestJson.put("val1", val1.toString());
                    JSONObject val2 = new JSONObject();
                    val2.put(ServerResolver.FieldKey.MOBILEID.toString(), app.getMobileId());
                    val2.put(ServerResolver.FieldKey.MOBILEPIN.toString(), app.getMpin());
                    val2.put(ServerResolver.FieldKey.CUSTMOBILE.toString(), app.getCustomerMobile());
                    val2.put(ServerResolver.FieldKey.IMEI1.toString(), app.getImei());
                    val2.put(ServerResolver.FieldKey.ACNUMBER.toString(), database.getAc());
                    val2.put(ServerResolver.FieldKey.TRXTYPE.toString(), ServerResolver.PaymentMode.IMPSMINISTATEMENT.toString());
                    switch (database.getAo()) {
                        case "00":
                            accountType = "SB";
                            break;
                        case "01":
                            accountType = "CA";
                            break;
                        case "02":
                            accountType = "TD";
                            break;
                        case "03":
                            accountType = "TL";
                            break;
                        case "04":
                            accountType = "CC";
                            break;
                    }
                    requestJson.put("val2", val2.toString());
                    new FetchDetailsTask().execute(requestJson);
                } catch (JSONException je) {
                    Log.w("AcExtract", je.toString());
                }
            }
        });
        impsCbsStatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Differs from the mini statement only in TRXTYPE and requestType; both
                    // replies go through the same statement branch in onPostExecute.
                    requestType = "IMPSCBSSTAT";
                    AcmstRepository database = new AcmstRepository();
                    database.loadActiveAcmst(getActivity().getApplicationContext(), app.getDbName());
                    JSONObject val1 = new JSONObject();
                    val1.put(ServerResolver.FieldKey.JSONFUNCTIONCODE.toString(), ServerResolver.ServiceCode.TRANSACTION.toString());
                    requestJson = new JSONObject();
                    requestJson.put("val1", val1.toString());
                    JSONObject val2 = new JSONObject();
                    val2.put(ServerResolver.FieldKey.MOBILEID.toString(), app.getMobileId());
                    val2.put(ServerResolver.FieldKey.MOBILEPIN.toString(), app.getMpin());
                    val2.put(ServerResolver.FieldKey.CUSTMOBILE.toString(), app.getCustomerMobile());
                    val2.put(ServerResolver.FieldKey.IMEI1.toString(), app.getImei());
                    val2.put(ServerResolver.FieldKey.ACNUMBER.toString(), database.getAc());
                    val2.put(ServerResolver.FieldKey.TRXTYPE.toString(), ServerResolver.PaymentMode.IMPSMINISTATEMENTCBS.toString());
                    switch (database.getAo()) {
                        case "00":
                            accountType = "SB";
                            break;
                        case "01":
                            accountType = "CA";
                            break;
                        case "02":
                            accountType = "TD";
                            break;
                        case "03":
                            accountType = "TL";
                            break;
                        case "04":
                            accountType = "CC";
                            break;
                    }
                    requestJson.put("val2", val2.toString());
                    new FetchDetailsTask().execute(requestJson);
                } catch (JSONException je) {
                    Log.w("AcExtract", je.toString());
                }
            }
        });
        cancelMmidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A successful reply to this request deletes the local database file in
                    // onPostExecute.
                    requestType = "CANCELMMID";
                    AcmstRepository database = new AcmstRepository();
                    database.loadActiveAcmst(getActivity().getApplicationContext(), app.getDbName());
                    JSONObject val1 = new JSONObject();
                    val1.put(ServerResolver.FieldKey.JSONFUNCTIONCODE.toString(), ServerResolver.ServiceCode.TRANSACTION.toString());
                    requestJson = new JSONObject();
                    requestJson.put("val1", val1.toString());
                    JSONObject val2 = new JSONObject();
                    val2.put(ServerResolver.FieldKey.MOBILEID.toString(), app.getMobileId());
                    val2.put(ServerResolver.FieldKey.MOBILEPIN.toString(), app.getMpin());
                    val2.put(ServerResolver.FieldKey.CUSTMOBILE.toString(), app.getCustomerMobile());
                    val2.put(ServerResolver.FieldKey.IMEI1.toString(), app.getImei());
                    val2.put(ServerResolver.FieldKey.ACNUMBER.toString(), database.getAc());
                    val2.put(ServerResolver.FieldKey.TRXTYPE.toString(), ServerResolver.PaymentMode.IMPSCANCELMMID.toString());
                    switch (database.getAo()) {
                        case "00":
                            accountType = "SB";
                            break;
                        case "01":
                            accountType = "CA";
                            break;
                        case "02":
                            accountType = "TD";
                            break;
                        case "03":
                            accountType = "TL";
                            break;
                        case "04":
                            accountType = "CC";
                            break;
                    }
                    requestJson.put("val2", val2.toString());
                    new FetchDetailsTask().execute(requestJson);
                } catch (JSONException je) {
                    Log.w("AcExtract", je.toString());
                }
            }
        });

        dashboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like the clearing button, replaces the frame content and keeps this menu on the
                // back stack.
                DashboardFragment dashboardFragment = new DashboardFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_container, dashboardFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        return rootView;
    }

    /**
     * Runs one request per execute call, showing progress first, posting in the background, then
     * showing the result on the UI thread. The task reaches the fragment's fields directly, and
     * stops before sending or showing once the fragment is detached.
     */
    private class FetchDetailsTask extends AsyncTask<JSONObject, Void, JSONObject> {
        /**
         * Built only for statement replies and kept on this task instance; it stays null for the
         * other request types.
         */
        SimpleAdapter adapter = null;

        @Override
        protected void onPreExecute() {
            ((MainActivity) getActivity()).showProgress("Loading Details....!");
        }

        @Override
        protected JSONObject doInBackground(JSONObject... requests) {
            // A fragment detached before this runs sends nothing.
            if (getActivity() == null) return null;
            BankingApplication app = (BankingApplication) getActivity().getApplicationContext();
            ServerResolver serverResolver = new ServerResolver(app);
            // The request sent is the requests argument, the one its click built, not the field
            // requestJson that a later click overwrites.
            // The two trailing 5s are passed through to ApiClient unchanged.
            resultJson = ApiClient.postEncrypted(getActivity().getApplicationContext(), app, serverResolver.resolveServerUrl(), requests[0], 5, 5);
            // The raw reply is also stored in resultJson, though onPostExecute overwrites that
            // field from its argument before reading it.
            return resultJson;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // A fragment detached while the request ran shows nothing, since every branch below
            // needs getActivity.
            if (getActivity() == null) return;
            resultJson = result;
            try {
                if (resultJson != null) {
                    // The reply wraps its payload as a JSON string under "d", so it is parsed a
                    // second time; a missing d throws JSONException and lands in the catch below.
                    resultJson = new JSONObject(resultJson.getString("d").toString());
                    String transactionStatus = resultJson.getString(ServerResolver.FieldKey.RESULT.toString());
                    String transactionRemarks = resultJson.getString(ServerResolver.FieldKey.RESPONSE.toString());
                    // Only the exact string "True" counts as success; "true" or any other value
                    // shows the RESPONSE text as a toast.
                    if (transactionStatus.equals("True")) {
                        // requestType is read now, so it names the latest click even if this task
                        // was started by an earlier one.
                        if (requestType.equals("IMPSBAL")) {
                            clearBalance = resultJson.getString(ServerResolver.FieldKey.CLEARBALANCE.toString());
                            ((MainActivity) getActivity()).showBalanceDialog("IMPSBAL", accountType, clearBalance);
                        } else if (requestType.equals("CANCELMMID")) {
                            BankingApplication app = (BankingApplication) getActivity().getApplicationContext();
                            // The file name is "jMobile" plus getDbName plus ".db"; for example a
                            // dbName of "X" removes jMobileX.db through the context returned by
                            // getContext.
                            app.getContext().deleteDatabase("jMobile" + app.getDbName() + ".db");
                            ((MainActivity) getActivity()).showLongToast("MMID Cancellation successful");
                        } else {
                            // TRXLIST also arrives as a string holding a JSON array. Each item
                            // must carry all four keys, or getString throws and the whole reply is
                            // reported as a communication error; an empty array still opens the
                            // dialog with no rows.
                            JSONArray statementValues = new JSONArray(resultJson.getString(ServerResolver.FieldKey.TRXLIST.toString()).toString());
                            ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
                            for (int i = 0; i < statementValues.length(); i++) {
                                JSONObject item = statementValues.getJSONObject(i);
                                HashMap<String, String> row = new HashMap<String, String>();
                                row.put(ServerResolver.FieldKey.TRXDATE.toString(), item.getString(ServerResolver.FieldKey.TRXDATE.toString()));
                                row.put(ServerResolver.FieldKey.TRXDETAILS.toString(), item.getString(ServerResolver.FieldKey.TRXDETAILS.toString()));
                                row.put(ServerResolver.FieldKey.INSTRUMENTNO.toString(), item.getString(ServerResolver.FieldKey.INSTRUMENTNO.toString()));
                                row.put(ServerResolver.FieldKey.TRXAMT.toString(), item.getString(ServerResolver.FieldKey.TRXAMT.toString()));
                                data.add(row);
                            }
                            // from and to pair up by position: date fills the date view, details
                            // the narration view, instrument number the In1 view and amount the
                            // amount view of ac_extract_layout.
                            String[] from = {ServerResolver.FieldKey.TRXDATE.toString(), ServerResolver.FieldKey.TRXDETAILS.toString(), ServerResolver.FieldKey.INSTRUMENTNO.toString(), ServerResolver.FieldKey.TRXAMT.toString()};
                            int[] to = {R.id._txtViewAcExtractDate, R.id._txtViewAcExtractNarration, R.id._txtViewAcExtractIn1, R.id._txtViewAcExtractAmt};
                            // Uses the application context, so the adapter does not depend on the
                            // activity instance.
                            adapter = new SimpleAdapter(getActivity().getApplicationContext(), data, R.layout.ac_extract_layout, from, to);
                            ((MainActivity) getActivity()).showAccountDialog("STAT", adapter, accountType, clearBalance);
                        }
                    } else {
                        // The failure text comes from the server's RESPONSE field; showMessage
                        // posts it as a toast and the progress is then hidden.
                        showMessage(transactionRemarks);
                        ((MainActivity) getActivity()).hideProgress();
                    }
                } else {
                    // A null result reaches here, with a fixed message instead of any server text.
                    showMessage("Error while Communicating with Server...");
                    ((MainActivity) getActivity()).hideProgress();
                }
            } catch (JSONException je) {
                ((MainActivity) getActivity()).hideProgress();
                // Any missing key or malformed JSON in the reply ends here, with the same message
                // as a null reply.
                showMessage("Error while Communicating with Server...");
                Log.w("Features", je.getMessage().toString());
            }
        }
    }

    /**
     * Can be called from any thread: runOnUiThread runs the toast at once when already on the UI
     * thread and queues it otherwise. The fragment must be attached, as getActivity is used both
     * here and inside the Runnable.
     */
    public void showMessage(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) getActivity()).showShortToast(message);
            }
        });
    }
}
