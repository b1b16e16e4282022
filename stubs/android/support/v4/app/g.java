// Stand-in for the support library's Fragment under its short name g.
package android.support.v4.app;

public class g extends Fragment {
}
