/*
 * Fetches the bank's branch list from the server and shows each branch as a row of labelled
 * fields. onCreateView calls loadBranches synchronously, so the request has finished or failed
 * before the adapter is built over the branches list; showBranches then attaches that adapter on
 * the UI thread. loadBranches wraps a function code and the session's device identifiers in a
 * two-part request and posts it through ApiClient. It turns each branch of a successful reply into
 * a map keyed by the same names the adapter binds to text views.
 */
package app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import app.core.ServerResolver.FieldKey;
import app.core.ServerResolver.ServiceCode;

public class BranchListFragment extends Fragment {

    /**
     * Replaced with a new empty list on each loadBranches call. It stays empty when the request,
     * the reply or the parsing fails, which leaves an empty list view.
     */
    ArrayList<HashMap<String, String>> branches = null;
    ListView listView;

    // builds the fragment's view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(LayoutIds.fragment_branchlist, container, false);

        listView = rootView.findViewById(ResourceIds2._lvBcListBc);

        loadBranches();

        // Keys and view ids pair by position: BC goes to the branch code view, BR_NM to the name
        // view, BR_ADD to the address view, and so on. The keys must match those put in
        // loadBranches.
        SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity().getApplicationContext(),
                branches, LayoutIds.bc_details_layout, new String[]{"BC", "BR_NM", "BR_ADD", "BR_TEL", "BR_MICR", "BR_IFSC"},
                new int[]{ ResourceIds2._txtViewBranchDetailsLayoutBranchCode, ResourceIds2._txtViewBranchDetailsLayoutBranchName, ResourceIds2._txtViewBranchDetailsLayoutAddress, ResourceIds2._txtViewBranchDetailsLayoutPhone, ResourceIds2._txtViewBranchDetailsLayoutMICRCode, ResourceIds2._txtViewBranchDetailsLayoutIFSCode });

        showBranches(simpleAdapter);

        return rootView;
    }


    public void showBranches(final SimpleAdapter adapter) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                listView.setAdapter(adapter);
            }
        });
    }


    public void loadBranches() {
        AppSession session = (BankingApplication) (getActivity().getApplicationContext());
        branches = new ArrayList<HashMap<String, String>>();

        ServerResolver server = new ServerResolver(session);

        try {
            JSONObject jsonData = new JSONObject();
            // The request has two parts, each a JSON object serialized to a string. val1 names the
            // service by its function code, and val2 carries the mobile id, customer mobile and
            // IMEI from the session.
            jsonData.put(FieldKey.JSONFUNCTIONCODE.toString(), ServiceCode.GETBRLIST.toString());

            JSONObject jsonDataFinal = new JSONObject();
            jsonDataFinal.put("val1", jsonData.toString());

            JSONObject mainData = new JSONObject();
            mainData.put(FieldKey.MOBILEID.toString(), session.getMobileId());
            mainData.put(FieldKey.CUSTMOBILE.toString(), session.getCustomerMobile());
            mainData.put(FieldKey.IMEI1.toString(), session.getImei());
            jsonDataFinal.put("val2", mainData.toString());

            String serverUrl = server.resolveServerUrl();
            JSONObject response = ApiClient.postEncrypted(getActivity(), session, serverUrl, jsonDataFinal, 10, 10);
            if (response != null) {
                // The reply nests its payload as a JSON string under d, which is parsed again to
                // reach the result flag, the message and the branch list.
                JSONObject d = new JSONObject(response.getString("d").toString());
                String result = d.getString(FieldKey.RESULT.toString());
                String msgBody = d.getString(FieldKey.RESPONSE.toString());

                // Only the exact string True counts as success; any other value adds no rows.
                if(result.equals("True")) {
                    JSONArray BR_LIST = new JSONArray(d.getString(FieldKey.BRLIST.toString()));

                    for (int i = 0; i < BR_LIST.length(); i++) {
                        JSONObject branch = BR_LIST.getJSONObject(i);

                        // getString throws when a field is missing, so one incomplete branch ends
                        // the loop through the catch, and the rows added before it are kept.
                        String BC = branch.getString(FieldKey.BRCODE.toString());
                        String BR_NM = branch.getString(FieldKey.BRNAME.toString());
                        String BR_ADD = branch.getString(FieldKey.BRADDRESS.toString());
                        String BR_MICR = branch.getString(FieldKey.BRMICR.toString());
                        String BR_TEL = branch.getString(FieldKey.BRTEL.toString());
                        String BR_IFSC = branch.getString(FieldKey.BRIFSC.toString());

                        HashMap<String, String> b_data = new HashMap<String, String>();

                        // Every value except the address gets a label prefix; for example, code
                        // 0012 is shown as Branch Code : 0012.
                        b_data.put("BC", "Branch Code : " + BC);
                        b_data.put("BR_NM", "Branch Name : " + BR_NM);
                        b_data.put("BR_ADD", BR_ADD);
                        b_data.put("BR_TEL", "Contact : " + BR_TEL);
                        b_data.put("BR_MICR", "MICR Code : " + BR_MICR);
                        b_data.put("BR_IFSC", "IFSC Code : " + BR_IFSC);
                        branches.add(b_data);
                    }
                }
            }
        } catch (JSONException e) {
            Log.w("getBranchList", e.toString());
        } catch (Exception ex) {
            Log.w("getBranchList", ex.toString());
        }
    }
}
