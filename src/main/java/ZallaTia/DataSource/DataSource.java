/*
 * Holds one repository's rows, pulled from an IDataSourceProvider, together with a row selection
 * and current and context entity data. load builds the request, pulls the data, reattaches the
 * row-change listener and filter columns, applies the default sort, wraps the rows with optional
 * leading and trailing extra rows, applies the default filter, and then notifies the OnLoaded
 * listeners. The selection is a list of rows. When exactly one primary key exists, a parallel list
 * of key values is kept beside it. Sorting and filtering change the current table in place and do
 * nothing until data exists. Defaults and extra items take effect only at the next load.
 */
package ZallaTia.DataSource;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityDataRequest;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterSpecification;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.Repository.RequestContext;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.SortManager;
import ZallaTia.Common.SortSpecification;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataRowCollection;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;
import ZallaTia.Data.IDataRowChanged;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSource implements IDataSource {

    /**
     * Key values of the selected rows of this DataSource instance.
     */
    final List<Object> _selectedSingleKeyValues = new ArrayList<Object>();
    /**
     * Row-change listener, stored so that load can attach it to each newly pulled data set.
     */
    private IDataRowChanged _dataRowChanged;
    /**
     * Trailing extra items parsed by setExtraEndItems. Each entry is a two-element array holding
     * an Integer-or-null value and a name.
     */
    private List<Object[]> _extraEndItems;
    /**
     * Two column mappings: index 0 names the column that receives the value, and index 1 the
     * column that receives the name.
     */
    private String[] _extraEndItemsMapping;
    /**
     * Rows built once from _extraEndItems and reused by every later load.
     */
    private DataRowCollection _extraEndRows;
    /**
     * Leading extra items parsed by setExtraItems, in the same two-element form as the trailing
     * ones.
     */
    private List<Object[]> _extraItems;
    private String[] _extraItemsMapping;
    /**
     * Rows built once from _extraItems and reused by every later load.
     */
    private DataRowCollection _extraRows;

    private EntityData _contextData = null;
    private EntityData _currentData = null;
    private DataRow _currentItem = null;
    protected IDataSourceProvider _dataSourceProvider = null;
    private int _id = 0;
    private IData _items = null;
    private RepositoryIdentity _repositoryId = null;
    private final EntityDataRequest _request = null;

    /**
     * Reported by isMultiselectable. The selection methods of this class do not read it.
     */
    private boolean _isMultiselectable = false;
    private final List<DataRow> _selectedItems = new ArrayList<>();
    /**
     * Passed unchanged by this class to the provider on every load.
     */
    private final DataSpecification _dataSpecification = new DataSpecification();

    /**
     * Column mappings of the primary key. Key-value tracking happens only when this list holds
     * exactly one entry.
     */
    private List<String> _primaryKeys = new ArrayList<>();
    /**
     * OnLoaded listeners, run in registration order by contentChanged.
     */
    private final List<OnLoaded> _loaded = new ArrayList<>();
    /**
     * Applied to the current row collection by the private setFilterColumns during load.
     */
    private List<String> _filterColumns = new ArrayList<>();
    /**
     * Sent with the data source id in the RequestContext on load. It may be null.
     */
    private Integer _componentColumnLayoutDefinitionId = null;

    /**
     * Default sort applied after each load. It is filled by setSortSpecification.
     */
    private Map<String, SortDirection> _defaultSortMap = new HashMap<>();
    /**
     * Default filter, grouped as column mapping to operation to value, applied at the end of each
     * load.
     */
    private Map<String, Map<FilterOperation, FilterValue>> _defaultFilterMap = new HashMap<>();

    /**
     * Passed as the grouping argument to filterData by both filter and load.
     */
    private String _groupingLevelMapping = null;

    public DataSource(RepositoryIdentity identity, int id, IDataSourceProvider provider) {
        _repositoryId = identity;
        _id = id;
        _dataSourceProvider = provider;
    }

    /**
     * A null primaryKeys keeps the empty list. Otherwise the given list is stored as it is,
     * without copying.
     */
    public DataSource(RepositoryIdentity identity, int id, IDataSourceProvider provider, List<String> primaryKeys) {
        this(identity, id, provider);
        if (primaryKeys != null) {
            _primaryKeys = primaryKeys;
        }
    }

    public DataSource(RepositoryIdentity identity, int id, IDataSourceProvider provider, List<String> primaryKeys, Integer componentColumnLayoutDefinitionId)  {
        this(identity, id, provider, primaryKeys);
        _componentColumnLayoutDefinitionId = componentColumnLayoutDefinitionId;
    }

    /**
     * Appends the row without a duplicate check. With exactly one primary key, the row's key value
     * is appended too, so both lists stay in step.
     */
    public final void addSelectedItem(DataRow selectedItem) throws LibraryException {
        _selectedItems.add(selectedItem);
        if (_primaryKeys.size() == 1)
            _selectedSingleKeyValues.add(selectedItem.getValueAsObject(_primaryKeys.get(0)));
    }

    public final void addAllSelectedItem(List<DataRow> selectedItem) throws LibraryException {
        _selectedItems.addAll(selectedItem);
        if (_primaryKeys.size() == 1 && selectedItem.size() > 0) {
            DataRow firstRow = selectedItem.get(0);
            _selectedSingleKeyValues.add(firstRow.getValueAsObject(_primaryKeys.get(0)));
        }
    }

    public final void clearSelectedItems() {
        _selectedItems.clear();
        _selectedSingleKeyValues.clear();
    }

    public final EntityData contextData() {
        return _contextData;
    }

    public final EntityData currentData() {
        return _currentData;
    }

    public final DataRow currentItem() {
        return _currentItem;
    }

    /**
     * Removes the row and, with exactly one primary key, the first equal key value.
     * getSelectedSingleKeyValues returns null otherwise, which keeps the get(0) call from running.
     */
    public final void deleteSelectedItem(DataRow selectedItem) throws LibraryException {
        _selectedItems.remove(selectedItem);
        List<Object> keys = getSelectedSingleKeyValues();
        if (keys != null) {
            keys.remove(selectedItem.getValueAsObject(_primaryKeys.get(0)));
        }
    }

    /**
     * Removes from the selection the first row whose integer value in the idName column equals id.
     * The key value list is left as it is.
     */
    public void deleteSelectedIdItem(Integer id, String idName) throws LibraryException {
        IData data = getItems();
        if (data != null) {
            DataTable table = data.getData();
            if (table != null) {
                Integer columnIndex = table.getColumns().get(idName).getIndex();
                boolean finished = false;
                for (DataRow row : table.getRows()) {
                    if (finished)
                        break;
                    Integer rowInt = row.getValueAsInt(columnIndex);
                    if (rowInt != null && rowInt.equals(id)) {
                        _selectedItems.remove(row);
                        finished = true;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the table's rows as the leading extra rows, then the pulled rows, then the trailing
     * extra rows, and installs the result with setRows. When both item lists are null or empty,
     * the table is untouched.
     */
    private void fillWithExtraItems(IData items) throws LibraryException {
        boolean extraItems = _extraItems != null && _extraItems.size() > 0;
        boolean extraEndItems = _extraEndItems != null && _extraEndItems.size() > 0;
        if (extraItems || extraEndItems) {
            DataTable table = items.getData();
            DataColumnCollection columns = table.getColumns();
            DataRowCollection newRows = new DataRowCollection();
            // The new collection shares the table's columns, so the added rows resolve values by
            // the same indexes.
            newRows.setColumns(columns);
            if (extraItems && _extraRows == null) {
                _extraRows = createExtraRows(_extraItems, _extraItemsMapping);
            }
            if (_extraRows != null)
                newRows.addAll(_extraRows);
            newRows.addAll(table.getRows());
            if (extraEndItems && _extraEndRows == null) {
                _extraEndRows = createExtraRows(_extraEndItems, _extraEndItemsMapping);
            }
            if (_extraEndRows != null)
                newRows.addAll(_extraEndRows);
            table.setRows(newRows);
        }
    }

    /**
     * Each source item becomes a row in which every column is null except the value and name
     * columns. Column indexes are looked up once, in _items rather than in the caller's data.
     * Example: mapping {"Id","Name"} with item [null,"All"] gives a row with Id null and Name
     * "All".
     */
    private DataRowCollection createExtraRows(List<Object[]> extraItems, String[] extraItemsMapping) throws LibraryException {

        DataTable items_data = _items.getData();
        int number_of_columns = items_data.getColumns().size();
        DataRowCollection extraRows = new DataRowCollection();
        int valueIndex = -1, nameIndex = -1;
        for (Object[] source : extraItems) {
            Object[] row = new Object[number_of_columns];
            if (valueIndex == -1) {
                String valueMapping = extraItemsMapping[0];
                valueIndex = items_data.getColumns().get(valueMapping).getIndex();
            }
            if (nameIndex == -1) {
                String nameMapping = extraItemsMapping[1];
                nameIndex = items_data.getColumns().get(nameMapping).getIndex();
            }
            row[valueIndex] = source[0];
            row[nameIndex] = source[1];
            extraRows.add(items_data.newRow(row));
        }

        return extraRows;
    }

    /**
     * Groups the filter specifications by column mapping, then filters the current table in place.
     * A later specification with the same mapping and operation replaces the earlier value.
     * Without loaded data, it only checks the argument.
     */
    public void filter(FilterManager filterManager) throws LibraryException {
        final String errorMessage;
        if (filterManager == null) {
            errorMessage = Dictionary.getInstance().translate("ea5153d6-b304-4ec8-bcee-2b9bcc911c65", "Filter manager cannot be null.", ContextType.Error);
            throw new LibraryException(errorMessage);
        }
        if(items() != null) {
            int fsize = filterManager.size();
            Map<String, Map<FilterOperation, FilterValue>> filter = new HashMap<String, Map<FilterOperation, FilterValue>>();
            for(int i = 0; i < fsize; i++) {
                FilterSpecification fs = filterManager.getElement(i);
                String key = fs.getElementDescription().getMapping();
                Map<FilterOperation, FilterValue> fittingFv;
                if(filter.containsKey(key)) {
                    fittingFv = filter.get(key);
                }
                else {
                    fittingFv = new HashMap<FilterOperation, FilterValue>();
                }
                // Example: two specifications on mapping "age" with different operations end up as
                // the single entry {"age": {op1: v1, op2: v2}}.
                fittingFv.put(fs.getFilterOperation(), fs.getFilterValue());
                filter.put(key, fittingFv);
            }
            items().getData().filterData(filter, _groupingLevelMapping);
        }
    }

    public EntityData getContextData() {
        return _contextData;
    }

    /**
     * Counts rows with size(). getRealCount uses fullSize() and hasElements uses totalRowCount()
     * instead.
     */
    public int getCount() {
        if (_items != null) {
            DataTable data = _items.getData();
            return data.getRows().size();
        } else
            return 0;
    }

    public EntityData getCurrentData() {
        return _currentData;
    }

    public final DataRow getCurrentItem() {
        return _currentItem;
    }

    public List<Object[]> getExtraItems() {
        return _extraItems;
    }

    public String[] getExtraItemsMapping() {
        return _extraItemsMapping;
    }

    public List<Object[]> getExtraEndItems() {
        return _extraEndItems;
    }

    public String[] getExtraEndItemsMapping() {
        return _extraEndItemsMapping;
    }

    public int getId() {
        return this._id;
    }

    public IData getItems() {
        return this._items;
    }

    public List<String> getPrimaryKeys() {
        return _primaryKeys;
    }

    public RepositoryIdentity getRepositoryId() {
        return _repositoryId;
    }

    public final List<DataRow> getSelectedItems() {
        return _selectedItems;
    }

    /**
     * Returns the live list, not a copy, and only when exactly one primary key exists. With zero
     * or several keys it returns null.
     */
    public List<Object> getSelectedSingleKeyValues() {
        if (getPrimaryKeys().size() == 1){
            return _selectedSingleKeyValues;
        }
        else
            return null;
    }

    public boolean hasElements() {
        return _items != null && _items.totalRowCount() > 0;
    }

    public final int id() {
        return _id;
    }

    public boolean isMultiselectable() {
        return this._isMultiselectable;
    }

    public final IData items() {
        return this._items;
    }

    /**
     * Order matters. The default sort runs before extra rows are added, so extra rows keep their
     * leading and trailing places. Filter columns are set again after fillWithExtraItems because
     * that call replaces the row collection. Needs a non-null repository identity and provider.
     */
    public final void load() throws Exception {
        // The request context carries this data source id and the layout definition id.
        ClientRequestInfo clientRequestInfo = new ClientRequestInfo(_repositoryId.getId(), new RequestContext(_id,_componentColumnLayoutDefinitionId));
        _items = _dataSourceProvider.pullData(clientRequestInfo, _dataSpecification, _repositoryId, _contextData);

        setFilterColumns();
        // Reattaches the stored row-change listener to the newly pulled data.
        setDataRowChanged(_dataRowChanged);

        if(_defaultSortMap.size() > 0)
            _items.getData().sortData(_defaultSortMap);

        fillWithExtraItems(_items);
        setFilterColumns();

        if(_defaultFilterMap.size() > 0)
            _items.getData().filterData(_defaultFilterMap, _groupingLevelMapping);

        // Listeners run only after sorting, extra rows and filtering are done.
        contentChanged();
    }

    /**
     * Pushes _filterColumns to the current rows. Before data exists, it does nothing.
     */
    private void setFilterColumns() throws LibraryException {

        DataRowCollection rows = getDataRowCollection();
        if(rows != null){
            rows.setFilterColumns(_filterColumns);
        }
    }

    /**
     * Calls each listener in registration order. An exception from one listener stops the rest and
     * propagates to the caller.
     */
    public void contentChanged() throws Exception {
        for (OnLoaded load: _loaded)
            load.loaded();
    }

    public final RepositoryIdentity repositoryId() {
        return _repositoryId;
    }

    public final EntityDataRequest request() {
        return _request;
    }

    public void setContextData(EntityData contextData) {
        _contextData = contextData;
    }

    public void setCurrentData(EntityData currentData) {
        _currentData = currentData;
    }

    public final void setCurrentItem(DataRow currentItem) {
        _currentItem = currentItem;
    }

    /**
     * A null string keeps the previous items and mapping. Items are parsed now, but rows are built
     * lazily by load, and rows cached by an earlier load are reused.
     */
    public void setExtraItems(String extra_items, String[] extra_items_mapping) {
        if (extra_items != null) {
            _extraItemsMapping = extra_items_mapping;
            _extraItems = parseItems(extra_items);
        }
    }

    public void setExtraEndItems(String extra_end_items, String[] extra_end_items_mapping) {
        if (extra_end_items != null) {
            _extraEndItemsMapping = extra_end_items_mapping;
            _extraEndItems = parseItems(extra_end_items);
        }
    }

    /**
     * Accepts only "value,name" pairs and returns null for any other element count. The value
     * "#null#" becomes null, and any other value must parse as an int or NumberFormatException is
     * thrown. Example: "5,Five" gives [5, "Five"].
     */
    private Object[] createExtraItem(String[] item_elements) {
        int number_of_elements = item_elements.length;
        Object[] ret = null;
        if(number_of_elements == 2) {
            ret = new Object[2];
            String name = item_elements[1];
            Integer value = null;
            if (!item_elements[0].equals("#null#"))
                value = Integer.parseInt(item_elements[0]);
            ret[0] = value;
            ret[1] = name;
        }
        return ret;
    }

    /**
     * Splits on ';' into items and on ',' into elements, and drops items that are not pairs.
     * Example: "#null#,All;1,a,b;2,Two" yields [null,"All"] and [2,"Two"].
     */
    private List<Object[]> parseItems(String extra_items) {
        List<Object[]> parseExtra = new ArrayList<>();
        for (String item : extra_items.split(";")) {
            Object[] parse_item = createExtraItem(item.split(","));
            if(parse_item != null)
                parseExtra.add(parse_item);
        }

        return parseExtra;
    }

    public void setId(int id) {
        _id = id;
    }

    public void setIsMultiselectable(boolean isMultiselectable) {
        _isMultiselectable = isMultiselectable;
    }

    /**
     * Replaces the data and notifies listeners directly, without the default sort, extra rows,
     * filter columns or default filter that load applies.
     */
    public void setItems(IData items) throws Exception {
        _items = items;
        contentChanged();
    }

    /**
     * A listener equal to one already registered is not added again.
     */
    public void setOnLoaded(OnLoaded evOnLoaded) {
        if (!_loaded.contains(evOnLoaded))
            _loaded.add(evOnLoaded);
    }

    public void setRepositoryId(RepositoryIdentity repositoryId) {
        _repositoryId = repositoryId;
    }

    /**
     * Builds a map from mapping to direction, where a later entry for the same mapping replaces
     * the earlier one, and sorts the current table in place. Without data, it only checks the
     * argument.
     */
    public void sort(SortManager sortManager) throws LibraryException {
        final String errorMessage;
        if (sortManager == null) {
            errorMessage = Dictionary.getInstance().translate("a1c91fa8-15b0-476a-b257-fc99ba2f9201", "Sort manager cannot be null.", ContextType.Error);
            throw new LibraryException(errorMessage);
        }

        int ssize = sortManager.size();
        Map<String, SortDirection> sortMap = new HashMap<>();

        for (int i = 0; i < ssize; i++) {
            SortSpecification ss = sortManager.get(i);
            sortMap.put(ss.getElementDescription().getMapping(), ss.getSortDirection());
        }
        if(items() != null)
            items().getData().sortData(sortMap);
    }

    @Override
    public void setDataRowChanged(IDataRowChanged dataRowChanged) {
        // Stored even when no data exists yet, so that load can attach it later.
        _dataRowChanged = dataRowChanged;
        if(items() != null)
            items().setDataRowChanged(dataRowChanged);
    }

    /**
     * Returns null when no data, table or row collection exists. Index bounds are left to the row
     * collection.
     */
    @Override
    public DataRow getRow(int row_number) {
        if (_items != null) {
            DataTable table_data = _items.getData();
            if (table_data != null) {
                DataRowCollection rows = table_data.getRows();
                if (rows != null)
                    return rows.get(row_number);
            }
        }
        return null;
    }

    @Override
    public boolean isSelected(DataRow item) {
        return _selectedItems.contains(item);
    }

    /**
     * Throws when no primary key exists. The rest clears the current selection, including the
     * key value list, then reselects rows. Only Integer key values can match, and they are
     * compared on the first primary key only.
     */
    @Override
    public void setSelectedSingleKeyValues(List<Object> keyValues) throws LibraryException {
        if (_primaryKeys.size() < 1)
            throw new LibraryException(Dictionary.getInstance().translate("9f12bb8f-69dd-43eb-b0ec-f677fb5db921", "Brak mappingu klucza głównego repozytorium.", ContextType.Error));
        clearSelectedItems();
        _selectedSingleKeyValues.addAll(keyValues);

        if (_items != null) {
            DataTable table_data = _items.getData();
            if (table_data != null) {
                DataRowCollection rows = table_data.getRows();
                if (rows != null) {
                    for (DataRow row : rows) {
                        String primaryKey = getPrimaryKeys().get(0);
                        for (Object keyValue :_selectedSingleKeyValues){
                            if (keyValue instanceof Integer) {
                            Integer valueInt = row.getValueAsInt(primaryKey);
                                // Rows whose key value is null never match.
                                if (valueInt != null){
                                    boolean isNullValueAndKey = valueInt == null && keyValue == null;
                                    boolean isSameValueAndKey = valueInt != null && keyValue != null && valueInt.equals(keyValue);
                                    if (isNullValueAndKey || isSameValueAndKey)
                                        _selectedItems.add(row);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the current table's rows, or null before data is loaded.
     */
    @Override
    public DataRowCollection getDataRowCollection() {
        IData data = getItems();

        if (data != null) {
            DataTable dataTable = data.getData();
            if (dataTable != null) {
                return dataTable.getRows();
            }
        }

        return null;
    }

    /**
     * Copies the given list, and the copy reaches the rows only at the next load. A null argument
     * makes addAll throw NullPointerException.
     */
    @Override
    public void setFilterColumns(List<String> filterColumns) {
        _filterColumns.clear();
        _filterColumns.addAll(filterColumns);
    }

    @Override
    public boolean isAnySelectedItem() {
           return _selectedItems.size() > 0;
    }

    /**
     * Clears the selection, then selects the rows whose integer value in idName equals an entry of
     * listId. Only Integer entries can match. The scan stops once listId is empty. Example: listId
     * [3,7] over row ids 1,3,7,3 selects the second and third rows and leaves listId empty.
     */
    @Override
    public void setSelectedIdItems(List<Object> listId, String idName) throws LibraryException {

        _selectedItems.clear();

        IData data = getItems();
        if (data != null) {
            DataTable table = data.getData();
            if (table != null) {
                Integer columnIndex = table.getColumns().get(idName).getIndex();
                int size = listId.size();
                for (DataRow row : table.getRows()) {
                    if (size <= 0)
                        break;
                    Integer rowId = row.getValueAsInt(columnIndex);
                    if (listId.contains(rowId)){
                        _selectedItems.add(row);
                        // rowId is an Integer, so this calls remove(Object) and removes by value,
                        // not by index. The caller's list shrinks, so each id selects only its
                        // first row.
                        listId.remove(rowId);
                        size = listId.size();
                    }
                }
            }
        }
    }

    @Override
    public int getRealCount() {
        DataRowCollection rows = getDataRowCollection();
        if(rows != null){
            return rows.fullSize();
        }

        return 0;
    }

    /**
     * Replaces the selection with the row at index 0. Without data, the selection is left empty.
     */
    @Override
    public void selectFirstRow() {
        _selectedItems.clear();
        DataRowCollection rows = getDataRowCollection();
        if(rows != null){
            DataRow row = rows.get(0);
            _selectedItems.add(row);
        }
    }

    /**
     * Replaces the selection with the first row whose integer value in idName is null. If no row
     * matches, the selection stays empty.
     */
    @Override
    public void selectNullRow(String idName) throws LibraryException {
        _selectedItems.clear();
        IData data = getItems();
        if (data != null) {
            DataTable table = data.getData();
            if (table != null) {
                Integer columnIndex = table.getColumns().get(idName).getIndex();
                boolean finished = false;
                for (DataRow row : table.getRows()) {
                    if (finished)
                        break;
                    Integer rowInt = row.getValueAsInt(columnIndex);
                    if (rowInt == null) {
                        _selectedItems.add(row);
                        finished = true;
                    }
                }
            }
        }
    }

    /**
     * Replaces the selection with the first row whose integer value in idName equals id. A null id
     * matches nothing.
     */
    @Override
    public void setSelectedIdItem(Integer id, String idName) throws LibraryException {
        _selectedItems.clear();
        IData data = getItems();
        if (data != null) {
            DataTable table = data.getData();
            if (table != null) {
                Integer columnIndex = table.getColumns().get(idName).getIndex();
                boolean finished = false;
                for (DataRow row : table.getRows()) {
                    if (finished)
                        break;
                    Integer rowInt = row.getValueAsInt(columnIndex);
                    if (rowInt != null && rowInt.equals(id)) {
                        _selectedItems.add(row);
                        finished = true;
                    }
                }
            }
        }
    }

    @Override
    public int getSelectedItemCount() {
        return _selectedItems.size();
    }

    /**
     * Replaces the default sort used by the next load. Null keeps the current defaults, and an
     * empty list clears them.
     */
    public void setSortSpecification(List<SortSpecification> sortSpecifications) {
        if (sortSpecifications != null)
            fillDefaultSortMap(sortSpecifications);
    }

    private void fillDefaultSortMap(List<SortSpecification> sortSpecifications) {
        _defaultSortMap.clear();
        for (SortSpecification ss: sortSpecifications) {
            String mapping = ss.getElementDescription().getMapping();
            SortDirection direction = ss.getSortDirection();
            _defaultSortMap.put(mapping, direction);
        }
    }

    /**
     * Replaces the default filter used by the next load. Null keeps the current defaults, and an
     * empty list clears them.
     */
    public void setFilterSpecification(List<FilterSpecification> filterSpecifications) {
        if (filterSpecifications != null)
            fillDefaultFilterMap(filterSpecifications);
    }

    /**
     * Uses the same grouping as filter: specifications that share a mapping collect into one
     * operation map, and a repeated operation keeps the last value.
     */
    private void fillDefaultFilterMap(List<FilterSpecification> filterSpecifications) {
        _defaultFilterMap.clear();
        for (FilterSpecification fs : filterSpecifications) {
            Map<FilterOperation, FilterValue> fittingFv;
            String mapping = fs.getElementDescription().getMapping();
            if(_defaultFilterMap.containsKey(mapping)) {
                fittingFv = _defaultFilterMap.get(mapping);
            }
            else {
                fittingFv = new HashMap<FilterOperation, FilterValue>();
                _defaultFilterMap.put(mapping, fittingFv);
            }
            fittingFv.put(fs.getFilterOperation(), fs.getFilterValue());
        }
    }

    /**
     * Used as the grouping argument of every later filterData call.
     */
    @Override
    public void setGroupingLevelMapping(String groupingLevelMapping) {
        _groupingLevelMapping = groupingLevelMapping;
    }

}
