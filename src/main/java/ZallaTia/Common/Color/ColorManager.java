/*
 * Holds the app's shared colors as packed ARGB ints built with Color.rgb, and tints a drawable
 * with one color on any platform version. ColorPrimary and ColorPrimaryDark are not final, so
 * other code can reassign them at runtime; the other colors are constants.
 */
package ZallaTia.Common.Color;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class ColorManager {

    public static int ColorPrimary = Color.rgb(216, 39, 47);
    public static int ColorPrimaryDark = Color.rgb(168,25,29);
    public static final int BackgroundHeaderColor = Color.rgb(232, 232, 232);
    public static final int FilterViewPrimaryColor = Color.rgb(248, 248, 248);
    public static final int BackgroundMarkedRowColor = Color.rgb(220, 225, 228);
    public static final int BackgroundGrayColor = Color.rgb(132, 132, 132);
    public static final int InfoColorTextLight = Color.rgb(102, 102, 102);
    public static final int InfoColorText = Color.rgb(17, 17, 17);

    /**
     * Returns the same drawable instance it was given, tinted in place; a null drawable is
     * returned as null without any work.
     */
    public static Drawable setTint(Drawable drawable, int color){
        if(drawable == null) return drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable.setTint(color);
        } else {
            // Before Lollipop, mutate() gives this drawable its own state, so the SRC_IN filter
            // does not spread to other drawables sharing that state; SRC_IN keeps the image's
            // alpha and replaces its color.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

}
