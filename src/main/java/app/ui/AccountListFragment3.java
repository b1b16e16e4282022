/*
 * Fetches the customer's accounts from the server in a background task and lists the rows not
 * flagged out by type code; tapping a row offers either an account extract or the loan contract
 * details, each fetched by its own task and shown through the host MainActivity's dialog. Every
 * request is a JSON body whose "val1" holds the function code and whose "val2" holds the device,
 * customer and account fields, each as a nested JSON string. Every reply carries the real payload
 * as a JSON string under "d". The fields requestJson, responseJson, progressDialog and the
 * selected-account values are shared between the click handlers and the tasks, so a tap must
 * finish building requestJson before its task starts.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

import app.core.AcmstRepository;
import app.core.ApiClient;
import app.core.ServerResolver;
import app.core.ServerResolver.AccountType;
import app.core.ServerResolver.FieldKey;
import app.core.ServerResolver.ServiceCode;

public class AccountListFragment3 extends Fragment {

	/* Variable Declarations */
	ListView accountListView;
	/**
	 * Holds the latest server reply. Each task overwrites it, first with the raw reply and then
	 * with the object parsed from its "d" string.
	 */
	JSONObject responseJson;
	/**
	 * Request body for the next network call. The click handlers rebuild it before starting
	 * TransactionListTask or ContractDetailsTask, which read this field and ignore their execute
	 * argument; AllAccountsTask also replaces it with its own request.
	 */
	JSONObject requestJson;
	String selectedAccountNumber;
	/**
	 * One dialog shared by the two detail tasks: each onPreExecute replaces it, and each
	 * onPostExecute dismisses whichever one is current.
	 */
	ProgressDialog progressDialog;
	/**
	 * Display label of the tapped row's type, such as "TL - Term Loan A/c", forwarded to
	 * MainActivity.showAccountDialog.
	 */
	String selectedAccountType = "";
	/**
	 * Content handed to the dialog: the tapped row's "Rs. "-prefixed balance for an extract, or
	 * the pipe-joined contract fields after ContractDetailsTask.
	 */
	String contractSummary = "";

	/**
	 * Inflates the list, starts loading accounts right away and wires row taps. The list starts
	 * empty and is filled later through showAccountList.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		/* Setting Values */
		final View view = inflater.inflate(R.layout.fragment_loanlist,
				container, false);
		accountListView = (ListView) view
				.findViewById(R.id._lvAcListLoan);

		// Captured by the click handlers below to fill the mobile id, IMEI and customer mobile in
		// each request.
		final BankingApplication app = (BankingApplication) getActivity()
				.getApplicationContext();
		// Passed to AllAccountsTask, which builds its own body and overwrites this field anyway.
		requestJson = new JSONObject();

		/* For Task executer */
		new AllAccountsTask().execute(requestJson);

		/* List View Click Listener */
		accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each item is a HashMap built in AllAccountsTask, keyed by the type label,
				// account number and balance keys.
				SimpleAdapter sa = (SimpleAdapter) parent.getAdapter();
				final HashMap<String, String> hmp = (HashMap<String, String>) sa
						.getItem(position);
				// An empty map opens no dialog.
				if (!hmp.isEmpty()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("jMobile");
					builder.setMessage("Choose Option...!");
					// The positive button asks for the account's recent transactions
					// (GETMINI10TRX) and the negative one for its contract (GETCONTRACT). Both
					// send the same request fields and differ only in function code and task.
					builder.setCancelable(true)
							.setPositiveButton("A/c Extract",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											try {
												/* For Setting Function Code */
												final JSONObject functionCode = new JSONObject();
												functionCode.put(
														FieldKey.JSONFUNCTIONCODE
																.toString(),
														ServiceCode.GETMINI10TRX
																.toString());

												// A fresh object, so keys from an earlier tap or
												// from AllAccountsTask do not carry over into this
												// request.
												requestJson = new JSONObject();
												requestJson.put(
														"val1",
														functionCode.toString());

												/* For Setting Request */
												final JSONObject request = new JSONObject();
												request.put(
														FieldKey.MOBILEID
																.toString(),
														app.getMobileId());
												request.put(FieldKey.IMEI1
														.toString(), app.getImei());
												request.put(
														FieldKey.CUSTMOBILE
																.toString(),
														app.getCustomerMobile());
												request.put(
														FieldKey.ACNUMBER
																.toString(),
														hmp.get(FieldKey.ACNUMBER
																.toString()));
												requestJson
														.put("val2",
																request
																		.toString());

												// TransactionListTask.onPostExecute reads these
												// fields, so they must be set before the task is
												// executed.
												selectedAccountNumber = hmp
														.get(FieldKey.ACNUMBER
																.toString());
												selectedAccountType = hmp
														.get(FieldKey.AOTYPE
																.toString());
												// For the extract, the summary is the row's
												// displayed balance text, e.g. "Rs. 1500.00".
												contractSummary = hmp
														.get(FieldKey.CLEARBALANCE
																.toString());

												/* For Executing the Task */
												new TransactionListTask()
														.execute(requestJson);

											} catch (JSONException e) {
												// On a JSON error no task is started and the tap has
												// no visible effect.
												Log.w("AcExtract", e.toString());
											}
										}
									})
							.setNegativeButton("Loan Details",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											try {
												/* For Setting Function Code */
												final JSONObject functionCode = new JSONObject();
												functionCode.put(
														FieldKey.JSONFUNCTIONCODE
																.toString(),
														ServiceCode.GETCONTRACT
																.toString());

												requestJson = new JSONObject();
												requestJson.put(
														"val1",
														functionCode.toString());

												/* For Setting Request */
												final JSONObject request = new JSONObject();
												request.put(
														FieldKey.MOBILEID
																.toString(),
														app.getMobileId());
												request.put(FieldKey.IMEI1
														.toString(), app.getImei());
												request.put(
														FieldKey.CUSTMOBILE
																.toString(),
														app.getCustomerMobile());
												request.put(
														FieldKey.ACNUMBER
																.toString(),
														hmp.get(FieldKey.ACNUMBER
																.toString()));
												requestJson
														.put("val2",
																request
																		.toString());

												selectedAccountNumber = hmp
														.get(FieldKey.ACNUMBER
																.toString());
												// contractSummary is not set here;
												// ContractDetailsTask clears it and fills it from
												// the reply.
												selectedAccountType = hmp
														.get(FieldKey.AOTYPE
																.toString());

												/* For Executing the Task */
												new ContractDetailsTask()
														.execute(requestJson);

											} catch (JSONException e) {
												Log.w("AcExtract", e.toString());
											}
										}
									});
					final AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		});

		/* Return View */
		return view;
	}

	/* For Populating the List View */
	public void showAccountList(final SimpleAdapter adapter) {
		// Called from doInBackground on a worker thread, so attaching the adapter is posted to the
		// UI thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				accountListView.setAdapter(adapter);
			}
		});
	}

	/* For Request and Response with server */
	private class AllAccountsTask extends AsyncTask<JSONObject, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		/**
		 * All work, including the UI updates made through showAccountList and showMessage, happens
		 * here. The method always returns null, and onPostExecute does nothing.
		 */
		@Override
		protected JSONObject doInBackground(JSONObject... params) {

			final BankingApplication app = (BankingApplication) getActivity()
					.getApplicationContext();
			final ServerResolver serverResolver = new ServerResolver(app);
			try {

				/* For Function Code */
				final JSONObject functionCode = new JSONObject();
				functionCode.put(FieldKey.JSONFUNCTIONCODE.toString(),
						ServiceCode.GETALLACCOUNTS.toString());

				// Builds the GETALLACCOUNTS request, with the type field set to AccountType.TL,
				// and stores it in the shared requestJson before posting.
				requestJson = new JSONObject();
				requestJson.put("val1",
						functionCode.toString());

				/* For Setting Request */
				final JSONObject request = new JSONObject();
				request.put(FieldKey.MOBILEID.toString(), app.getMobileId());
				request.put(FieldKey.IMEI1.toString(), app.getImei());
				request.put(FieldKey.CUSTMOBILE.toString(), app.getCustomerMobile());
				request.put(FieldKey.AOTYPE.toString(),
						AccountType.TL.toString());
				requestJson.put("val2", request.toString());

				/* For Posting Data to server */
				responseJson = ApiClient.postEncrypted(getActivity(), app,
						serverResolver.resolveServerUrl(), requestJson, 3, 3);
				// A null reply shows a refresh error. Otherwise the "d" member is itself a JSON
				// string and is parsed a second time.
				if (responseJson != null) {
					/* For Parsing JSONObject */
					responseJson = new JSONObject(responseJson.getString("d")
							.toString());
					final String result = responseJson
							.getString(FieldKey.RESULT.toString());
					final String response = responseJson
							.getString(FieldKey.RESPONSE.toString());
					/* IF Result is True */
					if (result.equals("True")) {

						// The account list is also sent as a JSON string and is parsed into an
						// array with one object per account.
						final JSONArray jsonArray = new JSONArray(responseJson
								.getString(FieldKey.ALLACCOUNTSLIST.toString())
								.toString());
						final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
						// A single repository object is reused for every row. Each pass overwrites
						// its fields before the cash-credit check below reads them.
						final AcmstRepository acml = new AcmstRepository();
						for (int i = 0; i < jsonArray.length(); i++) {
							final JSONObject jobj = jsonArray.getJSONObject(i);
							acml.setMmid(app.getMobileId());
							acml.setAc(jobj.getString(FieldKey.ACNUMBER
									.toString()));
							// Unlike the RESULT check, this compares against lowercase "true".
							// Each primary row also sets the app's primary account, so when
							// several rows are primary, the last one wins.
							if (jobj.getString(FieldKey.PRIMARYAC.toString())
									.equals("true")) {
								app.setPrimaryAccount(jobj.getString(FieldKey.ACNUMBER
										.toString()));
								acml.setYn("Y");
							} else {
								acml.setYn("N");
							}
							acml.setAo(jobj.getString(FieldKey.AOTYPE
									.toString()));
							final HashMap<String, String> hmp = new HashMap<String, String>();
							/* Flagged accounts are left out of the list */
							boolean flag = false;
							/* Account type codes are labelled differently for this client code */
							if (serverResolver
									.encodeBase64(app.getDbName()).equals("ODFjNTYx\n")) {
								// Trace: code "06" here gets "VR - Vargani" and is flagged, so it
								// is hidden. A code not listed leaves flag false and puts no type
								// label, so that row is listed without one.
								switch (jobj.getString(FieldKey.AOTYPE
										.toString())) {
								case "05":
									hmp.put(FieldKey.AOTYPE.toString(),
											"SH - Share");
									flag = true;
									break;
								case "06":
									hmp.put(FieldKey.AOTYPE.toString(),
											"VR - Vargani");
									flag = true;
									break;
								case "07":
									hmp.put(FieldKey.AOTYPE.toString(),
											"PS - P S Fund");
									flag = true;
									break;
								case "08":
									flag = false;
									hmp.put(FieldKey.AOTYPE.toString(),
											"SL - SPL Loan");
									break;
								case "09":
									flag = false;
									hmp.put(FieldKey.AOTYPE.toString(),
											"JL - Jamin Loan");
									break;
								case "10":
									flag = false;
									hmp.put(FieldKey.AOTYPE.toString(),
											"VL - Vargani Loan");
									break;
								}
							} else {
								// Trace: code "04" with PRIMARYAC "true" gives Yn "Y", which sets
								// flag true and hides the row. The same code on a non-primary
								// account is listed.
								switch (jobj.getString(FieldKey.AOTYPE
										.toString())) {
								case "00":/* SB */
									flag = true;
									hmp.put(FieldKey.AOTYPE.toString(),
											"SB - Saving A/c");
									break;
								case "01":/* CA */
									flag = true;
									hmp.put(FieldKey.AOTYPE.toString(),
											"CA - Current A/c");
									break;
								case "02":/* TD */
									flag = true;
									hmp.put(FieldKey.AOTYPE.toString(),
											"TD - Term Deposit A/c");
									break;
								case "03":
									flag = false;
									hmp.put(FieldKey.AOTYPE.toString(),
											"TL - Term Loan A/c");
									break;
								case "04":
									if (acml.getYn().equals("Y"))
										flag = true;
									else
										flag = false;
									hmp.put(FieldKey.AOTYPE.toString(),
											"CC - Cash Credit A/c");
									break;
								case "05":
									flag = true;
									hmp.put(FieldKey.AOTYPE.toString(),
											"SH - Shares A/c");
									break;
								case "06":
									flag = true;
									hmp.put(FieldKey.AOTYPE.toString(),
											"RD - Recurring Deposit A/c");
									break;
								}
							}
							hmp.put(FieldKey.ACNUMBER.toString(),
									jobj.getString(FieldKey.ACNUMBER
											.toString()));
							// The balance is stored with a "Rs. " prefix, and the extract dialog
							// later reuses this exact text as contractSummary.
							hmp.put(FieldKey.CLEARBALANCE.toString(), "Rs. "
									+ jobj.getString(FieldKey.CLEARBALANCE
											.toString()));
							// flag true means the row is hidden. Only unflagged rows reach the
							// adapter.
							if (!flag)
								list.add(hmp);

							// Cash-credit accounts are saved locally whether or not they are
							// listed. Deleting before inserting keeps one stored row per mobile
							// id, account and type.
							if (acml.getAo().equals(AccountType.CC.toString())) {
								acml.deleteAcmst(
										getActivity().getApplicationContext(),
										app.getDbName(), app.getMobileId(), acml.getAc(),
										acml.getAo());
								acml.insertAcmst(
										getActivity().getApplicationContext(),
										app.getDbName(), acml);
							}
						}
						// When no row survives the filter, no adapter is set and no message is
						// shown, so the list stays empty.
						if (list.size() > 0) {
							final SimpleAdapter sa = new SimpleAdapter(
									getActivity().getApplicationContext(),
									list,
									/* Custom Drawn Layout */
									R.layout.ac_details_layout, new String[] {
											FieldKey.AOTYPE.toString(),
											FieldKey.ACNUMBER.toString(),
											FieldKey.CLEARBALANCE.toString() },
									new int[] { R.id._txtViewAcDetailsLayoutAcType,
											R.id._txtViewAcDetailsLayoutAcNumber,
											R.id._txtViewAcDetailsLayoutAcBalance });
							showAccountList(sa);
						}
					} else {
						showMessage(response);
					}
				} else
					showMessage("Error While Refreshing Data...!");
			} catch (JSONException e) {
				// JSON errors show the refresh message; any other exception is only logged.
				showMessage("Error While Refreshing Data...!");
				Log.w("Landing Page", e.toString());
			} catch (Exception e) {
				Log.w("Landing Page", e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
		}

	}

	/* For Request and Response with server */
	private class TransactionListTask extends
			AsyncTask<JSONObject, Void, SimpleAdapter> {
		/**
		 * Filled in doInBackground and read directly by onPostExecute. doInBackground always
		 * returns null, so the result parameter carries nothing.
		 */
		SimpleAdapter transactionsAdapter = null;

		@Override
		protected void onPreExecute() {
			// Shown before the request and not cancelable. It closes only when onPostExecute runs.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Loading Data....");
			progressDialog.setCancelable(false);
			progressDialog.setTitle(StringRes.app_name);
			progressDialog.setIcon(R.drawable.ic_launcher);
			progressDialog.show();
		}

		@Override
		protected SimpleAdapter doInBackground(JSONObject... params) {

			final BankingApplication app = (BankingApplication) getActivity()
					.getApplicationContext();
			final ServerResolver serverResolver = new ServerResolver(app);
			try {
				/* For Posting Data to server */
				responseJson = ApiClient.postEncrypted(getActivity(), app,
						serverResolver.resolveServerUrl(), requestJson, 5, 5);
				// On a null reply, or a RESULT other than the exact string "True", a message is
				// shown and the adapter stays null.
				if (responseJson != null) {
					/* For Parsing JSONObject */
					responseJson = new JSONObject(responseJson.getString("d")
							.toString());
					final String result = responseJson
							.getString(FieldKey.RESULT.toString());
					final String response = responseJson
							.getString(FieldKey.RESPONSE.toString());
					/* IF Result is True */
					if (result.equals("True")) {

						// The transaction list arrives as a JSON string. Each element becomes one
						// row with date, details, instrument number and amount.
						final JSONArray jsonArray = new JSONArray(responseJson
								.getString(FieldKey.TRXLIST.toString())
								.toString());
						final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							final JSONObject jobj = jsonArray.getJSONObject(i);
							final HashMap<String, String> hmp = new HashMap<String, String>();
							hmp.put(FieldKey.TRXDATE.toString(),
									jobj.getString(FieldKey.TRXDATE.toString()));
							hmp.put(FieldKey.TRXDETAILS.toString(),
									jobj.getString(FieldKey.TRXDETAILS
											.toString()));
							hmp.put(FieldKey.INSTRUMENTNO.toString(),
									jobj.getString(FieldKey.INSTRUMENTNO
											.toString()));
							hmp.put(FieldKey.TRXAMT.toString(), jobj
									.getString(FieldKey.TRXAMT.toString()));
							list.add(hmp);
						}
						transactionsAdapter = new SimpleAdapter(
								getActivity().getApplicationContext(), list,
								/* Custom Drawn Layout */
								R.layout.ac_extract_layout, new String[] {
										FieldKey.TRXDATE.toString(),
										FieldKey.TRXDETAILS.toString(),
										FieldKey.INSTRUMENTNO.toString(),
										FieldKey.TRXAMT.toString() },
								new int[] { R.id._txtViewAcExtractDate,
										R.id._txtViewAcExtractNarration,
										R.id._txtViewAcExtractIn1,
										R.id._txtViewAcExtractAmt });
					} else {
						showMessage(response);
					}
				} else
					showMessage("Error while Communicating with Server...");
			} catch (JSONException e) {
				// Any JSON error leaves transactionsAdapter null as well.
				Log.w("Error While Login", e.getMessage().toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(SimpleAdapter result) {

			// Dismissed first so the dialog opened next is not hidden behind it.
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			// The "STAT" dialog is opened even when the adapter is null, together with the type
			// label and the balance text set at the tap.
			MainActivity mainActivity = (MainActivity) getActivity();
			mainActivity.showAccountDialog("STAT", transactionsAdapter,
					selectedAccountType, contractSummary);
		}

	}

	/* For Request and Response with server */
	private class ContractDetailsTask extends AsyncTask<JSONObject, Void, String> {

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Loading Data....");
			progressDialog.setCancelable(false);
			progressDialog.setTitle(StringRes.app_name);
			progressDialog.setIcon(R.drawable.ic_launcher);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(JSONObject... params) {

			final BankingApplication app = (BankingApplication) getActivity()
					.getApplicationContext();
			final ServerResolver serverResolver = new ServerResolver(app);
			// Cleared before the request, so a null, rejected or malformed reply returns "" and
			// onPostExecute reports an error.
			contractSummary = "";
			try {
				/* For Posting Data to server */
				responseJson = ApiClient.postEncrypted(getActivity(), app,
						serverResolver.resolveServerUrl(), requestJson, 5, 5);
				if (responseJson != null) {
					/* For Parsing JSONObject */
					responseJson = new JSONObject(responseJson.getString("d")
							.toString());
					final String result = responseJson
							.getString(FieldKey.RESULT.toString());
					final String response = responseJson
							.getString(FieldKey.RESPONSE.toString());
					/* IF Result is True */
					if (result.equals("True")) {

						// The contract details are sent as a nested JSON string and parsed again.
						responseJson = new JSONObject(responseJson
								.getString(FieldKey.CONTRACTDETAILS.toString()));
						final String interestRate=responseJson.optString(FieldKey.INTERESTRATE.toString());
						String interestPA = "";
						if(!interestRate.isEmpty())
							interestPA="(" + interestRate + "p.a.)";
						// Six fields joined with "|": loan type, loan amount, first installment
						// date, number of installments, installment amount and due date, e.g.
						// "TL|50000|…|24|2300|…". A missing field throws JSONException, which
						// resets the summary to "".
						contractSummary = responseJson.getString(FieldKey.LOANTYPE
								.toString()) + "|"
								+ responseJson.getString(FieldKey.LOANAMOUNT
								.toString()) + "|"
								+ responseJson
								.getString(FieldKey.FIRSTINSTALLMENTDATE.toString()) + "|"
								+ responseJson.getString(FieldKey.INSTALLMENTS
								.toString());
						
						contractSummary += "|"
								+ responseJson.getString(FieldKey.INSTALLMETAMOUNT.toString())
								+ "|"
								+ responseJson.getString(FieldKey.DUEDATE
								.toString());
					} else {
						showMessage(response);
					}
				} else
					showMessage("Error while Communicating with Server...");
			} catch (JSONException e) {
				contractSummary = "";
				Log.w("Error While Login", e.getMessage().toString());
			}
			// The field is returned rather than a local value. On failure it is "".
			return contractSummary;
		}

		@Override
		protected void onPostExecute(String result) {

			if (progressDialog.isShowing())
				progressDialog.dismiss();
			// A rejected reply shows two toasts: the server's response text from doInBackground,
			// then this generic message.
			if (result.equals("")) {
				showMessage("Error while fetching data...");
			} else {
				MainActivity mainActivity = (MainActivity) getActivity();
				// "CONT" mode passes no adapter; the dialog gets the pipe-joined summary as its
				// content.
				mainActivity.showAccountDialog("CONT", null, selectedAccountType,
						result);
			}
		}

	}

	/**
	 * Safe to call from any thread, because the toast is posted to the UI thread and shown through
	 * MainActivity.showShortToast.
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
