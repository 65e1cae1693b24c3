/*
 * Reads and writes product categories in dbo_ProductCategory through one connector set up in the
 * constructor. createEntity maps a reader row to an Unchanged entity and feeds find, getEntityList
 * and the two SparseArray loaders, which key categories by id. modify wraps each change in a
 * transaction and draws an id from the ProductCategory pool when the entity has none. It then
 * dispatches on the entity state to insertEntity, updateEntity or deleteEntity, which bind their
 * values through createParams or an inline list.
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

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductCategory;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

public class ProductCategoryRepository extends BaseDbEntityRepository<EntityElement> {

	/**
	 * The named @ placeholders are matched against the parameter lists built in createParams and
	 * deleteEntity.
	 */
	private static final String SelectQuery = "select CategoryId, Name from dbo_ProductCategory";
	private static final String InsertQuery = "insert into dbo_ProductCategory (CategoryId, Name) values (@CategoryId, @Name)";
	private static final String UpdateQuery = "update dbo_ProductCategory set Name = @Name where CategoryId = @CategoryId";
	private static final String DeleteQuery = "delete from dbo_ProductCategory where CategoryId = @CategoryId";

	/**
	 * Set once by the constructor and shared by every query and transaction below.
	 */
	private IDbConnector _connector = null;

	public ProductCategoryRepository(RepositoryIdentity iden)
			throws LibraryException, Exception {
		super(iden);
		Context context = Application.getInstance().getApplication().getApplicationContext();
		_connector = DataBaseManager.getInstance(context).getDbManager( Configuration.getDatabaseName()).getDbConnector();
	}

	/**
	 * Looks up both columns by name and marks the entity Unchanged because it mirrors the stored
	 * row.
	 */
	private ProductCategory createEntity(IDataReader reader) throws Exception {
		int categoryIdOrdinal = reader.getOrdinal("CategoryId");
		int nameOrdinal = reader.getOrdinal("Name");

		Integer categoryId = reader.getInt32(categoryIdOrdinal);
		String name = reader.getString(nameOrdinal);

		ProductCategory entity = new ProductCategory(categoryId, name);
		entity.setState(EntityState.Unchanged);
		return entity;
	}

	/**
	 * bindParameters builds the template from SelectQuery and the identity and fills params. Only
	 * the first row is read, and null is returned when there is none.
	 */
	@Override
	public EntityElement find(EntityIdentity iden) throws Exception {
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		ArrayList<DbParameter> params = new ArrayList<DbParameter>();
		query.setQueryTemplate(bindParameters(SelectQuery, iden, params));
		query.setParameterList(params);

		IDataReader reader = _connector.executeReader(query);

		ProductCategory entity = null;
		if (reader.nextResult()) {
			entity = createEntity(reader);
		}
		reader.close();
		return entity;
	}

	@Override
	public List<IEntityElement> getEntityList() throws Exception {
		List<IEntityElement> entityList = new ArrayList<IEntityElement>();
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(SelectQuery);
		IDataReader reader = _connector.executeReader(query);
		while (reader.nextResult()) {
			IEntityElement entity = createEntity(reader);
			entityList.add(entity);
		}
		reader.close();
		return entityList;
	}
	
	/**
	 * Keys each category by its id, so rows that share an id leave only the one read last; an
	 * empty table gives an empty array. getCategories below runs the same loop but returns the
	 * typed array.
	 */
	@Override
	public SparseArray<IEntityElement> getEntityCollection() throws Exception {
		SparseArray<IEntityElement> entityList = new SparseArray<IEntityElement>();
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(SelectQuery);
		IDataReader reader = _connector.executeReader(query);
		while (reader.nextResult()) {
			ProductCategory entity = createEntity(reader);
			entityList.put(entity.getCategoryId(), entity);
		}
		reader.close();
		return entityList;
	}

	public SparseArray<ProductCategory> getCategories() throws Exception {
		SparseArray<ProductCategory> categories = new SparseArray<ProductCategory>();
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(SelectQuery);
		IDataReader reader = _connector.executeReader(query);
		while (reader.nextResult()) {
			ProductCategory entity = createEntity(reader);
			categories.put(entity.getCategoryId(), entity);
		}
		reader.close();
		return categories;
	}

	/**
	 * The state branch runs in one transaction; any exception rolls it back and is rethrown.
	 * Deleted categories come back as null from deleteEntity, and Unchanged ones pass through
	 * untouched.
	 */
	@Override
	public EntityElement modify(EntityElement entityElement) throws Exception {
		try {
			_connector.beginTransaction("ProductCategoryRepository/modify");

			ProductCategory category = (ProductCategory) entityElement;
			Integer categoryId = category.getCategoryId();
			// A missing id takes the pool's next value and advances the pool by one: a next id of
			// 7 gives the category 7 and stores 8. Only insertEntity receives this value.
			if (categoryId == null) {
				UserPoolRepository repository = new UserPoolRepository(null);
				categoryId = repository.getNextId(UserPoolType.ProductCategory);
				repository.setNextId(UserPoolType.ProductCategory, categoryId + 1);
			}
			switch (entityElement.getState()) {
			case New:
				entityElement = insertEntity(category, categoryId);
				break;
			case Changed:
				entityElement = updateEntity(category);
				break;
			case Deleted:
				entityElement = deleteEntity(category);
				break;
			case Unchanged:
				break;
			default:
				throw new LibraryException(Dictionary.getInstance().translate(
						"dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.",
						ContextType.Error));
			}

			_connector.commitTransaction();
		} catch (Exception exc) {
			_connector.rollbackTransaction();
			throw exc;
		}
		return entityElement;
	}

	/**
	 * Opens a nested named transaction and logs the new id at warning level. The id is set on the
	 * entity before the commit and the Unchanged state after it, so if the commit fails the entity
	 * keeps the new id but not the new state. The stack trace is printed before the rollback and
	 * rethrow.
	 */
	protected ProductCategory insertEntity(ProductCategory e, int id) throws Exception {
		try {
			_connector.beginTransaction("ProductCategoryRepository/insertEntity");

			DbExecuteSingleQuery query = new DbExecuteSingleQuery();
			query.setQueryTemplate(InsertQuery);
			query.setParameterList(createParams(e, id));
			_connector.executeNonQuery(query);

			e.setCategoryId(id);
			Logger.logMessage(Logger.LogType.Warning, Integer.toString(id));

			_connector.commitTransaction();

			e.setState(EntityState.Unchanged);
			return e;
		} catch (Exception exc) {
			exc.printStackTrace();
			_connector.rollbackTransaction();
			throw exc;
		}
	}

	/**
	 * Unboxes the id to int, so the category must already have one; a null id throws before the
	 * statement runs and is rolled back. Only Name is updated, and the id selects the row.
	 */
	protected ProductCategory updateEntity(ProductCategory e) throws Exception {
		try {
			_connector.beginTransaction("ProductCategoryRepository/updateEntity");
			int categoryId = e.getCategoryId();

			DbExecuteSingleQuery query = new DbExecuteSingleQuery();
			query.setQueryTemplate(UpdateQuery);
			query.setParameterList(createParams(e, categoryId));
			_connector.executeNonQuery(query);

			e.setState(EntityState.Unchanged);
			_connector.commitTransaction();
			return e;
		} catch (Exception exception) {
			_connector.rollbackTransaction();
			throw exception;
		}
	}

	/**
	 * Has no transaction of its own and relies on modify's. It returns null, which modify passes
	 * back in place of the deleted category.
	 */
	protected ProductCategory deleteEntity(ProductCategory e) throws Exception {
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		List<DbParameter> params = new ArrayList<DbParameter>();
		params.add(createParameter("@CategoryId", DbType.Integer, e.getCategoryId()));
		query.setParameterList(params);
		query.setQueryTemplate(DeleteQuery);
		_connector.executeNonQuery(query);
		return null;
	}

	/**
	 * Binds the id argument rather than e.getCategoryId(), so insertEntity can use a pool id that
	 * the entity does not yet carry.
	 */
	private List<DbParameter> createParams(ProductCategory e, int id) {
		List<DbParameter> params = new ArrayList<DbParameter>();
		params.add(createParameter("@CategoryId", DbType.Integer, id));
		params.add(createParameter("@Name", DbType.Text, e.getName()));
		return params;
	}
}
