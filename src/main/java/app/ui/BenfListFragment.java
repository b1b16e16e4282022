/*
 * Shows the customer's beneficiaries in a searchable list and sends taps to the add, activate,
 * details or wait-message screens. Each time the view is created, it drops and recreates the local
 * beneficiary table and clears the session's loaded flag. When the table has no rows,
 * loadBeneficiaries then starts BenfFetchTask. That task requests the list from the server off the
 * UI thread, works out each record's type, writes it to the database, and rebuilds the list from
 * the database in onPostExecute. The fields benfType, selectedType and benfId are shared by the
 * click handlers, the type dialog and the fetch task.
 */
package app.ui;

import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.ApiClient;
import app.core.Beneficiary;
import app.core.JMobileDbHelper;
import app.core.ServerResolver;
import app.core.ServerResolver.FieldKey;

public class BenfListFragment extends Fragment {

	View rootView;
	EditText searchField;
	LinearLayout addButton;
	ListView listView;

	SimpleAdapter adapter;
	/**
	 * Rows read from the database, each map keyed by ID, BNM, BNFD and STATUS, the same keys the
	 * adapter binds to the row views.
	 */
	ArrayList<HashMap<String, String>> beneficiaries;

	/**
	 * Written by the type dialog and also overwritten by BenfFetchTask for every record it stores.
	 */
	String benfType;
	String selectedType;
	String benfId;

	/**
	 * Set from getActivity on the first view creation; every session, database, dialog and
	 * navigation call in this class goes through it.
	 */
	Activity hostActivity = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(LayoutIds.fragment_benf_list, container,
				false);

		// Must run before any listener below touches searchField or listView.
		bindViews();
		if (hostActivity == null) {
			hostActivity = getActivity();
		}

		// Captured by the item click handlers below to load beneficiary records.
		BankingApplication appSession = ((BankingApplication) this.hostActivity
				.getApplicationContext());

		/**********************
		 * To delete existing Beneficiary table from database
		 ********************************************************************************/
		JMobileDbHelper jMobileDbHelper = new JMobileDbHelper(
				hostActivity.getApplicationContext(),
				appSession.getDbName());

		SQLiteDatabase db = jMobileDbHelper
				.getWritableDatabase(appSession.getDbName());

		// The list is rebuilt from the server each time the view is created rather than shown from
		// an old local copy.
		db.execSQL("DROP TABLE IF EXISTS BNFMST"); // this line deletes the beneficiary table

		jMobileDbHelper.onCreate(db); // this line create table

		db.close();

		// Mark beneficiaries as not loaded
		appSession.setBeneficiariesLoaded(false);

		// Method to load Beneficiaries
		loadBeneficiaries();

		// Add event listener on search field
		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Search recipient using filter
				String searchKey = "" + searchField.getText().toString().trim();

				// Check
				if (listView.getCount() > 0) {
					// The guard matters because the adapter is only created once there are rows;
					// before that, listView has no adapter and getCount returns 0.
					adapter.getFilter().filter(searchKey);
				}
			}
		});

		// Add event click handler on Add button
		addButton = (LinearLayout) rootView
				.findViewById(ResourceIds2._btnAddBnfAddBenf);
		addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Navigation happens in the dialog's own listener. The dialog does not block, so
				// the value returned here is whatever selectedType held before this pick.
				benfType = chooseBenfType();
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				@SuppressWarnings("unchecked")
				HashMap<String, String> item = (HashMap<String, String>) ((SimpleAdapter) parent
						.getAdapter()).getItem(position);

				// Rows with an empty map are ignored.
				if (!item.isEmpty()) {
					// Get beneficiary id from the row
					benfId = item.get("ID");
					// The Active branch opens the activation screen. Any other status loads the
					// stored record and reports when the activation delay ends.
					if (item.get("STATUS") == "Active") {
						showBenfActivateScreen(benfId);
					} else {
						String activeTime = "";
						Beneficiary beneficiary = new Beneficiary();
						// benfId is parsed with Integer.valueOf, and a non-numeric id throws
						// NumberFormatException, which the ParseException handler below does not
						// catch.
						beneficiary.loadBeneficiary(hostActivity, appSession,
								Integer.valueOf(benfId));

						// The stored timestamp may use dashes or slashes, as in the long-press
						// handler below.
						SimpleDateFormat format = new SimpleDateFormat(beneficiary.getTimestamp().contains("-")
								? "dd-MM-yyyy HH:mm:ss" : "dd/MM/yyyy HH:mm:ss", Locale.getDefault());
						try {
							Date added = format.parse(beneficiary.getTimestamp());

							// The added time plus the session's activation minutes gives the
							// display time. For example, an added time of 10:00:00 with 30 minutes
							// shows 10:30 AM.
							Date activeFrom = Beneficiary.addMinutes(added,
									appSession.getBeneficiaryActivationMinutes());
							// Always shows slashes and a 12-hour clock, whatever separator the
							// stored timestamp used; the long-press handler keeps the stored
							// separator instead.
							SimpleDateFormat displayFormat = new SimpleDateFormat(
									"dd/MM/yyyy hh:mm a", Locale.getDefault());
							activeTime = displayFormat.format(activeFrom);
							// Tell when the beneficiary becomes active
							((MainActivity) hostActivity)
									.showDialogThenFragment(
											"Beneficiary will be active after "
													+ activeTime, null, true);

						} catch (ParseException e) {
							// When the timestamp cannot be parsed, a generic inactive message is
							// shown in place of a time.
							e.printStackTrace();
							((MainActivity) hostActivity)
									.showDialogThenFragment(
											"Beneficiary is still inactive,please try again after some time ",
											null, true);
						}
					}
				}
			}
		});

		// A long press on an Active row opens the details screen instead of the activation screen;
		// other rows get the same wait message as a tap.
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				@SuppressWarnings("unchecked")
				HashMap<String, String> item = (HashMap<String, String>) ((SimpleAdapter) parent
						.getAdapter()).getItem(position);

				String activeTime = "";
				// Get beneficiary id from the row
				benfId = item.get("ID");
				if (item.get("STATUS") == "Active") {
					showBenfDetails(benfId);
					return true;
				} else {
					Beneficiary beneficiary = new Beneficiary();
					beneficiary.loadBeneficiary(hostActivity, appSession,
							Integer.valueOf(benfId));

					// The separator is taken from the stored timestamp: a value with no '-' is
					// parsed as "dd/MM/yyyy HH:mm:ss".
					String dateSeperator = "-";

					if (!beneficiary.getTimestamp().contains("-")) {
						dateSeperator = "/";
					}
					SimpleDateFormat format = new SimpleDateFormat("dd"
							+ dateSeperator + "MM" + dateSeperator
							+ "yyyy HH:mm:ss", Locale.getDefault());
					try {
						Date added = format.parse(beneficiary.getTimestamp());

						Date activeFrom = Beneficiary.addMinutes(added,
								appSession.getBeneficiaryActivationMinutes());
						// The display pattern reuses the same separator, with a 12-hour clock and
						// AM/PM marker.
						SimpleDateFormat displayFormat = new SimpleDateFormat("dd"
								+ dateSeperator + "MM" + dateSeperator
								+ "yyyy hh:mm a", Locale.getDefault());
						activeTime = displayFormat.format(activeFrom);
						// Tell when the beneficiary becomes active
						((MainActivity) hostActivity).showDialogThenFragment(
								"Beneficiary will be active after " + activeTime,
								null, true);

					} catch (ParseException e) {
						e.printStackTrace();
						((MainActivity) hostActivity).showDialogThenFragment(
								"Beneficiary is still inactive,please try again after some time ",
								null, true);
					}

					// The long press is consumed, so the tap handler does not show the dialog again.
					return true;
				}
			}

		});

		return rootView;
	}

	/**
	 * Replaces the container with AddBeneficiaryFragment, passing the three-letter type code under
	 * "_benfType". The back-stack entry lets Back return to this list.
	 */
	public void showBenfTypeScreen(String benftype) {
		// Create new fragment
		Fragment addBeneficiaryFragment = new AddBeneficiaryFragment();

		// Pass argument
		Bundle args = new Bundle();
		args.putString("_benfType", benftype);
		addBeneficiaryFragment.setArguments(args);

		// Add transaction
		FragmentTransaction ft = this.getActivity().getSupportFragmentManager().beginTransaction();

		ft.replace(
				ResourceIds2.frame_container,
				addBeneficiaryFragment);
		ft.addToBackStack(null);
		ft.commit();

	}

	/**
	 * Opens DeleteBenfFragment for the given id, passed under "_bnfID", with a back-stack entry.
	 */
	public void showBenfDetails(String bnfID) {
		// Create new fragment
		Fragment deleteBenfFragment = new DeleteBenfFragment();

		// Pass argument
		Bundle args = new Bundle();
		args.putString("_bnfID", bnfID);
		deleteBenfFragment.setArguments(args);

		// Add transaction
		FragmentTransaction ft = this.getActivity().getSupportFragmentManager().beginTransaction();
		ft.replace(
				ResourceIds2.frame_container,
				deleteBenfFragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * The offered types come from the session's bank flags, and later checks override earlier
	 * ones. Same-bank Y with other-bank N gives SBA only. Same-bank Y, other-bank Y and IMPS N
	 * gives SBA and P2A. Same-bank Y with IMPS Y gives all three, whatever the other-bank flag is.
	 */
	public String chooseBenfType() {

		CharSequence[] items;

		// Instantiate global object
		final BankingApplication appSession = (BankingApplication) this.hostActivity
				.getApplicationContext();

		if (appSession.getSameBankFlag()
				.equals("Y")
				&& appSession.getOtherBankFlag().equals(
						"N")) {
			items = new CharSequence[] { "SBA - Same Bank Customer" };
		}

		else {
			items = null;
		}

		if (appSession.getSameBankFlag()
				.equals("Y")
				&& appSession.getOtherBankFlag().equals(
						"Y")
				&& appSession.getImpsFlag().equals(
						"N")) {
			items = new CharSequence[] { "SBA - Same Bank Customer",
					"P2A - Other Bank Customer" };
		}

		if (appSession.getSameBankFlag()
				.equals("Y")
				&& appSession.getImpsFlag().equals("Y")) {
			items = new CharSequence[] { "SBA - Same Bank Customer",
					"P2P - Mobile Payee", "P2A - Other Bank Customer" };
		}

		final CharSequence[] typeItems = items;
		AlertDialog.Builder builder = new AlertDialog.Builder(this.hostActivity);
		builder.setTitle("Select Beneficiary Type").setItems(typeItems,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Custom code to get Beneficiary type
						selectedType = typeItems[which].toString().substring(0, 3);

						benfType = selectedType;

						showBenfTypeScreen(benfType);
					}
				});

		builder.create().show();

		return selectedType;

	}

	/**
	 * Opens BenfActivateFragment for the given id under "_bnfID", with a back-stack entry.
	 */
	public void showBenfActivateScreen(String bnfID) {
		// Create new fragment
		Fragment fundTransferFragment = new BenfActivateFragment();

		// Pass argument
		Bundle args = new Bundle();
		args.putString("_bnfID", bnfID);
		fundTransferFragment.setArguments(args);

		// Add transaction
		FragmentTransaction ft = this.getActivity().getSupportFragmentManager().beginTransaction();

		ft.replace(
				ResourceIds2.frame_container,
				fundTransferFragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Requires rootView to be inflated already. Long-clicking is turned on so the long-press
	 * listener set in onCreateView gets events.
	 */
	public void bindViews() {

		searchField = (EditText) rootView
				.findViewById(ResourceIds2._txtAddBnfSearch);
		listView = (ListView) rootView.findViewById(ResourceIds2._lvBnfList);
		listView.setLongClickable(true);
		addButton = (LinearLayout) rootView
				.findViewById(ResourceIds2._btnAddBnfAddBenf);

	}

	/**
	 * Rows already in the local table are shown directly and the loaded flag is set. With no rows
	 * and the flag still false, the list is fetched from the server. With no rows and the flag
	 * already true, nothing happens. Any exception is only logged.
	 */
	public void loadBeneficiaries() {

		Beneficiary beneficiary = new Beneficiary();

		final BankingApplication appSession = (BankingApplication) this.hostActivity
				.getApplicationContext();

		try {
			if (beneficiary.countBeneficiaries(
					hostActivity.getApplicationContext(), appSession) > 0) {

				beneficiaries = beneficiary.getBeneficiaryList(
						hostActivity.getApplicationContext(), appSession, "");

				// The from-keys and view ids pair by position, so ID goes to the id view, BNM to
				// the name, BNFD to the details and STATUS to the status.
				adapter = new SimpleAdapter(
						hostActivity.getApplicationContext(), beneficiaries,
						LayoutIds.bnf_details_layout,
						new String[] { "ID", "BNM", "BNFD", "STATUS" },
						new int[] { ResourceIds2._txtViewBnfID, ResourceIds2._txtViewBnfName,
								ResourceIds2._txtViewBnfDetails, ResourceIds2._txtViewBnfStatus });

				listView.setAdapter(adapter);

				// To check if we have loaded beneficiaries
				appSession.setBeneficiariesLoaded(true);
			} else if (!appSession.isBeneficiariesLoaded()) {
				// Fetch beneficiaries from the server
				BenfFetchTask benfmstTask = new BenfFetchTask();
				// doInBackground ignores its parameter, so a null argument is enough.
				benfmstTask.execute((JSONObject) null);
			}
		} catch (Exception e) {
			Log.d("BNFList", e.toString());
		}

	}

	/**
	 * onPreExecute shows a progress message on the UI thread. doInBackground does the network call
	 * and the database writes. onPostExecute hides the progress and rebuilds the list from the
	 * database. Every return path of doInBackground yields null, so onPostExecute relies on the
	 * database and not on its argument.
	 */
	@SuppressWarnings("rawtypes")
	private class BenfFetchTask extends AsyncTask<JSONObject, Void, JSONObject> {

		// Show the progress dialog while the task runs
		@Override
		protected void onPreExecute() {
			((MainActivity) hostActivity).showProgress("Loading Beneficiaries...\nPlease Wait for moment...");
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {

			// Get global instance of session
			BankingApplication appSession = (BankingApplication) hostActivity
					.getApplicationContext();
			ServerResolver serverResolver = new ServerResolver(appSession);
			// val1 - Request data
			JSONObject value1 = new JSONObject();
			try {

				// val1 carries the function code and val2 the device and customer identifiers.
				// Each is placed in the payload as a JSON string, not a nested object.
				value1.put(FieldKey.JSONFUNCTIONCODE.toString(),
						ServerResolver.ServiceCode.GETBENEFICIARY.toString());

				// Val1
				JSONObject requestPayload = new JSONObject();
				requestPayload.put("val1", value1.toString());

				// val2 - device and customer info
				JSONObject value2 = new JSONObject();
				value2.put(FieldKey.MOBILEID.toString(),
						appSession.getMobileId());
				value2.put(FieldKey.CUSTMOBILE.toString(),
						appSession.getCustomerMobile());
				value2.put(FieldKey.IMEI1.toString(),
						appSession.getImei());

				// Pass value2 in val2
				requestPayload.put("val2", value2.toString());

				// Server Response
				JSONObject serverResponse = ApiClient.postEncrypted(
						hostActivity, appSession, serverResolver.resolveServerUrl(),
						requestPayload, 10, 10);
				// A null response skips all parsing, and nothing is stored.
				if (serverResponse != null) {
					// Create new Object
					JSONObject response = new JSONObject(serverResponse.getString("d").toString());
					// Check Result - To check success or failure
					String result = response.getString(FieldKey.RESULT
							.toString());
					// Get Message from response
					String message = response.getString(FieldKey.RESPONSE
							.toString());
					// Check
					if (result.equals("True")) {

						// The beneficiary list comes as a JSON string inside the response and is
						// parsed a second time into an array.
						JSONArray jsonArr = new JSONArray(response.getString(FieldKey.BENEFICIARYLIST
								.toString()));

						for (int i = 0; i < jsonArr.length(); i++) {

							// For each JSON object
							JSONObject mJSONBnfMst = jsonArr.getJSONObject(i);

							// A non-numeric record number throws here. The outer handler catches
							// it and ends the loop, so records stored before it stay and later
							// ones are not written.
							int _bnfrno = Integer.valueOf(mJSONBnfMst.getString(FieldKey.BENRNO
									.toString()));
							String _bnfrifsc = mJSONBnfMst.getString(FieldKey.BENIFSC
									.toString());
							String _bnfrname = mJSONBnfMst.getString(FieldKey.BENNAME
									.toString());
							String _bnfrac = mJSONBnfMst.getString(FieldKey.BENAC
									.toString());
							String _bnfrmob = mJSONBnfMst.getString(FieldKey.BENFMOBILE
									.toString());
							String _mmid = mJSONBnfMst.getString(FieldKey.BENMMID
									.toString());
							String _beneficiaryTimeStamp = mJSONBnfMst
									.getString(FieldKey.BENTIMESTAMP
											.toString());

							// The type is inferred from field lengths. An 11- or 15-character
							// account with no IFSC and no MMID is SBA. A 7-character MMID plus a
							// 10-digit mobile is P2P. Any account with an 11-character IFSC is
							// P2A. A record that fits none of these is skipped.
							if (((_bnfrac.length() == 15) || (_bnfrac.length() == 11))
									&& (_bnfrifsc.length() == 0)
									&& (_mmid.length() == 0)) {
								benfType = "SBA";
							} else if ((_mmid.length() == 7)
									&& (_bnfrmob.length() == 10)
									&& (_bnfrmob != "null")) {
								benfType = "P2P";
							} else if ((_bnfrac.length() > 0)
									&& (_bnfrifsc.length() == 11)) {
								benfType = "P2A";
							} else {
								continue;
							}

							// The arguments differ by type. SBA puts the account in the ninth
							// argument. P2P puts the MMID in the fifth and the mobile in the
							// eighth. P2A puts the IFSC in the fifth and the account in the ninth.
							// Every record gets "LIV" and the server timestamp.
							Beneficiary beneficiary = new Beneficiary();
							// Add to database
							switch (benfType) {
							case "SBA":
								beneficiary.setAll(appSession
										.getMobileId(), _bnfrno,
										benfType, _bnfrname, "", "", "", "",
										_bnfrac, "", "LIV",
										_beneficiaryTimeStamp);
								break;
							case "P2P":
								beneficiary.setAll(appSession
										.getMobileId(), _bnfrno,
										benfType, _bnfrname, _mmid, "", "", _bnfrmob,
										"", "", "LIV", _beneficiaryTimeStamp);
								break;
							case "P2A":
								beneficiary.setAll(appSession
										.getMobileId(), _bnfrno,
										benfType, _bnfrname, _bnfrifsc, "", "",
										"", _bnfrac, "", "LIV",
										_beneficiaryTimeStamp);
								break;
							}
							// Each record is written as soon as it is built, not in one batch
							// after the loop.
							beneficiary.addBeneficiary(hostActivity
									.getApplicationContext(), beneficiary,
									appSession.getDbName());
						}

					} else {
						// Return null
						return null;
					}

					// Return null
					return null;
				} else {
					// Return null
					return null;
				}
			} catch (JSONException jex) {
				// Failures are only logged and the task returns null; rows written before the
				// failure remain in the table.
				String exStg = jex.toString();
				Log.w("getBnfmstList", exStg);
			} catch (Exception ex) {
				String exStg = ex.toString();
				Log.w("getBnfmstList", exStg);
			}
			// Return null
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject serverResponse) {
			// Get global instance of session
			BankingApplication appSession = (BankingApplication) hostActivity
                    .getApplicationContext();

            ((MainActivity) hostActivity).hideProgress();

            Beneficiary beneficiary = new Beneficiary();
            // The database is counted again after the fetch. With zero rows the list is left as it
            // was and the loaded flag stays false.
            if (beneficiary.countBeneficiaries(
                    hostActivity.getApplicationContext(), appSession) > 0) {

                beneficiaries = beneficiary.getBeneficiaryList(
                        hostActivity.getApplicationContext(), appSession, "");

                adapter = new SimpleAdapter(
                        hostActivity.getApplicationContext(), beneficiaries,
                        LayoutIds.bnf_details_layout, new String[]{"ID",
                        "BNM", "BNFD", "STATUS"}, new int[]{
                        ResourceIds2._txtViewBnfID, ResourceIds2._txtViewBnfName,
                        ResourceIds2._txtViewBnfDetails, ResourceIds2._txtViewBnfStatus});

                listView.setAdapter(adapter);

                // To check if we have loaded beneficiaries
                appSession.setBeneficiariesLoaded(true);
            }
		}
	}
}
