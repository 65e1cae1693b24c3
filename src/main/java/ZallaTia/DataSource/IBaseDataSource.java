/*
 * Core data source contract: repository identity and id, the loaded data and row counts, current
 * and context entity data, leading and trailing extra items, loading and load listeners, and
 * simple row selection.
 */
package ZallaTia.DataSource;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.IData;

import java.util.List;

public interface IBaseDataSource {

    EntityData getContextData();
    int getCount();
    EntityData getCurrentData();
    DataRow getCurrentItem();
    List<Object[]> getExtraEndItems();
    String[] getExtraEndItemsMapping();
    List<Object[]> getExtraItems();
    String[] getExtraItemsMapping();
    int getId();
    IData getItems();
    RepositoryIdentity getRepositoryId();
    boolean hasElements();
    void load() throws LibraryException, Exception;
    void setContextData(EntityData contextData);
    void setCurrentData(EntityData currentData);
    void setCurrentItem(DataRow currentItem);
    void setExtraEndItems(String extra_end_items, String[] extra_end_items_mapping);
    void setExtraItems(String extra_items, String[] extra_items_mapping);
    void setId(int id);
    void setItems(IData items) throws Exception;
    void setOnLoaded(OnLoaded evOnLoaded);
    void setRepositoryId(RepositoryIdentity repositoryId);

    int getRealCount();

    void selectFirstRow();

    void selectNullRow(String idName) throws LibraryException;

    /**
     * Callback that DataSource.contentChanged runs after load or setItems. An exception it throws
     * propagates to the caller.
     */
    public interface OnLoaded {
        void loaded() throws Exception;
    }

}
