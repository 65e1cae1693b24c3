package ZallaTia.Controls.MultiRowList.RowCreator;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Controls.MultiRowList.PresentationType;

import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Klasa umozliwia tworzenie elementow graficznych wiersza w przypadku gdy zdefiniowano w nim grupowanie
 */
public class HierarchicalRowCreator implements IRowCreator {

    /**
     * Maps each grouping level to the RowCreator built from the columns on that level; left empty
     * when the constructor finds no columns and the presentation is not Row.
     */
    private Map<Integer, RowCreator> _columnCache = new HashMap<>();
    private RowCreatorParameters _parameters;

    public HierarchicalRowCreator(RowCreatorParameters parameters, List<IColumnInfo> columnInfos) throws LibraryException {
        _parameters = parameters;
        // The cache is built for Row presentation even when the list is empty; any other
        // presentation needs at least one column.
        boolean recreateCache = _parameters.presentation.equals(PresentationType.Row) || columnInfos.size() > 0;
        if (recreateCache) {
            Map<Integer, List<IColumnInfo>> hierarchy = this.createHierarchy(columnInfos);
            this.createCache(hierarchy);
        } else {
            //W przypadku kiedy nie mamy dostepnych kolumn
            _columnCache = new HashMap<>();
        }
    }

    private void createCache(Map<Integer, List<IColumnInfo>> hierarchy) throws LibraryException {
        for (Map.Entry<Integer, List<IColumnInfo>> item : hierarchy.entrySet()) {
            Integer itemKey = item.getKey();
            List<IColumnInfo> columnList = item.getValue();
            // One RowCreator per level, each given only its own level's columns, e.g. levels 0 and
            // 1 give two creators.
            RowCreator rowCreator = new RowCreator(_parameters, columnList);
            _columnCache.put(itemKey, rowCreator);
        }
    }

    //Scala liste tak aby stworzyc hierarchie wierszy czyli takie na jakich poziomach sa kolumny
    private Map<Integer, List<IColumnInfo>> createHierarchy(List<IColumnInfo> columnInfoList) throws LibraryException {
        Map<Integer, List<IColumnInfo>> hierarchy = new HashMap<>();
        for (IColumnInfo column : columnInfoList) {
            Integer groupingLevel = column.getGroupingLevel();
            // Either every column has a level or the definition is rejected; one null level aborts
            // the whole hierarchy.
            if (groupingLevel == null) {
                String message = Dictionary.getInstance().translate(
                        "7674c9a2-ec0b-4808-bc3a-669771ec1f58", "Niepoprawna definicja kolumn.", ContextType.UserMessage);
                throw new LibraryException(message, "Albo definicja wszystkich kolumn ma poziom, albo nie jest to lista hierarchiczna....");
            }
            List<IColumnInfo> levelList;
            if (hierarchy.containsKey(groupingLevel)) {
                levelList = hierarchy.get(groupingLevel);
            } else {
                levelList = new ArrayList<>();
                hierarchy.put(groupingLevel, levelList);
            }
            levelList.add(column);
        }
        return hierarchy;
    }

    @Override
    public LinearLayout createColumnControl(int displayItemType,Integer groupingLevel) throws LibraryException {
        // Throws NullPointerException if no column was defined for this grouping level.
        RowCreator creator = _columnCache.get(groupingLevel);
        LinearLayout layout =  creator.createColumnControl(displayItemType,groupingLevel);
        return layout;
    }

    /**
     * Pobiera informacje z obiektu kontrolki
     * @param groupingLevel poziom grupowania
     */
    public IColumnInfo getEditableColumnInfo(Integer groupingLevel) {
        // The grouping level is the cache key, so it must be an existing level.
        IColumnInfo col = _columnCache.get(groupingLevel).getEditableColumnInfo(groupingLevel);
        return col;
    }

    @Override
    public void refreshColumns(List<IColumnInfo> columns) throws LibraryException {
        // Only levels already in the cache are refreshed; a new level in the columns is ignored,
        // and a level left without columns gets null.
        Map<Integer, List<IColumnInfo>> map = this.createHierarchy(columns);
        for (Map.Entry<Integer, RowCreator> item : _columnCache.entrySet()) {
            Integer key = item.getKey();
            RowCreator rc = item.getValue();
            rc.refreshColumns(map.get(key));
        }
    }

    /**
     * Number of distinct grouping levels, e.g. columns on levels 0, 0 and 2 give 2.
     */
    public int getLevels() {
        return _columnCache.size();
    }
}
