/*
 * Fetches recharge plans from the server and lists them; tapping one stores it on the application
 * and opens PrepaidMobileFragment. onCreateView copies biller type, biller id, number and amount
 * from the arguments into public fields, then starts PlansLoadTask. The task builds and posts the
 * request, unpacks a nested JSON reply into one map per plan, and wraps the list in a
 * SimpleAdapter. The adapter reaches planList through showPlans on the UI thread, and errors reach
 * the user as short toasts.
 */
package app.ui;

import android.os.AsyncTask;
import android.os.Bundle;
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
import app.core.ServerResolver;

public class RechargePlansFragment extends android.support.v4.app.Fragment {

    /**
     * Filled by PlansLoadTask on each run; onCreateView passes it to execute before the task has
     * built it.
     */
    JSONObject request;
    JSONObject response;

    ListView planList;

    /**
     * The task's request reads these four fields, so they must be set before it runs; onCreateView
     * fills them from the arguments.
     */
    public ServerResolver.BillCategory billerType;
    public String billerId = "";
    public String mobileNumber = "";
    public String billAmount = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragment_rechargelist, container, false);
        final BankingApplication app = (BankingApplication) getActivity().getApplicationContext();
        planList = (ListView) rootView.findViewById(ResourceIds2._lvRechargeList);
        // Read back from the arguments, which the framework keeps when it recreates the fragment.
        billerType = ServerResolver.BillCategory.of(getArguments().getString("_billertype"));
        billerId = getArguments().getString("_chosenBillerId");
        mobileNumber = getArguments().getString("_mobileNumber");
        billAmount = getArguments().getString("_rechargeAmount");
        PlansLoadTask loadTask = new PlansLoadTask();
        loadTask.execute(request);
        planList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Items are the HashMaps built in doInBackground, so the cast holds for any
                // adapter set by showPlans.
                HashMap<String, String> planItem = (HashMap<String, String>) ((SimpleAdapter) adapterView.getAdapter()).getItem(i);
                // Every map the task builds has five keys even when their values are empty, so any
                // listed plan passes this check.
                if(!planItem.isEmpty()){
                    // The plan and its flag are stored on the application object, which outlives
                    // the fragment replacement below.
                    app.setSelectedPlan(planItem);
                    app.setPlanSelected(true);
                    PrepaidMobileFragment recharge = PrepaidMobileFragment.newInstance(ServerResolver.BillCategory.MOBILEPREPAID);
                    if (recharge != null) {
                        // Replaces the content frame and adds the change to the back stack, so
                        // Back returns to this list.
                        android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.replace(ResourceIds2.frame_container, recharge);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                }
            }
        });
        return rootView;
    }
    /**
     * Builds, posts and parses the plan request on a worker thread and returns the finished
     * adapter, or null after any failure.
     */
    private class PlansLoadTask extends AsyncTask<JSONObject, Void, SimpleAdapter>{
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected SimpleAdapter doInBackground(JSONObject... jsonObjects) {
            final BankingApplication app = (BankingApplication) getActivity().getApplicationContext();
            ServerResolver serverResolver = new ServerResolver(app);
            SimpleAdapter sAdap = null;
            try{
                JSONObject json = new JSONObject();
                json.put(ServerResolver.FieldKey.JSONFUNCTIONCODE.toString(), ServerResolver.ServiceCode.VALIDATEBEFOREPAY.toString());
                request = new JSONObject();
                request.put("val1", json.toString());
                // With operator A and circle B the query is getPlans|A~B; if either is empty it is
                // just getPlans.
                String planQuery = !app.getPlanOperator().isEmpty() && !app.getPlanCircle().isEmpty()? "getPlans|"+app.getPlanOperator()+"~"+app.getPlanCircle() : "getPlans";
                json = new JSONObject();
                json.put(ServerResolver.FieldKey.BILLERTYPE.toString(), billerType.toString());
                json.put(ServerResolver.FieldKey.BILLERID.toString(), billerId);
                json.put(ServerResolver.FieldKey.AUTHENTICATOR1.toString(), mobileNumber);
                // AUTHENTICATOR2 is always the literal Topup, and AUTHENTICATOR3 carries the plan
                // query built above.
                json.put(ServerResolver.FieldKey.AUTHENTICATOR2.toString(), "Topup");
                json.put(ServerResolver.FieldKey.AUTHENTICATOR3.toString(), planQuery);
                json.put(ServerResolver.FieldKey.BILLAMOUNT.toString(), billAmount);
                // FILLER carries whatever buildDeviceInfo returns.
                json.put(ServerResolver.FieldKey.FILLER.toString(), serverResolver.buildDeviceInfo());
                request.put("val2", json.toString());

                // A null reply shows the refresh failure toast and leaves the adapter null.
                response = ApiClient.postEncrypted(getActivity(), app, serverResolver.resolveServerUrl(), request, 5, 5);
                if (response != null)
                {
                    // The payload sits as JSON text under d and is parsed again; a missing d,
                    // RESULT or RESPONSE throws JSONException, which is only logged.
                    response = new JSONObject(response.getString("d").toString());
                    String result = response.getString(ServerResolver.FieldKey.RESULT.toString());
                    String feedback = response.getString(ServerResolver.FieldKey.RESPONSE.toString());
                    // Only the exact string True counts as success; any other value shows the
                    // server's feedback.
                    if (result.equals("True"))
                    {
                        // Plans sit two levels deeper as text: PLANDETAILS holds an object as a
                        // string, whose TOPUPPLANS entry holds the array as a string. An absent
                        // key gives an empty string, and parsing that throws JSONException.
                        String planCsv = response.optString(ServerResolver.FieldKey.PLANDETAILS.toString());
                        planCsv = new JSONObject(planCsv).optString(ServerResolver.FieldKey.TOPUPPLANS.toString());
                        JSONArray plansArray = new JSONArray(planCsv);
                        List<HashMap<String, String>> plans = new ArrayList<HashMap<String, String>>();
                        for(int i=0; i<plansArray.length(); i++){
                            HashMap<String, String> plan = new HashMap<String, String>();
                            JSONObject planItem = plansArray.getJSONObject(i);
                            // optString gives an empty string for an absent field, so every plan
                            // still gets all five keys.
                            String talkTime = planItem.optString("TalkTime");
                            String planId = planItem.optString("Rec_plan_id");
                            String validity = planItem.optString("Validity");
                            String desc = planItem.optString("Description");
                            String amount = planItem.optString("RechargeAmount");

                            // A non-empty value gets a caption, so TalkTime 10 becomes Talktime :
                            // 10; an empty value stays empty and the row shows no caption.
                            if (!talkTime.isEmpty()) {
                                talkTime = "Talktime : " + talkTime;
                            }
                            plan.put("Talktime", talkTime);
                            // The plan id is stored without a caption.
                            plan.put("Rec_plan_id", planId);

                            if (!validity.isEmpty()) {
                                validity = "Validity : " + validity;
                            }
                            plan.put("Validity", validity);

                            if (!desc.isEmpty()) {
                                desc = "Description : " + desc;
                            }
                            plan.put("Description", desc);

                            if (!amount.isEmpty()) {
                                amount = "RechargeAmount : " + amount;
                            }
                            plan.put("RechargeAmount", amount);
                            plans.add(plan);
                        }
                        // The key list names six columns but each plan map holds five; no map has
                        // a Category entry, so that view gets no plan data.
                        sAdap = new SimpleAdapter(getActivity().getApplicationContext(), plans,LayoutIds.plans_layout,
                                                  new String[] {"Category", "Talktime", "Rec_plan_id", "Validity", "Description", "RechargeAmount"},
                                                  new int [] {ResourceIds2._txtViewCategory,ResourceIds2._txtViewTalkTIme, ResourceIds2._txtViewAcPlanId, ResourceIds2._txtViewAcValidity, ResourceIds2._txtViewAcDescription, ResourceIds2._txtViewAcRechargeAmount});

                        // Hands the adapter to the UI thread from here; onPostExecute sets the
                        // same adapter again.
                        showPlans(sAdap);
                    }
                    else
                    {
                        showError(feedback);
                    }
                }
                else{
                    showError("Error While Refreshing Data...!");
                }

            }
            catch (JSONException ex) {
                // Exceptions are only logged; sAdap stays null and is still returned.
                Log.w("Landing Page", ex.toString());
            }
            catch (Exception ex) {
                Log.w("Landing Page", ex.toString());
            }
            return sAdap;
        }
        @Override
        protected void onPostExecute(SimpleAdapter sAdapter) {
            // A fragment left before its plans came shows them nowhere.
            if (getActivity() == null) return;
            // After any failure this is null, and setting a null adapter leaves the list empty.
            showPlans(sAdapter);
        }
    }
    /**
     * Safe to call from either thread in this class because it always defers the assignment to the
     * UI thread.
     */
    public void showPlans(final SimpleAdapter sAdapter) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                planList.setAdapter(sAdapter);
            }
        });
    }
    /**
     * Short toast on the UI thread for server feedback or the refresh failure text.
     */
    public void showError(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                ((MainActivity) getActivity()).showShortToast(message);
            }
        });
    }
}
