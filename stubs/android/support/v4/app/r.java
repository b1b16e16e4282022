// Stand-in for the support library's FragmentTransaction under its short name r.
package android.support.v4.app;

public class r extends FragmentTransaction {
    r(android.app.FragmentTransaction t) {
        super(t);
    }
}
