package ZallaTia.Controls.Dialog;

import android.view.View;

/**
 * Listener for dialog button clicks; returns whether the dialog should close.
 */
public interface OnClickListener {
	/**
	 * Return true to close the dialog after the click, false to keep it open.
	 */
	boolean onClick(View view) throws Exception;
}
