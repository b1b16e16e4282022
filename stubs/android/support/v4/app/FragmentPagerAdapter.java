// Stand-in for the support library's FragmentPagerAdapter: the page count, titles and fragments of a pager.
package android.support.v4.app;

import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {
    private final FragmentManager manager;

    public FragmentPagerAdapter(FragmentManager manager) {
        this.manager = manager;
    }

    public abstract int getCount();

    public abstract CharSequence getPageTitle(int position);

    public abstract Fragment getItem(int position);

    /** Shows the page's fragment in the pager. */
    public Object instantiateItem(ViewGroup pager, int position) {
        // Unlike the library, getItem runs here on every call.
        Fragment page = getItem(position);
        manager.beginTransaction().replace(pager.getId(), page).commit();
        return page;
    }
}
