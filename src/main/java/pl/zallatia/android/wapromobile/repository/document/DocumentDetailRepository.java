/*
 * Reads and writes the lines of trade and warehouse documents in the local database, and keeps
 * each product's warehouse stock and reservation totals in step with those lines.
 * loadDocumentDetailCollection picks one of two SELECT templates by document type and turns each
 * row into a DocumentDetail through createEntity and the factory. It then attaches the line's
 * attribute values and initializes it against the document. modify is the write entry point for a
 * single line: it allocates an id when the line has none, adjusts reserved and stock quantities,
 * and persists attribute values. It then dispatches on the entity state to insertEntity,
 * updateEntity or deleteEntity, all inside one transaction on the shared connector. createParams
 * builds the parameter list that both the insert and the update statements consume.
 */
package pl.zallatia.android.wapromobile.repository.document;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetailFactory;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetailParameter;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.entity.document.DocumentTradeDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

/**
 * Repository over dbo_DocumentDetail; each instance holds one connector and a quantity precision
 * fixed at construction, and both are used by every write.
 */
public class DocumentDetailRepository extends BaseDbEntityRepository<EntityElement>
{
	/**
	 * Number of decimal places used when Quantity, Reserved and BaseQuantity are rounded to text
	 * for storage; it is 2 when the QuantityDecPlaces parameter cannot be read.
	 */
	private Integer _decimalPlaces;

    /**
     * Lines of a trade document, matched through TradeDocumentId. NetPrice and GrossPrice fall
     * back from the line's own value to the product's default price and then to 0.0. Available is
     * stock minus reservations, floored at zero: stock 5 with 7 reserved gives -2, reported as
     * 0.0, while stock 10 with 3 reserved gives 7. The inner join on dbo_ProductWarehouse drops
     * lines whose product has no warehouse row. UnitName is the product's sale unit, not the
     * line's UnitId.
     */
    private static final String SelectTradeCollectionQuery = "select " +
            "dd.DocumentDetailId, " +
            "dd.TradeDocumentId, " +
            "dd.WarehouseDocumentId, " +
            "dd.DocumentPos, " +
            "dd.ProductUniqueId, " +
            "dd.WarehouseId, " +
            "dd.ProductType, " +
            "dd.StockChange, " +
            "dd.TaxCode, " +
            "dd.TaxValue, " +
            "dd.Discount, " +
            "dd.DiscountTotal, " +
            "dd.NetPriceDiscount, " +
            "dd.GrossPriceDiscount, " +
            "dd.BaseQuantity, " +
            "dd.Quantity, " +
            "dd.Reserved, " +
            "dd.UnitId, " +
            "dd.ConversionRate, " +
            "dd.WorthNet, " +
            "dd.WorthGross, " +
            "dd.Remarks, " +
            "dd.PriceType, " +
            "dd.CurrencyPriceNet, " +
            "dd.CurrencyPriceGross, " +
            "dd.CurrencyWorthNet, " +
            "dd.CurrencyWorthGross," +
            "dd.OrderDocumentId, " +
            "coalesce( dd.NetPrice, coalesce( pc.NetPrice, 0.0 ) ) as NetPrice, " +
            "coalesce( dd.GrossPrice, coalesce( pc.GrossPrice, 0.0 ) ) as GrossPrice, " +
            "coalesce(pw.LocalStock, 0.0) as LocalStock, " +
            "case when coalesce(pw.LocalStock,0.0) - coalesce(pw.LocalReserved,0.0) < 0.0 then 0.0 else coalesce(pw.LocalStock,0.0) - coalesce(pw.LocalReserved,0.0) end as Available, " +
            "u.Name as UnitName, " +
            "pw.WarehouseId, " +
            "p.ProductType as ProductTypeIcon " +

            "from dbo_DocumentDetail dd " +
                "inner join dbo_Document d on ( d.DocumentId = dd.TradeDocumentId ) " +
                "inner join dbo_ProductWarehouse pw on ( pw.ProductUniqueId = dd.ProductUniqueId ) " +
                "left outer join dbo_Product p on ( pw.ProductId = p.ProductId ) " +
                "left outer join dbo_ProductPrice pc on ( pc.PriceId = pw.DefaultPriceId and pc.ProductUniqueId = pw.ProductUniqueId ), " +
            "dbo_Warehouse w, " +
            "dbo_Unit u " +

            "where w.WarehouseId = pw.WarehouseId " +
            "and u.UnitId = pw.SaleUnitId " +
            "and d.DocumentId = @DocumentId";

    /**
     * Same shape and fallbacks as the trade query, but lines are matched through
     * WarehouseDocumentId, so a line linked to both kinds of document can be listed from either
     * one.
     */
    private static final String SelectWarehouseCollectionQuery = "select " +
            "dd.DocumentDetailId, " +
            "dd.TradeDocumentId, " +
            "dd.WarehouseDocumentId, " +
            "dd.DocumentPos, " +
            "dd.ProductUniqueId, " +
            "dd.WarehouseId, " +
            "dd.ProductType, " +
            "dd.StockChange, " +
            "dd.TaxCode, " +
            "dd.TaxValue, " +
            "dd.Discount, " +
            "dd.DiscountTotal, " +
            "dd.NetPriceDiscount, " +
            "dd.GrossPriceDiscount, " +
            "dd.BaseQuantity, " +
            "dd.Quantity, " +
            "dd.Reserved, " +
            "dd.UnitId, " +
            "dd.ConversionRate, " +
            "dd.WorthNet, " +
            "dd.WorthGross, " +
            "dd.Remarks, " +
            "dd.PriceType, " +
            "dd.OrderDocumentId, " +
            "coalesce( dd.NetPrice, coalesce( pc.NetPrice, 0.0 ) ) as NetPrice, " +
            "coalesce( dd.GrossPrice, coalesce( pc.GrossPrice, 0.0 ) ) as GrossPrice, " +
            "coalesce(pw.LocalStock, 0.0) as LocalStock, " +
            "case when coalesce(pw.LocalStock,0.0) - coalesce(pw.LocalReserved,0.0) < 0.0 then 0.0 else coalesce(pw.LocalStock,0.0) - coalesce(pw.LocalReserved,0.0) end as Available, " +
            "u.Name as UnitName, " +
            "pw.WarehouseId, " +
            "p.ProductType as ProductTypeIcon " +

            "from dbo_DocumentDetail dd " +
                "inner join dbo_Document d on ( d.DocumentId = dd.WarehouseDocumentId ) " +
                "inner join dbo_ProductWarehouse pw on ( pw.ProductUniqueId = dd.ProductUniqueId ) " +
                "left outer join dbo_Product p on ( pw.ProductId = p.ProductId ) " +
                "left outer join dbo_ProductPrice pc on ( pc.PriceId = pw.DefaultPriceId and pc.ProductUniqueId = pw.ProductUniqueId ), " +
            "dbo_Warehouse w, " +
            "dbo_Unit u " +

            "where w.WarehouseId = pw.WarehouseId " +
            "and u.UnitId = pw.SaleUnitId " +
            "and d.DocumentId = @DocumentId";
	
	/**
	 * The insert and the update use the same parameter names, all of which are produced by
	 * createParams; a column added here needs a matching parameter there.
	 */
	private static final String InsertQuery = "insert into dbo_DocumentDetail ( DocumentDetailId, TradeDocumentId, WarehouseDocumentId, DocumentPos, ProductUniqueId, WarehouseId, ProductType, StockChange, TaxCode, TaxValue, NetPrice, GrossPrice, Discount, DiscountTotal, NetPriceDiscount, GrossPriceDiscount, Quantity, Reserved, UnitId, ConversionRate, WorthNet, WorthGross, Remarks, PriceType, CurrencyPriceNet, CurrencyPriceGross, CurrencyWorthNet, CurrencyWorthGross, OrderDocumentId, BaseQuantity ) values ( @DocumentDetailId, @TradeDocumentId, @WarehouseDocumentId, @DocumentPos, @ProductUniqueId, @WarehouseId, @ProductType, @StockChange, @TaxCode, @TaxValue, @NetPrice, @GrossPrice, @Discount, @DiscountTotal, @NetPriceDiscount, @GrossPriceDiscount, @Quantity, @Reserved, @UnitId, @ConversionRate, @WorthNet, @WorthGross, @Remarks, @PriceType, @CurrencyPriceNet, @CurrencyPriceGross, @CurrencyWorthNet, @CurrencyWorthGross, @OrderDocumentId, @BaseQuantity )";
	private static final String UpdateQuery = "update dbo_DocumentDetail set TradeDocumentId = @TradeDocumentId, WarehouseDocumentId = @WarehouseDocumentId, DocumentPos = @DocumentPos, ProductUniqueId = @ProductUniqueId, WarehouseId = @WarehouseId, ProductType = @ProductType, StockChange = @StockChange, TaxCode = @TaxCode, TaxValue = @TaxValue, NetPrice = @NetPrice, GrossPrice = @GrossPrice, Discount = @Discount, DiscountTotal = @DiscountTotal, NetPriceDiscount = @NetPriceDiscount, GrossPriceDiscount = @GrossPriceDiscount, Quantity = @Quantity, Reserved = @Reserved, UnitId = @UnitId, ConversionRate = @ConversionRate, WorthNet = @WorthNet, WorthGross = @WorthGross, Remarks = @Remarks, PriceType = @PriceType, CurrencyPriceNet = @CurrencyPriceNet, CurrencyPriceGross=@CurrencyPriceGross, CurrencyWorthNet = @CurrencyWorthNet, CurrencyWorthGross = @CurrencyWorthGross, OrderDocumentId = @OrderDocumentId, BaseQuantity = @BaseQuantity where DocumentDetailId = @DocumentDetailId";
	private static final String DeleteQuery = "delete from dbo_DocumentDetail where DocumentDetailId = @DocumentDetailId";
    /**
     * Used in place of DeleteQuery for trade-document lines: the row and all its other columns,
     * including WarehouseDocumentId, stay, and only the trade link is set to null.
     */
    private static final String DisconnectQuery = "update dbo_DocumentDetail set TradeDocumentId = null where DocumentDetailId = @DocumentDetailId";
	private static final String DeleteCollectionQuery = "delete from dbo_DocumentDetail where DocumentId in (@DocumentIdCollection)";
	
	/**
	 * One connector serves every query and every transaction of this instance, so nested
	 * begin/commit calls from modify and the entity methods all go through it.
	 */
	private IDbConnector _connector;
	
	public DocumentDetailRepository(RepositoryIdentity repositoryIdentity) throws Exception
	{
		super( repositoryIdentity );

        // The connector is resolved from the application's database manager for the configured
        // database name, so construction depends on Application.getInstance() already being
        // available.
        _connector = DataBaseManager.getInstance( Application.getInstance().getApplication().getApplicationContext() ).getDbManager( Configuration.getDatabaseName() ).getDbConnector();

        try
        {
            // Any failure while reading the quantity-precision parameter falls back to two places
            // instead of making the constructor throw.
            _decimalPlaces = ParameterManager.getInteger( ParameterType.QuantityDecPlaces );
        }
        catch ( Exception e )
        {
            _decimalPlaces = 2;
        }
	}

    private IDataReader prepareCollectionDataReader( Integer documentId, Integer documentType )
            throws LibraryException
    {
        DbExecuteSingleQuery selectQuery = new DbExecuteSingleQuery();
        List<DbParameter> parameterList = new ArrayList<DbParameter>();
        parameterList.add( createParameter( "@DocumentId", DbType.Integer, documentId ) );

        String selectCommandText;

        // Invoice, order, offer and receipt types list their lines through the trade link, and the
        // warehouse document types list theirs through the warehouse link; the template chosen
        // decides which foreign key must equal the document id.
        switch ( DocumentType.getType( documentType ) )
        {
            case Faktura:
            case ZamowienieOdb:
            case ZamowienieDost:
            case Offer:
            case Paragon:
                selectCommandText = SelectTradeCollectionQuery;
                break;
            case Wz:
            case PW:
            case PZ:
            case RW:
            case Mw:
            case REM:
            case Su:
                selectCommandText = SelectWarehouseCollectionQuery;
                break;
            default:
                selectCommandText = null;
                break;
        }

        selectQuery.setQueryTemplate( selectCommandText );
        selectQuery.setParameterList( parameterList );

        return _connector.executeReader( selectQuery );
    }

	/**
	 * Builds one DocumentDetail per selected row and returns them in reader order, or an empty
	 * list when the document has no lines. For each row the attribute values are attached before
	 * initialize is called with the document, its issue date and true.
	 */
	public List<DocumentDetail> loadDocumentDetailCollection( Document document ) throws Exception
	{
		List<DocumentDetail> result = new ArrayList<DocumentDetail>();
		
		IDataReader reader = prepareCollectionDataReader( document.getDocumentId(),
                document.getType() );
		// A single attribute repository is reused for every row in the loop.
		AttributeValueRepository attributeRepository = new AttributeValueRepository( null );

		while ( reader.nextResult() )
		{
            DocumentDetail documentDetail = createEntity( document, reader );
            loadDocumentDetailsAttributeValue( documentDetail, document, attributeRepository );
			documentDetail.initialize( document, document.getIssueDate(), true );
			result.add( documentDetail );
		}
		
		// The reader is closed only after every row has been consumed.
		reader.close();
		
		return result;
	}

    private void loadDocumentDetailsAttributeValue( DocumentDetail documentDetail, Document document,
                                                    AttributeValueRepository attributeRepository ) throws Exception
    {
        // Attribute values are looked up by the document's attribute type together with this
        // line's own id, so each line gets only its own values.
        List<AttributeValue> attributeValueList = attributeRepository.getAttributeValueList( document.getAttributeType(), documentDetail.getDocumentDetailId() );
        documentDetail.setDocAttributeValueList( attributeValueList );
    }

	/**
	 * Maps the reader's current row to a DocumentDetail. Columns that may be NULL are tested with
	 * isDBNull and become null fields; the remaining columns are read directly.
	 */
	private DocumentDetail createEntity( Document document, IDataReader dataReader )
	{
		// Ordinals are resolved by column name, so the column order in either SELECT may change as
		// long as these names or aliases stay present.
		int documentDetailIdOrdinal = dataReader.getOrdinal( "DocumentDetailId" );
		int tradeDocumentIdOrdinal = dataReader.getOrdinal( "TradeDocumentId" );
        int warehouseDocumentIdOrdinal = dataReader.getOrdinal( "WarehouseDocumentId" );
        int documentPositionOrdinal = dataReader.getOrdinal( "DocumentPos" );
        int productUniqueIdOrdinal = dataReader.getOrdinal( "ProductUniqueId" );
        int warehouseIdOrdinal = dataReader.getOrdinal( "WarehouseId" );
        int productTypeOrdinal = dataReader.getOrdinal( "ProductType" );
        int stockChangeOrdinal = dataReader.getOrdinal( "StockChange" );
        int taxCodeOrdinal = dataReader.getOrdinal( "TaxCode" );
        int taxValueOrdinal = dataReader.getOrdinal( "TaxValue" );
        int netPriceOrdinal = dataReader.getOrdinal( "NetPrice" );
        int grossPriceOrdinal = dataReader.getOrdinal( "GrossPrice" );
        int discountOrdinal = dataReader.getOrdinal( "Discount" );
        int discountTotalOrdinal = dataReader.getOrdinal( "DiscountTotal" );
        int netPriceDiscountOrdinal = dataReader.getOrdinal( "NetPriceDiscount" );
        int grossPriceDiscountOrdinal = dataReader.getOrdinal( "GrossPriceDiscount" );
        int baseQuantityOrdinal = dataReader.getOrdinal ( "BaseQuantity" );
        int quantityOrdinal = dataReader.getOrdinal( "Quantity" );
        int reservedOrdinal = dataReader.getOrdinal( "Reserved" );
        int unitIdOrdinal = dataReader.getOrdinal( "UnitId" );
        int conversionRateOrdinal = dataReader.getOrdinal( "ConversionRate" );
        int worthNetOrdinal = dataReader.getOrdinal( "WorthNet" );
        int worthGrossOrdinal = dataReader.getOrdinal( "WorthGross" );
        int remarksOrdinal = dataReader.getOrdinal( "Remarks" );
        int priceTypeOrdinal = dataReader.getOrdinal( "PriceType" );
        int currencyPriceNetOrdinal = dataReader.getOrdinal( "CurrencyPriceNet" );
        int currencyPriceGrossOrdinal = dataReader.getOrdinal( "CurrencyPriceGross" );
        int currencyWorthNetOrdinal = dataReader.getOrdinal( "CurrencyWorthNet" );
        int currencyWorthGrossOrdinal = dataReader.getOrdinal( "CurrencyWorthGross" );
        int orderDocumentIdOrdinal = dataReader.getOrdinal( "OrderDocumentId" );
		
		DocumentDetailParameter documentDetailParameter = new DocumentDetailParameter();
        documentDetailParameter._documentDetailId = dataReader.getInt32( documentDetailIdOrdinal );
        // Either document link may be NULL because a line can belong to a trade document, a
        // warehouse document, or both.
        documentDetailParameter._tradeDocumentId = dataReader.isDBNull( tradeDocumentIdOrdinal ) ? null : dataReader.getInt32( tradeDocumentIdOrdinal );
        documentDetailParameter._warehouseDocumentId = dataReader.isDBNull( warehouseDocumentIdOrdinal ) ? null : dataReader.getInt32( warehouseDocumentIdOrdinal );
        documentDetailParameter._documentPos = dataReader.getInt32( documentPositionOrdinal );
        documentDetailParameter._productUniqueId = dataReader.getInt32( productUniqueIdOrdinal );
        documentDetailParameter._warehouseId = dataReader.getInt32( warehouseIdOrdinal );
        documentDetailParameter._productType = dataReader.getInt32( productTypeOrdinal );
        // StockChange decides later whether modify touches the product's LocalStock for this line.
        documentDetailParameter._stockChange = dataReader.getBoolean( stockChangeOrdinal );
        documentDetailParameter._taxCode = dataReader.getString( taxCodeOrdinal );
        documentDetailParameter._taxValue = dataReader.getReal( taxValueOrdinal );
        documentDetailParameter._netPrice = dataReader.getReal( netPriceOrdinal );
        documentDetailParameter._grossPrice = dataReader.getReal( grossPriceOrdinal );
        documentDetailParameter._discount = dataReader.getReal( discountOrdinal );
        documentDetailParameter._discountTotal = dataReader.getReal( discountTotalOrdinal );
        // The discounted prices, the base quantity, the remarks, the price type and the currency
        // amounts are optional and keep null when the column is NULL.
        documentDetailParameter._netPriceDiscount = dataReader.isDBNull( netPriceDiscountOrdinal ) ? null : dataReader.getReal( netPriceDiscountOrdinal );
        documentDetailParameter._grossPriceDiscount = dataReader.isDBNull( grossPriceDiscountOrdinal ) ? null : dataReader.getReal( grossPriceDiscountOrdinal );
        documentDetailParameter._baseQuantity = dataReader.isDBNull( baseQuantityOrdinal ) ? null : dataReader.getReal( baseQuantityOrdinal );
        documentDetailParameter._quantity = dataReader.getReal( quantityOrdinal );
        documentDetailParameter._reserved = dataReader.getReal( reservedOrdinal );
        documentDetailParameter._unitId = dataReader.getInt32( unitIdOrdinal );
        documentDetailParameter._conversionRate = dataReader.getReal( conversionRateOrdinal );
        documentDetailParameter._worthNet = dataReader.getReal( worthNetOrdinal );
        documentDetailParameter._worthGross = dataReader.getReal( worthGrossOrdinal );
        documentDetailParameter._remarks = dataReader.isDBNull( remarksOrdinal ) ? null : dataReader.getString( remarksOrdinal );
        documentDetailParameter._priceType = dataReader.isDBNull( priceTypeOrdinal ) ? null : dataReader.getInt32( priceTypeOrdinal );
        documentDetailParameter._currencyPriceNet = dataReader.isDBNull( currencyPriceNetOrdinal ) ? null : dataReader.getReal( currencyPriceNetOrdinal );
        documentDetailParameter._currencyPriceGross = dataReader.isDBNull( currencyPriceGrossOrdinal ) ? null : dataReader.getReal( currencyPriceGrossOrdinal );
        documentDetailParameter._currencyWorthNet = dataReader.isDBNull( currencyWorthNetOrdinal ) ? null : dataReader.getReal( currencyWorthNetOrdinal );
        documentDetailParameter._currencyWorthGross = dataReader.isDBNull( currencyWorthGrossOrdinal ) ? null : dataReader.getReal( currencyWorthGrossOrdinal );
        documentDetailParameter._orderDocumentId =  !dataReader.isDBNull( orderDocumentIdOrdinal ) ? dataReader.getInt32( orderDocumentIdOrdinal ) : null;

        DocumentDetailFactory factory = new DocumentDetailFactory();
        // The factory chooses the DocumentDetail variant from the document's type and fills it
        // from the collected parameter object.
        DocumentDetail documentDetail = factory.createDocumentDetail( document.getType(),
                documentDetailParameter );

        // A freshly loaded line is Unchanged, so passing it to modify alters no row, stock or
        // reservation, although its attribute values are still persisted.
        documentDetail.setState( EntityState.Unchanged );

		return documentDetail;
	}

	/**
	 * Builds the parameters shared by insert and update. The id is passed separately because a new
	 * line receives it from modify's allocation before the entity holds it. Decimal values are
	 * sent as rounded text.
	 */
	private List<DbParameter> createParams( DocumentDetail instance, int documentDetailId ) throws Exception
	{
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		
		parameters.add( createParameter( "@DocumentDetailId", DbType.Integer, documentDetailId ) );
		parameters.add( createParameter( "@TradeDocumentId", DbType.Integer, instance.getTradeDocumentId() ) );
        parameters.add( createParameter( "@WarehouseDocumentId", DbType.Integer, instance.getWarehouseDocumentId() ) );
		parameters.add( createParameter( "@DocumentPos", DbType.Integer, instance.getDocumentPos() ) );
        parameters.add( createParameter( "@ProductUniqueId", DbType.Integer, instance.getProductUniqueId() ) );
		parameters.add( createParameter( "@WarehouseId", DbType.Integer, instance.getWarehouseId() ) );
        parameters.add( createParameter( "@ProductType", DbType.Integer, instance.getProductType() ) );
        parameters.add( createParameter( "@StockChange", DbType.Boolean, instance.isStockChange() ) );
        parameters.add( createParameter( "@TaxCode", DbType.Text, instance.getTaxCode() ) );
        // Tax value, prices and discounts use DocumentMath's default rounding, quantities use
        // _decimalPlaces, and the conversion rate uses four places.
        parameters.add( createParameter( "@TaxValue", DbType.Text, DocumentMath.roundToText( instance.getTaxValue() ) ) );
        parameters.add( createParameter( "@NetPrice", DbType.Text, DocumentMath.roundToText( instance.getNetPrice() ) ) );
        parameters.add( createParameter( "@GrossPrice", DbType.Text, DocumentMath.roundToText( instance.getGrossPrice() ) ) );
        parameters.add( createParameter( "@Discount", DbType.Text, DocumentMath.roundToText( instance.getDiscount() ) ) );
        parameters.add( createParameter( "@DiscountTotal", DbType.Text, DocumentMath.roundToText( instance.getDiscountTotal() ) ) );

        // When the all-discount prices are null they are written as the rounded text of zero
        // instead.
        BigDecimal netPriceDiscount = instance.getNetPriceAllDiscounts() != null ?
            instance.getNetPriceAllDiscounts() : BigDecimal.ZERO;
        parameters.add( createParameter( "@NetPriceDiscount", DbType.Text,
                DocumentMath.roundToText( netPriceDiscount ) ) );
        BigDecimal grossPriceDiscount = instance.getGrossPriceAllDiscounts() != null ?
            instance.getGrossPriceAllDiscounts() : BigDecimal.ZERO;
        parameters.add( createParameter( "@GrossPriceDiscount", DbType.Text,
                DocumentMath.roundToText( grossPriceDiscount ) ) );
        // Reserved and Quantity are rounded to the configured quantity precision, which is the
        // same precision _decimalPlaces gives BaseQuantity below.
        parameters.add( createParameter( "@Reserved", DbType.Text, DocumentMath.roundToText( instance.getReserved(), _decimalPlaces ) ) );
        parameters.add( createParameter( "@Quantity", DbType.Text, DocumentMath.roundToText( instance.getQuantity(), _decimalPlaces ) ) );
        // The stored unit and conversion rate come from the save-specific getters, not from
        // getUnitId or a plain conversion-rate getter.
        parameters.add( createParameter( "@UnitId", DbType.Integer, instance.getSaveUnitId() ) );
        parameters.add( createParameter( "@ConversionRate", DbType.Text, DocumentMath.roundToText( instance.getSaveConversionRate(), 4 ) ) );
        // WorthNet and WorthGross are stored as the line totals after all discounts have been
        // applied.
        parameters.add( createParameter( "@WorthNet", DbType.Text, DocumentMath.roundToText( instance.getWorthNetAllDiscounts() ) ) );

        parameters.add( createParameter( "@WorthGross", DbType.Text, DocumentMath.roundToText( instance.getWorthGrossAllDiscounts() ) ) );
        parameters.add( createParameter( "@Remarks", DbType.Text, instance.getRemarks() ) );
        parameters.add( createParameter( "@PriceType", DbType.Integer, instance.getPriceType() ) );
        BigDecimal currencyPriceGross;
        BigDecimal currencyPriceNet;
        BigDecimal currencyWorthGross;
        BigDecimal currencyWorthNet;
        // Each missing currency amount becomes zero before rounding, so all four currency
        // parameters always receive a value.
        currencyPriceGross = instance.getCurrencyPriceGross() != null ? instance.getCurrencyPriceGross() : BigDecimal.ZERO;
        currencyPriceNet = instance.getCurrencyPriceNet() != null ? instance.getCurrencyPriceNet() : BigDecimal.ZERO;
        currencyWorthGross = instance.getCurrencyWorthGross() != null ? instance.getCurrencyWorthGross() : BigDecimal.ZERO;
        currencyWorthNet = instance.getCurrencyWorthNet() != null ? instance.getCurrencyWorthNet() : BigDecimal.ZERO;
        parameters.add( createParameter( "@CurrencyPriceNet", DbType.Text, DocumentMath.roundToText( currencyPriceNet ) ) );
        parameters.add( createParameter( "@CurrencyPriceGross", DbType.Text, DocumentMath.roundToText( currencyPriceGross ) ) );
        parameters.add( createParameter ( "@CurrencyWorthNet", DbType.Text, DocumentMath.roundToText( currencyWorthNet ) ) );
        parameters.add( createParameter( "@CurrencyWorthGross", DbType.Text, DocumentMath.roundToText( currencyWorthGross ) ) );
        // A present base quantity is rounded to text; a null one is passed as the BigDecimal zero
        // object itself, still declared as Text.
        Object baseQuantity = instance.getBaseQuantity() != null ? DocumentMath.roundToText( instance.getBaseQuantity(), _decimalPlaces ) : BigDecimal.ZERO;
        parameters.add( createParameter( "@BaseQuantity", DbType.Text, baseQuantity ) );
        parameters.add( createParameter( "@OrderDocumentId", DbType.Integer, instance.getOrderDocumentId() ) );

		return parameters;
	}
	
	/**
	 * Inserts the row under the given id inside its own begin/commit on the shared connector,
	 * which nests within modify's transaction. The id is written to the entity after the statement
	 * runs, and the state becomes Unchanged only after the commit.
	 */
	protected DocumentDetail insertEntity( DocumentDetail instance, int documentDetailId ) throws Exception
	{
		try
		{
			_connector.beginTransaction( "DocumentDetailRepository/insertEntity" );
			
			DbExecuteSingleQuery insertQuery = new DbExecuteSingleQuery();
			insertQuery.setQueryTemplate( InsertQuery );
			insertQuery.setParameterList( createParams( instance, documentDetailId ) );

			_connector.executeNonQuery( insertQuery );
			
			instance.setDocumentDetailId( documentDetailId );
			
			_connector.commitTransaction();
			
			instance.setState( EntityState.Unchanged );
			
			return instance;
		}
		catch ( Exception ex )
		{
			// The rollback is followed by rethrowing the same exception, so modify's own catch
			// block also rolls back.
			_connector.rollbackTransaction();
			throw ex;
		}
	}

	/**
	 * Reuses the id already stored on the entity; modify's allocation result is not passed here,
	 * so Changed lines are expected to carry their id from loading.
	 */
	protected DocumentDetail updateEntity( DocumentDetail instance ) throws Exception
	{
		try
		{
			_connector.beginTransaction( "DocumentDetailRepository/updateEntity" );
			
			int documentDetailId = instance.getDocumentDetailId();
		
			DbExecuteSingleQuery updateQuery = new DbExecuteSingleQuery();
			updateQuery.setQueryTemplate( UpdateQuery );
			updateQuery.setParameterList( createParams( instance, documentDetailId ) );

			_connector.executeNonQuery( updateQuery );
			
			// The state is reset to Unchanged before the commit; a commit failure is still
			// rethrown through the catch block.
			instance.setState( EntityState.Unchanged );

			_connector.commitTransaction();

			return instance;
		}
		catch ( Exception ex )
		{
			_connector.rollbackTransaction();
			throw ex;
		}		
	}

	/**
	 * Removes or detaches the row and returns null, which modify then returns to its caller for
	 * deleted lines.
	 */
	protected DocumentDetail deleteEntity( DocumentDetail instance ) throws Exception
	{
		try
		{
			_connector.beginTransaction( "DocumentDetailRepository/deleteEntity" );
		
			DbExecuteSingleQuery deleteQuery = new DbExecuteSingleQuery();

            // A trade-document line is only detached from its trade document; any other line's row
            // is deleted.
            if ( instance instanceof DocumentTradeDetail )
            {
                deleteQuery.setQueryTemplate( DisconnectQuery );
            }
            else
            {
			    deleteQuery.setQueryTemplate( DeleteQuery );
            }

			List<DbParameter> parameters = new ArrayList<DbParameter>();
			parameters.add( createParameter( "@DocumentDetailId", DbType.Integer, instance.getDocumentDetailId() ) );
			
			deleteQuery.setParameterList( parameters );
			
			_connector.executeNonQuery( deleteQuery );
			
			_connector.commitTransaction();
			
			return null;
		}
		catch ( Exception ex )
		{
			_connector.rollbackTransaction();
			throw ex;
		}		
	}

	/**
	 * Deletes lines one at a time through modify, so each line's reservation and stock effects are
	 * reversed and each line runs in its own transaction. An exception stops the loop, and lines
	 * processed before it have already been through modify.
	 */
	public void deleteCollection( List<DocumentDetail> detailList) throws Exception
	{
		for( DocumentDetail documentDetail : detailList )
		{
			documentDetail.setState( EntityState.Deleted );
			modify( documentDetail );
		}
	}
	
	/**
	 * Runs one statement without a transaction, bound parameters or stock and reservation updates.
	 * The caller's text is spliced in verbatim, so "3,7,9" produces in (3,7,9).
	 */
	public void deleteLineCollection( String documentIdCollection ) throws LibraryException
	{
		DbExecuteSingleQuery deleteQuery = new DbExecuteSingleQuery();
        deleteQuery.setQueryTemplate( DeleteCollectionQuery.replace( "@DocumentIdCollection", documentIdCollection ) );
        _connector.executeNonQuery( deleteQuery );
	}

	@Override
	public EntityElement find( EntityIdentity entityIdentity ) throws Exception
	{
		return null;
	}

	/**
	 * The write path for one line. Side effects run in a fixed order before the row statement:
	 * reservations, stock, attribute values, then insert, update or delete by state. Everything
	 * sits in one outer transaction, which is rolled back and the exception rethrown on any
	 * failure.
	 */
	@Override
	public EntityElement modify( EntityElement entity ) throws Exception
	{
		try
		{
			_connector.beginTransaction( "DocumentDetailRepository/modify" );

			DocumentDetail documentDetail = (DocumentDetail) entity;
			Integer documentDetailId = documentDetail.getDocumentDetailId();

			// A line without an id takes the next value from the DocDetail user pool: when
			// getNextId returns 57, the pool is advanced to 58 and the line uses 57.
			if( documentDetailId == null )
			{
                UserPoolRepository userPoolRepository = new UserPoolRepository( null );
				documentDetailId = userPoolRepository.getNextId( UserPoolType.DocDetail );
                userPoolRepository.setNextId( UserPoolType.DocDetail, documentDetailId + 1 );
			}

			// These calls read getState() and must run before the switch, because insertEntity and
			// updateEntity reset the state to Unchanged, which would make both calls do nothing.
			modifyReserved( documentDetail );
			modifyStock( documentDetail );
            // The freshly allocated id is passed in, so attribute values of a new line receive
            // their source id before the line's own row is inserted.
            modifyAttributeValue( documentDetail, documentDetailId );

			switch ( entity.getState() )
			{
				case New:
					entity = insertEntity( (DocumentDetail) entity, documentDetailId );
					break;
				case Changed:
					entity = updateEntity( (DocumentDetail) entity );
					break;
				case Deleted:
					entity = deleteEntity( (DocumentDetail) entity );
					break;
				case Unchanged:
					break;
				// Any state outside the four handled ones aborts with a translated "unsupported
				// entity state" error, which the catch block below rolls back.
				default:
				{
					throw new LibraryException( Dictionary.getInstance().translate(
							"dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.",
							ContextType.Error ) );
				}
			}

			_connector.commitTransaction();

			return entity;
		}
		catch ( Exception ex )
		{
			_connector.rollbackTransaction();
			throw ex;
		}
	}

    // Modyfikowal stan rezerwacji produktow
    private void modifyReserved( DocumentDetail documentDetail ) throws Exception
    {
        // Only lines flagged isReservedChange touch the product's LocalReserved. A null line
        // reservation counts as zero. New adds the line's reservation, Deleted subtracts the
        // previous quantity, and Changed adds the new reservation minus the previous quantity.
        // With 10 reserved on the product, a new line reserving 3 gives 13; a changed line moving
        // from 3 to 5 gives a difference of 2, so 10 becomes 12.
        boolean changeReserved = documentDetail.isReservedChange();
        
        if( changeReserved )
        {
            ProductWarehouse productWarehouse = ProductWarehouse.find( documentDetail.getProductUniqueId() );
            BigDecimal operationValue;
            BigDecimal currentValue = productWarehouse.getLocalReserved();
            BigDecimal newValue = BigDecimal.ZERO;

            if( documentDetail.getReserved() != null )
            {
                newValue = documentDetail.getReserved();
            }
            
            switch ( documentDetail.getState() )
            {
                case New:
                {
                    operationValue = newValue;
                    newValue = currentValue.add( operationValue, MathContext.DECIMAL128 );
                    break;
                }
                case Changed:
                {
                    // The difference is taken against getPreviousQuantity, and a negative result
                    // lowers the product's reservation.
                    operationValue = newValue.subtract( documentDetail.getPreviousQuantity(), MathContext.DECIMAL128 );
                    newValue = currentValue.add( operationValue, MathContext.DECIMAL128 );

                    // A zero difference means nothing is persisted, which avoids a redundant write
                    // of the same value.
                    if( operationValue.compareTo( BigDecimal.ZERO ) == 0 )
                    {
                        changeReserved = false;
                    }
                    
                    break;
                }
                case Deleted:
                {
                    operationValue = documentDetail.getPreviousQuantity();
                    newValue = currentValue.subtract( operationValue, MathContext.DECIMAL128 );
                    break;
                }
                case Unchanged:
                default:
                {
                    // Unchanged lines, and any state not listed above, never write the product
                    // row.
                    changeReserved = false;
                    break;
                }
            }

            if( changeReserved )
            {
                productWarehouse.setLocalReserved( newValue );
                productWarehouse.persist();
            }
        }
        
    }

    // Modyfikowal stan produktow
    private void modifyStock( DocumentDetail documentDetail ) throws Exception
    {
        // Only lines flagged isStockChange touch the product's LocalStock. The direction depends
        // on the line's warehouse document: receipts add to stock, and every other line, including
        // one without a warehouse document, subtracts from it.
        boolean changeStock = documentDetail.isStockChange();
        
        if( changeStock )
        {
            ProductWarehouse productWarehouse = ProductWarehouse.find( documentDetail.getProductUniqueId() );

            // PW and PZ documents increase the stock, all others decrease it
            Document document;             
            // This flag stays false unless the warehouse document id is set, the document is
            // found, and its type is PW or PZ.
            boolean greatingStock = false;
            if( documentDetail.getWarehouseDocumentId() != null
                    && ( document = Document.find( documentDetail.getWarehouseDocumentId() ) ) != null 
                    && ( DocumentType.PW == DocumentType.getType( document.getType() )
                      || DocumentType.PZ == DocumentType.getType( document.getType() ) ) )
            {
                greatingStock = true;
            }

            BigDecimal operationValue;
            BigDecimal currentValue = productWarehouse.getLocalStock();
            // A null quantity counts as zero for the calculation below.
            BigDecimal newValue = BigDecimal.ZERO;

            if( documentDetail.getQuantity() != null )
            {
                newValue = documentDetail.getQuantity();
            }
            
            // With stock at 10: a new 4-unit PZ line gives 14, while a new Wz line gives 6.
            // Changing a line from 4 to 6 gives a difference of 2, so 12 for receipts or 8
            // otherwise. Deleting a line whose previous quantity was 4 gives 6 for receipts or 14
            // otherwise.
            switch ( documentDetail.getState() )
            {
                case New:
                {
                    operationValue = newValue;

                    if( greatingStock )
                    {
                        newValue = currentValue.add( operationValue, MathContext.DECIMAL128 );
                    }
                    else
                    {
                        newValue = currentValue.subtract( operationValue, MathContext.DECIMAL128 );
                    }

                    break;
                }
                case Changed:
                {
                    operationValue = newValue.subtract( documentDetail.getPreviousQuantity(), MathContext.DECIMAL128 );

                    if( greatingStock )
                    {
                        newValue = currentValue.add( operationValue, MathContext.DECIMAL128 );
                    }
                    else
                    {
                        newValue = currentValue.subtract( operationValue, MathContext.DECIMAL128 );
                    }

                    // A zero difference skips the persist, although newValue has already been
                    // computed.
                    if( operationValue.compareTo( BigDecimal.ZERO ) == 0 )
                    {
                        changeStock = false;
                    }

                    break;
                }
                case Deleted:
                {
                    // Deletion undoes the previous quantity in the opposite direction from the one
                    // used when the line was added.
                    operationValue = documentDetail.getPreviousQuantity();

                    if( greatingStock )
                    {
                        newValue = currentValue.subtract( operationValue, MathContext.DECIMAL128 );
                    }
                    else
                    {
                        newValue = currentValue.add( operationValue, MathContext.DECIMAL128 );
                    }

                    break;
                }
                case Unchanged:
                default:
                {
                    changeStock = false;
                    break;
                }
            }

            if( changeStock )
            {
                // The new stock value is written and persisted at once, inside modify's
                // transaction.
                productWarehouse.setLocalStock( newValue );
                productWarehouse.persist();
            }
        }
    }

    /**
     * Persists every attribute value of the line for the states Unchanged, New, Changed and
     * Deleted. For Deleted, each value is first marked Deleted, so its own persist removes it. A
     * null or empty list does nothing.
     */
    private void modifyAttributeValue( DocumentDetail documentDetail, Integer documentDetailId )
            throws Exception
    {
        List<AttributeValue> attributeValueList = documentDetail.getDocAttributeValueList();

        if ( attributeValueList != null && attributeValueList.size() > 0 )
        {
            for ( AttributeValue attributeValue : attributeValueList )
            {
                boolean changeState = false;
                switch ( documentDetail.getState() )
                {
                    case Unchanged:
                    case New:
                    case Changed:
                        changeState = true;
                        break;
                    case Deleted:
                        attributeValue.setState( EntityState.Deleted );
                        changeState = true;
                        break;
                    default:
                        break;
                }

                if ( changeState )
                {
                    // The source id is filled in only when it is missing, so values already tied
                    // to a line keep their link; for a new line this is the id allocated in
                    // modify.
                    if ( attributeValue.getSourceId() == null )
                    {
                        attributeValue.setSourceId( documentDetailId );
                    }
                    attributeValue.persist();

                }
            }
        }
    }
}
