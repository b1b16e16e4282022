// Stand-in for the support library's DialogFragment, run by a framework android.app.DialogFragment.
package android.support.v4.app;

import android.app.Dialog;
import android.os.Bundle;

public class DialogFragment extends Fragment {
    @Override
    android.app.Fragment host() {
        return new D(this);
    }

    public Dialog onCreateDialog(Bundle state) {
        // Builds the dialog with no theme, unlike the support library, which passes getTheme().
        return new Dialog(getActivity());
    }

    public void show(FragmentManager manager, String tag) {
        ((D) f).show(manager.m, tag);
    }

    public static class D extends android.app.DialogFragment {
        final DialogFragment o;

        D(DialogFragment o) {
            this.o = o;
        }

        @Override
        public Dialog onCreateDialog(Bundle state) {
            return o.onCreateDialog(state);
        }
    }
}
