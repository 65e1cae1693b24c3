/*
 * Reads payment forms from the dbo_PaymentForm table, each with an id, a name, two term values and
 * an active value, and wraps every row in a PaymentForm. The constructor fetches the connector for
 * the configured database, and each read method hands it a query built from the one shared select.
 * find adds a filter bound from an entity identity and keeps only the first row. The list and the
 * id-keyed collection hold every row. modify does nothing.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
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
import pl.zallatia.android.wapromobile.entity.dictionary.PaymentForm;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class PaymentFormRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * The column list must stay in step with the names createEntity asks the reader for. The text
     * has no where clause of its own.
     */
    private static final String SelectQuery =
            "select " +
                    "PaymentFormId, " +
                    "Name, " +
                    "TermReceivables, " +
                    "TermLiabilities, " +
                    "Active " +
            "from dbo_PaymentForm";

    /**
     * Resolved once when the repository is created, so every query goes to the same database.
     */
    private IDbConnector _connector = null;

    public PaymentFormRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception {

        super(repositoryIdentity);
        _connector = DataBaseManager
                .getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Reads the PaymentFormId, Name, TermReceivables, TermLiabilities and Active columns listed
     * in SelectQuery.
     */
    private PaymentForm createEntity(IDataReader dr) throws Exception {

        // The index is looked up again before each read, so the lookup and the read always refer
        // to the same named column.
        int columnIndex = 0;

        columnIndex = dr.getOrdinal("PaymentFormId");
        Integer paymentFormId = dr.getInt32(columnIndex);
        columnIndex = dr.getOrdinal("Name");
        String name = dr.getString(columnIndex);
        columnIndex = dr.getOrdinal("TermReceivables");
        // Both term columns are read as plain integers with no isDBNull check.
        Integer termReceivables = dr.getInt32(columnIndex);
        columnIndex = dr.getOrdinal("TermLiabilities");
        Integer termLiabilities = dr.getInt32(columnIndex);
        columnIndex = dr.getOrdinal("Active");
        // Active is read as an integer, not a boolean, and passed to the entity unchanged.
        Integer active = dr.getInt32(columnIndex);

        PaymentForm entity = new PaymentForm(
                paymentFormId,
                name,
                termReceivables,
                termLiabilities,
                active);

        return entity;
    }

    @Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception {

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        ArrayList<DbParameter> paramsList = new ArrayList<DbParameter>();

        // bindParameters returns the final query text and fills paramsList, and both are set on
        // the query before it runs.
        String finalQuery = bindParameters(
                SelectQuery,
                entityIdentity,
                paramsList);

        query.setQueryTemplate(finalQuery);
        query.setParameterList(paramsList);

        IDataReader dr = _connector.executeReader(query);

        PaymentForm entity = null;
        // Yields null when the identity matches nothing, and only the first match otherwise.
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
        // Every row becomes one PaymentForm, kept in the order the reader returns them.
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
            PaymentForm entity = createEntity(dr);
            // Keyed by payment form id. SparseArray.put replaces an existing key, so the last row
            // read wins for a duplicate id.
            entityCollection.put(entity.getPaymentFormId(), entity);
        }

        dr.close();

        return entityCollection;
    }

    /**
     * Returns null without touching the database, whatever the entity's state.
     */
    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        // read-only
        return null;
    }
}
