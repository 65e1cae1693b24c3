/*
 * Callback receiving a view and its new checked state; it may throw.
 */
package ZallaTia.Controls.RadioButtons;

import android.view.View;

public interface OnCheckedChangeListener 
{
    public void onCheckedChanged( View v, Boolean isChecked ) throws Exception;
}
