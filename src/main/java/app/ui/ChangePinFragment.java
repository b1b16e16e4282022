/*
 * Lets the user set a new mPin and then sends them back to the login screen. The button handler
 * checks both fields in order and starts ChangePinTask only when every check passes. The task
 * shows a progress indicator and posts the new pin, Base64-encoded, with the session's device
 * identifiers. On a True result it stores the new pin through SessionManager and leaves the
 * session logged out with no pin held. onPostExecute then empties the back stack and shows the
 * returned message before LoginFragment.
 */
package app.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.ApiClient;
import app.core.AppSession;
import app.core.ServerResolver;
import app.core.ServerResolver.FieldKey;
import app.core.ServerResolver.ServiceCode;
import app.core.SessionManager;

public class ChangePinFragment extends Fragment {

    public ChangePinFragment() {
        // Required empty public constructor
    }

    /* Init Main Scope Objects */
    EditText mPinEditText;
    EditText confirmPinEditText;
    LinearLayout changePinButton;

    /**
     * Shared with the task, which first holds the raw reply here and then replaces it with the
     * parsed d payload.
     */
    JSONObject response;

    /**
     * Read from the fields on each click and then used by the task, which sends and stores
     * confirmMPin. The checks ensure it equals mPin at that point.
     */
    String mPin;
    String confirmMPin;

    // builds the fragment's view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(LayoutIds.fragment_change_pin, container, false);

        final AppSession session = (BankingApplication) (getActivity().getApplicationContext());
        new ServerResolver(session);

        mPinEditText = rootView.findViewById(ResourceIds2._txtMpin);
        confirmPinEditText = rootView.findViewById(ResourceIds2._txtConfMpin);
        changePinButton = rootView.findViewById(ResourceIds2._btnChangeMPinConfirm);

        changePinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean conditionState = false;

                mPin = mPinEditText.getText().toString();
                confirmMPin = confirmPinEditText.getText().toString();

                // Errors from an earlier click are cleared first, so only the check that fails now
                // shows a message.
                mPinEditText.setError(null);
                confirmPinEditText.setError(null);

                // The checks run in order and stop at the first failure: length of the new pin,
                // length of the confirmation, sameness with the pin held in the session, then
                // equality of the two. For example, 123456 with 123457 passes both length checks
                // and, unless 123457 is the current pin, fails on the last one.
                if (mPin.length() != 6) {
                    mPinEditText.setError("mPin must be of 6 Digits length...!");
                }
                else if(confirmMPin.length() != 6) {
                    confirmPinEditText.setError("Confirmation mPin must be of 6 Digits length...!");
                }
                else if (confirmMPin.equals(session.getMpin())){
                    confirmPinEditText.setError("Previous password can not be accepted...!");
                }
                else if (!(confirmMPin.equals(mPin))){
                    confirmPinEditText.setError("New mPin & Confirmation mPin are Not matching...!");
                }
                else {
                    conditionState = true;
                }

                if (conditionState){
                    new ChangePinTask().execute("");
                }
            }
        });

        return rootView;
    }

    private class ChangePinTask extends AsyncTask<String, Void, String> {

        String result;
        /**
         * Returned unchanged when no reply arrives or the reply cannot be parsed.
         */
        String msgBody = "Error while Communicating with Server...";

        @Override
        protected String doInBackground(String... params) {

            AppSession session = (BankingApplication) (getActivity().getApplicationContext());
            ServerResolver server = new ServerResolver(session);

            try {
                JSONObject jsonData = new JSONObject();
                jsonData.put(FieldKey.JSONFUNCTIONCODE.toString(), ServiceCode.CHANGEMPIN.toString());

                JSONObject jsonDataFinal = new JSONObject();
                jsonDataFinal.put("val1", jsonData.toString());

                JSONObject mainData = new JSONObject();
                mainData.put(FieldKey.MOBILEID.toString(), session.getMobileId());
                mainData.put(FieldKey.CUSTMOBILE.toString(), session.getCustomerMobile());
                mainData.put(FieldKey.IMEI1.toString(), session.getImei());
                // The pin is encoded by ServerResolver and sent inside the serialized val2 object,
                // next to the mobile id, customer mobile and IMEI.
                mainData.put(FieldKey.MOBILEPIN.toString(), server.encodeBase64(confirmMPin));
                jsonDataFinal.put("val2", mainData.toString());

                String serverUrl = server.resolveServerUrl();
                response = ApiClient.postEncrypted(getActivity(), session, serverUrl, jsonDataFinal, 5, 5);
                if (response != null) {
                    // The payload sits as a JSON string under d and must be parsed again to read
                    // the result and the message.
                    response = new JSONObject(response.getString("d").toString());
                    result = response.getString(FieldKey.RESULT.toString());
                    msgBody = response.getString(FieldKey.RESPONSE.toString());

                    if (result.equals("True")) {
                        SessionManager sm = new SessionManager();
                        // The session is cleared before the new pin is saved to the stored record.
                        session.clearSession();
                        session.setMpin(confirmMPin);

                        // Writes the pin just set on the session, together with its database name,
                        // mobile id, IMEI and SIM serial.
                        sm.updateMpin(getActivity().getApplicationContext(), session.getDbName(), session.getMpin(), session.getMobileId(), session.getImei(), session.getSimSerialNo());

                        // Clearing the pin flag, the held pin and the logged-in flag after saving
                        // makes the user sign in again with the new pin.
                        session.setPinSet(false);
                        session.setMpin("");
                        session.setLoggedIn(false);
                    }
                }
            } catch (JSONException e) {
                Log.w("ClearingGet", e.toString());
            } catch (Exception ex) {
                Log.w("ClearingGet", ex.toString());
            }
            // Returns the server message, or the communication error when the request or parsing
            // failed; the login screen is shown either way.
            return msgBody;
        }

        @Override
        protected void onPostExecute(String result) {
            ((MainActivity) getActivity()).hideProgress();
            // activity's fragment manager
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // one pop per back stack entry
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                // popBackStack is asynchronous, so the entry count stays fixed while the loop
                // runs, and one pop is queued for each entry present when the loop started.
                fragmentManager.popBackStack();
            }
            ((MainActivity) getActivity()).showDialogThenFragment(result, new LoginFragment(), false);
        }

        @Override
        protected void onPreExecute() {
            ((MainActivity) getActivity()).showProgress("Processing mPin Change...\nPlease Wait for moment...");
        }
    }
}
