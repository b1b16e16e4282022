/*
 * Hosts every screen in one activity. frame_container holds the current fragment, and each drawer,
 * bottom-bar and menu tap goes through navigateToItem, which hides the drawer and replaces the
 * fragment. On start it checks the local config table for a registration and opens Login or
 * Settings. Fragments call back into it for dialogs, toasts, a progress spinner, a PDF viewer and
 * the header texts. showDialogThenFragment, and showMessage and showAlert through it, post to the
 * UI thread. showError, showAccountDialog and the progress methods build their views at once.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.core.AppSession;
import app.core.Config;

/**
 * The host of every screen: frame_container shows the current fragment, the drawer panel and the
 * bottom bar open the screens their items name.
 */
public class MainActivity extends FragmentActivity {

    /**
     * onCreate attaches a click listener to each of these views. Every id must therefore exist in
     * the main layout, or findViewById returns null and setOnClickListener throws.
     */
    private static final int[] NAV_ITEMS = {ResourceIds2.nav_login, ResourceIds2.nav_accounts,
            ResourceIds2.nav_transaction, ResourceIds2.nav_payments, ResourceIds2.nav_requests,
            ResourceIds2.nav_branches, ResourceIds2.nav_features, ResourceIds2.nav_settings,
            ResourceIds2.nav_ChangemPin, ResourceIds2.nav_DepoCalc, ResourceIds2.nav_EmiCalc,
            ResourceIds2.bottom_nav_home, ResourceIds2.bottom_nav_transaction,
            ResourceIds2.bottom_nav_features};

    /**
     * This is public so other code can show or hide the bottom bar; logout sets it to GONE.
     */
    public View bottomNav;
    private View drawer;
    /**
     * Holds at most one spinner. showProgress dismisses the previous one first, and hideProgress
     * nulls the field after dismissing.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the findViewById calls below, which look up views in this layout.
        setContentView(LayoutIds.main);
        ((BankingApplication) getApplication()).setContext(getApplicationContext());
        drawer = findViewById(ResourceIds2.nav_view);
        bottomNav = findViewById(ResourceIds2.navigation);
        for (int id : NAV_ITEMS) {
            findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped view's own id selects the branch in navigateToItem. Drawer and
                    // bottom-bar items that open the same screen share a branch.
                    navigateToItem(view.getId());
                }
            });
        }
        // The first screen is Settings until a registered account is stored (CFGMST 0/SC/RAC).
        Config config = new Config();
        // The lookup key is table 0, type "SC", code "RAC" in the database named by the bank code.
        // isFound then decides the first fragment.
        config.loadConfig(getApplicationContext(), session().getDbName(), 0, "SC", "RAC");
        show(config.isFound() ? new LoginFragment() : new SettingsFragment());
    }

    /**
     * The application context must be an AppSession or this cast throws. onCreate also casts the
     * same application to BankingApplication.
     */
    private AppSession session() {
        return (AppSession) getApplicationContext();
    }

    /**
     * Replaces, rather than adds, the fragment in frame_container and does not add the transaction
     * to the back stack. The fragment manager therefore does not bring back the previous screen on
     * Back.
     */
    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(ResourceIds2.frame_container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu item reuses the drawer view's id as its item id, which is how
        // onOptionsItemSelected recognises it.
        menu.add(0, ResourceIds2.nav_view, 0, "Menu").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, ResourceIds2.action_logout, 0, "Logout");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ResourceIds2.nav_view) {
            drawer.setVisibility(drawer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else {
            // The session is cleared before the login screen opens, so the new LoginFragment
            // starts with an empty session id and loggedIn false.
            session().clearSession();
            bottomNav.setVisibility(View.GONE);
            navigateToItem(ResourceIds2.nav_login);
        }
        return true;
    }

    /**
     * Each call creates a new fragment instance. An id that matches no branch only hides the
     * drawer and leaves the current screen. nav_transaction opens the beneficiary list, and
     * nav_requests opens the fund transfer screen.
     */
    public void navigateToItem(int id) {
        drawer.setVisibility(View.GONE);
        if (id == ResourceIds2.nav_login) {
            show(new LoginFragment());
        } else if (id == ResourceIds2.nav_accounts || id == ResourceIds2.bottom_nav_home) {
            show(new AccountsTabFragment());
        } else if (id == ResourceIds2.nav_transaction || id == ResourceIds2.bottom_nav_transaction) {
            show(new BenfListFragment());
        } else if (id == ResourceIds2.nav_payments) {
            show(new BillPaymentFragment());
        } else if (id == ResourceIds2.nav_requests) {
            show(new FundTransferFragment());
        } else if (id == ResourceIds2.nav_branches) {
            show(new BranchListFragment());
        } else if (id == ResourceIds2.nav_features || id == ResourceIds2.bottom_nav_features) {
            show(new FeaturesFragment());
        } else if (id == ResourceIds2.nav_settings) {
            show(new SettingsFragment());
        } else if (id == ResourceIds2.nav_ChangemPin) {
            show(new ChangePinFragment());
        } else if (id == ResourceIds2.nav_DepoCalc) {
            show(new DepositCalcFragment());
        } else if (id == ResourceIds2.nav_EmiCalc) {
            show(new LoanEmiFragment());
        }
    }

    public void showProgress(String message) {
        hideProgress();
        // This spinner is indeterminate and not cancelable, so Back cannot dismiss it; only
        // hideProgress or the next showProgress does.
        progressDialog = ProgressDialog.show(this, null, message, true, false);
    }

    /**
     * A second call does nothing, because the field is null after the first dismiss.
     */
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void showShortToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void showMessage(String message) {
        // The dialog can be cancelled and opens no fragment on OK.
        showDialogThenFragment(message, null, true);
    }

    public void showError(String message) {
        // The dialog is built directly, unlike showDialogThenFragment, so this must be called on
        // the UI thread.
        new AlertDialog.Builder(this).setTitle(StringRes.app_name).setMessage(message)
                .setPositiveButton("OK", null).show();
    }

    public void showAlert(String message, Fragment next, boolean cancelable) {
        showDialogThenFragment(message, next, cancelable);
    }

    /** Shows the message; OK then opens next, if any. Safe to call from a background thread. */
    public void showDialogThenFragment(final String message, final Fragment next, final boolean cancelable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(MainActivity.this).setTitle(StringRes.app_name)
                        .setMessage(message).setCancelable(cancelable)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // With no next fragment, OK only closes the dialog.
                                if (next != null) {
                                    show(next);
                                }
                            }
                        }).show();
            }
        });
    }

    /** "STAT": the statement rows and the balance; "CONT": the '|'-separated contract details. */
    public void showAccountDialog(String kind, SimpleAdapter rows, String accountType, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(accountType)
                .setPositiveButton("OK", null);
        // The statement layout puts the balance line above a list backed by the caller's adapter.
        // The list gets the id _lvAcExtract so it can be looked up later.
        if ("STAT".equals(kind)) {
            LinearLayout panel = new LinearLayout(this);
            panel.setOrientation(LinearLayout.VERTICAL);
            TextView balance = new TextView(this);
            balance.setText("Balance : " + text);
            panel.addView(balance);
            ListView list = new ListView(this);
            list.setId(ResourceIds2._lvAcExtract);
            list.setAdapter(rows);
            panel.addView(list);
            builder.setView(panel);
        } else {
            // 3 fields: shares; 6: a loan on the Loans page, else a deposit.
            String[] values = text.split("\\|");
            // The chosen label string is split the same way as the values. Deposit labels are used
            // whenever the count is not 3 and the Loans tab is not current.
            String[] labels = (values.length == 3 ? "Quantity|Certificate No|Distinctive No"
                    : AccountsTabFragment.viewPager.getCurrentItem() == 2
                    ? "Loan Type|Loan Amount|First Installment Date|Installments|Installment Amount|Due Date"
                    : "Receipt Date|Amount|Type|Period|Maturity Date|Maturity Amount").split("\\|");
            StringBuilder lines = new StringBuilder();
            for (int i = 0; i < values.length; i++) {
                // Labels are added only when the counts match. For example, 6 values on the
                // Deposits tab print as "Receipt Date : …" and so on. String.split drops trailing
                // empty fields, so "a|b|" gives 2 values, and such a record prints its values
                // without labels.
                lines.append(values.length == labels.length ? labels[i] + " : " : "").append(values[i]).append('\n');
            }
            // trim removes the newline after the last value.
            builder.setMessage(lines.toString().trim());
        }
        builder.show();
    }

    public void showBalanceDialog(String kind, String accountType, String balance) {
        // Gives text such as "SB Balance : Rs. 25000.00" for type "SB" and balance "25000.00".
        // kind does not change the text.
        showMessage(accountType + " Balance : Rs. " + balance);
    }

    public void openPdf(Uri uri) {
        // The read-permission flag lets the viewing app open a content URI it does not own.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If no installed app handles PDFs, a toast replaces the crash that startActivity
            // would otherwise cause.
            showShortToast("No application to open the PDF");
        }
    }

    /**
     * The header text view must be in the current layout, or findViewById returns null and the
     * cast call throws.
     */
    public void setBankName(String name) {
        ((TextView) findViewById(ResourceIds2._txtViewBankName)).setText(name);
    }

    public void setLoginTime(String time) {
        ((TextView) findViewById(ResourceIds2._txtViewLoginTime)).setText(time);
    }
}
