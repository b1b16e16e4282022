// Stand-in for the support library's FragmentPagerAdapter: a() page count, a(int) page title, c(int) page fragment.
package android.support.v4.app;

import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {
    private final FragmentManager manager;

    public FragmentPagerAdapter(FragmentManager manager) {
        this.manager = manager;
    }

    public abstract int a();

    public abstract CharSequence a(int position);

    public abstract Fragment c(int position);

    /** Shows the page's fragment in the pager. */
    public Object instantiateItem(ViewGroup pager, int position) {
        Fragment page = c(position);
        manager.beginTransaction().replace(pager.getId(), page).commit();
        return page;
    }
}
