// Stand-in for the support library's ContextCompat (not served on Maven Central): forwards to the framework Context methods.
package android.support.v4.content;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

/**
 * Unlike the library, there is no fallback for older platform releases.
 */
public class ContextCompat {
    public static ColorStateList getColorStateList(Context context, int id) { return context.getColorStateList(id); }
    public static Drawable getDrawable(Context context, int id) { return context.getDrawable(id); }
}
