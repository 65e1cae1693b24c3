/*
 * Loads barcode rows from dbo_Barcode and offers lookups over them. createEntity turns the current
 * reader row into an Unchanged entity. find reads the first row of the select bound to an
 * identity, and getEntityList reads every row. Both findWithOutId overloads search that full list
 * in memory. modify accepts only entities in the Unchanged state and sends no write statement.
 */
package pl.zallatia.android.wapromobile.repository.product;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pl.ellafen.android.wapromobile.entity.barcode.Barcode;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

public class BarcodeRepository extends BaseDbEntityRepository<EntityElement> {
	private static final String SelectQuery =
		"select BarcodeId, WarId, BarCode, ProductId, UnitId, DefQuantity, Description from dbo_Barcode";
	/**
	 * Set once by the constructor from the application context and the configured database name;
	 * every query and transaction in this class goes through it.
	 */
	private IDbConnector _connector = null;

	public BarcodeRepository(RepositoryIdentity iden) throws Exception {
		super(iden);
		Context context = Application.getInstance().getApplication().getApplicationContext();
		_connector = DataBaseManager.getInstance(context).getDbManager( Configuration.getDatabaseName()).getDbConnector();
	}

	/**
	 * Columns are located by name, so their order in SelectQuery does not matter; DefQuantity is
	 * read as a double.
	 */
	private Barcode createEntity(IDataReader reader) {
		int barcodeIdOrdinal = reader.getOrdinal("BarcodeId");
		int warIdOrdinal = reader.getOrdinal("WarId");
		int barCodeOrdinal = reader.getOrdinal("BarCode");
		int productIdOrdinal = reader.getOrdinal("ProductId");
		int unitIdOrdinal = reader.getOrdinal("UnitId");
		int defQuantityOrdinal = reader.getOrdinal("DefQuantity");
		int descriptionOrdinal = reader.getOrdinal("Description");

		Integer barcodeId = reader.getInt32(barcodeIdOrdinal);
		String warId = reader.getString(warIdOrdinal);
		String barCode = reader.getString(barCodeOrdinal);
		Integer productId = reader.getInt32(productIdOrdinal);
		Integer unitId = reader.getInt32(unitIdOrdinal);
		Double defQuantity = reader.getDouble(defQuantityOrdinal);
		String description = reader.getString(descriptionOrdinal);

		Barcode entity = new Barcode(barcodeId, warId, barCode, productId, unitId, defQuantity, description);
		entity.setState(EntityState.Unchanged);
		return entity;
	}

	/**
	 * Reloads the whole table on each call and returns the first row whose barcode and WarId both
	 * equal the arguments. When no row matches, the result is a new empty Barcode with unit id -1
	 * instead of null, so callers recognise "not found" by that unit id.
	 */
	public Barcode findWithOutId(String barCode, String warId) throws Exception
	{
		Barcode result;
		List<IEntityElement> resultList = getEntityList();
		result = new Barcode();
		result.setUnitId(-1);		
		for(int i = 0; i < resultList.size(); i++)
		{
			Barcode entity = (Barcode)resultList.get(i);
			if(entity.getBarcode().equals(barCode) && entity.getWarId().equals(warId))
			{
				result = entity;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Runs the same search as the overload above, but matches on barcode and product id.
	 * Integer.equals compares values, so a null productId argument matches no row.
	 */
	public Barcode findWithOutId(String barCode, Integer productId) throws Exception
	{
		Barcode result;
		List<IEntityElement> resultList = getEntityList();
		result = new Barcode();
		result.setUnitId(-1);		
		for(int i = 0; i < resultList.size(); i++)
		{
			Barcode entity = (Barcode)resultList.get(i);
			if(entity.getBarcode().equals(barCode) && entity.getProductId().equals(productId)) 
			{
				result = entity;
				break;
			}
		}
		return result;
	}
	
	/**
	 * The query template comes from bindParameters, which receives SelectQuery, the identity and
	 * the empty params list to fill. Only the first returned row is read, and null is returned
	 * when there is none.
	 */
	@Override
	public EntityElement find(EntityIdentity iden) throws Exception {
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		ArrayList<DbParameter> params = new ArrayList<DbParameter>();
		query.setQueryTemplate(bindParameters(SelectQuery, iden, params));
		query.setParameterList(params);

		IDataReader reader = _connector.executeReader(query);

		Barcode entity = null;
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
	 * A barcode without an id still draws the next Barcode pool value and advances the pool by one
	 * before the state check. Nothing is written to dbo_Barcode, and a rejected state is rolled
	 * back and rethrown.
	 */
	@Override
	public EntityElement modify(EntityElement entityElement) throws Exception {
		try {
			_connector.beginTransaction("BarcodeRepository/modify");
			Barcode barcode = (Barcode) entityElement;
			Integer id = barcode.getBarcodeId();
			if (id == null) {
				UserPoolRepository repository = new UserPoolRepository(null);
				id = repository.getNextId(UserPoolType.Barcode);
				repository.setNextId(UserPoolType.Barcode, id + 1);
			}
			// Only unchanged barcodes are accepted; any other state is rejected
			if (entityElement.getState() != EntityState.Unchanged) {
				throw new LibraryException(Dictionary.getInstance().translate(
						"dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.",
						ContextType.Error));
			}
			_connector.commitTransaction();
		} catch (Exception e) {
			_connector.rollbackTransaction();
			throw e;
		}
		return entityElement;
	}

}
