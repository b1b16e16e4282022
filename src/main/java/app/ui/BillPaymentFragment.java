/*
 * Shows a set of biller cards and a grievance button, and sends each tap to the matching screen.
 * onCreateView inflates the layout, looks up the five views and gives each one a click listener
 * that passes that view's own id to openBiller. openBiller turns the id into a new fragment for
 * one bill category and swaps it into the activity's frame container, keeping a back-stack entry.
 * For the grievance button it asks another app to open a web page, and shows a dialog if no app
 * can.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.core.ServerResolver;

public class BillPaymentFragment extends Fragment {
    /**
     * Kept as fields so the click listeners set up in onCreateView can read each view's id after
     * that method returns.
     */
    CardView cardMobilePrepaid;
    CardView cardMobilePostpaid;
    CardView cardDth;
    CardView cardMseb;
    LinearLayout grievanceButton;
    ProgressDialog progressDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState){
     View rootView =  inflater.inflate(LayoutIds.fragment_biller, container, false);
        cardMobilePrepaid = (CardView) rootView.findViewById(R.id.card_mobile_prepaid);
        cardMobilePostpaid = (CardView) rootView.findViewById(R.id.card_mobile_postpaid);
        cardDth = (CardView) rootView.findViewById(R.id.card_dth);
        cardMseb = (CardView) rootView.findViewById(R.id.card_mseb);
        grievanceButton = (LinearLayout) rootView.findViewById(R.id._btnGrievance);
        cardMobilePrepaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBiller(cardMobilePrepaid.getId());
            }
        });
        cardMobilePostpaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBiller(cardMobilePostpaid.getId());
            }
        });
        cardDth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBiller(cardDth.getId());
            }
        });
        cardMseb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBiller(cardMseb.getId());
            }
        });
        grievanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBiller(grievanceButton.getId());
            }
        });
        return rootView;
    }
    /**
     * Makes a new dialog on every call and stores it in progressDialog, so the field always points
     * at the most recent dialog shown.
     */
    public void showProgress(String message){
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(message);
        // Cancelable, as nothing else dismisses it: it only tells that no browser could be opened.
        progressDialog.setCancelable(true);
        progressDialog.setTitle(StringRes.app_name);
        progressDialog.setIcon(R.drawable.ic_launcher);
        progressDialog.show();
    }
    /**
     * Picks the next screen from a view id. Prepaid gets its own fragment type, while postpaid,
     * DTH and electricity share one fragment type and differ only in the category given to
     * newInstance. An id that matches no branch leaves fragment null, so nothing is shown and only
     * a log line is written. Returns true in every case.
     */
    public boolean openBiller(int id){
        Fragment fragment = null;
        if (id == R.id.card_mobile_prepaid) {
            fragment=PrepaidMobileFragment.newInstance(ServerResolver.BillCategory.MOBILEPREPAID);
        } else if (id == R.id.card_mobile_postpaid) {
            fragment = BillDeskProcessFragment.newInstance(ServerResolver.BillCategory.MOBILEPOSTPAID);
        } else if (id == R.id.card_dth) {
            fragment = BillDeskProcessFragment.newInstance(ServerResolver.BillCategory.DTHRECHARGE);
        } else if (id == R.id.card_mseb) {
            fragment = BillDeskProcessFragment.newInstance(ServerResolver.BillCategory.ELECTRICITYBILL);
        } else if (id == R.id._btnGrievance) {
                // An ACTION_VIEW intent throws ActivityNotFoundException when no installed app can
                // handle it; the catch shows a dialog instead of letting the fragment crash.
                try{
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://payments.billdesk.com/ubp/BBPSCustomerlogin?action=login&bankid=BLDSK"));
                    startActivity(browserIntent);
                }catch(ActivityNotFoundException exception){
                    showProgress("Either browser is not installed or this app is running in a restricted environment");
                }
            // No screen is pushed on this path, so it goes to the else branch below rather than
            // the transaction.
            fragment = null;
        }
        if (fragment != null )
        {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_container, fragment);
            // The back-stack entry lets the Back key return to the biller cards after the replace.
            transaction.addToBackStack(null);
            transaction.commit();
        }
        else
        {
            Log.e("MainActivity", "Error in creating fragment");
        }
        return true;
    }
}
