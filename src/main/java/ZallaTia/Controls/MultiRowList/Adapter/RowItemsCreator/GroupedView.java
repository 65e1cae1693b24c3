/*
 * Builds a sectioned item list. The data source is first sorted ascending by the group column so
 * that equal group values sit next to each other. The filtered rows are then walked once, and a
 * Section item is emitted each time the group value changes. An ordinary row becomes one item in
 * row presentation, or one item per non-index column otherwise. A row flagged technical produces
 * no data item; instead its matching button rows are buffered and flushed at the end of their
 * section, just before the next header or after the last row.
 */
package ZallaTia.Controls.MultiRowList.Adapter.RowItemsCreator;

import ZallaTia.Common.ElementDescription;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.SortManager;
import ZallaTia.Common.SortSpecification;
import ZallaTia.Controls.MultiRowList.Adapter.AdapterParameters;
import ZallaTia.Controls.MultiRowList.Adapter.DisplayItem;
import ZallaTia.Controls.MultiRowList.Adapter.DisplayItemType;
import ZallaTia.Controls.MultiRowList.ListButtonRow;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataRowCollection;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GroupedView implements IRowItemsCreator {
	private final AdapterParameters _parameters;
	private final String _groupBy;
	private final List<ListButtonRow> _listButtonRowCollection;
	private boolean _isNormalPresesentation;

	public GroupedView(String groupBy, AdapterParameters parameters, boolean isNormalPresesentation, List<ListButtonRow> listButtonRowCollection) {
		_groupBy = groupBy;
		_parameters = parameters;
		_isNormalPresesentation = isNormalPresesentation;
		_listButtonRowCollection = listButtonRowCollection;
	}
	
	@Override
	public void createItems(List<DisplayItem> items) throws Exception {
		// Sorting must come before item creation because section breaks are detected only between
		// consecutive rows; for example, unsorted values B, A, B would give three sections instead
		// of two.
		sortDataSourceByGroupColumn(_groupBy);
		createGroupedView(_groupBy, items);
	}
	
	private void createGroupedView(String groupBy, List<DisplayItem> items) throws LibraryException {
		// Holds the most recent non-technical item so its divider can be hidden when a new section
		// starts.
		DisplayItem item = null;
		String sectionText = null;
		boolean hasSection = false;
		List<DisplayItem> technicalRowList = new ArrayList<>();
		boolean hasTechnicalMapping = _parameters.technicalRowMapping != null;
		String columnLayoutColumnMapping = _parameters.columnLayoutColumnMapping;
		DataRowCollection dataSource = _parameters.dataSource.getDataRowCollection();
		if (dataSource != null) {
			for(DataRow row: dataSource.filteredIterator()) {
				boolean isTechnicalRow = false;
				if (hasTechnicalMapping) {
					Integer isTechnicalRowValue = row.getValueAsInt(_parameters.technicalRowMapping);
					// A null value in the technical column marks the row as not technical.
					isTechnicalRow = isTechnicalRowValue != null && isTechnicalRowValue == 1;  
				}
								
				String newSectionTitle = row.getValueAsString(groupBy);
				// A null group column value forms its own section; the first row always opens a
				// section because hasSection starts false.
				if (!hasSection || !Objects.equals(newSectionTitle, sectionText)) {
					hasSection = true;
					// Flushing before the header is added keeps the buttons collected in the
					// previous section below that section's rows.
					addTechnicalRows(technicalRowList, items);
					DisplayItem sectionItem = new DisplayItem(DisplayItemType.Section, 0);
					sectionItem.setDataRow(row);
					items.add(sectionItem);
					// the last item of the previous section loses its divider
					if (item != null) {
						item.setHideDivider(true);
					}
					sectionText = newSectionTitle;
				}

				if (isTechnicalRow) {
					findTechnicalButtonRows(technicalRowList, row);
				} else {
					if (_isNormalPresesentation) {
						Integer columnLayoutValue = row.getValueAsInt(columnLayoutColumnMapping);
						Integer displayItemType;
						if (columnLayoutValue != null) {
							// Example: a layout value of 2 gives item type 1002 with grouping
							// level 2, while a null value falls back to a plain Data item with a
							// null level.
							displayItemType = DisplayItemType.HierarchicalItems + columnLayoutValue;
						} else {
							displayItemType = DisplayItemType.Data;
						}
						item = new DisplayItem(displayItemType, columnLayoutValue);
						item.setDataRow(row);
						items.add(item);
					} else {
						for (IColumnInfo column : _parameters.columnList) {
							if (column.isInIndex()) {
								continue;
							}

							Object value = row.getValueAsObject(column.getFieldMapping());
							
							int displayItemType;
							switch (column.getColumnType()) {
							case ProgressBar:
								displayItemType = DisplayItemType.ProgressBarInColumnPresentation;
								break;
							default:
								displayItemType = DisplayItemType.TextInColumnPresentation;
								break;
							}
							// Column cells carry no data row, so their getItemId returns -1.
							item = new DisplayItem(displayItemType, column.getHeader(), value);
							items.add(item);
						}
					}
				}
			}
			// Without this final flush, the buttons of the last section would never be added.
			addTechnicalRows(technicalRowList, items);
		}		
	}
	
	private void addTechnicalRows(List<DisplayItem> technicalRowList, List<DisplayItem> items) {
		if (technicalRowList.size() > 0) {
			items.addAll(technicalRowList);
			technicalRowList.clear();
		}
	}
	
	private void findTechnicalButtonRows(List<DisplayItem> technicalRowList, DataRow row) throws LibraryException {
		DisplayItem item;
		// A single technical row can yield several Button items, one for each button row whose
		// mapping column equals its mapping value, added in list order.
		for(ListButtonRow button: _listButtonRowCollection) {
			String mapping = button.getMapping();
			int value = button.getMappingValue();
			Integer techRowIdentifierValue = row.getValueAsInt(mapping);
			if (techRowIdentifierValue != null && techRowIdentifierValue == value) {
				item = new DisplayItem(DisplayItemType.Button, 0);
				item.setDataRow(row);
				item.setButton(button);
				technicalRowList.add(item);
			}
		}
	}
	
	private void sortDataSourceByGroupColumn(String groupBy) throws Exception {
        SortManager sortDescriptors = new SortManager();
        SortSpecification sortDesc = new SortSpecification(new ElementDescription(groupBy), SortDirection.Ascending);
        sortDescriptors.add(sortDesc);
        _parameters.dataSource.sort(sortDescriptors);
	}
}
