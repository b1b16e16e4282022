/*
 * Shows one saved beneficiary's details and, on confirm, asks the server to delete it and then
 * removes the local copy. onCreateView reads the beneficiary number from the arguments, loads the
 * record through Beneficiary, and shows only the detail rows that fit its transfer type. The
 * confirm click builds a two-part request in the request field and starts DeleteBenfTask, which
 * posts it in the background. Outcomes reach the user as short toasts or as a result dialog that
 * returns to BenfListFragment; the helpers post to the UI thread because the task calls them from
 * its worker thread.
 */
package app.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.ApiClient;
import app.core.Beneficiary;
import app.core.ServerResolver;

public class DeleteBenfFragment  extends android.support.v4.app.Fragment
{
    /**
     * Built by the confirm click and read by DeleteBenfTask, which posts this field rather than
     * its execute argument.
     */
    JSONObject request;
    /**
     * Holds the raw reply, then the object parsed from its d string; written only on the worker
     * thread.
     */
    JSONObject response;
    View rootView;
    /**
     * Stays 0 when no arguments are given, and 0 skips the database load.
     */
    int benfId;
    /**
     * Picks which rows the switch shows; matched exactly against P2P, P2A and SBA.
     */
    String transferType;
    TextView nameText, typeText, ifscLabel, ifscValue, acNumberLabel,
             acNumberValue, mobileLabel, mobileValue;
    LinearLayout confirmButton;

    /**
     * Rebinds every view, then hides all six optional label and value rows so each case only has
     * to reveal its own.
     */
    private void hideDetailRows(){
        bindViews();
        ifscLabel.setVisibility(View.GONE);
        ifscValue.setVisibility(View.GONE);
        acNumberLabel.setVisibility(View.GONE);
        acNumberValue.setVisibility(View.GONE);
        mobileLabel.setVisibility(View.GONE);
        mobileValue.setVisibility(View.GONE);
    }
    /**
     * Looks up the row views from rootView, which onCreateView must have set first; the name and
     * type labels are found but kept only as locals.
     */
    private void bindViews(){
        TextView nameLabel  = (TextView) rootView.findViewById(ResourceIds2._txtViewFundTrfBenfName);
        nameText = (TextView) rootView.findViewById(ResourceIds2._txtFundTrfBenfName);
        TextView typeLabel = (TextView) rootView.findViewById(ResourceIds2._txtViewFundTrfType);
        typeText = (TextView) rootView.findViewById(ResourceIds2._txtFundTrfType);
        ifscLabel = (TextView) rootView.findViewById(ResourceIds2._txtViewFundTrfIfscORMmid);
        ifscValue = (TextView) rootView.findViewById(ResourceIds2._txtFundTrfIfscORMmid);
        acNumberLabel = (TextView) rootView.findViewById(ResourceIds2._txtViewFundTrfAcNumber);
        acNumberValue = (TextView) rootView.findViewById(ResourceIds2._txtFundTrfAcNumber);
        mobileLabel = (TextView) rootView.findViewById(ResourceIds2._txtViewFundTrfMobile);
        mobileValue = (TextView) rootView.findViewById(ResourceIds2._txtFundTrfMobile);
        confirmButton = (LinearLayout) rootView.findViewById(ResourceIds2._btnFundTrfConfirm);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView   = inflater.inflate(LayoutIds.fragment_deletebenf, container, false);
        // Also captured by the confirm listener, which reads mobile id, customer mobile and IMEI
        // from it at click time.
        final BankingApplication app = (BankingApplication) getActivity().getApplicationContext();
        final ServerResolver resolver = new ServerResolver(app);

        final Beneficiary      beneficiary  = new Beneficiary();
        bindViews();
        ScrollView scrollView = (ScrollView)rootView.findViewById(ResourceIds2.scrollView1);
        // Starts the details at the top of the scroll area.
        scrollView.fullScroll(View.FOCUS_UP);
        // An empty bundle means no beneficiary was passed; the type becomes empty and falls to the
        // default case, so the rows stay as the layout inflated them.
        if(getArguments().isEmpty()) {
            transferType = "";
        }
        else{
            // The number arrives as a string under _bnfID and is parsed; a non-numeric value
            // throws NumberFormatException out of onCreateView.
            benfId = Integer.valueOf(getArguments().getString("_bnfID").toString());
        }
        // Only a positive number loads the record, and the type then comes from the stored
        // beneficiary, not from the arguments.
        if(benfId > 0 )
        {
            beneficiary.loadBeneficiary(getActivity(), app, benfId);
            transferType = beneficiary.getType();
        }

        switch (transferType)
        {
            // Person-to-person reuses the IFSC row for the MMID and the mobile row for the number;
            // the account row stays hidden.
            case "P2P" :
                hideDetailRows();
                nameText.setText(beneficiary.getName());
                typeText.setText("Person to Person (Other Bank)");
                ifscLabel.setVisibility(View.VISIBLE);
                ifscLabel.setText("Beneficiary MMID");
                ifscValue.setVisibility(View.VISIBLE);
                ifscValue.setText(beneficiary.getIfsc());
                mobileLabel.setVisibility(View.VISIBLE);
                mobileLabel.setText("Beneficiary Mobile Number");
                mobileValue.setVisibility(View.VISIBLE);
                mobileValue.setText(beneficiary.getMobile());
                break;
            // Account transfer to another bank shows IFSC and account number, and reuses the
            // mobile row for bank and branch.
            case "P2A" :
                hideDetailRows();
                nameText.setText(beneficiary.getName());
                typeText.setText("Person to A/c (Other Bank)");
                ifscLabel.setVisibility(View.VISIBLE);
                ifscLabel.setText("Beneficiary IFSC Code");
                ifscValue.setVisibility(View.VISIBLE);
                ifscValue.setText(beneficiary.getIfsc());
                acNumberLabel.setVisibility(View.VISIBLE);
                acNumberValue.setVisibility(View.VISIBLE);
                acNumberValue.setText(beneficiary.getAccountNumber());
                mobileLabel.setVisibility(View.VISIBLE);
                mobileLabel.setText("Beneficiary Bank & Branch");
                mobileValue.setVisibility(View.VISIBLE);
                String branchName = beneficiary.getBranchName();
                // Branch text is cut to its first 50 characters: a 72-character name shows
                // characters 0 to 49, while one of 50 or fewer is kept whole.
                if(branchName.length() >= 50 ){
                    branchName = branchName.substring(0,50);
                }
                mobileValue.setText(branchName);
                // Lets the branch text wrap over several lines.
                mobileValue.setSingleLine(false);
                break;
            // Same-branch transfer shows only the account row besides name and type.
            case "SBA" :
                hideDetailRows();
                nameText.setText(beneficiary.getName());
                typeText.setText("Same Branch A/c Trf.");
                acNumberLabel.setVisibility(View.VISIBLE);
                acNumberValue.setVisibility(View.VISIBLE);
                acNumberValue.setText(beneficiary.getAccountNumber());
                break;
            default : break;
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // val1 carries the function code object serialised to text, so the request
                    // nests JSON strings inside a JSON object.
                    JSONObject json = new JSONObject();
                    json.put(ServerResolver.FieldKey.JSONFUNCTIONCODE.toString(), ServerResolver.ServiceCode.DELETEBENEFICIARY.toString());
                    request = new JSONObject();
                    request.put("val1", json.toString());

                    // val2 carries the device and customer identity plus BENRNO, the beneficiary
                    // number read in onCreateView.
                    json = new JSONObject();
                    json.put(ServerResolver.FieldKey.MOBILEID.toString(), app.getMobileId());
                    json.put(ServerResolver.FieldKey.CUSTMOBILE.toString(), app.getCustomerMobile());
                    json.put(ServerResolver.FieldKey.IMEI1.toString(), app.getImei());
                    json.put(ServerResolver.FieldKey.BENRNO.toString(), benfId);
                    request.put("val2", json.toString());
                    // Each click starts a new task, which posts the request just stored in the
                    // field.
                    new DeleteBenfTask().execute(request);
                }
                catch (JSONException ex) {
                    Log.w("BenfDelete", ex.toString());
                }
                catch (Exception ex) {
                    Log.w("BenfDelete", ex.toString());
                }
            }
        });
        return rootView;
    }
    /**
     * Posts the delete request off the UI thread, between a progress message shown in onPreExecute
     * and hidden in onPostExecute. doInBackground always returns null, so every outcome is
     * reported from inside it through the UI-thread helpers.
     */
    private class DeleteBenfTask extends AsyncTask<JSONObject, Void, JSONObject>{
        @Override
        protected void onPreExecute() {
            ((MainActivity) getActivity()).showProgress("Deletion of Benf is in Process...\nPlease Wait for moment...");
        }
        @Override
        protected JSONObject doInBackground(JSONObject... jsonObjects) {

            final BankingApplication app = (BankingApplication) getActivity().getApplicationContext();
            // Each run makes its own resolver, whose resolveServerUrl supplies the endpoint.
            ServerResolver serverResolver = new ServerResolver(app);
            try{
                response = ApiClient.postEncrypted(getActivity(), app, serverResolver.resolveServerUrl(), request, 7, 7);
                // A null reply leads to the generic failure toast.
                if(response != null ){
                    // The payload sits as JSON text under d and is parsed a second time; a missing
                    // d, RESULT or RESPONSE throws JSONException and ends in the same failure
                    // toast.
                    response = new JSONObject(response.getString("d").toString());
                    String result = response.getString(ServerResolver.FieldKey.RESULT.toString());
                    String feedback = response.getString(ServerResolver.FieldKey.RESPONSE.toString());

                    // Only the exact string True counts as success; true or any other value shows
                    // the server's feedback as a toast.
                    if(result.equals("True")){
                        Beneficiary beneficiary = new Beneficiary();
                        // The local record is removed only after the server confirms, keyed by
                        // database name, mobile id and the beneficiary number as a string.
                        beneficiary.deleteBeneficiary(getActivity().getApplicationContext(),
                                app.getDbName(), app.getMobileId(), String.valueOf(benfId));
                        showResultAndReturn(feedback);
                    }
                    else{
                        showError(feedback);
                    }
                }
                else{
                    showInfo("Unable to Delete Beneficiary...!");
                }
            }
            catch(JSONException ex ){
                showInfo("Unable to Delete Beneficiary...!");
                Log.w("BenfValidate", ex.toString());
            }
            catch (Exception ex) {
                showInfo("Unable to Delete Beneficiary...!");
                Log.w("BenfValidate", ex.toString());
            }
            return null;
        }
        @Override
        protected void onPostExecute(JSONObject response) {
            ((MainActivity) getActivity()).hideProgress();
        }
    }
    /**
     * Posted to the UI thread because the task calls it from doInBackground.
     */
    public void showResultAndReturn(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Clear the back stack before showing the result screen.
                android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
                // popBackStack only queues a pop, so the count stays fixed during the loop and one
                // pop is queued per entry, emptying the stack.
                for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                    fm.popBackStack();
                }
                ((MainActivity) getActivity()).showDialogThenFragment(message, new BenfListFragment(), false);
            }
        });
    }
    /**
     * Posts the text as a short toast on the UI thread; used for local failure messages.
     */
    public void showInfo(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                ((MainActivity) getActivity()).showShortToast(message);
            }
        });
    }
    /**
     * Same toast path, used for the server's own feedback text.
     */
    public void showError(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                ((MainActivity) getActivity()).showShortToast(message);
            }
        });
    }
}
