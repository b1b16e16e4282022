/*
 * Sends one request to the server on a background thread, wrapped in the host MainActivity's
 * progress indicator, and reports the outcome to a ResultCallback on the UI thread. The request
 * must be set with setRequestJson before execute, since doInBackground reads that field and
 * ignores its arguments. The outcome travels in the resultJson and errorMessage fields rather than
 * the return value, which is always null, so onPostExecute reads those fields.
 */
package app.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.ApiClient;
import app.core.ServerResolver;

public class BalanceFetchTask extends AsyncTask<JSONObject, Void, JSONObject> {
    Activity activity;
    ServerResolver.ServiceCode transactionType = null;
    public ResultCallback callback = null;
    JSONObject requestJson, resultJson;
    /**
     * Filled from the server's response text on success and failure alike, so the callback can get
     * a message along with a non-null result; stays null when no reply was parsed.
     */
    String errorMessage;
    public BalanceFetchTask(Activity act, ServerResolver.ServiceCode tranType, ResultCallback resultCallback)
    {
        activity = act;
        callback = resultCallback;
        transactionType = tranType;
    }

    private void setResult(JSONObject jsonObject){
        resultJson = jsonObject;
    }

    public ServerResolver.ServiceCode getTransactionType()
    {
        return transactionType;
    }
    @Override
    protected void onPreExecute() {
        ((MainActivity)activity).showProgress("Please wait..");
    }

    @Override
    protected JSONObject doInBackground(JSONObject... params) {
        BankingApplication application = (BankingApplication)activity.getApplicationContext();
        ServerResolver serverResolver = new ServerResolver(application);

        try {
            JSONObject json;
            String url = serverResolver.resolveServerUrl();

            // Payments with an empty account number never reach the server; the callback gets
            // this message.
            if(getTransactionType() == ServerResolver.ServiceCode.MAKEPAYMENT && new JSONObject(requestJson.getString("val2")).getString(ServerResolver.FieldKey.ACNUMBER.toString()).isEmpty())
            {
                resultJson = null;
                errorMessage = "Please Select Proper Debit Account...";
                showShortToast(errorMessage);
                // If val2 or its account number is absent, getString throws instead and the catch
                // below logs it, so nothing is sent and the callback gets null for both values.
                return null;
            }

            json = ApiClient.postEncrypted(activity, application, url, requestJson, 7, 7);

            if(json != null)
            {
                // The reply wraps the real result as a JSON string under "d", so it is parsed a
                // second time.
                JSONObject result = new JSONObject(json.getString("d").toString());
                String status = result.getString(ServerResolver.FieldKey.RESULT.toString());
                errorMessage = result.getString(ServerResolver.FieldKey.RESPONSE.toString());
                // Only the exact string "True" counts as success; "true" or any other value takes
                // the failure path.
                if (status.equals("True")) {
                    setResult(result);
                }
                else {
                    resultJson = null;
                    showShortToast(errorMessage);
                }
            }
        } catch (JSONException e) {
            Log.w("getBalance", e.toString());
        }
        catch (Exception e) {
            Log.w("getBalance", e.toString());
        }
        return null;
    }

    /** Shown on the UI thread, as doInBackground calls it too. */
    public void showShortToast(final String error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity,error,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Unlike showShortToast this does not post to the UI thread, so it only works when called
     * there.
     */
    public void showLongToast(String error) {Toast.makeText(activity,error,Toast.LENGTH_LONG).show();    }

    @Override
    protected void onPostExecute(JSONObject result) {
        ((MainActivity)activity).hideProgress();
        callback.onResult(resultJson, errorMessage);
    }


    public void setRequestJson(JSONObject requestJson) {
        this.requestJson = requestJson;
    }

    public interface ResultCallback {
        void onResult(JSONObject result, String msg);
    }

}
