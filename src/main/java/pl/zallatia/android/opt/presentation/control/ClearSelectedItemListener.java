/*
 * Single no-argument callback, invoked through onClear.
 */
package pl.zallatia.android.opt.presentation.control;

public interface ClearSelectedItemListener {

	void onClear();
}
