/*
 * Builds a stock table for a product's warehouses, with two rows per warehouse. For every
 * ProductWarehouse element in the request, it looks up the warehouse and measure-unit names in
 * CachedDictionaryManager. It then converts the stored stock and reservation into the unit through
 * that unit's ProductUnit conversion rate. Both figures are written as text followed by the unit
 * name, under the warehouse id and name. The quantity precision is read from ParameterManager once
 * per call.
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

import java.math.BigDecimal;
import java.math.RoundingMode;

import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.entity.dictionary.Warehouse;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductUnit;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class ProductWarehouseCardStockRepository extends BaseListDbDataRepository {

    private final String ColumnAvailableName = "Dostępne";
    private final String ColumnStockName = "Stan";

    public ProductWarehouseCardStockRepository(RepositoryIdentity repositoryIdentity)
    {
        setIdentity(repositoryIdentity);
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification) throws Exception {
        // Sorting and filtering are passed as null; the full overload does not use them.
        return getData(clientRequestInfo, entityData, dataSpecification, null, null);
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification, SortManager sortManager, FilterManager filterManager) throws Exception {
        // Stays null when the request holds no ProductWarehouse elements, so callers get null
        // rather than an empty table.
        IData result = null;

        DataTable dataTable = new DataTable();
        dataTable.loadColumns(createColumns());

        // Two decimal places apply whenever the QuantityDecPlaces parameter cannot be read.
        int decPlaces = 2;
        try {
            decPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
        } catch (Exception e) {
            // keep the default number of decimal places
        }

        for (IEntityElement entityElement : entityData.getEntityElementList(new Entity(EntityType.ProductWarehouse.getValue()))) {
            ProductWarehouse productWarehouse = (ProductWarehouse) entityElement;
            // A null element in the list reaches this check after the cast and aborts the whole
            // call with a translated LibraryException.
            if (productWarehouse == null) {
                throw new LibraryException(Dictionary.getInstance().translate("c3bd0b33-3909-4d4c-bea6-862934925aff", "Nie odnaleziono encji Product w żądanych danych", ContextType.Error));
            }

            // A rate of 1 leaves quantities unchanged when no ProductUnit matches the product and
            // unit.
            BigDecimal converionRate = new BigDecimal(1);

            String warehouseName = null;
            Integer warehouseId = productWarehouse.getWarehouseId();
            if (warehouseId != null) {
                Warehouse warehouse = (Warehouse) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.Warehouse, warehouseId);
                if (warehouse != null)
                    warehouseName = warehouse.getName();
            }

            String unitName = null;
            // -1 stands for a missing unit id, and the dictionary is queried only when a real id
            // exists.
            int unitId = -1;
            if (productWarehouse.getUnitId() != null) {
                unitId = productWarehouse.getUnitId();
                MeasureUnit mu = (MeasureUnit) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.MeasureUnit, unitId);
                if (mu != null)
                    unitName = mu.getName();
            }

            ProductUnit pu = ProductUnit.find(productWarehouse.getProductUniqueId(), productWarehouse.getUnitId());

            if (pu != null) {
                converionRate = pu.getConversionRate();
            }

            // A divide with only a rounding mode keeps the dividend's scale, so stock 10.000 at
            // rate 3 gives 3.333, while 10 at rate 3 gives 3; a zero rate throws
            // ArithmeticException. Available is stock minus reserved, each converted separately,
            // so 10.000 stock and 4.000 reserved at rate 3 give 3.333 - 1.333 = 2.000.
            BigDecimal stateC = productWarehouse.getLocalStock().divide(converionRate, RoundingMode.HALF_UP);
            BigDecimal avaliableC = stateC.subtract(productWarehouse.getLocalReserved().divide(converionRate, RoundingMode.HALF_UP));
            String strAvaliable;
            String strState;
            // A value equal to its integral part, such as 2.000, is printed without decimals,
            // while 2.500 uses decPlaces; a null unitName is appended as the text "null".
            if (avaliableC.compareTo(avaliableC.divideToIntegralValue(BigDecimal.ONE)) == 0) {
                strAvaliable = DocumentMath.roundToText(avaliableC, 0) + " " + unitName;
            } else {
                strAvaliable = DocumentMath.roundToText(avaliableC, decPlaces) + " " + unitName;
            }
            if (stateC.compareTo(stateC.divideToIntegralValue(BigDecimal.ONE)) == 0) {
                strState = DocumentMath.roundToText(stateC, 0) + " " + unitName;
            } else {
                strState = DocumentMath.roundToText(stateC, decPlaces) + " " + unitName;
            }

            createRow(dataTable,
                    ColumnAvailableName,
                    strAvaliable,
                    warehouseId,
                    warehouseName);

            createRow(dataTable,
                    ColumnStockName,
                    strState,
                    warehouseId,
                    warehouseName);

            // Rebuilt on each iteration around the same table, so the returned Data holds the rows
            // of every warehouse processed.
            result = new Data(dataTable);
            result.setSpecification(dataSpecification);
        }

        return result;
    }
}
