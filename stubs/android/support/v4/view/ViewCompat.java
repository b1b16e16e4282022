// Stand-in for the support library's ViewCompat: w(View) = isAttachedToWindow.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static boolean w(View view) {
        return view.isAttachedToWindow();
    }
}
