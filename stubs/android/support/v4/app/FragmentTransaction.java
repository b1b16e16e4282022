// Stand-in for the support library's FragmentTransaction (short name r), handing on to an android.app.FragmentTransaction.
package android.support.v4.app;

public class FragmentTransaction {
    final android.app.FragmentTransaction t;

    FragmentTransaction(android.app.FragmentTransaction t) {
        this.t = t;
    }

    public FragmentTransaction a(int containerId, Fragment fragment) {
        t.replace(containerId, fragment.f);
        return this;
    }

    public void addToBackStack(String name) {
        t.addToBackStack(name);
    }

    public void a(String name) {
        addToBackStack(name);
    }

    public int a() {
        return t.commit();
    }
}
