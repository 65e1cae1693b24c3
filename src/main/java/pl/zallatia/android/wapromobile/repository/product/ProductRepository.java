/*
 * Maps rows of the dbo_Product table to Product entities and writes them back, running every
 * statement through one database connector taken from the application's database manager at
 * construction. Reads go through find (one row) or getEntityList (all rows), and both turn each
 * row into an entity with createEntity, which marks it Unchanged. Writes enter through modify,
 * which opens a transaction, takes a fresh id from the user pool when the product has none, and
 * then runs insertEntity, updateEntity or deleteEntity according to the entity's state before
 * committing or rolling back. insertEntity and updateEntity begin their own transaction on the
 * same connector while the one from modify is still open. The remaining public queries check
 * whether a catalog index, a name pair or a category is already used by a product other than the
 * one being edited.
 */
package pl.zallatia.android.wapromobile.repository.product;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Logger;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

public class ProductRepository extends BaseDbEntityRepository<EntityElement>
{
    /**
     * Each column name here is looked up by name in createEntity, so a column dropped from this
     * list makes that lookup fail for every read. There is no where clause, and getEntityList runs
     * the text exactly as written.
     */
    private static final String SelectQuery =
        "select ProductId, CategoryId, TaxSale, TaxSaleValue, TaxPurchase, TaxPurchaseValue, ProductType, Name, Name2, OriginalName, CatalogIndex, TradeIndex, SWWKU, PKWIU, Localisation, StockChange, Discountable, PromoDateBeg, PromoDateEnd, PromoNetPrice, PromoGrossPrice, PromoPriceDiscountable, Warning, ShowWarning, Description, Remarks, WarehouseLock, BarCode, PromoDiscountPercent from dbo_Product";

    /**
     * Uses the same named placeholders as UpdateQuery, so one parameter list from createParams
     * serves both statements.
     */
    private static final String InsertQuery =
        "insert into dbo_Product (ProductId, CategoryId, TaxSale, TaxSaleValue, TaxPurchase, TaxPurchaseValue, ProductType, Name, Name2, OriginalName, CatalogIndex, TradeIndex, SWWKU, PKWIU, Localisation, StockChange, Discountable, PromoDateBeg, PromoDateEnd, PromoNetPrice, PromoGrossPrice, PromoPriceDiscountable, Warning, ShowWarning, Description, Remarks, WarehouseLock, BarCode, PromoDiscountPercent) values (@ProductId, @CategoryId, @TaxSale, @TaxSaleValue, @TaxPurchase, @TaxPurchaseValue, @ProductType, @Name, @Name2, @OriginalName, @CatalogIndex, @TradeIndex, @SWWKU, @PKWIU, @Localisation, @StockChange, @Discountable, @PromoDateBeg, @PromoDateEnd, @PromoNetPrice, @PromoGrossPrice, @PromoPriceDiscountable, @Warning, @ShowWarning, @Description, @Remarks, @WarehouseLock, @BarCode, @PromoDiscountPercent)";

    private static final String UpdateQuery =
        "update dbo_Product set CategoryId = @CategoryId, TaxSale = @TaxSale, TaxSaleValue = @TaxSaleValue, TaxPurchase = @TaxPurchase, TaxPurchaseValue = @TaxPurchaseValue, ProductType = @ProductType, Name = @Name, Name2 = @Name2, OriginalName = @OriginalName, CatalogIndex = @CatalogIndex, TradeIndex = @TradeIndex, SWWKU = @SWWKU, PKWIU = @PKWIU, Localisation = @Localisation, StockChange = @StockChange, Discountable = @Discountable, PromoDateBeg = @PromoDateBeg, PromoDateEnd = @PromoDateEnd, PromoNetPrice = @PromoNetPrice, PromoGrossPrice = @PromoGrossPrice, PromoPriceDiscountable = @PromoPriceDiscountable, Warning = @Warning, ShowWarning = @ShowWarning, Description = @Description, Remarks = @Remarks, WarehouseLock = @WarehouseLock, BarCode = @BarCode, PromoDiscountPercent = @PromoDiscountPercent where ProductId = @ProductId";

    private static final String DeleteQuery =
        "delete from dbo_Product where ProductId = @ProductId";
    
    private static final String SelectProductNameQuery =
            "select ProductId from dbo_Product where Name = @Name and ((Name2 = @Name2) or (Name2 is null and @Name2 is null))";
    
    private static final String SelectProductNameCatalogIndexQuery =
            "select Name from dbo_Product where CatalogIndex = @CatalogIndex";
    
    private static final String SelectProductCategoryQuery = 
            "select ProductId from dbo_Product where CategoryId = @CategoryId";
    
    private static final String SelectCatalogIndexQuery =
            "select ProductId from dbo_Product where CatalogIndex = @CatalogIndex";

    /**
     * Assigned once in the constructor and shared by every query and transaction in this
     * repository.
     */
    private IDbConnector _connector = null;

    public ProductRepository(RepositoryIdentity identity) throws LibraryException, Exception
    {
	// The base class receives the identity before the connector exists, so nothing in the base
	// constructor can reach _connector.
	super(identity);

	Application currentApp = Application.getInstance();
	DataBaseManager manager = DataBaseManager.getInstance(currentApp.getApplication().getApplicationContext());

	// The connector belongs to the database named in Configuration, so all reads and writes here
	// go to that one database.
	_connector = manager.getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception
    {
	DbExecuteSingleQuery query = new DbExecuteSingleQuery();
	List<DbParameter> params = new ArrayList<DbParameter>();
	// The inherited bindParameters is given the empty params list, and its returned text is run
	// together with that same list.
	String query_temp = this.bindParameters(SelectQuery, identity, params);
	query.setQueryTemplate(query_temp);
	query.setParameterList(params);
	IDataReader reader = _connector.executeReader(query);

	// Only the first row is read. When no row matches, the result is null instead of an exception.
	Product entity = reader.nextResult() ? this.createEntity(reader) : null;
	reader.close();
	return entity;
    }

    @Override
    public List<IEntityElement> getEntityList() throws Exception
    {
	List<IEntityElement> entityList = new ArrayList<IEntityElement>();
	DbExecuteSingleQuery query = new DbExecuteSingleQuery();
	// No parameters are set because the select has no placeholders. An empty table gives an empty
	// list.
	query.setQueryTemplate(SelectQuery);

	IDataReader reader = _connector.executeReader(query);

	while (reader.nextResult())
	{
	    entityList.add(this.createEntity(reader));
	}

	reader.close();

	return entityList;
    }

    private Product createEntity(IDataReader reader) throws Exception
    {
	// Ordinals are looked up by column name, so the position of a column in SelectQuery does not
	// matter. The lookups run again for every row.
	int i_ProductId = reader.getOrdinal("ProductId");
	int i_CategoryId = reader.getOrdinal("CategoryId");
	int i_TaxSale = reader.getOrdinal("TaxSale");
	int i_TaxSaleValue = reader.getOrdinal("TaxSaleValue");
	int i_TaxPurchase = reader.getOrdinal("TaxPurchase");
	int i_TaxPurchaseValue = reader.getOrdinal("TaxPurchaseValue");
	int i_ProductType = reader.getOrdinal("ProductType");
	int i_Name = reader.getOrdinal("Name");
	int i_Name2 = reader.getOrdinal("Name2");
	int i_OriginalName = reader.getOrdinal("OriginalName");
	int i_CatalogIndex = reader.getOrdinal("CatalogIndex");
	int i_TradeIndex = reader.getOrdinal("TradeIndex");
	int i_SWWKU = reader.getOrdinal("SWWKU");
	int i_PKWIU = reader.getOrdinal("PKWIU");
	int i_Localisation = reader.getOrdinal("Localisation");
	int i_StockChange = reader.getOrdinal("StockChange");
	int i_Discountable = reader.getOrdinal("Discountable");
	int i_PromoDateBeg = reader.getOrdinal("PromoDateBeg");
	int i_PromoDateEnd = reader.getOrdinal("PromoDateEnd");
	int i_PromoNetPrice = reader.getOrdinal("PromoNetPrice");
	int i_PromoGrossPrice = reader.getOrdinal("PromoGrossPrice");
	int i_PromoPriceDiscountable = reader.getOrdinal("PromoPriceDiscountable");	
	int i_Warning = reader.getOrdinal("Warning");
	int i_ShowWarning = reader.getOrdinal("ShowWarning");
	int i_Description = reader.getOrdinal("Description");
	int i_Remarks = reader.getOrdinal("Remarks");
	int i_WarehouseLock = reader.getOrdinal("WarehouseLock");
	int i_BarCode = reader.getOrdinal("BarCode");
	int i_PromoDiscountPercent = reader.getOrdinal("PromoDiscountPercent");

	// ProductId, Name, CatalogIndex and TradeIndex are read without an isDBNull check, so rows
	// read here need values in those columns.
	Integer productId = reader.getInt32(i_ProductId);
	Integer categoryId = reader.isDBNull(i_CategoryId) ? null : reader.getInt32(i_CategoryId);
	String taxSale = reader.isDBNull(i_TaxSale) ? null : reader.getString(i_TaxSale);
	BigDecimal taxSaleValue = reader.isDBNull(i_TaxSaleValue) ? null : reader.getReal(i_TaxSaleValue);
	String taxPurchase = reader.isDBNull(i_TaxPurchase) ? null : reader.getString(i_TaxPurchase);
	BigDecimal taxPurchaseValue = reader.isDBNull(i_TaxPurchaseValue) ? null : reader.getReal(i_TaxPurchaseValue);
	Integer productType = reader.isDBNull(i_ProductType) ? null : reader.getInt32(i_ProductType);
	String name = reader.getString(i_Name);
	String name2 = reader.isDBNull(i_Name2) ? null : reader.getString(i_Name2);
	String originalName = reader.isDBNull(i_OriginalName) ? null : reader.getString(i_OriginalName);
	String catalogIndex = reader.getString(i_CatalogIndex);
	String tradeIndex = reader.getString(i_TradeIndex);
	String sWWKU = reader.isDBNull(i_SWWKU) ? null : reader.getString(i_SWWKU);
	String pKWIU = reader.isDBNull(i_PKWIU) ? null : reader.getString(i_PKWIU);
	String localisation = reader.isDBNull(i_Localisation) ? null : reader.getString(i_Localisation);
	// Boolean columns that are NULL become false, while the other nullable columns stay null. An
	// entity saved again therefore writes false where the row had NULL.
	Boolean stockChange = reader.isDBNull(i_StockChange) ? false : reader.getBoolean(i_StockChange);
	Boolean discountable = reader.isDBNull(i_Discountable) ? false : reader.getBoolean(i_Discountable);
	Date promoDateBeg = reader.isDBNull(i_PromoDateBeg) ? null : reader.getDateTime(i_PromoDateBeg);
	Date promoDateEnd = reader.isDBNull(i_PromoDateEnd) ? null : reader.getDateTime(i_PromoDateEnd);
	BigDecimal promoNetPrice = reader.isDBNull(i_PromoNetPrice) ? null : reader.getReal(i_PromoNetPrice);
	BigDecimal promoGrossPrice = reader.isDBNull(i_PromoGrossPrice) ? null : reader.getReal(i_PromoGrossPrice);
	Boolean promoPriceDiscountable = reader.isDBNull(i_PromoPriceDiscountable) ? false : reader.getBoolean(i_PromoPriceDiscountable);
	String warning = reader.isDBNull(i_Warning) ? null : reader.getString(i_Warning);
	Boolean showWarning = reader.isDBNull(i_ShowWarning) ? false : reader.getBoolean(i_ShowWarning);
	String description = reader.isDBNull(i_Description) ? null : reader.getString(i_Description);
	String remarks = reader.isDBNull(i_Remarks) ? null : reader.getString(i_Remarks);
	Boolean warehouseLock = reader.isDBNull(i_WarehouseLock) ? false : reader.getBoolean(i_WarehouseLock);
	String barCode = reader.isDBNull(i_BarCode) ? null : reader.getString(i_BarCode);
	BigDecimal promoDiscountPercent = reader.isDBNull(i_PromoDiscountPercent) ? null : reader.getReal(i_PromoDiscountPercent);

	Product entity = new Product(productId, categoryId, taxSale, taxSaleValue, taxPurchase, taxPurchaseValue, productType, name, name2, originalName, catalogIndex, tradeIndex, sWWKU, pKWIU, localisation, stockChange, discountable, promoDateBeg, promoDateEnd, promoNetPrice, promoGrossPrice, promoPriceDiscountable, warning, showWarning, description, remarks, warehouseLock, barCode, promoDiscountPercent);

	// The entity is marked Unchanged so that passing it straight to modify writes nothing until
	// the caller changes its state.
	entity.setState(EntityState.Unchanged);
	return entity;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception
    {
	try
	{
	    // Every branch below runs inside this transaction, and any exception reaches the catch
	    // block, which rolls it back.
	    this._connector.beginTransaction("ProductRepository/modify");
	    // An entity that is not a Product throws ClassCastException here, and that exception is
	    // also rolled back and rethrown.
	    Product currentEntity = (Product)entity;
	    Integer productId = currentEntity.getProductId();
	    // The id is drawn from the pool before the state is checked, but only the New branch
	    // passes it on. For example, a pool value of 57 gives the new row id 57 and stores 58 as
	    // the next id.
	    if (productId == null)
	    {
		UserPoolRepository userPoolRep = new UserPoolRepository(null);
		productId = userPoolRep.getNextId(UserPoolType.Product);
		userPoolRep.setNextId(UserPoolType.Product, productId + 1);
	    }

	    switch (entity.getState())
	    {
	    // insertEntity receives the pool id separately because the entity's own id is still null
	    // at this point.
	    case New:
		entity = this.insertEntity(currentEntity, productId);
		break;
	    case Changed:
		entity = this.updateEntity(currentEntity);
		break;
	    // deleteEntity returns null, so modify returns null for a deleted product.
	    case Deleted:
		entity = this.deleteEntity(currentEntity);
		break;
	    // An Unchanged entity still gets a commit, but no statement is executed.
	    case Unchanged:
		break;
	    default:
		// Any other state raises a translated error, which the catch block below rolls back like
		// any other failure.
		throw new LibraryException(Dictionary.getInstance().translate(
			"dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobs\u0142ugiwany stan encji.", ContextType.Error));
	    }

	    this._connector.commitTransaction();

	    return entity;
	}
	catch (Exception libEx)
	{
	    // The same exception object is rethrown after the rollback, so callers see the original
	    // failure type.
	    this._connector.rollbackTransaction();
	    throw libEx;
	}
    }

    /**
     * productId is the id to store. The entity's own id is set only after the insert succeeds, so
     * a failed insert leaves the entity's id unset.
     */
    protected Product insertEntity(Product entity, int productId) throws Exception
    {
	try
	{
	    this._connector.beginTransaction("ProductRepository/insertEntity");
	    DbExecuteSingleQuery query = new DbExecuteSingleQuery();

	    query.setQueryTemplate(InsertQuery);
	    // The id is passed in explicitly because createParams takes @ProductId from its argument,
	    // not from the entity.
	    query.setParameterList(this.createParams(entity, productId));
	    
	    this._connector.executeNonQuery(query);

	    entity.setProductId(productId);
	    // The new id is written to the log at Warning level.
	    Logger.logMessage(Logger.LogType.Warning, Integer.toString(productId));
	    
	    this._connector.commitTransaction();
	    // The state is reset only after the commit, so a failed insert leaves the entity marked
	    // New.
	    entity.setState(EntityState.Unchanged);
	    return entity;
	}
	catch (Exception ex)
	{
	    // The stack trace is printed before the rollback. The exception then propagates to modify,
	    // which calls rollback again.
	    ex.printStackTrace();
	    this._connector.rollbackTransaction();
	    throw ex;
	}
    }

    protected Product updateEntity(Product entity) throws Exception
    {
	try
	{
	    this._connector.beginTransaction("ProductRepository/updateEntity");
	    // The entity's own id is used here, not the pool id that modify may have drawn. A null id
	    // throws on unboxing, and the transaction is rolled back.
	    int productId = entity.getProductId();
	    DbExecuteSingleQuery query = new DbExecuteSingleQuery();
	    query.setQueryTemplate(UpdateQuery);
	    query.setParameterList(this.createParams(entity, productId));

	    this._connector.executeNonQuery(query);
	    // The state is set to Unchanged before the commit, so the entity is already marked
	    // Unchanged when commitTransaction throws.
	    entity.setState(EntityState.Unchanged);

	    this._connector.commitTransaction();
	    return entity;
	}
	catch (Exception ex)
	{
	    this._connector.rollbackTransaction();
	    throw ex;
	}
    }

    protected Product deleteEntity(Product entity) throws Exception
    {
	DbExecuteSingleQuery query = new DbExecuteSingleQuery();
	List<DbParameter> dbparams = new ArrayList<DbParameter>();
	dbparams.add(this.createParameter("@ProductId", DbType.Integer, entity.getProductId()));
	query.setParameterList(dbparams);

	query.setQueryTemplate(DeleteQuery);
	this._connector.executeNonQuery(query);
	// Returning null tells modify's caller that the entity no longer exists.
	return null;
    }

    /**
     * Builds one parameter per placeholder in InsertQuery and UpdateQuery. Parameters are matched
     * by name, so the order of this list does not matter.
     */
    private List<DbParameter> createParams(Product entity, int productId)
    {
	List<DbParameter> params = new ArrayList<DbParameter>();
	params.add(this.createParameter("@ProductId", DbType.Integer, productId));
	params.add(this.createParameter("@CategoryId", DbType.Integer, entity.getCategoryId()));
	params.add(this.createParameter("@TaxSale", DbType.Text, entity.getTaxSale()));
	// Decimal values such as tax and promotional prices are bound as DbType.Text, and boolean
	// flags further down are bound as DbType.Integer.
	params.add(this.createParameter("@TaxSaleValue", DbType.Text, entity.getTaxSaleValue()));
	params.add(this.createParameter("@TaxPurchase", DbType.Text, entity.getTaxPurchase()));
	params.add(this.createParameter("@TaxPurchaseValue", DbType.Text, entity.getTaxPurchaseValue()));
	params.add(this.createParameter("@ProductType", DbType.Integer, entity.getProductType()));
	params.add(this.createParameter("@Name", DbType.Text, entity.getName()));
	params.add(this.createParameter("@Name2", DbType.Text, entity.getName2()));
	params.add(this.createParameter("@OriginalName", DbType.Text, entity.getOriginalName()));
	params.add(this.createParameter("@CatalogIndex", DbType.Text, entity.getCatalogIndex()));
	params.add(this.createParameter("@TradeIndex", DbType.Text, entity.getTradeIndex()));
	params.add(this.createParameter("@SWWKU", DbType.Text, entity.getSWWKU()));
	params.add(this.createParameter("@PKWIU", DbType.Text, entity.getPKWIU()));
	params.add(this.createParameter("@Localisation", DbType.Text, entity.getLocalisation()));
	params.add(this.createParameter("@StockChange", DbType.Integer, entity.isStockChange()));
	params.add(this.createParameter("@Discountable", DbType.Integer, entity.isDiscountable()));
	params.add(this.createParameter("@PromoDateBeg", DbType.DateTime, entity.getPromoDateBeg()));
	params.add(this.createParameter("@PromoDateEnd", DbType.DateTime, entity.getPromoDateEnd()));
	params.add(this.createParameter("@PromoNetPrice", DbType.Text, entity.getPromoNetPrice()));
	params.add(this.createParameter("@PromoGrossPrice", DbType.Text, entity.getPromoGrossPrice()));
	params.add(this.createParameter("@PromoPriceDiscountable", DbType.Integer, entity.isPromoPriceDiscountable()));
	params.add(this.createParameter("@Warning", DbType.Text, entity.getWarning()));
	params.add(this.createParameter("@ShowWarning", DbType.Integer, entity.getShowWarning()));
	params.add(this.createParameter("@Description", DbType.Text, entity.getDescription()));
	params.add(this.createParameter("@Remarks", DbType.Text, entity.getRemarks()));
	params.add(this.createParameter("@WarehouseLock", DbType.Integer, entity.getWarehouseLock()));
	params.add(this.createParameter("@BarCode", DbType.Text, entity.getBarCode()));
	params.add(this.createParameter("@PromoDiscountPercent", DbType.Text, entity.getPromoDiscountPercent()));

	return params;
    }
    
    /**
     * Returns the Name of the first product with this catalog index. When no row matches, the
     * initial empty value is returned.
     */
    public String ProductNameCatalogIndex(String catalogIndex) throws LibraryException
    {
        DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();
        List<DbParameter> dbParameter = new ArrayList<DbParameter>();

        dbParameter.add(this.createParameter("@CatalogIndex", DbType.Text, catalogIndex));
        dbQuery.setParameterList(dbParameter);

        dbQuery.setQueryTemplate(SelectProductNameCatalogIndexQuery);

        String productName = "";

        // executeScalar gives the first column of the first row, so only one name is returned even
        // if several products share the index.
        Object nameValue = this._connector.executeScalar(dbQuery);

        if(nameValue != null)
        {
            productName =  (String)nameValue;
        }

        return productName;
    }
    
    /**
     * Looks only at the ProductId of the first row with this catalog index; 0 means no row was
     * found. With a null productId that id is returned. Otherwise it is returned only when a
     * different product holds the index, so a product's own index does not count.
     */
    public Integer isCatalogIndexExist(String catalogIndex, Integer productId) throws LibraryException
    {
        Integer result = 0;

        DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();
        List<DbParameter> dbParameter = new ArrayList<DbParameter>();

        dbParameter.add(this.createParameter("@CatalogIndex", DbType.Text, catalogIndex));
        dbQuery.setParameterList(dbParameter);

        dbQuery.setQueryTemplate(SelectCatalogIndexQuery);

        Object productIdValue = this._connector.executeScalar(dbQuery);

        if(productIdValue != null)
        {
        	// The cast assumes the connector returns ProductId as an Integer.
        	Integer exixstingProductId =  (Integer)productIdValue;

        	if (productId == null)
        	{
        	    result = exixstingProductId;
        	}
        	else
        	{
	            // equals compares the values of the two boxed Integers. With ==, equal ids could
	            // still compare as different objects. For example, existing id 42 with productId
	            // 42 gives 0, and with productId 7 gives 42.
	            if (!exixstingProductId.equals(productId))
	            {
	        	result = exixstingProductId;
	            }
	    }
    }
            
    return result;
    }
    
    /**
     * Returns true when any product other than productId is in the category. With a null
     * productId, any product at all counts.
     */
    public boolean isExistProductWithCategory(Integer categoryId, Integer productId) throws LibraryException
    {
	DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();
	List<DbParameter> dbParameter = new ArrayList<DbParameter>();

	dbParameter.add(this.createParameter("@CategoryId", DbType.Integer, categoryId));
	dbQuery.setParameterList(dbParameter);

	dbQuery.setQueryTemplate(SelectProductCategoryQuery);

	IDataReader reader = this._connector.executeReader(dbQuery);
	boolean exist = false;

	// Rows are scanned until one belongs to another product. For example, rows 5 and 9 with
	// productId 5: row 5 sets false, then row 9 sets true and the loop stops, so the result is
	// true. If only row 5 exists, the result is false.
	while (reader.nextResult())
	{
	    int i_ProductId = reader.getOrdinal("ProductId");
	    int rowProductId = reader.getInt32(i_ProductId);

	    exist = true;
	    if (productId != null)
	    {
		// This compares numeric values, because productId is unboxed to match the int
		// rowProductId.
		if (rowProductId == productId)
		{
		    exist = false;
		}
	    }
	    else
	    {
		// With no productId to exclude, the first row found decides the result.
		exist = true;
	    }

	    if (exist)
	    {
		break;
	    }

	}

	// The reader is closed after an early break as well as after a full scan.
	reader.close();
	return exist;
    }

    /**
     * Works like isExistProductWithCategory, but matches on the name pair, with a null name2
     * matching products that have no second name.
     */
    public boolean isProductNameExist(String name, String name2, Integer productId) throws LibraryException
    {
	DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();
	List<DbParameter> dbParameter = new ArrayList<DbParameter>();

	dbParameter.add(this.createParameter("@Name", DbType.Text, name));	
	dbParameter.add(this.createParameter("@Name2", DbType.Text, name2));
	dbQuery.setParameterList(dbParameter);

	dbQuery.setQueryTemplate(SelectProductNameQuery);

	IDataReader reader = this._connector.executeReader(dbQuery);
	boolean exist = false;

	// The first row that belongs to a different product ends the scan with true. A match on the
	// product itself alone gives false.
	while (reader.nextResult())
	{
	    int i_ProductId = reader.getOrdinal("ProductId");
	    int rowProductId = reader.getInt32(i_ProductId);

	    exist = true;
	    if (productId != null)
	    {
		if (rowProductId == productId)
		{
		    exist = false;
		}
	    }
	    else
	    {
		exist = true;
	    }

	    if (exist)
	    {
		break;
	    }

	}

	reader.close();
	return exist;
    }
}
