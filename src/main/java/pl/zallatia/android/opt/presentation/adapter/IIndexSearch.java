/*
 * Implemented by CustomerListAdapter to map a starting letter to a display row.
 */
package pl.zallatia.android.opt.presentation.adapter;

public interface IIndexSearch {
	Integer findDisplayItemPositionByName(String sortOrder, String sortValue)
			throws Exception;
}
