/*
 * Lists every ProductCategory element in the request's entity data as one name/value row under a
 * single group label. The short getData overload forwards null sort and filter managers to the
 * full overload, which does not use them. The columns come from the base class createColumns, and
 * each row is added through the base createRow helper.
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
import pl.zallatia.android.wapromobile.entity.dictionary.ProductCategory;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class ProductCategoryAttributeListRepository extends BaseListDbDataRepository {

    private static final String ColumnNameName = "Nazwa";
    private static final String GroupName = "Szczegóły";

    /**
     * This counter is kept across calls: it is never reset inside getData, so a second call on the
     * same instance continues numbering after the first call's last category.
     */
    private int _groupId = 0;


    public ProductCategoryAttributeListRepository(RepositoryIdentity repositoryIdentity) {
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

        Entity productCategoryEntity = new Entity(EntityType.ProductCategory.getValue());
        // Categories appear in the order entityData lists them; with no ProductCategory elements
        // the result is an empty table that still has its columns.
        for (IEntityElement entityElement : entityData.getEntityElementList(productCategoryEntity)) {
            ProductCategory productCategory = (ProductCategory)entityElement;
            // A null entry aborts the build with a translated LibraryException before any more
            // rows are added.
            if (productCategory == null) {
                throw new LibraryException(Dictionary.getInstance().translate("c3bd0b33-3909-4d4c-bea6-862934925aff", "Nie odnaleziono encji CustomerContact w żądanych danych", ContextType.Error));
            }
            // Pre-increment gives the first category group id 1 on a new instance, the second 2,
            // and so on.
            _groupId += 1;
            createRow(dataTable, ColumnNameName, productCategory.getName(), _groupId, GroupName);
        }

        Data data = new Data(dataTable);
        data.setSpecification(dataSpecification);
        return data;
    }
}
