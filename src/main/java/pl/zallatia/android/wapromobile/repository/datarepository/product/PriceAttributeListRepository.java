/*
 * Turns every Price element in the request's entity data into one row of a name/value attribute
 * list, with all rows under the same group label. The short getData overload passes null sort and
 * filter managers to the full one, which ignores both. The table's columns come from the base
 * class createColumns, and each row is added through the base createRow helper.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.product;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortManager;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.dictionary.Price;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class PriceAttributeListRepository extends BaseListDbDataRepository {

    private static final String ColumnNameName = "Nazwa";
    private static final String GroupName = "Szczegóły";

    /**
     * The group counter lives on the instance, not inside getData, so repeated calls on the same
     * repository keep counting up from the last value instead of starting again at 1.
     */
    private int _groupId = 0;


    public PriceAttributeListRepository(RepositoryIdentity repositoryIdentity) {
        this.setIdentity(repositoryIdentity);
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification) throws Exception {
        return this.getData(clientRequestInfo, entityData, dataSpecification, null, null);
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification, SortManager sortmanager, FilterManager filtermanager) throws Exception {
        DataTable dataTable = new DataTable();
        dataTable.loadColumns(createColumns());

        Entity priceEntity = new Entity(EntityType.Price.getValue());
        // Rows follow the order in which entityData returns the Price elements; an empty list
        // gives a table with columns but no rows.
        for (IEntityElement entityElement : entityData.getEntityElementList(priceEntity)) {
            Price price = (Price)entityElement;
            // A null element in the list stops the whole build with a translated LibraryException,
            // so no partial table is returned.
            if (price == null) {
                throw new LibraryException(Dictionary.getInstance().translate("c338d9d6-231a-407c-9214-653cad0ecac0", "Nie odnaleziono encji Price w żądanych danych", ContextType.Error));
            }
            // The counter is incremented before the row is made, so on a fresh instance the first
            // price gets group id 1, the second 2, and so on.
            _groupId += 1;
            createRow(dataTable, ColumnNameName, price.getName(), _groupId, GroupName);
        }

        Data data = new Data(dataTable);
        data.setSpecification(dataSpecification);
        return data;
    }
}
