/*
 * Reads and writes price names in the dbo_Price table, one Price per row. The read methods share
 * one select and map rows with createEntity, which marks each loaded price Unchanged. Writes go
 * through modify. It opens a transaction, takes a new id from the user pool when the price has
 * none, and dispatches on the entity state to insertEntity, updateEntity or deleteEntity. It then
 * commits, or on any exception rolls back and rethrows. insertEntity and updateEntity each begin
 * their own transaction while modify's is still open, whereas deleteEntity runs only inside
 * modify's.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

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

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.dictionary.Price;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

public class PriceRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * Read by find, getEntityList and getEntityCollection. find extends it through bindParameters.
     */
    private static final String SelectQuery =
            "select " +
                "PriceId, " +
                "Name " +
            "from dbo_Price";

    private static final String InsertQuery =
            "insert into dbo_Price (PriceId, Name) " +
            "values (@PriceId, @Name)";

    private static final String UpdateQuery =
            "update dbo_Price set Name = @Name " +
            "where PriceId = @PriceId";

    private static final String DeleteQuery =
            "delete from dbo_Price where PriceId = @PriceId";

    /**
     * Resolved once in the constructor and used for every query and transaction call of this
     * instance.
     */
    private IDbConnector _connector = null;

    public PriceRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception {

        super(repositoryIdentity);
        _connector = DataBaseManager
                .getInstance(Application
                .getInstance()
                .getApplication()
                .getApplicationContext())
                .getDbManager(Configuration.getDatabaseName())
                .getDbConnector();
    }

    /**
     * Reads PriceId and Name by column name. Name has no null check.
     */
    private Price createEntity(IDataReader dr) throws Exception {

        int columnIndex = 0;

        columnIndex = dr.getOrdinal("PriceId");
        Integer priceId = dr.getInt32(columnIndex);
        columnIndex = dr.getOrdinal("Name");
        String name = dr.getString(columnIndex);

        Price entity = new Price(
                priceId,
                name);

        // Loaded prices start as Unchanged, so passing one to modify without changing its state
        // writes nothing.
        entity.setState(EntityState.Unchanged);

        return entity;
    }

    @Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception {

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        ArrayList<DbParameter> paramsList = new ArrayList<DbParameter>();

        String finalQuery = bindParameters(SelectQuery, entityIdentity, paramsList);

        query.setQueryTemplate(finalQuery);
        query.setParameterList(paramsList);

        IDataReader dr = _connector.executeReader(query);

        Price entity = null;
        // Only the first row is mapped, and the result is null when nothing matches.
        if (dr.nextResult())
            entity = createEntity(dr);

        dr.close();

        return entity;
    }

    @Override
    public List<IEntityElement> getEntityList() throws Exception {

        List<IEntityElement> entityList = new ArrayList<IEntityElement>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        query.setQueryTemplate(SelectQuery);
        IDataReader dr = _connector.executeReader(query);
        while(dr.nextResult())
            entityList.add(createEntity(dr));

        dr.close();
        return entityList;
    }

    @Override
    public SparseArray<IEntityElement> getEntityCollection() throws Exception {

        SparseArray<IEntityElement> entityCollection = new SparseArray<IEntityElement>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        query.setQueryTemplate(SelectQuery);

        IDataReader dr = _connector.executeReader(query);

        while(dr.nextResult()) {
            Price entity = createEntity(dr);
            // Keyed by price id, so for duplicate ids the row read last replaces the earlier one.
            entityCollection.put(entity.getPriceId(), entity);
        }

        dr.close();

        return entityCollection;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {

        try {
            _connector.beginTransaction("PriceRepository/modify");

            // The cast assumes every entity passed to modify is a Price; any other type throws
            // ClassCastException inside the try and is rolled back.
            Price price = (Price)entity;
            Integer priceId = price.getPriceId();

            // This runs for every state whose price has no id. For example, if the pool returns 7,
            // the pool is set to 8 and 7 becomes the id used for the insert.
            if (priceId == null) {
                UserPoolRepository userPoolRepository = new UserPoolRepository(null);
                priceId = userPoolRepository.getNextId(UserPoolType.Price);
                userPoolRepository.setNextId(UserPoolType.Price, priceId + 1);
            }

            // New inserts, Changed updates, Deleted deletes, and Unchanged leaves both the entity
            // and the database as they are.
            switch (entity.getState()) {
                case New: {
                    entity = insertEntity(price, priceId);
                    break;
                }
                case Changed: {
                    entity = updateEntity(price);
                    break;
                }
                case Unchanged: {
                    break;
                }
                case Deleted: {
                    entity = deleteEntity(price);
                    break;
                }
                // Any state outside the four cases throws a LibraryException with a translated
                // message, which the catch below turns into a rollback.
                default: {
                    throw new LibraryException(
                            Dictionary.getInstance().translate(
                                    "dc955ec5-c701-496c-83c2-6c669dd84658",
                                    "Nieobsługiwany stan encji.", ContextType.Error));
                }
            }

            _connector.commitTransaction();
        } catch (Exception ex) {
            // The transaction is rolled back first, and the same exception is then rethrown, so
            // callers see the original failure.
            _connector.rollbackTransaction();
            throw ex;
        }

        return entity;
    }

    /**
     * The id is passed in separately because the entity may still have a null id. It is set on the
     * entity only after the insert has run without throwing.
     */
    protected Price insertEntity(Price entity, int priceId) throws Exception {

        try {
            _connector.beginTransaction("PriceRepository/insertEntity");
            DbExecuteSingleQuery query = new DbExecuteSingleQuery();

            query.setQueryTemplate(InsertQuery);
            query.setParameterList(createParams(entity, priceId));

            _connector.executeNonQuery(query);
            entity.setPriceId(priceId);
            // Logs the assigned id at warning level.
            Logger.logMessage(Logger.LogType.Warning, Integer.toString(priceId));

            _connector.commitTransaction();

            // The state is reset only after the commit, so a failed insert leaves the entity
            // marked as it was.
            entity.setState(EntityState.Unchanged);

            return entity;
        } catch (Exception ex) {
            ex.printStackTrace();
            _connector.rollbackTransaction();
            throw ex;
        }
    }

    /**
     * Takes the id from the entity, so the entity must already have one, and writes the current
     * name to that row.
     */
    protected Price updateEntity(Price entity) throws Exception {
        try {
            _connector.beginTransaction("PriceRepository/updateEntity");

            int priceId = entity.getPriceId();
            DbExecuteSingleQuery query = new DbExecuteSingleQuery();

            query.setQueryTemplate(UpdateQuery);
            query.setParameterList(createParams(entity, priceId));

            _connector.executeNonQuery(query);

            // Marked Unchanged before the commit. If the commit throws, the entity already reads
            // as Unchanged even though the transaction is rolled back.
            entity.setState(EntityState.Unchanged);

            _connector.commitTransaction();
        }
        catch (Exception ex) {
            _connector.rollbackTransaction();
            throw ex;
        }

        return entity;
    }

    /**
     * Opens no transaction of its own and relies on the caller's. It returns null, which modify
     * passes on as its result for a deleted price.
     */
    protected Price deleteEntity(Price entity) throws Exception {

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> params = new ArrayList<DbParameter>();

        params.add(createParameter("@PriceId", DbType.Integer, entity.getPriceId()));

        query.setParameterList(params);
        query.setQueryTemplate(DeleteQuery);

        _connector.executeNonQuery(query);

        return null;
    }

	private List<DbParameter> createParams(Price entity, int priceId) {

		List<DbParameter> params = new ArrayList<DbParameter>();

		params.add(createParameter("@PriceId", DbType.Integer, priceId));
        params.add(createParameter("@Name", DbType.Text, entity.getName()));

		return params;
	}

}
