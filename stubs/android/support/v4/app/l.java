// Stand-in for the support library's FragmentManager under its short name l.
package android.support.v4.app;

public class l extends FragmentManager {
    l(android.app.FragmentManager m) {
        super(m);
    }
}
