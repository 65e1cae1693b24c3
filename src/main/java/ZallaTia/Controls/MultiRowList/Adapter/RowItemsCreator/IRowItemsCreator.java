/*
 * Strategy contract: append display items for the current data rows to the given list.
 */
package ZallaTia.Controls.MultiRowList.Adapter.RowItemsCreator;

import ZallaTia.Controls.MultiRowList.Adapter.DisplayItem;

import java.util.List;

public interface IRowItemsCreator {
	void createItems(List<DisplayItem> items) throws Exception;
}
