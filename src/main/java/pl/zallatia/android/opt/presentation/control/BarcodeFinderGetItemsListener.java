/*
 * Callback that fills the given list with ids of items matching a code.
 */
package pl.zallatia.android.opt.presentation.control;

import java.util.List;

public interface BarcodeFinderGetItemsListener {

	void getItems(String code,List<Integer> items);
}
