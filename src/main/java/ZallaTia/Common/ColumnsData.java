package ZallaTia.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * Column layout of a list: the columns in the order they are shown, and the default sort.
 */
public class ColumnsData {
	/**
	 * Insertion order is display order; duplicates are kept as given.
	 */
	private final List<IColumnInfo> _columns = new ArrayList<IColumnInfo>();
	private final List<SortSpecification> _sortSpecifications = new ArrayList<SortSpecification>();

	public void addDataGridColumnInfo(IColumnInfo column) {
		_columns.add(column);
	}

	/**
	 * The list itself, not a copy.
	 */
	public List<IColumnInfo> getColumnColumnInfoList() {
		// Changes made through the returned list alter the layout directly.
		return _columns;
	}

	/**
	 * Appends to the default sort, so the call order gives the sort priority.
	 */
	public void addSortSpecification(SortSpecification sortSpecification) {
		_sortSpecifications.add(sortSpecification);
	}
}
