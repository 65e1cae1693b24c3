/*
 * Turns each filtered row into one hierarchical item whose type is HierarchicalItems plus the
 * integer in the layout column, and does this only in row presentation; in column presentation it
 * adds nothing.
 */
package ZallaTia.Controls.MultiRowList.Adapter.RowItemsCreator;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Controls.MultiRowList.Adapter.AdapterParameters;
import ZallaTia.Controls.MultiRowList.Adapter.DisplayItem;
import ZallaTia.Controls.MultiRowList.Adapter.DisplayItemType;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataRowCollection;

import java.util.List;

public class LeveledView implements IRowItemsCreator {
	private final AdapterParameters _parameters;
	private String _columnLayoutColumnMapping;
	private final boolean _isNormalPresesentation;

	public LeveledView(AdapterParameters parameters, String columnLayoutColumnMapping, boolean isNormalPresesentation) {
		_parameters = parameters;
		_isNormalPresesentation = isNormalPresesentation;
		_columnLayoutColumnMapping = columnLayoutColumnMapping;
	}
	
	@Override
	public void createItems(List<DisplayItem> items) throws Exception {
		createView(items);
	}
	
	private void createView(List<DisplayItem> items) throws LibraryException {
		DataRowCollection dataSource = _parameters.dataSource.getDataRowCollection();
		if (dataSource != null) {
			DisplayItem item = null;
			Integer rowLevel;
			
			// The column index is resolved once, so every row reads its level by index.
			int levelIdx = dataSource.getColumnIndex(_columnLayoutColumnMapping);
			
			
			if (_isNormalPresesentation)
			{
				for(DataRow row: dataSource.filteredIterator()) {
					rowLevel = row.getValueAsInt(levelIdx);
					// Rows with no level value are skipped rather than shown as plain data items;
					// for example, level 1 gives type 1001.
					if (rowLevel != null) {
						item = new DisplayItem(DisplayItemType.HierarchicalItems + rowLevel, rowLevel);
						item.setDataRow(row);
						items.add(item);
					}
				}
			}
		}		
	}
}
