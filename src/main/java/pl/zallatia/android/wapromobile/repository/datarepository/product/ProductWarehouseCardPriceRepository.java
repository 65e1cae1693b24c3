/*
 * Builds the price list for one product in a warehouse, with one row per price returned by
 * CalculatedPrice.getPriceList: name, net, gross, discount, description, type, position and a
 * highlight color. Prices default to a sale at the current date, in the net price form, with the
 * warehouse's sale unit and no customer. When the entity data carries a DocumentDetail, its
 * customer, operation type, price form, date and unit replace those defaults. The class defines
 * its own columns and row helper instead of the base name/value layout.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.product;

import android.graphics.Color;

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
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductPriceInfo;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPrice;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPriceType;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.entity.sku.TradeOperationType;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;
import pl.zallatia.android.wapromobile.utils.Validate;

public class ProductWarehouseCardPriceRepository extends BaseListDbDataRepository {
    /**
     * The same constant is written into every row's PriceFakeName column.
     */
    private static final Object PriceFakeName = "Cennik";

    public ProductWarehouseCardPriceRepository(RepositoryIdentity identity) {
        super();
        this.setIdentity(identity);
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData,
                         DataSpecification dataSpecification) throws Exception {
        return getData(clientRequestInfo, entityData, dataSpecification, null, null);
    }

    @Override
    protected DataColumnCollection createColumns() {
        // Nine columns are defined, and createRow below must add its values in exactly this order
        // because rows are loaded by position.
        DataColumnCollection dataColumns = new DataColumnCollection();

        dataColumns.add(new DataColumn("PriceName"));
        dataColumns.add(new DataColumn("NetPrice"));
        dataColumns.add(new DataColumn("GrossPrice"));
        dataColumns.add(new DataColumn("Discount"));
        dataColumns.add(new DataColumn("Description"));
        dataColumns.add(new DataColumn("PriceType"));
        dataColumns.add(new DataColumn("PriceIndex"));
        dataColumns.add(new DataColumn("PriceFakeName"));
        dataColumns.add(new DataColumn("Color"));

        return dataColumns;
    }

    private void createRow(DataTable dataTable, String priceName, String description, BigDecimal netPrice, BigDecimal grossPrice, BigDecimal discount, Integer code, Integer index) throws LibraryException {
        List<Object> columnsValues = new ArrayList<Object>();

        // A missing discount is stored as zero rather than left null.
        if (discount == null) {
            discount = BigDecimal.ZERO;
        }

        columnsValues.add(priceName);
        // netPrice and grossPrice must be non-null, because floatValue is called on them directly.
        columnsValues.add(netPrice.floatValue());
        columnsValues.add(grossPrice.floatValue());
        // The discount percentage is stored as a fraction: 15 becomes 0.15, and 0 stays 0.
        columnsValues.add(discount.divide(new BigDecimal(100)).floatValue());
        columnsValues.add(description);
        columnsValues.add(code);
        columnsValues.add(index);
        columnsValues.add(PriceFakeName);
        // Only promotional prices get a color, magenta; every other type, and a row with no type,
        // leaves the Color column null.
        if (code != null && code == CalculatedPriceType.PricePromotional.getValue()) {
            columnsValues.add(Color.MAGENTA);
        } else {
            columnsValues.add(null);
        }
        dataTable.loadDataRow(columnsValues.toArray());
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData,
                         DataSpecification dataSpecification, SortManager sortManager,
                         FilterManager filterManager) throws Exception {
        DataTable dataTable = new DataTable();
        dataTable.loadColumns(this.createColumns());

        ProductWarehouse productWarehouse = (ProductWarehouse) entityData.getFirstElement(new Entity(EntityType.ProductWarehouse.getValue()));

        // Without a ProductWarehouse, the build stops here before any price is calculated.
        Validate.notNull(productWarehouse, Dictionary.getInstance().translate("c3bd0b33-3909-4d4c-bea6-862934925aff", "Nie odnaleziono encji ProductWarehouse w żądanych danych", ContextType.Error));

        TradeOperationType tradeOperationType = TradeOperationType.Sale;
        Integer unitId = productWarehouse.getSaleUnitId();
        PriceForm priceForm = PriceForm.KNetto;
        Date forDate = new Date();
        Customer customer = null;
        DocumentDetail documentDetail = null;

        boolean withPurchase                = true;

        Entity documentDetailEntity = new Entity(EntityType.DocumentDetail.getValue());

        IEntityElement element = entityData != null && entityData.hasEntity()
                ? entityData.getFirstElement(documentDetailEntity) : null;
        documentDetail = element != null ? (DocumentDetail) element : null;
        // WithPurchase is read only when it is present in the data collection for the
        // DocumentDetail entity; otherwise purchase prices stay included.
        withPurchase = entityData.isEntityValueFromDataCollection("WithPurchase", documentDetailEntity) ?
                (boolean) entityData.getValue(documentDetailEntity, "WithPurchase") : true;

        // The document values replace all five defaults together, including the unit, which then
        // comes from the document instead of the warehouse's sale unit.
        if (documentDetail != null) {
            customer =  documentDetail.getCustomer();
            tradeOperationType = documentDetail.getTradeOperationType();
            priceForm = documentDetail.getPriceForm();
            forDate = documentDetail.getForDate();
            unitId = documentDetail.getUnitId();
        }

        // defaultSorter records each price's position in the calculated list (0 for the first, 1
        // for the next) and is stored in the PriceIndex column.
        int defaultSorter = 0;
        List<ProductPriceInfo> list = CalculatedPrice.getPriceList(customer, productWarehouse, tradeOperationType, unitId, priceForm, forDate, withPurchase, null);

        for (ProductPriceInfo ppi : list) {
            Integer priceType = null;
            // A price without a type leaves the PriceType column null, which also means it gets no
            // color.
            if (ppi.getPriceType() != null) {
                priceType = ppi.getPriceType().getValue();
            }
            createRow(dataTable, ppi.getName(), ppi.getDescription(), ppi.getNetPrice(),
                    ppi.getGrossPrice(), ppi.getDiscount(), priceType, defaultSorter);
            defaultSorter++;
        }

        Data data = new Data(dataTable);
        data.setSpecification(dataSpecification);
        return data;
    }
}
