/*
 * Lists the attributes of each Unit element in the request as two rows per unit: its name and its
 * divisibility ("Tak" or "Nie"). All rows sit under the group name "Szczegóły", and a numeric
 * group id tells one unit's rows from the next. It returns a Data object even when no units are
 * present, wrapping an empty table.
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
import pl.zallatia.android.wapromobile.entity.unit.Unit;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class UnitAttributeListRepository extends BaseListDbDataRepository {

    private final static String ColumnNameName = "Nazwa";
    private final static String ColumnNameDivisible = "Czy podzielna";
    private final static String GroupName = "Szczegóły";
    /**
     * This is an instance field that getData never resets, so group ids keep rising across calls
     * on the same repository; the first unit of the first call gets 1.
     */
    private int _groupId = 0;

    public UnitAttributeListRepository(RepositoryIdentity repositoryIdentity)
    {
        setIdentity(repositoryIdentity);
    }
    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification) throws Exception {
        return getData(clientRequestInfo, entityData, dataSpecification, null, null);
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification, SortManager sortManager, FilterManager filterManager) throws Exception {

        DataTable dataTable = new DataTable();
        dataTable.loadColumns(createColumns());

        for (IEntityElement entityElement :entityData.getEntityElementList(new Entity(EntityType.Unit.getValue()))) {
            Unit unit = (Unit) entityElement;
            if (unit == null) {
                // A null element ends the call with a translated LibraryException before any row
                // for it is written.
                throw new LibraryException(Dictionary.getInstance().translate("c3bd0b33-3909-4d4c-bea6-862934925aff", "Nie odnaleziono encji Unit w żądanych danych", ContextType.Error));
            }
            // Incremented before both rows, so a unit's name and divisibility share one group id;
            // for example, the second unit gets 2 for both.
            _groupId++;
            createRow(dataTable,
                    ColumnNameName,
                    unit.getName(),
                    _groupId,
                    GroupName);

            // booleanValue is called on getDivisible's result, so a null value throws
            // NullPointerException.
            createRow(dataTable,
                    ColumnNameDivisible,
                    unit.getDivisible().booleanValue() == true ? "Tak" : "Nie",
                    _groupId,
                    GroupName);
        }

        IData result = new Data(dataTable);
        result.setSpecification(dataSpecification);

        return result;
    }
}
