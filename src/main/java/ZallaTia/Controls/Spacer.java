/*
 * Creates an empty LinearLayout with the given width in pixels and zero height, to be used as
 * horizontal padding between views.
 */
package ZallaTia.Controls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class Spacer
{
  public static View getHSpacer(Context context, int width)
  {
    LinearLayout layout = new LinearLayout(context);
    layout.setLayoutParams(new ViewGroup.LayoutParams(width, 0));
    return layout;
  }
}
