// Stand-in for the support library's ContextCompat (short name a_2): c(Context, int) = getDrawable.
package a.b.f.a;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class a_2 {
    public static Drawable c(Context context, int id) {
        return context.getDrawable(id);
    }
}
