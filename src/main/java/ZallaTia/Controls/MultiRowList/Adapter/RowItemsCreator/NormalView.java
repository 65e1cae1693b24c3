/*
 * Produces the ungrouped item list by walking the filtered rows once in their current order. In
 * row presentation each row becomes one item, typed by its layout column. In column presentation
 * each row expands into one item per column not marked as in the index, carrying the column header
 * and the raw value but no data row.
 */
package ZallaTia.Controls.MultiRowList.Adapter.RowItemsCreator;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Controls.MultiRowList.Adapter.AdapterParameters;
import ZallaTia.Controls.MultiRowList.Adapter.DisplayItem;
import ZallaTia.Controls.MultiRowList.Adapter.DisplayItemType;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataRowCollection;

import java.util.List;

public class NormalView implements IRowItemsCreator {
	private final AdapterParameters _parameters;
	private final boolean _isNormalPresesentation;

	public NormalView(AdapterParameters parameters, boolean isNormalPresesentation) {
		_parameters = parameters;
		_isNormalPresesentation = isNormalPresesentation;
	}
	
	@Override
	public void createItems(List<DisplayItem> items) throws Exception {
		createNormalView(items);
	}

	private void createNormalView(List<DisplayItem> items) throws LibraryException {
		DataRowCollection dataSource = _parameters.dataSource.getDataRowCollection();
		if (dataSource != null) {
			String columnLayoutColumnMapping = _parameters.columnLayoutColumnMapping;
			for(DataRow row: dataSource.filteredIterator()) {
				if (_isNormalPresesentation)
				{
					Integer columnLayoutValue = row.getValueAsInt(columnLayoutColumnMapping);
					Integer displayItemType;
					// Example: a layout value of 3 gives type 1003 with grouping level 3, while
					// null gives a Data item with a null level.
					if (columnLayoutValue != null) {
						displayItemType = DisplayItemType.HierarchicalItems + columnLayoutValue;
					} else {
						displayItemType = DisplayItemType.Data;
					}
					DisplayItem item = new DisplayItem(displayItemType, columnLayoutValue);
					item.setDataRow(row);
					items.add(item);
				}
				else
				{
					for (IColumnInfo column : _parameters.columnList) {
						if (column.isInIndex()) {
							continue;
						}

						Object value = row.getValueAsObject(column.getFieldMapping());


						int displayItemType;
						// Only progress-bar columns get their own type; every other column type is
						// shown as text.
						switch (column.getColumnType()) {
						case ProgressBar:
							displayItemType = DisplayItemType.ProgressBarInColumnPresentation;
							break;
						default:
							displayItemType = DisplayItemType.TextInColumnPresentation;
							break;
						}

						// Example: with three columns of which one is in the index, each row gives
						// two items.
						items.add(new DisplayItem(displayItemType, column.getHeader(), value));
					}
				}
			}
		}
	}

}
