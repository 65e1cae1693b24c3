/*
 * Keeps a row when the mapped column's text equals the filter text, ignoring case, unless the base
 * filter already accepts it.
 */
package ZallaTia.Data.Filter;

import ZallaTia.Common.FilterValue;
import ZallaTia.Data.DataRow;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IsEqualToFilter extends DataRowFilter {
    private Matcher _compiledMatcher;

    public IsEqualToFilter(String mapping, FilterValue filterValue, String groupingLevelMapping) {
        super(mapping, filterValue, groupingLevelMapping);
        // The matcher is built here, so passes can use it right after construction.
        initialize();
    }

    @Override
    protected void initialize() {
        // The ^ and $ anchors make find match the whole value: filter "abc" accepts "ABC" but not
        // "abcd".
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
            // A null column leaves passes false.
            if (columnValueObj != null) {
                columnValue = columnValueObj.toString();
                if (columnValue != null) {
                    passes = _compiledMatcher.reset(columnValue).find();
                }
            }
        }

        return passes;
    }
}
