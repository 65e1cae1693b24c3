/*
 * Orders rows as a tree for the row presentation. Rows are first bucketed by their level column,
 * and the level-0 rows form the starting list. Each deeper level is then merged in by inserting
 * every row directly after the parent whose primary key equals the row's parent column. The merged
 * list is turned into items whose type is HierarchicalItems plus the level, with shadow and
 * divider flags marking where a run of a level starts. When there is no level-0 row, or the
 * presentation is not the row form, no items are added.
 */
package ZallaTia.Controls.MultiRowList.Adapter.RowItemsCreator;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Controls.MultiRowList.Adapter.AdapterParameters;
import ZallaTia.Controls.MultiRowList.Adapter.DisplayItem;
import ZallaTia.Controls.MultiRowList.Adapter.DisplayItemType;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataRowCollection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HierarchicalView implements IRowItemsCreator {
	private static final int MasterLevel = 0;
	
	private final AdapterParameters _parameters;
	private final String _groupingLevelMapping;
	private final String _groupingParentMapping;
	private final boolean _isNormalPresesentation;
	
	public HierarchicalView(AdapterParameters parameters, String groupingLevelMapping, String groupingParentMapping, boolean isNormalPresesentation) {
		_parameters = parameters;
		_groupingLevelMapping = groupingLevelMapping;
		_groupingParentMapping = groupingParentMapping;
		_isNormalPresesentation = isNormalPresesentation;
	}
	

	@Override
	public void createItems(List<DisplayItem> items) throws Exception {
		createHierarchicalShitView(items);
	}
	
	private void createHierarchicalShitView(List<DisplayItem> items) throws LibraryException {
		DataRowCollection dataSource = _parameters.dataSource.getDataRowCollection();
		if (dataSource != null) {
			// Column positions are resolved once so each row is read by index; the first primary
			// key column identifies parents.
			int levelIdx = dataSource.getColumnIndex(_groupingLevelMapping);
			int parentGroupIdentifierIdx = dataSource.getColumnIndex(_groupingParentMapping);
			String keyColumnName = _parameters.dataSource.getPrimaryKeys().get(0);
			int primaryKeyIdx = dataSource.getColumnIndex(keyColumnName);

			if (_isNormalPresesentation)
			{
				
			
			// read data
			Iterable<DataRow> rows = dataSource.filteredIterator();
			DataRow row;
			DisplayItem item;
		

			// Keyed by level value, so each list keeps the rows of one level in their filtered
			// order.
			Map<Integer, List<DataRow>> orderedRows = new LinkedHashMap<Integer, List<DataRow>>();
			for (Iterator<DataRow> rowIter = rows.iterator(); rowIter.hasNext();) {
				row = rowIter.next();
				Integer levelIdxValue = row.getValueAsInt(levelIdx);
				List<DataRow> dataRowList;
				if (orderedRows.containsKey(levelIdxValue)) {
					dataRowList = orderedRows.get(levelIdxValue);
				} else {
					dataRowList = new ArrayList<DataRow>();
					orderedRows.put(levelIdxValue, dataRowList);
				}
				dataRowList.add(row);
			}

			// add rows to items, sort by parent property value
			if (orderedRows.size() > 0) {
				if (orderedRows.containsKey(MasterLevel)) {
					List<DataRow> masterOrderedRows = new ArrayList<DataRow>();
					masterOrderedRows.addAll(orderedRows.get(MasterLevel));
					
					int levelsCount = orderedRows.size();
					int slaveLevelIdx = MasterLevel + 1;
					int parentLevelIdx = MasterLevel;
					// Levels are assumed to be 0..size-1 without gaps; a missing level n makes
					// orderedRows.get(n) null while the loop still reaches it, so such a level is skipped.
					for (; slaveLevelIdx < levelsCount; slaveLevelIdx++, parentLevelIdx++) {
						List<DataRow> slaveRows = orderedRows.get(slaveLevelIdx);
						List<DataRow> parentLevelRows = orderedRows.get(parentLevelIdx);
						if (slaveRows == null || parentLevelRows == null) {
							continue;
						}
						Object parentRowIdentifier;
						// Levels are merged upward, so the parents of level n are already placed
						// when level n+1 is merged. Because each child is inserted right after its
						// parent, children of the same parent end up reversed: parent P with
						// children A then B becomes P, B, A. A row whose parent is not found is
						// dropped, and so are its descendants.
						for (Iterator<DataRow> slaveRowsIter = slaveRows.iterator(); slaveRowsIter.hasNext();) {
							row = slaveRowsIter.next();
							parentRowIdentifier = row.getValueAsObject(parentGroupIdentifierIdx);
							int rowIdx = findIndex(masterOrderedRows, parentLevelRows, parentRowIdentifier, primaryKeyIdx);
							if (rowIdx > -1) {
								rowIdx++;
								masterOrderedRows.add(rowIdx, row);
							}
						}
					}
					
					// lastRowItem is never null when it is read, since the merged list starts with
					// a level-0 row and only rows above level 0 read it.
					Integer rowLevelValue;
					Integer  lastRowLevelValue = -1;
					DisplayItem lastRowItem = null;
					for (Iterator<DataRow> orderedRowsIterator = masterOrderedRows.iterator(); orderedRowsIterator
							.hasNext();) {
						row = orderedRowsIterator.next();
						rowLevelValue = row.getValueAsInt(levelIdx);
						item = new DisplayItem(DisplayItemType.HierarchicalItems + rowLevelValue, rowLevelValue);
						item.setDataRow(row);
						items.add(item);
						
						// Example: levels 0, 1, 1, 0, 1 give the second and fifth items a shadow
						// and hide the divider on the first and fourth; a step from 1 to 2, or
						// from 2 to 1, also counts.
						if (rowLevelValue > MasterLevel && !rowLevelValue.equals(lastRowLevelValue)) {
							item.setShowShadow(true);
							lastRowItem.setHideDivider(true);
						}
						
						lastRowLevelValue = rowLevelValue;
						lastRowItem = item;
						
					}
				}
			}
			}
		}
	}
	
	/**
	 * Searches only the parent level for the row whose primary key matches, then returns that
	 * row's position in the merged list; when no parent matches, indexOf(null) gives -1 as long as
	 * the list holds no null entries.
	 */
	private int findIndex(List<DataRow> dataRowList, List<DataRow>  parentLevelRows, Object parentIdentifierValue, Integer primaryKeyIdx) {
		DataRow parentRow = null;
		DataRow row;
		Object value;
		for (Iterator<DataRow> iterator = parentLevelRows.iterator(); iterator.hasNext() && (parentRow == null);) {
			row = iterator.next();
			value = row.getValueAsObject(primaryKeyIdx);
			if (value.equals(parentIdentifierValue)) {
				parentRow = row;
			}
		}
		return dataRowList.indexOf(parentRow);
	}		
}
