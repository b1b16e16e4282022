// Stand-in for the support library's FragmentTransaction, handing on to an android.app.FragmentTransaction.
package android.support.v4.app;

public class FragmentTransaction {
    final android.app.FragmentTransaction t;

    FragmentTransaction(android.app.FragmentTransaction t) {
        this.t = t;
    }

    public FragmentTransaction replace(int containerId, Fragment fragment) {
        t.replace(containerId, fragment.f);
        return this;
    }

    /**
     * Returns void, unlike the library's chainable one.
     */
    public void addToBackStack(String name) {
        t.addToBackStack(name);
    }

    public int commit() {
        return t.commit();
    }
}
