/*
 * Stores the lines of a financial document in dbo_FinancialDocDetail, each paying an amount
 * against a trade document, a bill or both. Loading can also fetch the linked trade document and
 * bill when the caller asks for the FinancialDocument context. modify() first gives a detail with
 * no id the next number from the user pool. It then inserts, updates or deletes by entity state.
 * Each of these writes pushes the change in amount to the linked documents through AddPayment and
 * persist, and all of this runs in transactions on _connector.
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
import pl.zallatia.android.wapromobile.entity.document.Bill;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentDetail;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;
import pl.zallatia.android.wapromobile.utils.Cloner;

public class FinancialDocDetailRepository extends BaseDbEntityRepository<EntityElement>
{
	/**
	 * No WHERE clause here; find() adds the filter from the identity through bindParameters.
	 */
	private static final String SelectQuery =
			"SELECT " +
					"FinDocDetailId, " +
					"FinDocId, " +
					"BillId, " +
					"DocumentId, " +
					"Amount, " +
					"Title, " +
					"CurrencyAmount, " +
					"CurrencySymbol, " +
					"CurrencyConverter " +
					"FROM dbo_FinancialDocDetail";

	private static final String SelectCollectionQuery =
			"SELECT " +
						"FinDocDetailId, " +
						"FinDocId, " +
						"BillId, " +
						"DocumentId, " +
						"Amount, " +
						"Title, " +
						"CurrencyAmount, " +
						"CurrencySymbol, " +
						"CurrencyConverter " +
						"FROM dbo_FinancialDocDetail " +
						"WHERE FinDocId=@FinDocId";

	/**
	 * The three currency columns are not in this statement, so an update keeps the currency values
	 * written at insert even though createParams binds them.
	 */
	private static final String UpdateQuery =
			"update dbo_FinancialDocDetail set " +
						"FinDocId=@FinDocId, " +
						"BillId=@BillId, " +
						"DocumentId=@DocumentId, " +
						"Amount=@Amount, " +
						"Title=@Title " +
						"WHERE FinDocDetailId=@FinDocDetailId ";

	private static final String InsertQuery =
			"INSERT INTO dbo_FinancialDocDetail (FinDocDetailId, FinDocId, BillId, DocumentId, Amount, Title, CurrencyAmount, CurrencySymbol, CurrencyConverter) " +
					"values (@FinDocDetailId, @FinDocId, @BillId, @DocumentId, @Amount, @Title, @CurrencyAmount, @CurrencySymbol, @CurrencyConverter)";

	private static final String DeleteQuery = "DELETE FROM dbo_FinancialDocDetail WHERE FinDocDetailId=@FinDocDetailId";

	/**
	 * Used by getFinancialDocumentId to find which financial document a bill is paid from.
	 */
	private static final String SelectMinIdQuery = "SELECT min(FinDocId) FROM dbo_FinancialDocDetail WHERE BillId=@BillId";

	private IDbConnector _connector = null;

	public FinancialDocDetailRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception
	  {
	    super(repositoryIdentity);
	    _connector =
	    		DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(
	            Configuration.getDatabaseName()).getDbConnector();
	  }

	  /**
	   * Loads only the detail row, with no linked trade document or bill.
	   */
	  @Override
	  public EntityElement find(EntityIdentity identity) throws Exception
	  {
	    return find(identity, DocumentContextType.NoContext);
	  }

	  /**
	   * Only the first matching row is used; with no match the result is null and no related
	   * document is loaded.
	   */
	  public EntityElement find(EntityIdentity identity, DocumentContextType contextType) throws Exception
	  {
	    DbExecuteSingleQuery executeDbQuery = new DbExecuteSingleQuery();
	    ArrayList<DbParameter> parameters = new ArrayList<DbParameter>();
	    String preparedQuery = bindParameters(SelectQuery, identity, parameters);
	    executeDbQuery.setQueryTemplate(preparedQuery);
	    executeDbQuery.setParameterList(parameters);

	    IDataReader dataReader = _connector.executeReader(executeDbQuery);
	    FinancialDocumentDetail financialDocumentDetail = null;
	    if (dataReader.nextResult())
	    {
	      financialDocumentDetail = createEntity(dataReader);      

	      if (contextType != DocumentContextType.NoContext)
	      {
	        // Both flags come from the same test, so the FinancialDocument context loads the trade
	        // document and the bill together, and every other context loads neither.
	        boolean loadTradeDocument = contextType == DocumentContextType.FinancialDocument;
	        boolean loadBillDocument = contextType == DocumentContextType.FinancialDocument;
	        if (loadTradeDocument)
	        {
	          loadTradeDocument(financialDocumentDetail, contextType);
	        }
	        if (loadBillDocument)
	        {
	          loadBillDocument(financialDocumentDetail, contextType);
	        }
	      }
        // Set again after the related documents are attached, so the returned detail reads as
        // Unchanged.
        financialDocumentDetail.setState(EntityState.Unchanged);
	    }
	    dataReader.close();

	    return financialDocumentDetail;
	  }
	  
	  /**
	   * A detail with no DocumentId gets no trade document, and modifySourceDocument then skips
	   * it.
	   */
	  private void loadTradeDocument(FinancialDocumentDetail financialDocDetail, DocumentContextType contextType) throws Exception 
	  {
		  if (financialDocDetail.getDocumentId() != null)
		  {
			  // Document.find is given the same context, so the linked document is loaded at the
			  // level the caller chose.
			  financialDocDetail.setTradeDocument(Document.find(financialDocDetail.getDocumentId(), contextType));
		  }
	  }
	  
	  /**
	   * A detail with no BillId gets no bill, and modifyBillDocument then skips it.
	   */
	  private void loadBillDocument(FinancialDocumentDetail financialDocDetail, DocumentContextType contextType) throws Exception 
	  {
		  if (financialDocDetail.getBillId() != null)
		  {
			  financialDocDetail.setBill(Bill.find(financialDocDetail.getBillId(), contextType));
		  }
	  }

	  private IDataReader prepareCollectionDataReader(int financialDocumentId) throws LibraryException
	  {
		DbExecuteSingleQuery executeDbQuery = new DbExecuteSingleQuery();

		List<DbParameter> parameters = new ArrayList<DbParameter>();

		parameters.add(createParameter("@FinDocId", DbType.Integer, financialDocumentId));
		executeDbQuery.setQueryTemplate(SelectCollectionQuery);
		executeDbQuery.setParameterList(parameters);

		return _connector.executeReader(executeDbQuery);
	  }

	  /**
	   * Each row goes through the same context rules as find(); a document with no lines gives an
	   * empty list.
	   */
	  public List<FinancialDocumentDetail> loadDocumentDetailCollection(int financialDocumentId, DocumentContextType contextType) throws Exception
	  {
		List<FinancialDocumentDetail> financialDocumentDetailCollection = new ArrayList<FinancialDocumentDetail>();
		FinancialDocumentDetail financialDocumentDetail = null;
		IDataReader dataReader = prepareCollectionDataReader(financialDocumentId);
		// Related documents are loaded while the reader is still open, so each Document.find or
		// Bill.find runs with this reader not yet closed.
		while (dataReader.nextResult())
		{
		  financialDocumentDetail = createEntity(dataReader);
		  if (contextType != DocumentContextType.NoContext)
		  {
			  boolean loadTradeDocument = contextType == DocumentContextType.FinancialDocument;
			  boolean loadBillDocument = contextType == DocumentContextType.FinancialDocument;
		      if (loadTradeDocument)
		      {
		    	  loadTradeDocument(financialDocumentDetail, contextType);
		      }
		      if (loadBillDocument)
		      {
		    	  loadBillDocument(financialDocumentDetail, contextType);
		      }
		  }		  
		  financialDocumentDetailCollection.add(financialDocumentDetail);
		}
		dataReader.close();

		return financialDocumentDetailCollection;
	  }
	  
 	/**
 	 * Columns are looked up by name; the two ids and Amount are read without a null check, while
 	 * BillId, DocumentId, Title and the three currency columns may be SQL NULL and become Java
 	 * null.
 	 */
 	private FinancialDocumentDetail createEntity(IDataReader dataReader)
    {
		  int billIdIndex = dataReader.getOrdinal("BillId");
	      int documentIdIndex = dataReader.getOrdinal("DocumentId");
	      int titleIndex = dataReader.getOrdinal("Title");
	      int currencyAmountIndex = dataReader.getOrdinal("CurrencyAmount");
	      int currencySymbolIndex = dataReader.getOrdinal("CurrencySymbol");
	      int currencyConverterIndex = dataReader.getOrdinal("CurrencyConverter");
	      
	      int financialDocumentDetailIdIndex = dataReader.getOrdinal("FinDocDetailId");
	      int financialDocumentIdIndex = dataReader.getOrdinal("FinDocId");
	      int amountIndex = dataReader.getOrdinal("Amount");
	      
	      Integer financialDocumentDetailId = dataReader.getInt32(financialDocumentDetailIdIndex);
	      Integer financialDocumentId = dataReader.getInt32(financialDocumentIdIndex);
          Integer billId = dataReader.isDBNull(billIdIndex) ? null : dataReader.getInt32(billIdIndex);
          Integer documentId = dataReader.isDBNull(documentIdIndex) ? null : dataReader.getInt32(documentIdIndex);
          BigDecimal amount = dataReader.getReal(amountIndex);

          String title = dataReader.isDBNull(titleIndex) ? null : dataReader.getString(titleIndex);
          
          BigDecimal financialCurrencyAmount = dataReader.isDBNull(currencyAmountIndex) ? null : dataReader.getReal(currencyAmountIndex);
          String financialCurrencySymbol = dataReader.isDBNull(currencySymbolIndex) ? null : dataReader.getString(currencySymbolIndex);
          BigDecimal financialCurrencyConverter = dataReader.isDBNull(currencyConverterIndex) ? null : dataReader.getReal(currencyConverterIndex);

          FinancialDocumentDetail financialDocumentDetail = 
        		  new FinancialDocumentDetail(financialDocumentDetailId, financialDocumentId, billId, documentId, amount, title, 
        				  financialCurrencyAmount, financialCurrencySymbol, financialCurrencyConverter);
          financialDocumentDetail.setState(EntityState.Unchanged);

          return financialDocumentDetail;
    }

	/**
	 * A single transaction wraps id allocation and the write, so a failure in either one rolls
	 * back both before the exception is rethrown.
	 */
	@Override
	public EntityElement modify(EntityElement entityElement) throws Exception
	{
		try
		{
			_connector.beginTransaction("FinancialDocDetailRepository/modify");

			FinancialDocumentDetail findDocumentDetail = ((FinancialDocumentDetail)entityElement);
			// Any detail without an id gets one, whatever its state; for example, a pool value of
			// 57 gives the detail id 57 and stores 58 as the next id.
			if (findDocumentDetail.getFinDocDetailId() == null)
			{
				UserPoolRepository repository = new UserPoolRepository(null);
				Integer finDocDetailNr = repository.getNextId(UserPoolType.FinDocDetail);
				repository.setNextId(UserPoolType.FinDocDetail, finDocDetailNr + 1);
				findDocumentDetail.setFinDocDetailId(finDocDetailNr);
			}

			switch (entityElement.getState())
			{
				case New:
					entityElement = insertEntity((FinancialDocumentDetail) entityElement);
				break;
				case Changed:
					entityElement = updateEntity((FinancialDocumentDetail) entityElement);
				break;
				case Deleted:
					entityElement = deleteEntity((FinancialDocumentDetail) entityElement);
				break;
				case Unchanged:
				break;
				default:
				{
					throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658",
							"Nieobsługiwany stan encji.", ContextType.Error));
				}
			}

			_connector.commitTransaction();

		} catch (Exception e)
		{
			_connector.rollbackTransaction();
			throw e;
		}

		return entityElement;
	}
	
	/**
	 * Moves the trade document's paid amount by the change in this line, taken from its previous
	 * amount; it does nothing when no trade document was attached while loading.
	 */
	private void modifySourceDocument(FinancialDocumentDetail detail) throws Exception
	{
		if (detail.getTradeDocument() != null)
		{
			BigDecimal tempAmount = Cloner.clone(detail.getAmount());
			BigDecimal prevAmount = Cloner.clone(detail.getPrevAmount());
			// Worked example: previous 100 and new 150 add 50; previous 100 and new 80 add -20; a
			// deleted line with previous 100 adds -100, taking back what it had paid.
			tempAmount = detail.getState() == EntityState.Deleted ? prevAmount.multiply(new BigDecimal(-1), MathContext.DECIMAL128) : (tempAmount.subtract(prevAmount, MathContext.DECIMAL128));
			// The trade document is saved at once, so its paid amount follows this row within the
			// same call.
			detail.getTradeDocument().AddPayment(tempAmount);		  
			detail.getTradeDocument().persist();
		}
	}
	
	/**
	 * Applies to the linked bill the same change-in-amount rule that modifySourceDocument applies
	 * to the trade document.
	 */
	private void modifyBillDocument(FinancialDocumentDetail detail) throws Exception
	{
		Bill bill = detail.getBill();
		if (bill != null)
		{			  
			BigDecimal tempAmount = Cloner.clone(detail.getAmount());
			BigDecimal prevAmount = Cloner.clone(detail.getPrevAmount());
			tempAmount = detail.getState() == EntityState.Deleted ? prevAmount.multiply(new BigDecimal(-1), MathContext.DECIMAL128) : (tempAmount.subtract(prevAmount, MathContext.DECIMAL128));
			bill.AddPayment(tempAmount);
			bill.persist();
		}
	}

	/**
	 * The row is inserted first and the linked bill and trade document are adjusted after it, all
	 * inside this transaction.
	 */
	private EntityElement insertEntity(FinancialDocumentDetail financialDocumentDetail) throws Exception
	{
		try
		{
			_connector.beginTransaction("FinancialDocDetailRepository/insertEntity");

			DbExecuteSingleQuery executeDbQuery = new DbExecuteSingleQuery();

			executeDbQuery.setQueryTemplate(InsertQuery);
			executeDbQuery.setParameterList(createParams(financialDocumentDetail));

			_connector.executeNonQuery(executeDbQuery);
			
			// On insert the bill is adjusted before the trade document, while update and delete
			// take the reverse order.
			modifyBillDocument(financialDocumentDetail);
			modifySourceDocument(financialDocumentDetail);

			// The state is set before the commit, so if the commit throws, the entity stays marked
			// Unchanged.
			financialDocumentDetail.setState(EntityState.Unchanged);
			_connector.commitTransaction();
		} catch (Exception e)
		{
			_connector.rollbackTransaction();
			throw e;
		}

		return financialDocumentDetail;
	}

	/**
	 * The UPDATE runs first and then the payments of both linked documents move by the amount
	 * change.
	 */
	private EntityElement updateEntity(FinancialDocumentDetail financialDocumentDetail) throws Exception
	{
		try
		{
			_connector.beginTransaction("FinancialDocDetailRepository/updateEntity");
			DbExecuteSingleQuery executeDbQuery = new DbExecuteSingleQuery();

			executeDbQuery.setQueryTemplate(UpdateQuery);
			executeDbQuery.setParameterList(createParams(financialDocumentDetail));

			_connector.executeNonQuery(executeDbQuery);
			
			modifySourceDocument(financialDocumentDetail);
			modifyBillDocument(financialDocumentDetail);

			financialDocumentDetail.setState(EntityState.Unchanged);
			_connector.commitTransaction();
		} catch (Exception e)
		{
			_connector.rollbackTransaction();
			throw e;
		}

		return financialDocumentDetail;
	}

	/**
	 * Payments are taken back before the DELETE, so a failure in either persist skips the DELETE
	 * and triggers the rollback.
	 */
	private EntityElement deleteEntity(FinancialDocumentDetail financialDocumentDetail) throws Exception
	{
		try
		{
			_connector.beginTransaction("FinancialDocDetailRepository/deleteEntity");
			
			modifySourceDocument(financialDocumentDetail);
			modifyBillDocument(financialDocumentDetail);

			DbExecuteSingleQuery executeDbQuery = new DbExecuteSingleQuery();

			List<DbParameter> parameters = new ArrayList<DbParameter>();

			// Only the detail id is bound, because DeleteQuery filters on it alone.
			parameters.add(createParameter("@FinDocDetailId", DbType.Integer, financialDocumentDetail.getFinDocDetailId()));

			executeDbQuery.setParameterList(parameters);
			executeDbQuery.setQueryTemplate(DeleteQuery);

			_connector.executeNonQuery(executeDbQuery);
			_connector.commitTransaction();

			// A deleted detail has no entity left, so modify() returns null for the Deleted case.
			return null;
		} catch (Exception e)
		{
			_connector.rollbackTransaction();
			throw e;
		}
	}

	/**
	 * Binds all nine parameters of InsertQuery, which also cover every placeholder of UpdateQuery;
	 * money values and the currency converter are bound with DbType.Text.
	 */
	private List<DbParameter> createParams(FinancialDocumentDetail financialDocumentDetail)
	{

		List<DbParameter> parameters = new ArrayList<DbParameter>();

		parameters.add(createParameter("@FinDocDetailId", DbType.Integer, financialDocumentDetail.getFinDocDetailId()));
		parameters.add(createParameter("@FinDocId", DbType.Integer, financialDocumentDetail.getFinDocId()));
		parameters.add(createParameter("@BillId", DbType.Integer, financialDocumentDetail.getBillId()));
		parameters.add(createParameter("@DocumentId", DbType.Integer, financialDocumentDetail.getDocumentId()));
		parameters.add(createParameter("@Amount", DbType.Text, financialDocumentDetail.getAmount()));
		parameters.add(createParameter("@Title", DbType.Text, financialDocumentDetail.getTitle()));
		
		parameters.add(createParameter("@CurrencyAmount", DbType.Text, financialDocumentDetail.getCurrencyAmount()));
		parameters.add(createParameter("@CurrencySymbol", DbType.Text, financialDocumentDetail.getCurrencySymbol()));
		parameters.add(createParameter("@CurrencyConverter", DbType.Text, financialDocumentDetail.getCurrencyConverter()));

		return parameters;
	}
	
	/**
	 * Returns the lowest FinDocId linked to the bill, or 0 when no row matches (min() then gives
	 * SQL NULL).
	 */
	public int getFinancialDocumentId(int billId) throws LibraryException
	{
		DbExecuteSingleQuery executeDbQuery = new DbExecuteSingleQuery();

		List<DbParameter> parameters = new ArrayList<DbParameter>();

		parameters.add(createParameter("@BillId", DbType.Integer, billId));

		executeDbQuery.setParameterList(parameters);
		executeDbQuery.setQueryTemplate(SelectMinIdQuery);

		// executeScalar returns an Object; the cast assumes the min() result arrives as an Integer
		// or as null.
		Integer finDocId = (Integer)_connector.executeScalar(executeDbQuery);
		return finDocId != null ? finDocId : 0;
	}

}
