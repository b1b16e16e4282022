/*
 * Shows a three-tab pager whose pages are separate account list fragments, titled Accounts,
 * Deposits and Loans. onCreateView inflates the tab layout, keeps the tab strip and pager in
 * static fields, and gives the pager an adapter built on the child fragment manager. It then links
 * the tabs to the pager in a posted runnable. The adapter takes its page count from the static
 * pageCount and picks titles and pages by position.
 */
package app.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AccountsTabFragment extends Fragment {
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    public static int pageCount = 3;

    // builds the fragment's view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(LayoutIds.tab_layout,null);
        tabLayout = (TabLayout) rootView.findViewById(ResourceIds2.tabs);

        viewPager = (ViewPager) rootView.findViewById(ResourceIds2.viewpager);

        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        AccountsPagerAdapter adapter = new AccountsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        // Linking is posted, so it runs later on the UI thread after onCreateView has returned.
        // The adapter is already set by then, so the tabs take their titles from it.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });

        return rootView;
    }

    class AccountsPagerAdapter extends FragmentPagerAdapter {
        public AccountsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Titles and pages exist only for positions 0 to 2, so a pageCount above 3 makes both
            // switches fall to their null defaults.
            return AccountsTabFragment.pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Accounts";
                case 1:
                    return "Deposits";
                case 2:
                    return "Loans";
                default:
                    return null;
            }
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new AccountListFragment();
                case 1:
                    return new AccountListFragment2();
                case 2:
                    return new AccountListFragment3();
                default:
                    return null;
            }
        }
    }
}
