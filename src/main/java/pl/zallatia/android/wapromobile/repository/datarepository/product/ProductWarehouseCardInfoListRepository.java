/*
 * Builds the detail card for one product in a warehouse as labelled rows: fixed properties first,
 * then custom attributes, then one group per barcode. It requires a ProductWarehouse with a
 * Product in the entity data. Category and unit ids are resolved to names through the cached
 * dictionary. The running application variant decides whether the trade-related rows appear.
 * Attribute values come from AttributeBL, keyed by the product's unique id, and barcode details
 * come from BarcodeRepository and UnitRepository. Sort and filter managers are passed along but
 * not used.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.product;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortManager;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;

import java.util.List;

import pl.ellafen.android.wapromobile.entity.barcode.Barcode;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.control.AttributeListClickAction;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.attributes.Attribute;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBL;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeType;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductCategory;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.entity.unit.Unit;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;
import pl.zallatia.android.wapromobile.repository.product.BarcodeRepository;
import pl.zallatia.android.wapromobile.repository.product.UnitRepository;
import pl.zallatia.android.wapromobile.utils.UrlHelper;
import pl.zallatia.android.wapromobile.utils.Validate;

public class ProductWarehouseCardInfoListRepository extends BaseListDbDataRepository {

    public ProductWarehouseCardInfoListRepository(RepositoryIdentity repositoryIdentity) {
        this.setIdentity(repositoryIdentity);
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification) throws Exception {
        return this.getData(clientRequestInfo, entityData, dataSpecification, null, null);
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification, SortManager sortmanager, FilterManager filtermanager) throws Exception {
        // Only the first ProductWarehouse element is used; Validate.notNull stops the build if it
        // or its Product is missing, before any row is created.
        ProductWarehouse productWarehouse = (ProductWarehouse) entityData.getFirstElement(new Entity(EntityType.ProductWarehouse.getValue()));

        Validate.notNull(productWarehouse, Dictionary.getInstance().translate("c3bd0b33-3909-4d4c-bea6-862934925aff", "Nie odnaleziono encji ProductWarehouse w żądanych danych", ContextType.Error));
        Product product = productWarehouse.getProduct();
        Validate.notNull(product, Dictionary.getInstance().translate("c3bd0b33-3909-4d4c-bea6-862934925aff", "Nie odnaleziono encji Product w żądanych danych", ContextType.Error));

        ApplicationVariant appVariant = Variant.getVariant();
        // extended is true only for MobileTrader and MobileStorekeeper. It gates the trade index,
        // stock change, discount, purchase unit, sale unit and both VAT rows.
        boolean extended = (appVariant == ApplicationVariant.MobileTrader || appVariant == ApplicationVariant.MobileStorekeeper);

        DataTable dataTable = new DataTable();
        dataTable.loadColumns(createColumns());

        // Both yes/no values start as the "no" text and switch to yesText only when the product
        // flag is set.
        String yesText = "Tak";
        String VATSales = product.getTaxSale();
        String VATPurchase = product.getTaxPurchase();
        String stockChange = "Nie";
        String discountable = "Nie";

        if (product.isStockChange()) {
            stockChange = yesText;
        }

        if (product.isDiscountable()) {
            discountable = yesText;
        }

        String productCategory = null;

        // Every dictionary lookup below follows one pattern: a null id, or an id missing from the
        // cache, leaves the name null, and the row is still created with a null value.
        Integer productCategoryId = product.getCategoryId();
        if (productCategoryId != null ) {
            ProductCategory pc = (ProductCategory) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.ProductCategory, productCategoryId);
            if (pc != null) {
                productCategory = pc.getName();
            }
        }

        String warehouseUnit = null;
        Integer warehouseUnitId = productWarehouse.getUnitId();
        if (warehouseUnitId != null) {
            MeasureUnit measureUnitWaare = (MeasureUnit) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.MeasureUnit, warehouseUnitId);
            if (measureUnitWaare != null) {
                warehouseUnit = measureUnitWaare.getName();
            }
        }

        String purchaseUnit = null;
        Integer purchaseUnitId = productWarehouse.getPurchaseUnitId();
        if (purchaseUnitId != null ) {
            MeasureUnit measureUnitPurchse = (MeasureUnit) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.MeasureUnit, purchaseUnitId);
            if (measureUnitPurchse != null) {
                purchaseUnit = measureUnitPurchse.getName();
            }
        }

        String saleUnit = null;
        Integer saleUnitId = productWarehouse.getSaleUnitId();
        if (saleUnitId != null) {
            MeasureUnit measureUnitSale = (MeasureUnit) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.MeasureUnit, saleUnitId);
            if (measureUnitSale != null) {
                saleUnit = measureUnitSale.getName();
            }
        }

        // All fixed property rows share group id 1 and one group label, so they form one section;
        // the order of these calls is the order of the rows.
        createRow(dataTable, "Nazwa cd", product.getName2(), 1, "Właściwości");
        createRow(dataTable, "Nazwa oryginalna", product.getOriginalName(), 1, "Właściwości");
        createRow(dataTable, "Kategoria", productCategory, 1, "Właściwości");
        createRow(dataTable, "Indeks katalogowy", product.getCatalogIndex(), 1, "Właściwości");
        if (extended) {
            createRow(dataTable, "Indeks handlowy", product.getTradeIndex(), 1, "Właściwości");
        }
        createRow(dataTable, "PKWiU", product.getPKWIU(), 1, "Właściwości");
        createRow(dataTable, "SWWKU", product.getSWWKU(), 1, "Właściwości");
        createRow(dataTable, "Lokalizacja", product.getLocalisation(), 1, "Właściwości");
        if (extended) {
            createRow(dataTable, "Zm. stany magazynowe", stockChange, 1, "Właściwości");
            createRow(dataTable, "Rabatowanie", discountable, 1, "Właściwości");
        }
        createRow(dataTable, "Jednostka magazynowa", warehouseUnit, 1, "Właściwości");
        if (extended) {
            createRow(dataTable, "Jednostka zakupu", purchaseUnit, 1, "Właściwości");
            createRow(dataTable, "Jednostka sprzedaży", saleUnit, 1, "Właściwości");
            createRow(dataTable, "VAT sprzedaż", VATSales, 1, "Właściwości");
            createRow(dataTable, "VAT zakup", VATPurchase, 1, "Właściwości");
        }

        AttributeBL attributeBL = new AttributeBL(AppCardIdentifier.Product);

        // Attributes are listed only when the definitions list is non-null and the product has a
        // unique id; otherwise this section is skipped without error.
        List<Attribute> simpleParameters = attributeBL.getSimpleAttributes();
        if (simpleParameters != null) {

            if (productWarehouse.getProductUniqueId() != null) {

                UrlHelper urlHelper = new UrlHelper();

                for (Attribute attribute : simpleParameters) {
                    StringBuffer attributeValue = new StringBuffer();
                    // getAttributeValue fills the buffer and returns whether this product has a
                    // value, so attributes without one produce no row.
                    if (attributeBL.getAttributeValue(attribute, productWarehouse.getProductUniqueId(), attributeValue)) {
                        StringBuffer parsedAttributeValue = new StringBuffer();
                        AttributeListClickAction clickAction = AttributeListClickAction.NoAction;
                        int attributeTypeId = attribute.getAttributeTypeId();
                        // Hyperlink-typed attributes are taken as links without a URL check, and
                        // their value is trimmed. Other types become clickable only when UrlHelper
                        // recognises a URL and writes its parsed form; otherwise the parsed text
                        // stays empty and the action stays NoAction.
                        if (attributeTypeId == AttributeType.Hyperlink.getValue()) {
                            clickAction = AttributeListClickAction.ShowUrlWithoutCheck;
                            parsedAttributeValue.append(attributeValue.toString().trim());
                        } else {
                            if (urlHelper.IsUrl(attributeValue.toString(), parsedAttributeValue)) {
                                clickAction = AttributeListClickAction.ShowUrl;
                            }
                        }
                        // The displayed value is the raw attribute text, while the parsed text is
                        // passed separately for the click action.
                        createRow(dataTable, attribute.getName(), attributeValue.toString(), 1, "Właściwości", -1,
                                clickAction, parsedAttributeValue.toString());
                    }
                }
            }
        }

        BarcodeRepository barcodeRepository = new BarcodeRepository(null);
        UnitRepository unitRepository = new UnitRepository(null);
        int index = 1;

        Integer productId = product.getProductId();

        String barcodes = product.getBarCode();
        if (barcodes != null && barcodes.length() > 0) {
            // The barcode field holds several codes separated by semicolons; for example,
            // "590123;590456" gives two barcode groups.
            String[] singleBarcodes = barcodes.split(";");
            for (String barcodeNumber : singleBarcodes) {
                // Each code is looked up together with the product id, and the unit named by its
                // unit id is then fetched through UnitRepository.
                Barcode barcode = barcodeRepository.findWithOutId(barcodeNumber, productId);

                EntityIdentity unitIdentity = new EntityIdentity("UnitId", barcode.getUnitId());
                Unit unit = (Unit) unitRepository.find(unitIdentity);

                // The group name is built before index is incremented, but the rows use the
                // incremented value. So the first barcode is labelled "Kod kreskowy 1" with group
                // id 2, and the second is labelled 2 with group id 3, while group id 1 stays with
                // the property rows.
                String groupName = "Kod kreskowy " + index;
                index++;

                createRow(dataTable, "Kod kreskowy", barcodeNumber, index, groupName);
                // The code and default quantity rows are always added; the unit row only when the
                // unit is found, and the description row only when the description is non-empty.
                if (unit != null) {
                    createRow(dataTable, "Jednostka", unit.getName(), index, groupName);
                }
                createRow(dataTable, "Domyślna ilość", barcode.getDefQuantity(), index, groupName);
                if (barcode.getDescription() != null && barcode.getDescription().length() > 0) {
                    createRow(dataTable, "Opis", barcode.getDescription(), index, groupName);
                }
            }
        }

        Data data = new Data(dataTable);
        data.setSpecification(dataSpecification);
        return data;
    }
}
