/*
 * Callback that receives the position of a selected item.
 */
package pl.zallatia.android.opt.presentation.control;

public interface SelectItemListener
{
	void onSelect(int position);
}
