/*
 * Drives a banking app's login screen. It shows a first-time registration form, a PIN entry for a
 * stored customer, or a summary of the customer already logged in, depending on local stored
 * records and the shared application object. A press of the login button checks the PIN fields and
 * builds a two-part request. It then starts RegisterTask when no customer record is stored, or
 * LoginTask otherwise. RegisterTask fetches an OTP, asks for it in a dialog and, on a match, saves
 * the customer, accounts and settings locally, while LoginTask loads stored and server values into
 * the application object and moves to the change-PIN or accounts screen. The tasks share the
 * fragment's request, response, PIN and OTP fields, and the show methods post their work to the UI
 * thread so background code can call them.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.AcmstRepository;
import app.core.ApiClient;
import app.core.AppSession;
import app.core.Config;
import app.core.ServerResolver;
import app.core.SessionManager;

/**
 * Fields below are shared by the click handler, both tasks and their dialogs, so each reader sees
 * whatever the last writer stored.
 */
public class LoginFragment extends Fragment
{
  EditText mmidInput;
  EditText mpinInput;
  EditText confirmMpinInput;
  LinearLayout loginButton;
  TextView loginTextView;
  /**
   * Trimmed text of the three inputs, read again on every button press; LoginTask later puts
   * confirmMpin in place of the stored PIN.
   */
  String mobileId;
  String mpin;
  String confirmMpin;

  /**
   * requestJson holds the outgoing request that the tasks post, payloadJson is scratch space for
   * each half of it, and responseJson first holds the raw reply and then its unwrapped "d" object.
   */
  JSONObject requestJson = null;
  JSONObject payloadJson = null;
  JSONObject responseJson = null;

  /**
   * Starts at -1, meaning not yet set; onCreateView fills it once per fragment instance, and
   * LoginTask replaces it with the application's remaining count after a failed login.
   * showErrorAndExit ends the app when it is exactly 0.
   */
  int remainingAttempts = -1;
  boolean trxEnabled;
  /**
   * serverOtp comes from the registration reply and enteredOtp from the OTP dialog; registerUser
   * compares them as strings.
   */
  String serverOtp;
  String enteredOtp;
  /**
   * SMS mask from the registration reply, stored in the application object and saved to config
   * under MSK.
   */
  String smsMask;
  ViewFlipper imageFlipper;
  EditText otpInput;

  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
  {
    // Inflated without attaching to the container, since the fragment manager adds the returned
    // view itself.
    View rootView = inflater.inflate(LayoutIds.fragment_login,
        container, false);
    RelativeLayout scrollLayout = (RelativeLayout)rootView.findViewById(ResourceIds2.scrollViewLayout);
    this.mmidInput = (EditText)rootView.findViewById(ResourceIds2._txtMMID);
    this.mpinInput = (EditText)rootView.findViewById(ResourceIds2._txtMpin);
    this.confirmMpinInput = (EditText)rootView.findViewById(ResourceIds2._txtConfMpin);
    this.loginTextView = (TextView)rootView.findViewById(ResourceIds2._txtViewLogin);
    this.loginButton = (LinearLayout)rootView.findViewById(ResourceIds2._btnLogin);
    // Visibility 0 is View.VISIBLE and 8, used below, is View.GONE; every input starts visible,
    // and the checks below hide the ones that do not apply.
    this.mmidInput.setVisibility(0);
    this.mpinInput.setVisibility(0);
    this.confirmMpinInput.setVisibility(0);
    this.loginButton.setVisibility(0);

    final BankingApplication app = (BankingApplication)getActivity().getApplicationContext();
    final SessionManager session = new SessionManager();
    Config config = new Config();
    final ServerResolver resolver = new ServerResolver(app);

    // -2 marks an unlimited number of login attempts
    if (this.remainingAttempts == -1) {
      this.remainingAttempts = (app.getLoginAttempts() > 0) ? app.getLoginAttempts() : -2;
    }
    // Reads the language setting stored under SC/LNG; its T1 value becomes the app language, where
    // "2" selects the StringRes._M labels and the Devanagari texts and "1" the English ones.
    config.loadConfig(getActivity().getApplicationContext(), app.getDbName(), 0, "SC", "LNG");
    app.setLanguage(config.getT1());
    if (config.isFound()) {
      if (app.getLanguage().equals("2")) {
        this.mmidInput.setHint(StringRes._MloginTxtViewMMID);
        this.mpinInput.setHint(StringRes._MloginTxtViewMPIN);
        this.confirmMpinInput.setHint(StringRes._MloginTxtViewMPIN);
        this.loginTextView.setText(StringRes._MloginBtnTxtViewLogin);
      } else if (app.getLanguage().equals("1")) {
        this.mmidInput.setText(StringRes._loginTxtViewMMID);
        this.mpinInput.setHint(StringRes._loginTxtViewMPIN);
        this.confirmMpinInput.setHint("Confirm 6 Digit MPin");
        this.loginTextView.setText(StringRes._loginBtnTxtViewLogin);
      }
    }
    // A stored customer record means the device is registered: the MMID is filled in, the first
    // PIN field is hidden and one PIN is asked for. Without a record the MMID field is hidden and
    // both PIN fields are used to choose a new PIN.
    session.loadMbmst(getActivity().getApplicationContext(), app.getDbName());
    if (session.isLoaded()) {
      this.mmidInput.setText(session.getMmid());
      this.mpinInput.setVisibility(8);
      this.confirmMpinInput.setHint("Enter 6 Digit Mpin");
      this.confirmMpinInput.requestFocus();

      app.setCustMobile(session.getCustMobile());
    } else {
      this.mmidInput.setVisibility(8);
    }

    // When already logged in, the form is replaced by a customer summary built from the
    // application object's values.
    if (app.isLoggedIn()) {
      this.mmidInput.setVisibility(8);
      this.mpinInput.setVisibility(8);
      this.confirmMpinInput.setVisibility(8);
      this.loginButton.setVisibility(8);
      RelativeLayout layout = (RelativeLayout)rootView.findViewById(ResourceIds2._txtViewLoginDetails);
      layout.setVisibility(0);
      TextView txtViewLoginWelcome = (TextView)rootView.findViewById(ResourceIds2._txtViewLoginWelcome);
      TextView txtViewLoginName = (TextView)rootView.findViewById(ResourceIds2._txtViewLoginName);
      TextView txtViewLoginUCIC = (TextView)rootView.findViewById(ResourceIds2._txtViewLoginUCIC);
      TextView txtViewLoginMMID = (TextView)rootView.findViewById(ResourceIds2._txtViewLoginMMID);
      TextView txtViewLoginPrimaryAc = (TextView)rootView.findViewById(ResourceIds2._txtViewLoginPrimaryAc);
      TextView txtViewLoginParentBranch = (TextView)rootView.findViewById(ResourceIds2._txtViewLoginParentBranch);
      if (app.getLanguage().equals("2")) {
        txtViewLoginWelcome.setText("स्वागत");
        txtViewLoginName.setText(app.getCustomerName());
        txtViewLoginUCIC.setText("ग्राहक क्र. : " + app.getUcNo());
        txtViewLoginMMID.setText("एम एम आय डी : " + app.getMobileId());
        txtViewLoginPrimaryAc.setText("सलग्न खाते : " + app.getPrimaryAcNumber());
        txtViewLoginParentBranch.setText("सलग्न शाखा : " + String.valueOf(app.getParentBranch()));
      } else if (app.getLanguage().equals("1")) {
        txtViewLoginWelcome.setText("Welcome");
        txtViewLoginName.setText(app.getCustomerName());
        txtViewLoginUCIC.setText("Customer ID : " + app.getUcNo());
        txtViewLoginMMID.setText("IMPS MMID : " + app.getMobileId());
        txtViewLoginPrimaryAc.setText("Primary A/c : " + app.getPrimaryAcNumber());
        txtViewLoginParentBranch.setText("Parent Branch : " + String.valueOf(app.getParentBranch()));
      }
    } else if (session.getMbmstCount(getActivity().getApplicationContext(), app.getDbName()) <= 0) {
      RelativeLayout layout = (RelativeLayout)rootView.findViewById(ResourceIds2._txtViewLoginDetails);
      layout.setVisibility(8);
    }
    this.loginButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        // Inputs are re-read on each press so that the request and the tasks use the latest text.
        LoginFragment.this.mobileId = LoginFragment.this.mmidInput.getText().toString().trim();
        LoginFragment.this.mpin = LoginFragment.this.mpinInput.getText().toString().trim();
        LoginFragment.this.confirmMpin = LoginFragment.this.confirmMpinInput.getText().toString().trim();
        // This only flags the field; a short first PIN does not by itself block the request.
        if (LoginFragment.this.mpin.toString().length() < 6) {
          LoginFragment.this.mpinInput.setError("Mpin must be 6 digit number");
        }
        // only the confirm field decides validity, the first field is hidden once a session exists
        boolean isValidInfo = true;

        // Only a minimum length is checked here, so a seven-digit entry passes and digits are not
        // enforced.
        if (LoginFragment.this.confirmMpin.toString().length() < 6) {
          LoginFragment.this.confirmMpinInput.setError("Re-Mpin length does not match with Mpin");
          isValidInfo = false;
        }
        // For registration the two fields must match; for example, 123456 and 123465 gives the
        // mismatch error, and no request is sent.
        if (!session.isLoaded())
        {
          if (isValidInfo) {
            if (LoginFragment.this.confirmMpin.toString().trim().equals(LoginFragment.this.mpin)) {
              isValidInfo = true;
            } else {
              isValidInfo = false;
              LoginFragment.this.confirmMpinInput.setError("Mpin and Re-Mpin does not match..");
            }
          }
        }
        if (isValidInfo) {
          // The count of stored customer rows picks the path: 0 or less registers the device, and
          // anything higher logs in.
          int accountCount = session.getMbmstCount(LoginFragment.this.getActivity().getApplicationContext(), app.getDbName());
          try {
            // no stored session yet: register this device first
            if (accountCount <= 0) {
              // Each request is two JSON objects turned into strings: val1 carries only the
              // function code and val2 the fields. payloadJson is reused for both halves, so each
              // half is turned into a string before the object is replaced.
              LoginFragment.this.payloadJson = new JSONObject();
              LoginFragment.this.payloadJson.put(ServerResolver.FieldKey.JSONFUNCTIONCODE.toString(), ServerResolver.ServiceCode.REGISTERUSER.toString());
              LoginFragment.this.requestJson = new JSONObject();
              LoginFragment.this.requestJson.put("val1", LoginFragment.this.payloadJson.toString());

              LoginFragment.this.payloadJson = new JSONObject();
              LoginFragment.this.payloadJson.put(ServerResolver.FieldKey.IMEI1.toString(), app.getImei());
              LoginFragment.this.payloadJson.put(ServerResolver.FieldKey.SIMSERIALNO.toString(), app.getSimSerialNo());
              // The PIN is sent base64-encoded through the resolver; the IMEI, SIM serial and
              // account number come from the application object.
              LoginFragment.this.payloadJson.put(ServerResolver.FieldKey.MOBILEPIN.toString(), resolver.encodeBase64(LoginFragment.this.confirmMpin));
              LoginFragment.this.payloadJson.put(ServerResolver.FieldKey.ACNUMBER.toString(), app.getPrimaryAcNumber());
              LoginFragment.this.requestJson.put("val2", LoginFragment.this.payloadJson.toString());
              new LoginFragment.RegisterTask().execute(new JSONObject[] { LoginFragment.this.requestJson });
            } else if (LoginFragment.this.mobileId.toString().trim().equals(((LoginFragment.this).mmidInput).getText().toString().trim())) {
              LoginFragment.this.payloadJson = new JSONObject();
              LoginFragment.this.payloadJson.put(ServerResolver.FieldKey.JSONFUNCTIONCODE.toString(), ServerResolver.ServiceCode.LOGIN.toString());
              LoginFragment.this.requestJson = new JSONObject();
              LoginFragment.this.requestJson.put("val1", LoginFragment.this.payloadJson.toString());
              LoginFragment.this.payloadJson = new JSONObject();
              LoginFragment.this.payloadJson.put(ServerResolver.FieldKey.MOBILEID.toString(), LoginFragment.this.mobileId);
              LoginFragment.this.payloadJson.put(ServerResolver.FieldKey.CUSTMOBILE.toString(), app.getCustomerMobile());
              LoginFragment.this.payloadJson.put(ServerResolver.FieldKey.MOBILEPIN.toString(), resolver.encodeBase64(LoginFragment.this.confirmMpin));
              LoginFragment.this.payloadJson.put(ServerResolver.FieldKey.IMEI1.toString(), app.getImei());
              // APPINFO is added only for server version exactly "1.3" with revision at least 2
              // and build at least 99; for example, 1.3 rev 2 build 100 sends it, while 1.3 rev 1
              // or any other version string does not.
              if ((app.getServerVersion().equals("1.3")) && (app.getServerRevision() >= 2) && (app.getServerBuild() >= 99)) {
                LoginFragment.this.payloadJson.put(ServerResolver.FieldKey.APPINFO.toString(), app.getAppInfo());
              }
              LoginFragment.this.requestJson.put("val2", LoginFragment.this.payloadJson.toString());
              new LoginFragment.LoginTask().execute(new JSONObject[] { LoginFragment.this.requestJson });
            }
          } catch (JSONException e) {
            // A JSON error while building the request is only logged, so no task starts and the
            // user sees no message.
            Log.w("_adMbmst", e.getMessage().toString());
          }
        }
        else {
          // Reached when validation failed; if remainingAttempts is already 0, this also closes
          // the app.
          LoginFragment.this.showErrorAndExit("Please Enter Proper Login Details...!");
        }
      }
    });
    // The image flipper is started last, after all listeners are set, and cycles its images on its
    // own.
    this.imageFlipper = ((ViewFlipper)rootView.findViewById(ResourceIds2.imgFlip));
    this.imageFlipper.startFlipping();
    return rootView;
  }

  /**
   * Called by registerUser after a successful registration; it puts the new MMID in place and
   * hides the first PIN field, giving the stored-customer layout, and posts to the UI thread like
   * the other show methods.
   */
  public void prefillMmid(final String mmid, final String bankName) {
    getActivity().runOnUiThread(new Runnable()
    {
      public void run() {
        LoginFragment.this.mmidInput.setText(mmid);
        LoginFragment.this.mpinInput.setVisibility(8);
        ((MainActivity)LoginFragment.this.getActivity()).setBankName(bankName);
      }
    });
  }

  /**
   * Called from LoginTask's background thread, which is why the label update is posted to the UI
   * thread.
   */
  public void showLastLogin(final String lastLoginTime) {
    getActivity().runOnUiThread(new Runnable()
    {
      public void run() {
        ((MainActivity)LoginFragment.this.getActivity()).setLoginTime("Last Login : " + lastLoginTime);
      }
    });
  }

  /**
   * Non-cancelable dialog whose OK listener is empty, so pressing it only closes the dialog.
   */
  public void showMessage(final String msg)
  {
    getActivity().runOnUiThread(new Runnable()
    {
      public void run() {
        AlertDialog alertDialog = new AlertDialog.Builder(LoginFragment.this.getActivity()).setTitle(StringRes.app_name).setMessage(msg).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which) {
          }
        })
          .create();
        alertDialog.show();
      }
    });
  }

  /**
   * Disables and hides the activity's bottom navigation while ChangePinFragment replaces the frame
   * container content; showAccountsScreen turns the navigation back on.
   */
  public void showChangePinScreen() {
    getActivity().runOnUiThread(new Runnable()
    {
      public void run() {
        ((MainActivity)LoginFragment.this.getActivity()).bottomNav.setEnabled(false);
        ((MainActivity)LoginFragment.this.getActivity()).bottomNav.setVisibility(8);
        FragmentTransaction changePinTransaction = LoginFragment.this.getActivity().getSupportFragmentManager().beginTransaction();
        ChangePinFragment changePinFragment = new ChangePinFragment();
        changePinTransaction.replace(ResourceIds2.frame_container, changePinFragment);
        changePinTransaction.commit();
      }
    });
  }

  /**
   * Used by LoginTask for the overdue-loan notice; the title comes from the application's name,
   * and OK only closes it.
   */
  public void showAlert(final String msg) {
    final BankingApplication app = (BankingApplication)getActivity().getApplicationContext();
    getActivity().runOnUiThread(new Runnable()
    {
      public void run() {
        DialogInterface.OnClickListener listenerPositive = new DialogInterface.OnClickListener()
        { public void onClick(DialogInterface dialog, int id) {
          }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginFragment.this.getActivity());
        builder.setTitle(app.getAppName());
        builder.setMessage(msg).setCancelable(false).setPositiveButton("OK", listenerPositive);
        builder.show();
      }
    });
  }

  /**
   * Re-enables the bottom navigation and replaces the container content with the accounts tabs
   * after a login that needs no PIN change.
   */
  public void showAccountsScreen() {
    getActivity().runOnUiThread(new Runnable()
    {
      public void run()
      {
        ((MainActivity)LoginFragment.this.getActivity()).bottomNav.setEnabled(true);
        ((MainActivity)LoginFragment.this.getActivity()).bottomNav.setVisibility(0);
        FragmentTransaction accountsTransaction = LoginFragment.this.getActivity().getSupportFragmentManager().beginTransaction();
        AccountsTabFragment accountsTabFragment = new AccountsTabFragment();
        accountsTransaction.replace(ResourceIds2.frame_container, accountsTabFragment);
        accountsTransaction.commit();
      }
    });
  }

  /**
   * The error is always shown through the activity; only when remainingAttempts is exactly 0 does
   * it also finish the activity and stop the process, so -1 and -2 never trigger the exit.
   */
  public void showErrorAndExit(final String msg) {
    getActivity().runOnUiThread(new Runnable()
    {
      public void run() {
        ((MainActivity)LoginFragment.this.getActivity()).showError(msg);
        if (LoginFragment.this.remainingAttempts == 0) {
          ((MainActivity)LoginFragment.this.getActivity()).finish();
          System.exit(0);
        }
      }
    });
  }

  /**
   * After a login that returned 403, Yes keeps the session but sets all four transaction flags to
   * "N", while No clears the session and finishes the activity.
   */
  public void showUnauthorizedCountryDialog() {
    final BankingApplication app = (BankingApplication)getActivity().getApplicationContext();
    getActivity().runOnUiThread(new Runnable() {
      public void run() {
        DialogInterface.OnClickListener listenerPositive = new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            app.setTrxAllowed("N");
            app.setImpsAllowed("N");
            app.setNeftAllowed("N");
            app.setForcedTrx("N");
          }
        };
        DialogInterface.OnClickListener listenerNegative = new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            app.clearSession();

            LoginFragment.this.getActivity().finish();
          }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginFragment.this.getActivity());
        builder.setTitle(app.getAppName());
        builder.setMessage("You are running this app from an unauthorized country and performing transactions are prohibited.\n Would you like to continue with non transactional mode? ")
          .setCancelable(false).setPositiveButton("Yes", listenerPositive)
          .setNegativeButton("No", listenerNegative);
        builder.show();
      }
    });
  }

  /**
   * First-time registration: onPreExecute shows progress, doInBackground posts the request,
   * onPostExecute opens the OTP dialog, and registerUser saves the results when the OTP matches.
   */
  private class RegisterTask extends AsyncTask<JSONObject, Void, JSONObject>
  {
    /**
     * Kept so that registerUser can dismiss the dialog after the OK press.
     */
    AlertDialog otpDialog;

    private RegisterTask()
    {
    }

    protected void onPreExecute()
    {
      ((MainActivity)LoginFragment.this.getActivity()).showProgress("Your First Time Registration is in Process...\nPlease Wait for OTP...");
    }

    /**
     * Posts the fragment's requestJson field rather than the array argument, which holds that same
     * object when started from the click handler; any exception leaves a null result, which
     * onPostExecute reports as a communication error.
     */
    protected JSONObject doInBackground(JSONObject[] msgObj) {
      BankingApplication app = 
        (BankingApplication)LoginFragment.this.getActivity().getApplicationContext();
      ServerResolver aServerResolver = new ServerResolver(app);
      try {
        LoginFragment.this.responseJson = ApiClient.postEncrypted(LoginFragment.this
          .getActivity(), app, aServerResolver.resolveServerUrl(), LoginFragment.this.requestJson, 10, 10);
      }
      catch (Exception e)
      {
        LoginFragment.this.responseJson = null;
        Log.w("Error While Login", 
          e.getMessage().toString());
      }
      return LoginFragment.this.responseJson;
    }

    protected void onPostExecute(JSONObject response)
    {
      ((MainActivity)LoginFragment.this.getActivity()).hideProgress();
      AppSession app = 
        (BankingApplication)LoginFragment.this.getActivity().getApplicationContext();
      ServerResolver aServerResolver = new ServerResolver(app);
      LoginFragment.this.responseJson = response;
      try {
        // These defaults only matter on the null-response path, where the communication error is
        // shown instead.
        String result = "False";
        String resultStr = "";

        if (LoginFragment.this.responseJson != null)
        {
          // The reply carries its result as a JSON string under "d". It is parsed and kept in
          // responseJson, which registerUser reads later, so nothing may overwrite that field
          // between this point and the OK press.
          LoginFragment.this.responseJson = new JSONObject(
            LoginFragment.this.responseJson.getString("d").toString());

          result = LoginFragment.this.responseJson.getString(ServerResolver.FieldKey.RESULT.toString());
          resultStr = LoginFragment.this.responseJson.getString(ServerResolver.FieldKey.RESPONSE.toString());
          if (result.equals("True")) {
            // SMSMASK and OTP must be present in a successful reply; if either is missing,
            // getString throws and the catch shows the registration error.
            LoginFragment.this.smsMask = LoginFragment.this.responseJson.getString(ServerResolver.FieldKey.SMSMASK.toString());
            app.setSmsMask(LoginFragment.this.smsMask);
            LoginFragment.this.serverOtp = LoginFragment.this.responseJson.getString(ServerResolver.FieldKey.OTP.toString());
            System.nanoTime();
            DialogInterface.OnClickListener listenerPositive = new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int id) {
                // On OK the whole field is read again, so the value compared is whatever was
                // typed, not only a six-digit entry caught by the watcher.
                LoginFragment.this.enteredOtp = LoginFragment.this.otpInput.getText().toString();
                LoginFragment.RegisterTask.this.registerUser(LoginFragment.RegisterTask.this.otpDialog);
              }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(LoginFragment.this.getActivity());
            LoginFragment.this.otpInput = new EditText(LoginFragment.this.getActivity());

            // Input type 3 is InputType.TYPE_CLASS_PHONE, giving a phone-style keypad, and gravity
            // 17 is Gravity.CENTER.
            LoginFragment.this.otpInput.setInputType(3);
            LoginFragment.this.otpInput.setGravity(17);
            builder.setView(LoginFragment.this.otpInput);
            builder.setTitle(StringRes.app_name);
            builder.setMessage("Please Enter Registration OTP...!").setCancelable(false);
            LoginFragment.this.otpInput.addTextChangedListener(new TextWatcher()
            {
              public void afterTextChanged(Editable s) {
                // Stores the text once it is exactly six digits; for example, typing 12345 leaves
                // enteredOtp unchanged, and 123456 stores it.
                if ((s.length() == 6) && (s.toString().matches("^[0-9]*$")))
                {
                  LoginFragment.this.enteredOtp = LoginFragment.this.otpInput.getText().toString();
                }
              }

              public void beforeTextChanged(CharSequence s, int start, int count, int after) {
              }
              public void onTextChanged(CharSequence s, int start, int before, int count) {
              }
            });
            builder.setPositiveButton("OK", listenerPositive);

            this.otpDialog = builder.create();
            this.otpDialog.show();
          } else {
            // A reply whose RESULT is not "True" shows the server's RESPONSE text as the error.
            LoginFragment.this.showErrorAndExit(resultStr.toString());
          }
        } else {
          LoginFragment.this.showErrorAndExit("Error while Communicating with Server...");
        }
      }
      catch (Exception e) {
        LoginFragment.this.showErrorAndExit("Error while Registering User...");
        Log.w("Error While Login", e.getMessage().toString());
      }
    }

    /**
     * On an OTP match it copies the registration reply into the application object, writes one
     * account row per listed account, one customer row and two config rows, then prefills the MMID
     * and asks the user to log in again. On a mismatch nothing is saved, and the dialog just
     * closes.
     */
    private void registerUser(AlertDialog otpDialog)
    {
      AppSession app = (BankingApplication)LoginFragment.this.getActivity().getApplicationContext();
      Date date = new Date();
      // Time format gives the day, short month name, year and a 12-hour clock time, taken from the
      // device clock.
      String loginTime = new SimpleDateFormat("dd-MMM-yyyy hh:mm").format(date);
      ServerResolver aServerResolver = new ServerResolver(app);
      try {
        if (LoginFragment.this.serverOtp.toString().equals(LoginFragment.this.enteredOtp))
        {
          app.setMobileId(LoginFragment.this.responseJson.getString(ServerResolver.FieldKey.MOBILEID.toString()));
          // The PIN comes back base64-encoded and is stored decoded.
          app.setMpin(aServerResolver.decodeBase64(LoginFragment.this.responseJson.getString(ServerResolver.FieldKey.MOBILEPIN.toString())));
          app.setImei1(LoginFragment.this.responseJson.getString(ServerResolver.FieldKey.IMEI1.toString()));
          app.setCustomerName(LoginFragment.this.responseJson.getString(ServerResolver.FieldKey.CUSTOMERNAME.toString()));
          app.setUcNo(LoginFragment.this.responseJson.getString(ServerResolver.FieldKey.UCNO.toString()));
          app.setCategory(LoginFragment.this.responseJson.getString(ServerResolver.FieldKey.CATEGORY.toString()));
          app.setBankName(LoginFragment.this.responseJson.getString(ServerResolver.FieldKey.BANKNAME.toString()));
          app.setLoginTime(loginTime);
          // Any ~ in the branch text becomes - before it is stored.
          app.setParentBranch(LoginFragment.this.responseJson.getString(ServerResolver.FieldKey.PARENTBRANCH.toString()).replace("~", "-"));
          app.setCustMobile(LoginFragment.this.responseJson.getString(ServerResolver.FieldKey.CUSTMOBILE.toString()));

          // The account list arrives as a JSON string and is parsed into an array; an empty array
          // writes no account rows.
          JSONArray acList = new JSONArray(LoginFragment.this.responseJson.getString(ServerResolver.FieldKey.REGACCOUNTSLIST.toString()).toString());
          for (int pos = 0; pos < acList.length(); pos++) {
            AcmstRepository acmst = new AcmstRepository();
            JSONObject jsonObj = acList.getJSONObject(pos);
            String yn = "N";
            // PRIMARYAC is compared as the text "true"; a matching account is flagged Y and also
            // becomes the app's primary account, so if several are flagged the last one wins.
            if (jsonObj.getString(ServerResolver.FieldKey.PRIMARYAC.toString()).equals("true"))
            {
              app.setPrimaryAccount(jsonObj.getString(ServerResolver.FieldKey.ACNUMBER.toString()));
              yn = "Y";
            }
            acmst.setYn(yn);
            acmst.setMmid(app.getMobileId());
            acmst.setAc(jsonObj.getString(ServerResolver.FieldKey.ACNUMBER.toString()));
            acmst.setAo(jsonObj.getString(ServerResolver.FieldKey.AOTYPE.toString()));
            acmst.insertAcmst(LoginFragment.this.getActivity()
              .getApplicationContext(), app.getDbName(), acmst);
          }

          SessionManager session = new SessionManager();
          // Built from values already in the application object, so the setters and the account
          // loop above must run first; the three trailing flags start as "N".
          session.populate(app.getMobileId(), app.getCustomerName(), app.getUcNo(), app.getMpin(), app.getImei(), app.getPrimaryAcNumber(), 
            app.getSimSerialNo(), app.getCategory(), app
            .getParentBranch(), app.getCustomerMobile(), app.getLastLogin(), "N", "N", "N");
          session.insertMbmst(LoginFragment.this.getActivity().getApplicationContext(), app.getDbName(), session);

          Config config = new Config();
          // One Config object is reused: the SMS mask is saved as MSK's value, then the bank name
          // as BNM's description with an empty value, each by its own addConfig call.
          config.setValues(0, "SC", "MSK", "SMS Mask", LoginFragment.this.smsMask);
          config.addConfig(LoginFragment.this.getActivity().getApplicationContext(), app.getDbName(), config);

          config.setValues(0, "SC", "BNM", app.getBankName().toString(), "");
          config.addConfig(LoginFragment.this.getActivity().getApplicationContext(), app.getDbName(), config);

          LoginFragment.this.prefillMmid(app.getMobileId().toString(), app.getBankName().toString());
          LoginFragment.this.showMessage("Registration is Successful...\nPlease Login Again...!");
        }
        // Runs on both match and mismatch, so a wrong OTP ends registration, and the user has to
        // press login again.
        otpDialog.dismiss();
      } catch (JSONException e) {
        // Thrown when a reply field or account entry read above is missing.
        LoginFragment.this.showErrorAndExit("Error while Registering User...");
      }
    }
  }

  /**
   * Login for a stored customer. All reply handling, including screen changes, happens in
   * doInBackground through methods that post to the UI thread; onPostExecute only hides progress.
   */
  private class LoginTask extends AsyncTask<JSONObject, Void, JSONObject> {
    private LoginTask() {
    }

    protected void onPreExecute() {
      ((MainActivity)LoginFragment.this.getActivity()).showProgress("Please Wait while Login...");
    }

    protected JSONObject doInBackground(JSONObject[] msgObj) {
      AppSession app = (BankingApplication)LoginFragment.this.getActivity().getApplicationContext();
      ServerResolver aServerResolver = new ServerResolver(app);
      try {
        LoginFragment.this.responseJson = ApiClient.postEncrypted(LoginFragment.this
          .getActivity(), app, aServerResolver.resolveServerUrl(), LoginFragment.this.requestJson, 5, 5);
        if (LoginFragment.this.responseJson != null) {
          // The outer reply holds the session id under "c" and the result as a JSON string under
          // "d"; the session id is stored before RESULT is checked, so a failed login sets it too.
          app.setSessionId(LoginFragment.this.responseJson.getString("c").toString());   
          LoginFragment.this.responseJson = new JSONObject(LoginFragment.this.responseJson.getString("d").toString());

          String result = LoginFragment.this.responseJson.getString(ServerResolver.FieldKey.RESULT.toString());
          String resultStr = LoginFragment.this.responseJson.getString(ServerResolver.FieldKey.RESPONSE.toString());
          if (result.equals("True")) {
            // The stored customer row supplies identity, but its PIN is replaced in memory with
            // the one just typed before it is copied to the application object.
            app.setLoggedIn(true);
            AcmstRepository acmst = new AcmstRepository();
            SessionManager session = new SessionManager();
            session.loadMbmst(LoginFragment.this.getActivity().getApplicationContext(), app.getDbName());
            session.setMpin(LoginFragment.this.confirmMpin);

            app.setMobileId(session.getMmid());
            app.setCustomerName(session.getCustomerName());
            app.setUcNo(session.getUcno());
            app.setCategory(session.getCct());
            app.setMpin(session.getMpin());
            app.setParentBranch(session.getPbc());

            Config config = new Config();
            // The SMS mask comes from the MSK config row saved at registration, and the primary
            // account from the active account row.
            config.loadConfig(LoginFragment.this.getActivity().getApplicationContext(), app.getDbName(), 0, "SC", "MSK");
            app.setSmsMask(config.getT1());

            acmst.loadActiveAcmst(LoginFragment.this.getActivity().getApplicationContext(), app.getDbName());
            app.setPrimaryAccount(acmst.getAc());
            app.setLoginTime(session.getLastLoginDate());
            // FORCEDTRX is applied only when present and non-empty. ISTRXALLOWED, ISIMPSALLOWED,
            // ISNEFTALLOWED and ACNUMBERLEN are required, and a missing one throws into the
            // JSONException handler below.
            if ((!LoginFragment.this.responseJson.optString(ServerResolver.FieldKey.FORCEDTRX.toString()).equals(""))) {
              app.setForcedTrx(LoginFragment.this.responseJson.getString(ServerResolver.FieldKey.FORCEDTRX.toString()));
            }
            app.setTrxAllowed(LoginFragment.this.responseJson.getString(ServerResolver.FieldKey.ISTRXALLOWED.toString()));
            app.setImpsAllowed(LoginFragment.this.responseJson.getString(ServerResolver.FieldKey.ISIMPSALLOWED.toString()));
            app.setNeftAllowed(LoginFragment.this.responseJson.getString(ServerResolver.FieldKey.ISNEFTALLOWED.toString()));
            // trxEnabled is only ever set to true here and is not reset when the flag is not "Y".
            if (app.getSameBankFlag().equals("Y")) {
              LoginFragment.this.trxEnabled = true;
            }
            // optDouble yields NaN for a missing or non-numeric key, so each limit keeps its
            // previous value unless the reply carries a number.
            if (!Double.isNaN(LoginFragment.this.responseJson.optDouble(ServerResolver.FieldKey.NEFTLIMIT.toString()))) {
              app.setNeftLimit(LoginFragment.this.responseJson.optDouble(ServerResolver.FieldKey.NEFTLIMIT.toString()));
            }
            if (!Double.isNaN(LoginFragment.this.responseJson.optDouble(ServerResolver.FieldKey.IMPSLIMIT.toString()))) {
              app.setImpsLimit(LoginFragment.this.responseJson.optDouble(ServerResolver.FieldKey.IMPSLIMIT.toString()));
            }
            if (!Double.isNaN(LoginFragment.this.responseJson.optDouble(ServerResolver.FieldKey.IBTLIMIT.toString()))) {
              app.setIbtLimit(LoginFragment.this.responseJson.optDouble(ServerResolver.FieldKey.IBTLIMIT.toString()));
            }
            app.setAcNumberLen(LoginFragment.this.responseJson.getInt(ServerResolver.FieldKey.ACNUMBERLEN.toString()));
            String bnfCoolingTime = LoginFragment.this.responseJson.optString(ServerResolver.FieldKey.BNFCOOLINGTIME.toString());
            if (!bnfCoolingTime.equals("")) {
              app.setBnfCoolingTime(Integer.valueOf(bnfCoolingTime).intValue());
            }
            String isProduction = LoginFragment.this.responseJson.optString(ServerResolver.FieldKey.ISPRODUCTION.toString());
            // An empty ISPRODUCTION leaves production settings untouched; any value other than
            // "Y", for example "N", marks the app as non-production, turns the secure-screen
            // setting off on the UI thread and zeroes the cooling time. The zero comes after the
            // server's cooling time above, so it overrides it.
            if ((!isProduction.equals("")) && (!isProduction.equals("Y"))) {
              app.setProduction(false);

              LoginFragment.this.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                  ServerResolver.setSecureScreen(LoginFragment.this.getActivity(), false);
                }
              });
              app.setBnfCoolingTime(0);
            }

            // On a successful login, RESPONSE "403" opens the country dialog, and a text starting
            // with the overdue prefix is shown as an alert; in either case the login still moves
            // on to the next screen below.
            if (resultStr.equals("403"))
            {
              LoginFragment.this.showUnauthorizedCountryDialog();
            }
            else if (resultStr.startsWith("You have following overdues against your loans"))
              LoginFragment.this.showAlert(resultStr);

            Date date = new Date();
            String loginTime = new SimpleDateFormat("dd-MMM-yyyy hh:mm").format(date);
            // The new login time and the current transaction flags are saved to the customer row,
            // keyed by mobile id, IMEI and SIM serial.
            session.updateLastLogin(LoginFragment.this.getActivity().getApplicationContext(), app.getDbName(), loginTime, app.getMobileId(), app.getImei(), app.getSimSerialNo());
            session.updateTransactionFlags(LoginFragment.this.getActivity().getApplicationContext(), app.getDbName(), app.getSameBankFlag(), app.getImpsFlag(), 
              app.getOtherBankFlag(), app.getMobileId(), app.getImei(), app.getSimSerialNo());

            // Shows the application object's last-login value, not the time just written to the
            // customer row.
            LoginFragment.this.showLastLogin(app.getLastLogin());
            // A PIN length other than 6, or a pin-set flag already true, leads to the change-PIN
            // screen and leaves the flag set; for example, a typed seven-digit PIN passes the
            // click handler's minimum but ends up here. Otherwise the accounts screen opens.
            if ((session.getMpin().length() != 6) || (app.isPinSet())) {
              app.setPinSet(true);

              LoginFragment.this.showChangePinScreen();
            } else {
              LoginFragment.this.showAccountsScreen();
            }
          } else {
            // Attempt counting applies only when the application has a positive limit; for
            // example, a limit of 3 with 2 remaining adds "You have 2 out of 3 login attempts
            // remaining.", and 0 remaining adds the last-attempt line.
            String attemptsMsg = "";
            if (app.getLoginAttempts() > 0) {
              LoginFragment.this.remainingAttempts = app.getRemainingAttempts();
              if (LoginFragment.this.remainingAttempts == 0) {
                attemptsMsg = "That was your last attempt for login. Please close the app.";
              }
              else if (LoginFragment.this.remainingAttempts > 0) {
                attemptsMsg = "You have " + LoginFragment.this.remainingAttempts + " out of " + app.getLoginAttempts() + " login attempts remaining.";
              }
            }
            // Shows the server text, with the attempts line on a new line when there is one; with
            // remainingAttempts at 0, showErrorAndExit also closes the app.
            LoginFragment.this.showErrorAndExit(attemptsMsg.length() != 0 ? resultStr + "\n" + attemptsMsg : resultStr);
          }
        } else {
          LoginFragment.this.showErrorAndExit("Error while Communicating with Server...");
        }
      }
      catch (JSONException e) {
        Log.w("Error While Login", e.getMessage().toString());
        // The exception's own text is shown as the error, which also covers required reply fields
        // that are missing.
        LoginFragment.this.showErrorAndExit(e.toString().trim());
      }
      // Returned only to onPostExecute, which ignores it.
      return LoginFragment.this.responseJson;
    }

    protected void onPostExecute(JSONObject unused) {
      ((MainActivity)LoginFragment.this.getActivity()).hideProgress();
    }
  }
}
