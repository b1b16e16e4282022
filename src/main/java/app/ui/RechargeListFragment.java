/*
 * Fetches the recharge plans for one biller and number, lists them, and hands the tapped plan to
 * the prepaid mobile screen. onCreateView reads its arguments into fields and starts PlanLoadTask,
 * which builds the request, posts it, turns each returned plan into a map of labelled display
 * strings and puts a SimpleAdapter on the list. The task shares the fragment's fields, writing
 * requestJson and responseJson from its background thread, and reaches the UI only through
 * setPlanAdapter and showError, which post to the activity's UI thread. Plan operator and circle
 * come from the application object, and the tap handler writes the chosen plan back to it.
 */
package app.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.ApiClient;
import app.core.AppSession;
import app.core.ServerResolver;

/**
 * Loads recharge plans for a biller on a background task and shows them in a list. Tapping a plan
 * stores it in the application and opens the prepaid mobile screen. billerType, billerId,
 * mobileNumber and billAmount are read from the arguments when the view is created, as the
 * framework keeps those when it recreates the fragment; a null billerType makes the request build
 * fail.
 */
public class RechargeListFragment extends Fragment {
    public ServerResolver.BillCategory billerType;
    /**
     * The empty defaults are replaced in onCreateView; Bundle.getString yields null for a missing
     * key, and that null is passed on into the request.
     */
    public String billerId = "";
    public String mobileNumber = "";
    public String billAmount = "";
    ListView planList;
    /**
     * Both are assigned by the background task, not here; the request passed to execute in
     * onCreateView is this field's current value, which doInBackground never reads.
     */
    JSONObject requestJson;
    JSONObject responseJson;

    public RechargeListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_rechargelist, container, false);
        BankingApplication app = (BankingApplication) getActivity().getApplicationContext();
        planList = (ListView) view.findViewById(ResourceIds2._lvRechargeList);
        billerType = ServerResolver.BillCategory.of(getArguments().getString("_billertype"));
        billerId = getArguments().getString("_chosenBillerId");
        mobileNumber = getArguments().getString("_mobileNumber");
        billAmount = getArguments().getString("_rechargeAmount");
        new PlanLoadTask().execute(requestJson);

        planList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterViewParent, View clickView, int position, long arg3) {
                // The cast holds because setPlanAdapter is the only place an adapter is set, and
                // it is always the SimpleAdapter built from plan maps.
                SimpleAdapter simpleadap = (SimpleAdapter) adapterViewParent.getAdapter();
                HashMap<String, String> selectedplan = (HashMap<String, String>) simpleadap.getItem(position);
                if (!selectedplan.isEmpty()) {
                    // The stored map holds the labelled display strings, so a plan amount of 199
                    // is stored as "RechargeAmount : 199", not as the bare number.
                    app.setSelectedPlan(selectedplan);
                    app.setPlanSelected(true);

                    PrepaidMobileFragment prepaidMobileFragment = PrepaidMobileFragment.newInstance(ServerResolver.BillCategory.MOBILEPREPAID);
                    if (prepaidMobileFragment != null) {
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.replace(ResourceIds2.frame_container, prepaidMobileFragment);
                        // Keeping the transaction on the back stack lets Back return to this list.
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                }
            }
        });
        return view;
    }

    /**
     * Called from doInBackground on success and again from onPostExecute, so a loaded adapter is
     * set twice; after a failure onPostExecute passes null, which leaves the list without an
     * adapter.
     */
    public void setPlanAdapter(final SimpleAdapter adap) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                planList.setAdapter(adap);
            }
        });
    }

    /**
     * The host must be a MainActivity, since the toast is shown through its showShortToast.
     */
    public void showError(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) getActivity()).showShortToast(message);
            }
        });
    }

    private class PlanLoadTask extends AsyncTask<JSONObject, Void, SimpleAdapter> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected SimpleAdapter doInBackground(JSONObject... params) {
            // This runs off the UI thread. A fragment that has detached by now makes getActivity() unusable,
            // and any exception that results is swallowed by the catch-all below.
            AppSession application = (BankingApplication) getActivity().getApplicationContext();
            ServerResolver serverResolver = new ServerResolver(application);
            SimpleAdapter adap = null;

            try {
                JSONObject validateVal1 = new JSONObject();
                validateVal1.put(ServerResolver.FieldKey.JSONFUNCTIONCODE.toString(), ServerResolver.ServiceCode.VALIDATEBEFOREPAY.toString());
                requestJson = new JSONObject();
                // The request carries two string fields, val1 and val2, each a serialized JSON
                // object rather than a nested one; val1 only names the function code.
                requestJson.put("val1", validateVal1.toString());

                JSONObject val2 = new JSONObject();
                String planQuery = "getPlans";
                // Both values must be non-empty to narrow the query: operator X and circle Y give
                // "getPlans|X~Y", otherwise it stays "getPlans".
                if (!application.getPlanOperator().isEmpty() && !application.getPlanCircle().isEmpty())
                    planQuery = planQuery + "|" + application.getPlanOperator() + "~" + application.getPlanCircle();

                val2.put(ServerResolver.FieldKey.BILLERTYPE.toString(), billerType.toString());
                val2.put(ServerResolver.FieldKey.BILLERID.toString(), billerId);
                val2.put(ServerResolver.FieldKey.AUTHENTICATOR1.toString(), mobileNumber);
                val2.put(ServerResolver.FieldKey.AUTHENTICATOR2.toString(), "Recharge");
                val2.put(ServerResolver.FieldKey.AUTHENTICATOR3.toString(), planQuery);
                val2.put(ServerResolver.FieldKey.BILLAMOUNT.toString(), billAmount);
                val2.put(ServerResolver.FieldKey.FILLER.toString(), serverResolver.buildDeviceInfo());
                requestJson.put("val2", val2.toString());
                // A null reply shows the generic refresh error; a reply is unwrapped from its "d"
                // string before its result and response text are read.
                responseJson = ApiClient.postEncrypted(getActivity(), application, serverResolver.resolveServerUrl(), requestJson, 5, 5);
                if (responseJson != null) {
                    responseJson = new JSONObject(responseJson.getString("d").toString());
                    String result = responseJson.getString(ServerResolver.FieldKey.RESULT.toString());
                    String response = responseJson.getString(ServerResolver.FieldKey.RESPONSE.toString());
                    if (result.equals("True")) {
                        // Plans arrive as three layers of string-encoded JSON: the plan details
                        // object, its recharge plans string, then the array. optString gives an
                        // empty string for a missing key, which the JSON constructors reject, so
                        // the catch logs it, adap stays null and no toast appears.
                        String planDetails = responseJson.optString(ServerResolver.FieldKey.PLANDETAILS.toString());
                        JSONObject jobj = new JSONObject(planDetails);
                        String plandet = jobj.optString(ServerResolver.FieldKey.RECHARGEPLANS.toString());

                        JSONArray plansArray = new JSONArray(plandet);
                        List<HashMap<String, String>> aList = new ArrayList<>();

                        for (int i = 0; i < plansArray.length(); i++) {
                            HashMap<String, String> planInfo = new HashMap<>();

                            JSONObject jsonmembers = plansArray.getJSONObject(i);

                            String talkTime = jsonmembers.optString("TalkTime");
                            // An empty talk time stays empty so the row shows no bare label; the
                            // map key "Talktime" differs in case from the JSON key "TalkTime".
                            if (talkTime.isEmpty())
                                planInfo.put("Talktime", talkTime);
                            else
                                planInfo.put("Talktime", "Talktime : " + talkTime);

                            // The plan id is the only field shown without a label.
                            planInfo.put("Rec_plan_id", jsonmembers.optString("Rec_plan_id"));

                            String planValidity = jsonmembers.optString("Validity");
                            if (!planValidity.isEmpty())
                                planValidity = "Validity : " + planValidity;
                            // Each remaining field gets the same treatment: "28 days" becomes
                            // "Validity : 28 days", and an empty value stays empty.
                            planInfo.put("Validity", planValidity);

                            String planDescription = jsonmembers.optString("Description");
                            if (!planDescription.isEmpty())
                                planDescription = "Description : " + planDescription;
                            planInfo.put("Description", planDescription);

                            String planAmount = jsonmembers.optString("RechargeAmount");
                            if (!planAmount.isEmpty())
                                planAmount = "RechargeAmount : " + planAmount;
                            planInfo.put("RechargeAmount", planAmount);
                            String planCategory = jsonmembers.optString("Category");
                            if (!planCategory.isEmpty())
                                planCategory = "Category : " + planCategory;
                            planInfo.put("Category", planCategory);

                            aList.add(planInfo);
                        }

                        // The key array and the view id array pair up by position, so Category
                        // fills _txtViewCategory and so on; reordering one without the other puts
                        // text in the wrong views.
                        adap = new SimpleAdapter(getActivity().getApplicationContext(), aList, LayoutIds.plans_layout,
                                new String[]{"Category", "Talktime", "Rec_plan_id", "Validity", "Description", "RechargeAmount"},
                                new int[]{ResourceIds2._txtViewCategory, ResourceIds2._txtViewTalkTIme, ResourceIds2._txtViewAcPlanId, ResourceIds2._txtViewAcValidity, ResourceIds2._txtViewAcDescription, ResourceIds2._txtViewAcRechargeAmount});
                        setPlanAdapter(adap);
                        return adap;
                    } else {
                        showError(response);
                    }
                } else {
                    showError("Error While Refreshing Data...!");
                }
            } catch (JSONException e) {
                Log.w("Landing Page", e.toString());
            } catch (Exception e) {
                Log.w("Landing Page", e.toString());
            }
            return adap;
        }

        @Override
        protected void onPostExecute(SimpleAdapter adapter) {
            // A fragment left before its plans came shows them nowhere.
            if (getActivity() == null) return;
            setPlanAdapter(adapter);
        }
    }
}
