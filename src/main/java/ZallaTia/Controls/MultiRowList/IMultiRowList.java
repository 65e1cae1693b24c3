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
	 * @param folderFilterValues Collection of {@link FilterValue} for filtering<br>
	 *  <b>Map - key: field name, value: Map -   
	 *  key: FilterOperation, value: FilterValue</b>
	 * @param uiThread whether the filtering is performed on the UI thread
	 * @throws Exception
	 */
	void applyQuickSearch(Map<String, Map<FilterOperation, FilterValue>> folderFilterValues, boolean uiThread) throws Exception;
}
