// Stand-in for the support library's ViewPager: shows the current page's fragment from its adapter inside itself.
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
    private FragmentPagerAdapter adapter;
    private int current = -1;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
        current = -1;
        setCurrentItem(0);
    }

    public FragmentPagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return current;
    }

    /**
     * Unlike ViewPager, this clamps no index and has no null-adapter check, and it shows only the
     * current page's fragment.
     */
    public void setCurrentItem(int item) {
        if (item != current) {
            current = item;
            adapter.instantiateItem(this, item);
        }
    }
}
