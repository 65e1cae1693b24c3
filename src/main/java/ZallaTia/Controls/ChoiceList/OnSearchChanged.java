/*
 * Receives a new filter for each non-empty search text and clearSearch when the text becomes
 * empty.
 */
package ZallaTia.Controls.ChoiceList;

public interface OnSearchChanged {
	public void searchChanged(ChoiceListFilter filter);
	public void clearSearch();
}
