// Stand-in for the support library's FragmentManager, handing on to an android.app.FragmentManager.
package android.support.v4.app;

public class FragmentManager {
    final android.app.FragmentManager m;

    FragmentManager(android.app.FragmentManager m) {
        this.m = m;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(m.beginTransaction());
    }

    public int getBackStackEntryCount() {
        return m.getBackStackEntryCount();
    }

    public void popBackStack() {
        m.popBackStack();
    }
}
