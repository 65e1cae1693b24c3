/*
 * Keeps a row when the mapped column's text sorts at or after the filter text, ignoring case,
 * unless the base filter already accepts it.
 */
package ZallaTia.Data.Filter;

import ZallaTia.Common.FilterValue;
import ZallaTia.Data.DataRow;

public class IsGreaterThanOrEqualToFilter extends DataRowFilter {
    public IsGreaterThanOrEqualToFilter(String mapping, FilterValue filterValue, String groupingLevelMapping) {
        super(mapping, filterValue, groupingLevelMapping);
    }

    @Override
    public boolean passes(DataRow dataRow) throws Exception {
        boolean passes = super.passes(dataRow);
        if (!passes) {
            String filterString = getFilterValue().toString();
            String columnValue = null;
            Object columnValueObj = dataRow.getValueAsObject(getMapping());
            // A null column yields false.
            if (columnValueObj != null) {
                columnValue = columnValueObj.toString();

                if (columnValue != null) {
                    // Text that differs only in case passes, since compareToIgnoreCase returns 0,
                    // so "ABC" against "abc" gives true. Ordering is by characters, so "10" is
                    // below "9".
                    if (columnValue.compareToIgnoreCase(filterString) >= 0) {
                        passes = true;
                    } else {
                        passes = false;
                    }
                }
            }
        }

        return passes;
    }

    @Override
    protected void initialize() {
    }
}
