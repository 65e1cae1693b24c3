/*
 * Immutable pair of a field mapping and a sort direction that SortDialog.show uses to preset its
 * choices; a null mapping selects the dialog's first column.
 */
package ZallaTia.Controls.MultiRowList.Sort;

import ZallaTia.Common.SortDirection;

public class SortParameters {
	private final String _sortFieldMapping;
	private final SortDirection _sortDirection;

	public SortParameters(final String mapping, final SortDirection direction) {
		_sortFieldMapping = mapping;
		_sortDirection = direction;
	}

	public SortDirection getSortDirection() {
		return _sortDirection;
	}

	public String getSortFieldMapping() {
		return _sortFieldMapping;
	}
}
