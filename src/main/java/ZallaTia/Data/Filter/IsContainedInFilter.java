/*
 * Keeps a data row when the mapped column contains any of the filter texts, compared literally and
 * ignoring case. initialize compiles one quoted pattern, or one per list entry. After the base
 * filter's check has failed, passes reuses those matchers on each row. An empty column passes only
 * when the filter list holds the translated placeholder for missing data.
 */
package ZallaTia.Data.Filter;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.FilterValue;
import ZallaTia.Data.DataRow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IsContainedInFilter extends DataRowFilter {
    /**
     * Translated label for a missing value. A list filter that includes it lets rows with a null
     * or empty column pass.
     */
    private static final String LackOfData = Dictionary.getInstance().translate("aaabf198-80f9-413c-a838-2dd59bfdbe58", "<brak>",
            ContextType.UserMessage);
    private Matcher _compiledMatcher;
    private List<Matcher> _compiledMatchers;

    public IsContainedInFilter(String mapping, FilterValue filterValue, String groupingLevelMapping) {
        super(mapping, filterValue, groupingLevelMapping);
    }

    @Override
    protected void initialize() {
        Object filterValue = getFilterValue();

        if (filterValue instanceof List<?>) {
            List<?> filterValues = (List<?>) filterValue;
            int length = filterValues.size();
            _compiledMatchers = new ArrayList<>(length);

            for (String toCompile : (List<String>) filterValues) {
                // Pattern.quote makes characters such as '.' or '*' match only themselves, and
                // CASE_INSENSITIVE by default folds only ASCII letters.
                Pattern pattern = Pattern.compile(Pattern.quote(toCompile), Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher("");
                _compiledMatchers.add(matcher);
            }
        } else {
            //default = list of one string
            String toCompile = getFilterValue().toString();
            Pattern pattern = Pattern.compile(Pattern.quote(toCompile), Pattern.CASE_INSENSITIVE);
            _compiledMatcher = pattern.matcher("");
        }
    }

    // dla [a, b, c] -> a || b || c
    @Override
    public boolean passes(DataRow dataRow) throws Exception {
        boolean passes = super.passes(dataRow);
        if (!passes) {
            String columnValue = null;
            Object columnValueObj = dataRow.getValueAsObject(getMapping());
            if (columnValueObj != null && columnValueObj.toString().length() > 0 && _filterValue != null) {
                columnValue = columnValueObj.toString();
                if (_filterValue instanceof List) {
                    // Stops at the first hit. For ["ab", "xy"] and column "XAbc", the first
                    // matcher finds "Ab" and the rest are skipped.
                    for (Matcher compiled : _compiledMatchers) {
                        if (!passes) {
                            passes = compiled.reset(columnValue).find();
                        } else {
                            break;
                        }
                    }
                } else {
                    if (columnValue != null) {
                        passes = _compiledMatcher.reset(columnValue).find();
                    }
                }
            } else if ((columnValueObj == null || columnValueObj.toString().length() == 0)
                    && _filterValue != null && _filterValue instanceof List) {
                // A filter that is not a list gives false for an empty column, since this branch
                // needs a list.
                passes = ((List<String>) _filterValue).contains(LackOfData);
            }
        }

        return passes;
    }
}
