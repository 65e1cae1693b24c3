package ZallaTia.Controls.MultiRowList;

import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;

import java.util.Map;

public interface IMultiRowList
{
	/**
	 * Shows or hides the soft keyboard for the list.
	 */
	void setKeyboardVisibility(boolean visible);
	
	/**
	 * Applies quick search filtering.
	 * @param searchMap Collection of {@link FilterValue} for filtering<br>
	 *  <b>Map - key: field name, value: Map -   
	 *  key: FilterOperation, value: FilterValue</b>
	 * @param focusedOut whether the search is being closed; without an all-columns search this hides the search panel
	 * @throws Exception
	 */
	void applyQuickSearch(Map<String, Map<FilterOperation, FilterValue>> searchMap, boolean focusedOut) throws Exception;
}
