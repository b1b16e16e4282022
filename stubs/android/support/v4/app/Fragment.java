// Stand-in for the support library's Fragment, run by the framework android.app.Fragment it holds.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    final android.app.Fragment f = host();

    android.app.Fragment host() {
        return new F(this);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return null;
    }

    public void onStart() {
    }

    public void onDestroy() {
    }

    public FragmentActivity getActivity() {
        return (FragmentActivity) f.getActivity();
    }

    public Bundle getArguments() {
        return f.getArguments();
    }

    public void setArguments(Bundle args) {
        f.setArguments(args);
    }

    public FragmentManager getChildFragmentManager() {
        // Each call wraps the framework manager in a new FragmentManager object, whereas the
        // support library returns the same manager for a fragment every time.
        return new FragmentManager(f.getChildFragmentManager());
    }

    public FragmentManager getFragmentManager() {
        return new FragmentManager(f.getFragmentManager());
    }

    public Context getContext() {
        return f.getContext();
    }

    public Resources getResources() {
        return f.getResources();
    }

    public void startActivity(Intent intent) {
        f.startActivity(intent);
    }

    public static class F extends android.app.Fragment {
        final Fragment o;

        F(Fragment o) {
            this.o = o;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return o.onCreateView(inflater, container, state);
        }

        @Override
        public void onStart() {
            super.onStart();
            o.onStart();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            o.onDestroy();
        }
    }
}
