/*
 * Callback through which a search is reported, together with the text to search for.
 */
package pl.zallatia.android.opt.presentation.control;

public interface OnSearchListener {

    public abstract void onSearch(String searchText);
}
