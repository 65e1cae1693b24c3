/*
 * Keeps a row when the mapped column's text sorts after the filter text, ignoring case, unless the
 * base filter already accepts it.
 */
package ZallaTia.Data.Filter;

import ZallaTia.Common.FilterValue;
import ZallaTia.Data.DataRow;

public class IsGreaterThanFilter extends DataRowFilter {
    public IsGreaterThanFilter(String mapping, FilterValue filterValue, String groupingLevelMapping) {
        super(mapping, filterValue, groupingLevelMapping);
    }

    @Override
    public boolean passes(DataRow dataRow) throws Exception {
        boolean passes = super.passes(dataRow);
        if (!passes) {
            // The comparison is on strings, not numbers. "10" sorts before "9", so a column of 10
            // fails against a filter of 9.
            String filterString = getFilterValue().toString();
            String columnValue = null;
            Object columnValueObj = dataRow.getValueAsObject(getMapping());
            // A null column leaves passes false.
            if (columnValueObj != null) {
                columnValue = columnValueObj.toString();

                if (columnValue != null) {
                    if (columnValue.compareToIgnoreCase(filterString) > 0) {
                        passes = true;
                    } else {
                        passes = false;
                    }
                }
            }
        }

        return passes;
    }

    /**
     * Nothing is precomputed here; passes reads the filter text on each call.
     */
    @Override
    protected void initialize() {
    }
}
