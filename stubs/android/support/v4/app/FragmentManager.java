// Stand-in for the support library's FragmentManager (short name l), handing on to an android.app.FragmentManager.
package android.support.v4.app;

public class FragmentManager {
    final android.app.FragmentManager m;

    FragmentManager(android.app.FragmentManager m) {
        this.m = m;
    }

    public r beginTransaction() {
        return new r(m.beginTransaction());
    }

    public r a() {
        return beginTransaction();
    }

    public int getBackStackEntryCount() {
        return m.getBackStackEntryCount();
    }

    public int b() {
        return getBackStackEntryCount();
    }

    public void popBackStack() {
        m.popBackStack();
    }

    public void e() {
        popBackStack();
    }
}
