/*
 * Hosts two pages for mobile prepaid recharge, a recharge list and a plans page, that receive the
 * same biller id, mobile number and amount. The factory methods set these values directly on the
 * new fragment and also copy them into its arguments bundle under fixed keys. The pager adapter,
 * built on the child fragment manager, calls a factory for each position. It passes the values
 * held in this fragment's public fields at that moment.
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

import app.core.ServerResolver.BillCategory;

/**
 * Two recharge tabs sharing the same biller, number and amount; the tab count is static like the
 * accounts tabs'.
 */
public class RechargeTabFragment extends Fragment {
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public static int pageCount = 2;

    /**
     * Read only when the pager adapter creates a page. FragmentPagerAdapter calls getItem only for
     * pages its fragment manager does not already hold, so values set after a page exists do not
     * reach it.
     */
    public String chosenBillerId = "";
    public String mobileNumber = "";
    public String rechargeAmount = "";

    public static RechargeListFragment newRechargeListInstance(BillCategory billerType, String chosenBillerId, String mobileNumber, String rechargeAmount) {
        RechargeListFragment fragment = new RechargeListFragment();
        // The direct field assignments are lost when the framework recreates the fragment, while
        // the arguments bundle is kept and restored. The bundle holds the biller type as its
        // toString text.
        Bundle args = new Bundle();
        fragment.billerType = billerType;
        fragment.billerId = chosenBillerId;
        fragment.mobileNumber = mobileNumber;
        fragment.billAmount = rechargeAmount;
        args.putString("_billertype", billerType.toString());
        args.putString("_chosenBillerId", chosenBillerId);
        args.putString("_mobileNumber", mobileNumber);
        args.putString("_rechargeAmount", rechargeAmount);
        // attaches the arguments bundle
        fragment.setArguments(args);
        return fragment;
    }

    public static RechargePlansFragment newRechargePlansInstance(BillCategory billerType, String chosenBillerId, String mobileNumber, String rechargeAmount) {
        RechargePlansFragment fragment = new RechargePlansFragment();
        Bundle args = new Bundle();
        fragment.billerType = billerType;
        fragment.billerId = chosenBillerId;
        fragment.mobileNumber = mobileNumber;
        fragment.billAmount = rechargeAmount;
        args.putString("_billertype", billerType.toString());
        args.putString("_chosenBillerId", chosenBillerId);
        args.putString("_mobileNumber", mobileNumber);
        args.putString("_rechargeAmount", rechargeAmount);
        // attaches the arguments bundle
        fragment.setArguments(args);
        return fragment;
    }

    // builds the fragment's view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(LayoutIds.tab_layout,null);

        tabLayout = (TabLayout) rootView.findViewById(ResourceIds2.tabs);
        viewPager = (ViewPager) rootView.findViewById(ResourceIds2.viewpager);
        // The pages are children of this fragment's own fragment manager, so they follow its
        // lifecycle.
        viewPager.setAdapter(new RechargePagerAdapter(getChildFragmentManager()));
        // Linking is posted to run on the UI thread after onCreateView returns. The adapter is
        // already set by then, so the tabs take its titles.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });

        return rootView;
    }

    class RechargePagerAdapter extends FragmentPagerAdapter {
        public RechargePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Read from a static field shared by every instance, so changing pageCount changes all
            // recharge pagers. Positions past 1 give null titles and null pages.
            return RechargeTabFragment.pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Recharge Plans";
                case 1:
                    return "Topup Plans";
                default:
                    return null;
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0, titled Recharge Plans, gets the list fragment, and position 1, titled
            // Topup Plans, gets the plans fragment; both use the MOBILEPREPAID category.
            switch (position) {
                case 0:
                    return RechargeTabFragment.newRechargeListInstance(BillCategory.MOBILEPREPAID, chosenBillerId, mobileNumber, rechargeAmount);
                case 1:
                    return RechargeTabFragment.newRechargePlansInstance(BillCategory.MOBILEPREPAID, chosenBillerId, mobileNumber, rechargeAmount);
                default:
                    return null;
            }
        }
    }
}
