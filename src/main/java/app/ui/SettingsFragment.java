/*
 * Settings screen that records a default language and the registered account number. The spinner
 * offers one language, and its code is the first character of the selected label. A stored
 * "SC"/"RAC" entry fills the account field and disables it. On confirm, an 11- or 15-character
 * account saves the language under "LNG" and the account under "RAC", updating existing rows or
 * adding new ones. It also puts both values in the session and replaces the screen with
 * LoginFragment.
 */
package app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import app.core.Config;

/**
 * Settings screen for the default language and the registered account number
 */

public class SettingsFragment extends Fragment {

	EditText accountField;
	/**
	 * Read from the field only when confirm is pressed.
	 */
	String accountNumber;

	Spinner langSpinner;
	/**
	 * Set only by the spinner's selection callback.
	 */
	String languageCode;

	LinearLayout confirmButton;

	// Image slider
	ViewFlipper imageFlipper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View view = inflater.inflate(LayoutIds.fragment_settings, container,
				false);

		BankingApplication appSession = (BankingApplication) this.getActivity()
				.getApplicationContext();

		accountField = (EditText) view.findViewById(ResourceIds2._txtRegAcNumber);

		imageFlipper = (ViewFlipper) view.findViewById(ResourceIds2.imgFlip);
		imageFlipper.startFlipping();

		// Language Spinner
		langSpinner = (Spinner) view.findViewById(ResourceIds2._spnrLang);

		String[] langList = { "1 - English" };
		int[] langIcons = { DrawableRes.ic_lang_en };

		IconSpinnerAdapter langAdapter = new IconSpinnerAdapter(this.getActivity()
				.getApplicationContext(), langIcons, langList);
		langSpinner.setAdapter(langAdapter);

		// Spinner on Select Event
		langSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The code is the label's first character, so "1 - English" gives "1".
				languageCode = langList[position].substring(0, 1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		// Load configuration
		Config configuration = new Config();

		configuration.loadConfig(
				this.getActivity().getApplicationContext(),appSession.getDbName(), 0, "SC", "LNG");

		configuration.isFound();

		configuration.loadConfig(
				this.getActivity().getApplicationContext(),appSession.getDbName(), 0, "SC", "RAC");

		// A stored registered account is shown read-only, so it cannot be changed on this screen.
		if (configuration.isFound()) {
			// Get value
			accountField.setText(configuration.getT1().toString());
			accountField.setEnabled(false);
		}

		// Bind Listener
		confirmButton = (LinearLayout) view.findViewById(ResourceIds2._btnConfirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The session language is set before the account is checked, so it changes even
				// when validation fails.
				appSession.setLanguage(languageCode);

				// Get data from input
				accountNumber = accountField.getText().toString();

				// Check
				if (accountNumber.toString().length() == 15
						|| accountNumber.toString().length() == 11) {

					// The one Config object is reused for both keys. setValues prepares the
					// record, and loadConfig checks whether a row with the same keys already
					// exists.
					Config mConfiguration = new Config();
					mConfiguration.setValues(0, "SC", "LNG",
							"Default Language", languageCode);

					mConfiguration.loadConfig(
							getActivity().getApplicationContext(),
							appSession.getDbName(), 0, "SC", "LNG");

					// T1 is set again after loadConfig, so the value written is the picked code
					// whatever the load left in the object.
					mConfiguration.setT1(languageCode);

					// Check value
					if (mConfiguration.isFound()) {
						mConfiguration.updateT1(getActivity().getApplicationContext(),
								appSession
										.getDbName(), mConfiguration);
					} else {
						mConfiguration.addConfig(getActivity().getApplicationContext(),
								appSession
										.getDbName(), mConfiguration);
					}

					// Save at Session
					appSession.setLanguage(languageCode);
					appSession.setPrimaryAccount(accountNumber);
					// Prepare object
					mConfiguration.setValues(0, "SC", "RAC",
							"Registerd Ac No", accountNumber);

					mConfiguration.loadConfig(
							getActivity().getApplicationContext(),
							appSession.getDbName(), 0, "SC", "RAC");

					// Check value
					if (mConfiguration.isFound()) {
						mConfiguration
								.updateT1(
										getActivity().getApplicationContext(),
										appSession
												.getDbName(),
										mConfiguration);
					} else {
						mConfiguration
								.addConfig(
										getActivity().getApplicationContext(),
										appSession
												.getDbName(),
										mConfiguration);

					}

					// Create new fragment
					Fragment loginFragment = new LoginFragment();

					// Add transaction
					FragmentTransaction ft = getActivity().getSupportFragmentManager()
							.beginTransaction();
					ft.replace(
							ResourceIds2.frame_container,
							loginFragment);
					// No back-stack entry is added, so Back from the login screen does not return
					// here.
					ft.commit();
				} else {
					showError("Enter Proper Account Number");
				}

			}
		});

		// Return inflated layout
		return view;
	}

	/*
	 * Show error as Short Toast
	 * 
	 * @param message MESSAGE TO SHOW
	 */
	public void showError(final String message) {
		// The toast is posted to the UI thread through MainActivity's helper.
		this.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((MainActivity) getActivity()).showShortToast(message);
			}
		});
	}
}
