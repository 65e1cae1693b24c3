/*
 * Selection contract: rows are selected directly or by id or key values, removed, counted and
 * listed. DataSource stores the multiselect flag but its selection methods do not consult it.
 */
package ZallaTia.DataSource;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Data.DataRow;

import java.util.List;

public interface IMultiselectable {
    void addAllSelectedItem(List<DataRow> selectedItem) throws LibraryException;
    void addSelectedItem(DataRow selectedItem) throws LibraryException;
    void clearSelectedItems();
    void deleteSelectedIdItem(Integer id, String mapping) throws LibraryException;
    void deleteSelectedItem(DataRow selectedItem) throws LibraryException;
    int getSelectedItemCount();
    List<DataRow> getSelectedItems();
    boolean isMultiselectable();
    void setIsMultiselectable(boolean isMultiselectable);
    void setSelectedIdItem(Integer id, String idName) throws LibraryException;
    /**
     * DataSource removes the matched ids from the list that is passed in.
     */
    void setSelectedIdItems(List<Object> listId, String listIdName) throws LibraryException;
    void setSelectedSingleKeyValues(List<Object> keyValues) throws LibraryException;
}
