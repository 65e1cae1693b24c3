/*
 * Turns DocumentDetail entities already held in EntityData into a display DataTable, with one
 * 22-column row per qualifying line. getData reads the WithoutDetails and IsOrderDocument flags
 * and two parameters, filters the lines, and fills each row through the index constants, which
 * must match the column order in createColumns. Quantities, worth values and discounts are turned
 * into formatted text. getAttributes adds a joined attribute text only when _showAttributeValue is
 * set, so getData sets that field before it builds any row. The table is wrapped in Data with the
 * caller's DataSpecification.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.document;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormatSymbols;
import java.util.List;

import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;
import pl.zallatia.android.wapromobile.utils.Conversion;

public class DocumentDetailDataListRepository
        extends BaseListDbDataRepository {
    /**
     * Positions in the row array; each must equal the position of the same-named column added in
     * createColumns, 0 to 21.
     */
    private static final int ProductUniqueIdIndex = 0;
    private static final int ProductTypeIndex = 1;
    private static final int CategoryIdIndex = 2;
    private static final int NameIndex = 3;
    private static final int CatalogIndexIndex = 4;
    private static final int TradeIndexIndex = 5;
    private static final int WarehouseNameIndex = 6;
    private static final int UnitNameIndex = 7;
    private static final int WarehouseIdIndex = 8;
    private static final int ProductTypeIconIndex = 9;
    private static final int NetPriceIndex = 10;
    private static final int GrossPriceIndex = 11;
    private static final int DocumentDetailIdIndex = 12;
    private static final int TradeDocumentIdIndex = 13;
    private static final int WarehouseDocumentIdIndex = 14;
    private static final int DocumentPosIndex = 15;
    private static final int UserQuantityIndex = 16;
    private static final int WorthNetIndex = 17;
    private static final int WorthGrossIndex = 18;
    private static final int RemarksIndex = 19;
    private static final int AttributeValueIndex = 20;
    private static final int DiscountIndex = 21;

    /**
     * Set by getData only for order documents whose parameter lookup succeeds; otherwise it keeps
     * its value from an earlier call on this instance. Read by getAttributes.
     */
    private boolean _showAttributeValue = false;
    /**
     * Built once with the default locale when the class loads; supplies the decimal separator for
     * quantity text.
     */
    private static final DecimalFormatSymbols DecimalSymbols = new DecimalFormatSymbols();
    /**
     * Updated only when EntityData carries a WithoutDetails value, so an absent flag leaves the
     * previous call's value in place.
     */
    private boolean _withoutDetails = false;

    public DocumentDetailDataListRepository(RepositoryIdentity repositoryIdentity) {
        setIdentity(repositoryIdentity);
    }

    @Override
    protected DataColumnCollection createColumns() {
        // The order of adds fixes the column positions the index constants refer to; a new column
        // needs a matching constant at the same position.
        DataColumnCollection dataColumnCollection = new DataColumnCollection();
        dataColumnCollection.add(new DataColumn("ProductUniqueId"));
        dataColumnCollection.add(new DataColumn("ProductType"));
        dataColumnCollection.add(new DataColumn("CategoryId"));
        dataColumnCollection.add(new DataColumn("Name"));
        dataColumnCollection.add(new DataColumn("CatalogIndex"));
        dataColumnCollection.add(new DataColumn("TradeIndex"));
        dataColumnCollection.add(new DataColumn("WarehouseName"));
        dataColumnCollection.add(new DataColumn("UnitName"));
        dataColumnCollection.add(new DataColumn("WarehouseId"));
        dataColumnCollection.add(new DataColumn("ProductTypeIcon"));
        dataColumnCollection.add(new DataColumn("NetPrice"));
        dataColumnCollection.add(new DataColumn("GrossPrice"));
        dataColumnCollection.add(new DataColumn("DocumentDetailId"));
        dataColumnCollection.add(new DataColumn("TradeDocumentId"));
        dataColumnCollection.add(new DataColumn("WarehouseDocumentId"));
        dataColumnCollection.add(new DataColumn("DocumentPos"));
        dataColumnCollection.add(new DataColumn("UserQuantity"));
        dataColumnCollection.add(new DataColumn("WorthNet"));
        dataColumnCollection.add(new DataColumn("WorthGross"));
        dataColumnCollection.add(new DataColumn("Remarks"));
        dataColumnCollection.add(new DataColumn("AttributeValue"));
        dataColumnCollection.add(new DataColumn("Discount"));

        return dataColumnCollection;
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData,
                         DataSpecification dataSpecification)
            throws Exception {

        // Key under which the flags and the list of details are stored in EntityData.
        Entity entity = new Entity(EntityType.DocumentDetail.getValue());

        Object flagValue = entityData.getValue(entity, "WithoutDetails");
        if (flagValue != null)
            _withoutDetails = (Boolean) flagValue;

        flagValue = entityData.getValue(entity, "IsOrderDocument");
        // An absent flag means not an order document.
        boolean isOrderDocument = flagValue != null ? (Boolean) flagValue : false;

        Integer quantityDecPlaces;

        try {
            // An exception from either parameter lookup lands in the catch and sets 2 decimal
            // places, even when getInteger already succeeded and only getBoolean failed.
            quantityDecPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);

            if (isOrderDocument)
                _showAttributeValue = ParameterManager.getBoolean(ParameterType.ShowAttributeValueInOrderSumaryDocument, false);
        } catch (Exception e) {
            quantityDecPlaces = 2;
        }

        DataTable dataTable = new DataTable();
        DataColumnCollection dataColumn = createColumns();
        dataTable.loadColumns(dataColumn);

        // 22 with the columns above; each row array gets this length.
        int columnCount = dataColumn.size();

        DocumentDetail documentDetail;
        Product product;
        MeasureUnit measureUnit;
        String quantity = null;
        BigDecimal userQuantity = null;

        List<IEntityElement> entityElementList = entityData.getEntityElementList(entity);
        for (IEntityElement element : entityElementList) {
            documentDetail = (DocumentDetail) element;

            // Null elements in the list produce no row.
            if (documentDetail == null)
                continue;

            // && binds tighter than ||: a line is shown when WithoutDetails is set and it has
            // attribute values, or when its quantity is set and either nonzero or the document is
            // REM. E.g. quantity 0 on a non-REM document is skipped, quantity 0 on REM is shown,
            // and a null quantity passes only through the first branch.
            if (_withoutDetails && documentDetail.hasAttributeValue()
                    || documentDetail.getUserQuantity() != null
                    && (documentDetail.getUserQuantity().compareTo(BigDecimal.ZERO) != 0 || documentDetail.getDocumentType() == DocumentType.REM.getValue())) {

                product = documentDetail.getProductWarehouse().getProduct();
                Integer unid = documentDetail.getUnitId();

                // The unit name stays null when the line has no unit id.
                if (unid != null)
                    measureUnit = MeasureUnit.find(unid);
                else
                    measureUnit = null;

                Object[] values = new Object[columnCount];
                values[ProductUniqueIdIndex] = documentDetail.getProductUniqueId();
                values[ProductTypeIndex] = documentDetail.getProductType();
                values[CategoryIdIndex] = product.getCategoryId();
                values[NameIndex] = product.getName();
                values[CatalogIndexIndex] = product.getCatalogIndex();
                values[TradeIndexIndex] = product.getTradeIndex();
                values[WarehouseNameIndex] = documentDetail.getWarehouseName();
                values[UnitNameIndex] = measureUnit != null ? measureUnit.getName() : null;
                values[WarehouseIdIndex] = documentDetail.getWarehouseId();
                // The icon column carries the same product type value as ProductType.
                values[ProductTypeIconIndex] = documentDetail.getProductType();
                // Prices go into the row as float, while the worth columns hold formatted text.
                values[NetPriceIndex] = documentDetail.getNetPrice().floatValue();
                values[GrossPriceIndex] = documentDetail.getGrossPrice().floatValue();
                values[DocumentDetailIdIndex] = documentDetail.getDocumentDetailId();
                values[TradeDocumentIdIndex] = documentDetail.getTradeDocumentId();
                values[WarehouseDocumentIdIndex] = documentDetail.getWarehouseDocumentId();
                values[DocumentPosIndex] = documentDetail.getDocumentPos();

                userQuantity = documentDetail.getUserQuantity();

                // Any '.' in the text from DocumentMath.roundToText is replaced with the locale's
                // decimal separator before Conversion.trimTrailingZeros runs on it; a null
                // quantity leaves the column null.
                if (userQuantity != null)
                    quantity = Conversion.trimTrailingZeros(DocumentMath.roundToText(
                            userQuantity,
                            quantityDecPlaces).replace('.', DecimalSymbols.getDecimalSeparator()));
                else
                    quantity = null;

                values[UserQuantityIndex] = quantity;

                // Missing worth values become zero, so both worth columns are always formatted
                // from a number.
                BigDecimal worthNet = documentDetail.getWorthNetAllDiscounts() != null ? documentDetail.getWorthNetAllDiscounts() : BigDecimal.ZERO;
                BigDecimal worthGross = documentDetail.getWorthGrossAllDiscounts() != null ? documentDetail.getWorthGrossAllDiscounts() : BigDecimal.ZERO;

                values[WorthNetIndex] = ValueFormatter.formatDoubleValue(worthNet.doubleValue(), "C");
                values[WorthGrossIndex] = ValueFormatter.formatDoubleValue(worthGross.doubleValue(), "C");
                values[RemarksIndex] = documentDetail.getRemarks();
                values[AttributeValueIndex] = getAttributes(documentDetail);

                BigDecimal discount = documentDetail.getDiscount() == null ? BigDecimal.ZERO : documentDetail.getDiscount();

                // Discount holds a percent figure and is divided by 100 for the "P" format, e.g.
                // 15 becomes 0.15; a null discount counts as 0. DECIMAL128 keeps up to 34
                // significant digits.
                values[DiscountIndex] = ValueFormatter.getStringValue(discount.divide(new BigDecimal(100), MathContext.DECIMAL128), "P");

                dataTable.loadDataRow(values);
            }
        }

        Data data = new Data(dataTable);
        // The caller's specification is attached to the result as given.
        data.setSpecification(dataSpecification);
        return data;
    }

    /**
     * Joins the non-blank attribute values in list order with ", ", e.g. "Red", " ", "XL" gives
     * "Red, XL". Returns null, not an empty string, when the flag is off, the list is null or no
     * value is non-blank.
     */
    private String getAttributes(DocumentDetail documentDetail) {
        StringBuilder builder = null;
        String result = null;

        if (_showAttributeValue) {
            List<AttributeValue> attributeValues = documentDetail.getDocAttributeValueList();
            if (attributeValues != null) {
                String value;

                for (AttributeValue attributeValue : attributeValues) {
                    value = attributeValue.getValue();

                    if (value != null && value.trim().length() > 0) {
                        // The builder is created at the first kept value, so the separator goes
                        // only between values, never before the first.
                        if (builder != null)
                            builder.append(", ");
                        else
                            builder = new StringBuilder();

                        builder.append(value);
                    }
                }
            }
        }

        if (builder != null)
            result = builder.toString();

        return result;
    }
}
