/*
 * Reads and writes rows of dbo_PriceHistory through one connector that the constructor takes from
 * the configured database. findPriceHistoryCollection runs the select for one document and turns
 * each row into an entity with fillEntityWithData. modify opens a transaction, draws an id from
 * the user pool when the entity has none, and then dispatches on the entity state to insertEntity,
 * updateEntity or deleteEntity. Those methods build their parameters with createParams or an
 * inline list, and all of them share the same connector.
 */
package pl.zallatia.android.wapromobile.repository.priceHistory;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.priceHistory.PriceHistory;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

public class PriceHistoryRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * The named @ placeholders are matched by name against the DbParameter lists built below, so
     * renaming a placeholder needs the same change in createParams or deleteEntity.
     */
    public static final String InsertQuery = "INSERT INTO dbo_PriceHistory ( PriceHistoryId, DocumentId, ProductId, Date, Price ) VALUES  ( @PriceHistoryId, @DocumentId, @ProductId, @Date, @Price ) ";
    public static final String DeleteQuery = "delete from dbo_PriceHistory where PriceHistoryId = @PriceHistoryId";
    public static final String UpdateQuery = "UPDATE dbo_PriceHistory SET PriceHistoryId = @PriceHistoryId, DocumentId = @DocumentId, ProductId = @ProductId, Price = @Price, Date = @Date WHERE PriceHistoryId = @PriceHistoryId ";
    public static final String SelectQuery = "SELECT PriceHistoryId, DocumentId, ProductId, Date, Price from dbo_PriceHistory where DocumentId = @DocumentId";

    /**
     * Set once by the constructor; every query and every transaction begin, commit and rollback in
     * this class goes through it.
     */
    private IDbConnector _connector = null;

    public PriceHistoryRepository(RepositoryIdentity iden) throws Exception {
        super(iden);
        Context context = Application.getInstance().getApplication().getApplicationContext();
        _connector = DataBaseManager.getInstance(context).getDbManager( Configuration.getDatabaseName()).getDbConnector();
    }


    /**
     * Returns the document's price rows keyed by product id. SparseArray.put replaces an existing
     * key, so two rows for the same product leave only the one read last. A document with no rows
     * yields an empty array, not null.
     */
    public SparseArray<PriceHistory> findPriceHistoryCollection(Integer documentID) throws Exception {
        PriceHistory priceHistory = null;

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> paramList = new ArrayList<DbParameter>();
        paramList.add(createParameter("@DocumentId", DbType.Integer, documentID));
        query.setQueryTemplate(SelectQuery);
        query.setParameterList(paramList);

        IDataReader reader = _connector.executeReader(query);
        SparseArray<PriceHistory> priceHistoryCollection = new SparseArray<PriceHistory>();
        while (reader.nextResult()) {
            priceHistory = fillEntityWithData(reader);
            priceHistoryCollection.put(priceHistory.getProductId(), priceHistory);
        }
        reader.close();
        return priceHistoryCollection;
    }

    @Override
    public EntityElement find(EntityIdentity iden) throws Exception {
        return null;
    }

    /**
     * Column positions are looked up by name, so the column order of SelectQuery does not matter.
     * The entity is marked Unchanged because it mirrors the stored row.
     */
    private PriceHistory fillEntityWithData(IDataReader reader) throws Exception {
        int ordPriceHistoryId = reader.getOrdinal("PriceHistoryId");
        int ordDocumentId = reader.getOrdinal("DocumentId");
        int ordProductId = reader.getOrdinal("ProductId");
        int ordDate = reader.getOrdinal("Date");
        int ordPrice = reader.getOrdinal("Price");

        Integer priceHistoryId = reader.getInt32(ordPriceHistoryId);
        Integer documentId = reader.getInt32(ordDocumentId);
        Integer productId = reader.getInt32(ordProductId);
        Date date = reader.getDateTime(ordDate);
        BigDecimal price = reader.getReal(ordPrice);

        PriceHistory priceHistory = new PriceHistory(priceHistoryId, documentId, productId, price, date);
        priceHistory.setState(EntityState.Unchanged);
        return priceHistory;
    }

    /**
     * The state branch runs inside one transaction that is committed only when the branch
     * succeeds; any exception rolls it back and is rethrown unchanged. Deleted entities come back
     * as null, because deleteEntity returns null.
     */
    @Override
    public EntityElement modify(EntityElement entityElement) throws Exception {
        try {
            _connector.beginTransaction("PriceHistoryRepository/modify");

            PriceHistory priceHistory = (PriceHistory) entityElement;

            // An entity without an id takes the next PriceHistory pool value, and the pool is
            // advanced by one: a next id of 41 gives the row id 41 and stores 42. Only the New
            // branch receives this id; updateEntity and deleteEntity read the id from the entity.
            Integer id = priceHistory.getId();
            if (id == null) {
                UserPoolRepository repository = new UserPoolRepository(null);
                id = repository.getNextId(UserPoolType.PriceHistory);
                repository.setNextId(UserPoolType.PriceHistory, id + 1);
            }

            switch (entityElement.getState()) {
                case New:
                    entityElement = insertEntity(priceHistory, id);
                    break;
                case Changed:
                    entityElement = updateEntity(priceHistory);
                    break;
                case Deleted:
                    entityElement = deleteEntity(priceHistory);
                    break;
                case Unchanged:
                    break;
                default:
                    throw new LibraryException(Dictionary.getInstance().translate(
                            "0560e266-1aa8-4a75-a801-0d82bc76a26f", "Nieobsługiwany stan encji.",
                            ContextType.Error));
            }
            _connector.commitTransaction();
        } catch (Exception e) {
            _connector.rollbackTransaction();
            throw e;
        }
        return entityElement;
    }

    /**
     * Opens its own named transaction inside the one that modify holds, and binds the pool id
     * rather than the entity's id. The id and the Unchanged state are set on the entity only after
     * the insert statement returns, so a failed insert leaves the entity as it was.
     */
    private PriceHistory insertEntity(PriceHistory e, int priceHistoryId) throws Exception {
        try {
            _connector.beginTransaction("PriceHistoryRepository/insertEntity");

            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(InsertQuery);
            query.setParameterList(createParams(e, priceHistoryId));
            _connector.executeNonQuery(query);

            e.setId(priceHistoryId);
            e.setState(EntityState.Unchanged);
            Logger.logMessage(Logger.LogType.Debug,
                    String.format("Encja PriceHistory zapisana: id=%d", e.getId()));

            _connector.commitTransaction();

            return e;

        } catch (Exception exception) {
            _connector.rollbackTransaction();
            throw exception;
        }
    }

    /**
     * The id is unboxed to int, so the entity must already carry an id; a null id throws before
     * any statement runs, and the catch block rolls back. The same id fills both SET and WHERE, so
     * the row keeps its key.
     */
    private PriceHistory updateEntity(PriceHistory e) throws Exception {
        try {
            _connector.beginTransaction("PriceHistoryRepository/updateEntity");

            int priceHistoryId = e.getId();

            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(UpdateQuery);
            query.setParameterList(createParams(e, priceHistoryId));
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
     * Has no transaction of its own and relies on the caller's. The entity's state is left as it
     * is, and null is returned in its place.
     */
    private PriceHistory deleteEntity(PriceHistory e) throws LibraryException {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> paramList = new ArrayList<DbParameter>();
        paramList.add(createParameter("@PriceHistoryId", DbType.Integer, e.getId()));
        query.setQueryTemplate(DeleteQuery);
        query.setParameterList(paramList);
        _connector.executeNonQuery(query);

        return null;
    }

    private List<DbParameter> createParams(PriceHistory e, Integer id) {
        List<DbParameter> paramList = new ArrayList<DbParameter>();
        paramList.add(createParameter("@PriceHistoryId", DbType.Integer, id));
        paramList.add(createParameter("@DocumentId", DbType.Integer, e.getDocumentId()));
        paramList.add(createParameter("@ProductId", DbType.Integer, e.getProductId()));
        paramList.add(createParameter("@Date", DbType.DateTime, e.getDate()));
        paramList.add(createParameter("@Price", DbType.Text, e.getPrice()));

        return paramList;
    }
}
