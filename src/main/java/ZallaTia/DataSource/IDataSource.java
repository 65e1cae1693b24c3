/*
 * Full data source contract: adds row access, selection queries, row-change notification, filter
 * columns and a grouping level to loading, multiselection, filtering and sorting.
 */
package ZallaTia.DataSource;

import ZallaTia.Common.IFilterSupport;
import ZallaTia.Common.ISortSupport;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataRowCollection;
import ZallaTia.Data.IDataRowChanged;

import java.util.List;

public interface IDataSource extends IBaseDataSource, IMultiselectable, IFilterSupport, ISortSupport {

    public  boolean isAnySelectedItem();
    List<String> getPrimaryKeys();
    DataRow getRow(int i);
    public boolean isSelected(DataRow dataRow);

    void setDataRowChanged(IDataRowChanged evDataRowCHanged);
    /**
     * DataSource copies this list and applies it to the rows at the next load.
     */
    void setFilterColumns(List<String> filter_columns);

    DataRowCollection getDataRowCollection();
    void setGroupingLevelMapping(String grouping_level_mapping);
}
