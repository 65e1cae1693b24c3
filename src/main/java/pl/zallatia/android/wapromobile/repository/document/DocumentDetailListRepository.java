/*
 * Builds the product list shown when editing a document's positions. It returns every product held
 * in a writable warehouse, one row per product and warehouse, joined with the document's own
 * position for that product when there is one. getData reads the Document from the discriminator
 * data and asks preapreReader for a reader. preapreReader picks one of three SQL templates by
 * whether the document has an id and by its type, adds warehouse and service filters, and binds
 * parameters through createParameterList. getData then copies each reader row into an Object array
 * laid out by createColumns and the static index constants, derives available stock, user
 * quantity, selection and stock flags, and returns the filled table as Data.
 */
package pl.zallatia.android.wapromobile.repository.document;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IData;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import android.os.SystemClock;
import android.util.Log;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductTypeType;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;
import pl.zallatia.android.wapromobile.repository.query.QueryParameter;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.Validate;

public class DocumentDetailListRepository extends BaseListDbDataRepository
{
    /**
     * Binds the repository identity and takes the connector of the configured database from the
     * DataBaseManager instance for the application context; every query in this class runs through
     * that connector.
     */
    public DocumentDetailListRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception
    {
        setIdentity(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName())
        		.getDbConnector();
    }

    /**
     * Set once in the constructor; preapreReader executes its query on it.
     */
    private final IDbConnector _connector;

    // Indeksy kolumn wiersza wynikowego (kolejność jak w createColumns). Jeżeli zmieniana jest kolejność kolumn
    // należy zmienić poniższe indeksy!!
    private final static int ProductIdIndex = 0;
    /**
     * These are positions in the output row array only; getData looks up the reader's columns
     * separately by name, so the SQL select order may differ from this layout.
     */
    private final static int ProductUniqueIdIndex = 1;
    private final static int ProductTypeIndex = 2;
    private final static int CategoryIdIndex = 3;
    private final static int NameIndex = 4;
    private final static int CatalogIndexIndex = 5;
    private final static int TradeIndexIndex = 6;
    private final static int WarehouseNameIndex = 7;
    private final static int LocalStockIndex = 8;
    private final static int AvailableIndex = 9;
    private final static int UnitNameIndex = 10;
    private final static int WarehouseIdIndex = 11;
    private final static int ProductTypeIconIndex = 12;
    private final static int NetPriceIndex = 13;
    private final static int GrossPriceIndex = 14;
    private final static int DocumentDetailIdIndex = 15;
    private final static int TradeDocumentIdIndex = 16;
    private final static int WarehouseDocumentIdIndex = 17;
    private final static int DocumentPosIndex = 18;
    private final static int QuantityIndex = 19;
    private final static int UserQuantityIndex = 20;
    private final static int CanModifyIndex = 21;
    private final static int FlagIndex = 22;
    private final static int SelectedPositionIndex = 23;
    private final static int UnitIdIndex = 24;
    private final static int ConversionRateIndex = 25;
    private final static int InStockIndex = 26;
    /**
     * PriceCalculated sits at 28 and Stock at 30 because StockAvailable (27) and Color (29) have
     * no constant; getData never writes those two cells, so they stay null in every row.
     */
    private final static int PriceCalculatedIndex = 28;
    private final static int StockIndex = 30;
    private final static int StockMinimumIndex = 31;
    private final static int StockMaximumIndex = 32;
    private final static int SynchStateIndex = 33;


    
    private final static int INTEGER_ZERO_VALUE = 0;
    private final static int INTEGER_ONE_VALUE = 1;

    /**
     * Price used when NetPrice or GrossPrice comes back as NULL, so the PriceCalculated comparison
     * below never unboxes null.
     */
    private final static double DOUBLE_INIT_VALUE = 0.0;
    
    //region - Query
    private final static String SelectTradeDocumentDetailCollectionQuery = "select p.ProductId"
            + ", pw.ProductUniqueId"
            + ", p.ProductType"
            + ", p.CategoryId"
            + ", p.Name"
            + ", p.CatalogIndex"
            + ", p.TradeIndex"
            + ", w.Name as WarehouseName"
            + ", round( coalesce(pw.LocalStock, 0.0) / coalesce( pu.ConversionRate, 1.0 ), #decimalPlaces# ) as LocalStock"
            + ", round( coalesce(pw.LocalStock, 0.0) / coalesce( pu.ConversionRate, 1.0 ), #decimalPlaces# ) - round( coalesce(pw.LocalReserved, 0.0) / coalesce( pu.ConversionRate, 1.0 ), #decimalPlaces# ) as Available"
            + ", coalesce( pu.ConversionRate, 1.0 ) as BaseConversionRate"
            + ", u.UnitId"
            + ", u.Name as UnitName"
            + ", pw.WarehouseId"
            + ", p.ProductType as ProductTypeIcon"
            + ", coalesce( dd.NetPrice, 0.0 ) as NetPrice"
            + ", coalesce( dd.GrossPrice, 0.0 ) as GrossPrice"
            + ", dd.DocumentDetailId"
            + ", dd.TradeDocumentId"
            + ", dd.WarehouseDocumentId"
            + ", dd.DocumentPos"
            + ", dd.Quantity"
            + ", dd.ConversionRate"
            + ", dd.Reserved"
            + ", pw.LocalStock as Stock"
            + ", pw.StockMinimum"
            + ", pw.StockMaximum"
            + ", dd.SynchState as SynchState"
            + " from dbo_ProductWarehouse pw"
            + " inner join dbo_Product p on ( p.ProductId = pw.ProductId)"
            + " left outer join dbo_DocumentDetail dd on ( dd.TradeDocumentId = @TradeDocumentId"
            + " and dd.ProductUniqueId = pw.ProductUniqueId )"
            + " left outer join dbo_Unit u on (u.UnitId = dd.UnitId)"
            + " left outer join dbo_ProductUnit pu on (pu.ProductUniqueId = pw.ProductUniqueId"
            + " and pu.UnitId = pw.UnitId)"
            + ", dbo_ResourceAssignment ra"
            + ", dbo_Warehouse w"
            + " where ra.AppCardId = " + AppCardIdentifier.Warehouse.getValue()
            + " and ra.SourceId = w.WarehouseId"
            + " and ra.ReadOnly = 0"
            + " and w.WarehouseId = pw.WarehouseId"
            + " and p.WarehouseLock = 0 ";

    private final static String SelectWarehouseDocumentDetailCollectionQuery = "select p.ProductId"
            + ", pw.ProductUniqueId"
            + ", p.ProductType"
            + ", p.CategoryId"
            + ", p.Name"
            + ", p.CatalogIndex"
            + ", p.TradeIndex"
            + ", w.Name as WarehouseName"
            + ", round( coalesce(pw.LocalStock, 0.0) / coalesce( pu.ConversionRate, 1.0 ), #decimalPlaces# ) as LocalStock"
            + ", round( coalesce(pw.LocalStock, 0.0) / coalesce( pu.ConversionRate, 1.0 ), #decimalPlaces# ) - round( coalesce(pw.LocalReserved, 0.0) / coalesce( pu.ConversionRate, 1.0 ), #decimalPlaces# ) as Available"
            + ", coalesce( pu.ConversionRate, 1.0 ) as BaseConversionRate"
            + ", u.UnitId"
            + ", u.Name as UnitName"
            + ", pw.WarehouseId"
            + ", p.ProductType as ProductTypeIcon"
            + ", coalesce( dd.NetPrice, 0.0 ) as NetPrice"
            + ", coalesce( dd.GrossPrice, 0.0 ) as GrossPrice"
            + ", dd.DocumentDetailId"
            + ", dd.TradeDocumentId"
            + ", dd.WarehouseDocumentId"
            + ", dd.DocumentPos"
            + ", dd.Quantity"
            + ", dd.ConversionRate"
            + ", dd.Reserved"
            + ", pw.LocalStock as Stock"
            + ", pw.StockMinimum"
            + ", pw.StockMaximum"
            + ", dd.SynchState as SynchState"
            + " from dbo_ProductWarehouse pw"
            + " inner join dbo_Product p on ( p.ProductId = pw.ProductId)"
            + " left  outer join dbo_DocumentDetail dd on ( dd.WarehouseDocumentId = @WarehouseDocumentId"
            + " and dd.ProductUniqueId = pw.ProductUniqueId )"
            + " left outer join dbo_Unit u on (u.UnitId = dd.UnitId)"
            + " left outer join dbo_ProductUnit pu on (pu.ProductUniqueId = pw.ProductUniqueId"
            + " and pu.UnitId = pw.UnitId)"
            + ", dbo_ResourceAssignment ra"
            + ", dbo_Warehouse w"
            + " where ra.AppCardId = " + AppCardIdentifier.Warehouse.getValue()
            + " and ra.SourceId = w.WarehouseId"
            + " and ra.ReadOnly = 0"
            + " and w.WarehouseId = pw.WarehouseId"
            + " and p.WarehouseLock = 0 ";

    /**
     * Used when the document has no id yet. It skips the position and unit joins but returns the
     * same column names, with position columns NULL (null+0, null+'' and null+0.0 all evaluate to
     * NULL in SQL) and both prices 0.0, so getData treats every row as a product not on the
     * document.
     */
    private final static String SelectNewDocumentDetailCollectionQuery = "select p.ProductId"
            + ", pw.ProductUniqueId"
            + ", p.ProductType"
            + ", p.CategoryId"
            + ", p.Name"
            + ", p.CatalogIndex"
            + ", p.TradeIndex"
            + ", w.Name as WarehouseName"
            + ", round( coalesce(pw.LocalStock, 0.0) / coalesce( pu.ConversionRate, 1.0 ), #decimalPlaces# ) as LocalStock"
            + ", round( coalesce(pw.LocalStock, 0.0) / coalesce( pu.ConversionRate, 1.0 ), #decimalPlaces# ) - round( coalesce(pw.LocalReserved, 0.0) / coalesce( pu.ConversionRate, 1.0 ), #decimalPlaces# ) as Available"
            + ", coalesce( pu.ConversionRate, 1.0 ) as BaseConversionRate"
            + ", null+0 as UnitId"
            + ", null+'' as UnitName"
            + ", pw.WarehouseId"
            + ", p.ProductType as ProductTypeIcon"
            + ", 0.0 as NetPrice"
            + ", 0.0 as GrossPrice"
            + ", null+0 as DocumentDetailId"
            + ", null+0 as TradeDocumentId"
            + ", null+0 as WarehouseDocumentId"
            + ", null+0 as DocumentPos"
            + ", null+0.0 as Quantity"
            + ", null+0.0 as ConversionRate"
            + ", null+0.0 as Reserved"
            + ", pw.LocalStock as Stock"
            + ", pw.StockMinimum"
            + ", pw.StockMaximum"
            + ", null+0 as SynchState"
            + " from dbo_ProductWarehouse pw"
            + " inner join dbo_Product p on ( p.ProductId = pw.ProductId)"
            + " left outer join dbo_ProductUnit pu on (pu.ProductUniqueId = pw.ProductUniqueId"
            + " and pu.UnitId = pw.UnitId)"
            + ", dbo_ResourceAssignment ra"
            + ", dbo_Warehouse w"
            + " where ra.AppCardId = " + AppCardIdentifier.Warehouse.getValue()
            + " and ra.SourceId = w.WarehouseId"
            + " and ra.ReadOnly = 0"
            + " and w.WarehouseId = pw.WarehouseId"
            + " and p.WarehouseLock = 0 ";

    //endregion

    @Override
    protected DataColumnCollection createColumns()
    {
        // Defines the output row layout; the index constants at the top address these positions,
        // so adding, removing or moving a column here means renumbering them.
        final DataColumnCollection columns = new DataColumnCollection();
        columns.add(new DataColumn("ProductId"));
        columns.add(new DataColumn("ProductUniqueId"));
        columns.add(new DataColumn("ProductType"));
        columns.add(new DataColumn("CategoryId"));
        columns.add(new DataColumn("Name"));
        columns.add(new DataColumn("CatalogIndex"));
        columns.add(new DataColumn("TradeIndex"));
        columns.add(new DataColumn("WarehouseName"));
        columns.add(new DataColumn("LocalStock"));
        columns.add(new DataColumn("Available"));
        columns.add(new DataColumn("UnitName"));
        columns.add(new DataColumn("WarehouseId"));
        columns.add(new DataColumn("ProductTypeIcon"));
        columns.add(new DataColumn("NetPrice"));
        columns.add(new DataColumn("GrossPrice"));
        columns.add(new DataColumn("DocumentDetailId"));
        columns.add(new DataColumn("TradeDocumentId"));
        columns.add(new DataColumn("WarehouseDocumentId"));
        columns.add(new DataColumn("DocumentPos"));
        columns.add(new DataColumn("Quantity"));
        columns.add(new DataColumn("UserQuantity"));
        columns.add(new DataColumn("CanModify"));
        columns.add(new DataColumn("Flag"));
        columns.add(new DataColumn("SelectedPosition"));
        columns.add(new DataColumn("UnitId"));
        columns.add(new DataColumn("ConversionRate"));
        columns.add(new DataColumn("InStock"));
        columns.add(new DataColumn("StockAvailable"));
        columns.add(new DataColumn("PriceCalculated"));
        columns.add(new DataColumn("Color"));
        columns.add(new DataColumn("Stock"));
        columns.add(new DataColumn("StockMinimum"));
        columns.add(new DataColumn("StockMaximum"));
        columns.add(new DataColumn("SynchState"));
        return columns;
    }

    /**
     * Metoda zwraca listę produktów z magazynów wraz z danymi pozycji dokumentu
     *
     * @param requestInfo             Informacje o żądaniu
     * @param discriminatorCollection Dane zawierające dokument
     * @param specification           Specyfikacja danych
     * @return dane listy pozycji
     * @throws Exception
     */
    @Override
    public IData getData (ClientRequestInfo requestInfo, EntityData discriminatorCollection, DataSpecification specification) throws Exception {

        // Starts the elapsed-time measurement that is paired with t2 at the end and logged in
        // milliseconds.
        System.gc();
        Long t1 = SystemClock.elapsedRealtime();

        DataTable dataTable = new DataTable();        
        DataColumnCollection columns = createColumns();

        // The document whose positions are listed is the first Document entity in the
        // discriminator data; a missing one fails the notNull check before any query runs.
        Entity documentEntity = new Entity(EntityType.Document.getValue());
        Document document = (Document)discriminatorCollection.getFirstElement(documentEntity);
        Validate.notNull(document);

        // The type drives the available-stock adjustment below; preapreReader resolves it again to
        // pick its query.
        DocumentType docType = DocumentType.getType(document.getType());

        // Decides which price, net for KNetto or gross otherwise, sets the PriceCalculated flag.
        PriceForm priceForm = PriceForm.getPriceForm(document.getPriceForm());

        int decPlaces;
        // Quantity decimal places come from the QuantityDecPlaces parameter, with 2 when it is
        // missing or reading it throws; preapreReader reads the same parameter for the SQL
        // rounding, so both sides round to the same precision.
        try{
        	Integer value = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
        		
        	if (value != null)
        		decPlaces = value.intValue();
        	else
        		decPlaces = 2;
        }catch (Exception e)
        {
            decPlaces = 2;
        }

        // pobieram dane
        dataTable.loadColumns(columns);

        // Row arrays are sized to the output column count, so any cell not assigned below stays
        // null.
        int colCount = columns.size();

        // preapreReader selects and runs the SQL; its result set carries the column names looked
        // up next.
        IDataReader dataReader = preapreReader(discriminatorCollection, document);

        // Ordinals are resolved by name once before the loop; BaseConversionRate and Reserved are
        // read although they have no output column.
        final int productIdIndex = dataReader.getOrdinal("ProductId");
        final int productUniqueIdIndex = dataReader.getOrdinal("ProductUniqueId");
        final int productTypeIndex = dataReader.getOrdinal("ProductType");
        final int categoryIdIndex = dataReader.getOrdinal("CategoryId");
        final int nameIndex = dataReader.getOrdinal("Name");
        final int catalogIndexIndex = dataReader.getOrdinal("CatalogIndex");
        final int tradeIndexIndex = dataReader.getOrdinal("TradeIndex");
        final int warehouseNameIndex = dataReader.getOrdinal("WarehouseName");
        final int localStockIndex = dataReader.getOrdinal("LocalStock");
        final int availableIndex = dataReader.getOrdinal("Available");
        final int unitNameIndex = dataReader.getOrdinal("UnitName");
        final int warehouseIdIndex = dataReader.getOrdinal("WarehouseId");
        final int productTypeIconIndex = dataReader.getOrdinal("ProductTypeIcon");
        final int netPriceIndex = dataReader.getOrdinal("NetPrice");
        final int grossPriceIndex = dataReader.getOrdinal("GrossPrice");
        final int documentDetailIdIndex = dataReader.getOrdinal("DocumentDetailId");
        final int tradeDocumentIdIndex = dataReader.getOrdinal("TradeDocumentId");
        final int warehouseDocumentIdIndex = dataReader.getOrdinal("WarehouseDocumentId");
        final int docuemntPosIndex = dataReader.getOrdinal("DocumentPos");
        final int quantityIndex = dataReader.getOrdinal("Quantity");
        final int reservedIndex = dataReader.getOrdinal("Reserved");
        final int unitIdIndex = dataReader.getOrdinal("UnitId");
        final int conversionRateIndex = dataReader.getOrdinal("ConversionRate");
        final int baseConversionRateIndex = dataReader.getOrdinal("BaseConversionRate");
        final int stockIndex = dataReader.getOrdinal("Stock");
        final int stockMinimumIndex = dataReader.getOrdinal("StockMinimum");
        final int stockMaximumIndex = dataReader.getOrdinal("StockMaximum");
        final int synchStateIndex  = dataReader.getOrdinal("SynchState");

        BigDecimal quantity;
        BigDecimal reserved;
        BigDecimal conversionRate;
        BigDecimal available;
        BigDecimal baseConversionRate;

        Double netPrice;
        Double grossPrice;

        Integer productType;
        final Integer productTypeServiceValue = ProductTypeType.Service.getValue();
        // Fixed for the whole document; it decides whether a position with zero quantity still
        // counts as selected.
        final boolean withoutDetails = document.WithoutDetails();

        // One pass per reader row, that is per product in a warehouse, and each pass adds one
        // output row.
        while (dataReader.nextResult ())
        {
            //productType
            productType = dataReader.getInt32(productTypeIndex);

            //Ceny
            if (dataReader.isDBNull(netPriceIndex))
                netPrice = DOUBLE_INIT_VALUE;
            else
                netPrice = dataReader.getDouble(netPriceIndex);

            // Gross price defaults like net. Below, a NULL Quantity stays null because it marks a
            // product with no position on the document, while Reserved defaults to 0 and both
            // conversion rates to 1 so the divisions never see null.
            if (dataReader.isDBNull(grossPriceIndex))
                grossPrice = DOUBLE_INIT_VALUE;
            else
                grossPrice = dataReader.getDouble(grossPriceIndex);

            //Pobieram quantity...
            if (dataReader.isDBNull(quantityIndex))
                quantity = null;
            else
                quantity = dataReader.getReal(quantityIndex);

            //Reserved
            if ( dataReader.isDBNull(reservedIndex))
                reserved = BigDecimal.ZERO;
            else
                reserved = dataReader.getReal(reservedIndex);

            //conversionRate
            if (dataReader.isDBNull(conversionRateIndex))
                conversionRate = BigDecimal.ONE;
            else
                conversionRate = dataReader.getReal(conversionRateIndex);

            //BaseConversionRate
            if (dataReader.isDBNull(baseConversionRateIndex))
                baseConversionRate = BigDecimal.ONE;
            else
                baseConversionRate = dataReader.getReal(baseConversionRateIndex);

            // Read without a NULL check; the SQL coalesces stock to 0.0 before rounding.
            Double localStock = dataReader.getDouble(localStockIndex);

            // Available arrives from SQL already divided by the unit rate and reduced by reserved;
            // the switch below may raise it.
            available = dataReader.getReal(availableIndex);
            //Przygotowuje obiekt listy...
            final Object[] dataRowArray = new Object[colCount];

            //wypelniam - tylko te co wymagane nie moga byc nullami
            dataRowArray[ProductIdIndex] = dataReader.getInt32(productIdIndex);
            dataRowArray[ProductUniqueIdIndex] = dataReader.getInt32(productUniqueIdIndex);
            dataRowArray[ProductTypeIndex] = productType;
            // CategoryId may be NULL and is passed through as null.
            dataRowArray[CategoryIdIndex] = (dataReader.isDBNull(categoryIdIndex)) ? null : dataReader.getInt32(categoryIdIndex);
            dataRowArray[NameIndex] = dataReader.getString(nameIndex);
            dataRowArray[CatalogIndexIndex] = dataReader.getString(catalogIndexIndex);
            dataRowArray[TradeIndexIndex] = dataReader.getString(tradeIndexIndex);
            dataRowArray[WarehouseNameIndex] = dataReader.getString(warehouseNameIndex);

            // Wyliczanie Available na podstawie ilosci na dokumencie

            switch (docType) {
                // For invoices, receipts, Wz and Mw, a position's quantity is converted by the
                // base rate, rounded to decPlaces and added to Available; other types keep the SQL
                // value. Example: quantity 8 with base rate 4 gives 2.00, so Available 1.75
                // becomes 3.75.
                case Faktura:
                case Paragon:
                case Wz:
                case Mw:
                	// pozycja zalezna od tego czy produkt jest na dokumencie czy nie
                	if (quantity != null)
                    {
                    	// DECIMAL128 keeps 34 significant digits, so quotients that do not
                    	// terminate, such as 1/3, do not throw ArithmeticException.
                    	BigDecimal byBaseConversionRate = quantity.divide(baseConversionRate, MathContext.DECIMAL128);
                    	BigDecimal byBaseConversionRateRounded = DocumentMath.roundToBigDecimal(byBaseConversionRate, decPlaces);
                    	// A zero result is skipped, since adding it would not change the sum.
                    	if (byBaseConversionRateRounded.signum() != 0)
                    		available = available.add(byBaseConversionRateRounded, MathContext.DECIMAL128);
                    }
             	break;
            }

            dataRowArray[LocalStockIndex] = localStock;
            // Available is stored as double only after the BigDecimal arithmetic is done.
            dataRowArray[AvailableIndex] = available.doubleValue();
            dataRowArray[UnitNameIndex] = (dataReader.isDBNull(unitNameIndex)) ? null : dataReader.getString(unitNameIndex); //na wszelki wypadek..
            dataRowArray[WarehouseIdIndex] = dataReader.getInt32(warehouseIdIndex);
            dataRowArray[ProductTypeIconIndex] = dataReader.getInt32(productTypeIconIndex);

            // PriceCalculated is 1 when the price in the document's price form is above zero: a
            // net price of 0.0 under KNetto gives 0 even when the gross price is set.
            if (priceForm == PriceForm.KNetto)
                dataRowArray[PriceCalculatedIndex] = netPrice > 0 ? 1 : 0;
            else
                dataRowArray[PriceCalculatedIndex] = grossPrice > 0 ? 1 : 0;

            dataRowArray[NetPriceIndex] = netPrice;
            dataRowArray[GrossPriceIndex] = grossPrice;

            // pozycja zalezna od tego czy produkt jest na dokumencie czy nie
            dataRowArray[DocumentDetailIdIndex] = (dataReader.isDBNull(documentDetailIdIndex)) ? null : dataReader.getInt32(documentDetailIdIndex);
            // Position identifiers stay null for products without a position, and always for the
            // new-document query.
            dataRowArray[TradeDocumentIdIndex] = (dataReader.isDBNull(tradeDocumentIdIndex)) ? null : dataReader.getInt32(tradeDocumentIdIndex);
            dataRowArray[WarehouseDocumentIdIndex] = (dataReader.isDBNull(warehouseDocumentIdIndex)) ? null : dataReader.getInt32(warehouseDocumentIdIndex);
            dataRowArray[DocumentPosIndex] = (dataReader.isDBNull(docuemntPosIndex)) ? null : dataReader.getInt32(docuemntPosIndex);

            // A non-null Quantity means the product already has a position on this document.
            if(quantity != null)
            {
                // UserQuantity shows the stored quantity in the position's unit: quantity divided
                // by its ConversionRate, rounded to six places, then to decPlaces as text with
                // trailing zeros trimmed; quantity 5 with rate 2 gives 2.5.
                final BigDecimal userQty_divided = quantity.divide(conversionRate, MathContext.DECIMAL128);
                final BigDecimal userQty_rounded = DocumentMath.roundToBigDecimal(userQty_divided, 6);
                dataRowArray[QuantityIndex] = quantity.doubleValue();
                dataRowArray[UserQuantityIndex] = Conversion.trimTrailingZeros(DocumentMath
                        .roundToText(userQty_rounded, decPlaces));

                // A non-zero quantity marks the row selected; a zero quantity is selected only
                // when the document is without details.
                if(quantity.signum() != 0 )
                {
                    dataRowArray[SelectedPositionIndex] = "1";
                }
                else
                {
                    dataRowArray[SelectedPositionIndex] = (withoutDetails == true) ? "1" : "0";
                }

                // Services always count as in stock; other products get 0 only when both Available
                // and the position quantity are at most zero, so a product with a positive
                // quantity on the document is marked in stock.
                if(productType.compareTo(productTypeServiceValue) == 0)
                    dataRowArray[InStockIndex] = "1";
                else
                    dataRowArray[InStockIndex] = ((available.signum() <= 0) && (quantity.signum() <= 0)) ? "0" : "1";
            }
            else
            {
                // Products not on the document get no quantities and are never selected; they are
                // in stock only when they are services or Available is above zero.
                dataRowArray[QuantityIndex] = null;
                dataRowArray[UserQuantityIndex] = null;
                dataRowArray[SelectedPositionIndex] = "0";

                if(productType.compareTo(productTypeServiceValue) == 0)
                    dataRowArray[InStockIndex] = "1";
                else
                    dataRowArray[InStockIndex] = (available.signum() <= 0) ? "0" : "1";
            }

            // Every row starts editable with Flag 0.
            dataRowArray[CanModifyIndex] = true;

            dataRowArray[FlagIndex] = "0";

            // UnitId and UnitName come from the position's unit join, so both are null when there
            // is no position.
            dataRowArray[UnitIdIndex] = (dataReader.isDBNull(unitIdIndex)) ? null : dataReader.getInt32(unitIdIndex);
            // The position's rate, or 1 when it has none, as used for UserQuantity above.
            dataRowArray[ConversionRateIndex] = conversionRate.doubleValue();

            // Stock is the raw pw.LocalStock, not divided by the unit rate or rounded like
            // LocalStock. Missing stock figures read as 0.0 and SynchState as 0, so these cells
            // are never null.
            dataRowArray[StockIndex] = (dataReader.isDBNull(stockIndex)) ? 0.0 : dataReader.getDouble(stockIndex);
            dataRowArray[StockMinimumIndex] = (dataReader.isDBNull(stockMinimumIndex)) ? 0.0 : dataReader.getDouble(stockMinimumIndex);
            dataRowArray[StockMaximumIndex] = (dataReader.isDBNull(stockMaximumIndex)) ? 0.0 : dataReader.getDouble(stockMaximumIndex);
            dataRowArray[SynchStateIndex]= (dataReader.isDBNull(synchStateIndex)) ? 0:dataReader.getInt32(synchStateIndex);

            dataTable.loadDataRow(dataRowArray);
        }

        // Closed once the last row is read; from here on the table holds all the data.
        dataReader.close();

        // Zwracanie
        final Data result = new Data(dataTable);
        // The caller's specification is attached to the returned data.
        result.setSpecification(specification);
        Long t2 = SystemClock.elapsedRealtime();
        Long time  = t2 - t1;
        Log.i("Product list", "Time = "+ time +" ms");
        return result;
    }


    /**
     * Picks the SQL template, appends the filters for the document type, fills #decimalPlaces#,
     * binds parameters, then executes on the connector and returns the open reader, which getData
     * closes after reading.
     */
    private IDataReader preapreReader (EntityData collection, Document document) throws Exception {

        final DbExecuteSingleQuery dbExecuteQuery = new DbExecuteSingleQuery();

        int decPlaces;

        // Same decimal-place lookup as in getData, defaulting to 2.
        try {
        	Integer value = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
        	if (value != null)
        		decPlaces = value.intValue();
        	else
        		decPlaces = 2;

		} catch (Exception e) {
			decPlaces = 2;
		}

        // Parameters are added with null values under the names used in the SQL;
        // createParameterList replaces each value from the DocumentDetail data in the collection.
        List<QueryParameter> parameters = new ArrayList<QueryParameter>();
        String query = null;

        // A document without an id has no positions yet, so the template without a position join
        // and without parameters is used.
        if (document.getDocumentId() == null)
        {
            query = SelectNewDocumentDetailCollectionQuery;
        }
        else
        {
            // Trade documents bind @TradeDocumentId and warehouse documents @WarehouseDocumentId.
            // A document with an id must have a type from one of these groups; otherwise query
            // stays null and the replace call below throws NullPointerException.
            switch (DocumentType.getType(document.getType()))
            {
                case Faktura:
                case Paragon:
                case ZamowienieOdb:
                case ZamowienieDost:
                case Offer:
                    query = SelectTradeDocumentDetailCollectionQuery;
                    parameters.add(new QueryParameter("TradeDocumentId", null, DbType.Integer));
                    break;

                case Wz:
                case Mw:
                case Su:
                    query = SelectWarehouseDocumentDetailCollectionQuery;
                    parameters.add(new QueryParameter("WarehouseDocumentId", null, DbType.Integer));
                    break;
            }
        }

        // filtrowanie po magazynie oraz po uslugach zaleznie od typu dokumentu
        boolean isWarehouse = false;
        String whereWarehouse="";
        String whereservice = "";

        // Orders, Wz and Su are limited to one warehouse; Wz also leaves out services, and Su
        // keeps only services. Invoices, receipts, Mw and offers list every assigned warehouse.
        switch (DocumentType.getType(document.getType()))
        {
            case ZamowienieOdb:
            case ZamowienieDost:
                isWarehouse = true;
                break;
            case Wz:
            {
                whereservice = "and p.ProductType != " + String.valueOf(ProductTypeType.Service.getValue());
                isWarehouse = true;
                break;
            }
              case Su:
                whereservice = "and p.ProductType = " + String.valueOf(ProductTypeType.Service.getValue());
                isWarehouse = true;
            break;
        }

        // The warehouse parameter is added only together with its filter, so @WarehouseId appears
        // in the SQL exactly when it is bound.
        if (isWarehouse)
        {
            parameters.add(new QueryParameter("WarehouseId", null, DbType.Integer));
            whereWarehouse = "and pw.WarehouseId = @WarehouseId ";
        }

        // String.replace substitutes all three #decimalPlaces# occurrences in the chosen template.
        query = query.replace("#decimalPlaces#", Integer.toString(decPlaces));

        // whereWarehouse ends with a space and comes first. whereservice is set only for Wz and
        // Su, where whereWarehouse is also set, so it always follows as a separate and-clause.
        query = query+whereWarehouse+whereservice;

        dbExecuteQuery.setQueryTemplate(query);
        // Parameter values are resolved from the collection at this point, just before execution.
        dbExecuteQuery.addParameterListWithValue(createParameterList(parameters, collection));

        return _connector.executeReader(dbExecuteQuery);
    }

    public static List<DbParameterSingleValue> createParameterList(List<QueryParameter> list, EntityData entityData) throws Exception
    {
        List<DbParameterSingleValue> parameterCollection = new ArrayList<DbParameterSingleValue>();

        Entity entity = new Entity(EntityType.DocumentDetail.getValue());

        for (final QueryParameter current : list)
        {
            String name = current.getName();
            Object value = current.getValue();

            if (entityData != null)
            {
                if (entityData.isEntityValueFromDataCollection(name, entity))
                {
                    value = entityData.getValue(entity, name);
                }
            }

            // The declared type from the QueryParameter is kept whether or not the value was
            // replaced.
            DbParameterSingleValue parameter = new DbParameterSingleValue("@" + name, current.getType(), value);

            parameterCollection.add(parameter);
        }

        return parameterCollection;
    }
}
