/*
 * Stores individual prices in dbo_IndividualPrice, where a row is identified by the triple
 * SourceType, SourceId and ProductUniqueId. Reads go through find and getEntityList, which map
 * rows with createEntity and mark them Unchanged. Writes enter through modify, which opens a
 * transaction and dispatches on the entity state to insertEntity, updateEntity or deleteEntity. It
 * then commits, or on any exception rolls back and rethrows. Insert and update also begin and
 * commit their own transaction inside the one modify opened, while delete runs only under modify's
 * transaction.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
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
import pl.zallatia.android.wapromobile.entity.dictionary.IndividualPrice;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class IndividualPriceRepository extends BaseDbEntityRepository<EntityElement> {
    /**
     * Obtained once in the constructor; the transaction calls in modify and in the helpers all act
     * on this same connector.
     */
    private IDbConnector _connector;

    public IndividualPriceRepository(RepositoryIdentity identity) throws LibraryException, Exception {
        super(identity);

        _connector = null;
        _connector = DataBaseManager.getInstance (Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Unfiltered select. find and getEntityList pass it to bindParameters to restrict it to an
     * identity.
     */
    private final static String SelectQuery = "select " +
            "SourceType, " +
            "SourceId, " +
            "ProductUniqueId, " +
            "IndividualIndex, " +
            "IndividualName,  " +
            "PriceMode, " +
            "PriceId, " +
            "Discount, " +
            "NetPrice, " +
            "GrossPrice " +
            "from dbo_IndividualPrice";

    private final static String InsertQuery = "insert into " +
            "   dbo_IndividualPrice      (" +
            "SourceType, " +
            "SourceId, " +
            "ProductUniqueId, " +
            "IndividualIndex, " +
            "IndividualName, " +
            "PriceMode, " +
            "PriceId, " +
            "Discount, " +
            "NetPrice, " +
            "GrossPrice) " +
            "values " +
            "     (" +
            "@SourceType, " +
            "@SourceId, " +
            "@ProductUniqueId, " +
            "@IndividualIndex, " +
            "@IndividualName, " +
            "@PriceMode, " +
            "@PriceId, " +
            "@Discount, " +
            "@NetPrice, " +
            "@GrossPrice)";

    /**
     * The SET list leaves out the three key columns. An update can therefore change names, mode
     * and prices but never move a row to another source or product; the key values only choose
     * which row is changed.
     */
    private final static String UpdateQuery = "update " +
            "   dbo_IndividualPrice set " +
            "   IndividualIndex = @IndividualIndex, " +
            "   IndividualName = @IndividualName, " +
            "   PriceMode = @PriceMode, " +
            "   PriceId = @PriceId, " +
            "   Discount = @Discount, " +
            "   NetPrice = @NetPrice, " +
            "   GrossPrice = @GrossPrice " +
            "where " +
            "   SourceType = @SourceType " +
            "   and SourceId = @SourceId " +
            "   and ProductUniqueId = @ProductUniqueId ";

    /**
     * Deletes by the full key triple, the same one UpdateQuery matches on.
     */
    private final static String DeleteQuery = "delete from " +
            "   dbo_IndividualPrice " +
            "where " +
            "   SourceType = @SourceType " +
            "   and SourceId = @SourceId " +
            "   and ProductUniqueId = @ProductUniqueId ";

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        IndividualPrice entity = null;
        DbExecuteSingleQuery cmd = new DbExecuteSingleQuery();
        List<DbParameter> params = new ArrayList<DbParameter>();
        cmd.setQueryTemplate(bindParameters(SelectQuery, identity, params));
        cmd.setParameterList(params);
        IDataReader reader = _connector.executeReader(cmd);

        // Only the first matching row is returned, or null when the reader yields none.
        if (reader.nextResult())
            entity = createEntity(reader);

        reader.close();

        return entity;
    }

    @Override
    public List<IEntityElement> getEntityList(EntityIdentity identity) throws Exception {
        List<IEntityElement> entityList = new ArrayList<>();
        DbExecuteSingleQuery cmd = new DbExecuteSingleQuery();
        List<DbParameter> paramList = new ArrayList<>();
        // A null identity skips bindParameters and returns every individual price; paramList then
        // stays empty.
        cmd.setQueryTemplate(identity != null ?  bindParameters(SelectQuery, identity, paramList) : SelectQuery);
        cmd.setParameterList(paramList);
        IDataReader reader = _connector.executeReader(cmd);

        while (reader.nextResult()) {
            entityList.add(createEntity(reader));
        }

        reader.close();

        return entityList;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        IndividualPrice result = null;
        try {
            // Begun before the state dispatch so that the catch below can roll back whatever the
            // chosen helper executed.
            _connector.beginTransaction("IndividualPriceRepository/modify");

            IndividualPrice individualPrice = (IndividualPrice)entity;

            // Example: an entity read by find, edited and given state Changed goes to
            // updateEntity. That method matches its row by the key triple, sets the state to
            // Unchanged and returns it; modify then commits and returns the same object.
            switch (entity.getState()) {
                case New:
                    result = insertEntity(individualPrice);
                    break;
                case Changed:
                    result = updateEntity(individualPrice);
                    break;
                case Deleted:
                    result = deleteEntity(individualPrice);
                    break;
                // An Unchanged entity touches no table, but a transaction is still opened and
                // committed, and the input object is returned as is.
                case Unchanged:
                    //do nothing
                    result = individualPrice;
                    break;
                // Any other state fails with a translated LibraryException, which the catch below
                // rolls back and rethrows.
                default:{
                    String errorMessage = Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error);
                    throw new LibraryException(errorMessage);
                }
            }

            _connector.commitTransaction();
        } catch (Exception ex) {
            _connector.rollbackTransaction();
            throw ex;
        }

        return result;
    }

    /**
     * The state becomes Unchanged only after the insert and its commit both succeed, so a failed
     * insert leaves the entity New and it can be retried.
     */
    protected IndividualPrice insertEntity(IndividualPrice individualPrice) throws Exception {
        try {
            _connector.beginTransaction("IndividualPriceRepository/inserEntity");
            DbExecuteSingleQuery cmd = new DbExecuteSingleQuery();
            cmd.setQueryTemplate(InsertQuery);
            cmd.setParameterList(createParams(individualPrice));
            _connector.executeNonQuery(cmd);
            _connector.commitTransaction();

            individualPrice.setState(EntityState.Unchanged);

            return individualPrice;
        } catch (Exception ex) {
            ex.printStackTrace();
            _connector.rollbackTransaction();
            throw ex;
        }
    }

    protected IndividualPrice updateEntity(IndividualPrice individualPrice) throws Exception {
        try {
            _connector.beginTransaction("IndividualPriceRepository/updateEntity");
            DbExecuteSingleQuery cmd = new DbExecuteSingleQuery();
            cmd.setQueryTemplate(UpdateQuery);
            cmd.setParameterList(createParams(individualPrice));
            _connector.executeNonQuery(cmd);

            individualPrice.setState(EntityState.Unchanged);
            _connector.commitTransaction();

            return individualPrice;
        } catch (Exception ex) {
            _connector.rollbackTransaction();
            throw ex;
        }
    }

    /**
     * Binds only the three key parameters the DELETE needs and opens no transaction of its own,
     * relying on the one modify opened. It returns null, so modify also returns null for a Deleted
     * entity.
     */
    protected IndividualPrice deleteEntity(IndividualPrice individualPrice) throws Exception {
        DbExecuteSingleQuery cmd = new DbExecuteSingleQuery();
        List<DbParameter> paramList = new ArrayList<DbParameter>();
        paramList.add(createParameter("@SourceType", DbType.Integer,individualPrice.getSourceType()));
        paramList.add(createParameter("@SourceId", DbType.Integer,individualPrice.getSourceId()));
        paramList.add(createParameter("@ProductUniqueId", DbType.Integer, individualPrice.getProductUniqueId()));
        cmd.setParameterList(paramList);
        cmd.setQueryTemplate(DeleteQuery);
        _connector.executeNonQuery(cmd);

        return null;
    }

    /**
     * Column ordinals are looked up by name, so the column order in SelectQuery can change freely.
     * PriceId, Discount, NetPrice and GrossPrice become null when the column is NULL. The other
     * six columns are read without a NULL check.
     */
    private IndividualPrice createEntity(IDataReader reader) throws Exception {
        int orSourceType = reader.getOrdinal("SourceType");
        int orSourceId = reader.getOrdinal("SourceId");
        int orProductUniqueId = reader.getOrdinal("ProductUniqueId");
        int orIndividualIndex = reader.getOrdinal("IndividualIndex");
        int orIndividualName = reader.getOrdinal("IndividualName");
        int orPriceMode = reader.getOrdinal("PriceMode");
        int orPriceId = reader.getOrdinal("PriceId");
        int orDiscount = reader.getOrdinal("Discount");
        int orNetPrice = reader.getOrdinal("NetPrice");
        int orGrossPrice = reader.getOrdinal("GrossPrice");

        Integer sourceType = reader.getInt32(orSourceType);
        Integer sourceId = reader.getInt32(orSourceId);
        Integer productUniqueId = reader.getInt32(orProductUniqueId);
        String idNumber = reader.getString(orIndividualIndex);
        String priceName = reader.getString(orIndividualName);
        Integer priceMode = reader.getInt32(orPriceMode);
        Integer priceId = reader.isDBNull(orPriceId) ? null : reader.getInt32(orPriceId);
        BigDecimal discount = (reader.isDBNull(orDiscount)) ? null : reader.getReal(orDiscount);
        BigDecimal priceNet = (reader.isDBNull(orNetPrice)) ? null : reader.getReal(orNetPrice);
        BigDecimal priceGross = (reader.isDBNull(orGrossPrice)) ? null : reader.getReal(orGrossPrice);

        IndividualPrice individualPrice = new IndividualPrice(sourceType, sourceId, productUniqueId, idNumber, priceName, priceMode, priceId, discount, priceNet, priceGross);
        // Marked Unchanged so that passing a freshly read entity to modify writes nothing until
        // the caller changes its state.
        individualPrice.setState(EntityState.Unchanged);

        return individualPrice;
    }

    /**
     * Builds all ten parameters from the entity, covering every placeholder in both InsertQuery
     * and UpdateQuery, so the two statements share this one list.
     */
    private List<DbParameter> createParams(IndividualPrice individualPrice){
        List<DbParameter> paramList = new ArrayList<>();
        paramList.add(createParameter("@SourceType", DbType.Integer, individualPrice.getSourceType()));
        paramList.add(createParameter("@SourceId", DbType.Integer, individualPrice.getSourceId()));
        paramList.add(createParameter("@ProductUniqueId", DbType.Integer, individualPrice.getProductUniqueId()));
        paramList.add(createParameter("@IndividualIndex", DbType.Text, individualPrice.getIndividualIndex()));
        paramList.add(createParameter("@IndividualName", DbType.Text, individualPrice.getIndividualName()));
        paramList.add(createParameter("@PriceMode", DbType.Integer, individualPrice.getPriceMode()));
        paramList.add(createParameter("@PriceId", DbType.Integer, individualPrice.getPriceId()));
        paramList.add(createParameter("@Discount", DbType.Text, individualPrice.getDiscount()));
        paramList.add(createParameter("@NetPrice", DbType.Text, individualPrice.getNetPrice()));
        paramList.add(createParameter("@GrossPrice", DbType.Text, individualPrice.getGrossPrice()));

        return paramList;
    }
}
