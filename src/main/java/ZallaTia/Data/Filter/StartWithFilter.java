/*
 * Keeps a row when the mapped column's text begins with the filter text, ignoring case, unless the
 * base filter already accepts it.
 */
package ZallaTia.Data.Filter;

import ZallaTia.Common.FilterValue;
import ZallaTia.Data.DataRow;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StartWithFilter extends DataRowFilter {
    private Matcher _compiledMatcher;

    public StartWithFilter(String mapping, FilterValue filterValue, String groupingLevelMapping) {
        super(mapping, filterValue, groupingLevelMapping);
    }

    @Override
    protected void initialize() {
        // Only the start is anchored, so find succeeds on a prefix: filter "ab" accepts "ABC" and
        // rejects "cab".
        String toCompile = "^" + Pattern.quote(getFilterValue().toString());
        Pattern pattern = Pattern.compile(toCompile, Pattern.CASE_INSENSITIVE);
        _compiledMatcher = pattern.matcher("");
    }

    @Override
    public boolean passes(DataRow dataRow) throws Exception {
        boolean passes = super.passes(dataRow);
        if (!passes) {
            String toMatch = null;
            Object column = dataRow.getValueAsObject(getMapping());
            // A null column leaves passes false.
            if (column != null) {
                toMatch = column.toString();
                if (toMatch != null) {
                    passes = _compiledMatcher.reset(toMatch).find();
                }
            }
        }

        return passes;
    }
}
