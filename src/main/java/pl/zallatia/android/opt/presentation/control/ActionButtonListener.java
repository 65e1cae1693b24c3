package pl.zallatia.android.opt.presentation.control;

/**
 * Callback for an action button, given the resource id of the request it stands for.
 */
public interface ActionButtonListener {

	void onClick(int requestResourceId);
}
