/*
 * Reads and writes the per-tax-code totals of a trade document (net, tax and gross amounts) in the
 * dbo_DocumentTax table. Rows are turned into DocumentTax entities that are marked Unchanged when
 * loaded. modify() runs the insert, update or delete chosen by the entity's state inside a
 * transaction on the shared _connector. Each write helper also opens its own labelled transaction.
 * A row is keyed by the pair DocumentId and TaxCode, so a document holds at most one row per tax
 * code in this code's writes.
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
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentTax;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class DocumentTaxRepository extends BaseDbEntityRepository<EntityElement> {

	/**
	 * Has no WHERE clause of its own; find() adds the filter through bindParameters from the given
	 * identity, and this query selects every column that createEntity reads.
	 */
	private static final String SelectQuery = "SELECT DocumentId, TaxCode, WorthNet, WorthTax, WorthGross " + "FROM dbo_DocumentTax";

	private static final String SelectCollectionQuery = "SELECT DocumentId, TaxCode, WorthNet, WorthTax, WorthGross "
			+ "FROM dbo_DocumentTax " + "WHERE DocumentId = @DocumentId";

	/**
	 * Only the three amounts change; DocumentId and TaxCode act as the key and are never
	 * rewritten, so moving a row to another tax code needs a delete and an insert.
	 */
	private static final String UpdateQuery = "update dbo_DocumentTax "
			+ "set WorthNet = @WorthNet, WorthTax = @WorthTax, WorthGross = @WorthGross "
			+ "where DocumentId = @DocumentId and TaxCode = @TaxCode";

	private static final String InsertQuery = "INSERT INTO dbo_DocumentTax( DocumentId, TaxCode, WorthNet, WorthTax, WorthGross) "
			+ "VALUES( @DocumentId, @TaxCode, @WorthNet, @WorthTax, @WorthGross )";

	private static final String DeleteQuery = "DELETE FROM dbo_DocumentTax "
			+ "WHERE DocumentId = @DocumentId AND TaxCode = @TaxCode";

	/**
	 * Set once in the constructor and used by every query and transaction in this class.
	 */
	private IDbConnector _connector = null;

	public DocumentTaxRepository(RepositoryIdentity identity) throws LibraryException, Exception {
		super(identity);
		this._connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	/**
	 * Columns are looked up by name, so the order of columns in the SELECT does not matter;
	 * DocumentId and TaxCode are read without a null check, while the three amounts may be SQL
	 * NULL and become Java null.
	 */
	private DocumentTax createEntity(IDataReader dataReader) {
		int documentIdIndex = dataReader.getOrdinal("DocumentId");
		int taxCodeIndex = dataReader.getOrdinal("TaxCode");
		int worthNetIndex = dataReader.getOrdinal("WorthNet");
		int worthTaxIndex = dataReader.getOrdinal("WorthTax");
		int worthGrossIndex = dataReader.getOrdinal("WorthGross");

		Integer documentId = dataReader.getInt32(documentIdIndex);
		String taxCode = dataReader.getString(taxCodeIndex);

		BigDecimal worthNet = dataReader.isDBNull(worthNetIndex) ? null : dataReader.getReal(worthNetIndex);
		BigDecimal worthTax = dataReader.isDBNull(worthTaxIndex) ? null : dataReader.getReal(worthTaxIndex);
		BigDecimal worthGross = dataReader.isDBNull(worthGrossIndex) ? null : dataReader.getReal(worthGrossIndex);

		DocumentTax documentTax = new DocumentTax(documentId, taxCode, worthNet, worthTax, worthGross);
		// Freshly read rows match the database, so modify() will skip them until the caller
		// changes the state.
		documentTax.setState(EntityState.Unchanged);

		return documentTax;
	}

	/**
	 * Builds all five parameters used by InsertQuery and UpdateQuery; the amounts are bound with
	 * DbType.Text and not as a numeric type.
	 */
	private List<DbParameter> createParams(DocumentTax documentTax) {

		List<DbParameter> parameters = new ArrayList<DbParameter>();

		parameters.add(createParameter("@DocumentId", DbType.Integer, documentTax.getDocumentId()));
		parameters.add(createParameter("@TaxCode", DbType.Text, documentTax.getTaxCode()));
		parameters.add(createParameter("@WorthNet", DbType.Text, documentTax.getWorthNet()));
		parameters.add(createParameter("@WorthTax", DbType.Text, documentTax.getWorthTax()));
		parameters.add(createParameter("@WorthGross", DbType.Text, documentTax.getWorthGross()));

		return parameters;
	}

	private IDataReader prepareCollectionDataReader(int documentId) throws LibraryException {

		DbExecuteSingleQuery executeDbQuery = new DbExecuteSingleQuery();

		List<DbParameter> parameters = new ArrayList<DbParameter>();

		parameters.add(createParameter("@DocumentId", DbType.Integer, documentId));
		executeDbQuery.setQueryTemplate(SelectCollectionQuery);
		executeDbQuery.setParameterList(parameters);

		// The reader is returned open; the caller must walk it and close it.
		IDataReader dataReader = _connector.executeReader(executeDbQuery);
		return dataReader;
	}

	@Override
	public EntityElement find(EntityIdentity entityElementIdentity) throws Exception {

		DbExecuteSingleQuery executeDbQuery = new DbExecuteSingleQuery();

		ArrayList<DbParameter> parameters = new ArrayList<DbParameter>();

		// bindParameters takes the WHERE filter from the identity and fills the parameter list
		// that goes with the returned query text.
		String preparedQuery = bindParameters(SelectQuery, entityElementIdentity, parameters);

		executeDbQuery.setQueryTemplate(preparedQuery);
		executeDbQuery.setParameterList(parameters);

		IDataReader dataReader = _connector.executeReader(executeDbQuery);

		DocumentTax documentTax = null;
		// Only the first matching row is turned into an entity; with no match the method returns
		// null.
		if (dataReader.nextResult()) {
			documentTax = createEntity(dataReader);
		}
		dataReader.close();

		return documentTax;
	}

	@Override
	public EntityElement modify(EntityElement entityElement) throws Exception {
		try {
			_connector.beginTransaction("DocumentTaxRepository/modify");

			// Dispatch on state: New inserts, Changed updates, Deleted deletes and yields null,
			// Unchanged writes nothing but still commits the empty transaction.
			switch (entityElement.getState()) {
			case New:
				entityElement = insertEntity((DocumentTax) entityElement);
				break;
			case Changed:
				entityElement = updateEntity((DocumentTax) entityElement);
				break;
			case Deleted:
				entityElement = deleteEntity((DocumentTax) entityElement);
				break;
			case Unchanged:
				break;
			default: {
				throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658",
						"Nieobsługiwany stan encji.", ContextType.Error));
			}
			}

			_connector.commitTransaction();

		} catch (Exception e) {
			// Any failure, including one already rolled back inside a helper, rolls back this
			// outer transaction too and is rethrown unchanged.
			_connector.rollbackTransaction();
			throw e;
		}
		return entityElement;

	}

	private EntityElement insertEntity(DocumentTax documentTax) throws Exception {

		try {
			_connector.beginTransaction("DocumentTaxRepository/insertEntity");
			DbExecuteSingleQuery executeDbQuery = new DbExecuteSingleQuery();

			executeDbQuery.setQueryTemplate(InsertQuery);
			executeDbQuery.setParameterList(createParams(documentTax));

			_connector.executeNonQuery(executeDbQuery);
			_connector.commitTransaction();

			// Marking the entity Unchanged only after a successful commit keeps a failed insert in
			// state New, so it can be retried.
			documentTax.setState(EntityState.Unchanged);
		} catch (Exception e) {
			_connector.rollbackTransaction();
			throw e;
		}

		return documentTax;
	}

	private EntityElement updateEntity(DocumentTax documentTax) throws Exception {
		try {
			_connector.beginTransaction("DocumentTaxRepository/updateEntity");
			DbExecuteSingleQuery executeDbQuery = new DbExecuteSingleQuery();

			executeDbQuery.setQueryTemplate(UpdateQuery);
			executeDbQuery.setParameterList(createParams(documentTax));

			_connector.executeNonQuery(executeDbQuery);
			_connector.commitTransaction();

			documentTax.setState(EntityState.Unchanged);
		} catch (Exception e) {
			_connector.rollbackTransaction();
			throw e;
		}

		return documentTax;
	}

	/**
	 * Only the key pair is bound, because DeleteQuery needs no amounts.
	 */
	private EntityElement deleteEntity(DocumentTax documentTax) throws Exception {
		try {
			_connector.beginTransaction("DocumentTaxRepository/deleteEntity");
			DbExecuteSingleQuery executeDbQuery = new DbExecuteSingleQuery();

			List<DbParameter> parameters = new ArrayList<DbParameter>();

			parameters.add(createParameter("@DocumentId", DbType.Integer, documentTax.getDocumentId()));
			parameters.add(createParameter("@TaxCode", DbType.Text, documentTax.getTaxCode()));

			executeDbQuery.setParameterList(parameters);
			executeDbQuery.setQueryTemplate(DeleteQuery);

			_connector.executeNonQuery(executeDbQuery);
			_connector.commitTransaction();

			// A deleted row has no entity left, so modify() returns null for the Deleted case.
			return null;
		} catch (Exception e) {
			_connector.rollbackTransaction();
			throw e;
		}
	}

	public List<DocumentTax> loadDocumentTaxCollection(Document document) throws Exception {

		List<DocumentTax> documentTaxCollection = new ArrayList<DocumentTax>();
		IDataReader dataReader = prepareCollectionDataReader(document.getDocumentId());

		// Every row for the document becomes one entity; a document with no tax rows gives an
		// empty list, never null.
		while (dataReader.nextResult()) {
			DocumentTax documentTax = createEntity(dataReader);
			documentTaxCollection.add(documentTax);
		}
		dataReader.close();

		return documentTaxCollection;
	}
}
