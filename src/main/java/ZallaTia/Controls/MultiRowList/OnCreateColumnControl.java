package ZallaTia.Controls.MultiRowList;

import android.view.View;

/**
 * Interface for notifying that column was created.
 */
public interface OnCreateColumnControl 
{
	/**
	 * Invoked when column control was created.
	 * 
	 * @param control created control
	 */
	void onCreated(View control);
}
