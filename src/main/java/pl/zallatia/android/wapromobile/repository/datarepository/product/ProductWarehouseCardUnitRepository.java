/*
 * Produces a product's unit card. For every ProductUnit element in the request, it resolves the
 * measure-unit name from CachedDictionaryManager. It then adds two rows, the conversion rate and
 * whether the unit is divisible, both under the unit id and name. All rows go into one DataTable,
 * which is wrapped as the result.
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
import java.text.DecimalFormat;
import java.text.NumberFormat;

import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.entity.product.ProductUnit;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class ProductWarehouseCardUnitRepository extends BaseListDbDataRepository {

    private final String ColumnConversionRateName = "Przelicznik";
    private final String ColumnDivisibleName = "Podzielna";

    public ProductWarehouseCardUnitRepository(RepositoryIdentity repositoryIdentity)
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
        // Remains null if the request contains no ProductUnit elements.
        IData result = null;

        DataTable dataTable = new DataTable();
        dataTable.loadColumns(createColumns());

        // Fractional rates always show three decimals, rounded half-even by DecimalFormat, so 2.5
        // shows as 2.500 and 0.12345 as 0.123; the decimal separator follows the default locale.
        NumberFormat fractionalFormat = new DecimalFormat("#0.000");
        NumberFormat wholeFormat = new DecimalFormat("#0");

        for (IEntityElement entityElement : entityData.getEntityElementList(new Entity(EntityType.ProductUnit.getValue()))) {
            ProductUnit productUnit = (ProductUnit) entityElement;
            // A null element in the list ends the call with a translated LibraryException.
            if (productUnit == null) {
                throw new LibraryException(Dictionary.getInstance().translate("c3bd0b33-3909-4d4c-bea6-862934925aff", "Nie odnaleziono encji ProductUnit w żądanych danych", ContextType.Error));
            }

            Integer unitId = productUnit.getUnitId();
            String unitName = null;
            if (unitId != null) {
                MeasureUnit measureUnit = (MeasureUnit) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.MeasureUnit, unitId);
                if (measureUnit != null)
                    unitName = measureUnit.getName();
            }

            String strConversionRate;
            String strDivisible;

            BigDecimal conversionRate = productUnit.getConversionRate();
            // A rate equal to its integral part, such as 12.000, takes the whole-number format and
            // shows as 12.
            if (conversionRate.compareTo(conversionRate.divideToIntegralValue(BigDecimal.ONE)) == 0) {
                strConversionRate = wholeFormat.format(conversionRate.intValue());
            } else {
                strConversionRate = fractionalFormat.format(conversionRate.doubleValue());
            }
            // Divisible units are shown as "Tak", others as "Nie".
            if (productUnit.getDivisible()) {
                strDivisible = "Tak";
            } else {
                strDivisible = "Nie";
            }

            createRow(dataTable, ColumnConversionRateName, strConversionRate, unitId, unitName);
            createRow(dataTable, ColumnDivisibleName, strDivisible, unitId, unitName);

            // Recreated for each unit over the same table, so the last Data wraps every row added.
            result = new Data(dataTable);
            result.setSpecification(dataSpecification);
        }

        return result;
    }
}
