/*
 * Builds a FilterView over three text columns, two of which users may filter, and drives its
 * filter map through setting, copying, clearing and reopening. The map holds one key per
 * filterable column, but only a column with a value counts as an active filter. isFilterChanged
 * stays true after edits until onOpenView takes the current state as its baseline.
 */
package ZallaTia.Controls.MultiRowList.Filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.IControl;
import ZallaTia.Controls.Columns.TextColumn;
import ZallaTia.Controls.MultiRowList.Adapter.RowItemsCreator.RowItemsFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The filter map of the list's filter panel. */
@RunWith(RobolectricTestRunner.class)
public class FilterViewTest {

    @Test
    public void filtersOfFilterableColumnsAreCountedCopiedAndCleared() throws Exception {
        List<IColumnInfo> columns = new ArrayList<IColumnInfo>();
        columns.add(column("Name", true));
        columns.add(column("City", true));
        columns.add(column("Hidden", false));
        FilterView view = new FilterView(RuntimeEnvironment.getApplication(), columns, null, null,
                new ArrayList<IControl>(), RowItemsFactory.Type.Regular);

        view.setFilterValue("Name", FilterOperation.Contains, new FilterValue("Kow"));
        view.setFilterValue("Hidden", FilterOperation.IsEqualTo, new FilterValue("1"));

        Map<String, Map<FilterOperation, FilterValue>> map = view.getFilterMap();
        assertEquals("Kow", map.get("Name").get(FilterOperation.Contains).getValue());
        // each operation has its own code, so a code gives back its operation
        assertSame(FilterOperation.Between, FilterOperation.getType(FilterOperation.Between.getValue()));
        // The two keys are Name and City, and only Name holds a value; the filter set on Hidden is
        // not counted.
        assertEquals(2, map.size());
        assertEquals(1, view.getActriveFilterCount());

        // Removing a key from the returned map leaves the view's map at two entries, so
        // getFilterMap hands out a copy.
        map.remove("Name");
        assertEquals(2, view.getFilterMap().size());
        assertTrue(view.isFilterChanged());

        view.clearAllFilters();
        assertTrue(view.getFilterMap().isEmpty());
        assertEquals(0, view.getActriveFilterCount());
        assertTrue(view.isFilterChanged());

        // Reopening the panel takes the current filters as the new baseline, so the changed flag
        // drops back to false.
        view.onOpenView();
        assertFalse(view.isFilterChanged());
        assertEquals(1, view.getChildCount());
    }

    /**
     * Makes a text column whose field mapping and header are both the given name and whose user
     * filtering is switched on or off as given.
     */
    private static TextColumn column(String mapping, boolean canUserFilter) {
        TextColumn column = new TextColumn();
        column.setFieldMapping(mapping);
        column.setHeader(mapping);
        column.setCanUserFilter(canUserFilter);
        return column;
    }
}
