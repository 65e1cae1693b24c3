package pl.zallatia.android.opt.presentation.control;

/**
 * Callback for a row's action button, given the position of that row.
 */
public interface ActionButtonListener {

	void onClick(int position);
}
