/*
 * Keeps a row when the mapped column's text differs from the filter text, ignoring case, unless
 * the base filter already accepts it.
 */
package ZallaTia.Data.Filter;

import ZallaTia.Common.FilterValue;
import ZallaTia.Data.DataRow;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IsNotEqualToFilter extends DataRowFilter {
    private Matcher _compiledMatcher;

    public IsNotEqualToFilter(String mapping, FilterValue filterValue, String groupingLevelMapping) {
        super(mapping, filterValue, groupingLevelMapping);
    }

    @Override
    protected void initialize() {
        // Uses the same anchored whole-value pattern as equality, and passes negates its result.
        // So filter "abc" rejects "ABC" but keeps "abcd".
        String toCompile = "^" + Pattern.quote(getFilterValue().toString()) + "$";
        Pattern pattern = Pattern.compile(toCompile, Pattern.CASE_INSENSITIVE);
        _compiledMatcher = pattern.matcher("");
    }

    @Override
    public boolean passes(DataRow dataRow) throws Exception {
        boolean passes = super.passes(dataRow);
        if (!passes) {
            String columnValue = null;
            Object columnValueObj = dataRow.getValueAsObject(getMapping());
            // A null column is not counted as different, so passes stays false.
            if (columnValueObj != null) {
                columnValue = columnValueObj.toString();
                if (columnValue != null) {
                    passes = !_compiledMatcher.reset(columnValue).find();
                }
            }
        }

        return passes;
    }
}
