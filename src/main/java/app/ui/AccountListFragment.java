/*
 * Lists the customer's registered accounts with the primary balance, and on a tap fetches that
 * account's recent transactions for a dialog. onCreateView starts AccountsTask, which posts a
 * GETREGISTREDACCOUNTS request through ApiClient.postEncrypted, turns each returned account into a
 * row, stores every account through AcmstRepository and gives the adapter to the ListView. A row
 * click builds a GETMINI10TRX request into the requestJson field, records the row's balance and
 * type, and starts TransactionsTask, which sends that request and passes its adapter to
 * MainActivity.showAccountDialog. The show methods move background results onto the UI thread.
 */
package app.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.AcmstRepository;
import app.core.ApiClient;
import app.core.AppSession;
import app.core.ServerResolver;

public class AccountListFragment extends Fragment {
	ListView listView;
	TextView balanceText;
	/**
	 * Shared by both tasks: AccountsTask overwrites it with its own request, and the click
	 * listener fills it just before TransactionsTask sends it.
	 */
	JSONObject requestJson;
	/**
	 * Holds the raw reply, then the unwrapped "d" payload, of whichever task last ran.
	 */
	JSONObject responseJson;
	/**
	 * Created and shown in TransactionsTask.onPreExecute and dismissed in its onPostExecute.
	 */
	ProgressDialog progressDialog;
	/**
	 * Taken from the tapped row's map, so it keeps the "Rs. " prefix the row was built with, e.g.
	 * "Rs. 1500.00" for a server value of 1500.00.
	 */
	String clearBalance = "";
	/**
	 * Holds the row's label such as "SB - Saving A/c", not the raw code; it is null for a row
	 * whose code had no label.
	 */
	String accountType = "";
	/**
	 * Lets only the first primary account in a reply set the balance text.
	 */
	boolean primaryBalanceShown = false;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// Inflated without attaching, since onCreateView must return the view for the framework to
		// attach.
		final View view = inflater.inflate(LayoutIds.fragment_aclist, container, false);
		final ScrollView scrollView = (ScrollView) view.findViewById(ResourceIds2.scrollView1);

		balanceText = (TextView) view.findViewById(ResourceIds2._txtViewAcBalanceLayoutAvblBal);

		listView = (ListView) view.findViewById(ResourceIds2._lvAcListAc);

		// Captured for the click listener, which reads the mobile id, customer mobile and IMEI
		// from it for each request.
		final BankingApplication app = (BankingApplication) getActivity().getApplicationContext();
		// Loads the accounts as soon as the view exists; AccountsTask assembles its own request
		// from the session.
		new AccountsTask().execute(requestJson);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// Each item is one of the row maps AccountsTask built, keyed by FieldKey names.
				final HashMap<String, Object> map = (HashMap<String, Object>) ((SimpleAdapter) parent.getAdapter()).getItem(position);
				if (!map.isEmpty()) {
					try {
						final JSONObject mainJobject = new JSONObject();
						// The function code and the data go as two separate JSON strings under
						// "val1" and "val2", each serialised with toString rather than nested as
						// objects.
						mainJobject.put(ServerResolver.FieldKey.JSONFUNCTIONCODE.toString(), ServerResolver.ServiceCode.GETMINI10TRX.toString());

						requestJson = new JSONObject();
						requestJson.put("val1", mainJobject.toString());

						final JSONObject dataJobject = new JSONObject();
						dataJobject.put(ServerResolver.FieldKey.MOBILEID.toString(), app.getMobileId());
						dataJobject.put(ServerResolver.FieldKey.CUSTMOBILE.toString(), app.getCustomerMobile());
						dataJobject.put(ServerResolver.FieldKey.IMEI1.toString(), app.getImei());
						// The row map holds the plain account number; only its balance was given a
						// prefix.
						dataJobject.put(ServerResolver.FieldKey.ACNUMBER.toString(), map.get(ServerResolver.FieldKey.ACNUMBER.toString()));
						clearBalance = (String) map.get(ServerResolver.FieldKey.CLEARBALANCE.toString());
						accountType = (String) map.get(ServerResolver.FieldKey.AOTYPE.toString());

						requestJson.put("val2", dataJobject.toString());

						// TransactionsTask sends the requestJson field, so it must be assigned
						// above before this call.
						new TransactionsTask().execute(requestJson);

					} catch (final JSONException e) {
						// A JSON error only logs; no request is sent and no message is shown.
						Log.w("AcExtract", e.toString());
					}
				}
			}
		});

		return view;
	}

	/**
	 * Posts to the UI thread because setAdapter must run there; when called from onPostExecute,
	 * already on that thread, the runnable runs at once.
	 */
	public void showAccounts(final SimpleAdapter adapter) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listView.setAdapter(adapter);
			}
		});
	}

	/**
	 * Called from doInBackground, so the toast is posted to the UI thread; getActivity must still
	 * return the activity when this runs.
	 */
	public void showMessage(final String message) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((MainActivity) getActivity()).showShortToast(message);
			}
		});
	}

	/**
	 * Lets doInBackground set the balance TextView, which may only be touched on the UI thread.
	 */
	public void showBalance(final String balance) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				balanceText.setText(balance);
			}
		});
	}

	/**
	 * Fetches the registered accounts off the UI thread and returns a row adapter, or null after
	 * any failure.
	 */
	private class AccountsTask extends AsyncTask<JSONObject, Void, SimpleAdapter> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected SimpleAdapter doInBackground(final JSONObject... params) {
			// The BankingApplication serves as the AppSession that supplies the ids and database
			// name.
			final AppSession app = (BankingApplication) getActivity().getApplicationContext();
			final ServerResolver serverResolver = new ServerResolver(app);
			// The encoded database name picks both the account type sent (VR when it is empty, SB
			// otherwise) and which code-to-label table is used below.
			final String encodedCode = serverResolver.encodeBase64(app.getDbName());
			// Reset so each load can show a fresh primary balance.
			primaryBalanceShown = false;
			try {

				final JSONObject requestJobject = new JSONObject();
				requestJobject.put(ServerResolver.FieldKey.JSONFUNCTIONCODE.toString(), ServerResolver.ServiceCode.GETREGISTREDACCOUNTS.toString());

				requestJson = new JSONObject();
				requestJson.put("val1", requestJobject.toString());

				final JSONObject dataJobject = new JSONObject();
				dataJobject.put(ServerResolver.FieldKey.MOBILEID.toString(), app.getMobileId());
				dataJobject.put(ServerResolver.FieldKey.IMEI1.toString(), app.getImei());
				dataJobject.put(ServerResolver.FieldKey.CUSTMOBILE.toString(), app.getCustomerMobile());

				if (encodedCode.equals("")) {
					dataJobject.put(ServerResolver.FieldKey.AOTYPE.toString(), ServerResolver.AccountType.VR.toString());
				} else {
					dataJobject.put(ServerResolver.FieldKey.AOTYPE.toString(), ServerResolver.AccountType.SB.toString());
				}

				requestJson.put("val2", dataJobject.toString());

				// A null return means no reply and is reported below as a refresh error.
				responseJson = ApiClient.postEncrypted(getActivity(), app, serverResolver.resolveServerUrl(), requestJson, 5, 5);

				if (responseJson != null) {
					// The reply nests its payload as a JSON string under "d", so it is parsed a
					// second time before RESULT and RESPONSE are read.
					responseJson = new JSONObject(responseJson.getString("d").toString());
					final String result = responseJson.getString(ServerResolver.FieldKey.RESULT.toString());
					final String response = responseJson.getString(ServerResolver.FieldKey.RESPONSE.toString());

					// Only the exact string "True" counts as success; any other value shows the
					// server's RESPONSE text instead.
					if (result.equals("True")) {
						final JSONArray responseJarray = new JSONArray(responseJson.getString(ServerResolver.FieldKey.REGACCOUNTSLIST.toString()).toString());
						final ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
						// One repository object is reused for every account; its fields are set
						// afresh in each iteration before it is stored.
						final AcmstRepository acmstRepository = new AcmstRepository();

						for (int i = 0; i < responseJarray.length(); i++) {
							final JSONObject itemJobject = responseJarray.getJSONObject(i);

							acmstRepository.setMmid(app.getMobileId());
							acmstRepository.setAc(itemJobject.getString(ServerResolver.FieldKey.ACNUMBER.toString()));

							// PRIMARYAC is compared with lowercase "true", unlike RESULT above.
							if (itemJobject.getString(ServerResolver.FieldKey.PRIMARYAC.toString()).equals("true")) {

								// With two primary accounts, the first one sets the balance text.
								if (!primaryBalanceShown) {
									showBalance("Rs. " + itemJobject.getString(ServerResolver.FieldKey.CLEARBALANCE.toString()));
									primaryBalanceShown = true;
								}

								// Runs for every primary account, so with several the last one's
								// number stays in the session.
								app.setPrimaryAccount(itemJobject.getString(ServerResolver.FieldKey.ACNUMBER.toString()));
								acmstRepository.setYn("Y");
							} else {

								acmstRepository.setYn("N");
							}

							acmstRepository.setAo(itemJobject.getString(ServerResolver.FieldKey.AOTYPE.toString()));

							final HashMap<String, Object> hashMap = new HashMap<String, Object>();

							// Set for types that are stored but kept out of the list; a code
							// absent from the switch gets no type label yet stays listed.
							boolean omitIt = false;

							// the account type codes and their labels depend on the encoded client code
							if (encodedCode.equals("ODFjNTYx\n")) {

								// Every code in this table is hidden, so only codes outside 05 to
								// 10 reach the list.
								switch (itemJobject.getString(ServerResolver.FieldKey.AOTYPE.toString())) {
									case "05": {
										hashMap.put(ServerResolver.FieldKey.AOTYPE.toString(), "SH - Share");
										omitIt = true;
										break;
									}
									case "06": {
										hashMap.put(ServerResolver.FieldKey.AOTYPE.toString(), "VR - Vargani");
										omitIt = true;
										break;
									}
									case "07": {
										hashMap.put(ServerResolver.FieldKey.AOTYPE.toString(), "PS - P S Fund");
										omitIt = true;
										break;
									}
									case "08": {
										hashMap.put(ServerResolver.FieldKey.AOTYPE.toString(), "SL - SPL Loan");
										omitIt = true;
										break;
									}
									case "09": {
										hashMap.put(ServerResolver.FieldKey.AOTYPE.toString(), "JL - Jamin Loan");
										omitIt = true;
										break;
									}
									case "10": {
										hashMap.put(ServerResolver.FieldKey.AOTYPE.toString(), "VL - Vargani Loan");
										omitIt = true;
										break;
									}
								}

							} else {

								// Example: code "00" is labelled "SB - Saving A/c" and listed,
								// while "02" gets "TD - Term Deposit A/c" but is hidden; of the
								// codes in this switch, only 00, 01 and a primary 04 are shown.
								switch (itemJobject.getString(ServerResolver.FieldKey.AOTYPE.toString())) {
									case "00": {
										hashMap.put(ServerResolver.FieldKey.AOTYPE.toString(), "SB - Saving A/c");
										break;
									}
									case "01": {
										hashMap.put(ServerResolver.FieldKey.AOTYPE.toString(), "CA - Current A/c");
										break;
									}
									case "02": {
										hashMap.put(ServerResolver.FieldKey.AOTYPE.toString(), "TD - Term Deposit A/c");
										omitIt = true;
										break;
									}
									case "03": {
										hashMap.put(ServerResolver.FieldKey.AOTYPE.toString(), "TL - Term Loan A/c");
										omitIt = true;
										break;
									}
									case "04": {
										hashMap.put(ServerResolver.FieldKey.AOTYPE.toString(), "CC - Cash Credit A/c");
										// a cash credit account is only listed when it is the primary one
										if (acmstRepository.getYn().equals("N")) {
											omitIt = true;
										}
										break;
									}
									case "05": {
										hashMap.put(ServerResolver.FieldKey.AOTYPE.toString(), "SH - Shares A/c");
										omitIt = true;
										break;
									}
									case "06": {
										hashMap.put(ServerResolver.FieldKey.AOTYPE.toString(), "RD - Recurring Deposit A/c");
										omitIt = true;
										break;
									}
								}
							}

							// Number and prefixed balance are added for every row, hidden ones
							// included, before the omit check.
							hashMap.put(ServerResolver.FieldKey.ACNUMBER.toString(), itemJobject.getString(ServerResolver.FieldKey.ACNUMBER.toString()));
							hashMap.put(ServerResolver.FieldKey.CLEARBALANCE.toString(), "Rs. " + itemJobject.getString(ServerResolver.FieldKey.CLEARBALANCE.toString()));

							// Hidden accounts are still stored below; omitIt only keeps them out
							// of the adapter.
							if (!omitIt) {
								arrayList.add(hashMap);
							}

							// Deletes by database, mobile id, account number and type, then
							// inserts the repository's current fields; this runs for every account
							// in the reply.
							acmstRepository.deleteAcmst(getActivity().getApplicationContext(), app.getDbName(), app.getMobileId(), acmstRepository.getAc(), acmstRepository.getAo());
							acmstRepository.insertAcmst(getActivity().getApplicationContext(), app.getDbName(), acmstRepository);
						}

						// The from and to arrays pair up by index: type label, account number and
						// balance fill the three TextViews of ac_details_layout in that order.
						return new SimpleAdapter(getActivity().getApplicationContext(), arrayList, LayoutIds.ac_details_layout,
								new String[] { ServerResolver.FieldKey.AOTYPE.toString(), ServerResolver.FieldKey.ACNUMBER.toString(), ServerResolver.FieldKey.CLEARBALANCE.toString() },
								new int[] { ResourceIds2._txtViewAcDetailsLayoutAcType, ResourceIds2._txtViewAcDetailsLayoutAcNumber, ResourceIds2._txtViewAcDetailsLayoutAcBalance });
					} else {
						// Server refusal: its RESPONSE text is toasted and the method falls
						// through to return null.
						showMessage(response);
					}
				} else {
					// Reached when postEncrypted gave a null reply.
					showMessage("Error While Refreshing Data...!");
				}
			} catch (final JSONException e) {
				// JSON errors and any other exception both toast the same text and log under
				// "Landing Page".
				showMessage("Error While Refreshing Data...!");
				Log.w("Landing Page", e.toString());
			} catch (final Exception e) {
				showMessage("Error While Refreshing Data...!");
				Log.w("Landing Page", e.toString());
			}

			// Reached after every failure path, so onPostExecute then passes null to showAccounts.
			return null;
		}

		@Override
		protected void onPostExecute(final SimpleAdapter result) {
			// Runs on the UI thread with the adapter or null.
			showAccounts(result);
		}
	}

	/**
	 * Sends the GETMINI10TRX request prepared by the click listener and builds a four-column
	 * transaction adapter.
	 */
	private class TransactionsTask extends AsyncTask<JSONObject, Void, SimpleAdapter> {

		/**
		 * Stays null unless a successful reply was parsed, and that null still reaches the account
		 * dialog.
		 */
		SimpleAdapter adapter = null;

		@Override
		protected void onPreExecute() {
			// Non-cancelable, so the dialog stays until onPostExecute dismisses it.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Loading Data....");
			progressDialog.setCancelable(false);
			progressDialog.setTitle(StringRes.app_name);
			progressDialog.setIcon(DrawableRes.ic_launcher);
			progressDialog.show();
		}

		@Override
		protected SimpleAdapter doInBackground(final JSONObject... params) {
			final BankingApplication app = (BankingApplication) getActivity().getApplicationContext();
			final ServerResolver serverResolver = new ServerResolver(app);

			try {
				// Sends the requestJson field set by the click listener.
				responseJson = ApiClient.postEncrypted(getActivity(), app, serverResolver.resolveServerUrl(), requestJson, 5, 5);

				if (responseJson != null) {
					// Same "d" unwrapping as in AccountsTask.
					responseJson = new JSONObject(responseJson.getString("d").toString());
					final String result = responseJson.getString(ServerResolver.FieldKey.RESULT.toString());
					final String response = responseJson.getString(ServerResolver.FieldKey.RESPONSE.toString());

					if (result.equals("True")) {
						// TRXLIST also arrives as a JSON string and is parsed into an array.
						final JSONArray responseJarray = new JSONArray(responseJson.getString(ServerResolver.FieldKey.TRXLIST.toString()).toString());
						final ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
						for (int i = 0; i < responseJarray.length(); i++) {
							final JSONObject itemJobject = responseJarray.getJSONObject(i);
							// Each row keeps date, details, instrument number and amount under
							// their FieldKey names, copied as strings.
							final HashMap<String, Object> hashMap = new HashMap<String, Object>();
							hashMap.put(ServerResolver.FieldKey.TRXDATE.toString(), itemJobject.getString(ServerResolver.FieldKey.TRXDATE.toString()));
							hashMap.put(ServerResolver.FieldKey.TRXDETAILS.toString(), itemJobject.getString(ServerResolver.FieldKey.TRXDETAILS.toString()));
							hashMap.put(ServerResolver.FieldKey.INSTRUMENTNO.toString(), itemJobject.getString(ServerResolver.FieldKey.INSTRUMENTNO.toString()));
							hashMap.put(ServerResolver.FieldKey.TRXAMT.toString(), itemJobject.getString(ServerResolver.FieldKey.TRXAMT.toString()));

							arrayList.add(hashMap);
						}
						// Maps the four keys by index onto the date, narration, instrument and
						// amount TextViews of ac_extract_layout.
						adapter = new SimpleAdapter(getActivity().getApplicationContext(), arrayList, LayoutIds.ac_extract_layout,
								new String[] { ServerResolver.FieldKey.TRXDATE.toString(), ServerResolver.FieldKey.TRXDETAILS.toString(), ServerResolver.FieldKey.INSTRUMENTNO.toString(), ServerResolver.FieldKey.TRXAMT.toString() },
								new int[] { ResourceIds2._txtViewAcExtractDate, ResourceIds2._txtViewAcExtractNarration, ResourceIds2._txtViewAcExtractIn1, ResourceIds2._txtViewAcExtractAmt });

					} else {
						// On refusal the server's RESPONSE text is toasted and adapter stays null.
						showMessage(response);
					}
				} else {
					showMessage("Error while Communicating with Server...");
				}
			} catch (final JSONException e) {
				// A JSON error is only logged; the dialog still opens with whatever adapter holds.
				Log.w("Error While Login", e.getMessage().toString());
			}
			return adapter;
		}

		@Override
		protected void onPostExecute(final SimpleAdapter result) {
			// Dismisses the progress dialog only if it is still showing, then opens the "STAT"
			// account dialog with the adapter, the tapped row's type label and its prefixed
			// balance.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			((MainActivity) getActivity()).showAccountDialog("STAT", result, accountType, clearBalance);
		}
	}
}
