// Stand-in for the support library's ContextCompat (short name a_2): c(Context, int) = getDrawable.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {
    public static Drawable c(Context context, int id) {
        return context.getDrawable(id);
    }
}
